package com.privaVel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.galberia.CheckinDetailsActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Earning points from the program's start: the member's QR code, a scanned or typed receipt code
 * checked in at the API stand-in, a photo of the receipt at a store picked from the scanner's list,
 * the details of a check-in and of a POS transaction, and Back to home.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest extends StandInTest {

    private static final String RECEIPT_CODE = "4006381333931";

    /** The signed-in member's home as the launcher opens it, kept to come back to from the screens above it. */
    private ActivityController<CustomHomeActivity> home;

    /** The signed-in member's home, then the QR screen its Earn button opens; home goes behind it, as on the phone. */
    private QRDisplayCodeActivity openQrScreen() {
        home = Robolectric.buildActivity(CustomHomeActivity.class, startFromLauncher().setClassName(app, CustomHomeActivity.class.getName())).setup();
        shadowOf(home.get()).clearNextStartedActivities();
        home.get().findViewById(R.id.HomeScreen_B_GalberiaEarn).performClick();
        Intent qr = Screens.nextStarted(home.get());
        home.pause().stop();
        return Screens.open(app, qr);
    }

    /** Back from the QR screen, as the phone goes: the screen closes and home comes to the front again, showing these points. */
    private String backToHome(QRDisplayCodeActivity qr, String points) {
        qr.findViewById(R.id.textview_back).performClick();
        assertTrue(qr.isFinishing());
        home.restart().resume();
        return Screens.pointsShown(home.get(), points);
    }

    /** The scanner the QR screen's button asks for, once the member lets the app use the camera. */
    private Intent scanFrom(QRDisplayCodeActivity qr) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        qr.findViewById(R.id.button_scanner).performClick();
        return Screens.nextStarted(qr);
    }

    /** The check-in screen the caller asks for, once it has checked in: the details screen it opens. */
    private CheckinDetailsActivity checkIn(Activity caller) {
        Intent animation = Screens.nextStarted(caller);
        assertEquals(app.getString(R.string.INTENT_GALBERIA_ANIMATION), animation.getAction());
        return Screens.open(app, Screens.nextStarted(Screens.open(app, animation)));
    }

    @Test
    public void theQrCodeIsTheMembersCodeAndBackLeadsHomeToTheMembersPoints() throws Exception {
        memberWithPoints().remove("favourite_locations"); // a new member, with no favourite store yet: home sends them to the invite code
        GalberiaApplication.getInstance().getCurrentUser().setFavouriteLocations(null);
        QRDisplayCodeActivity qr = openQrScreen();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageview_scanner_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("PV0007", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        assertEquals(app.getString(R.string.str_points_earn, "30/100"), backToHome(qr, "30"));
    }

    @Test
    public void aPosTransactionPushedForTheMemberWhileTheQrCodeShowsOpensItsFirstCheckin() throws Exception {
        signedInMember().add("checkins", posCheckin());
        QRDisplayCodeActivity qr = openQrScreen();
        deliver("from", "sender", "u", "8", "t", "T200", "payload", "Your purchase earned 10 points");
        Screens.waitFor(() -> "T200".equals(GalberiaApplication.getInstance().getPreferences().getString(AppConstants.sharedPrefTransactionId)) ? true : null);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(qr).getNextStartedActivity());

        deliver("from", "sender", "u", "7", "t", "T100", "payload", "Your purchase earned 35 points");
        Intent transaction = Screens.nextStarted(qr);
        assertEquals(app.getString(R.string.INTENT_TRANSACTION_DETAILS), transaction.getAction());
        Intent details = Screens.nextStarted(Screens.open(app, transaction));
        assertEquals(app.getString(R.string.INTENT_CHECKIN_DETAILS), details.getAction());
        CheckinDetails checkin = (CheckinDetails) details.getSerializableExtra("EXTRA_Checkin_Detail");
        assertEquals("55", checkin.getCheckinId());
        assertEquals(35, checkin.getPointsEarned());
    }

    /** A check-in the POS recorded for the member under transaction T100. */
    static JsonArray posCheckin() {
        JsonObject checkin = new JsonObject();
        checkin.addProperty("id", 55);
        checkin.addProperty("transaction_id", "T100");
        checkin.addProperty("points", 35);
        checkin.addProperty("location_id", 101);
        checkin.addProperty("created_at", "2026-12-01T10:00:00Z");
        JsonArray checkins = new JsonArray();
        checkins.add(checkin);
        return checkins;
    }

    @Test
    public void aScannedReceiptEarnsPointsOnceAndAUsedCodeLeadsToManualEntry() throws Exception {
        JsonObject member = signedInMember();
        QRDisplayCodeActivity qr = openQrScreen();
        Intent scan = scanFrom(qr);
        com.galberia.CustomZxingCaptureActivity scanner = Screens.open(app, scan);
        Field cameraField = com.galberia.barcodescanner.ZXingScannerView.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scanner.findViewById(R.id.scanner));
        shadowOf(camera).invokePreviewCallback(frameHolding(RECEIPT_CODE, camera.getParameters().getPreviewSize()));
        assertTrue(scanner.isFinishing());
        Screens.returnResult(qr, scan, scanner);

        CheckinDetailsActivity details = checkIn(qr);
        assertEquals("20", Screens.text(details, R.id.txtPointsUpdateMsg));
        assertEquals(RECEIPT_CODE, member.getAsJsonArray("checkins").get(0).getAsJsonObject().get("receipt").getAsString());
        details.findViewById(R.id.btnMoveNext).performClick();
        assertEquals(app.getString(R.string.INTENT_GALBERIA_FEEDBACK), Screens.nextStarted(details).getAction());

        qr.onActivityResult(7002, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", RECEIPT_CODE));
        Activity animation = Screens.open(app, Screens.nextStarted(qr));
        AlertDialog refused = Screens.dialogShown();
        assertEquals("This receipt code has already been used", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.INTENT_MANUAL_BARCODE), Screens.nextStarted(animation).getAction());
        assertEquals(1, member.getAsJsonArray("checkins").size());
        assertEquals(app.getString(R.string.str_points_earn, "20/100"), backToHome(qr, "20"));
    }

    /** A camera preview frame (NV21, luminance first) that shows the EAN-13 code. */
    private static byte[] frameHolding(String code, Camera.Size size) throws Exception {
        BitMatrix barcode = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, size.width, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean black = y >= size.height / 4 && y < size.height / 4 + barcode.getHeight() && barcode.get(x, y - size.height / 4);
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aTypedCodeChecksInAndAnEmptyOneIsRefused() {
        JsonObject member = signedInMember();
        QRDisplayCodeActivity qr = openQrScreen();
        qr.findViewById(R.id.button_manual_barcode).performClick();
        Intent manual = Screens.nextStarted(qr);
        CustomManualBarcodeActivity entry = Screens.open(app, manual);
        entry.findViewById(R.id.view_button_barcode_submit).performClick();
        assertEquals(app.getString(R.string.info_text_blank_barcode_number),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertTrue(!entry.isFinishing());

        Screens.type(entry, R.id.view_edit_text_barcode, "12345670");
        entry.findViewById(R.id.view_button_barcode_submit).performClick();
        Screens.returnResult(qr, manual, entry);
        assertEquals("20", Screens.text(checkIn(qr), R.id.txtPointsUpdateMsg));
        assertEquals("12345670", member.getAsJsonArray("checkins").get(0).getAsJsonObject().get("receipt").getAsString());
    }

    /**
     * The scanner the caller asked for, its list button, the store list's row (none for -1) and Done; once the list closes,
     * its result goes back to the scanner and the scanner's to the caller.
     */
    private CustomFavLocationActivity pickStore(Activity caller, Intent scan, int row) {
        com.galberia.CustomZxingCaptureActivity scanner = Screens.open(app, scan);
        scanner.findViewById(R.id.btnShowList).performClick();
        Intent listIntent = Screens.nextStarted(scanner);
        CustomFavLocationActivity list = Screens.open(app, listIntent);
        if (row >= 0) {
            android.widget.ListView stores = list.findViewById(R.id.lv_fav_loc_list);
            stores.performItemClick(stores.getAdapter().getView(row, null, stores), row, 0);
        }
        list.findViewById(R.id.btn_fav_loc_done).performClick();
        if (list.isFinishing()) {
            Screens.returnResult(scanner, listIntent, list);
            Screens.returnResult(caller, scan, scanner);
        }
        return list;
    }

    /** OK on the receipt dialog the caller shows, the camera's photo: the receipt is uploaded and checked in at the image store 102. */
    private void photographReceipt(Activity caller, JsonObject member) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent camera = Screens.nextStarted(caller);
        while (camera.getAction().equals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            camera = Screens.nextStarted(caller); // home asked for the location at its start
        }
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        java.io.File photo = new java.io.File(app.getExternalFilesDir(app.getString(R.string.app_dir_temp)), "receipt.jpg");
        Screens.writePicture(new java.io.FileOutputStream(photo), 40, 60);
        shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);

        Activity animation = Screens.open(app, Screens.nextStarted(caller));
        runStartedService(com.galberia.amazon.AmazonUploadService.class); // after the beacon tracker home starts
        CheckinDetailsActivity details = Screens.open(app, Screens.nextStarted(animation));

        assertEquals(1, server.objects.size());
        JsonArray checkins = member.getAsJsonArray("checkins");
        JsonObject checkin = checkins.get(checkins.size() - 1).getAsJsonObject();
        assertEquals(server.objects.keySet().iterator().next(), new java.net.URL(checkin.get("receipt").getAsString()).getPath());
        assertEquals("102", checkin.get("location_id").getAsString());
        assertEquals("Your points are added once we have checked your receipt.", Screens.text(details, R.id.text_pending_points));
    }

    @Test
    public void aPhotoOfTheReceiptAtAnImageStoreIsUploadedAndCheckedIn() throws Exception {
        JsonObject member = signedInMember();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CustomHomeActivity home = startAtHome();
        home.onActivityResult(7001, Activity.RESULT_OK, null);
        pickStore(home, Screens.nextStarted(home), 1);
        photographReceipt(home, member);
    }

    @Test
    public void theQrScreensStoreListRefusesNoStoreScansAtABarCodeStoreAndTakesAReceiptPhotoAtAnImageStore() throws Exception {
        JsonObject member = signedInMember();
        QRDisplayCodeActivity qr = openQrScreen();
        CustomFavLocationActivity list = pickStore(qr, scanFrom(qr), 0); // a tap on the favourite, picked as the list opens, leaves none
        assertEquals(app.getString(R.string.str_no_location), Screens.message(Screens.dialogShown()));
        assertTrue(!list.isFinishing());

        pickStore(qr, scanFrom(qr), -1);
        Intent scan = Screens.nextStarted(qr);
        assertEquals(app.getString(R.string.INTENT_SCAN), scan.getAction());
        pickStore(qr, scan, 1);
        photographReceipt(qr, member);
    }
}
