/*
 * Shows the result of a transaction whose ID was saved in preferences. initUi loads the layout,
 * starts the transaction request, indexes the current card's redeemables by ID, wires the next
 * button and then clears the saved transaction keys. The response stores the first check-in, marks
 * its location as a favorite, fills the points and redemption messages from the redeemable map,
 * and logs analytics. Leaving by the button or by back with a check-in records it on the current
 * user and opens feedback; without one the activity just finishes.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.TransactionDetailRequest;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.models.TransactionDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionDetailsActivity extends BaseActivity {
	
	/**
	 * Stays null until a response holds at least one check-in; it decides whether the button and
	 * back press open feedback.
	 */
	protected CheckinDetails checkinDetails = null;
	protected ProgressDialog progressDialog2 = null;
	protected TextView checkinMessageView;
	protected TextView redeemMessageView;
	protected TextView offerMessageView;
    protected Button moveNextButton;
    protected ArrayList<RedeemableItem> redeemables = null;
	/**
	 * Keyed by redeemable ID; with duplicate IDs the last redeemable wins.
	 */
	protected HashMap<String, RedeemableItem> redeemablesById = new HashMap<String, RedeemableItem>();
    protected PreferenceStore sessionStorage;

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initUi();
    }

    protected void initUi() {
        setContentView(R.layout.activity_transaction_details);
        checkinMessageView = (TextView) findViewById(R.id.txtCheckinMsg);
        redeemMessageView = (TextView) findViewById(R.id.txtRedeemMsg);
        offerMessageView= (TextView) findViewById(R.id.txtOfferMsg);
        sessionStorage=PreferenceStore.getInstance(this);
        // The request is sent before the map below is filled. Volley delivers responses on the
        // main thread after initUi returns, so the map is complete when showTransactionResult
        // reads it.
        fetchTransactionDetails();
        try{
        	Card card =GalberiaApplication.getInstance().getCurrentCard();

        	if (card != null) {
        		this.redeemables =card.getRedeemables();
        		if (redeemables != null && redeemables.size() > 0) {
        			for (RedeemableItem redeemable : redeemables) {
        				this.redeemablesById.put(redeemable.getId(), redeemable);
        			}
        		}
        	}
        }catch(Exception e){
        	if(!GalberiaApplication.getInstance().isDebugMode()){
				 e.printStackTrace();
			}
        }
    	

        moveNextButton = (Button) findViewById(R.id.btnMoveNext);
        moveNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkinDetails != null) {
					GalberiaApplication.getInstance().getCurrentUser().setLastCheckinDetails(checkinDetails);
                    openFeedback(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());
				} else{
                    finish();
				}
                }
        });
        // Runs after fetchTransactionDetails has read the transaction ID, which this removes from
        // preferences.
        clearSavedKeys();
    }

    protected void fetchTransactionDetails() {
        showLoading("", getString(R.string.str_Updating), false);
        String transactionId = PreferenceStore.getInstance(this).getString(AppConstants.sharedPrefTransactionId);
        try {
        	 Response.Listener<TransactionDetail> transactionResponseListener =
             new Response.Listener<TransactionDetail>() {
                 @Override
                 public void onResponse(TransactionDetail response) {
                     handleTransactionDetail(response);
                 }

                 public void handleTransactionDetail(TransactionDetail transactionDetail) {
                	 Log.e("RESPONSE", "Success:" + transactionDetail);
                     // Only the first check-in is used; its location is added to the favorites.
                     if ((transactionDetail!= null ) && (transactionDetail.getCheckins().size()>=1)){
                    	 checkinDetails=transactionDetail.getCheckins().get(0);
                    	 GalberiaApplication.getInstance().addFavoriteLocation(checkinDetails.getLocationId());
                     } else {
                         checkinDetails = null;
                     }
                     hideLoading();
                     // Analytics records success even when the parsed detail is null.
                     if (transactionDetail != null) {
                         showTransactionResult(transactionDetail);
                     }
                     Bundle bundle = new Bundle();
           		     bundle.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionSuccessful));
           		     Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
                 }
             };

             Response.ErrorListener transactionErrorListener =
             new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                     hideLoading();
                     // Errors the base class handles as auth errors skip the log and analytics
                     // here. For any other error the messages stay empty and the button only
                     // finishes the activity.
                     if(!handleAuthError(error, true)){
                    	//fail silently
                     Log.e("RESPONSE", "Error:" + new ApiErrorHandler(error).getBody());
                     Bundle bundle = new Bundle();
                     bundle.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionFailure));
                     Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
                     }
                 }
             };
            TransactionDetailRequest request = new TransactionDetailRequest(this, transactionId,transactionResponseListener, transactionErrorListener,String.valueOf(System.currentTimeMillis()));
            VolleyQueue.getQueue().add(request);
		} catch (Exception e) {
			if(!GalberiaApplication.getInstance().isDebugMode()){
				 e.printStackTrace();
			}
		}
    }
    
    protected void showTransactionResult(TransactionDetail transactionDetail) {
    	if (transactionDetail.getCheckins().size() >= 1) {
            // Example: pointsEarned 25 gives "You have earned 25 points".
            checkinMessageView.setText("You have earned "+transactionDetail.getCheckins().get(0).getPointsEarned()+" points");
        }
        if (transactionDetail.getRedemptions().size() >= 1) {
            // Each redemption overwrites the same views, so the last one of each kind is shown.
            // One without a redeemable ID shows its pointsRequested as dollars, e.g. 10 gives "You
            // have redeemed $10". One with an ID is looked up in the map and skipped if it is not
            // on the current card.
            for (int i = 0; i < transactionDetail.getRedemptions().size(); i++) {
                if (transactionDetail.getRedemptions().get(i).getRedeemableId() == null) {
                    redeemMessageView.setText("You have redeemed $"+transactionDetail.getRedemptions().get(i).getPointsRequested());
                } 
				else{
					RedeemableItem redeemedItem = redeemablesById.get(transactionDetail.getRedemptions().get(i).getRedeemableId());
					if (redeemedItem != null) {
						offerMessageView.setText("You have redeemed "+redeemedItem.getName());
					}
				}
      }
    }
 }

    /**
     * The parameters are not read; the extras come from checkinDetails. The activity finishes
     * whether or not feedback opens.
     */
    protected void openFeedback(String checkinID, Boolean firstGalberia)
    {
        if(checkinDetails!=null) {
            Intent intent = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
                intent.putExtra("EXTRA_Checkin_Id", checkinDetails.getCheckinId());
                intent.putExtra("EXTRA_Is_First_Galberia", checkinDetails.isFirstGalberia());
                intent.putExtra("EXTRA_Check_Referrals", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        }
        finish();
    }

	@Override
	public void onBackPressed() {
		// openFeedback already finishes the activity, and super.onBackPressed still runs
		// afterwards.
		if (checkinDetails != null) {
			GalberiaApplication.getInstance().getCurrentUser().setLastCheckinDetails(checkinDetails);
			openFeedback(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());
		} 
		super.onBackPressed();
	}
	
	protected void clearSavedKeys(){
		// Marks the app active, then removes the saved transaction flag, transaction ID and user
		// ID.
		GalberiaApplication.getInstance().setActive(true);
		try{
		if(sessionStorage!=null){
			sessionStorage.remove(AppConstants.sharedPrefIsTransactionPushReceived);
			sessionStorage.remove(AppConstants.sharedPrefTransactionId);
			sessionStorage.remove(AppConstants.sharedPrefUserId);
		}
		}catch(Exception e){
			if(!GalberiaApplication.getInstance().isDebugMode()){
				 e.printStackTrace();
			}
		}
	}
	
	@Override
    protected boolean requiresLogin() {
        // Login is required because the button and back handlers call getCurrentUser and use the
        // result directly.
        return true;
    }
}
