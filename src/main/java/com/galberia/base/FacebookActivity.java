/*
 * Logs the user into Facebook through a hidden login button and then either reads the user's
 * profile or posts the shared content, returning the outcome to the caller with setResult.
 * readIntentExtras chooses the mode: with no message, no media and no achievement, only the
 * profile is requested. Otherwise requestPostStatus goes through setPendingAction and
 * executePendingAction to shareContent, which picks a photo, video, feed, picture-feed or
 * achievement post by contentType. Post responses flow through graphCallback to onGraphResponse
 * and onPostShared, which reads the user and finishes. pendingAction is the state shared by these
 * steps and is saved across instance-state restores.
 */
package com.galberia.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.helpers.DatePickerHelper;
import com.galberia.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookActivity extends FragmentActivity
{

	// Facebook SDK related properties
	protected CallbackManager callbackManager;

	// Data Members
	protected LoginButton loginButton;

	/**
	 * Card read from the EXTRA_CardAccount extra; it supplies the marketing title, link, info and
	 * image used in posts and captions.
	 */
	protected Card card;

	protected String shareMessage;
	/**
	 * Selects the share method in shareContent; stays TEXT unless the EXTRA_Content_Type extra is
	 * present.
	 */
	protected ShareContent.MediaType contentType = ShareContent.MediaType.TEXT;
	protected Uri mediaUri;
	/**
	 * Set from whichever of EXTRA_Content_url, picture and link is present, checked in that order,
	 * so a later one overrides an earlier one.
	 */
	protected String contentUrl;
	protected String achievementId;

	/**
	 * Cached token, refreshed on login success; hasPublishPermission and the share methods check
	 * this cached copy rather than the SDK's current token.
	 */
	protected  AccessToken accessToken;
	protected Profile currentProfile;
	protected ProfileTracker profileTracker;
	/**
	 * Becomes true near the end of onCreate and is passed to setPendingAction as shouldIgnore, so
	 * a post is attempted even without a token.
	 */
	protected boolean profileTrackerReady;
	protected enum PendingAction
	{
		NONE, POST_STATUS_UPDATE
	}
	protected final String pendingActionKey = "com.galberia.base.FacebookActivity:PendingAction";
	/**
	 * True when the activity should return the user's profile instead of posting; set in
	 * readIntentExtras.
	 */
	protected boolean pendingNeedsProfile = false;

	protected PendingAction pendingAction = PendingAction.NONE;

	protected GalberiaApplication application;
	/**
	 * Used for the login button when the current card carries Facebook permissions;
	 * defaultPermissions is used otherwise.
	 */
	protected String[] configuredPermissions = AppUtils.getFacebookPermissions();

	protected String[] defaultPermissions = {
			"public_profile",
			"email",
			"user_birthday",
			"user_friends"
	};



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		application = (GalberiaApplication) getApplicationContext();

		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(pendingActionKey);
			// Restores the action name written by onSaveInstanceState, so a post pending before
			// recreation is still run by executePendingAction.
			pendingAction = FacebookActivity.PendingAction.valueOf(name);
		}
		setContentView(R.layout.activity_facebook);

		// Facebook SDK initialization

		callbackManager = CallbackManager.Factory.create();

		// Receives results of logInWithPublishPermissions through the shared callbackManager; a
		// success here only refreshes currentProfile and does not run the pending action.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				currentProfile = Profile.getCurrentProfile();
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onError(FacebookException exception) {
				// On an authorization error while a token exists, the user is logged out first so
				// the next attempt starts fresh; the error is shown and the activity finishes.
				if(exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null)
					LoginManager.getInstance().logOut();
				Toast.makeText(FacebookActivity.this, getString(R.string.str_Error)+":"+exception.toString(), Toast.LENGTH_LONG).show();
				finish();
			}
		});



		// The tracker's change callback is empty; it is stopped in onDestroy.
		profileTracker = new ProfileTracker()
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile)
			{
			}
		};

		accessToken = AccessToken.getCurrentAccessToken();



		// View initialization
		readIntentExtras();

		loginButton = (LoginButton) findViewById(R.id.fb_login_button);
		final List<String> defaultPermissionList = Arrays.asList(defaultPermissions);
		final List<String> permissionNeeds = Arrays.asList(configuredPermissions);
		// A non-empty permission array on the current card selects the configured permissions; a
		// null or empty one selects the defaults.
		if(application.getCurrentCard().getFbPermission()!= null && (application.getCurrentCard().getFbPermission().length> 0))
			loginButton.setReadPermissions(permissionNeeds);
		else
			loginButton.setReadPermissions(defaultPermissionList);
		// After a login through the button, the token and profile are refreshed and then either
		// the profile is read or a post is requested.
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				accessToken = AccessToken.getCurrentAccessToken();
				currentProfile = Profile.getCurrentProfile();
				Log.i("FACEBOOK_ACTIVITY", "onCurrentProfileChanged: ");
				if (pendingNeedsProfile) {
					 requestUserProfile(currentProfile);
					 pendingNeedsProfile = false;
				}else
				{
					requestPostStatus();
				}
				// Runs any action still pending; if setPendingAction already executed it, the
				// action is NONE by now and nothing happens.
				executePendingAction();
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onError(FacebookException exception) {
				if(exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null)
					LoginManager.getInstance().logOut();
				Toast.makeText(FacebookActivity.this, getString(R.string.str_Error)+":"+exception.toString(), Toast.LENGTH_LONG).show();
				finish();
			}
		});

		profileTrackerReady = true;
		// The button stays hidden; performClick starts the login flow only when no token exists.
		loginButton.setVisibility(View.INVISIBLE);
		if(!isLoggedIn())
			loginButton.performClick();
		else {
			if(application.getCurrentCard().getFbPermission()!= null && (application.getCurrentCard().getFbPermission().length> 0))
				AppUtils.getFacebookPermissions();
			else
				loginButton.setReadPermissions(defaultPermissionList);
			// Already logged in: the same steps as the login success callback run at once.
			accessToken = AccessToken.getCurrentAccessToken();
			currentProfile = Profile.getCurrentProfile();
			Log.i("FACEBOOK_ACTIVITY", "onCurrentProfileChanged: ");
			if (pendingNeedsProfile) {
				requestUserProfile(currentProfile);
				pendingNeedsProfile = false;
			}else
			{
				requestPostStatus();
			}
			executePendingAction();
		}



	}

	public boolean isLoggedIn()
	{
		// Only the presence of a current token counts; its expiry is not checked here.
		return AccessToken.getCurrentAccessToken() != null;
	}

	protected void requestPostStatus()
	{
		// Passing profileTrackerReady lets setPendingAction run the post even when the token check
		// fails.
		setPendingAction(PendingAction.POST_STATUS_UPDATE, profileTrackerReady);
	}

	/**
	 * Fetches id, name, email and birthday from the Graph API and returns them to the caller under
	 * the facebook_user key with RESULT_OK; a null user object gives RESULT_CANCELED.
	 */
	private void requestUserProfile(Profile currentProfile)
	{
		final Intent intent = new Intent();

		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject jsonUser, GraphResponse response) {
				try {

					if (jsonUser != null)
					{
						String fbEmail = jsonUser.optString("email");
						String fbDob = jsonUser.optString("birthday");
						String fbUserName = jsonUser.optString("name");
						// The full name splits on runs of whitespace: "Ana Maria Lopez" gives
						// first name "Ana" and last name "Maria", and later words are dropped; a
						// single word leaves the last name empty.
						String[] name = fbUserName.split("\\s+");
						String fbFirstName = name[0];
						String fbLastName = (name.length >1)? name[1]:"";
						String id = jsonUser.optString("id");

						String token = AccessToken.getCurrentAccessToken().getToken();
						DatePickerHelper userProfile =new DatePickerHelper( fbEmail,fbFirstName, fbLastName,id,token,"",fbDob);

						intent.putExtra(getString(R.string.facebook_user), userProfile);
						setResult(RESULT_OK, intent);
						// Done with the activity
						FacebookActivity.this.finish();
					}
					else {
						setResult(RESULT_CANCELED, intent);
						FacebookActivity.this.finish();
					}

				}
				catch (Exception ex) {
					if(!GalberiaApplication.getInstance().isDebugMode()){
						ex.printStackTrace();
					}
				}
			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Reads the share message, card, media URI, content type, content URL and achievement id from
	 * the launching intent's extras.
	 */
	protected void readIntentExtras() {

		// get the share text from intent extra
		shareMessage = getIntent().getStringExtra("Facebook_ShareMessage");
		// get the card account
		card = (Card)getIntent().getSerializableExtra("EXTRA_CardAccount");
		Bundle empty ;
		empty = getIntent().getExtras();
		if (empty!=null && empty.get("EXTRA_Media_Uri") != null)
		mediaUri = (Uri) getIntent().getExtras().get("EXTRA_Media_Uri");
		if (empty != null && empty.get("EXTRA_Content_Type") != null)
			contentType = (ShareContent.MediaType) getIntent().getExtras().get("EXTRA_Content_Type");
		if (empty != null && empty.get("EXTRA_Content_url") != null)
			contentUrl = getIntent().getStringExtra("EXTRA_Content_url");
		if (empty != null && empty.get("picture") != null)
			contentUrl = getIntent().getStringExtra("picture");
		if (empty != null && empty.get("link") != null)
			contentUrl = getIntent().getStringExtra("link");

		// Example: no Facebook_ShareMessage (or an empty one) and no EXTRA_Media_Uri gives true,
		// meaning profile only; any EXTRA_ACHIEVEMENT extra forces it back to false.
		pendingNeedsProfile = (shareMessage==null || shareMessage.equals("")) && mediaUri==null ;
		if (empty != null && empty.get("EXTRA_ACHIEVEMENT") != null)
		{
			achievementId = getIntent().getExtras().get("EXTRA_ACHIEVEMENT").toString();
			pendingNeedsProfile =false;
		}


	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the pending action's name so onCreate can restore it with valueOf.
		outState.putString(pendingActionKey, pendingAction.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Handle facebook sdk response, this will call the callback
		// if registered through registerCallback method
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Stops the profile tracker before the activity is torn down.
		profileTracker.stopTracking();
		super.onDestroy();
	}

	/**
	 * With a token, the action is stored and either run at once (publish permission held) or
	 * deferred while publish permission is requested (token not expired). Without a token, or with
	 * an expired token lacking the permission, the action runs only when shouldIgnore is true.
	 */
	private void setPendingAction(PendingAction pendingAction, boolean shouldIgnore) {
		if (AccessToken.getCurrentAccessToken() != null) {
			this.pendingAction = pendingAction;
			if (hasPublishPermission()) {
				// We can do the action right away.
				executePendingAction();
				return;

			} else if (!accessToken.isExpired()) {
				// We need to get new permissions, then complete the action when we get called back.
				LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(new String[]{"publish_actions"}));
				return;
			}
		}
		if (shouldIgnore) {
			this.pendingAction = pendingAction;
			executePendingAction();
		}
	}

	protected boolean hasPublishPermission() {
		return accessToken!= null && accessToken.getPermissions().contains("publish_actions");
	}

	private void executePendingAction() {
		// The action is cleared before the switch, so a share method that re-arms
		// POST_STATUS_UPDATE because it lacks permission keeps that setting.
		PendingAction currentAction = pendingAction;
		pendingAction = PendingAction.NONE;
		switch (currentAction) {
			case POST_STATUS_UPDATE:

				shareContent(contentType);
				break;
			default:
				break;
		}
	}

	protected  void shareContent(ShareContent.MediaType type)
	{
		// Any type without a case here does nothing.
		switch (type)
		{
			case IMAGE:
				sharePhoto();
				break;
			case VIDEO:
				shareVideo();
				break;
			case TEXT:
				shareFeedPost();
				break;
			case TEXT_WITH_IMAGE:
				shareFeedWithPicture();
			break;
			case ACHIEVEMENT:
				shareAchievement();
				break;
		}
	}

	/**
	 * Uploads the media file as a photo whose caption is the share message followed by the fixed
	 * text and the card's marketing link. A file that cannot be opened cancels the result and
	 * finishes.
	 */
	private void sharePhoto()
	{
		try
		{
			String fixedText = getString(R.string.str_fb_msg) + " " + card.getMarketingLink();
			final String message =shareMessage + "\n" + fixedText;
			String imageFilePath  =  AppUtils.getPath(this,mediaUri);
			if (imageFilePath!= null) {
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(imageFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
				Bundle parameters = new Bundle();
				// The photo is sent as a read-only file descriptor under the picture key, so the
				// file must stay readable until the async request uploads it.
				parameters.putParcelable("picture", pfd);
				parameters.putString("caption", message);

				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", parameters, HttpMethod.POST, graphCallback);
				request.executeAsync();
			}

		}
		catch (FileNotFoundException e)
		{
			if(!GalberiaApplication.getInstance().isDebugMode()){
				e.printStackTrace();
			}
			setResult(RESULT_CANCELED);
			finish();
		}

	}
	private void shareVideo() {

		try
		{
			String fixedText = getString(R.string.str_fb_msg) + " " + card.getMarketingLink();
			final String message =shareMessage + "\n" + fixedText;
			String imageFilePath  =  AppUtils.getPath(this,mediaUri);
			if (imageFilePath!= null) {
				File videoFile = new File(imageFilePath);
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(videoFile, ParcelFileDescriptor.MODE_READ_ONLY);
				Bundle parameters = new Bundle();
				// The video descriptor is keyed by the file's own name; the caption goes under
				// description.
				parameters.putParcelable(videoFile.getName(), pfd);
				parameters.putString("description", message);

				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/videos", parameters, HttpMethod.POST, graphCallback);
				request.executeAsync();
			}

		}
		catch (FileNotFoundException e)
		{
			if(!GalberiaApplication.getInstance().isDebugMode()){
				e.printStackTrace();
			}
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	/**
	 * Needs a token and publish permission; without them the post is re-armed as pending. Media
	 * URIs are routed first: an image URI goes to sharePhoto, a video-like URI to shareVideo, and
	 * any other media returns without posting. With no media, the card's marketing fields and the
	 * message go to the feed.
	 */
	protected void shareFeedPost() {

		if (accessToken != null && hasPublishPermission()) {

			Bundle params = new Bundle();
			try {
				if(mediaUri !=null && mediaUri.toString().contains(getString(R.string.str_image_uri)))
				{
					sharePhoto();
					return;
				}
				if(mediaUri !=null)
				{
					if(mediaUri.toString().contains(getString(R.string.str_video_uri)) ||
							mediaUri.toString().contains("VID") || mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
						shareVideo();
						return;
					}
					return;
				}
				// card details
				params.putString("name", card.getMarketingTitle());
				params.putString("link", card.getMarketingLink());
				params.putString("caption", " ");
				params.putString("description", card.getMarketingInfo());
				params.putString("picture", card.getMarketingImageURL());
				params.putString("message", this.shareMessage);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}


			// Reached only without media, or when building the parameters threw and the partly
			// filled bundle is posted as it is.
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", params, HttpMethod.POST, graphCallback);
			request.executeAsync();
		}
		else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	/**
	 * On success the new post's id goes to onPostShared. On error a dialog offers Cancel, which
	 * reports null and cancels the result, or Retry, which requests the post again.
	 */
	protected void onGraphResponse(JSONObject object, FacebookRequestError error)
	{
		if (error == null) {
			String postId = object.optString("id");
			onPostShared(postId);
		} else {
			// Ask for retry until user cancel the request
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setTitle("Error")
					.setMessage(error.getErrorMessage())
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onPostShared(null);
						}
					})
					.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry goes back through setPendingAction, so the permission checks
							// run again before posting.
							requestPostStatus();
						}
					})
					.show();
		}
	}

	/**
	 * Email and birthday come from the Graph response, while id and names come from the current
	 * Profile. A non-null postId gives RESULT_OK with the post id and profile; null, or a failure
	 * reading the user, gives RESULT_CANCELED. The activity finishes in every case.
	 */
	protected void onPostShared(final String postId) {
		final Intent intent = new Intent();

		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject jsonUser, GraphResponse response) {
				try {
					String fbEmail = jsonUser.optString("email");
					String fbDob = jsonUser.optString("birthday");
					String fbFirstName ;
					String fbLastName ;
					// Id and names come from the SDK's current Profile, so a null profile ends in
					// the catch branch with RESULT_CANCELED.
					Profile currentProfile = Profile.getCurrentProfile();
					String id = currentProfile.getId();
					fbFirstName = currentProfile.getFirstName();
					fbLastName = currentProfile.getLastName();
					String token = AccessToken.getCurrentAccessToken().getToken();
					DatePickerHelper userProfile =new DatePickerHelper( fbEmail,fbFirstName, fbLastName,id,token,"",fbDob);
					if (postId != null) {

						intent.putExtra(getString(R.string.facebook_post_id), postId);
						intent.putExtra(getString(R.string.facebook_user), userProfile);

						setResult(RESULT_OK, intent);
					}
					else {
						setResult(RESULT_CANCELED, intent);
					}

					FacebookActivity.this.finish();
				}
				catch (Exception ex) {
					if(!GalberiaApplication.getInstance().isDebugMode()){
						ex.printStackTrace();
					}
					setResult(RESULT_CANCELED, intent);
					FacebookActivity.this.finish();
				}
			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,birthday");
		request.setParameters(parameters);
		request.executeAsync();

	}

	/**
	 * Same as the plain feed post, except that the picture is contentUrl from the intent instead
	 * of the card's marketing image, and media URIs are not routed.
	 */
	protected void shareFeedWithPicture()
	{

		if (accessToken != null && hasPublishPermission()) {

			Bundle params = new Bundle();
			try {
				// card details
				params.putString("name", card.getMarketingTitle());
				params.putString("link", card.getMarketingLink());
				params.putString("caption", " ");
				params.putString("description", card.getMarketingInfo());
				params.putString("picture", contentUrl);
				params.putString("message", this.shareMessage);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", params, HttpMethod.POST, graphCallback);
			request.executeAsync();
		}
		else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	/**
	 * Shared by the photo, video and feed posts; every response, success or error, is handed to
	 * onGraphResponse.
	 */
	GraphRequest.Callback graphCallback = new GraphRequest.Callback() {
		@Override
		public void onCompleted(GraphResponse response) {
			onGraphResponse(response.getJSONObject(), response.getError());
		}
	};

	/**
	 * Posts the achievement only with publish permission; its response is ignored, so this path
	 * sets no result and does not finish the activity.
	 */
	protected void shareAchievement()
	{

		if (hasPublishPermission()) {
			Bundle params = new Bundle();
			params.putString("fb:explicitly_shared", "true");
			params.putString("achievement", achievementId);

			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/achievements", params, HttpMethod.POST, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response)
				{
				}

			});
			request.executeAsync();
		}
	}
}
