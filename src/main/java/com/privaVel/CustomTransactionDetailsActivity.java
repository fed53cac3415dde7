/*
 * Loads the transaction whose id was saved in preferences and routes the user from the result.
 * fetchTransactionDetails queues a request that runs asynchronously. On success it keeps the first
 * check-in, stores it on the current user and as a favorite location, and passes it to
 * openCheckinDetails. An empty result or a network error just closes the screen, and every outcome
 * logs the same rewards screen event.
 */
package com.privaVel;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.TransactionDetailsActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.TransactionDetail;
import com.galberia.request.TransactionDetailRequest;

public class CustomTransactionDetailsActivity extends TransactionDetailsActivity {

    @Override
    protected void fetchTransactionDetails()
	{

		// Reassigns the inherited sessionStorage before reading from it, so the transaction id
		// comes from the current preference store.
		this.sessionStorage = PreferenceStore.getInstance(this);
		String transactionId = this.sessionStorage.getString(AppConstants.sharedPrefTransactionId);
		try {
			// These listeners run when the response arrives, after this method has returned, so
			// the surrounding try does not catch their exceptions.
			Response.Listener<TransactionDetail> responseListener = new Response.Listener<TransactionDetail>() {

				@Override
				public void onResponse(TransactionDetail t) {
					// Keep the first check-in as the user's last check-in and
					// remember its location before showing its details.
					if (t != null && t.getCheckins().size() >= 1) {
						checkinDetails = t.getCheckins().get(0);
						GalberiaApplication.getInstance().getCurrentUser()
								.setLastCheckinDetails(checkinDetails);
						GalberiaApplication.getInstance().addFavoriteLocation(
								checkinDetails.getLocationId());
						openCheckinDetails(checkinDetails);
					} else {
						checkinDetails = null;
						finish();
					}
                    // Sits after both branches, so the event is logged whether or not a check-in
                    // was found.
                    Analytics.logEvent(getString(R.string.ga_Screen_Rewards), null);

				}

			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					finish();
                    Analytics.logEvent(getString(R.string.ga_Screen_Rewards), null);

				}
			};

			TransactionDetailRequest transactionDetailRequest = new TransactionDetailRequest(
					this, transactionId, responseListener, errorListener,
					String.valueOf(System.currentTimeMillis()));
			// The catch covers only building and queueing the request. If either fails, the error
			// is printed and the screen stays open with no request pending.
			VolleyQueue.getQueue().add(transactionDetailRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


    /**
     * Clears the transaction-push flag, then starts the check-in details screen by intent action
     * and finishes this one so that Back does not return here.
     */
    private void openCheckinDetails(CheckinDetails checkinDetails) {
        PreferenceStore.getInstance(this).putBoolean(
                AppConstants.sharedPrefIsTransactionPushReceived,
                false);

        Intent intent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        intent.putExtra("EXTRA_Checkin_Detail", checkinDetails);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
