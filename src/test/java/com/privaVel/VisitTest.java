package com.privaVel;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.Arrays;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a member does after a visit: the feedback and its Facebook post, the survey, the like page,
 * crediting the friend who referred the member, inviting friends; from the intents the app sends,
 * against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitTest extends StandInTest {

    @Before
    public void setUp() {
        signedInMember();
        startProgram(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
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
