/*
 * Runs the splash screen that decides whether and where the app continues. Startup waits for
 * device verification when the resource flag enables it, then either shows a network error after a
 * timer when offline or reads deep-link extras, shows the version name and fetches cards. A card
 * fetch first refreshes the user when the auth token contains "Basic", and it waits for the
 * phone-state permission when neither that permission nor a stored device ID is present. A
 * successful card response preloads redeemable images and routes to profile completion or home.
 * When version pop-ups are enabled and the card asks for a forced update, the version notes decide
 * instead. The deviceVerified flag gates onResume and the permission callbacks, and the pending
 * request fields let later fetches, back press and destroy cancel earlier requests.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.LoginDataUpdateService;
import com.galberia.background.PreferenceStore;
import com.galberia.config.ApiConfig;
import com.galberia.constants.AppConstants;
import com.galberia.permissions.PermissionUtils;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.CardRequest;
import com.galberia.request.UserRequest;
import com.galberia.request.VersionNotesRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DeviceVerifier;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.models.Card;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.Version_Notes;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PushBaseActivity extends BaseActivity implements PermissionUtils.PermissionCallbacks, DeviceVerifier.Listener {
	/**
	 * First card of the latest card response, set in handleCards and read there to decide whether
	 * version notes are needed.
	 */
	protected Card card = null;
	/**
	 * Shared loader singleton taken in the constructor; handleCards uses it to prefetch redeemable
	 * images into its memory and disk caches.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * Filled from intent extras in setupVersionAndLaunch and forwarded to the home screen by
	 * openNextScreen; stays null when the intent has no extras.
	 */
	protected String deepLinkUrl = null;
	protected boolean fromDeepLink = false;
	/**
	 * Pending card request; fetchCards cancels it before starting another, and cancelRequests
	 * cancels it on back press and destroy, so a stale response does not route the user.
	 */
	protected CardRequest<ArrayList<Card>> cardRequest;
    protected VersionNotesRequest<Version_Notes> versionNotesRequest;
    /**
     * Pending user refresh from fetchUserThenCards; fetchCards cancels it before starting a new
     * fetch.
     */
    private UserRequest userRequest;
    /**
     * False until verification succeeds or is disabled by resource; onResume and
     * onPermissionsGranted fetch cards only when it is true, so no card request starts before
     * verification.
     */
    protected boolean deviceVerified;
    

    public PushBaseActivity() {
        super();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // With verification enabled, the verifier reports back through onDeviceVerified,
        // onDeviceVerificationResult or onNoNetwork, and startup waits for that callback;
        // otherwise startup continues at once.
        if (getResources().getBoolean(R.bool.enableDeviceVerification)) {
            new DeviceVerifier(this, this);
        } else {
            deviceVerified = true;
            continueStartup();
        }
    }

    /**
     * Runs once verification passes. Offline, it only starts the four-second timer that ends in
     * the network error dialog; online, it marks the app active, clears check-in details, logs key
     * hashes and starts version setup, which may fetch cards. In both cases a logged-in user with
     * the login-data flag set also starts the update service.
     */
    protected void continueStartup() {
        logAnalyticsScreen();
        if(!isConnected()){
        	startSplashTimer();
        }
        else{
        	GalberiaApplication.getInstance().setActive(true);
        	GalberiaApplication.getInstance().setCheckinDetails((ArrayList) null);
        	logKeyHashes();
            setupVersionAndLaunch();
        }
        // Failures while reading the user or starting the service are caught so they cannot stop
        // the splash flow that has already started.
        try {
        	if(GalberiaApplication.getInstance().getCurrentUser()!=null) {
        		if(getResources().getBoolean(R.bool.isLoginDataUpdate))
            	startLoginDataService();
        	}
		} catch (Exception e) {
			if(!GalberiaApplication.getInstance().isDebugMode()){
				 e.printStackTrace();
			}
		}
                  
    }
    
    /**
     * The dialog's only button dismisses it and finishes the activity, so an offline start ends
     * here.
     */
    protected void showNetworkError(){
    	showDialog(this, null, getResources().getString(R.string.internet_connection_failed), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }
    
    @Override
	public void onBackPressed() {
		// Pending card and version-notes requests are canceled first so their listeners do not
		// open another screen after the user has left.
		cancelRequests();
		super.onBackPressed();
	}
    
    protected void startSplashTimer(){
    	// Total time and tick interval are both 4000 ms, so onTick does nothing and onFinish fires
    	// once, four seconds after start.
    	new CountDownTimer(4000, 4000) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			  }

			@Override
			public void onFinish() {
				showNetworkError();
			}
		}.start();
	}
    
    /**
     * Checked again in onResume, setupVersionAndLaunch and the card error handler, because
     * connectivity can change between startup and those callbacks.
     */
    protected boolean isConnected(){
        if(!AppUtils.isNetworkAvailable(this))
        {
        	return false;
        }else{
        	return true;
        }       
    }
    
    /**
     * For each signing certificate of the app package, digests the certificate bytes with the SHA
     * algorithm and logs the Base64 text under the "KeyHash:" tag. Lookup and algorithm failures
     * are ignored so startup goes on.
     */
    private void logKeyHashes()
     {
        try
        {
            for (Signature signature : getPackageManager().getPackageInfo(
            		getApplication().getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures)
            {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) { } catch (NoSuchAlgorithmException e) {    }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, so returning to the splash screen records the event again.
        Analytics.logEvent(getString(R.string.ga_Screen_Splash), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cards are fetched only when the device is verified, the phone state check is not skipped,
        // the device is online and either the phone permission is granted or a device ID is stored.
        if (deviceVerified
                && !getResources().getBoolean(R.bool.skipReadPhoneStatePermission)
                && isConnected()
                && (PermissionUtils.hasPhoneStatePermission(this)
                    || !TextUtils.isEmpty(PreferenceStore.getInstance(this).getString("DEVICE_ID")))) {
            if(dialogSheet!=null && dialogSheet.isShowing()){
                dialogSheet.dismiss();
            }
            // onResume runs after onCreate, so in the online case cards can be requested here and
            // also from setupVersionAndLaunch. fetchCards cancels any earlier pending request first.
            fetchCards();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2012 is the request code used when fetchVersionNotes opens the force-upgrade screen; any
        // result from that screen finishes the splash instead of continuing. Other codes are
        // ignored and super is not called.
        switch (requestCode){
            case 2012:
                finish();
                break;
        }
    }

    protected void setupVersionAndLaunch() {
        ApiConfig.initialize(this);
        // The deep link flag and URL default to false and null without extras.
        // openNextScreen passes them on to the home screen.
        if(getIntent().getExtras()!=null){
        	fromDeepLink = getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false);
        	deepLinkUrl = getIntent().getStringExtra(getString(R.string.link_str));
        }
        // The label is the version_Name text followed directly by the version name, with no
        // separator added. When the lookup fails and returns null, the label keeps its layout
        // text.
        String appVersionName = getAppVersionName();
        if (appVersionName != null) {
            TextView textViewVersionName = (TextView) findViewById(R.id.SplashScreen_tv_version_name);
            textViewVersionName.setText(String.format("%s%s", getText(R.string.version_Name), appVersionName));
        }
        // Offline at this point, nothing is requested here; onResume fetches cards later if the
        // device comes back online.
        if(isConnected()){
        	// Cards are fetched once the phone permission is granted or a device ID is stored;
            // otherwise the phone permission is requested first.
            boolean hasPhonePermission = PermissionUtils.hasPhoneStatePermission(this);
            boolean hasDeviceId = !TextUtils.isEmpty(
                PreferenceStore.getInstance(this).getString("DEVICE_ID")
            );
            if (hasPhonePermission || hasDeviceId) {
                fetchCards();
            } else {
                requestPhonePermissionDelayed();
            }
        }
    }

    /**
     * Returns null on any lookup failure, which setupVersionAndLaunch treats as no version to
     * show.
     */
    protected String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            if(!GalberiaApplication.getInstance().isDebugMode()){
				 e.printStackTrace();
			}
            return null;
        }
    }

    protected void fetchCards() {
        // Cancelling the earlier card and user requests means that when both onResume and
        // setupVersionAndLaunch call this, only the newest fetch can deliver a response.
        if (cardRequest != null && !cardRequest.isCanceled()) {
            cardRequest.cancel();
        }
        if (userRequest != null) {
            userRequest.cancel();
        }
        // Build completion handlers.
        Response.Listener<ArrayList<Card>> cardsListener =
        new Response.Listener<ArrayList<Card>>() {
            @Override
            public void onResponse(ArrayList<Card> response) {
                handleCards(response);
            }

            public void handleCards(ArrayList<Card> cards){  
                try {
                    // A null or empty list throws here; the catch below swallows it, and no screen
                    // is opened.
                    card = cards.get(0);
                    // Image loads are asynchronous, so routing below does not wait for them.
                    showRedeemableImages();
                    // Version notes are fetched only when the pop-up flag is set and the card asks
                    // for a forced update; every other case routes straight on.
                    if(getResources().getBoolean(R.bool.showVersionPopUp)){
                        if(card.showForceUpdate()) {
                            fetchVersionNotes();
                        } else {
                            proceedToNextScreen();
                        }
                    } else {
                    	proceedToNextScreen();
                    }
                } catch (Exception e) {
                    if(!GalberiaApplication.getInstance().isDebugMode()){
						 e.printStackTrace();
					}
                }
            }

			private void showRedeemableImages() {
				// Reads from the application's current card; if that is null the exception is
				// caught in handleCards and routing is skipped.
				ArrayList<RedeemableItem> redeemableItems =GalberiaApplication.getInstance().getCurrentCard().getRedeemables();
				if(redeemableItems!=null && redeemableItems.size()>0){
					// Memory and disk caching let later loads of the same image URIs be served
					// from cache.
					com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
	            	.cacheInMemory(true).cacheOnDisk(true).build();
					for(int i=0;i<redeemableItems.size();i++){
						RedeemableItem item = redeemableItems.get(i);
						imageLoader.loadImage(item.getImage(), options,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}   
								@Override
								public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
									// Only failures are logged; the other loader callbacks are
									// intentionally empty.
									Log.e("Image loading error", failReason.toString());
								}   
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								}   
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
					}
			}
		}
        };

        Response.ErrorListener cardsErrorListener =
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	try {
					// When handleAuthError returns true, the splash finishes. Otherwise, if
					// offline with a cached current card, the flow continues using that card;
					// offline without a card, the server error body is shown in a dialog that
					// finishes the activity. Online non-auth errors change nothing, and the splash
					// stays.
					if(!handleAuthError(error, true)){
						if(!isConnected()){
							if(GalberiaApplication.getInstance().getCurrentCard()!=null){
								proceedToNextScreen();
							}
							else{
								showDialog(PushBaseActivity.this, null, new ApiErrorHandler(error).getBody(), new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                        dialog.dismiss();
				                        finish();
				                    }
				                });
							}
						}
					}
					else{
						finish();
					}
				} catch (Exception e) {
					if(!GalberiaApplication.getInstance().isDebugMode()){
						 e.printStackTrace();
					}
				}
            }
        };

        // Users with a Basic auth token are refreshed before the cards are fetched.
        User user =GalberiaApplication.getInstance().getCurrentUser();
        // A null user or null token skips the refresh and requests cards directly.
        if (user != null && user.getAuthToken() != null && user.getAuthToken().contains("Basic")) {
            // Make a user request before fetching cards.
            fetchUserThenCards(cardsListener, cardsErrorListener);
        } else {
            // Fetch cards.
            cardRequest = Card.getCardBasedOnKey(this, cardsListener, cardsErrorListener);
        }
    }

    /**
     * Fetch user and then card.
     *
     * @param cardsListener      Listener for card fetch. Called when cards are fetched successfully.
     * @param cardsErrorListener Error listener for card fetch. Called when error occurs during card fetch.
     */
    protected void fetchUserThenCards(final Response.Listener<ArrayList<Card>> cardsListener,
                                      final Response.ErrorListener cardsErrorListener) {

        // Make user request with proper listeners.
        Response.Listener<User> userListener =
        new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                handleUser(response);
            }

            public void handleUser(User user){
            	// The updated user is saved before the card request is built, so cards are
            	// requested only after the refresh is stored.
            	User.saveUpdatedUser(user);
                cardRequest = Card.getCardBasedOnKey(PushBaseActivity.this, cardsListener, cardsErrorListener);
            }
        };

        Response.ErrorListener userErrorListener =
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cards are not fetched when the user request fails; the card error handling runs.
                cardsErrorListener.onErrorResponse(error);
            }
        };
        RequestQueue queue = VolleyQueue.getQueue();
        Type type = new com.google.gson.reflect.TypeToken<User>(){}.getType();
        // Kept in userRequest so the next fetchCards can cancel this refresh.
        userRequest = new UserRequest(this, type, userListener, userErrorListener, String.valueOf(System.currentTimeMillis()));
        queue.add(userRequest);
    }

    /**
     * Continues to the next screen.
     */
    protected void proceedToNextScreen() {
        // Subclasses can override this hook to change what follows a successful card load.
        routeUser();
    }


    /**
     * Determine the next screen to route user and navigate to that screen.
     */
    protected void routeUser() {
        // With no user, or a user needing no profile completion, the home screen opens. A Facebook
        // user needing completion goes to startEditFacebookDetails with code 8888, and this method
        // does not finish the splash. A Galberia user opens the edit-details intent and finishes.
        // A user who is neither is not routed anywhere.
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            if (GalberiaApplication.getInstance().needsProfileCompletion(GalberiaApplication.getInstance().getCurrentUser())) {
                if(GalberiaApplication.getInstance().getCurrentUser().isFbUser()){
                    startEditFacebookDetails(8888);
                } else if(GalberiaApplication.getInstance().getCurrentUser().isGalberiaUser()){
                    startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
                    finish();
                }
            } else {
                openNextScreen();
            }
        } else {
            openNextScreen();
        }
    }

    /**
     * Starts the service that updates the login data.
     */
    protected void startLoginDataService() {
        // Started with a plain intent carrying no extras.
        Intent serviceIntent = new Intent(this, LoginDataUpdateService.class);
        startService(serviceIntent);
    }
    
    protected void openNextScreen() {
        // Both branches finish the splash so it is not left on the back stack behind home. The
        // deep-link branch passes the flag as true together with the stored URL, which may be
        // null.
        if(fromDeepLink){
			Intent i = new Intent(getString(R.string.INTENT_HOME));
			i.putExtra(getString(R.string.str_from_deep_linking), true);
			i.putExtra(getString(R.string.link_str), deepLinkUrl);
			startActivity(i);
			finish();
		}
		else{
			startActivity(new Intent(getString(R.string.INTENT_HOME)));
			finish();
		}
    }

    @Override
    protected void onDestroy() {
       cancelRequests();
       super.onDestroy();
    }

    /**
     * Each request is canceled only if it exists and is not already canceled; the user refresh is
     * not touched here.
     */
    protected void cancelRequests() {
        if (cardRequest != null && !cardRequest.isCanceled()) {
            cardRequest.cancel();
        }
        if(versionNotesRequest!=null && !versionNotesRequest.isCanceled()){
            versionNotesRequest.cancel();
        }
    }
    
    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * With no version note, the flow continues only on the production endpoint, otherwise AppUtils
     * shows its error. The popup style logs analytics and opens the force-upgrade screen when
     * forced, otherwise it shows the update dialog whose OK continues with the same endpoint
     * check. Any other style first posts a notification with the note, then forces the upgrade or
     * continues with the endpoint check.
     */
    protected void fetchVersionNotes() {
    	
    	// Build completion handlers.
         Response.Listener<Version_Notes> versionNotesListener =
         new Response.Listener<Version_Notes>() {
             @Override
             public void onResponse(Version_Notes response) {
                 handleVersionNotes(response);
             }
             public void handleVersionNotes(Version_Notes versionNote) {
            	 try{
            		 if(versionNote!=null) {
                     	// A null notification style throws here and is caught below, leaving the
                     	// splash without routing.
                     	if (versionNote.getNotificationStyle().equals(getString(R.string.popup))){
                     		if(versionNote.isForceUpgrade()){
                     			Bundle bundle = new Bundle();
                     		    bundle.putString(getString(R.string.ga_event_ForceUpdate), getString(R.string.ga_action_ForceUpdate));
                     		    Analytics.logEvent(getString(R.string.ga_Screen_Splash), bundle);
                     			// Code 2012 brings the result back to onActivityResult, which
                     			// finishes the splash. The single-top and clear-top flags reuse an
                     			// existing upgrade screen on the stack instead of stacking
                     			// another.
                     			startActivityForResult(new Intent(getString(R.string.INTENT_FORCE_UPGRADE)).putExtra("EXTRA_Version_Note", versionNote.getVersionNote())
                                         .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                         .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 2012);
                     		}
                     		else{
                     			showUpdateDialog(versionNote.getVersionNote(), new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                     	if(AppUtils.isProductionEndpoint(PushBaseActivity.this)){
                                             proceedToNextScreen();
                                         }
                                         else{
                                        	 AppUtils.showProductionUrlError(PushBaseActivity.this);
                                         }
                                     }
                                 });
                     		}
                     	}
                     	else{
                     		onPushReceived(versionNote.getVersionNote());
                     		if(versionNote.isForceUpgrade()){
                     			startActivityForResult(new Intent(PushBaseActivity.this,ForceUpgradeActivity.class)
                     										.putExtra("EXTRA_Version_Note", versionNote.getVersionNote())
                                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 2012);
                     		}
                     		else{
                     			if(AppUtils.isProductionEndpoint(PushBaseActivity.this)){
                                    proceedToNextScreen();
                                }
                                else{
                                   AppUtils.showProductionUrlError(PushBaseActivity.this);
                                }
                     		}
                     		
                     	}
                     }else{
                    	 if(AppUtils.isProductionEndpoint(PushBaseActivity.this)){
                    		 proceedToNextScreen();
                         }
                         else{
                        	 AppUtils.showProductionUrlError(PushBaseActivity.this);
                         }
                     }
                	}
            	 catch (Exception e) {
            		 if(!GalberiaApplication.getInstance().isDebugMode()){
        				 e.printStackTrace();
        			}
				}
             }
         };

         Response.ErrorListener versionNotesErrorListener =
         new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
            	 // Only the error body is logged; no screen opens, so the splash remains on a
            	 // version-notes failure.
            	 Log.w("VolleyError", new ApiErrorHandler(error).getBody());
             }
         };
         
         // Kept in versionNotesRequest so back press and destroy can cancel it.
         versionNotesRequest = Version_Notes.getServerVersion(getApplicationContext(), versionNotesListener,versionNotesErrorListener);
       }
    
    /**
     * The dialog cannot be cancelled or closed by touching outside, and its key listener consumes
     * every key, back included, so only the OK button leaves it. OK dismisses the dialog and calls
     * the listener with a null view.
     */
    protected void showUpdateDialog(String str, final View.OnClickListener clickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
        		.setMessage(str)
                .setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.dismiss();
                        if (clickListener != null) {
                        	clickListener.onClick(null);
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        alertDialog.show();
    }
    
    protected void onPushReceived(String notification) {
    	// The millisecond time cast to int keeps only its low 32 bits; successive calls usually
    	// get different IDs, so one notification does not replace another.
    	showNotification(notification, getHomeIntent(this), (int) System.currentTimeMillis());
	}

	@Override
    protected boolean requiresLogin() {
        // The splash runs without a signed-in user; continueStartup and routeUser handle a null
        // current user.
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant before verification finishes fetches nothing; continueStartup starts the fetch
        // once verification passes.
        if (deviceVerified) fetchCards();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial is stored so requestPhonePermissionDelayed goes straight to the settings
        // prompt next time. Otherwise the permission is asked for again.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) {
            // Set flag in PreferenceStore that phone state permission was permanently denied.
            PreferenceStore.getInstance(this).putBoolean(AppConstants.phoneStateDenied, true);
            showPhoneSettingsPermission();
        } else {
            // Request the phone state permission.
            requestPhonePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 121 is the code used in requestPhonePermissionDelayed. Other codes only reach the superclass.
        if (requestCode == 121) {
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    protected void onPermissionDismissed() {
        // Dismissing the permission prompt ends the splash, since no card fetch was started
        // without the permission or a stored device ID.
        finish();
    }

    protected void requestPhonePermissionDelayed() {
        // A main-looper handler runs the request on the UI thread after the delay, in
        // milliseconds, from the permission_dialog_delay resource.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Obtain information about phone state denial from the PreferenceStore.
                boolean phoneStateDenied = PreferenceStore.getInstance(PushBaseActivity.this).getBoolean(
                        AppConstants.phoneStateDenied, false
                );
                if (!phoneStateDenied) {
                    // Request phone permission explicitly.
                    requestPermissions(121, new String[]{"android.permission.READ_PHONE_STATE"});
                } else {
                    showPhoneSettingsPermission();
                }
            }
        }, getResources().getInteger(R.integer.permission_dialog_delay));
    }

    protected void logAnalyticsScreen() {
        // Setup Analytics
        Analytics.init(this);
    }

    @Override
    public void onDeviceVerified() {
        // The flag is set before continuing so later onResume and permission callbacks are allowed
        // to fetch cards.
        deviceVerified = true;
        continueStartup();
    }

    @Override
    public void onDeviceVerificationResult(String message, boolean success) {
        // Nothing happens once the activity is finishing. On failure the dialog's key listener
        // consumes every key, so only its Okay button, which finishes the activity, closes it.
        if (!isFinishing()) {
            if (success) {
                deviceVerified = true;
                continueStartup();
            } else {
                AppUtils.showPositiveDialog(
                        this,
                        getString(R.string.str_device_verifcation),
                        message,
                        "Okay",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        },
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return true;
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onVerificationError(String message, String vendor) {
        // Not used.
    }

    @Override
    public void onNoNetwork() {
        // Verification without a network is handed to NoNetworkHandler; startup does not continue
        // from here.
        NoNetworkHandler.show(this);
    }
}
