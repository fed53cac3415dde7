package com.galberia.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.User;
import com.galberia.request.UserRequest;
import com.google.gson.reflect.TypeToken;

/**
 * Receives the daily alarm of LoginDataUpdateService and refreshes the signed-in user's data from
 * the server.
 */
public class LoginDataUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GalberiaApplication.getInstance().getCurrentUser() == null) {
            return;
        }
        VolleyQueue.getQueue().add(new UserRequest<User>(context, new TypeToken<User>() {
        }.getType(), new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                User.saveUpdatedUser(user);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, String.valueOf(System.currentTimeMillis())));
    }
}
