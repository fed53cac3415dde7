/*
 * Turns an incoming deep link into a launch of the splash screen, carrying a deep-link flag and
 * the text taken from the link, then finishes itself at once. Missing or non-hierarchical data
 * gives an empty string.
 */
package com.galberia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class DeepLinkingActivity extends Activity {
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        String deepLinkingHost;
        Uri data = getIntent().getData();
        List<String> pathSegments;
        if (data != null && data.isHierarchical()) {
            if (getIntent().getDataString() != null) {
                // Splits the whole data string on a marker string resource and keeps the piece
                // after the first marker. For "A" + marker + "B", the result is "B"; if the marker
                // is absent, the result is empty.
                pathSegments = Arrays.asList(getIntent().getDataString().split(getString(R.string.deeplink_business_name)));
                deepLinkingHost = pathSegments.size() > 1 ? pathSegments.get(1) : "";
            } else {
                deepLinkingHost = "";
            }
        } else {
            deepLinkingHost = "";
        }

        Intent intentSplash = new Intent(getString(R.string.INTENT_SPLASH_SCREEN));

        intentSplash.putExtra(getString(R.string.str_from_deep_linking), true);
        intentSplash.putExtra(getString(R.string.link_str),deepLinkingHost);
        startActivity(intentSplash);
        finish();
    }
}
