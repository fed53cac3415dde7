/*
 * Shared base for the app's Volley requests, whose subclasses are expected to fill the protected
 * headers, listener, context and token fields. Delivery marks the application active and passes
 * non-null results on. Helpers save a user with the stored auth token, queue a profile update that
 * carries the push token, and start beacon tracking when a resource flag is on.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.CheckInPreferences;
import com.galberia.models.User;
import com.galberia.utils.BeaconTracker;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T>
{
    protected Map<String, String> headers = null;
    protected Response.Listener<T> successListener = null;
    protected Context context = null;
    protected String authToken;

    public BaseRequest(int method, String endpointUrl, Response.ErrorListener errorListener)
    {
        super(method, endpointUrl, errorListener);
    }

    /**
     * Nothing in this class assigns authToken, so a subclass must set it before calling this, or
     * the user is saved with a null token.
     */
    protected User saveUser(final String jsonUser, final User.LoginType loginType)
    {
        return User.saveUser(jsonUser, loginType, authToken);
    }

    @Override
    protected void deliverResponse(final T response)
    {
        // This runs before the null check, so even a null result marks the application active.
        GalberiaApplication.getInstance().setActive(true);

        // A null response is dropped without calling any listener. For a non-null response, the
        // subclass must already have assigned successListener.
        if (response != null)
        {
            successListener.onResponse(response);
        }
    }

    protected void registerGcmToken(final String gcmToken, final User userOut)
    {
        // The flag is cleared on every call. That includes calls where the update below is skipped
        // because the user, its token or the push token is null.
        CheckInPreferences.getInstance().saveBoolean(false, "IS_SERVER_UPDATED");

        try
        {
            if (userOut != null && userOut.getAuthToken() != null && gcmToken != null)
            {
                Map<String, String> postParams = new HashMap<>();
                ProfileUpdateRequest.putIfNotNull("gcm_token", gcmToken, postParams);
                // The profile update is queued with null listeners, so its result is not reported
                // here. The current time in milliseconds, as a string, is its fifth argument.
                VolleyQueue.getQueue().add(new ProfileUpdateRequest(context, postParams, null, null, String.valueOf(System.currentTimeMillis()), null));
            }
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
        }
    }

    protected void trackBeaconsIfEnabled()
    {
        try
        {
            // The flag comes from a boolean resource. A missing resource makes getBoolean throw,
            // and the catch below absorbs that.
            if (this.context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign))
            {
                new BeaconTracker(context).start();
            }
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
        }
    }
}
