package com.privaVel;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a member does after a visit: the feedback and its Facebook post, the survey, the like page,
 * crediting the friend who referred the member, inviting friends; from the intents the app sends,
 * against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitTest extends StandInTest {

    private JsonObject member;
    private JsonObject checkin;

    /**
     * The signed-in member after a check-in (id 3, 60 points) that may be rated on five faces, with
     * three friends who are members too; the program started as from the launcher.
     */
    @Before
    public void setUp() {
        member = signedInMember();
        checkin = new JsonObject();
        checkin.addProperty("id", 3);
        checkin.addProperty("points", 60);
        checkin.addProperty("location_id", 101);
        checkin.addProperty("created_at", "2026-12-03T10:00:00Z");
        member.add("checkins", new JsonArray());
        member.getAsJsonArray("checkins").add(checkin);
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
        startProgram(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        GalberiaApplication.getInstance().getCurrentUser().setLastCheckinDetails(new Gson().fromJson(
                "{\"checkin_id\":\"3\",\"rating_allowed\":true,\"max_rating\":5}", CheckinDetails.class));
    }

    /** The feedback screen as the check-in details ask for it. */
    private Activity openFeedback(boolean firstVisit) {
        return Screens.open(app, new Intent(app.getString(R.string.INTENT_GALBERIA_FEEDBACK)).putExtra("EXTRA_Checkin_Id", "3")
                .putExtra("EXTRA_Is_First_Galberia", firstVisit).putExtra("EXTRA_Check_Referrals", true));
    }

    @Test
    public void feedbackStoresTheRatingAndTextAndPostsThemOnFacebook() {
        Activity feedback = openFeedback(false);
        feedback.findViewById(R.id.rate_5).performClick();
        assertTrue(((CompoundButton) feedback.findViewById(R.id.Feedback_cb_ShareFB)).isChecked());
        ((EditText) feedback.findViewById(R.id.Feedback__et_ShareOnFB)).setText("Great coffee");
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();

        Intent next = Screens.nextStarted(feedback);
        assertEquals(app.getString(R.string.INTENT_REFER_FRIEND), next.getAction());
        assertEquals("3", next.getStringExtra("CHECKIN_ID"));
        JsonObject stored = checkin.getAsJsonObject("feedback");
        assertEquals("5.0", stored.get("rating").getAsString());
        assertEquals("Great coffee", stored.get("message").getAsString());
        assertEquals("1", stored.get("republishable").getAsString());
        ShareLinkContent post = (ShareLinkContent) ShareDialog.POSTS.get(ShareDialog.POSTS.size() - 1);
        assertEquals("Great coffee", post.getQuote());
        assertEquals(Profile.ID + "_share_" + ShareDialog.POSTS.size(), stored.get("fb_id").getAsString());
    }

    @Test
    public void feedbackWithoutARatingOrTextIsNotSent() {
        int posts = ShareDialog.POSTS.size();
        Activity feedback = openFeedback(false);
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        assertEquals(app.getString(R.string.INTENT_REFER_FRIEND), Screens.nextStarted(feedback).getAction());
        assertFalse(checkin.has("feedback"));
        assertEquals(posts, ShareDialog.POSTS.size());
    }

    @Test
    public void aFirstVisitAsksToLikeTheFacebookPageWhichOpensIt() {
        Intent likePage = Screens.nextStarted(openFeedback(true));
        assertEquals(app.getString(R.string.INTENT_FB_TWITTER), likePage.getAction());
        Activity like = Screens.open(app, likePage);
        like.findViewById(R.id.like_facebook_page).performClick();
        Intent page = Screens.nextStarted(like);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/privavel", page.getDataString());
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

        ((EditText) refer.findViewById(R.id.searchTextView)).setText("ca");
        assertEquals(Arrays.asList("Cal Dent", "Cara Diaz"),
                Screens.waitFor(() -> list.getAdapter().getCount() == 2 ? names(list) : null));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        refer.findViewById(R.id.Refer_btn_Done).performClick();

        assertEquals(app.getString(R.string.INTENT_HOME), Screens.nextStarted(refer).getAction());
        assertEquals("9", checkin.get("referred_by").getAsString());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
        assertEquals("ANN7", text(invite, R.id.InviteFrndInviteCode));
        String offer = "Your friends get 5 points when they sign up with ANN7. Thanks, Ann!";
        assertEquals(offer, text(invite, R.id.InviteFrndDiscText));

        invite.findViewById(R.id.InviteFrndInviteCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ANN7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.str_code_copied_to_clipboard), text(invite, R.id.tap));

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
