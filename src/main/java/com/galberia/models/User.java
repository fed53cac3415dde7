package com.galberia.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.JsonParser;
import com.galberia.background.MessageFormatter;
import com.galberia.config.ApiConfig;
import com.galberia.constants.AppConstants;
import com.galberia.helpers.DatePickerHelper;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.FacebookUpgradeRequest;
import com.galberia.request.LogoutRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a user when the user is logged in, i.e either manually or using
 * Facebook
 * 
 */
public class User extends BusinessObject {

	private static final long serialVersionUID = -5653977660142345896L;

	@SerializedName("fb_uid")
	private String fbUserId = null;

	private String fbAccessToken = null;

	private LoginType loginType;
	private Boolean isLogined = false;

	@SerializedName("id")
	private String userId;
	private String userName;

	@SerializedName("email")
	private String emailId;

	@SerializedName("state")
	private String state;

	@SerializedName("city")
	private String city;

	@SerializedName("birthday")
	private String birthday;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("auth_token")
	private AuthToken authorisationToken;

	@SerializedName("authentication_token")
	private String authToken;

	@SerializedName("phone")
	private String phoneNumber;

	@SerializedName("title")
	private String title;

	/**
	 * hasMigrated has no default, so isUserMigrated and getHasMigrated may return null, and
	 * unboxing that null throws.
	 */
	@SerializedName("migrate_status")
	private Boolean hasMigrated;

	/**
	 * Stored as one comma-separated string of location ids, which getFavouriteLocations splits.
	 */
	@SerializedName("favourite_locations")
	private String favouriteLocations = null;

	@SerializedName("marketing_pn_subscription")
	private boolean marketingPnSubscription;

	@SerializedName("avatar_remote_url")
	private String profileImageUrl;

	@SerializedName("allow_multiple")
	private boolean allowMultiple;

	@SerializedName("facebook_signup")
	private boolean isNewFacebookSignUp;

	@SerializedName("mindbody_client_id")
	private String mindBodyClientId;

	@SerializedName("user_as_barcode")
	private String barcodeValidator;

	@SerializedName("user_as_qrcode")
	private String qrcodeValidator;

	@SerializedName("marketing_email_subscription")
	private boolean emailSubscription;

	@SerializedName("wants_menu_notifications")
	private boolean wantsMenuNotifications;

	@SerializedName("anniversary")
	private String weddingAnniversary;

	@SerializedName("gender")
	private String gender;

	@SerializedName("email_verified")
	private boolean emailVerified;

	@SerializedName("referral_code")
	private String referralCode;

	@SerializedName("referral_path")
	private String referralPath;

	@SerializedName("address_line1")
	private String address;

	@SerializedName("passcode_configured")
	private boolean isPasscodeConfigured;

	@SerializedName("zip_code")
	private String zipCode;

	@SerializedName("preferred_menu_items")
	private String[] preferredMenuItems;

	@SerializedName("user_code")
	private String userCode;

	@SerializedName("secondary_email")
	private String secondaryEmail;

	@SerializedName("membership_program_id")
	private int membershipProgramId;

	private HTTPMessenger httpMessanger;

	@SerializedName("terms_and_conditions")
	private boolean isTermsAndConditionsEnabled;

	@SerializedName("force_password_reset")
	private boolean forcePasswordReset;

	@SerializedName("privacy_policy")
	private boolean isPrivacyPolicyEnabled;

	@SerializedName("verification_mode")
	private String verificationMode;

	@SerializedName("preferred_locale")
	private String preferredLocale;

	@SerializedName("access_token")
	private String accessToken;
	
	@SerializedName("profile_field_answers")
	private HashMap<String, String> profileFieldAnswers;
	
	@SerializedName("user_relations")
	private ArrayList<UserRelation> userRelationList;
	

