/*
 * Gives each screen that extends it shared session, dialog, loading, permission and check-in
 * behaviour. onCreate reads the current user, and when requiresLogin() holds and there is no auth
 * token it shows a dialog that can only be left by sending the user home, with or without the
 * EXTRA_INTENT_LOGIN_ON_AUTH_FAIL flag that onResume turns into the login screen. A resource flag
 * picks the loading indicator, and each show calls hideLoading first. Check-in and redeem results
 * come back through onActivityResult, which reads the chosen store and validation type from the
 * "current_user" preferences and saves a shrunk receipt photo before the next screen opens.
 * Permission sheets record their permission and request code so the sheet's retry callback can ask
 * again.
 */
package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.config.LocaleContextWrapper;
import com.galberia.permissions.PermissionUtils;
import com.galberia.permission.SheetDialogFragment;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.ErrorMessageParser;
import com.galberia.utils.AppUtils;
import com.galberia.utils.AuthService;
import com.galberia.utils.KeyHandler;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.utils.ProgressHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base for screens that share session gating, loading indicators, alert dialogs, permission sheets
 * and key forwarding, and the store picked for a check-in or a redeem with the receipt photo it
 * asks for. Screens need a signed-in user unless requiresLogin() says otherwise.
 */
public abstract class BaseActivity extends AppCompatActivity implements SheetDialogFragment.SheetActionListener {
    /**
     * Assigned only by showProgressLoading; null until the classic dialog is first shown, and
     * still pointing at the last dialog after it is dismissed.
     */
    protected ProgressDialog progressDialog = null;
    private KeyHandler keyHandler;

    /**
     * The sheet last built by createPermissionSheet; while it is visible, no new sheet is created.
     */
    protected SheetDialogFragment dialogSheet;
    /**
     * Permission and request code of the last sheet requested, replayed as they stand by
     * onRetryPermission.
     */
    protected String permissionName;
    protected int requestCode;

    protected DialogHelper apiHelper;

    protected GalberiaApplication application;
    /** The signed-in user as the screen opens: the profile forms read and edit it. */
    protected User user;
    /**
     * Starts as the same object as user, or null when nobody is signed in.
     */
    protected User currentUser;
    protected EmailValidator fieldValidator = new EmailValidator();
    protected DialogHelper dialogHelper;

    /**
     * Absolute path of the receipt photo: set by launchCamera before the camera opens, and
     * replaced by the compressed copy's path in onActivityResult when compression returns one.
     * Case 7005 goes on only when it is non-empty.
     */
    protected String receiptPath;
    protected File tempDir;
    protected File receiptFile;

    /**
     * Read from a resource in onCreate; showLoading and hideLoading both branch on it, so an
     * indicator is hidden only if the flag is unchanged since it was shown.
     */
    boolean useSpinkit = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads extras such as
        // EXTRA_INTENT_LOGIN_ON_AUTH_FAIL from an intent delivered to a running instance, for
        // example one brought forward by getHomeIntent's SINGLE_TOP flag.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useSpinkit = getResources().getBoolean(R.bool.showSpinkitDialog);
        application = GalberiaApplication.getInstance();
        // Both fields get the user held by the application at creation; later sign-ins do not
        // update them.
        user = currentUser = application.getCurrentUser();
        dialogHelper = new DialogHelper(this);

