/*
 * Scans barcodes with the camera and returns the code to the calling activity as the "SCAN_RESULT"
 * extra. The camera starts in onResume and stops in onPause, and this activity receives each
 * decoded code through handleResult. QR codes are returned unchanged. Other codes are validated,
 * and valid codes of 8 to 12 characters are left-padded with zeros to 13. Manual entry (request
 * 7004) and the store list (request 7006) are opened for a result, and onActivityResult turns each
 * reply into this activity's own result before finishing.
 */
package com.galberia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dialog.DialogButtonListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galberia.application.GalberiaApplication;
import com.galberia.barcodescanner.ZXingScannerView;
import com.galberia.config.LocaleContextWrapper;
import com.galberia.constants.AppConstants;
import com.galberia.models.BusinessLocation;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.util.ArrayList;

public class CustomZxingCaptureActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    protected ZXingScannerView scannerView;
    protected View manualButton = null;
    protected View showListButton;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.capture);
        // Keeps the display on while the camera preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scannerView = (ZXingScannerView) findViewById(R.id.scanner);
        setupButtons();
    }

    protected void checkCameraPermission() {
        if (!AppUtils.isNetworkAvailable(this)) {
            NoNetworkHandler.show(this);
        }
    }

    protected void setupButtons() {
        manualButton = findViewById(R.id.btnBarcodeManual);
        showListButton = findViewById(R.id.btnShowList);
        // If the layout has no manual button, setOnClickListener throws a NullPointerException,
        // which is caught here so the screen still opens.
        try {
            manualButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openManualBarcodeEntry();
                }
            });
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) e.printStackTrace();
        }
        // The list button is optional in the layout, and it is hidden unless the current card has
        // a location validated by image.
        if (showListButton != null) {
            hideListButtonIfUnvalidated();
            showListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentStoreList = new Intent(getString(R.string.INTENT_STORE_LIST));
                    intentStoreList.putExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", true);
                    startActivityForResult(intentStoreList, 7006);
                }
            });
        }
    }

    /**
     * Reads the current card from the application singleton, so a card must already be selected
     * before this screen opens.
     */
    protected void hideListButtonIfUnvalidated() {
        ArrayList<BusinessLocation> businessLocationList = GalberiaApplication.getInstance().getCurrentCard().getBusinessLocation();
        boolean isValidationByImage = false;
        // The loop does not stop at the first match, but one image-validated location is enough to
        // keep the button visible. An empty list leaves the flag false and hides the button.
        for (int i = 0; i < businessLocationList.size(); i++) {
            BusinessLocation businessLocation = businessLocationList.get(i);
            if (businessLocation.getValidationType().equalsIgnoreCase(AppConstants.image)) {
                isValidationByImage = true;
            }
        }
        if (!isValidationByImage) {
            showListButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case 7004:
                if (resultCode == RESULT_OK) {
                    intent.putExtra("SCAN_RESULT", intent.getStringExtra("SCAN_RESULT"));
                    // Only the manual-entry path sets "manual" to true; scanned results in
                    // handleResult never set it.
                    intent.putExtra("manual", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case 7006:
                if (resultCode == RESULT_OK) {
                    // A fresh intent is built, so any data returned by the store list is dropped
                    // and only the location-list flag reaches the caller.
                    Intent data = new Intent();
                    data.putExtra("EXTRA_Intent_From_Location_List", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the no-network notice when there is no connection, but scanning still starts
        // either way.
        checkCameraPermission();
        startScanner();
    }

    protected void startScanner() {
        // Any unchecked exception from the scanner is treated as a camera permission problem. Any
        // other exception is reported as a camera framework error.
        try {
            scannerView.setResultHandler(this);
            scannerView.startCamera(this);
        } catch (RuntimeException rex) {
            showCameraPermissionDialog();
        } catch (Exception e) {
            showCameraFrameworkErrorDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // A failure to stop the camera is swallowed so that onPause always completes.
            scannerView.stopCamera();
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        NoNetworkHandler.dismiss(this);
        super.onDestroy();
    }

    @Override
    public void handleResult(Result result) {
        String text = result.getText();

        // QR codes bypass the validation and padding applied to other formats.
        final boolean isQRCode = result.getBarcodeFormat().equals(BarcodeFormat.QR_CODE);
        if (isQRCode) {
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // The length is taken from the raw scanned text, before any padding.
            final int len = text.length();
            if (!AppUtils.isValidBarcode(text)) {
                // display barcode format error
                AppUtils.showConfirmDialog(
                        this,
                        getString(R.string.str_Error),
                        getString(R.string.str_invalid_barcode),
                        getString(R.string.str_Rescan_btn_text),
                        getString(R.string.str_enter_barcode_manually),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // rescan
                                setResult(9134);
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // enter manually
                                if (manualButton != null) manualButton.performClick();
                            }
                        },
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true consumes every key while the dialog is open. Back
                                // finishes without setting a result here.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    finish();
                                }
                                return true;
                            }
                        }
                );
                return;
            } else {
                // pad to 13 digits with leading zeros
                switch (len) {
                    // Example: the 12-character code 036000291452 becomes 0036000291452. Lengths
                    // outside 8 to 12, including 13, pass through unchanged.
                    case 8:
                        text = "00000" + text;
                        break;
                    case 9:
                        text = "0000" + text;
                        break;
                    case 10:
                        text = "000" + text;
                        break;
                    case 11:
                        text = "00" + text;
                        break;
                    case 12:
                        text = "0" + text;
                        break;
                    default:
                        break;
                }
            }
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, data);
            finish();
        }
    }


    public void showCameraFrameworkErrorDialog() {
        // Not cancelable, so only its buttons close it. The positive button falls back to manual
        // entry.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.str_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openManualBarcodeEntry();
            }
        });
        builder.setNegativeButton(R.string.button_ok, new DialogButtonListener(this));
        builder.show();
    }

    protected void openManualBarcodeEntry() {
        // Request code 7004 routes the reply to the manual branch of onActivityResult.
        Intent i = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
        i.putExtra("EXTRA_Intent_From_Zxing", true);
        startActivityForResult(i, 7004);
    }

    public void showCameraPermissionDialog() {
        // Same layout as the framework error dialog, but with the permission message.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.msg_camera_permission_disable_bug));
        builder.setNegativeButton(R.string.button_ok, new DialogButtonListener(this));
        builder.setPositiveButton(R.string.str_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openManualBarcodeEntry();
            }
        });
        builder.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale wrapper is applied only on API 24 (N) and above; older versions keep the
        // plain context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrap(base));
        } else {
            super.attachBaseContext(base);
        }
    }
}
