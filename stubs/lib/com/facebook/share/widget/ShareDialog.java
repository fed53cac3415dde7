package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's share dialog (a share service that can't be had here): it can show
 * every kind of content, and each post succeeds with a new post id; onSuccess reaches the
 * registered callback later on the main looper. The posts are kept in POSTS, newest last, as the
 * service would hold them.
 */
public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    public static final List<ShareContent> POSTS = new ArrayList<>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content, Mode mode) {
        POSTS.add(content);
        final Sharer.Result result = new Sharer.Result(Profile.ID + "_share_" + POSTS.size());
        final FacebookCallback<Sharer.Result> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(result);
                }
            }
        });
    }
}
