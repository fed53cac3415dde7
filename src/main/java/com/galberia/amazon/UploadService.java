/*
 * Uploads one media file, named by a URI saved in shared preferences, to an S3 bucket and then
 * reports the file's presigned URL to the server, either as a new check-in or as a feedback
 * update. onStartCommand loads the saved state into fields, and initS3Client builds the client
 * from the current card's keys and starts uploadMedia. Its AsyncTask uploads off the main thread,
 * then chooses sendCheckin or updateCheckinFeedback and stops the service. onDestroy removes the
 * saved keys and shuts down any running UploadNotificationService. The fields filled in
 * onStartCommand are read later by the background task and the request builders.
 */
package com.galberia.amazon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.JsonParser;
import com.galberia.constants.AppConstants;
import com.galberia.helpers.DatePickerHelper;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.User;
import com.galberia.request.FacebookUpgradeRequest;
import com.galberia.utils.AppUtils;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class UploadService extends Service {

    private AmazonS3Client s3Client;
    private String bucketName;
    /**
     * Set by the background upload to the presigned URL. onPostExecute reads it after
     * doInBackground returns, and AsyncTask makes that write visible on the main thread.
     */
    private String uploadedUrl = "";
    private Uri mediaUri;
    private boolean feedbackRequest;
    private boolean updateFeedbackRequest;
    private String shareMsg;
    private String facebookPostId;
    /**
     * Set only when stored user JSON exists. While it stays null, sendCheckin skips the Facebook
     * upgrade.
     */
    private DatePickerHelper facebookUser;
    private String checkinId;
    /**
     * Sent to the server as its decimal string, so a stored 1 goes as "1".
     */
    private int republishable = 0;
    /**
     * Set in onStartCommand. clearPreferences uses prefsEditor, so onDestroy depends on at least
     * one start having happened.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * LocalBinder declares no members, so a bound client gets a handle but no methods to call.
     */
    private IBinder binder = new LocalBinder();

    public UploadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Each start rereads every value from preferences and begins a new upload. The intent is never
     * read, and START_STICKY lets the system recreate the service after it is killed, which runs
     * this method again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs = getSharedPreferences(AppConstants.sharedPrefFeedbackValues, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        feedbackRequest = prefs.getBoolean(getString(R.string.bool_feedback_request), false);
        updateFeedbackRequest = prefs.getBoolean(getString(R.string.bool_update_feedback_request), false);
        mediaUri = Uri.parse(prefs.getString("mediaUri", ""));
        republishable = prefs.getInt("republishable", 0);
        facebookPostId = prefs.getString("facebookPostId", "");
        shareMsg = prefs.getString("shareMsg", "");

        // The stored JSON is parsed only when the key exists, and the parsed object is cast to
        // DatePickerHelper.
        if (prefs.getString("Facebook_Login_FacebookUser", null) != null) {
            facebookUser = (DatePickerHelper) JsonParser.fromJson(prefs.getString("Facebook_Login_FacebookUser", null));
        }

        if (prefs.getString("checkinId", "") != null) {
            checkinId = prefs.getString("checkinId", "");
        }

        // initS3Client ends by launching the upload, so this call is what starts the actual work.
        initS3Client();

        return START_STICKY;
    }

    /**
     * If either key is null, only an error is logged. No upload starts, and nothing here stops the
     * service.
     */
    private void initS3Client() {
        try {
            String amazonAccessKey = GalberiaApplication.getInstance().getCurrentCard().getAwsAccessKeyId();
            String amazonSecretKey = GalberiaApplication.getInstance().getCurrentCard().getAwsSecretAccessKey();
            if (amazonAccessKey != null && amazonSecretKey != null) {
                s3Client = AmazonUploadService.newS3Client(this, new BasicAWSCredentials(amazonAccessKey, amazonSecretKey));
                uploadMedia();
            } else {
                Log.e("AmazonUploadService", "Amazon Key is null from dashboard.");
            }
        } catch (Exception e) {
            // Stack traces are printed only when isDebugMode returns false.
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The returned name becomes the first segment of the S3 object key, which keeps production and
     * staging uploads apart.
     */
    protected String getEnvironmentName() {
        String env;
        if (isProductionEnvironment()) {
            env = "Production";
        } else {
            env = "Staging";
        }
        return env;
    }

    /**
     * Returns true if any entry in the endpoints array equals the production base URL string,
     * whatever its position in the array.
     */
    protected boolean isProductionEnvironment() {
        String[] endpoints = this.getResources().getStringArray(R.array.galberia_endpoints);
        boolean is_production = false;
        for (String endpoint : endpoints) {
            if (this.getResources().getString(R.string.BASE_PRODUCTION_API).equals(endpoint)) {
                is_production = true;
                break;
            }
        }
        return is_production;
    }

    /**
     * doInBackground does the file and network work off the main thread. onPostExecute then sends
     * the server request from the main thread.
     */
    private void uploadMedia() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Void doInBackground(Void... params) {

                try {
                    bucketName = getBucketName().trim();

                    Calendar cal = Calendar.getInstance();
                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    // Calendar months start at zero, so March gives 2 and is sent as "3". No value
                    // is zero-padded, so day 5 stays "5".
                    String Month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    String Day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

                    // The key has the form env/Android/Feedback/year/month/day/ followed by the
                    // user id and the current milliseconds joined with no separator. For user 42
                    // that last segment is "42" followed directly by the millisecond count.
                    String config_file_name = getEnvironmentName() + File.separator + "Android" + File.separator + "Feedback" + File.separator + year + File.separator + Month + File.separator + Day + File.separator + GalberiaApplication.getInstance().getCurrentUser().getUserId() + System.currentTimeMillis();

                    // Turns the content URI into a filesystem path so that PutObjectRequest can
                    // read the file.
                    String filePath = AppUtils.getPath(UploadService.this, mediaUri);

                    PutObjectRequest por = new PutObjectRequest(bucketName, config_file_name, new File(filePath));
                    // This call blocks until the upload finishes. Any failure throws into the
                    // catch below before a URL is produced.
                    s3Client.putObject(por);

                    // The overrides object is left empty, so the signed URL changes no response
                    // headers.
                    ResponseHeaderOverrides objectMetadata = new ResponseHeaderOverrides();

                    // The expiry is the current time plus a fixed offset in milliseconds.
                    Date expiration = new Date(System.currentTimeMillis() + 1492168928);
                    GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(bucketName, config_file_name);
                    generatePresignedUrlRequest.setExpiration(expiration);
                    generatePresignedUrlRequest.setResponseHeaders(objectMetadata);
                    // The URL is signed with the card's credentials. Until it expires, it lets a
                    // holder read the object without those credentials.
                    URL url = s3Client.generatePresignedUrl(generatePresignedUrlRequest);
                    uploadedUrl = url.toString();
                } catch (Exception e) {
                    // On any failure nothing is reported and this service stops itself. A running
                    // notification service is sent the cancel broadcast before it is stopped too.
                    cancel(false);
                    // Because cancel(false) has already marked the task cancelled, AsyncTask calls
                    // onCancelled instead of onPostExecute, so no check-in or feedback request
                    // goes out.
                    if (isServiceRunning(UploadService.this, UploadService.class)) {
                        stopService(new Intent(UploadService.this, UploadService.class));
                        if (isServiceRunning(UploadService.this, UploadNotificationService.class)) {
                            Intent intent = new Intent();
                            intent.setAction("AmazonUploadCancelReceiver");
                            sendBroadcast(intent);
                            stopService(new Intent(UploadService.this, UploadNotificationService.class));
                        }
                    }
                }
                return null;
            }

            // This runs on the main thread after an upload; feedbackRequest wins when both flags
            // are set. The job is then done, so the service stops and is not restarted with it.
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (feedbackRequest) {
                    sendCheckin(uploadedUrl);
                } else if (updateFeedbackRequest) {
                    updateCheckinFeedback(uploadedUrl);
                }
                // stopSelf leads to onDestroy, which clears the saved upload state.
                stopSelf();
            }

        }.execute();
    }

    /**
     * Returns null when there is no current card or when its bucket name is null, empty or only
     * spaces. Otherwise it returns the trimmed name.
     */
    private String getBucketName() {
        GalberiaApplication application = (GalberiaApplication) getApplicationContext();
        String bucketName = null;
        if (application != null && application.getCurrentCard() != null) {
            if (application.getCurrentCard().getAwsBucketName() != null && application.getCurrentCard().getAwsBucketName().trim().length() > 0) {
                bucketName = application.getCurrentCard().getAwsBucketName().trim();
            }
        }
        return bucketName;
    }

    /**
     * Sends the URL in the image slot with "" in the video slot, or the reverse, depending on the
     * URI. A null checkinId, or a URI matching neither kind, sends nothing.
     */
    private void updateCheckinFeedback(String uploadedUrl) {

        Response.Listener<Feedback> responseListener = new Response.Listener<Feedback>() {
            @Override
            public void onResponse(Feedback response) {
                handleFeedbackResponse(response);
            }

            public void handleFeedbackResponse(Feedback feedback) {

                if (feedback != null) {
                    Log.e("Update feedback id:-", feedback.getCreateFeedbackId());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!GalberiaApplication.getInstance().isDebugMode()) {
                    error.printStackTrace();
                }
            }
        };

        // The image check comes first, so a URI containing both the image and the video marker is
        // sent as an image.
        if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {
            if (checkinId != null) {
                CheckinDetails.updateFeedbackRequestAmazon(UploadService.this, checkinId, uploadedUrl, "", responseListener, errorListener);
            }
        } else if (checkinId != null && (mediaUri.toString().contains(getString(R.string.str_video_uri)) || mediaUri.toString().contains("VID") || mediaUri.toString().contains("com.google.android.apps.photos.contentprovider"))) {

            CheckinDetails.updateFeedbackRequestAmazon(UploadService.this, checkinId, "", uploadedUrl, responseListener, errorListener);
        }

    }

    /**
     * Uses the same image-or-video split as updateCheckinFeedback, passing the share message,
     * republish flag and Facebook post id along with the URL.
     */
    private void sendCheckin(String uploadedUrl) {
        Response.Listener<Feedback> responseListener = new Response.Listener<Feedback>() {
            @Override
            public void onResponse(Feedback response) {
                handleFeedbackResponse(response);
            }

            public void handleFeedbackResponse(Feedback feedback) {
                if (feedback != null) {
                    Log.e("CreateResponse :-", feedback.getCreateFeedbackId());
                }
                // The Facebook upgrade is sent only after a feedback response, and only for
                // GALBERIA-login users with a stored Facebook user.
                if (facebookUser != null) {
                    if (GalberiaApplication.getInstance().getCurrentUser().getLoginType() == User.LoginType.GALBERIA) {
                        updateUser(facebookUser);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!GalberiaApplication.getInstance().isDebugMode()) {
                    error.printStackTrace();
                }
            }
        };

        // This path applies only when the resource flag is on, the user has no last check-in and
        // an API key exists. It makes the same calls as the code below, and the return stops the
        // check-in from being sent twice.
        if (GalberiaApplication.getInstance().getResources().getBoolean(R.bool.isGameBasedCheckin)) {
            if (GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails() == null) {
                if (GalberiaApplication.getInstance().getApiKey() != null) {
                    if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {
                        CheckinDetails.updateCheckins(UploadService.this, checkinId, shareMsg, String.valueOf(republishable), facebookPostId, responseListener, errorListener, uploadedUrl, "");
                    } else if (mediaUri.toString().contains(getString(R.string.str_video_uri)) || mediaUri.toString().contains("VID") || mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
                        CheckinDetails.updateCheckins(UploadService.this, checkinId, shareMsg, String.valueOf(republishable), facebookPostId, responseListener, errorListener, "", uploadedUrl);
                    }
                    return;
                }
            }
        }
        // Otherwise the check-in is sent here.
        if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {
            CheckinDetails.updateCheckins(UploadService.this, checkinId, shareMsg, String.valueOf(republishable), facebookPostId, responseListener, errorListener, uploadedUrl, "");

        } else if (mediaUri.toString().contains(getString(R.string.str_video_uri)) || mediaUri.toString().contains("VID") || mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
            CheckinDetails.updateCheckins(UploadService.this, checkinId, shareMsg, String.valueOf(republishable), facebookPostId, responseListener, errorListener, "", uploadedUrl);

        }
    }

    /**
     * Builds a FacebookUpgradeRequest from the current user's auth token and the stored Facebook
     * id, access token and email. The current milliseconds serve as its tag. getQueue throws if
     * VolleyQueue.initQueue has not run.
     */
    protected void updateUser(DatePickerHelper user) {

        Response.Listener<User> responseListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                handleUserResponse(response);
            }

            public void handleUserResponse(User user) {

                Log.v("USER UPDATE", "user updated");

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs only a non-null, non-empty error message.
                if (error != null && error.getMessage() != null && error.getMessage().length() > 0) {
                    Log.v("USER UPDATE", error.getMessage());
                }
            }
        };

        long milliSeconds = System.currentTimeMillis();
        String tag_string_req = String.valueOf(milliSeconds);
        FacebookUpgradeRequest facebookUpgradeRequest = new FacebookUpgradeRequest(UploadService.this, GalberiaApplication.getInstance().getCurrentUser().getAuthToken(), null, user.getFacebookId(), user.getAccessToken(), user.getEmail(), responseListener, errorListener, tag_string_req);

        VolleyQueue.getQueue().add(facebookUpgradeRequest);
    }

    /**
     * The cancel broadcast goes out before UploadNotificationService is stopped, and only while
     * that service is running.
     */
    @Override
    public void onDestroy() {
        clearPreferences();
        if (isServiceRunning(UploadService.this, UploadNotificationService.class)) {
            Intent intent = new Intent();
            intent.setAction("AmazonUploadCancelReceiver");
            sendBroadcast(intent);
            stopService(new Intent(UploadService.this, UploadNotificationService.class));
        }
        super.onDestroy();
    }

    /**
     * commit writes the removals synchronously before onDestroy continues.
     */
    private void clearPreferences() {
        prefsEditor.remove("isFeedbackRequest");
        prefsEditor.remove("isUpdateFeedbackRequest");
        prefsEditor.remove("mediaUri");
        prefsEditor.remove("republishable");
        prefsEditor.remove("facebookPostId");
        prefsEditor.remove("shareMsg");
        prefsEditor.remove("checkinId");
        prefsEditor.commit();
    }

    /**
     * Matches on the fully qualified class name, so any running instance of serviceClass counts.
     */
    private boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
