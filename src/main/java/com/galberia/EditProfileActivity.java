/*
 * Lets the signed-in user edit first and last name, email, phone, birthdate, anniversary and, when
 * a boolean resource allows it, the profile picture. initViews fills the fields from the inherited
 * currentUser and locks any date that is already stored. The update button runs validateAndSubmit,
 * which calls hasProfileChanges, then validateInput, then updateProfile; updateProfile sends a
 * ProfileUpdateRequest on the shared Volley queue. A new picture comes from the camera or the
 * gallery through onActivityResult into uploadImage, which starts an upload service. That service
 * reports back by broadcast to imageUrlReceiver, registered only while the screen is resumed, and
 * the receiver passes the remote URL to updateAvatarUrl.
 */
package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.constants.AppConstants;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.User;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NoNetworkHandler;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener, PermissionUtils.PermissionCallbacks{
    /**
     * Set to this activity in initViews; the date listeners and the convertDate calls read it, so
     * they rely on initViews having run first.
     */
    protected Context context;

    protected Button updateButton;

    /**
     * Looked up only when the matching date view exists in the layout, so either can stay null;
     * every use is null-checked.
     */
    protected Button clearBirthdateButton;
    protected Button clearAnniversaryButton;

    protected EditText firstNameField;
    protected EditText lastNameField;
    protected EditText emailField;
    protected EditText phoneField;
    protected TextView birthdateView;
    protected TextView anniversaryView;

    /**
     * Hold the dates that updateProfile sends, in day/month/year order. They start empty and are
     * filled only by setBirthdate and setAnniversary, and emptied by the clear buttons. A date
     * loaded from currentUser is shown but never copied here.
     */
    protected String birthdate = "";
    protected String anniversary = "";
    /**
     * mediaUri is the last picked or captured image; photoUri is the FileProvider URI handed to
     * the camera as its output target.
     */
    protected Uri mediaUri;
    Uri photoUri;
    ImageView profileImage;
    protected DateFormatter dateFormatter = null;

    /**
     * Created by launchCamera; onActivityResult checks it for null before reading the captured
     * photo.
     */
    File photoFile;
    /**
     * Built in initViews: caches in memory and on disk and shows the blank placeholder while
     * loading or when the URI is empty.
     */
    DisplayImageOptions displayOptions;
    /**
     * Receives the upload service's result. An error extra wins over a URL; a non-empty URL goes
     * to updateAvatarUrl; with neither extra set, only the loading dialog opened by uploadImage is
     * closed.
     */
    protected BroadcastReceiver imageUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String picUrl = intent.getExtras().getString(AppConstants.awsImage);
            String err = intent.getExtras().getString(AppConstants.awsImageError);

            if (!TextUtils.isEmpty(err))
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_LONG).show();
            else if (!TextUtils.isEmpty(picUrl)) updateAvatarUrl(picUrl);
            // Runs on every broadcast, so the loading dialog closes whatever the outcome. On the
            // success path it runs right after updateAvatarUrl has queued its request.
            hideLoading();
        }
    };

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener birthdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            final int currentYear = cal.get(Calendar.YEAR);
            final int currentMonth = cal.get(Calendar.MONTH);
            final int currentDay = cal.get(Calendar.DATE);

            // Rejects a date later than today by comparing year, then month, then day. The
            // picker's month and Calendar.MONTH are both zero-based, so they compare directly.
            // Example: if today is day 10 of month index 2, picking day 11 of the same month and
            // year fails the third test and shows the toast, while day 9 goes on to setBirthdate.
            if (year > currentYear || (month > currentMonth && year == currentYear)
                    || (day > currentDay && year == currentYear && month == currentMonth)) {
                Toast.makeText(context, context.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
            } else
                setBirthdate(year, month, day);
        }
    };


    /**
     * Same future-date rule as above, but on success it stores the anniversary; onClick hands it
     * to the native date picker dialog.
     */
    private DatePickerDialog.OnDateSetListener anniversaryListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            final int currentYear = cal.get(Calendar.YEAR);
            final int currentMonth = cal.get(Calendar.MONTH);
            final int currentDay = cal.get(Calendar.DATE);

            if (year > currentYear || (month > currentMonth && year == currentYear)
                    || (day > currentDay && year == currentYear && month == currentMonth)) {
                Toast.makeText(context, context.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
            } else
                setAnniversary(year, month, day);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All view setup lives in initViews, which runs after the base onCreate; currentUser and
        // dialogHelper, used throughout, are inherited fields.
        super.onCreate(savedInstanceState);
        initViews();
    }

    protected void initViews() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_edit_profile);


        // Assigned before the setup methods and populateBirthdate, which read context through the
        // listeners and convertDate.
        context = this;
        dateFormatter = new DateFormatter(this);
        updateButton = (Button) findViewById(R.id.btnUpdateUser);


        firstNameField = (EditText) findViewById(R.id.editTxt_edit_FirstNamePunchAcnt);
        lastNameField = (EditText) findViewById(R.id.editTxt_edit_LstNamePunchAcnt);
        emailField = (EditText) findViewById(R.id.editTxt_edit_EmailPunchAcnt);
        phoneField = (EditText) findViewById(R.id.editTxt_edit_PhonePunchAcnt);
        profileImage = (ImageView) findViewById(R.id.imgUserProfile);

        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_square)
                .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
                .cacheOnDisk(true)
                .build();

        // Both date views are optional in the layout. setupBirthdateField must run before
        // populateBirthdate, because populateBirthdate hides the clear button that the setup
        // method looks up.
        birthdateView = (TextView) (TextView) findViewById(R.id.LoginHome_et_Birthdate);
        if (birthdateView != null) setupBirthdateField();

        anniversaryView = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
        if (anniversaryView != null) {
            setupAnniversaryField();
        }

        // set app data
        firstNameField.setText(AppUtils.toTitleCase(currentUser.getFirstName()));
        lastNameField.setText(AppUtils.toTitleCase(currentUser.getLastName()));
        emailField.setText(User.getPresentableEmail(currentUser));
        // The email stays editable unless the user has an fb user id and neither a secondary email
        // nor a primary email containing the facebook_email_domain string; in that case the field
        // is greyed out and locked.
        if (!TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getFbUserId())) {
            if (!TextUtils.isEmpty(currentUser.getSecondaryEmail()) || currentUser.getEmailId().contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain))) {
                emailField.setEnabled(true);
            } else
                disableField(emailField);
        } else
            emailField.setEnabled(true);

        // The phone field is optional in the layout and is skipped when absent.
        if (phoneField != null) phoneField.setText(currentUser.getPhoneNumber());

        // Fills and locks a stored birthdate, so the picker can only set one when none is stored
        // yet.
        populateBirthdate();

        if (anniversaryView != null) {
            // A stored anniversary is shown in dateFormat5 and locked. Because the view is then
            // disabled, validateInput skips the anniversary check and hasProfileChanges ignores
            // the field.
            if (!TextUtils.isEmpty(currentUser.getWeddingAnniversary())) {
                anniversaryView.setText(dateFormatter.convertDate(context, currentUser.getWeddingAnniversary(), context.getResources().getString(R.string.dateFormat5)));
                disableField(anniversaryView);
                // Hidden after setText, because the text watcher has just made the button visible.
                if (clearAnniversaryButton != null) clearAnniversaryButton.setVisibility(View.GONE);
            }
        }

        // The only path to a profile update; a click runs the change check, validation and the
        // request, in that order.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        // Picture editing is controlled by a boolean resource. With an fb user id, the picture
        // comes from the str_fb_graph_url template and the edit icon is hidden, so only users
        // without that id get the camera and gallery options.
        if (getResources().getBoolean(R.bool.enableEditProfileImageEditing)) {
            findViewById(R.id.rlProfileImg).setVisibility(View.VISIBLE);
            if (GalberiaApplication.getInstance().getCurrentUser().getFbUserId() != null) {
                ImageLoader.getInstance().displayImage(getResources().getString(R.string.str_fb_graph_url, GalberiaApplication.getInstance().getCurrentUser().getFbUserId()), profileImage, displayOptions);
                findViewById(R.id.imgEditProfile).setVisibility(View.GONE);
            } else {
                findViewById(R.id.imgEditProfile).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl(), profileImage, displayOptions);
            }

            findViewById(R.id.imgEditProfile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageSourceDialog();
                }
            });
        } else {
            // When editing is off, the picture container is hidden, but only if this layout has
            // one.
            View v = findViewById(R.id.rlProfileImg);
            if (v != null) v.setVisibility(View.GONE);
        }
    }

    /**
     * Locks a field and applies the disabled colors. isEnabled() is how validateInput and
     * hasProfileChanges tell a locked stored date from one picked on this screen.
     */
    protected void disableField(TextView view) {
        view.setEnabled(false);
        view.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
        view.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
    }

    /**
     * Clicking on save button will check for changes then validate user input
     * and then submits it to the server for updation.
     */
    protected void validateAndSubmit() {
        // The keyboard is hidden first. With no changes the screen simply closes; invalid input
        // keeps it open with the message that validateInput has already shown.
        AppUtils.hideKeyboard(this, updateButton);
        if (hasProfileChanges()) {
            if (validateInput()) {
                updateProfile();
            }
        } else {
            finish();
        }
    }

    protected void populateBirthdate() {
        // Runs only when the view exists and a birthday is stored. If convertDate throws, the raw
        // stored string is shown instead; the field is locked either way.
        if (birthdateView != null && !TextUtils.isEmpty(currentUser.getBirthday())) {
            try {
                birthdateView.setText(dateFormatter.convertDate(context, currentUser.getBirthday(), context.getResources().getString(R.string.dateFormat5)));
            } catch (Exception e) {
                if (!GalberiaApplication.getInstance().isDebugMode()) e.printStackTrace();
                birthdateView.setText(currentUser.getBirthday());
            }
            disableField(birthdateView);
            // Hidden after setText, since setting the text fires the watcher that shows this
            // button.
            if (clearBirthdateButton != null) clearBirthdateButton.setVisibility(View.GONE);
        }
    }

    protected void setupBirthdateField() {
        // The activity is the click listener for the date views and clear buttons; onClick tells
        // them apart by view id.
        birthdateView.setOnClickListener(this);

        clearBirthdateButton = (Button) findViewById(R.id.view_button_clear_birthdate_text);
        if (clearBirthdateButton != null) clearBirthdateButton.setOnClickListener(this);

        // The watcher shows the clear button only while the field has text, so clearing it through
        // onClick also hides the button.
        if (birthdateView != null && clearBirthdateButton != null) {
            // add listener that filters out the clear button when field is empty
            birthdateView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // filter out the clear button
                    if (s.length() > 0)
                        clearBirthdateButton.setVisibility(View.VISIBLE);
                    else
                        clearBirthdateButton.setVisibility(View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    protected void setupAnniversaryField() {
        // Same wiring as setupBirthdateField, applied to the anniversary view and its clear
        // button.
        anniversaryView.setOnClickListener(this);

        clearAnniversaryButton = (Button) findViewById(R.id.view_button_clear_anniversary_text);
        if (clearAnniversaryButton != null) clearAnniversaryButton.setOnClickListener(this);

        if (anniversaryView != null && clearAnniversaryButton != null) {
            // add listener that filters out the clear button when field is empty
            anniversaryView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // filter out the clear button
                    if (s.length() > 0)
                        clearAnniversaryButton.setVisibility(View.VISIBLE);
                    else
                        clearAnniversaryButton.setVisibility(View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


    /**
     * Checks in a fixed order and stops at the first failure, showing its message and returning
     * false. A blank first name, last name or email after trimming always puts focus on the first
     * name, whichever field is blank. Names then go through isValidName and the email through
     * isValidEmail.
     */
    protected boolean validateInput() {
        if ((firstNameField.getText().toString().trim().length() == 0) || (lastNameField.getText().toString().trim().length() == 0) || (emailField.getText().toString().trim().length() == 0)) {
            firstNameField.requestFocus();
            dialogHelper.showMessage(getResources().getString(R.string.info_text_enterallfld));
            return false;
        }

        if (!EmailValidator.isValidName(firstNameField.getText().toString().trim())) {
            firstNameField.requestFocus();
            dialogHelper.showMessage(getResources().getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));
            return false;
        }
        if (!EmailValidator.isValidName(lastNameField.getText().toString().trim())) {
            lastNameField.requestFocus();
            dialogHelper.showMessage(getResources().getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));
            return false;
        }
        if (!EmailValidator.isValidEmail(emailField.getText().toString().trim())) {
            emailField.requestFocus();
            dialogHelper.showMessage(getResources().getString(R.string.str_error_email));
            return false;
        }
        // The phone is optional: empty text skips both phone checks, and any other text must pass
        // isValidPhone.
        if ((phoneField != null && phoneField.getText().toString().trim().length() != 0) && !EmailValidator.isValidPhone(phoneField.getText().toString().trim())) {
            phoneField.requestFocus();
            dialogHelper.showMessage(getResources().getString(R.string.str_error_phone));
            return false;
        }

        // The minimum length comes from the Phone_Number_Length resource and is measured on the
        // untrimmed text, so surrounding spaces count toward it. For example, with a limit of 10,
        // "12345" fails here after passing isValidPhone.
        if (phoneField != null && phoneField.getText().toString().length() > 0 && phoneField.getText().toString().length() < getResources().getInteger(R.integer.Phone_Number_Length)) {
            dialogHelper.showMessage(getResources().getString(R.string.str_error_phone_invalid));
            return false;
        }

        // Checked only while the anniversary field is enabled, meaning no anniversary was stored.
        // isValidDate receives the displayed anniversary and birthdate texts plus the dateFormat5
        // pattern.
        if (anniversaryView != null && anniversaryView.isEnabled() && !EmailValidator.isValidDate(context, (anniversaryView.getText()) + "", (birthdateView.getText()) + "", context.getResources().getString(R.string.dateFormat5))) {
            dialogHelper.showMessage(context.getString(R.string.str_valid_anniversary));
            return false;
        }


        // The network check comes last, so an offline user still sees field errors first;
        // returning false keeps the screen open.
        if (!AppUtils.isNetworkAvailable(this)) {
            NoNetworkHandler.show(this);
            return false;
        }


        return true;
    }

    /**
     * Decides in three stages. First, it returns false when every text field equals its stored
     * value (trimmed, case-insensitive) and both stored dates are non-null and not the literal
     * "null". Second, it returns true if either date view is still enabled and holds text, meaning
     * a date was picked here. Third, it returns false only when the text fields match and a phone
     * view exists. Example: with no stored anniversary and no edits, stage one fails, stage two
     * finds no picked date, and stage three returns false, so the screen just closes.
     */
    protected boolean hasProfileChanges() {
        if ((firstNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getFirstName())) &&
                lastNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getLastName()) &&
                emailField.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(currentUser))
                && ((phoneField == null || phoneField.getText().toString().trim().equalsIgnoreCase(currentUser.getPhoneNumber()))
                && (currentUser.getBirthday() != null && (!currentUser.getBirthday().equalsIgnoreCase("null")))
                && (currentUser.getWeddingAnniversary() != null && (!currentUser.getWeddingAnniversary().equalsIgnoreCase("null"))))
        ) {
            return false;
        }
        if ((birthdateView != null && (birthdateView.isEnabled()) && birthdateView.getText().toString().trim().length() > 0) ||
                (anniversaryView != null && (anniversaryView.isEnabled()) && anniversaryView.getText().toString().trim().length() > 0)
        ) {
            return true;
        }

        if ((firstNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getFirstName())) &&
                lastNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getLastName()) &&
                emailField.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(currentUser))
                && (phoneField != null && phoneField.getText().toString().trim().equalsIgnoreCase(currentUser.getPhoneNumber()))
        ) {
            return false;
        }
        return true;
    }

    protected void updateProfile() {
        // Shows the loading dialog; both listeners below close it.
        showLoading("", getString(R.string.updating_profile), false);

        // get response listeners for the request
        Response.Listener<User> rl = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                hideLoading();
                postSupportRequest(getString(R.string.str_Message), getString(R.string.profile_updted));
            }
        };

        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Prefers the raw response body decoded as UTF-8. When there is no network
                // response, the dereference throws, the exception is caught and message stays
                // null, so the text comes from ErrorMessageParser instead. parseFirstJsonElement
                // then reduces that text to what is shown.
                hideLoading();
                String message = null;
                try {
                    message = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    if (!GalberiaApplication.getInstance().isDebugMode()) e.printStackTrace();
                }
                if (message == null) message = ErrorMessageParser.getErrorMessage(error, EditProfileActivity.this);
                postSupportRequest("Error", parseFirstJsonElement(message));
            }
        };


        // prepare request parameters
        HashMap<String, String> params = new HashMap<String, String>();

        // Each value is added through putIfNotNull, and only for views that exist in the layout.
        if (firstNameField != null) ProfileUpdateRequest.putIfNotNull("first_name",
                firstNameField.getText().toString().trim(), params);

        if (lastNameField != null) ProfileUpdateRequest.putIfNotNull("last_name",
                lastNameField.getText().toString().trim(), params);

        if (emailField != null)
            ProfileUpdateRequest.putIfNotNull("email", emailField.getText().toString().trim(), params);

        if (phoneField != null) ProfileUpdateRequest.putIfNotNull("phone",
                phoneField.getText().toString().trim(), params);

        // The dates are sent from the day/month/year strings built by the date setters, not from
        // the month/day/year display text.
        if (birthdateView != null) ProfileUpdateRequest.putIfNotNull("birthday", birthdate, params);
        if (anniversaryView != null)
            ProfileUpdateRequest.putIfNotNull("anniversary", anniversary, params);

        try {
            // preferred_locale is language-country, for example "en-US", when the country is set;
            // otherwise it is the Locale's own string form, such as "en". Any exception is caught,
            // so a locale problem never blocks the update.
            if (GalberiaApplication.getInstance().getApplicationContext() != null) {
                Locale locale = GalberiaApplication.getInstance().getApplicationContext().getResources().getConfiguration().locale;
                if (!AppUtils.isNullOrEmptyString(locale.getCountry()))
                    ProfileUpdateRequest.putIfNotNull("preferred_locale", locale.getLanguage() + "-" + locale.getCountry(), params);
                else
                    ProfileUpdateRequest.putIfNotNull("preferred_locale", locale + "", params);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) e.printStackTrace();
        }


        // The current time in milliseconds is passed as a string with the request. The
        // notifications-disabled callback moves to the UI thread with runOnUiThread, because it
        // shows a dialog.
        ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest(this, params, rl, el, String.valueOf(System.currentTimeMillis()), new ProfileUpdateRequest.RequestCallback() {
            @Override
            public void onNotificationsDisabled() {
                EditProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEnableSettingsAlert();
                    }
                });

            }
        });
        // Queued on the shared Volley queue, which later calls rl or el.
        VolleyQueue.getQueue().add(profileUpdateRequest);
    }

    protected void showEnableSettingsAlert() {
        // Uses a new DialogHelper rather than the inherited dialogHelper field.
        new DialogHelper(this).showAlert(getString(R.string.enable_settings_pn),getString(R.string.str_alert));
            
    }

    protected void setBirthdate(int year, int month, int day) {
        // The picker month is zero-based, hence the +1. Example: year 1990, month 2, day 5 stores
        // "5/3/1990" for the request and shows "3/5/1990" in the field.
        month = month + 1;
        birthdate = day + "/" + month + "/" + year;
        birthdateView.setText(String.format("%d/%d/%d", month, day, year));
    }

    protected void setAnniversary(int year, int month, int day) {
        // Same conversion as setBirthdate: the stored string is day/month/year and the displayed
        // text is month/day/year.
        month = month + 1;
        anniversary = day + "/" + month + "/" + year;
        anniversaryView.setText(String.format("%d/%d/%d", month, day, year));
    }

    @Override
    public void onClick(View v) {
        // The birthdate opens the custom dialog, while the anniversary opens the native picker
        // starting on today. The clear buttons empty both the stored string and the shown text,
        // and the watcher then hides the button.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (v.getId() == R.id.LoginHome_et_Birthdate) {
            showDatePickerDialog();
        } else if (v.getId() == R.id.LoginHome_et_Anniversarydate) {
            Calendar cal = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    context, DatePickerDialog.THEME_HOLO_LIGHT,
                    anniversaryListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            // setMaxDate exists on the picker only from API level HONEYCOMB, hence the version
            // check; the listener's own future-date test still applies.
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
            }
            datePickerDialog.show();
        } else if (v.getId() == R.id.view_button_clear_birthdate_text) {
            birthdate = "";
            birthdateView.setText("");
        } else if (v.getId() == R.id.view_button_clear_anniversary_text) {
            anniversary = "";
            anniversaryView.setText("");
        }
    }

    /**
     * Builds a custom picker dialog whose latest selectable day is today and which opens 13 years
     * before today.
     */
    protected void showDatePickerDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.layout_datepicker, null);
        dialogBuilder.setView(dialogView);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DATE);
        datePicker.setMaxDate(calendar.getTimeInMillis());
        int years = (calendar.get(Calendar.YEAR) - 13);
        // Blocking descendant focus stops the picker's text fields from taking keyboard input, so
        // a date can only be chosen with the spinners.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.updateDate(years, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Reuses the future-date rule against today's values, captured when the dialog opened; the
        // cancel button does nothing.
        dialogBuilder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                if (year > currentYear || (month > currentMonth && year == currentYear)
                        || (day > currentDay && year == currentYear && month == currentMonth)) {
                    Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
                } else
                    setBirthdate(year, month, day);
            }

        });
        dialogBuilder.setNegativeButton(R.string.str_cancel_date, null).create().show();
    }


    protected void showImageSourceDialog() {
        // Each option dismisses the dialog first, then starts either the camera permission flow or
        // the gallery picker.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_take_media_file);
        dialog.setTitle(getString(R.string.str_select_file));
        dialog.findViewById(R.id.Dialog_tv_takePhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestCameraPermission();
            }
        });
        dialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                pickFromGallery();
            }
        });
        dialog.show();
    }

    // request code 123 asks for storage, 124 for the camera
    protected void requestCameraPermission() {
        // The camera path needs both camera and storage permission but asks for one at a time,
        // camera first. After camera is granted, onPermissionsGranted asks for storage if it is
        // still missing, and that grant launches the camera.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchCamera();
        } else {
            if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
                requestPermissions(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                requestPermissions(124, new String[]{Manifest.permission.CAMERA});
            }
        }
    }

    protected void launchCamera() {
        // Any existing file at the target is deleted so the camera writes a fresh one. The file is
        // exposed through FileProvider, and the result returns under request code 1007.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = AppUtils.createMediaFile(this, "img");
        if (photoFile.exists()) photoFile.delete();
        photoUri = FileProvider.getUriForFile(this, getFileProviderAuthority(), photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1007);
    }

    protected String getFileProviderAuthority() {
        // FileProvider only accepts an authority declared for a provider in the app manifest, so
        // this resource has to match that declaration.
        return getString(R.string.app_provider_authority);
    }

    protected void pickFromGallery() {
        // Lets the user choose any image type; the result returns under request code 787.
        Intent intent = new Intent(
                Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        startActivityForResult(intent, 787);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 1007, the path comes from AppUtils.getPath on the media URI and falls back to the
        // file's own path when that returns null. For 787, the returned URI's path goes to
        // uploadImage as getPath gives it. Results that are cancelled or carry no data are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);

        String mediaPath;

        switch (requestCode) {
            case 1007:
                if ((resultCode == RESULT_OK) && (photoFile != null)) {
                    // fetch photo url from source
                    mediaUri = AppUtils.getMediaUriForFile(this, photoFile);
                    mediaPath = AppUtils.getPath(this, mediaUri);
                    if (mediaPath == null) mediaPath = photoFile.getPath();
                    else mediaPath = AppUtils.getPath(this, mediaUri);
                    uploadImage(mediaPath);
                }
                break;

            case 787:
                if ((resultCode == RESULT_OK) && (data != null) && (data.getData() != null)) {
                    // fetch photo url from source
                    mediaUri = data.getData();
                    mediaPath = AppUtils.getPath(this, mediaUri);
                    uploadImage(mediaPath);
                }
                break;

            default:
                break;
        }
    }

    protected void uploadImage(String Path) {
        // The loading dialog opened here stays up until imageUrlReceiver gets the upload service's
        // broadcast.
        showLoading("", getString(R.string.updating_profile), false);
        // The compressed file's path, not the original, is given to the upload service, together
        // with a boolean extra keyed by the bool_user_image_upload string.
        String path = AppUtils.compressImage(this, Path);
        Intent intent = new Intent(this,
                AmazonUploadService.class);
        intent.putExtra("EXTRA_Media_Uri", path);
        intent.putExtra(getResources().getString(R.string.bool_user_image_upload), true);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered only between onResume and onPause, so an upload result broadcast while
            // the screen is paused is not received.
            registerReceiver(imageUrlReceiver, new IntentFilter(
                    AppConstants.receiverAwsImageUrlIntentFilter));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example when registration in onResume failed, so the call is wrapped.
            this.unregisterReceiver(imageUrlReceiver);
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) e.printStackTrace();
        }
    }

    /**
     * Sends only avatar_remote_url, with no notifications callback.
     */
    protected void updateAvatarUrl(final String imageUrl) {

        // get response listeners for the request
        Response.Listener<User> rl = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                hideLoading();
                postSupportRequest("Success", getString(R.string.str_profile_img_update_success));
                // The returned User replaces the saved current user, and the new picture is shown
                // with the same display options used in initViews.
                GalberiaApplication.getInstance().saveCurrentUser(response, true);
                ImageLoader.getInstance().displayImage(imageUrl, profileImage, displayOptions);
            }
        };

        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handle web service errors and print error message
                String message = null;
                try {
                    message = new String(error.networkResponse.data,
                            "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (message == null)
                    message = ErrorMessageParser.getErrorMessage(error, EditProfileActivity.this);

                hideLoading();
                // The user always sees the fixed upload-error string here.
                postSupportRequest("Error", getString(R.string.str_profile_img_uploading_error));
            }
        };


        // prepare request parameters
        HashMap<String, String> params = new HashMap<String, String>();

        // imageUrl is the remote URL delivered by the upload broadcast.
        ProfileUpdateRequest.putIfNotNull("avatar_remote_url", imageUrl, params);

        ProfileUpdateRequest updateProfileRequest = new ProfileUpdateRequest(this, params, rl, el, String.valueOf(System.currentTimeMillis()), null);
        VolleyQueue.getQueue().add(updateProfileRequest);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 123:
                if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
                    launchCamera();
                }
                break;

            case 124:
                if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    launchCamera();
                } else {
                    requestPermissions(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to PermissionUtils, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If any permission was permanently denied, the user is sent to a settings prompt.
        // Otherwise the camera rationale is shown again for 124, or storage is requested again for
        // 123.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) {
            switch (requestCode) {
                case 124:
                    showCameraSettingsPermission(124);
                    break;
                case 123:
                    showStorageSettingsPermission();
                    break;
            }
        }
        else {
            switch (requestCode) {
                case 124:
                    showCameraPermission(124);
                    break;
                case 123:
                    requestStoragePermission();
                    break;
            }
        }
    }
}
