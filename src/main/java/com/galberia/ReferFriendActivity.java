/*
 * Shows the friends returned for a check-in and sends a referral for the one the user picks.
 * onResume fetches the list for the CHECKIN_ID extra until a response has been stored, and the
 * success handler parses, sorts and shows it. The search box filters the list or resets it. Row
 * clicks keep a single selectedUserId, which the adapter can read back through the
 * ReferralListener methods. Done posts that id against the check-in, and the other exits go to the
 * home screen with this activity finished.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.ReferralAdapter;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.EndpointUrls;
import com.galberia.background.MessageFormatter;
import com.galberia.background.ProgressTask;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.SignedRequest;
import com.galberia.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ReferFriendActivity extends BaseActivity implements View.OnClickListener, ReferralAdapter.ReferralListener {

	 // Orders users by their full name
	 private static Comparator<User> friendComparator = new Comparator<User>() {
			   public int compare(User f1, User f2) {
			       // Joins first and last name with a space and compares the results with
			       // String.compareTo, so the order is case-sensitive and a null name part takes
			       // part as the text null.
			       return (f1.getFirstName() + " " + f1.getLastName()).compareTo(f2.getFirstName() + " " + f2.getLastName());
			   }
	    };
	
	protected DialogHelper alertHelper;
	protected String selectedUserId;
	protected ListView friendList;
	/**
	 * Check-in id from the CHECKIN_ID extra; used both to load the friends and to build the
	 * referral URL.
	 */
	protected String checkinId = null;
	protected ProgressTask apiHelper2 = null;
	protected ArrayList<User> friends = null;
	protected ReferralAdapter adapter;
	/**
	 * Raw response of the last successful friends load; while it is null, every resume loads
	 * again.
	 */
	protected String friendsJson;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_friend);
		
		this.alertHelper = new DialogHelper(this);
		this.checkinId = getIntent().getStringExtra("CHECKIN_ID");
		friends = new ArrayList<User>();
		friendList = (ListView) findViewById(R.id.Refer_lv_friendlist);
		friendList.setTextFilterEnabled(true); 
		// Use single choice list, so that only 1 can get selected.
		friendList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Runs only if friendsJson already holds a response when the activity is created; the
		// shown code sets it only in the load success handler.
		if (friendsJson != null) {
			friends = MessageFormatter.parseUsers(friendsJson);
			if (friends == null || friends.size() == 0) {
				showNoFriendsAlert();
			}
			else {
				setProfileImageUrls(friends);
				showFriends(friends);
			}
		}
		
		
		// Toggles the row's checkbox and keeps selectedUserId in step with it: checking stores the
		// clicked user's id, unchecking clears it.
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
	        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	        	CheckBox checkBox = (CheckBox) v.findViewById(R.id.Refer_cb_Select);
	        	if (checkBox.isChecked()) {
	        		checkBox.setChecked(false);
	    			selectedUserId = null;
	        	}
	        	else {
	        		checkBox.setChecked(true);
	    			selectedUserId = ((User) a.getAdapter().getItem(position)).getUserId();	
	        	}
	        	findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
	    		friendList.setVisibility(View.VISIBLE);
	    		// Redraws the rows after the selection changes.
	    		adapter.notifyDataSetChanged();
	        }
	    });
		
		checkRuntimeEnvironment();
		setupSearchListener();
	}
	
	/**
	 * Shows the card's refer-friend message in the tip view when the layout has that view and the
	 * message is not null, blank or the literal text null; otherwise the layout's own text stays.
	 * Any exception, such as one from a missing current card, is caught.
	 */
	protected void checkRuntimeEnvironment() {
		try {
			if (findViewById(R.id.refer_friend_message_tip) == null) return;
			
			String msg = GalberiaApplication.getInstance().getCurrentCard().getReferFriendMessage();
			
			if (msg == null || msg.trim().length() == 0 || msg.equals("null")) return;
			
			((TextView) findViewById(R.id.refer_friend_message_tip)).setText(msg);
		}
		catch(Exception ex) {
			if (!GalberiaApplication.getInstance().isDebugMode()) ex.printStackTrace();
		}
		
	}
	
	/*
	 * Setup the listener for the search box
	 * @see TextWatcher interface
	 */
	protected void setupSearchListener() {
	    EditText filterText = (EditText) findViewById(R.id.ReferFBFriend_editText_search);
	    filterText.addTextChangedListener(new TextWatcher() {
 
	        public void afterTextChanged(Editable s) {
	        	Log.e("Line 157", ""+s.toString());
	        	try{
		            // An empty search restores the full sorted list through showFriends rather
		            // than filtering; any other text goes to the adapter's filter. Before the
		            // first load the adapter is null and the resulting exception is caught.
		            if(s.toString().equals("")){
		                //reset listview
		            	showFriends(friends);
		            }
		            else{
		            	adapter.getFilter().filter(s.toString());
		            }
	        	}
	        	catch(Exception ex) {
	        		if (!GalberiaApplication.getInstance().isDebugMode()) ex.printStackTrace();
	        	}
	        }
	 
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	 
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        }
	    });
	}
	
	/*
	 * Populate the list of users
	 */
	protected void showFriends(ArrayList<User> friends) {
		// The first call creates the adapter with this activity as both context and listener.
		// Later calls swap its users and make the list visible instead of the empty-state view.
		if (adapter == null) {
			adapter = new ReferralAdapter(friends, this, this);
			friendList.setAdapter(adapter);
		}
		else {
			adapter.setUsers(friends);
			findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
    		friendList.setVisibility(View.VISIBLE);
    		adapter.notifyDataSetChanged();
		}
		
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Once a response has been stored, returning to the screen keeps the current list and
		// selection instead of loading again.
		if (friendsJson == null) {
			loadFriends(this.checkinId);
		}
	}
	
	/*
	 * Loads the friends to refer the user to
	 */
	protected void loadFriends(String checkinID) {
		Response.Listener<String> onSuccess = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleFriendsResponse(response);
			}
			
			public void handleFriendsResponse(String friendJson) {
				hideLoading();
				friendsJson = friendJson;
				friends = MessageFormatter.parseUsers(friendsJson);
				// A null parse result shows nothing, not even the no-friends alert.
				if (friends != null) {
					// Sort the list alphabetically
					Collections.sort(friends, friendComparator);
					if (friends.size() == 0) {
						showNoFriendsAlert();
					}
					else {
						// Profile image addresses are set before the list is shown so the rows can
						// use them.
						setProfileImageUrls(friends);
						showFriends(friends);
					}
				}
			}
		};
		
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				// Authentication failures are left to handleAuthError; other errors show the
				// message parsed from the response body in a dialog that only dismisses.
				if (!handleAuthError(error, true)) {
					if (!GalberiaApplication.getInstance().isDebugMode()) error.printStackTrace();
					String errorMessage = AppUtils.parseErrorResponse(new ApiErrorHandler(error).getBody());
					showDialog(ReferFriendActivity.this, null, errorMessage, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}			
			}
		};
		
		this.showLoading(null, getResources().getString(R.string.loading_wait_message), false);
		CheckinDetails.getRefferalFriends(getApplicationContext(), checkinID, onSuccess, onError);
	}

	@Override
	public void onClick(View v) {
		// Done with a selection shows the loader and submits; Done without one only shows a toast.
		// Skip and any other clicked view both go home.
		if(v.getId() == R.id.Refer_btn_Done) {
			if (selectedUserId != null) {
				this.showLoading(null, getResources().getString(R.string.loading_wait_message), false);
				this.submitReferral(selectedUserId);
			}
			else {
				Toast.makeText(ReferFriendActivity.this, this.getResources().getString(R.string.list_selector_error_2), Toast.LENGTH_SHORT).show();
			}
		}
		else if (v.getId() == R.id.Refer_btn_Skip) {
			openHome();
		} else {
			openHome();
		}
		
	}

	/**
	 * Logs an analytics event, then posts friend_to_refer for the check-in on the shared queue.
	 * Success goes straight home, and openHome's hideLoading closes the loader; failure hides the
	 * loader and shows the parsed error body.
	 */
	private void submitReferral(String userId) {
		// Log the referral event
		Bundle event = new Bundle();
		event.putString(getString(R.string.ga_event_WhoReferredYou), getString(R.string.ga_action_WhoReferredYou));
		Analytics.logEvent(getString(R.string.ga_screen_WhoReferredYou), event);

		Response.Listener<Object> onSuccess = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {

				openHome();

			}
		};
		
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();		
				ApiErrorHandler apiErrorHandler = new ApiErrorHandler(error);
				String errorStr = apiErrorHandler.getBody();
				String errorMessage = AppUtils.parseErrorResponse(errorStr);
				showDialog(ReferFriendActivity.this, null, errorMessage, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
					
				});
				
			}
		};
		
		// Setup the parameters for the referral request
		Map<String, String> params = new HashMap<String, String>();
		params.put("friend_to_refer", userId);		
				
		// The request queue to handle the request
		RequestQueue queue = VolleyQueue.getQueue();
		
		// Populate the request URL
		String baseUrl = EndpointUrls.getInstance().getCheckinsUrl();
		// The full URL and the versioned API path both end in the check-in id; SignedRequest
		// receives both, along with the current time in milliseconds as a string.
		String url =  baseUrl+ "/" + this.checkinId;	
		String checkInsUrl = GalberiaApplication.getInstance().getVersionedString(R.string.API_User_Checkins );
		String api = checkInsUrl + "/" + checkinId;
		final SignedRequest request = new SignedRequest(this,url,api, params, onSuccess, onError, String.valueOf(System.currentTimeMillis()));
		queue.add(request);

	}

	/**
	 * Open the home screen.
	 */
	protected void openHome() {
		// Finishes this activity, then starts the home intent action with FLAG_ACTIVITY_CLEAR_TOP.
		this.hideLoading();
		finish();
		Intent startAnimatorLoader = new Intent(getString(R.string.INTENT_HOME));
		startAnimatorLoader
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startAnimatorLoader);
	}
	
	/**
	 * Confirming closes this screen and opens home; cancelling leaves the user on the empty list.
	 */
	protected void showNoFriendsAlert() {
		alertHelper.showDialog(getString(R.string.str_Message), getString(R.string.str_no_fri_found), false, new DialogHelper.DialogCallback() {
			
			@Override
			public void onConfirm(String input) {
				finish();
				openHome();
				
			}
			
			@Override
			public void onCancel() {
				// Do nothing
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		openHome();
	}

	/**
	 * Part of ReferralListener, letting the adapter read and change the single selection.
	 */
	@Override
	public String getSelectedUserId() {
		return selectedUserId;
	}

	@Override
	public void setSelectedUserId(String selectedUserId) {
		this.selectedUserId = selectedUserId;
	}
	
	/*
	 * This function loops on the referred friends and get the proile pics
	 */
	protected void setProfileImageUrls(ArrayList<User> users) {
		for (User user : users) {
			user.setProfileImageUrl("https://graph.facebook.com/"+ user.getFbUserId() +"/picture?type=normal");
		}
	}
	
	
	@Override
	protected boolean requiresLogin(){
		return true;
	}

}
