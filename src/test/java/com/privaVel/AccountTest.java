package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.Profile;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: sign-up, sign-in, forgot password, Facebook sign-in, session expiry and log out,
 * each from the intent that opens its screen, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandInTest {

    @Before
    public void setUp() {
        // the program starts as from the launcher, so its card is loaded when the account screens open
        startProgram(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private Activity openLogin(String from) {
        return Screens.open(app, new Intent(app.getString(R.string.INTENT_LOGIN)).putExtra("From", from));
    }

    private String latestMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Clicks the view, then waits for the message dialog that follows (not a progress dialog). */
    private String messageAfterClick(Activity screen, int view) {
        return Screens.message(Screens.dialogAfterClick(screen, view));
    }

    private JsonObject serverUser(String field, String value) {
        for (JsonElement user : server.state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().has(field) && value.equals(user.getAsJsonObject().get(field).getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void signUpStoresTheMemberAndAsksForTheInviteCode() {
        Activity login = openLogin("SignUp");
        Screens.type(login, R.id.signup_first_name, "Bea");
        Screens.type(login, R.id.signup_last_name, "Cruz");
        Screens.type(login, R.id.signup_email, "bea@example.com");
        Screens.type(login, R.id.signup_password, "secret1");
        login.findViewById(R.id.signup_button).performClick();

        assertEquals(app.getString(R.string.INTENT_INVITE_CODE), Screens.nextStarted(login).getAction());
        assertEquals("Cruz", serverUser("email", "bea@example.com").get("last_name").getAsString());
        User saved = GalberiaApplication.getInstance().getCurrentUser();
        assertEquals("bea@example.com", saved.getEmailId());
        assertEquals(serverUser("email", "bea@example.com").get("authentication_token").getAsString(),
                saved.getAuthTokenWithoutEncoding());
    }

    @Test
    public void theSignUpFormRefusesBadFieldsBeforeAnyRequest() {
        Activity login = openLogin("SignUp");
        Screens.type(login, R.id.signup_first_name, "Bea");
        Screens.type(login, R.id.signup_last_name, "Cruz");
        Screens.type(login, R.id.signup_password, "secret1");
        login.findViewById(R.id.signup_button).performClick();
        assertEquals(app.getString(R.string.str_empty_field, app.getString(R.string.str_email)), latestMessage());

        Screens.type(login, R.id.signup_email, "bea.example.com");
        login.findViewById(R.id.signup_button).performClick();
        assertEquals(app.getString(R.string.str_error_email), latestMessage());

        Screens.type(login, R.id.signup_email, "bea@example.com");
        Screens.type(login, R.id.signup_password, "abc12");
        login.findViewById(R.id.signup_button).performClick();
        assertEquals(app.getString(R.string.info_text_password_short), latestMessage());

        Screens.waitFor(() -> null);
        assertEquals(0, server.state.getAsJsonArray("users").size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInSavesTheMemberAndAsksForHome() {
        JsonObject member = signedInMember();
        GalberiaApplication.getInstance().saveCurrentUser(null, true);
        Activity login = openLogin("LogIn");
        Screens.type(login, R.id.login_email, "Ann@Example.com");
        Screens.type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();

        Intent home = Screens.nextStarted(login);
        assertEquals(app.getString(R.string.INTENT_HOME), home.getAction());
        assertTrue(home.getBooleanExtra("FROMLOGIN", false));
        assertEquals(member.get("authentication_token").getAsString(),
                GalberiaApplication.getInstance().getCurrentUser().getAuthTokenWithoutEncoding());
    }

    @Test
    public void signInRulesWrongPasswordAndIncompleteProfile() {
        JsonObject member = signedInMember();
        GalberiaApplication.getInstance().saveCurrentUser(null, true);
        Activity login = openLogin("LogIn");
        Screens.type(login, R.id.login_email, "ann@example.com");
        Screens.type(login, R.id.login_password, "wrong12");
        assertEquals("Invalid email or password.", messageAfterClick(login, R.id.login_button));
        assertNull(GalberiaApplication.getInstance().getCurrentUser());

        member.addProperty("last_name", "");
        Screens.type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(app.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS), Screens.nextStarted(login).getAction());
    }

    @Test
    public void theEmailFieldShowsItsClearIconWhenFocusedAndATapOnItEmptiesIt() {
        Activity login = openLogin("LogIn");
        android.widget.EditText email = login.findViewById(R.id.login_email);
        Screens.type(login, R.id.login_email, "ann@example.com");
        login.findViewById(R.id.login_password).requestFocus();
        email.requestFocus();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(email.getCompoundDrawables()[2] != null);

        float x = email.getWidth() - 2, y = email.getHeight() / 2f;
        email.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        email.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("", email.getText().toString());
    }

    @Test
    public void forgotPasswordRecordsTheResetOrShowsTheRefusal() {
        signedInMember();
        Activity login = openLogin("LogIn");
        Screens.type(login, R.id.login_email, "nobody@example.com");
        assertEquals("No account uses this email", messageAfterClick(login, R.id.login_forgot_password));

        Screens.type(login, R.id.login_email, "ann@example.com");
        assertEquals(app.getString(R.string.str_password_reset_sent), messageAfterClick(login, R.id.login_forgot_password));
        assertEquals("ann@example.com", server.state.getAsJsonArray("password_resets").get(0).getAsString());
    }

    @Test
    public void facebookSignInCreatesTheMemberFromTheProfile() {
        Activity login = openLogin("LogIn");
        login.findViewById(R.id.LoginHome_BTN_FBSignUp).performClick();
        Intent toFacebook = Screens.nextStarted(login);
        Activity facebook = Robolectric.buildActivity(com.galberia.base.FacebookActivity.class, toFacebook).setup().get();
        Screens.waitFor(() -> facebook.isFinishing() ? true : null);
        shadowOf(login).receiveResult(toFacebook, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        assertEquals(app.getString(R.string.INTENT_INVITE_CODE), Screens.nextStarted(login).getAction());
        JsonObject member = serverUser("fb_uid", Profile.getCurrentProfile().getId());
        assertEquals(Profile.getCurrentProfile().getFirstName(), member.get("first_name").getAsString());
        User saved = GalberiaApplication.getInstance().getCurrentUser();
        assertTrue(saved.isFbUser());
        assertEquals(member.get("authentication_token").getAsString(), saved.getAuthTokenWithoutEncoding());
    }

    @Test
    public void anEndedSessionSignsOutAndSendsHome() {
        signedInMember().remove("authentication_token");
        Activity coupon = Screens.open(app, new Intent(app.getString(R.string.INTENT_COUPON_CODE)));
        Screens.type(coupon, R.id.edittext_coupon_code, "WELCOME5");
        assertEquals(app.getString(R.string.str_authorization_error), messageAfterClick(coupon, R.id.btn_submit));
        assertNull(GalberiaApplication.getInstance().getCurrentUser());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent home = Screens.nextStarted(coupon);
        assertEquals(app.getString(R.string.INTENT_HOME), home.getAction());
        assertFalse(home.getBooleanExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", true));
    }

    @Test
    public void withoutASessionTheDialogOffersLoginOrHome() {
        int[][] choices = {{AlertDialog.BUTTON_POSITIVE, 1}, {AlertDialog.BUTTON_NEGATIVE, 0}};
        for (int[] choice : choices) {
            Activity coupon = Screens.open(app, new Intent(app.getString(R.string.INTENT_COUPON_CODE)));
            assertEquals(app.getString(R.string.str_session_required), latestMessage());
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(choice[0]).performClick();
            Intent home = Screens.nextStarted(coupon);
            assertEquals(app.getString(R.string.INTENT_HOME), home.getAction());
            assertEquals(choice[1] == 1, home.getBooleanExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false));
        }
    }

    @Test
    public void aPromoCodeOpensNewsAndOffersAndCountsOnce() {
        signedInMember();
        Activity coupon = Screens.open(app, new Intent(app.getString(R.string.INTENT_COUPON_CODE)));
        Screens.type(coupon, R.id.edittext_coupon_code, "welcome5");
        assertEquals(server.state.getAsJsonObject("coupons").getAsJsonObject("WELCOME5").get("message").getAsString(),
                messageAfterClick(coupon, R.id.btn_submit));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.INTENT_NEWS_OFFERS), Screens.nextStarted(coupon).getAction());

        assertEquals("This code has already been used", messageAfterClick(coupon, R.id.btn_submit));
    }

    @Test
    public void logOutClearsTheMemberAndEndsTheToken() {
        JsonObject member = signedInMember();
        Activity login = openLogin("LogIn");
        GalberiaApplication.getInstance().logout(login);

        assertNull(GalberiaApplication.getInstance().getCurrentUser());
        assertTrue(Screens.waitFor(() -> member.has("authentication_token") ? null : true));
    }
}
