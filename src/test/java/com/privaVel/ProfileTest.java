package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile jobs: completing a profile, the invite code, the favourite store, editing the
 * profile, and the info, need-help and membership screens, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandInTest {

    @Test
    public void aMemberWithoutALastNameCompletesTheProfileFromTheLauncher() {
        JsonObject member = signedInMember();
        member.addProperty("last_name", "");
        User.saveUser("{\"id\":\"7\",\"email\":\"ann@example.com\",\"first_name\":\"Ann\",\"last_name\":\"\","
                + "\"favourite_locations\":\"101\",\"authentication_token\":\"token7\"}", User.LoginType.GALBERIA, null);
        Intent completion = startFromLauncher();
        assertEquals(app.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS), completion.getAction());
        Activity form = Screens.open(app, completion);
        assertEquals("Ann", Screens.text(form, R.id.LoginHome_et_FirstNamePunchAcnt));

        assertEquals(app.getString(R.string.str_error_validfield, app.getString(R.string.str_lname_hint)),
                Screens.message(Screens.dialogAfterClick(form, R.id.LoginHome_btn_SignUp)));
        assertEquals("", member.get("last_name").getAsString());

        Screens.type(form, R.id.LoginHome_et_LastNamePunchAcnt, "Lee");
        Screens.type(form, R.id.LoginHome_et_PhonePunchAcnt, "5550102030");
        AlertDialog saved = Screens.dialogAfterClick(form, R.id.LoginHome_btn_SignUp);
        assertEquals(app.getString(R.string.profile_updted), Screens.message(saved));
        assertEquals("Lee", member.get("last_name").getAsString());
        assertEquals("5550102030", member.get("phone").getAsString());
        assertFalse(com.galberia.application.GalberiaApplication.getInstance().needsProfileCompletion(
                com.galberia.application.GalberiaApplication.getInstance().getCurrentUser()));

        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CustomHomeActivity.class.getName(), Screens.nextStarted(form).getComponent().getClassName());
    }

    @Test
    public void infoShowsTheDisclaimerAndItsTermsLinkOpensTheBrowser() {
        startFromLauncher();
        Activity info = Screens.open(app, new Intent(app.getString(R.string.INTENT_INFO)));
        JsonObject card = server.state.getAsJsonObject("card");
        assertEquals(card.get("app_disclaimer").getAsString(),
                Screens.text(info, R.id.Info_tv_AppDisclaimer));
        info.findViewById(R.id.txt_term).performClick();
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(card.get("terms_and_conditions_url").getAsString(), browser.getDataString());
    }

    /** The e-mail the chooser offers, with its address and the details in its text. */
    private static Intent chosenMail(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void needHelpAndMembershipDetailsMailSupportWithTheDeviceAndAppDetails() {
        signedInMember();
        startFromLauncher();
        Activity help = org.robolectric.Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        help.findViewById(R.id.app_tech_support_button).performClick();
        Intent mail = chosenMail(help);
        assertEquals(app.getString(R.string.user_feedback_mail_id), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String detail : new String[]{"User: ann@example.com", "Device: " + android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL,
                "App version: 1.0", "Environment : Live"}) {
            assertTrue(detail + " in " + text, text.contains(detail));
        }

        Activity membership = org.robolectric.Robolectric.buildActivity(MembershipDetailsActivity.class).setup().get();
        TextView sendMail = membership.findViewById(R.id.membership_detail_send_mail_text_view);
        assertEquals("Questions? Send us an email", sendMail.getText().toString());
        Screens.type(membership, R.id.membership_detail_phone_edit_text, " 12345 ");
        membership.findViewById(R.id.membership_detail_submit_button).performClick();
        assertEquals(app.getString(R.string.str_invalid_phone_number), Screens.message(ShadowAlertDialog.getLatestDialog()));
        sendMail.performClick();
        assertEquals(text, chosenMail(membership).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anotherMembersInviteCodeIsAcceptedAndAnUnknownOneShowsTheError() {
        JsonObject member = signedInMember();
        JsonObject friend = new JsonObject();
        friend.addProperty("id", "8");
        friend.addProperty("email", "bo@example.com");
        friend.addProperty("referral_code", "BO2024");
        server.state.getAsJsonArray("users").add(friend);
        startFromLauncher();
        Activity invite = Screens.open(app, new Intent(app.getString(R.string.INTENT_INVITE_CODE)));
        assertEquals(CustomFavLocationActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());

        Screens.type(invite, R.id.edittext_invite_code, "NOPE1");
        assertEquals("This invite code is not valid", Screens.message(Screens.dialogAfterClick(invite, R.id.btn_submit)));
        assertFalse(member.has("invite_code"));

        Screens.type(invite, R.id.edittext_invite_code, "bo2024");
        AlertDialog accepted = Screens.dialogAfterClick(invite, R.id.btn_submit);
        assertEquals(app.getString(R.string.str_invite_code_success), Screens.message(accepted));
        assertEquals("bo2024", member.get("invite_code").getAsString());
        accepted.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.INTENT_HOME), Screens.nextStarted(invite).getAction());
    }

    /** The texts of the list's rows: each store's name and distance. */
    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvStoreName)).getText() + " " + ((TextView) row.findViewById(R.id.tvDistance)).getText());
        }
        return rows;
    }

    @Test
    public void theFavouriteStorePickerListsTheStoresByDistanceSearchesAndSavesThePick() {
        JsonObject member = signedInMember();
        startFromLauncher();
        android.location.Location here = new android.location.Location("test");
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        com.galberia.application.GalberiaApplication.getInstance().setLastLocation(here);
        Activity invite = Screens.open(app, new Intent(app.getString(R.string.INTENT_INVITE_CODE)));
        Activity picker = org.robolectric.Robolectric.buildActivity(CustomFavLocationActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.lv_fav_loc_list);
        assertEquals(java.util.Arrays.asList("PrivaVel Downtown 0.0 mi", "PrivaVel Riverside 3.3 mi"), rows(list));

        Screens.type(picker, R.id.searchTextView, "river");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("PrivaVel Riverside 3.3 mi"), rows(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        picker.findViewById(R.id.btn_fav_loc_done).performClick();
        assertEquals("102", Screens.waitFor(() -> picker.isFinishing() ? member.get("favourite_locations").getAsString() : null));
    }

    @Test
    public void editedNameAndBirthdayAreStoredAndShownOnReopening() {
        JsonObject member = signedInMember();
        startFromLauncher();
        Activity edit = Screens.open(app, new Intent(app.getString(R.string.INTENT_EDIT_PROFILE)));
        Screens.type(edit, R.id.editTxt_edit_FirstNamePunchAcnt, "Annie");
        edit.findViewById(R.id.LoginHome_et_Birthdate).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(1990, 4, 17);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.profile_updted), Screens.message(Screens.dialogAfterClick(edit, R.id.btnUpdateUser)));
        assertEquals("Annie", member.get("first_name").getAsString());
        assertEquals("1990-05-17", member.get("birthday").getAsString());

        Activity reopened = Screens.open(app, new Intent(app.getString(R.string.INTENT_EDIT_PROFILE)));
        assertEquals("Annie", Screens.text(reopened, R.id.editTxt_edit_FirstNamePunchAcnt));
        TextView birthday = reopened.findViewById(R.id.LoginHome_et_Birthdate);
        assertEquals("05/17/1990", birthday.getText().toString());
        assertFalse(birthday.isEnabled());
    }

    /** Answers the screen's last request for a result with the given answer, as the phone does. */
    private static void answer(Activity screen, int resultCode, Intent result) {
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, resultCode, result);
    }

    /** Crops on the cropper the screen opened and hands the crop back; the upload the screen starts then comes back. */
    private Intent cropAndUpload(Activity edit) {
        Activity cropper = org.robolectric.Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class,
                shadowOf(edit).peekNextStartedActivityForResult().intent).setup().get();
        Screens.visibleButton(cropper.getWindow().getDecorView()).performClick();
        shadowOf(app).clearStartedServices();
        answer(edit, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent upload = shadowOf(edit).getNextStartedService();
        assertEquals(com.galberia.amazon.AmazonUploadService.class.getName(), upload.getComponent().getClassName());
        return upload;
    }

    @Test
    public void aCameraOrGalleryPhotoIsCroppedUploadedAndItsUrlStoredOnTheMember() throws Exception {
        JsonObject member = signedInMember();
        startFromLauncher();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity edit = Screens.open(app, new Intent(app.getString(R.string.INTENT_EDIT_PROFILE)));
        edit.findViewById(R.id.edit_profile_image).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);

        android.net.Uri output = shadowOf(edit).peekNextStartedActivityForResult().intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        Screens.writePicture(app.getContentResolver().openOutputStream(output), 200, 100);
        answer(edit, Activity.RESULT_OK, null);
        Intent upload = cropAndUpload(edit);
        org.robolectric.Robolectric.buildService(com.galberia.amazon.AmazonUploadService.class, upload).create().get()
                .onStartCommand(upload, 0, 1);
        String url = Screens.waitFor(() -> member.has("avatar_remote_url") ? member.get("avatar_remote_url").getAsString() : null);
        byte[] stored = server.objects.get(android.net.Uri.parse(url).getPath());
        android.graphics.Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(160, uploaded.getWidth());
        assertEquals(80, uploaded.getHeight());
        assertEquals(url, Screens.waitFor(() -> com.galberia.application.GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl()));

        edit.findViewById(R.id.edit_profile_image).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        java.io.File photo = new java.io.File(app.getCacheDir(), "gallery.png");
        Screens.writePicture(new java.io.FileOutputStream(photo), 100, 50);
        answer(edit, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        String cropped = cropAndUpload(edit).getStringExtra("EXTRA_Media_Uri");
        assertEquals(80, android.graphics.BitmapFactory.decodeFile(cropped).getWidth());
    }

    @Test
    public void aPhotoUploadThatFailsSaysSoAndTakesTheLoadingAway() throws Exception {
        signedInMember();
        startFromLauncher();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity edit = Screens.open(app, new Intent(app.getString(R.string.INTENT_EDIT_PROFILE)));
        edit.findViewById(R.id.edit_profile_image).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        java.io.File photo = new java.io.File(app.getCacheDir(), "gallery.png");
        Screens.writePicture(new java.io.FileOutputStream(photo), 100, 50);
        answer(edit, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        Intent upload = cropAndUpload(edit);

        server.stop();
        org.robolectric.Robolectric.buildService(com.galberia.amazon.AmazonUploadService.class, upload).create().get()
                .onStartCommand(upload, 0, 1);
        assertEquals("Amazon image upload failed.", Screens.waitFor(org.robolectric.shadows.ShadowToast::getTextOfLatestToast));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
