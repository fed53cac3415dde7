/*
 * Login form view that masks the password, lets an eye icon unmask it, and signs the user in.
 * signIn validates the fields, then login sends the request only when the network is available. On
 * success navigateAfterLogin sends users who need profile completion to the edit-details screen
 * and passes everyone else to loadBadgesThenNavigate; errors appear in the message dialog.
 */
package com.privaVel.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.privaVel.CustomGalberiaLoginActivity;
import com.privaVel.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EmailValidator;
import com.galberia.constants.AppConstants;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;
import com.galberia.utils.AuthService;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.views.LoginView;

public class CustomGalberiaLoginView extends LoginView implements View.OnClickListener {

    /**
     * Its tag holds the current mode as the string Visible or Invisible; a tag must be present
     * before the first tap, because a null tag makes getTag().equals throw.
     */
    ImageView passwordToggle;

    public CustomGalberiaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        passwordToggle = (ImageView) findViewById(R.id.view_password_toggle);
        passwordToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved so the caret can be put back where it was once the input type has been
                // swapped.
                int cursorPosition = passwordField.getSelectionEnd();

                if (passwordToggle.getTag().equals("Visible")) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.eye_hide_icon);
                    passwordToggle.setTag("Invisible");
                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordToggle.setImageResource(R.drawable.eye_icon);
                    passwordToggle.setTag("Visible");
                }
                // Re-applied because setInputType replaces the typeface when the field enters or
                // leaves a password type.
                setExternalFonts(passwordField);
                passwordField.setSelection(cursorPosition);
            }
        });

        // All three callbacks are empty, so this watcher has no effect on the field.
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The field starts masked; the font is set last because the input type change above resets
        // the typeface.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setExternalFonts(passwordField);

    }

    /**
     * Reads the asset path from a string resource and loads a new Typeface on each call;
     * createFromAsset throws if that asset is missing.
     */
    public void setExternalFonts(EditText editText) {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), context.getString(R.string.font_header_bold));
        editText.setTypeface(font);
    }

    @Override
    protected void navigateAfterLogin() {
        // Users missing profile details go to the edit-details screen. The stored preference
        // records that they came from this login. The context must be a CustomGalberiaLoginActivity.
        if (GalberiaApplication.getInstance().needsProfileCompletion(GalberiaApplication.getInstance().getCurrentUser())) {
            GalberiaApplication.getInstance().getPreferences().putString(AppConstants.sharedPrefCheckForCurrentUser, context.getResources().getString(R.string.str_galberia_user_login));
            ((Activity) context).startActivity(new Intent(context.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
            ((CustomGalberiaLoginActivity) context).finish();
        } else {
            loadBadgesThenNavigate(context);
        }
    }

    /**
     * Opens the home screen by its action string with FROMLOGIN set to true; the current activity
     * is not finished here.
     */
    private void goToHome() {
        Intent homeIntent = new Intent(context.getString(R.string.INTENT_HOME));
        homeIntent.putExtra("FROMLOGIN", true);
        context.startActivity(homeIntent);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.btnCancel) {
            goToHome();
        }
    }


    @Override
    public void signIn() {
        //validate the fields
        if (validator.hasEmptyField(emailField, passwordField)) {
            messageDialog.showMessage(getResources().getString(R.string.info_text_enterallfld));
            return;
        }
        //get the email id
        String email = emailField.getText().toString().toLowerCase();
        if (!EmailValidator.isValidEmail(email)) {
            messageDialog.showMessage(context.getString(R.string.str_login_valid_email));
            return;
        }
        final String password = passwordField.getText().toString();
        // login installs an equivalent callback of its own, so this one is replaced before the
        // request is made.
        authService.setCallback(new AuthService.AuthCallback() {
            @Override
            public void onSuccess(User user) {
                navigateAfterLogin();
            }

            @Override
            public void onError(String error) {
                messageDialog.showMessage(error);
            }
        });
        login(email, password);

    }

    private void login(final String email, final String password) {
        authService.setCallback(new AuthService.AuthCallback() {
            @Override
            public void onSuccess(User user) {
                navigateAfterLogin();
            }

            @Override
            public void onError(String error) {
                messageDialog.showMessage(error);
            }
        });
        // When offline, no request is sent and the no-network handler is shown instead; the
        // context must be an Activity for that cast.
        if (AppUtils.isNetworkAvailable(context)) {
            authService.login(email, password);
        } else {
            NoNetworkHandler.show((Activity) context);
        }
    }

}
