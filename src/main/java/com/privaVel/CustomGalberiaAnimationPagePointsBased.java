/*
 * Check-in animation screen that shows a progress dialog and asks a CheckinRedeemPresenter for the
 * details of checkinCode. On success it opens the check-in details screen and stores the details
 * on the current user. A refresh simply runs the same check-in again.
 */
package com.privaVel;

import android.content.Intent;
import android.os.Bundle;

import com.privaVel.util.CheckinRedeemPresenter;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.CheckinAnimationActivity;
import com.galberia.models.CheckinDetails;
import com.galberia.utils.CheckinService;

public class CustomGalberiaAnimationPagePointsBased extends CheckinAnimationActivity {
      
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_galberia_animation);
        // performCheckin uses detailsLoader, so it must not run before setupViews has assigned it.
        detailsLoader = new CheckinRedeemPresenter(this);
    }
    
    @Override
    protected void refreshCheckin() {
        performCheckin();
    }
    
    @Override
    protected void performCheckin() {
        showProgressDialog(null, getString(R.string.str_Updating), false);
        
        detailsLoader.loadCheckinDetails(checkinCode, new CheckinService.CheckinCallback() {
            @Override
            public void onCheckinSuccess(CheckinDetails checkinDetails) {
                hideProgressDialog();
                // The details screen is opened first. openCheckinDetails finishes this activity,
                // but the callback still goes on to store the details and mark the app active.
                openCheckinDetails(checkinDetails);
                application.getCurrentUser().setLastCheckinDetails(checkinDetails);
                GalberiaApplication.getInstance().setActive(true);
            }

            @Override
            public void onCheckinError(int statusCode) {
                hideProgressDialog();
                // Only status 406 gets a follow-up: the manual barcode screen, under request code
                // 7004. Any other error only closes the dialog.
                if(statusCode == 406) {
                    startActivityForResult(new Intent(getString(R.string.INTENT_MANUAL_BARCODE)), 7004);
                }
            }
        });
    }
    
    @Override
    protected void openCheckinDetails(CheckinDetails checkinDetails) {
        finish();

        Intent intent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        intent.putExtra("EXTRA_Checkin_Detail", checkinDetails);
        // With CLEAR_TOP, if a details screen is already in the task, the activities above it are
        // closed rather than a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
