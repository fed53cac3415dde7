/*
 * Shows the signed-in user's code as a QR image and lets the user scan a code with the camera or
 * type one by hand, then passes the result to an animation screen. On create, the user's code is
 * drawn into a bitmap and the window brightness is raised. While the screen is resumed, a
 * broadcast receiver listens for check-in broadcasts, and each broadcast or resume runs the check
 * that may open transaction details. Scans and manual entries come back through onActivityResult
 * under request codes 7002 and 7004, where the scanned text becomes the session id and validation
 * is set to barcode. Camera access goes through request code 124 and a stored flag that records a
 * permanent denial.
 */
package com.privaVel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.CheckInPreferences;
import com.galberia.background.JsonParser;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.utils.QrBitmapEncoder;

import java.util.List;

public class QRDisplayCodeActivity extends BaseActivity implements PermissionUtils.PermissionCallbacks {

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach this screen only
     * while it is resumed.
     */
    protected BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCheckinReceived();
        }
    };
    /**
     * Set as a side effect of isCheckinForCurrentUser; holds the last parsed check-in push model,
     * or null when parsing gave nothing.
     */
    protected CheckinDetails checkinDetails;
    private ImageView codeImageView;

    private String qrTag="qrcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_code);
        // A screenBrightness of 1F is the maximum, and setting it on this window's attributes
        // affects only this window while it is shown.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
        codeImageView = (ImageView) findViewById(R.id.imageview_scanner_code);

        // Needs codeImageView found first and a current user present, because showQrCode reads the
        // user's code.
        showQrCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Being offline only shows a notice; the receiver is still registered and the check-in
        // check still runs.
        if (!AppUtils.isNetworkAvailable(this)) {
            NoNetworkHandler.show(this);
        }
        // An exception while registering is only logged, so the screen keeps running without the
        // receiver.
        try {
            registerReceiver(checkinReceiver, new IntentFilter(AppConstants.receiverCheckinIntentFilter));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked right away as well, because a transaction push may have been stored in
        // preferences while the receiver was unregistered.
        onCheckinReceived();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when registration in onResume failed; the catch logs it.
        try {
            unregisterReceiver(checkinReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transaction details open only when POS check-in is enabled in resources, a user is signed
     * in, a transaction push was received and it belongs to that user. Any exception is
     * logged and the screen stays as it is.
     */
    protected void onCheckinReceived() {
        try {
            if (getResources().getBoolean(R.bool.pos_checkin_enabled)) {
                if (GalberiaApplication.getInstance().getCurrentUser() != null) {
                    PreferenceStore p = GalberiaApplication.getInstance().getPreferences();
                    if (p.getBoolean(AppConstants.sharedPrefIsTransactionPushReceived, false)) {
                        if(isCheckinForCurrentUser(p)){
                            startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the stored check-in push model names the current user, or else when the
     * stored user id preference matches. Example: push model user "A", current user "B", stored id
     * "B" gives true through the second check. Both checks call getUserId() on the current user,
     * which onCheckinReceived confirms is non-null first.
     */
    protected boolean isCheckinForCurrentUser(PreferenceStore p) {
        checkinDetails = (CheckinDetails) JsonParser.fromJson(p.getString(AppConstants.sharedPrefCheckinPushModel));
        if (checkinDetails != null) {
            if (GalberiaApplication.getInstance().getCurrentUser().getUserId().equals(checkinDetails.getUserId())) {
                return true;
            }
        }

        String userId = p.getString(AppConstants.sharedPrefUserId);
        if (GalberiaApplication.getInstance().getCurrentUser().getUserId().equals(userId)) {
            return true;
        }
        return false;
    }

    private void showQrCode() {
        // The intent is never started; it only carries the encoding settings (text content, QR
        // format, contents hidden) that QrBitmapEncoder reads to draw the user's code into a
        // bitmap.
        Intent intent = new Intent("com.google.zxing.client.android.ENCODE");

        intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", GalberiaApplication.getInstance().getCurrentUser().getUserCode());
        intent.putExtra("ENCODE_FORMAT", "QR_CODE");
        intent.putExtra("ENCODE_SHOW_CONTENTS", false);
        intent.setClassName(this, "com.google.zxing.client.android.encode.EncodeActivity");

        QrBitmapEncoder qrBitmapEncoder = new QrBitmapEncoder(this, intent);
        Bitmap bitmap = qrBitmapEncoder.encodeAsBitmap();
        codeImageView.setImageBitmap(bitmap);
    }

    /**
     * Dispatches taps by view id: scanner button, help text, manual barcode button and back text;
     * any other id does nothing.
     */
    public void onclick_handler(View v) {
        if (v.getId() == R.id.button_scanner) {
            checkCameraAndScan();
        } else if (v.getId() == R.id.textview_help) {
            NeedHelpActivity.sendTechSupportEmail(this);
        } else if (v.getId() == R.id.button_manual_barcode) {
            // Same steps as openManualBarcodeEntry, except that the stored scan-success flag is
            // removed first.
            GalberiaApplication.getInstance().getPreferences().remove(AppConstants.sharedPrefIsScanSuccessfulPushReceived);
            GalberiaApplication.getInstance().setValidationType(Card.ValidationType.BAR_CODE);
            Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
            intent.putExtra("EXTRA_Intent_From_Zxing", true);
            startActivityForResult(intent, 7004);
        }else if(v.getId() == R.id.textview_back){
            finish();
        }
    }

    /**
     * Clears the scan-success flag, marks validation as barcode and opens the custom capture
     * screen, whose result returns under 7002.
     */
    protected void launchScanner() {
        GalberiaApplication.getInstance().getPreferences().remove(AppConstants.sharedPrefIsScanSuccessfulPushReceived);
        GalberiaApplication.getInstance().setValidationType(Card.ValidationType.BAR_CODE);
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
        intent.setClassName(this, "com.galberia.CustomZxingCaptureActivity");
        startActivityForResult(intent, 7002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 7001 only relaunches the scanner on success; 7002 (camera) and 7004 (manual entry) share
        // the same handling, and canceled results are ignored.
        switch (requestCode) {
            case 7001:
                if (resultCode == RESULT_OK) {
                    launchScanner();
                }
                break;
            case 7002:
                if (resultCode == RESULT_OK) {
                    // A result marked as coming from the location list is passed to the base class
                    // as request 7006 instead of being treated as a scan.
                    if (data.getBooleanExtra("EXTRA_Intent_From_Location_List", false)) {
                        super.onActivityResult(7006, resultCode, data);
                        return;
                    } else {
                        String qrData = data.getStringExtra("SCAN_RESULT");
                        GalberiaApplication.getInstance().setValidationType(Card.ValidationType.BAR_CODE);
                        GalberiaApplication.getInstance().setSessionId(qrData);
                        openAnimation();
                    }
                }

                break;
            case 7004:
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("EXTRA_Intent_From_Location_List", false)) {
                        super.onActivityResult(7006, resultCode, data);
                        return;
                    }
                    String qrData = data.getStringExtra("SCAN_RESULT");
                    GalberiaApplication.getInstance().setValidationType(Card.ValidationType.BAR_CODE);
                    GalberiaApplication.getInstance().setSessionId(qrData);
                    openAnimation();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected void openAnimation() {
        Intent i=new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
        // manual is false for camera scans and manual entries alike from this screen.
        i.putExtra("manual",false);
        startActivity(i);
    }

    @Override
    protected boolean isScannerScreen() {
        return true;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    // Allowed when multiple check-ins are enabled, no check-in was recorded yet, or the visit period has passed
    @Override
    protected boolean canCheckin() {
        // Example: with multiple check-ins off, a check-in 7,200,000 ms ago and a visit period of
        // 3,600,000, the elapsed time is larger, so check-in is allowed; the visit period is
        // compared directly with milliseconds.
        long checkinTime = CheckInPreferences.getInstance().getMultipleCheckInTime();
        if (GalberiaApplication.getInstance().getCurrentUser().isAllowMultiple() || checkinTime < 0 || System.currentTimeMillis() - checkinTime > GalberiaApplication.getInstance().getCurrentCard().getVisitPeriod()) {
            return true;
        }
        return false;
    }

    protected void checkCameraAndScan() {

        // Once onPermissionsDenied has stored a permanent denial, later taps skip the system
        // prompt and go straight to the settings prompt; nothing here clears that flag.
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            launchScanner();
        } else {
            PreferenceStore p = PreferenceStore.getInstance(this);
            if (!p.getBoolean(AppConstants.cameraStateDenied, false)) {
                requestPermissions(124,
                        new String[]{Manifest.permission.CAMERA});
            } else {
                showCameraSettingsPermission(124);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is not checked; only request 124 is routed to PermissionUtils in
        // onRequestPermissionsResult.
        launchScanner();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) {
            PreferenceStore p = PreferenceStore.getInstance(this);
            p.putBoolean(AppConstants.cameraStateDenied, true);
            showCameraSettingsPermission(124);
        } else {
            showToast(getString(R.string.str_permission_denied));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 124 is handed to PermissionUtils, which reports back through the
        // PermissionCallbacks methods of this activity.
        if (requestCode == 124) {
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    protected void openManualBarcodeEntry() {
        GalberiaApplication.getInstance().setValidationType(Card.ValidationType.BAR_CODE);
        Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
        intent.putExtra("EXTRA_Intent_From_Zxing", true);
        startActivityForResult(intent, 7004);
    }
}
