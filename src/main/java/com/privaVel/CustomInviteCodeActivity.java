/*
 * Decides what follows the invite-code screen: when the SKIP_INVITE preference is set it goes
 * straight home, otherwise on first creation it opens the favourite-location picker on top.
 * goToHome starts home with the invite welcome extras and closes this screen.
 */
package com.privaVel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.InviteCodeActivity;
import com.galberia.background.PreferenceStore;
import com.galberia.utils.AppUtils;

public class CustomInviteCodeActivity extends InviteCodeActivity
{
      PreferenceStore preferences;
      @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = PreferenceStore.getInstance(getApplicationContext());
        // Missing preferences count as not skipping.
        boolean skipInviteCode = preferences != null ? preferences.getBoolean("SKIP_INVITE", Boolean.valueOf(false)): false;
        if (skipInviteCode) {
            goToHome();
        } else if (savedInstanceState == null) {
            // The favourite picker is started on first creation only, after the skip check. With
            // isFromInvite set, back cannot leave it.
            openFavouriteLocations();
        }
    }

    public void skipTextClicked(View view) {
        AppUtils.hideKeyboard(this, view);
        // Only the skip button's id leads home.
        if (view.getId() == R.id.invite_code_btn_skip) {
            goToHome();
        }
    }

    @Override
    protected void goToHome() {
        Intent home = new Intent(getString(R.string.INTENT_HOME));
        // The extras mark the arrival from the invite code and ask home to show its welcome;
        // CLEAR_TOP removes activities above an existing home.
        home.putExtra("from", "InviteCode");
        home.putExtra("showWelcome",true);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    private void openFavouriteLocations() {
        Intent favouriteLocations = new Intent(this,CustomFavLocationActivity.class);
        favouriteLocations.putExtra("isFromInvite", true);
        startActivity(favouriteLocations);
    }
}
