package com.galberia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;
import com.galberia.models.Card;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens and requests: request signing, network checks and dialogs.
 */
public class AppUtils {

    /**
     * Adds the query pairs to the URL, each value URL-encoded, in the order given.
     */
    public static String appendQueryParams(String url, List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (NameValuePair pair : params) {
            try {
                builder.append(separator).append(pair.getName()).append('=')
                        .append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * The headers every API request sends: JSON, and the app's key and client id.
     */
    public static Map<String, String> addDefaultHeaders(Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        GalberiaApplication app = GalberiaApplication.getInstance();
        headers.put("Accept", "application/json");
        headers.put("x-api-key", app.getApiKey());
        headers.put("x-client-id", app.getClientId());
        return headers;
    }

    /**
     * Hex HMAC-SHA256 of the signed path and the body, keyed with the app's client secret.
     */
    public static String signHmacSha256Hex(String url, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(GalberiaApplication.getInstance().getClientSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal((url + body).getBytes(StandardCharsets.UTF_8)));
    }

    public static String computeDigest(String url, String body) throws Exception {
        return signHmacSha256Hex(url, body);
    }

    public static String md5Hex(String text) throws NoSuchAlgorithmException {
        return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String computeHash(String text) throws NoSuchAlgorithmException {
        return md5Hex(text);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNullOrEmptyString(String text) {
        return text == null || text.trim().length() == 0 || text.equalsIgnoreCase("null");
    }

    /**
     * The server in use is the production one, or one of the app's listed endpoints.
     */
    public static boolean isProductionEndpoint(Context context) {
        String base = ApiConfig.getBaseUrl();
        if (base.startsWith(context.getString(R.string.BASE_PRODUCTION_API))) {
            return true;
        }
        for (String endpoint : context.getResources().getStringArray(R.array.galberia_endpoints)) {
            if (base.startsWith(endpoint)) {
                return true;
            }
        }
        return false;
    }

    public static void showProductionUrlError(Activity activity) {
        showAlert(activity, null, activity.getString(R.string.production_url_error));
    }

    public static void showPositiveDialog(Activity activity, String title, String message, String button,
                                          DialogInterface.OnClickListener listener, DialogInterface.OnKeyListener keyListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener).setCancelable(false).create();
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    /**
     * Keeps the stored marketing-push choice in step with the signed-in user's profile.
     */
    public static void syncMarketingPnSubscription(Context context) {
        com.galberia.models.User user = GalberiaApplication.getInstance().getCurrentUser();
        if (user != null) {
            GalberiaApplication.getInstance().getPreferences().putBoolean("marketing_pn_subscription", user.isMarketingPnSubscription());
        }
    }

    /**
     * The message of a JSON error body ({"error": ...}, {"errors": [...]} or [...]); other text comes
     * back unchanged.
     */
    public static String parseErrorResponse(String body) {
        if (body == null) {
            return null;
        }
        try {
            Object json = new org.json.JSONTokener(body).nextValue();
            if (json instanceof JSONArray && ((JSONArray) json).length() > 0) {
                return ((JSONArray) json).get(0).toString();
            }
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                if (object.has("errors")) {
                    Object errors = object.get("errors");
                    return errors instanceof JSONArray ? ((JSONArray) errors).get(0).toString() : errors.toString();
                }
                if (object.has("error")) {
                    return object.get("error").toString();
                }
            }
        } catch (JSONException e) {
            // not JSON: the body is the message
        }
        return body;
    }

    public static int getAppVersionCode() {
        Context context = GalberiaApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The folder the app keeps its files in; also serves as this install's device id.
     */
    public String getAppStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The file path of a content or file URI.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * The current card's Facebook read permissions, none without a card.
     */
    public static String[] getFacebookPermissions() {
        Card card = GalberiaApplication.getInstance().getCurrentCard();
        return card == null || card.getFbPermission() == null ? new String[0] : card.getFbPermission();
    }

    /**
     * The photo at the path, scaled down by powers of two until its longer side is at most 1024
     * pixels; null when it can't be read.
     */
    public static Bitmap resizeBitmapFile(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    // for feedback
    /**
     * A new file for a photo ("img", image_….jpg) or a video (VID_….mp4) in the app's folder of
     * temporary files; the upload service tells the two apart by the str_image_uri ("image") or
     * "VID" in their names, as it tells the media store's …/images/… and …/video/… URIs apart.
     */
    public static File createMediaFile(Context context, String type) {
        File dir = context.getExternalFilesDir(context.getString(R.string.app_dir_temp));
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        boolean video = "video".equals(type);
        return new File(dir, (video ? "VID_" : "image_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
    }

    public static Uri getMediaUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * The picture of the content or file URI, scaled down by powers of two while both sides stay at
     * least 1000 by 700 pixels.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, Context context) throws java.io.IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options, 1000, 700);
        options.inJustDecodeBounds = false;
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= reqWidth && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // for news

    /**
     * Adds the app's signing query to the URL: client (the push token) and hash.
     */
    public static String appendAuthParams(String url, String hash) {
        List<NameValuePair> params = new java.util.ArrayList<NameValuePair>();
        params.add(new org.apache.http.message.BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        params.add(new org.apache.http.message.BasicNameValuePair("hash", hash));
        return appendQueryParams(url, params);
    }

    /**
     * The JSON object as a Bundle, nested objects as Bundles.
     */
    public static android.os.Bundle jsonToBundle(JSONObject json) throws JSONException {
        return com.facebook.internal.BundleJSONConverter.convertToBundle(json);
    }

    // for gift
    /**
     * A message under a title, with an OK button that closes it.
     */
    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), null).show();
    }

    // for redeem
    /**
     * Why a redemption failed, as the server says it, under the error title.
     */
    public static void showRedemptionFailure(Activity activity, String message) {
        showAlert(activity, activity.getString(R.string.str_Error), message);
    }

    /**
     * The pixels of dp density-independent pixels on this screen, e.g. 60 dp are 180 px at 3x.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // for redeem

    /**
     * Rounds half-up to cents: 3.456 gives 3.46.
     */
    public static double roundToTwoDecimals(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // for fav
    /**
     * The distance between two points along the earth's surface in miles, to one decimal.
     */
    public static double distanceMiles(com.google.android.gms.maps.model.LatLng from,
                                       com.google.android.gms.maps.model.LatLng to) {
        float[] meters = new float[1];
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, meters);
        return Math.round(meters[0] / 1609.344 * 10) / 10.0;
    }

    // for check-in
    /**
     * A receipt bar code: 8 to 13 digits (the scanner pads the shorter ones to 13).
     */
    public static boolean isValidBarcode(String code) {
        return code != null && code.matches("\\d{8,13}");
    }

    /**
     * A question with two answers that the user must pick; the key listener sees every key.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String positive, String negative,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnKeyListener keyListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener)
                .setCancelable(false).create();
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    // for profile
    /**
     * Each word with its first letter upper case and the rest lower case: "ann o'NEIL" gives
     * "Ann O'neil"; null stays null.
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder title = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            title.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return title.toString();
    }

    /**
     * A JPEG copy of the photo at the path, its longer side at most 1024 pixels, in the cache
     * folder; the path itself when the photo can't be read or written.
     */
    public static String compressImage(Context context, String path) {
        Bitmap bitmap = resizeBitmapFile(path);
        if (bitmap == null) {
            return path;
        }
        File compressed = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return compressed.getAbsolutePath();
        } catch (java.io.IOException e) {
            return path;
        }
    }
}