	/***
	 * This method is used to update user for Facebook user
	 * @param datePickerHelper
	 * @param activity
	 */
	public static void updateUserForFacebookUser(DatePickerHelper datePickerHelper, Activity activity) {

		// Registering request callback
		Response.Listener<User> responseListener = new Response.Listener<User>() {

			@Override
			public void onResponse(User user) {
				Log.v("USER UPDATE", "user updated");
			}
		};

		Response.ErrorListener errorListener =  new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.getMessage() != null && error.getMessage().length() > 0) {
					Log.v("USER UPDATE", error.getMessage());
				}
			}
		};

		// Sends the picked day, month and year with the current user's header-formatted token, so
		// a current user must exist. Outcomes are only logged and the caller gets no callback.
		VolleyQueue.getQueue().add(
				new FacebookUpgradeRequest(activity, GalberiaApplication.getInstance().getCurrentUser().getAuthToken(), null,
						datePickerHelper.getSelectedDay(), datePickerHelper.getSelectedMonth(),
						datePickerHelper.getSelectedYear(), responseListener, errorListener, String
								.valueOf(System.currentTimeMillis())));
	}

	/***
	 * This method is used to save the edit profile information
	 * @param newUser
	 */
	public static void saveUpdatedUser(User newUser) {
		saveUpdatedUser(newUser, LoginType.UPDATE);
	}
	/**
	 * Saves newUser as the current user with the given type. The Facebook user id is taken from
	 * newUser itself.
	 */
	public static void saveUpdatedUser(User newUser, LoginType type) {
		/*
		 * Get the reference of current user and update
		 */
		User oldUser = GalberiaApplication.getInstance().getCurrentUser();

		// Nothing is saved unless both a new user and a current user exist. The new object then
		// replaces the current one.
		if (newUser != null && oldUser != null) {
			/*
			 * copy the login type back to the new user object, since it is
			 * not set by the server
			 */
			if (oldUser != null) {
				// The login type is copied from the old user; with UPDATE, saveUser leaves it as
				// copied.
				newUser.setLoginType(oldUser.getLoginType());
				oldUser = newUser;
			}
			saveUser(oldUser, type, newUser.getFbUserId(), null);
		}
	}

	/****
	 * This method saves the current user details. This is a global method and
	 * can be used from anywhere inside the application
	 * 
	 * @param json
	 *            contains json response received from server
	 * @param type
	 *            the login type of the user
	 * @param fbUserId
	 *            the Facebook user id
	 */
	public static User saveUser(String json, LoginType type,
			String fbUserId) {
		// Parses the server JSON and saves the result with no Facebook access token.
		User galberiaUser = MessageFormatter.parseUser(json);
		return saveUser(galberiaUser, type, fbUserId, null);
	}

	public static User saveUser(User user, LoginType type, String fbUserId,
			String fbAccessToken) {
		// Record the login type on the user
		switch (type) {
		case FB:
			try {
				user.setLoginType(LoginType.FB);
				user.setFbUserId(fbUserId);
			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}
			break;
		case FB_UPGRADED:
			try {
				user.setLoginType(LoginType.FB_UPGRADED);
				user.setFbAccessToken(fbAccessToken);
				user.setFbUserId(fbUserId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GALBERIA:
			try {
				user.setLoginType(LoginType.GALBERIA);
			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		// The user is saved before the favourite updates below, because they read the current user
		// back from the application rather than from this parameter.
		GalberiaApplication.getInstance().saveCurrentUser(user, true);

		// Whether favourite locations and menu items are marked as selected
		boolean enabledFavoriteSel = GalberiaApplication.getInstance()
				.getResources()
				.getBoolean(R.bool.enableFavroiteMenuItemSelection);
		// Runs only when the enableFavroiteMenuItemSelection resource is true.
		if (enabledFavoriteSel) {
			User.updateSelectedLocations();
			User.updateSelectedMenu();
		}
		return user;
	}

	/****
	 * This method will iterate over Card's menu object and mark the user's
	 * preferred menu items as selected
	 */
	public static void updateSelectedMenu() {
		try {
			Card card = GalberiaApplication.getInstance().getCurrentCard();
			int i;
			if (card != null) {
				if (GalberiaApplication.getInstance().getCurrentUser() != null) {
					if (GalberiaApplication.getInstance().getCurrentUser()
							.getPreferredMenuItems() != null) {
						if (GalberiaApplication.getInstance().getCurrentUser()
								.getPreferredMenuItems().length > 0) {
							String[] selectedMenu = GalberiaApplication
									.getInstance().getCurrentUser()
									.getPreferredMenuItems();
							// This loop only adds "selected"="true"; earlier marks are not cleared
							// here. Ids that have no entry in the menu details are skipped.
							for (i = 0; i < selectedMenu.length; i++) {
								try {
									if (card.getMenuDetails().get(
											selectedMenu[i]) != null) {
										Map<String, String> representation = card
												.getMenuDetails().get(
														selectedMenu[i]);
										representation.put("selected",
												"true");
									}
								} catch (Exception e) {
									if (!GalberiaApplication.getInstance().isDebugMode()) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					// The card is stored back even when the user has no preferred items.
					GalberiaApplication.getInstance().setCurrentCard(card);
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	/****
	 * This method will iterate over Business object present in Card object and
	 * check for which object the Id of business matches with the Id present in
	 * User object. If it is present properties will be updated accordingly.
	 * Based upon this method respective business objects will be populated as
	 * selected business objects.
	 */
	public static void updateSelectedLocations() {
		try {
			Card card = GalberiaApplication.getInstance().getCurrentCard();
			int i;
			int j;
			if (card != null) {
				if (GalberiaApplication.getInstance().getCurrentUser() != null) {
					// Every location is cleared first, so after this call only the ids in the
					// current favourites are selected, even if the list shrank.
					for (i = 0; i < card.getBusinessLocation().size(); i++) {
						card.getBusinessLocation().get(i).setSelected(false);
					}
					if (GalberiaApplication.getInstance().getCurrentUser()
							.getFavouriteLocations() != null) {
						if (GalberiaApplication.getInstance().getCurrentUser()
								.getFavouriteLocations().size() > 0) {
							for (j = 0; j < GalberiaApplication.getInstance()
									.getCurrentUser().getFavouriteLocations()
									.size(); j++) {
								// Iterate business location size and select the
								// one which gets Id matched
								for (int k = 0; k < card.getBusinessLocation()
										.size(); k++) {
									// Favourite ids are parsed as ints, so "12,34" yields 12 and
									// 34. An entry that is not a plain integer, such as " 34" with
									// a leading space, throws and ends both loops in the outer
									// catch.
									if (GalberiaApplication.getInstance()
											.getCurrentCard()
											.getBusinessLocation().get(k)
											.getLocationId() == Integer
											.parseInt(GalberiaApplication
													.getInstance()
													.getCurrentUser()
													.getFavouriteLocations()
													.get(j))) {
										card.getBusinessLocation().get(k)
												.setSelected(true);
									}
								}

							}
						}
					}
					GalberiaApplication.getInstance().setCurrentCard(card);
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the marks set by updateSelectedLocations and updateSelectedMenu. It does nothing
	 * without a current user, so it has to run before the user is cleared on logout.
	 */
	public static void resetCardContentOnLogout() {		
		// Whether favourite locations and menu items are marked as selected
		boolean enabledFavoriteSel = GalberiaApplication.getInstance()
				.getResources()
				.getBoolean(R.bool.enableFavroiteMenuItemSelection);
		if (enabledFavoriteSel) {
			try {
				Card card = GalberiaApplication.getInstance().getCurrentCard();
				int i;
				int j;
				
				if (card != null) {
					if (GalberiaApplication.getInstance().getCurrentUser() != null) {
						// Set all the business location false
						for (i = 0; i < card.getBusinessLocation().size(); i++) {
							card.getBusinessLocation().get(i).setSelected(false);
						}
						if (GalberiaApplication.getInstance().getCurrentUser()
								.getPreferredMenuItems() != null) {
							if (GalberiaApplication.getInstance().getCurrentUser()
									.getPreferredMenuItems().length > 0) {
								// Set all the selected menu as false
			    				String[] selectedMenu = GalberiaApplication.getInstance().getCurrentUser().getPreferredMenuItems();

			    				for (j=0; j<selectedMenu.length; j++) {
			    					if (selectedMenu[j] != null) {
			    						Map<String, String> menuRepresentation = card.getMenuDetails().get(selectedMenu[j]);
			    						if (menuRepresentation != null) {
			    							menuRepresentation.put("selected", "false");
			    						}
			    					}
			    				}
							}
						}
						// Set the card to the current card
	    				GalberiaApplication.getInstance().setCurrentCard(card);
					}
				}
			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/***
	 * This method is used for logging out user from the device
	 * @param context
	 * @param authToken
	 */
	public static void notifyServerForLogout(Context context, final String authToken) {
		try {
			// Initializing responseListener
			Response.Listener<String> responseListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.e("RESPONSE", "Logout Success:"+response);
				}
			};

			// Initializing Error Listener
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ApiErrorHandler errorHandler = new ApiErrorHandler(error);
					Log.e("RESPONSE", "Logout Error:"+errorHandler.getBody());
				}
			};

			// Success and failure are only logged. Exceptions thrown while queuing are caught
			// here, so the caller never sees them.
			VolleyQueue.getQueue().add(
					new LogoutRequest(context, authToken, responseListener,
							errorListener, String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * This method is used for logging out user with callback from the device
	 * @param context
	 * @param authToken
	 */
	public static void notifyForLogoutWithCallBack(Context context, final String authToken,
			Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		try {
			// Queues the same request as notifyServerForLogout, but the caller's listeners receive
			// the outcome.
			VolleyQueue.getQueue().add(
					new LogoutRequest(context, authToken, responseListener,
							errorListener, String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getPresentableEmail(User currentUser) {		
		// Uses the primary email unless it is empty or contains the configured Facebook email
		// domain. It then falls back to the secondary email, else an empty string, so the result
		// is never null. currentUser must be non-null.
		return !TextUtils.isEmpty(currentUser.getEmailId()) && !currentUser.getEmailId().contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain)) ? currentUser.getEmailId() :
			(!TextUtils.isEmpty(currentUser.getSecondaryEmail()) ? currentUser.getSecondaryEmail()
			: "");
	
	}
	
	/**
	 * Joins the trimmed names with one space, so " Ann " and "Lee" give "Ann Lee". A single name
	 * is returned alone, and neither name gives null. An empty first name still adds the space,
	 * giving " Lee".
	 */
	public static String getCompleteUsername(User currentUser) {
		String completeName = null;
		
		if (currentUser.getFirstName()!=null) {
			completeName = currentUser.getFirstName().trim();		
		}
		if (currentUser.getLastName()!=null) {
			completeName = completeName != null ? completeName + " " + currentUser.getLastName().trim()
					: currentUser.getLastName().trim();
		}
		
		return completeName;
	}
	
	/**
	 * A null userId stores the count under the current user's id instead.
	 */
	public static void saveBadgeCount(Context context, int count, String userId) {		
		readWriteBadge(context, false, count, userId);
	}
	
	/**
	 * Synchronized on the class so that reads and writes of the badge store do not interleave. A
	 * read returns 0 when badges are disabled or no count is stored; a write always returns 0.
	 */
	private static synchronized int readWriteBadge(Context context, boolean read, int badgeCount, String userId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstants.sharedPrefBadgeRecord, Context.MODE_PRIVATE);
		if (read) {
			boolean showBadge = context.getResources().getBoolean(R.bool.doShowBadges);
			if (showBadge) {
				return sharedPreferences.getInt(userId, 0);
			} else {
				return 0;
			}
		} else {
			
			String uid;
			if (userId == null && GalberiaApplication.getInstance().getCurrentUser() != null) {
				uid = GalberiaApplication.getInstance().getCurrentUser().getUserId();
			} else {
				uid = userId;
			}
			SharedPreferences.Editor edit = sharedPreferences.edit();
			
			edit.putInt(uid, badgeCount);
			// commit writes synchronously on the calling thread, so the new count is stored when
			// this returns.
			edit.commit();
			return 0;
		}		
	}
	
	/**
	 * Returns 0 without a current user; otherwise returns the count stored under that user's id.
	 */
	public static int fetchBadgeCount(Context context) {
		if (GalberiaApplication.getInstance().getCurrentUser() != null) {
			return readWriteBadge(context, true, 0, GalberiaApplication.getInstance().getCurrentUser().getUserId());
		}
		
		return 0;
	}
	
	/**
	 * Lowers the current user's stored count by one, so 3 becomes 2. The read and the write each
	 * take the lock separately.
	 */
	public static void updateBadgeCountForRewardRedemption(Context context) {
		User currentUser = GalberiaApplication.getInstance().getCurrentUser();
		if (currentUser != null) {
			if (currentUser.getUserId() != null) {
				int count = fetchBadgeCount(context);
				if (count > 0) {
					count--;
				}
				saveBadgeCount(context, count, currentUser.getUserId());
			}
		}		
	}

	public String getPreferredLocale() {
		return preferredLocale;
	}

	public void setPreferredLocale(String preferredLocale) {
		this.preferredLocale = preferredLocale;
	}
	
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public HashMap<String, String> getProfileFieldAnswers() {
		return profileFieldAnswers;
	}

	public void setProfileFieldAnswers(HashMap<String, String> profileFieldAnswers) {
		this.profileFieldAnswers = profileFieldAnswers;
	}

	public ArrayList<UserRelation> getUserRelationList() {
		return userRelationList;
	}

	public void setUserRelationList(ArrayList<UserRelation> userRelationList) {
		this.userRelationList = userRelationList;
	}

	/**
	 * @return the emailVerified
	 */
	public boolean isEmailVerified() {
		return emailVerified;
	}

	/**
	 * @param emailVerified
	 *            the emailVerified to set
	 */
	public void setEmailVerified(boolean emailVerified) {
		this.emailVerified = emailVerified;
	}

	/**
	 * @return the emailSubscription
	 */
	public boolean isEmailSubscription() {
		return emailSubscription;
	}

	/**
	 * @param emailSubscription
	 *            the emailSubscription to set
	 */
	public void setEmailSubscription(boolean emailSubscription) {
		this.emailSubscription = emailSubscription;
	}

	/**
	 * @return the allowMultiple
	 */
	public boolean isAllowMultiple() {
		return allowMultiple;
	}

	/**
	 * @param allowMultiple
	 *            the allowMultiple to set
	 */
	public void setAllowMultiple(boolean allowMultiple) {
		this.allowMultiple = allowMultiple;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Returns a ready Authorization header value. It is Bearer when an auth_token object was
	 * parsed, and otherwise Basic built from authentication_token. With no auth_token,
	 * authentication_token must be non-null, because startsWith is called on it.
	 */
	public String getAuthToken() {
		/**
		 * Without an authorisation token, fall back to Basic authentication
		 */

		if (this.authorisationToken == null) {
			/**
			 * check for the key starts with "Basic " If yes return else
			 * encode and return it
			 */
			if (!this.authToken.startsWith("Basic ")) {
				// With a stored token "abc" this returns "Basic " plus the base64 of "abc:X", that
				// is "Basic YWJjOlg=". NO_WRAP keeps the value on one line; the alphabet is the
				// standard one that Basic credentials use.
				return "Basic "
						+ Base64.encodeToString(
								(this.authToken + ":" + "X").getBytes(),
								Base64.NO_WRAP);
			} else {
				return this.authToken;
			}
		} else {
			return "Bearer " + this.authorisationToken.getToken();
		}
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	
	public Boolean isUserMigrated() {
		return hasMigrated;
	}

	/**
	 * Informs whether user has migrated or not
	 * 
	 * @param hasMigrated
	 */
	public void setMigrationStatus(Boolean hasMigrated) {
		this.hasMigrated = hasMigrated;
	}
	
	public Boolean getLoginStatus() {
		return isLogined;
	}

	/**
	 * Informs if user has logged in or not
	 * 
	 * @param isLogined
	 */
	public void setLoginStatus(Boolean isLogined) {
		this.isLogined = isLogined;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	/**
	 * Tells if the user is connected using Facebook, whether upgraded or not
	 * 
	 * @return
	 */
	public boolean isFbUser() {
		return (loginType == LoginType.FB || loginType == LoginType.FB_UPGRADED);
	}

	/**
	 * Tells if upgraded or true Facebook user. Please use
	 * {@link #isFbUser()}for generic purpose
	 * 
	 * @return
	 */
	public boolean isUpgradedFbUser() {
		return (loginType == LoginType.FB_UPGRADED);
	}

	public boolean isGalberiaUser() {
		return (loginType == LoginType.GALBERIA);
	}

	private CheckinDetails lastCheckinDetails;

	private RedeemInfo redeemInfo;

	public RedeemInfo getRedeemInfo() {
		return redeemInfo;
	}

	public void setRedeemInfo(RedeemInfo redeemInfo) {
		this.redeemInfo = redeemInfo;
	}

	public CheckinDetails getLastCheckinDetails() {
		return lastCheckinDetails;
	}

	public void setLastCheckinDetails(CheckinDetails lastCheckinDetails) {
		// Each call rewrites the whole user as JSON under "current_user", so any fields changed on
		// this object earlier are persisted too.
		this.lastCheckinDetails = lastCheckinDetails;
		/*
		 * Update the current user object and save in shared preference
		 */
		GalberiaApplication.getInstance().getPreferences().putString("current_user", JsonParser.toJson(this));

	}

	/**
	 * @return the profileImageUrl
	 */
	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * @param profileImageUrl
	 *            the profileImageUrl to set
	 */
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getFbAccessToken() {
		return fbAccessToken;
	}

	public void setFbAccessToken(String fbAccessToken) {
		this.fbAccessToken = fbAccessToken;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public void setFbUserId(String facebookId) {
		this.fbUserId = facebookId;
	}

	/**
	 * Get the MindBody Client's Id.
	 * 
	 * @return MindBody Client Id
	 */
	public String getMindBodyClientId() {
		return mindBodyClientId;
	}

	/**
	 * Set user's MindBody Client Id
	 * 
	 * @param mindBodyClientId
	 */
	public void setMindBodyClientId(String mindBodyClientId) {
		this.mindBodyClientId = mindBodyClientId;
	}

	/**
	 * Exposes the actual auth token. No transformation will be done.
	 * 
	 * @return
	 */
	public String getAuthTokenWithoutEncoding() {
		// Unlike getAuthToken, this returns the stored authentication_token without any Basic or
		// Bearer prefix.
		return this.authToken;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUserState() {
		return state;
	}

	public void setUserState(String state) {
		this.state = state;
	}

	/**
	 * @return the isNewFacebookSignUp
	 */
	public boolean isNewFacebookSignUp() {
		return isNewFacebookSignUp;
	}

	/**
	 * @param isNewFacebookSignUp
	 *            the isNewFacebookSignUp to set
	 */
	public void setNewFacebookSignUp(boolean isNewFacebookSignUp) {
		this.isNewFacebookSignUp = isNewFacebookSignUp;
	}

	/**
	 * @return the barcode value of the user
	 */
	public String getBarcodeValidator() {
		return barcodeValidator;
	}

	/**
	 * @param barcodeValidator
	 *            the barcodeValidator to set
	 */
	public void setBarcodeValidator(String barcodeValidator) {
		this.barcodeValidator = barcodeValidator;
	}

	/**
	 * @return the qrcodeValidator
	 */
	public String getQrcodeValidator() {
		return qrcodeValidator;
	}

	/**
	 * @param qrcodeValidator
	 *            the qrcodeValidator to set
	 */
	public void setQrcodeValidator(String qrcodeValidator) {
		this.qrcodeValidator = qrcodeValidator;
	}

	/**
	 * Get the phone number of the user set in his account
	 * 
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Set the phone number of the user
	 * 
	 * @param phoneNumber
	 *            the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Get title of the user account
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title of user
	 * 
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getHasMigrated() {
		return hasMigrated;
	}

	public void setHasMigrated(Boolean hasMigrated) {
		this.hasMigrated = hasMigrated;
	}

	/**
	 * 
	 * @return the List containing favorite locations Id
	 */
	public List<String> getFavouriteLocations() {
		// Splits the raw comma-separated string into a fixed-size list that is built anew on each
		// call. For example, "12,34" gives ["12", "34"] and an empty string gives [""]; null stays
		// null.
		if (favouriteLocations != null) {
			return Arrays.asList(favouriteLocations.split(","));
		}
		return null;
	}

	public void setFavouriteLocations(String favouriteLocations) {
		this.favouriteLocations = favouriteLocations;
	}

	public boolean isMarketingPnSubscription() {
		return marketingPnSubscription;
	}

	public void setMarketingPnSubscription(boolean marketingPnSubscription) {
		this.marketingPnSubscription = marketingPnSubscription;
	}

	public String getRawFavouriteLocations() {
		return favouriteLocations;
	}

	/**
	 * @return the wantsMenuNotifications
	 */
	public boolean isWantsMenuNotifications() {
		return wantsMenuNotifications;
	}

	/**
	 * @param wantsMenuNotifications
	 *            the wantsMenuNotifications to set
	 */
	public void setWantsMenuNotifications(boolean wantsMenuNotifications) {
		this.wantsMenuNotifications = wantsMenuNotifications;
	}

	/**
	 * @return the weddingAnniversary
	 */
	public String getWeddingAnniversary() {
		return weddingAnniversary;
	}

	/**
	 * @param weddingAnniversary
	 *            the weddingAnniversary to set
	 */
	public void setWeddingAnniversary(String weddingAnniversary) {
		this.weddingAnniversary = weddingAnniversary;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @return the referralCode
	 */
	public String getReferralCode() {
		return referralCode;
	}

	/**
	 * @param referralCode
	 *            the referralCode to set
	 */
	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	/**
	 * @return the referralPath
	 */
	public String getReferralPath() {
		/*
		 * A relative referral path is prefixed with the API base URL
		 */
		if (referralPath != null) {
			if (!URLUtil.isNetworkUrl(referralPath)) {
				return ApiConfig.getApiUrl() + referralPath;
			} else {
				return referralPath;
			}
		} else {
			return referralPath;
		}
	}

	/**
	 * @param referralPath
	 *            the referralPath to set
	 */
	public void setReferralPath(String referralPath) {
		this.referralPath = referralPath;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isPasscodeConfigured() {
		return isPasscodeConfigured;
	}

	public void setIsPasscodeConfigured(boolean isPasscodeConfigured) {
		this.isPasscodeConfigured = isPasscodeConfigured;
	}

	/**
	 * @return the zipcode
	 */
	public String getZipCode() {
		return zipCode;
	}

	/**
	 * @param zipCode
	 *            the zipCode to set
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * @return the preferredMenuItems
	 */
	public String[] getPreferredMenuItems() {
		return preferredMenuItems;
	}

	/**
	 * @param preferredMenuItems
	 *            the preferredMenuItems to set
	 */
	public void setPreferredMenuItems(String[] preferredMenuItems) {
		this.preferredMenuItems = preferredMenuItems;
	}

	/**
	 * @return the userCode
	 */
	public String getUserCode() {
		return userCode;
	}

	/**
	 * @param userCode
	 *            the userCode to set
	 */
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * @return the httpMessanger
	 */
	public HTTPMessenger getHttpMessanger() {
		return httpMessanger;
	}

	/**
	 * @param httpMessanger
	 *            the httpMessanger to set
	 */
	public void setHttpMessanger(HTTPMessenger httpMessanger) {
		this.httpMessanger = httpMessanger;
	}

	/**
	 * @return the birthday
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * @param birthday
	 *            the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * @return the secondaryEmail
	 */
	public String getSecondaryEmail() {
		return secondaryEmail;
	}

	/**
	 * @param secondaryEmail
	 *            the secondaryEmail to set
	 */
	public void setSecondaryEmail(String secondaryEmail) {
		this.secondaryEmail = secondaryEmail;
	}

	/**
	 * @return the membershipProgramId
	 */
	public int getMembershipProgramId() {
		return membershipProgramId;
	}

	/**
	 * @param membershipProgramId
	 *            the membershipProgramId to set
	 */
	public void setMembershipProgramId(int membershipProgramId) {
		this.membershipProgramId = membershipProgramId;
	}

	/**
	 * @return the isTermsAndConditionsEnabled
	 */
	public boolean isTermsAndConditionsEnabled() {
		return isTermsAndConditionsEnabled;
	}

	/**
	 * @param isTermsAndConditionsEnabled
	 *            the isTermsAndConditionsEnabled to set
	 */
	public void setTermsAndConditionsEnabled(boolean isTermsAndConditionsEnabled) {
		this.isTermsAndConditionsEnabled = isTermsAndConditionsEnabled;
	}

	/**
	 * @return the authorisationToken
	 */
	public AuthToken getAuthorisationToken() {
		return authorisationToken;
	}

	/**
	 * @param authorisationToken
	 *            the authorisationToken to set
	 */
	public void setAuthorisationToken(AuthToken authorisationToken) {
		this.authorisationToken = authorisationToken;
	}

	/**
	 * @return the forcePasswordReset
	 */
	public boolean isForcePasswordReset() {
		return forcePasswordReset;
	}

	/**
	 * @return the isPrivacyPolicyEnabled
	 */
	public boolean isPrivacyPolicyEnabled() {
		return isPrivacyPolicyEnabled;
	}

	/**
	 * @param isPrivacyPolicyEnabled
	 *            the isPrivacyPolicyEnabled to set
	 */
	public void setPrivacyPolicyEnabled(boolean isPrivacyPolicyEnabled) {
		this.isPrivacyPolicyEnabled = isPrivacyPolicyEnabled;
	}

	/**
	 * @return the verificationMode
	 */
	public String getVerificationMode() {
		return verificationMode;
	}

	/**
	 * @param verificationMode
	 */
	public void setVerificationMode(String verificationMode) {
		this.verificationMode = verificationMode;
	}

	/**
	 * UPDATE marks a local save of profile edits rather than a way of logging in. saveUser leaves
	 * the login type unchanged for UPDATE and for DEVICE.
	 */
	public static enum LoginType {
		/**
		 * When user logs in using Facebook
		 */
		FB,
		/**
		 * When user logs in using username and password provided at the time of
		 * registration
		 */
		GALBERIA,
		
		/**
		 * When user logs in using device id
		 */
		DEVICE,
		
		/**
		 * When user logs in using Facebook and has upgraded their account
		 */
		FB_UPGRADED,
		
		/**
		 * When updating the current user locally.
		 */
		UPDATE
	};
}