        checkRuntimeEnvironment();
        // Runs the session check on every creation; force true gives the dialog the
        // session-required message.
        showSessionDialog(true);
    }

    private void checkRuntimeEnvironment() {
        // Outside test builds, an endpoint that AppUtils does not count as production triggers its
        // error display.
        if (!getResources().getBoolean(R.bool.isTesting) &&
                !AppUtils.isProductionEndpoint(this)) {
            AppUtils.showProductionUrlError(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Usage tracking starts on every resume and stops in onPause, so each visible period is
        // counted once.
        net.hockeyapp.android.Tracking.startUsage(this);
        if (null != getIntent() && getIntent().getBooleanExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false)) {
            // The flag is cleared before login starts, so that resuming again after the login
            // screen does not open login a second time.
            getIntent().putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false);
            startLoginActivity();
        }
        // Runs on every resume as well as in onStart.
        AppUtils.syncMarketingPnSubscription(this);
    }

    @Override
    protected void onPause() {
        net.hockeyapp.android.Tracking.stopUsage(this);
        super.onPause();
    }

    protected boolean isScanCapable() {
        return true;
    }

    /**
     * Maps the permission request codes used in this class to sheet icons: 121 phone, 122
     * location, 123 storage, and 124 or 125 camera; any other code gets the default icon. For
     * example showCameraPermission(125) gets camera_permission_icon.
     */
    protected int getPermissionIcon(int permission) {
        switch (permission) {
            case 121:
                return R.drawable.phone_permission_icon;
            case 122:
                return R.drawable.location_permission_icon;
            case 123:
                return R.drawable.storage_permission_icon;
            case 124:
                return R.drawable.camera_permission_icon;
            case 125:
                return R.drawable.camera_permission_icon;
            default:
                return R.drawable.default_permission_icon;
        }
    }

    /**
     * Screens that can be used without an account override this to return false, and
     * showSessionDialog then does nothing.
     */
    protected boolean requiresLogin() {
        return true;
    }

    /**
     * Layout hooks of the screens that build their own header or content; none by default.
     */
    protected View getContentView() {
        return null;
    }

    protected View getTopBarView() {
        return null;
    }

    protected View getRootView() {
        return null;
    }

    protected String getHomeIntentAction() {
        return getString(R.string.INTENT_HOME);
    }

    /**
     * Checks the application's current user on each call, not the cached user field. With force
     * false the dialog has no message, only its two buttons. Both buttons end in redirectToLogin,
     * which finishes this screen: Login/Signup passes true, so login opens later, and Cancel
     * passes false.
     */
    protected void showSessionDialog(boolean force) {
        if (requiresLogin()) {
            User user = GalberiaApplication.getInstance().getCurrentUser();
            if (user == null || user.getAuthToken() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = null;

                if (force) {
                    message = getString(R.string.str_session_required);
                }

                builder.setMessage(message).setPositiveButton(getString(R.string.str_LoginSignup), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        redirectToLogin(true);
                    }
                }).setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelLogin();
                    }
                });

                AlertDialog dialog = builder.create();
                // Not cancelable, and the key listener consumes every key, Back included, so only
                // a button can close it.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Returns true only when ApiErrorHandler.handleUnauthorized returns true; the authorization
     * dialog is then shown and callers skip their own error display. Any other error returns false
     * and is left to the caller.
     */
    public boolean handleAuthError(VolleyError error, boolean firstAttemptOnly) {
        ApiErrorHandler errorHandler = new ApiErrorHandler(error);
        if (errorHandler.handleUnauthorized(this)) {
            showAuthErrorDialog(firstAttemptOnly);
            return true;
        }
        return false;
    }

    protected void showAuthErrorDialog(boolean firstAttemptOnly) {
        // With firstAttemptOnly true, dismissing sends the user home without asking for login;
        // with false the dialog only closes.
        ErrorMessageParser.showAuthorizationError(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (firstAttemptOnly) {
                    cancelLogin();
                }
            }
        });
    }

    protected void cancelLogin() {
        redirectToLogin(false);
    }

    protected void redirectToLogin(boolean login) {
        // CLEAR_TOP removes the screens above an existing home instance; login true sets the extra
        // that onResume in this class turns into startLoginActivity.
        Intent intent = new Intent(getHomeIntentAction());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", login);
        startActivity(intent);
        finish();
    }

    protected void startLoginActivity() {
        startActivity(new Intent(getString(R.string.INTENT_LOGIN)));
    }

    /**
     * Builds a one-button alert on the given activity; a null okClick becomes a listener that
     * dismisses. The dialog ignores every key and cannot be cancelled. Any exception while
     * building or showing it is caught, and no dialog appears.
     */
    public void showDialog(final Activity activity, String title,
                           String message, DialogInterface.OnClickListener okClick) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(title);
            alert.setMessage(message);
            if (okClick == null) {
                okClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            alert.setCancelable(false);

            alert.setPositiveButton(activity.getString(R.string.ok),
                    okClick);
            AlertDialog dialog = alert.create();
            dialog.show();
        } catch (Exception ex) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same alert as showDialog but without the catch, so failures reach the caller. The default
     * listener does nothing itself; the positive button still closes the dialog, as AlertDialog
     * buttons do.
     */
    public void showSimpleDialog(final Activity activity, String title,
                                 String message, DialogInterface.OnClickListener okClick) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        if (okClick == null) {
            okClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        }

        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
        alert.setCancelable(false);

        alert.setPositiveButton(activity.getString(R.string.ok),
                okClick);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    protected void showLoading(String title, String aMessage, boolean cancelable) {
        // The spinner branch ignores title and message; only the ProgressDialog shows them.
        if (useSpinkit) {
            showSpinkitLoading(title, aMessage, cancelable);
        } else {
            showProgressLoading(title, aMessage, cancelable);
        }
    }

    /**
     * Hides only the kind that useSpinkit selects. Exceptions from dismissing are caught so that
     * callers in response handlers carry on.
     */
    protected void hideLoading() {
        try {
            if (useSpinkit) {
                ProgressHelper.dismiss();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                ex.printStackTrace();
            }
        }
    }

    protected void showSpinkitLoading(String title, String aMessage, boolean cancelable) {
        // Hiding first keeps at most one indicator on screen at a time.
        hideLoading();
        try {
            ProgressHelper.show(this, cancelable, true);
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    // Classic ProgressDialog
    protected void showProgressLoading(String title, String aMessage, boolean cancelable) {
        hideLoading();
        try {
            // Indeterminate; when cancelable is true, Back or an outside tap can close the dialog.
            progressDialog = ProgressDialog.show(this, title, aMessage, true,
                    cancelable);
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the validation type on the application before the launch so that the scan's result
     * handling can read it. The intent names an exact class inside this package, and
     * SCAN_TYPE_BARCODE is true only for BAR_CODE. When isScanCapable() is false, a cancelable
     * multiple-check-in message appears and no scan starts.
     */
    protected void startBarcodeScan(Card.ValidationType type, int reqCode) {
        if (isScanCapable()) {
            GalberiaApplication.getInstance().setValidationType(type);
            Intent scanIntent = new Intent(getString(R.string.INTENT_SCAN));
            scanIntent.setClassName(this, getString(R.string.str_zxing_className));
            scanIntent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
            scanIntent.putExtra("SCAN_TYPE_BARCODE",
                    (type == Card.ValidationType.BAR_CODE));

            startActivityForResult(scanIntent, reqCode);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.str_rewards));
            dialog.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Returns true when the application says the current profile needs no completion. Otherwise it
     * starts the edit-details screen for a result under the given request code and returns false,
     * and callers stop their flow.
     */
    protected boolean requireFacebookDetails(int requestCode) {
        User user = GalberiaApplication.getInstance().getCurrentUser();
        if (GalberiaApplication.getInstance().needsProfileCompletion(user)) {
            startEditFacebookDetails(requestCode);
            return false;
        }
        return true;
    }

    /**
     * Has a side effect: when it returns false, the profile screen has already been opened.
     */
    protected boolean isProfileComplete(int requestCode) {
        return requireFacebookDetails(requestCode);
    }

    /**
     * A complete profile goes on to the scan.
     */
    protected void startValidation(Card.ValidationType validationType, int requestCode) {
        // When the profile is incomplete, the request code goes to the profile screen instead, and
        // no scan starts now.
        if (isProfileComplete(requestCode)) {
            startScan(validationType, requestCode);
        }
    }

    protected void startScan(Card.ValidationType validationType, int requestCode) {
        startBarcodeScan(validationType, requestCode);
    }

    /**
     * For a JSON array reply, returns its first element as text, so ["Code used","x"] gives Code
     * used. An empty array, text that is not an array, or unparsable text comes back unchanged.
     */
    protected String parseFirstJsonElement(String response) {
        String msg = response;
        try {
            JSONArray array = new JSONArray(response);
            if (array.length() > 0) {
                msg = array.get(0).toString();
            }
        } catch (JSONException e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Shows a dialog with the given title and message; both callbacks do nothing, and any
     * exception is caught.
     */
    protected void postSupportRequest(String title, String message) {
        try {
            DialogHelper dlgHelper = new DialogHelper(this);
            dlgHelper.showDialog(title, message, false, new DialogHelper.DialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(String title) {
                }
            });
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a sign-in: an incomplete profile opens its completion, else the screen finishes with
     * success.
     */
    protected void proceedAfterLogin() {
        if (GalberiaApplication.getInstance().needsProfileCompletion(GalberiaApplication.getInstance().getCurrentUser())) {
            // 8888 is the request code that onActivityResult hands to
            // AuthService.onFacebookResult.
            openEditFacebookDetails(8888);
        } else {
            finishWithSuccess();
        }
    }

    protected void openEditFacebookDetails(int requestCode) {
        startEditFacebookDetails(requestCode);
    }

    protected void finishWithSuccess() {
        // RESULT_OK tells the screen that started this one for a result that sign-in succeeded.
        setResult(RESULT_OK);
        finish();
    }

    protected void onFacebookUserLoaded(User user) {
        // Forwards to onUserReceived, which is empty here and is meant to be overridden.
        onUserReceived(user);
    }

    protected void onUserReceived(User user) {
    }

    /**
     * Alias of showLoading.
     */
    protected void showProgressDialog(String title, String message, boolean cancelable) {
        showLoading(title, message, cancelable);
    }

    /**
     * Alias of hideLoading.
     */
    protected void hideProgressDialog() {
        hideLoading();
    }

    protected void startEditFacebookDetails(int requestCode) {
        Intent intent = new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
        startActivityForResult(intent, requestCode);
    }

    protected void showFacebookLoginError() {
        String msg = getString(R.string.str_login_with_facebook_failed);
        showToast(msg);
    }

    protected void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The result comes back under 7003, which this class's onActivityResult leaves alone.
     */
    protected void startLoginForResult() {
        Intent returnLoginIntent = new Intent(getString(R.string.INTENT_LOGIN));
        startActivityForResult(returnLoginIntent, 7003);
    }

    /**
     * OK dismisses the dialog and then calls action.onClick with a null view, so an action must
     * not use its argument. It cannot be cancelled, by touch or by key.
     */
    protected void showConfirmDialog(String msg, final View.OnClickListener action, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setPositiveButton(context.getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (action != null) {
                    action.onClick(null);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2012 finishes this screen whatever the resultCode is. 7006 and 7007 bring the store
        // picked for a check-in or a redeem, 7005 the receipt photo. Other request codes are
        // ignored here.
        switch (requestCode) {
            case 2012: {
                finish();
                break;
            }
            case 8888: {
                // The Facebook profile goes to the AuthService that asked for it.
                AuthService.onFacebookResult(resultCode, data);
                break;
            }
            case 7005:
                // Receipt photo taken by the camera
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(this.receiptPath)) {
                    String compressedPath = saveCompressedReceipt();

                    // When compression fails, the path of the full-size photo stays in use.
                    if (!TextUtils.isEmpty(compressedPath)) {
                        this.receiptPath = compressedPath;
                    }

                    SharedPreferences pref = getSharedPreferences("current_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.image), this.receiptPath.toString());
                    // commit writes to disk before the next screen is started, so the saved path
                    // is already in the preferences when it opens.
                    editor.commit();

                    //SET IMAGE VALIDATION
                    GalberiaApplication.getInstance().setValidationType(Card.ValidationType.IMAGE);

                    Intent galberiaAnimationIntent = new Intent(
                            getString(R.string.INTENT_GALBERIA_ANIMATION));
                    // The animation screen starts in a new task placed above the device's home
                    // screen, so going back from it leaves the app instead of returning here.
                    galberiaAnimationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    galberiaAnimationIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    startActivity(galberiaAnimationIntent);

                } else {
                    Toast.makeText(this, getString(R.string.PictureNotTaken),Toast.LENGTH_SHORT).show();
                }
                break;
            case 7007:
                if(resultCode == RESULT_OK)
                {
                    SharedPreferences pref = getSharedPreferences("current_user", Context.MODE_PRIVATE);
                    // The store id is read as an int; with none saved it is -1 and is passed on as
                    // the text "-1".
                    int locationId = pref.getInt(getString(R.string.location_id), -1);

                    launchRedeemAnimation(Integer.toString(locationId));
                }
                break;
            case 7006: {
                if(resultCode == RESULT_OK)
                {
                    // Get location id from shared preference
                    SharedPreferences pref = getSharedPreferences("current_user", Context.MODE_PRIVATE);
                    // The chosen store and validation type are read back from preferences, not
                    // from data. An image store leads to the receipt flow, a bar_code store leads
                    // to a barcode scan under 7002 after the profile check, and any other type
                    // does nothing.
                    String locationId = pref.getString(getString(R.string.selectd_location), null);
                    String validationType = pref.getString(getString(R.string.validation_type), null);
                    if(locationId != null && validationType.equals(getString(R.string.validation_image))) {
                        // canCheckin() defaults to isScanCapable(); when it is false, the same
                        // multiple-check-in alert as startBarcodeScan is shown.
                        boolean validCheckin = canCheckin();
                        if(validCheckin)
                        {
                            // A null depositAmount clears the saved price, because putString with
                            // null removes the key.
                            startReceiptValidation(data, null);
                        }
                        else
                        {
                            AlertDialog.Builder alertDialogueBuilder = new AlertDialog.Builder(this);
                            alertDialogueBuilder.setTitle(getString(R.string.str_rewards));
                            alertDialogueBuilder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
                            alertDialogueBuilder.setCancelable(true);
                            alertDialogueBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialogue = alertDialogueBuilder.create();
                            alertDialogue.show();
                        }
                    } else if (locationId != null && validationType.equals(getString(R.string.bar_code))) {
                        startValidation(Card.ValidationType.BAR_CODE, 7002);
                    }
                }
                break;
            }
        }
    }

    protected void launchRedeemAnimation(String locationId) {
        final Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));

        // Without an id the redeem screen starts with no location_id extra.
        if(locationId != null)
        {
            intent.putExtra(getString(R.string.location_id),locationId);
        }

        startActivity(intent);
    }

    protected void showReceiptPhotoDialog(final DialogInterface.OnClickListener listener) {
        ContextThemeWrapper themedContext;
        // Honeycomb and later get the Holo light dialog theme, older versions a plain light theme.
        // OK runs the listener; Cancel, Back or an outside tap only close the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(
                    this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(
                    this, android.R.style.Theme_Light_NoTitleBar);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        View fullView = LayoutInflater.from(this).inflate(R.layout.dialog_receipt_picture_request, null);
        builder.setView(fullView);

        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.str_Ok), listener);
        builder.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        AlertDialog rewardsDialog = builder.create();
        rewardsDialog.show();

    }

    public void startReceiptValidation(final Intent data, String depositAmount) {
        // Saves depositAmount under the price key before asking for the photo. OK then checks the
        // camera permission, which either opens the camera or requests the permission under 125.
        SharedPreferences pref = this.getSharedPreferences("current_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(this.getString(R.string.price), depositAmount);
        editor.commit();

        showReceiptPhotoDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkCameraPermission();
            }
        });
    }

    protected void checkCameraPermission(){

        // 125 is the code getPermissionIcon maps to the camera icon.
        if(PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            launchCamera();
        } else {
            //Ask for permissions
            requestPermissions(125, new String[]{Manifest.permission.CAMERA});
        }
    }

    protected void launchCamera(){

        // Reuses receipt.jpg in the temp dir: createNewFile leaves an existing file in place, and
        // the camera overwrites it. A failure to create it is caught, and the launch goes on.
        this.prepareTempDir();
        this.receiptFile = new File(this.tempDir, "receipt.jpg");
        try {
            this.receiptFile.createNewFile();
        } catch (Exception ex) {
            if(!GalberiaApplication.getInstance().isDebugMode())
                ex.printStackTrace();
        }
        // Recorded before the camera starts so that case 7005 knows where the photo is; the
        // content URI passed as EXTRA_OUTPUT makes the camera write the full-size image to this
        // file. The authority must match the app's declared FileProvider.
        this.receiptPath = this.receiptFile.getAbsolutePath();
        Uri photoUri = FileProvider.getUriForFile(this, this.getFileProviderAuthority(), this.receiptFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intent, 7005);
    }

    protected void prepareTempDir()
    {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // dir is then used.
        this.tempDir = getExternalFilesDir(getString(R.string.app_dir_temp));
        if(this.tempDir == null) {
            this.tempDir = getFilesDir();
        }
    }

    protected String getFileProviderAuthority() {
        return getString(R.string.app_provider_authority);
    }

    /**
     * Resizes the photo through AppUtils and writes it as JPEG at quality 100 to new_receipt.jpg,
     * in the same directory prepareTempDir chooses, replacing any earlier copy. It returns that
     * file's path, or null when resizing yields no bitmap or any step throws. The stream is closed
     * in finally even if compress fails.
     */
    protected String saveCompressedReceipt() {

        try {
            Bitmap resizedBitmap = AppUtils.resizeBitmapFile(this.receiptPath);
            FileOutputStream out;

            if(resizedBitmap != null) {

                File tempDir = getExternalFilesDir(getString(R.string.app_dir_temp));

                if(tempDir == null) {
                    tempDir = getFilesDir();
                }
                File resizedFile = new File(tempDir, "new_receipt.jpg");
                resizedFile.createNewFile();
                out = new FileOutputStream(resizedFile);
                try {
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    out.flush();
                } finally {
                    out.close();
                }

                return  resizedFile.getAbsolutePath();
            } else {
                return null;
            }

        } catch (Exception ex) {
            if(!GalberiaApplication.getInstance().isDebugMode())
                ex.printStackTrace();
        }

        return null;
    }

    protected void showNotification(String msg, Intent intent, int notificationId) {
        // Lollipop and later use the platform builder with big-text style so long messages expand,
        // titled app_name; older versions use NotificationCompat, titled galberia_app_name.
        // Tapping either notification opens the intent and removes the notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notifyBuilder = new Notification.Builder(this);

            notifyBuilder.setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg).setSmallIcon(R.drawable.launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher))
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                    .setAutoCancel(true);

            Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(notifyBuilder);
            bigStyle.bigText(msg);

            notificationManager.notify(notificationId, bigStyle.build());
        } else {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(BaseActivity.this)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.launcher).setTicker(msg)
                    .setContentTitle((CharSequence) getString(R.string.galberia_app_name))
                    .setContentText(msg)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                    .setAutoCancel(true);

            int mNotificationId = 0;

            mNotifyMgr.notify(mNotificationId, notifyBuilder.build());
        }
    }

    protected Intent getHomeIntent(Context context) {
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME));
        // SINGLE_TOP with CLEAR_TOP brings an existing home instance forward and delivers the
        // intent to its onNewIntent instead of creating it again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // The no-network notice is closed here and in onStop, so it never outlives the screen.
        NoNetworkHandler.dismiss(this);
        super.onDestroy();
    }

    protected SheetDialogFragment createPermissionSheet(String title, String message, String permissionName, String allowButtonText,
                                                        String denyButtonText, int requestCode, int icon, boolean showSettings, boolean showIcon) {
        // Stored before the visibility check, so even a call that shows nothing changes what
        // onRetryPermission will request.
        this.permissionName = permissionName;
        this.requestCode = requestCode;

        // Returns null and shows nothing when a sheet already exists and is visible.
        if (dialogSheet != null && dialogSheet.isVisible()) {
            return null;
        }

        dialogSheet = SheetDialogFragment.newInstance(title,
                message,
                allowButtonText,
                denyButtonText,
                icon,
                showSettings);

        dialogSheet.setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialogSheet);
        dialogSheet.setShowIcon(showIcon);

        /* Display the sheet */
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.add(dialogSheet, null).addToBackStack(null);
        // Allowing state loss lets the sheet be added after the state is saved;
        // executePendingTransactions attaches it before it is returned.
        tr.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        return dialogSheet;
    }

    protected void requestPermissions(int permissionCode, String... permissionName) {
        // Passes the names on as an array to PermissionUtils, with the code the grant result comes
        // back under.
        PermissionUtils.requestPermissions(this, permissionName, permissionCode);
    }

    /**
     * TODO: Classes who use this should implement the following:
     */
    protected void onPermissionDismissed() {
    }

    @Override
    public void onRetryPermission() {
        // Asks again for the permission and code stored by the last createPermissionSheet call.
        requestPermissions(this.requestCode, permissionName);
    }

    @Override
    public void onCancelPermission() {
        onPermissionDismissed();
    }

    @Override
    public void onOpenSettings() {
        openAppSettings();
    }

    protected void openAppSettings() {
        Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page in the system settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        NoNetworkHandler.dismiss(this);
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Locale wrapping applies only from Android N on; earlier versions get the base context as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Set of methods to handle different permissions here
     */
    protected void showCameraPermission(int reqCode) {
        // The deny button offers barcode entry by hand. showSettings is false here and true in the
        // settings variant below, whose allow button reads Settings.
        createPermissionSheet(getString(R.string.permission_camera),
                getString(R.string.rationale_camera_request),
                Manifest.permission.CAMERA,
                getString(R.string.str_allow_permission),
                getString(R.string.str_enter_barcode),
                reqCode,
                getPermissionIcon(reqCode),
                false,
                true);
    }

    protected void showCameraSettingsPermission(int reqCode) {
        createPermissionSheet(getString(R.string.permission_camera),
                getString(R.string.rationale_camera_ask_again),
                Manifest.permission.CAMERA,
                getString(R.string.str_settings),
                getString(R.string.str_enter_barcode),
                reqCode,
                getPermissionIcon(reqCode),
                true,
                true);
    }

    protected void requestStoragePermission() {
        // Code 123 maps to the storage icon; the settings variant below uses the same code.
        dialogSheet = createPermissionSheet(getString(R.string.permission_storage),
                getString(R.string.rationale_storage_request),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.str_allow_permission),
                getString(R.string.str_deny_permission),
                123,
                getPermissionIcon(123),
                false,
                true);
    }

    protected void showStorageSettingsPermission() {
        createPermissionSheet(getString(R.string.permission_storage),
                getString(R.string.rationale_storage_request_ask_again),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.str_settings),
                getString(R.string.str_deny_permission),
                123,
                getPermissionIcon(123),
                true,
                true);
    }

    protected void requestLocationPermission() {
        // Code 122 gives the location icon.
        createPermissionSheet(getString(R.string.permission_location),
                getString(R.string.rationale_ask_location_request),
                Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.str_allow_permission),
                getString(R.string.str_deny_permission),
                122,
                getPermissionIcon(122),
                false,
                true);
    }

    protected void showLocationSettingsPermission() {
        createPermissionSheet(getString(R.string.permission_location),
                getString(R.string.rationale_ask_location_again),
                Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.str_settings),
                getString(R.string.str_deny_permission),
                122,
                getPermissionIcon(122),
                true,
                true);
    }

    protected void requestPhonePermission() {
        // The phone sheets are the only ones built with showIcon false.
        createPermissionSheet(getString(R.string.permission_phone),
                getString(R.string.rationale_ask_phone_state_request),
                Manifest.permission.READ_PHONE_STATE,
                getString(R.string.str_allow_permission),
                getString(R.string.str_deny_permission),
                121,
                getPermissionIcon(121),
                false,
                false);
    }

    protected void showPhoneSettingsPermission() {
        createPermissionSheet(getString(R.string.permission_phone),
                getString(R.string.rationale_ask_phone_state_again),
                Manifest.permission.READ_PHONE_STATE,
                getString(R.string.str_settings),
                getString(R.string.str_deny_permission),
                121,
                getPermissionIcon(121),
                true,
                false);
    }

    /**
     * TODO: This class can be implemented by classes that want to handle key events
     */
    protected Object getKeyHandlerSource() {
        return null;
    }

    protected boolean isKeyHandlingEnabled() {
        return false;
    }

    protected void onMenuKeyPressed() {
    }

    protected void onKeyHandled() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With key handling off, every key goes to the default handling.
        if (!isKeyHandlingEnabled()) {
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu is consumed and passed to onMenuKeyPressed without reaching keyHandler.
            onMenuKeyPressed();
            return true;
        }

        // 2. Handle the key events
        if (keyHandler.handleKey(keyCode, getCurrentFocus())) {
            onKeyHandled();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start; a null source leaves any earlier handler in place.
        Object keyHandlerSource = getKeyHandlerSource();
        if (keyHandlerSource != null) {
            keyHandler = new KeyHandler();
        }
        AppUtils.syncMarketingPnSubscription(this);
    }

    // for news

    /**
     * The promo or popup a screen has to show.
     */
    public enum PopupType {
        SHARE_POPUP
    }

    /**
     * The popup to show for the one asked for; the same one unless the screen says otherwise.
     */
    protected PopupType getPopupType(PopupType popupType) {
        return popupType;
    }

    /**
     * Closes the loading indicator, also a ProgressDialog a screen showed by itself.
     */
    protected void dismissProgressDialog() {
        hideLoading();
        // hideLoading dismisses progressDialog only when spinner mode is off; this second check
        // also covers a dialog shown while spinner mode is on.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hooks of the check-in screens: whether the screen shows the member code and starts scans,
     * whether a check-in is allowed now, and manual entry of the receipt's barcode.
     */
    protected boolean isScannerScreen() {
        return false;
    }

    protected boolean canCheckin() {
        // Defaults to isScanCapable(), so a screen that cannot scan also refuses check-ins.
        return isScanCapable();
    }

    protected void openManualBarcodeEntry() {
        GalberiaApplication.getInstance().setValidationType(Card.ValidationType.BAR_CODE);
        Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
        // The typed code returns in onActivityResult under 7004.
        startActivityForResult(intent, 7004);
    }

    /**
     * Whether the screen's header offers a way back; none by default.
     */
    protected boolean usesBackNavigation() {
        return false;
    }

    protected boolean showsBackButton() {
        return usesBackNavigation();
    }

    protected View getHeaderView() {
        return null;
    }

    /**
     * What a store is picked for: REDEEM comes back to onActivityResult under 7007, with the
     * store's id saved as location_id in the "current_user" preferences.
     */
    public enum NavigationTarget {
        REDEEM
    }

    protected void selectLocation(NavigationTarget target) {
        // The target is not read: every call opens the store list under 7007.
        startActivityForResult(new Intent(getString(R.string.INTENT_STORE_LIST)), 7007);
    }

    // for gift

    /**
     * A scanner a screen runs over its content, such as a card scanner; none until the screen
     * starts one.
     */
    protected interface Scanner {
        boolean isActive();

        void stop();
    }

    /**
     * Null until a screen assigns one.
     */
    protected Scanner scanner;

    /**
     * Stops the screen's scanner; the screens that run one say how.
     */
    protected void stopScanner() {
    }
}
