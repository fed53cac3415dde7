/*
 * Login and sign-up screen that holds both forms in one layout and toggles which one is visible.
 * The "From" intent extra picks the starting form, and the two toggle buttons switch forms while
 * clearing the fields of the form being hidden. Facebook login registers an AuthService callback,
 * then launches FacebookActivity. A loaded user goes to the invite-code screen if this is a new
 * Facebook sign-up; otherwise the base class's proceedAfterLogin handles it. A result for request
 * code 10 routes to the invite-code or home screen.
 */
package com.privaVel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galberia.LoginSignupActivity;
import com.galberia.base.FacebookActivity;
import com.galberia.models.User;
import com.galberia.utils.AuthService;

public class CustomGalberiaLoginActivity extends LoginSignupActivity {
    /**
     * Value of the "From" extra; "SignUp" opens the sign-up form and any other non-null value
     * opens the login form.
     */
    private String fromScreen;
    /**
     * Set from the loaded Facebook user and decides between the invite-code screen and the normal
     * post-login path.
     */
    private boolean isNewFacebookSignUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login_signup);
        loginView = findViewById(R.id.LoginSignup_VIEW_Login);
        signUpView = findViewById(R.id.LoginSignup_VIEW_SignUp);

        // Facebook Login|SignUp
        facebookLoginManager = new AuthService(this);

        Intent intent = getIntent();
        fromScreen = intent.getStringExtra("From");
        // With no "From" extra, neither view's visibility is touched, so the layout's own defaults
        // apply.
        if(fromScreen != null) {
            if (fromScreen.equals("SignUp")) {
                signUpView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);

                // Focus is cleared first so that requestFocus moves to the newly shown form.
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                signUpView.requestFocus(View.FOCUS_DOWN);
            } else {
                loginView.setVisibility(View.VISIBLE);
                // loginView must be a LinearLayout here, or the cast throws. Only its direct
                // EditText children are emptied; nested ones are not, unlike clearEditTexts.
                LinearLayout layout = (LinearLayout) loginView;
                for (int i = 0; i < ((LinearLayout) loginView).getChildCount(); i++) {
                    View child = ((LinearLayout) loginView).getChildAt(i);
                    if(child instanceof EditText){
                        ((EditText)child).setText("");
                    }
                }
                signUpView.setVisibility(View.GONE);

                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                layout.requestFocus(View.FOCUS_DOWN);
            }
        }
    }

    @Override
    public void onclick_Handler(View v) {
        switch (v.getId()) {
            case R.id.LoginHome_BTN_FBSignUp: {
                startFacebookLogin();

                break;
            }
            // Switches to sign-up and empties every EditText in the login form, however deeply
            // nested.
            case R.id.LoginHome_btn_goto_signup: {

                signUpView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                signUpView.requestFocus(View.FOCUS_DOWN);
                clearEditTexts(loginView);

                break;
            }

            // Switches to login and empties every EditText in the sign-up form.
            case R.id.LoginHome_btn_AlreadyAccntSignIn: {
                loginView.setVisibility(View.VISIBLE);
                signUpView.setVisibility(View.GONE);
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                loginView.requestFocus(View.FOCUS_DOWN);
                clearEditTexts(signUpView);

            }
        }
    }

    @Override
    protected void startFacebookLogin() {
        showProgressDialog(null, getString(R.string.str_FetchingData), false);

        // The callback is registered before FacebookActivity is launched, so the result can reach
        // it. On error the dialog is dismissed and the message is toasted.
        facebookLoginManager.setCallback(new AuthService.AuthCallback() {
            @Override
            public void onSuccess(User user) {
                onFacebookUserLoaded(user);
            }

            @Override
            public void onError(String error) {
                dismissProgressDialog();
                showToast(error);
            }
        });
        launchFacebookActivity();
    }
    @Override
    protected void launchFacebookActivity() {
        Intent intent = new Intent(this, FacebookActivity.class);
        // Request code 8888; this class's onActivityResult acts only on code 10 and leaves the
        // rest to the base class.
        startActivityForResult(intent, 8888);
    }

    @Override
    public void onBackPressed() {
        // While either form is showing, back closes this screen instead of running the base
        // class's handling.
        if (loginView.getVisibility() == View.VISIBLE || signUpView.getVisibility() == View.VISIBLE) {
            finish();

        } else {
            super.onBackPressed();
        }
    }

    private void goHome() {
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToInviteCode() {
        Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onFacebookUserLoaded(User currentUser) {
        // New Facebook sign-ups are sent to the invite-code screen; returning users go through
        // proceedAfterLogin.
        isNewFacebookSignUp = currentUser.isNewFacebookSignUp();
        if (isNewFacebookSignUp) {
            goToInviteCode();
        } else {
            proceedAfterLogin();
        }
    }
    @Override
    protected void openEditFacebookDetails(int facebookId) {
            startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled. RESULT_OK with the invite-code extra set goes to the
        // invite-code screen, plain RESULT_OK goes home, and any other result does nothing.
        if (requestCode == 10) {
            if (data != null && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) && resultCode == RESULT_OK) {
                goToInviteCode();
            } else if (resultCode == RESULT_OK) {
                goHome();
            }
        }
    }

    /**
     * Walks the view tree depth-first and sets every EditText found to empty text. A leaf that is
     * not an EditText is ignored.
     */
    private void clearEditTexts(View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                clearEditTexts(child);
            }
        } else if (v instanceof EditText) {
            ((EditText) v).setText("");
        }
    }
}
