package com.galberia.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.ShareContent;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;

/**
 * Sends the member's feedback on the last check-in to the server (FeedbackCreateRequest, with the
 * rating the feedback screen stored), and tells the listener how that ended.
 */
public class ShareHelper {

    public interface ShareListener {
        void onFailure();

        void onSuccess();
    }

    private final Context context;
    private ShareListener shareListener;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * The message, whether it may be republished (1) and the id of its Facebook post, if any. The
     * media go later, through the upload service.
     */
    public void share(String message, int republishable, String facebookPostId, ShareContent.MediaType mediaType) {
        String checkinId = GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().getCheckinId();
        CheckinDetails.updateCheckins(context, checkinId, message, String.valueOf(republishable), facebookPostId,
                new Response.Listener<Feedback>() {
                    @Override
                    public void onResponse(Feedback response) {
                        if (shareListener != null) {
                            shareListener.onSuccess();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (shareListener != null) {
                            shareListener.onFailure();
                        }
                    }
                }, "", "");
    }
}
