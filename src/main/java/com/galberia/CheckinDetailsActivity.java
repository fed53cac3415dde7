/*
 * Shows the points earned by a check-in and sends the user on to a survey or feedback screen. The
 * check-in model is taken from an intent extra, or else parsed from the push model in
 * PreferenceStore and saved on the current user. onDestroy removes the check-in push flag and
 * model from preferences, so the congratulations dialog in the rewards screens is not shown again
 * for the same push.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.application.GalberiaApplication;
import com.galberia.background.JsonParser;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;

/**
 * Shows the points earned by a check-in and leads on to the survey or feedback screen
 */
public class CheckinDetailsActivity extends BaseActivity {

    protected TextView pointsMessageView;
    protected TextView pendingPointsView;
    /**
     * Must be non-null once setup finishes, because the button and back handlers read it without
     * checking.
     */
    protected CheckinDetails checkinDetails = null;
    protected Button checkinButton;
    protected PreferenceStore preferenceStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkRuntimeEnvironment();
    }

    protected void checkRuntimeEnvironment() {
        setContentView(R.layout.activity_checkin_details);

        pointsMessageView = (TextView) findViewById(R.id.txtPointsUpdateMsg);
        try {
            // Wrapped because the pending-points view may be absent from some layouts; a null view
            // is skipped later.
            pendingPointsView = (TextView) findViewById(R.id.text_pending_points);
        } catch (Exception ex) {
            if (!GalberiaApplication.getInstance().isDebugMode())
                ex.printStackTrace();
        }
        checkinButton = (Button) findViewById(R.id.btnMoveNext);

        try {
            preferenceStore = PreferenceStore.getInstance(this);
            // The intent extra takes priority; the stored push model is used only when no extra
            // was passed.
            checkinDetails = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");
            if (checkinDetails == null){
                checkinDetails = (CheckinDetails) JsonParser.fromJson(preferenceStore
                        .getString(AppConstants.sharedPrefCheckinPushModel));

                // Only a model from preferences is saved as the user's last check-in; one passed
                // by intent is not.
                GalberiaApplication.getInstance()
                        .getCurrentUser().setLastCheckinDetails(checkinDetails);
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getInstance().isDebugMode())
                ex.printStackTrace();

            // Any failure while reading the model closes the screen before listeners or views are
            // set, and return stops the rest of setup, since finish does not end this method.
            finish();
            return;
        }
        if (checkinDetails == null) {
            finish();
            return;
        }

        // Move on to the survey or feedback screen clicking MOVE TO NEXT button
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedbackScreen(checkinDetails.getCheckinId(),
                        checkinDetails.isFirstGalberia());
            }
        });
        showPoints();
        if (pendingPointsView != null) {
            if (checkinDetails.isCheckinAmountPending()) {
                pendingPointsView.setVisibility(View.VISIBLE);
                // The message is replaced only when it is non-empty; otherwise the layout's own
                // text stays.
                if (!TextUtils.isEmpty(checkinDetails.getPendingCheckinMessage()))
                    pendingPointsView.setText(checkinDetails.getPendingCheckinMessage());
            } else {
                pendingPointsView.setVisibility(View.GONE);
            }
        }
    }

    protected void showPoints() {
        getResources().getString(R.string.str_checkin_points_msg);

        if(checkinDetails != null)
        {
            // Only the number is shown; for example, 25 points shows as "25".
            String pointsString = Integer.toString(checkinDetails.getPointsEarned());
            pointsMessageView.setText(pointsString);
        }
    }

    /**
     * A non-blank survey URL leads to the survey screen, otherwise to the feedback screen. Both
     * receive the check-in id and first-galberia flag, clear the activities above the target, and
     * close this screen.
     */
    protected void openFeedbackScreen(String checkinId, Boolean isFirstGalberia) {
    	// A blank survey URL counts as none. For example, "  " trims to length 0, so the feedback
    	// screen opens instead.
    	if (checkinDetails != null && checkinDetails.getSurveyUrl() != null && checkinDetails.getSurveyUrl().trim().length() > 0) {
    		String surveyUrl = checkinDetails.getSurveyUrl();

    		Intent surveyIntent = new Intent(getApplicationContext().getString(R.string.INTENT_CHECKIN_SURVEY));
    		surveyIntent.putExtra("SURVEY_URL_EXTRA", surveyUrl);
    		surveyIntent.putExtra("EXTRA_Checkin_Id", checkinId);
    		surveyIntent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
    		surveyIntent.putExtra("EXTRA_Check_Referrals", true);
    		surveyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
    		startActivity(surveyIntent);
    		finish();
    	} else {
    		Intent intent = new Intent(getApplicationContext()
    		.getString(R.string.INTENT_GALBERIA_FEEDBACK));
    		intent.putExtra("EXTRA_Checkin_Id", checkinId);
    		intent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
    		intent.putExtra("EXTRA_Check_Referrals", true);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
    		startActivity(intent);
    		finish();
    	}
    }

    @Override
    public void onBackPressed() {
        // Proceed to the survey or feedback screen
        openFeedbackScreen(checkinDetails.getCheckinId(),
                checkinDetails.isFirstGalberia());
        // The feedback screen has already been started and this screen finished before the normal
        // back handling runs.
        super.onBackPressed();
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the check-in flag and model are removed; the transaction push flag is left in
        // place.
        try {
            if (preferenceStore != null) {
                preferenceStore.remove(AppConstants.sharedPrefIsCheckinPushReceived);
                preferenceStore.remove(AppConstants.sharedPrefCheckinPushModel);
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getInstance().isDebugMode())
                ex.printStackTrace();
        }
    }
}
