package com.galberia.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.ForgotPasswordRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.AuthService;
import com.galberia.utils.NoNetworkHandler;

/**
 * The email login form of the login screen: email, password, the login button and the forgot-password
 * link, which sends a reset for the email typed. The app's form checks the fields and signs in.
 */
public abstract class LoginView extends LinearLayout {

    protected Context context;
    protected EditText emailField;
    protected EditText passwordField;
    protected DialogHelper messageDialog;
    protected EmailValidator validator = new EmailValidator();
    protected AuthService authService;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        messageDialog = new DialogHelper((Activity) context);
        authService = new AuthService((Activity) context);
        findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.login_forgot_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPasswordReset();
            }
        });
    }

    public abstract void signIn();

    /**
     * After a sign-in: the form's next screen.
     */
    protected abstract void navigateAfterLogin();

    /**
     * Opens home as coming from the login and closes the login screen.
     */
    protected void loadBadgesThenNavigate(Context context) {
        Activity activity = (Activity) context;
        Intent homeIntent = new Intent(activity.getString(R.string.INTENT_HOME));
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("FROMLOGIN", true);
        activity.startActivity(homeIntent);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Asks the server to mail a password reset to the email typed; the answer is shown either way.
     */
    protected void sendPasswordReset() {
        String email = emailField.getText().toString().trim().toLowerCase();
        if (!EmailValidator.isValidEmail(email)) {
            messageDialog.showMessage(context.getString(R.string.str_login_valid_email));
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            NoNetworkHandler.show((Activity) context);
            return;
        }
        VolleyQueue.getQueue().add(new ForgotPasswordRequest<String>(email, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                messageDialog.showMessage(context.getString(R.string.str_password_reset_sent));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageDialog.showMessage(new ApiErrorHandler(error).getBody());
            }
        }, String.valueOf(System.currentTimeMillis())));
    }
}
