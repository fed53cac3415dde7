package com.galberia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A survey the member is asked to take after a visit, as the server describes it.
 */
public class SurveyDetails {

    @SerializedName("id")
    private String surveyId;

    @SerializedName("survey_url")
    private String surveyUrl;
}
