/*
 * Shows a required-update screen with a version note from the intent, blocks the back button, and
 * sends the user to the app's store listing.
 */
package com.galberia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ForceUpgradeActivity extends BaseActivity {

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);
        TextView textView = (TextView) findViewById(R.id.textview_version_note);
        // When the extra is missing, getStringExtra returns null and the note view shows no text.
        String note = getIntent().getStringExtra("EXTRA_Version_Note");
        textView.setText(note);
    }

    // NOTE: Don't allow user to go back from this screen
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens the market URI for this app's own package name. This is likely bound as the onClick
     * handler in the layout, since it takes a View.
     */
    public void processUpdate(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName())));
    }
}
