/*
 * Presents one layout with three panels (home, login and sign-up) and keeps exactly one of them
 * visible through click handlers and the back button. Facebook sign-in runs through a separate
 * activity under request code 8888, with an AuthService callback registered beforehand. It
 * finishes with RESULT_OK after login, or with an invite-code flag for a new Facebook sign-up, and
 * otherwise hands off to proceedAfterLogin.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.application.Analytics;
import com.galberia.base.FacebookActivity;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;
import com.galberia.utils.AuthService;
import com.galberia.utils.NoNetworkHandler;

public class LoginSignupActivity extends BaseActivity {

    protected AuthService facebookLoginManager;

    @Override
    protected View getContentView() {
        return null;
    }

    protected View homeView;
    protected View loginView;
    protected View signUpView;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        initViews();
    }

    protected void initViews() {
        setContentView(R.layout.activity_login_signup);
        homeView = findViewById(R.id.LoginSignup_VIEW_Home);
        loginView = findViewById(R.id.LoginSignup_VIEW_Login);
        signUpView = findViewById(R.id.LoginSignup_VIEW_SignUp);
        // The AuthService is created once per view setup and is reused by every Facebook login
        // attempt.
        facebookLoginManager = new AuthService(this);
        AppUtils.hideKeyboard(this, homeView);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Shared click handler for the home buttons. Two different buttons both lead to the login
     * panel.
     */
    public void onclick_Handler(View view) {
        // on_click method of views
        if (view.getId() == R.id.LoginHome_BTN_FBSignUp) {
            startFacebookLogin();
        } else if (view.getId() == R.id.LoginHome_BTN_CreateAccount) // Show SignUp view
        {
            signUpView.setVisibility(View.VISIBLE);
            homeView.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            // Clearing the old focus first lets the newly shown panel take focus before the
            // keyboard is toggled.
            signUpView.requestFocus(View.FOCUS_DOWN);
            AppUtils.toggleKeyboard(this, signUpView);
        } else if (view.getId() == R.id.LoginHome_BTN_LoginExistingAccnt || view.getId() == R.id.LoginHome_btn_AlreadyAccntSignIn) {
            loginView.setVisibility(View.VISIBLE);
            signUpView.setVisibility(View.GONE);
            homeView.setVisibility(View.GONE);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            loginView.requestFocus(View.FOCUS_DOWN);
            AppUtils.toggleKeyboard(this, loginView);
        }
    }

    /**
     * The callback must be set before the Facebook activity launches, so a success reaches
     * onFacebookLoginSuccess. Errors currently have no handling in the callback.
     */
    protected void startFacebookLogin() {
        String progressMessage = getString(R.string.str_FetchingData);
        showLoading(null, progressMessage, false);
        facebookLoginManager.setCallback(new AuthService.AuthCallback() {
            @Override
            public void onSuccess(User user) {
                onFacebookLoginSuccess();
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
        launchFacebookActivity();
    }

    protected void launchFacebookActivity() {
        Intent i = new Intent(this, FacebookActivity.class);
        // Request code 8888 matches the value passed to requireFacebookDetails in
        // onFacebookLoginSuccess.
        startActivityForResult(i, 8888);
    }

    @Override
    public void onBackPressed() {
        // Back returns from the login or sign-up panel to home, and it leaves the activity only
        // when home is already showing.
        if (loginView.getVisibility() == View.VISIBLE || signUpView.getVisibility() == View.VISIBLE)
            showOnlyView(homeView);
        else
            super.onBackPressed();
    }

    /**
     * Hides all three panels and then shows the given one.
     */
    protected void showOnlyView(View view) {
        loginView.setVisibility(View.GONE);
        signUpView.setVisibility(View.GONE);
        homeView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    protected void onFacebookLoginSuccess() {
        boolean requireFacebookDetails = requireFacebookDetails(8888);
        if (requireFacebookDetails) {
            setResult(RESULT_OK);
            finish();
        } else {
            proceedAfterLogin();
        }
    }

    @Override
    protected void onUserReceived(User user) {
        // A new Facebook sign-up finishes with the invite-code flag, and an existing user
        // continues through proceedAfterLogin.
        if (user.isNewFacebookSignUp()) {
            Intent intentResult = new Intent();
            intentResult.putExtra("EXTRA_Intent_From_Invite_Code", true);
            setResult(RESULT_OK, intentResult);
            finish();
        } else
            proceedAfterLogin();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logEvent(getString(R.string.ga_Screen_Login), null);
    }

    @Override
    protected void onDestroy() {
        NoNetworkHandler.dismiss(this);
        super.onDestroy();
    }

    @Override
    protected void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
