/*
 * Finishes sign-up for a social-login user by validating and submitting profile fields, filling
 * the form from a User, and routing onward after the result dialog. validateAndSubmit checks the
 * fields in a fixed order and shows only the first failure. It calls updateProfile only when every
 * check passes and a network is available. sendUpdateRequest builds the form map and queues a
 * ProfileUpdateRequest. bindUser fills the fields and locks some of them, both pickers reject
 * future dates, and confirming a non-error alert leads to favourite location, invite code or home.
 */
package com.privaVel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.galberia.FacebookSignUpActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.background.PreferenceStore;
import com.galberia.models.User;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.util.Calendar;
import java.util.HashMap;

public class CustomSignupFacebookActivity extends FacebookSignUpActivity {
    /**
     * Read in setupViews and later used to decide whether the anniversary picker gets a max date.
     */
    private int sdkVersion;
    /**
     * Guards against opening the favourite-location screen more than once.
     */
    boolean navigatedToFavLocation=false;

    @Override
    protected void setupViews() {
        // super runs first so the inherited fields and views exist before anything else uses them.
        super.setupViews();
        sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public void validateAndSubmit() {

        // The first failing check wins. For example, phone "12345" has length 5, which is neither
        // 0 nor 10, so the phone error is shown. An empty phone passes.
        if (fieldValidator.hasEmptyField(emailField, firstNameField)){
            dialogHelper.showMessage(getResources().getString(R.string.info_text_enterallfld));
        } else if (!EmailValidator.isValidName(firstNameField.getText().toString())) {
            dialogHelper.showMessage(getString(R.string.str_error_validfield,getString(R.string.str_fname_hint)));
        } else if (!EmailValidator.isValidName(lastNameField.getText().toString())) {
            dialogHelper.showMessage(getString(R.string.str_error_validfield,getString(R.string.str_lname_hint)));
        } else if (!EmailValidator.isValidEmail(emailField.getText().toString())) {
            dialogHelper.showMessage(getString(R.string.str_error_email));

        } else if (anniversaryView!=null && !EmailValidator.isValidDate(getApplicationContext(),""+anniversaryView.getText(),
                ""+birthdateView.getText(),getApplicationContext().getResources().getString(R.string.dateFormat5))) {
            dialogHelper.showMessage(getApplicationContext().getString(R.string.str_valid_anniversary));
        }else if (phoneField.getText().toString().length()!=0 && phoneField.getText().toString().length()!=10) {
            dialogHelper.showMessage(getResources().getString(R.string.str_error_phone));
        } else if (!AppUtils.isNetworkAvailable(this) ){
            NoNetworkHandler.show(this);
        }else {

            updateProfile();
        }
    }

    @Override
    public void sendUpdateRequest(Response.Listener<User> listener, Response.ErrorListener errorListener) {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String primaryEmail = emailField.getText().toString().trim();
        birthdateValue = birthdateView.getText().toString().trim();
        if(anniversaryView!=null)
            anniversaryValue = anniversaryView.getText().toString().trim();

        // Non-empty dates are converted from the displayed form using dateFormat6 before sending.
        if(birthdateValue.length() > 0 )
            birthdateValue = dateFormatter.convertDate(this, birthdateValue,getResources().getString(R.string.dateFormat6));
        if(anniversaryValue.length() > 0 )
            anniversaryValue = dateFormatter.convertDate(this, anniversaryValue,getResources().getString(R.string.dateFormat6));

        RequestQueue requestQueue = VolleyQueue.getQueue();
        HashMap<String, String> data = new HashMap<>();
        ProfileUpdateRequest.putIfNotNull("first_name", firstName, data);
        ProfileUpdateRequest.putIfNotNull("last_name", lastName, data);
        // When the stored email contains the facebook_email_domain string, the typed email is sent
        // as "secondary_email"; otherwise it is sent as "email".
        if(GalberiaApplication.getInstance().getCurrentUser().getEmailId().contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain )))
            ProfileUpdateRequest.putIfNotNull("secondary_email", primaryEmail, data);
        else
            ProfileUpdateRequest.putIfNotNull("email", primaryEmail, data);
        ProfileUpdateRequest.putIfNotNull("birthday", birthdateValue, data);
        if(anniversaryView!=null && anniversaryValue!=null){
            ProfileUpdateRequest.putIfNotNull("anniversary", anniversaryValue, data);
        }
        // The phone is sent untrimmed, unlike the other text fields.
        ProfileUpdateRequest.putIfNotNull("phone", phoneField.getText().toString(), data);

        // The current time in milliseconds is passed as a string argument.
        userRequest = new ProfileUpdateRequest<User>(this, data, listener, errorListener,
                String.valueOf(System.currentTimeMillis()), null);

