/*
 * Uploads one media file to S3 per queued intent and delivers a presigned URL for it. There are
 * three modes. In user-image mode the URL is broadcast to the image receiver. In check-in mode it
 * is broadcast with a proceed flag. Otherwise the media belongs to a check-in's feedback, and the
 * URL is sent to the feedback API as an image or a video. Each request runs in order on the worker
 * thread. It sets the mode flags and builds the client from the current card's keys, then picks
 * the source, object key and content type for the mode. Finally it uploads, signs the URL and
 * reports.
 */
package com.galberia.amazon;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.ShareContent;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AmazonUploadService extends IntentService {
	/**
	 * These are static, so their values outlive one request. userImageUpload is read from its
	 * extra on every request and is false when the extra is absent.
	 */
	private static boolean userImageUpload, checkinUploadRequested ;
	private ShareContent.MediaType contentType;
	private AmazonS3Client s3Client;
	/**
	 * Set only in check-in and feedback modes, and read later by `sendResult` to address the
	 * feedback update.
	 */
	private String checkinId;
	private String bucketName;

	public AmazonUploadService() { super("example-amazon-upload"); }

	/**
	 * The flag and client are set on the worker thread in onHandleIntent, once for each request.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds the client from the current card's key pair. When either key is null the field is
	 * left as it was. In user-image mode a broadcast with an empty URL and an error text goes out
	 * at once.
	 */
	private void initS3Client() {
		try {
			String accessK = GalberiaApplication.getInstance().getCurrentCard().getAwsAccessKeyId();
			String awsSecretK = GalberiaApplication.getInstance().getCurrentCard().getAwsSecretAccessKey();
			if (accessK != null && awsSecretK != null) {
				BasicAWSCredentials credentials = new BasicAWSCredentials(
						accessK,
						awsSecretK
						);
				this.s3Client = newS3Client(this, credentials);
			} else {
				if (userImageUpload) 
					sendBroadcast(new Intent(AppConstants.receiverAwsImageUrlIntentFilter)
							.putExtra(AppConstants.awsImage, "")
							.putExtra(AppConstants.awsImageError, "Amazon Key is null from dashboard."));
				Log.e("AmazonUploadService", "Amazon Key is null from dashboard.");
			}
		} catch (Exception e) {
			if(!GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
	}

	/**
	 * The S3 client of both upload services. The S3 server is a setting; objects are addressed as
	 * endpoint/bucket/key. The SDK signs for its default S3 endpoint with the S3 (V2) signer, which
	 * also allows the presigned URLs of more than 7 days; another endpoint keeps that signer.
	 */
	static AmazonS3Client newS3Client(Context context, BasicAWSCredentials credentials) {
		AmazonS3Client client = new AmazonS3Client(credentials, new ClientConfiguration().withSignerOverride("S3SignerType"));
		client.setEndpoint(context.getString(R.string.s3_endpoint));
		client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		return client;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {		
			// The mode flags must be set before `initS3Client`, which reads `userImageUpload`.
			userImageUpload = intent.getBooleanExtra(getString(R.string.bool_user_image_upload), false);
			initS3Client();
			// `Bundle.getBoolean` returns false when the extra is absent. If the intent has no
			// extras at all, the call throws and the general catch handles it.
			checkinUploadRequested = intent.getExtras().getBoolean(getString(R.string.bool_image_upload));
			String sourceUri = null;
			if (userImageUpload) {
				sourceUri = (String) intent.getExtras().get("EXTRA_Media_Uri");
				contentType = ShareContent.MediaType.IMAGE;
			} else {
				if (checkinUploadRequested) {
					sourceUri = (String) intent.getExtras().get(getString(R.string.media_uri));
					checkinId = (String) intent.getExtras().get(getString(R.string.s3_checkin_id));
					contentType = ShareContent.MediaType.IMAGE;
				} else {
					// Feedback mode gets a Uri rather than a path string, so a content Uri is
					// resolved to a file path before upload.
					sourceUri = resolveMediaPath((Uri) intent.getExtras().get("EXTRA_Media_Uri"));
					checkinId = intent.getExtras().get("EXTRA_Checkin_Id").toString();
					contentType = (ShareContent.MediaType) intent.getExtras().get("EXTRA_Content_Type");
				}
			}		
			
			bucketName = getBucketName();		
			String awsS3DirName = null;
			// User-image and check-in uploads get a key of the form "Android
			// <yyyyMMdd>/<userId><millis>". The user id and the timestamp are joined with no
			// separator between them. If building the key throws, for example with no current
			// user, the key stays null. In feedback mode the check-in id itself is the object key.
			if (userImageUpload || checkinUploadRequested)	{
				try {
					awsS3DirName = "Android "
							+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())
							+ File.separator + GalberiaApplication.getInstance().getCurrentUser().getUserId()
							+ System.currentTimeMillis();
				} catch (Exception e) {
					if(!GalberiaApplication.getInstance().isDebugMode())
						e.printStackTrace();
				}
			} else
				awsS3DirName = checkinId;
			PutObjectRequest putRequest = new PutObjectRequest(bucketName, awsS3DirName, new File(sourceUri));
			s3Client.putObject(putRequest);
			
			ResponseHeaderOverrides metadata = new ResponseHeaderOverrides();
			// The content type is taken from the original Uri in each mode. It is set as a
			// response header override, so a download through the signed URL is served with it.
			// `ContentResolver.getType` returns null for a Uri it can't type.
			if(userImageUpload)
				metadata.setContentType(getMimeType(Uri.parse(intent.getExtras().getString("EXTRA_Media_Uri"))));
			else if(checkinUploadRequested)
				metadata.setContentType(getMimeType(Uri.parse(sourceUri)));
			else {
				metadata.setContentType(getMimeType((Uri) intent.getExtras().get("EXTRA_Media_Uri")));
			}

			// The URL expires a fixed number of milliseconds after the current time.
			Date expirationDate = new Date(System.currentTimeMillis() + 1492168928L);
			GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(bucketName, awsS3DirName);
			urlRequest.setExpiration(expirationDate);
			urlRequest.setResponseHeaders(metadata);

			URL url = s3Client.generatePresignedUrl(urlRequest);

			// A check-in upload is always answered by a broadcast, with the URL and proceed set to
			// true. The other two modes go through `sendResult`.
			if(checkinUploadRequested) {
				Intent returnIntent = new Intent();
				returnIntent.setAction(getString(R.string.url_receiver_action));
				returnIntent.putExtra(getString(R.string.receipt_image_url), url.toString());
				returnIntent.putExtra(getString(R.string.bool_procced_checkin), true);
				sendBroadcast(returnIntent);
			} else {
				sendResult(url.toString());
			}

		} catch (AmazonServiceException ase) {
			// Checkin and user-image modes tell their listeners about a failure. Feedback mode
			// just prints the trace.
			if(checkinUploadRequested)
				sendUploadError();
			else if(userImageUpload)
				sendImageUploadError();
			if(!GalberiaApplication.getInstance().isDebugMode())
				ase.printStackTrace();
		} catch (AmazonClientException ace) {
			if(checkinUploadRequested)
				sendUploadError();
			else if(userImageUpload)
				sendImageUploadError();
			if(!GalberiaApplication.getInstance().isDebugMode())
				ace.printStackTrace();
		} catch (Exception e) {
			if(checkinUploadRequested)
				sendUploadError();
			else if(userImageUpload)
				sendImageUploadError();
			if(!GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
	}
	
	/**
	 * Reports a failed check-in upload on the same action as success. The URL extra holds the
	 * `error_in_url` string and proceed is false, so the receiver must check the flag.
	 */
	private void sendUploadError() {
		Intent returnIntent = new Intent();
		returnIntent.setAction(getString(R.string.url_receiver_action));
		returnIntent.putExtra(getString(R.string.receipt_image_url), getString(R.string.error_in_url));
		returnIntent.putExtra(getString(R.string.bool_procced_checkin), false);
		sendBroadcast(returnIntent);
	}

	private void sendImageUploadError() {
		sendBroadcast(new Intent(AppConstants.receiverAwsImageUrlIntentFilter)
				.putExtra(AppConstants.awsImage, "")
				.putExtra(AppConstants.awsImageError, "Amazon image upload failed."));
	}

	/**
	 * In user-image mode the URL is broadcast with an empty error text. Otherwise the feedback
	 * record for `checkinId` is updated, with the URL in the image slot or the video slot chosen
	 * by content type. Any other content type sends nothing.
	 */
	protected void sendResult(String urlString) {
		if (userImageUpload)
			sendBroadcast(new Intent(AppConstants.receiverAwsImageUrlIntentFilter)
					.putExtra(AppConstants.awsImage, urlString)
					.putExtra(AppConstants.awsImageError, ""));
		else {
			Response.Listener<Feedback> responseListener = new Response.Listener<Feedback>() {

				@Override
				public void onResponse(Feedback response) {
					handleFeedback(response);
				}

				// The response only logs the created feedback id. Failures only print a trace, and
				// the upload itself isn't undone.
				public void handleFeedback(Feedback feedback) {
					if(feedback != null)
						Log.e("response :-", feedback.getCreateFeedbackId());
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if(!GalberiaApplication.getInstance().isDebugMode())
						error.printStackTrace();
				}
			};
			if (contentType == ShareContent.MediaType.IMAGE)
				CheckinDetails.updateFeedbackRequestAmazon(this, checkinId, urlString, "", responseListener, errorListener);
			else if (contentType == ShareContent.MediaType.VIDEO)
				CheckinDetails.updateFeedbackRequestAmazon(this, checkinId, "", urlString, responseListener, errorListener);
		}
	}

	/**
	 * Returns the current card's trimmed bucket name. It returns null when the card or the name is
	 * missing or blank.
	 */
	private String getBucketName() {
		String bucketname = null;
		GalberiaApplication appInstance = ((GalberiaApplication) getApplicationContext());
		if (appInstance != null) {
			if(appInstance.getCurrentCard() != null) {
				if(appInstance.getCurrentCard().getAwsBucketName() != null && appInstance.getCurrentCard().getAwsBucketName().trim().length() > 0)
					bucketname = appInstance.getCurrentCard().getAwsBucketName().trim();
			}
		}

		return bucketname;
	}

	private String resolveMediaPath(Uri sourceUri) {
		String resolvedPath = sourceUri.getPath();
		String scheme = "content://";
		if (sourceUri.toString().startsWith(scheme)) {
			String[] filePathColumn = {
					MediaStore.MediaColumns.DATA
			};
			Cursor cursor = getApplicationContext().getContentResolver().query(sourceUri, filePathColumn, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst())
						resolvedPath = cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		}
		return resolvedPath;
	}

	protected String getMimeType(Uri uri) {
		return getContentResolver().getType(uri);
	}
}
