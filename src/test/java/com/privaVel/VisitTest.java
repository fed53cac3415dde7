package com.privaVel;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.application.GalberiaApplication;
import com.galberia.amazon.UploadNotificationService;
import com.galberia.amazon.UploadService;
import com.galberia.constants.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a member does after a visit: the feedback with its photo and Facebook post, the survey, the
 * like page, crediting the friend who referred the member, inviting friends; from a check-in's
 * details or the intents the app sends, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitTest extends StandInTest {

    private JsonObject member;
    private JsonObject checkin;

    /**
     * The signed-in member, who visited store 101 before, after two check-ins from the POS: T3 at
     * store 101 (check-in 3), T4 at store 102, whose survey the seed holds; three friends of the
     * member are members too. The program started as from the launcher.
     */
    @Before
    public void setUp() {
        member = signedInMember();
        member.add("checkins", new JsonArray());
        addCheckin(2, null, 101);
        checkin = addCheckin(3, "T3", 101);
        addCheckin(4, "T4", 102);
        member.add("friends", new JsonArray());
        String[][] friends = {{"8", "Bob", "Stone"}, {"9", "Cara", "Diaz"}, {"10", "Cal", "Dent"}};
        for (String[] friend : friends) {
            JsonObject user = new JsonObject();
            user.addProperty("id", friend[0]);
            user.addProperty("first_name", friend[1]);
            user.addProperty("last_name", friend[2]);
            server.state.getAsJsonArray("users").add(user);
            member.getAsJsonArray("friends").add(friend[0]);
        }
        startFromLauncher();
    }

    private JsonObject addCheckin(int id, String transactionId, int store) {
        JsonObject added = checkin(id, 20);
        if (transactionId != null) {
            added.addProperty("transaction_id", transactionId);
        }
        added.addProperty("location_id", store);
        member.getAsJsonArray("checkins").add(added);
        return added;
    }

    /** The details of the POS transaction's check-in, as its push opens them; then what their Next button asks for. */
    private Intent afterCheckin(String transactionId) {
        GalberiaApplication.getInstance().getPreferences().putString(AppConstants.sharedPrefTransactionId, transactionId);
        Activity transaction = Screens.open(app, new Intent(app.getString(R.string.INTENT_TRANSACTION_DETAILS)));
        Activity details = Screens.open(app, Screens.nextStarted(transaction));
        details.findViewById(R.id.btnMoveNext).performClick();
        return Screens.nextStarted(details);
    }

    private Activity openFeedback() {
        Intent feedback = afterCheckin("T3");
        assertEquals(app.getString(R.string.INTENT_GALBERIA_FEEDBACK), feedback.getAction());
        return Screens.open(app, feedback);
    }

    /** Picks a photo of the size from the phone's gallery (its media store) on the feedback screen; the photo's bytes come back. */
    private byte[] pickFromGallery(Activity feedback, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "visit.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Screens.writePicture(app.getContentResolver().openOutputStream(photo), width, height);
        feedback.findViewById(R.id.Feedback_btn_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_tv_gallery).performClick();
        Intent gallery = Screens.nextStarted(feedback);
        assertEquals("image/*", gallery.getType());
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        try (java.io.InputStream in = app.getContentResolver().openInputStream(photo)) {
            return in.readAllBytes();
        }
    }

    /** Runs the feedback's upload as the phone does; then the photo at the URL the check-in's feedback holds on the stand-in's S3. */
    private byte[] uploadedPhoto() {
        runStartedService(UploadNotificationService.class);
        runStartedService(UploadService.class);
        String photoUrl = Screens.waitFor(() -> checkin.has("feedback") && checkin.getAsJsonObject("feedback").has("photo_url")
                ? checkin.getAsJsonObject("feedback").get("photo_url").getAsString() : null);
        return server.objects.get(URI.create(photoUrl).getPath());
    }

    @Test
    public void feedbackStoresTheRatingTextAndUploadedPhotoAndPostsThePhotoOnFacebook() throws Exception {
        Activity feedback = openFeedback();
        feedback.findViewById(R.id.rate_5).performClick();
        assertTrue(((CompoundButton) feedback.findViewById(R.id.Feedback_cb_ShareFB)).isChecked());
        Screens.type(feedback, R.id.Feedback__et_ShareOnFB, "Great coffee");
        byte[] photo = pickFromGallery(feedback, 40, 30);
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();

        Intent next = Screens.nextStarted(feedback);
        assertEquals(app.getString(R.string.INTENT_REFER_FRIEND), next.getAction());
        assertEquals("3", next.getStringExtra("CHECKIN_ID"));
        JsonObject stored = checkin.getAsJsonObject("feedback");
        assertEquals("5.0", stored.get("rating").getAsString());
        assertEquals("Great coffee", stored.get("message").getAsString());
        assertEquals("1", stored.get("republishable").getAsString());
        SharePhotoContent post = (SharePhotoContent) ShareDialog.POSTS.get(ShareDialog.POSTS.size() - 1);
        assertEquals(40, post.getPhotos().get(0).getBitmap().getWidth());
        assertEquals(Profile.ID + "_share_" + ShareDialog.POSTS.size(), stored.get("fb_id").getAsString());

        assertArrayEquals(photo, uploadedPhoto());
    }

    @Test
    public void aPhotoOnlyFeedbackFromTheGalleryOrTheCameraIsCreatedWithThePhoto() throws Exception {
        Activity feedback = openFeedback();
        byte[] photo = pickFromGallery(feedback, 40, 30);
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        assertEquals(app.getString(R.string.INTENT_REFER_FRIEND), Screens.nextStarted(feedback).getAction());
        assertArrayEquals(photo, uploadedPhoto());

        checkin.remove("feedback");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        feedback = openFeedback();
        feedback.findViewById(R.id.Feedback_btn_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_tv_takePhoto).performClick();
        Intent camera = Screens.nextStarted(feedback);
        Screens.writePicture(app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 20, 10);
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        byte[] uploaded = uploadedPhoto();
        assertEquals(20, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
    }

    @Test
    public void aRatingWithAPhotoPickedBeforeTheScreenTurnedIsSentAndMovesOn() throws Exception {
        Intent intent = afterCheckin("T3").setClassName(app, CustomFeedbackActivity.class.getName());
        ActivityController<CustomFeedbackActivity> screen = Robolectric.buildActivity(CustomFeedbackActivity.class, intent).setup();
        byte[] photo = pickFromGallery(screen.get(), 40, 30);
        Activity feedback = screen.recreate().get(); // the phone turns
        feedback.findViewById(R.id.rate_5).performClick();
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        assertEquals(app.getString(R.string.INTENT_REFER_FRIEND), Screens.nextStarted(feedback).getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(photo, uploadedPhoto());
    }

    @Test
    public void theUploadStopsOnceItHasSentThePhoto() throws Exception {
        Activity feedback = openFeedback();
        pickFromGallery(feedback, 40, 30);
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        runStartedService(UploadNotificationService.class);
        UploadService upload = runStartedService(UploadService.class);
        Screens.waitFor(() -> checkin.has("feedback") && checkin.getAsJsonObject("feedback").has("photo_url") ? true : null);
        assertTrue(shadowOf(upload).isStoppedBySelf());
    }

    @Test
    public void aPhotoThatFailsToUploadSendsNoFeedbackWithoutIt() throws Exception {
        server.state.getAsJsonObject("card").remove("aws_bucket_name"); // the card names no bucket for uploads at the next start
        startFromLauncher();
        Activity feedback = openFeedback();
        pickFromGallery(feedback, 40, 30);
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        runStartedService(UploadNotificationService.class);
        runStartedService(UploadService.class);
        assertNull(Screens.waitFor(() -> checkin.has("feedback") ? true : null));
    }

    @Test
    public void feedbackWithoutARatingOrTextIsNotSent() {
        int posts = ShareDialog.POSTS.size();
        Activity feedback = openFeedback();
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        assertEquals(app.getString(R.string.INTENT_REFER_FRIEND), Screens.nextStarted(feedback).getAction());
        assertFalse(checkin.has("feedback"));
        assertEquals(posts, ShareDialog.POSTS.size());
    }

    @Test
    public void aFirstVisitAsksToLikeTheFacebookPageWhichOpensIt() {
        member.getAsJsonArray("checkins").remove(0);
        Intent likePage = Screens.nextStarted(openFeedback());
        assertEquals(app.getString(R.string.INTENT_FB_TWITTER), likePage.getAction());
        Activity like = Screens.open(app, likePage);
        like.findViewById(R.id.like_facebook_page).performClick();
        Intent page = Screens.nextStarted(like);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/privavel", page.getDataString());
    }

    @Test
    public void aCheckinAtAStoreWithASurveyLeadsToTheSurvey() {
        Intent survey = afterCheckin("T4");
        assertEquals(app.getString(R.string.INTENT_CHECKIN_SURVEY), survey.getAction());
        String url = "https://example.com/privavel/survey/102";
        assertEquals(url, survey.getStringExtra("SURVEY_URL_EXTRA"));
        Activity page = Screens.open(app, survey);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Refer_tv_FriendName)).getText().toString());
        }
        return names;
    }

    @Test
    public void referAFriendListsTheFriendsSearchesThemAndCreditsThePick() {
        Activity refer = Screens.open(app, new Intent(app.getString(R.string.INTENT_REFER_FRIEND)).putExtra("CHECKIN_ID", "3"));
        ListView list = refer.findViewById(R.id.Refer_lv_friendlist);
        assertEquals(Arrays.asList("Bob Stone", "Cal Dent", "Cara Diaz"),
                Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 ? names(list) : null));

        Screens.type(refer, R.id.searchTextView, "ca");
        assertEquals(Arrays.asList("Cal Dent", "Cara Diaz"),
                Screens.waitFor(() -> list.getAdapter().getCount() == 2 ? names(list) : null));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        refer.findViewById(R.id.Refer_btn_Done).performClick();

        assertEquals(app.getString(R.string.INTENT_HOME), Screens.nextStarted(refer).getAction());
        assertEquals("9", checkin.get("referred_by").getAsString());
    }

    /** Facebook's app on the phone, which takes shared texts. */
    private void installFacebook() {
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        facebook.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.applicationInfo.nonLocalizedLabel = "Facebook";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
    }

    @Test
    public void inviteFriendsShowsTheCodeCopiesItAndSharesItOnFacebook() {
        Activity invite = Screens.open(app, new Intent(app.getString(R.string.INTENT_INVITE_FRIENDS)));
        assertEquals("ANN7", Screens.text(invite, R.id.InviteFrndInviteCode));
        String offer = "Your friends get 5 points when they sign up with ANN7. Thanks, Ann!";
        assertEquals(offer, Screens.text(invite, R.id.InviteFrndDiscText));

        invite.findViewById(R.id.InviteFrndInviteCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ANN7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.str_code_copied_to_clipboard), Screens.text(invite, R.id.tap));

        installFacebook();
        invite.findViewById(R.id.InviteFrndShare).performClick();
        ListView apps = null;
        for (View view : Screens.visibleViews(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            apps = view instanceof ListView ? (ListView) view : apps;
        }
        View facebook = apps.getAdapter().getView(0, null, apps);
        assertEquals(Arrays.asList("Facebook"), Screens.visibleTexts(facebook));
        apps.performItemClick(facebook, 0, 0);

        assertEquals(app.getString(R.string.fb_share_success), Screens.waitFor(ShadowToast::getTextOfLatestToast));
        ShareLinkContent post = (ShareLinkContent) ShareDialog.POSTS.get(ShareDialog.POSTS.size() - 1);
        assertEquals(offer, post.getQuote());
        assertEquals("https://example.com/privavel", post.getContentUrl().toString());
    }
}