        // Goes on the shared Volley queue; listener and errorListener receive the outcome.
        requestQueue.add(userRequest);
    }

    @Override
    public void bindUser(User user) {
        this.user = user;
        // Read later by openInviteCode to decide whether to set SHOW_INVITE_CODE.
        newFacebookSignUp = this.user.isNewFacebookSignUp();
        // The email is shown only when the presentable email is non-null and not the literal
        // "null".
        if (User.getPresentableEmail(user) != null && !User.getPresentableEmail(user).equalsIgnoreCase("null"))
            emailField.setText(User.getPresentableEmail(user));

        // Galberia and upgraded Facebook users can always edit email. Other users can edit it only
        // while their stored email contains the facebook_email_domain string; otherwise it is
        // locked and shows the lock icon.
        if((user.isGalberiaUser() || user.isUpgradedFbUser())){
            emailField.setEnabled(true);
            emailField.setVisibility(View.VISIBLE);
        }else{
            if (user != null && !user.getEmailId().contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain)))
            {
                emailField.setEnabled(false);
                emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
            } else
                emailField.setEnabled(true);
        }

        // An existing birthday is shown in dateFormat5 and locked with the lock icon, and its
        // clear button is hidden.
        if (user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase("null")) {
            birthdateView.setText(dateFormatter.convertDate(this, user.getBirthday(), getResources().getString(R.string.dateFormat5)));
            birthdateView.setEnabled(false);
            birthdateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
            if(clearBirthdateButton!=null)
                clearBirthdateButton.setVisibility(View.GONE);
        }
        if (phoneField != null && user.getPhoneNumber() != null && !user.getPhoneNumber().equalsIgnoreCase("null")) {
            // An existing phone number gets a 14-character length limit before it is shown.
            phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
            phoneField.setText(user.getPhoneNumber());
        }
        // An existing anniversary stays editable and its clear button is shown.
        if (anniversaryView!=null && user.getWeddingAnniversary() != null && !user.getWeddingAnniversary().equalsIgnoreCase("null")){
            anniversaryView.setText(dateFormatter.convertDate(getBaseContext(), user.getWeddingAnniversary(),getResources().getString(R.string.dateFormat5)));
            if(clearAnniversaryButton!=null)
                clearAnniversaryButton.setVisibility(View.VISIBLE);
        }
        // Names are filled only when they are non-null and not the literal "null".
        if(user.getFirstName()!=null && !user.getFirstName().equalsIgnoreCase("null")){
            firstNameField.setText(user.getFirstName());
        }
        if(user.getLastName()!=null && !user.getLastName().equalsIgnoreCase("null")){
            lastNameField.setText(user.getLastName());
        }
    }

    @Override
    protected void setupAnniversaryField() {
        super.setupAnniversaryField();
        // Replaces the click listener set by super with a picker that uses anniversaryListener.
        anniversaryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(CustomSignupFacebookActivity.this
                        , AlertDialog.THEME_HOLO_LIGHT, anniversaryListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH)
                        , c.get(Calendar.DAY_OF_MONTH));
                // The picker opens on today, and on Honeycomb or later today is also its latest
                // selectable date.
                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                }
                datePickerDialog.show();
            }
        });
    }


    private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Callbacks from a picker that is not shown are ignored.
            if (view.isShown()) {
                final Calendar calendar = Calendar.getInstance();
                int Year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // dates after today are rejected
                if ((year > Year) || (monthOfYear > month && year == Year) ||
                        (dayOfMonth > day && year == Year && monthOfYear == month)) {
                    Toast.makeText(CustomSignupFacebookActivity.this, getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
                } else {
                    setBirthdate(year, monthOfYear, dayOfMonth);
                }
            }
        }
    };

    /**
     * Applies the same future-date rule as birthdayListener but stores the date with
     * setAnniversary.
     */
    private DatePickerDialog.OnDateSetListener anniversaryListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (view.isShown()) {
                final Calendar calendar = Calendar.getInstance();
                int Year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // dates after today are rejected
                if ((year > Year) || (monthOfYear > month && year == Year) ||
                        (dayOfMonth > day && year == Year && monthOfYear == month)) {
                    Toast.makeText(CustomSignupFacebookActivity.this, getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
                } else {
                    setAnniversary(year, monthOfYear, dayOfMonth);
                }
            }
        }
    };

    @Override
    protected void showAlert(String title, String message) {
        dialogHelper.showDialog(title, message, false, new DialogHelper.DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String text) {
                // Titles containing "error" in any case close the dialog without navigating.
                if (!title.toLowerCase().contains("error")) {
                    // With no favourite location, a login launch opens the favourite-location
                    // screen once and finishes; any other launch opens the invite code when
                    // doShowInviteCode is true. With a favourite location set, home opens.
                    if(com.privaVel.util.AppUtils.selectFavouriteLocation()==null) {
                        if(getIntent().getBooleanExtra("FROMLOGIN",false)) {
                            if(!navigatedToFavLocation) {
                                openFavLocation();
                                finish();
                            }
                        }
                        else if(getResources().getBoolean(R.bool.doShowInviteCode))
                                        openInviteCode();
                    }else {
                        Intent intent = new Intent(CustomSignupFacebookActivity.this,CustomHomeActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    private void openInviteCode() {
        Intent intent = new Intent(CustomSignupFacebookActivity.this, CustomInviteCodeActivity.class);
        startActivity(intent);
        finish();
        PreferenceStore preferenceHelper = PreferenceStore.getInstance(getApplicationContext());
        // SHOW_INVITE_CODE is stored as true only for users who are not new sign-ups.
        if(!newFacebookSignUp)
            preferenceHelper.putBoolean("SHOW_INVITE_CODE", true);
    }

    private void openFavLocation() {
        Intent intent = new Intent(this,CustomFavLocationActivity.class);
        intent.putExtra("isFromInvite",false);
        startActivity(intent);
        // Set after starting the screen so later confirmations from showAlert do not open it
        // again.
        navigatedToFavLocation=true;

    }
}
