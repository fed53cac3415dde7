/*
 * Extends the base edit-profile screen. onCreate fills the form from currentUser, locks the email
 * field and the avatar editing for accounts linked to Facebook, and wires up the
 * favourite-location and profile-image controls. Changing the picture goes through a permission
 * check, then the source dialog, then either the camera (EasyImage) or the gallery
 * (ACTION_GET_CONTENT), then the crop activity, and finally uploadImage. onActivityResult joins
 * these steps, and they share state through the imageUri and imageSourceIndex fields.
 * validateInput checks the fields and the network. updateProfile posts the form as a
 * ProfileUpdateRequest on the Volley queue and reports the outcome in a dialog. The date listeners
 * reject future dates before they store a value.
 */
package com.privaVel;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galberia.EditProfileActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.EmailValidator;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.User;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class CustomEditProfileActivity extends EditProfileActivity {

    /**
     * Index of the item picked in the source dialog: 0 means camera and any other value means
     * gallery. It starts at 0, so a picker launched before any choice opens the camera.
     */
    private int imageSourceIndex = 0;

    private String locationLabel = "";
    /**
     * Absolute path of the app's internal files directory, set once in onCreate.
     */
    String filesDirPath;
    /**
     * Bound in onCreate. updateProfile reads its text for users who are not migrated, so it must
     * be bound before a save runs.
     */
    private EditText loyaltyCardField;
    /**
     * Carries the image between the pick and crop steps. It holds the camera file's content URI or
     * the gallery URI, and later the cropped result's URI.
     */
    protected Uri imageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // phoneField, emailField, currentUser and the other form fields are never assigned in this
        // class, so the superclass onCreate must set them before the lines below use them.
        super.onCreate(savedInstanceState);

        filesDirPath = getFilesDir().getAbsolutePath();
        // Fills in a birthdate the user already has and locks it, so a stored birthday cannot be
        // changed from this screen.
        populateBirthdate();
        initViews();

        phoneField.setText(currentUser.getPhoneNumber());

        ((TextView) findViewById(R.id.LoginHome_tv_Location)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavLocation();
            }
        });

        // Appending "" turns the Editable into a String, so the cursor can be placed after the
        // last character of the first name.
        String temp = firstNameField.getText() + "";
        firstNameField.setSelection(temp.length());

        // Email editability is decided in layers. Galberia accounts can edit. Non-Galberia accounts
        // with an email outside the Facebook domain are locked with the lock icon. The block below
        // then locks and recolours the field for any user linked to Facebook, overriding this
        // choice.
        if (currentUser.isGalberiaUser()) {
            findViewById(R.id.editTxt_edit_EmailPunchAcnt).setVisibility(View.VISIBLE);
            emailField.setEnabled(true);
        } else if (currentUser != null && !currentUser.getEmailId().contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain))) {
            emailField.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                emailField.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
            } else {
                emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
            }
        } else {
            emailField.setEnabled(true);
        }

        // Runs after the layered choice above, so a linked account always ends up with the email
        // disabled and drawn in the primary colour.
        if (currentUser.isUpgradedFbUser() || !TextUtils.isEmpty(currentUser.getFbUserId())) {
            emailField.setEnabled(false);
            emailField.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        emailField.setVisibility(View.VISIBLE);



        // The card input is hidden in both branches below, but the field is still bound because
        // updateProfile reads it.
        loyaltyCardField = (EditText) findViewById(R.id.LoginHome_et_Loyalty_Card);
        if (currentUser.isUserMigrated()) {
            findViewById(R.id.input_card).setVisibility(View.GONE);
        } else {
            findViewById(R.id.input_card).setVisibility(View.GONE);
        }

        // When the URL is null or empty, or the load fails, the blank square placeholder is shown
        // instead.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
                .showImageOnFail(R.drawable.com_facebook_profile_picture_blank_square).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(currentUser.getProfileImageUrl(),
                (ImageView) findViewById(R.id.user_avatar), options);

        ImageView drawerAvatar = (ImageView) findViewById(R.id.drawer_avatar);
        final ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
        // Linked accounts get the Graph picture in drawerAvatar, with the edit button and
        // userAvatar hidden. All other accounts get their uploaded image in userAvatar and a
        // working edit handler.
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            //Loading image
            if (GalberiaApplication.getInstance().getCurrentUser().isFbUser() || !TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getFbUserId())) {

                findViewById(R.id.btn_edit).setVisibility(View.GONE);
                userAvatar.setVisibility(View.GONE);

                // isFbUser can be true while the id is null, so the Graph URL is formatted only
                // when an id exists. Otherwise the stored profile URL is used, and only when the
                // resource flag allows it.
                if (GalberiaApplication.getInstance().getCurrentUser().getFbUserId() != null) {
                    ImageLoader.getInstance().displayImage(getResources().getString(R.string.str_fb_graph_url, GalberiaApplication.getInstance().getCurrentUser().getFbUserId()), drawerAvatar, options);
                } else {
                    if (getResources().getBoolean(R.bool.enableEditProfileImageEditing)) {
                        ImageLoader.getInstance().displayImage(GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl(), drawerAvatar, options);
                    }
                }

                emailField.setEnabled(false);
                // With the email locked, the keyboard's action key on the last name field becomes
                // Done.
                lastNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    emailField.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
                } else {
                    emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
                }

            } else {

                if (currentUser.isGalberiaUser() && !currentUser.isUpgradedFbUser()) {
                    emailField.setEnabled(true);
                }
                drawerAvatar.setVisibility(View.GONE);
                // Placeholder shown until the asynchronous load below finishes or fails.
                userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square));

                if (GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl() != null) {
                    options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).showImageForEmptyUri(R.drawable.user)
                            .showImageOnFail(R.drawable.user).cacheOnDisk(true)
                            .build();

                    // Uses loadImage with a listener instead of displayImage, so the bitmap
                    // (decoded toward 400 by 400) is set on userAvatar by hand. Cancelled and
                    // failed loads both fall back to the blank square.
                    ImageLoader.getInstance().loadImage(GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl(), new ImageSize(400, 400), options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square));
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                            userAvatar.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }
                    });
                }

                findViewById(R.id.edit_profile_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
                            // Link state is checked again at click time against the application's
                            // current user, not the currentUser snapshot.
                            if (!GalberiaApplication.getInstance().getCurrentUser().isFbUser() && TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getFbUserId())) {
                                // Both camera and storage must be granted before the dialog
                                // appears. Otherwise requestCameraPermission asks for whichever
                                // permission is missing.
                                if (PermissionUtils.hasPermissions(com.privaVel.CustomEditProfileActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    showImageSourceDialog();
                                } else {
                                    requestCameraPermission();
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the label when returning from CustomFavLocationActivity, which is started
        // without a result. The location is fetched twice: once to check for null and once to read
        // the name.
        if (com.privaVel.util.AppUtils.selectFavouriteLocation() != null) {
            ((TextView) findViewById(R.id.LoginHome_tv_Location)).setText(com.privaVel.util.AppUtils.selectFavouriteLocation().getName());
        }
    }

    private void openFavLocation() {
        Intent intent = new Intent(this, CustomFavLocationActivity.class);
        startActivity(intent);
    }

    // Validate input fields
    @Override
    protected boolean validateInput() {
        // Checks run in order, and only the first failure is reported: focus moves to the field
        // and a toast is shown. When any of the first three fields is empty, focus goes to the
        // first name. A phone number may be empty, but a trimmed length from 1 to 9 fails; for
        // example "12345" has length 5 and is rejected. The anniversary is compared with the
        // birthdate text in dateFormat5 only while its view is enabled. The network is checked
        // last, so an offline message appears only when every field passes.
        boolean result = true;
        if (firstNameField.getText().toString().trim().length() == 0
                || lastNameField.getText().toString().trim().length() == 0
                || emailField.getText().toString().trim().length() == 0) {
            result = false;
            firstNameField.requestFocus();
            showToast(
                    getResources().getString(R.string.info_text_enterallfld));
        } else if (!EmailValidator.isValidName(firstNameField.getText().toString().trim())) {
            result = false;
            firstNameField.requestFocus();
            showToast(getResources().getString(R.string.str_error_validfield, getString(R.string.str_fname)));
        } else if (!EmailValidator.isValidName(lastNameField.getText().toString().trim())) {
            result = false;
            lastNameField.requestFocus();
            showToast(getResources().getString(R.string.str_error_validfield, getString(R.string.str_lname)));
        } else if (!EmailValidator.isValidEmail(emailField.getText().toString().trim())) {
            result = false;
            emailField.requestFocus();
            showToast(getResources().getString(R.string.str_error_email));
        } else if (phoneField.getText().toString().trim().length() > 0 && phoneField.getText().toString().trim().length() < 10) {
            result = false;
            phoneField.requestFocus();
            showToast(getResources().getString(R.string.str_error_phone));
        } else if (anniversaryView != null && anniversaryView.isEnabled()
                && !EmailValidator.isValidDate(context, anniversaryView.getText() + "", birthdateView.getText() + "", context.getResources().getString(R.string.dateFormat5))) {
            showToast(context.getString(R.string.str_valid_anniversary));
            return false;
        } else if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getResources().getString(R.string.no_network_access));
            return false;
        }
        return result;
    }

    @Override
    protected void populateBirthdate() {
        // Does nothing when the birthday is null or empty. If conversion to dateFormat5 throws,
        // the raw stored string is shown instead. In both cases the field is then disabled, given
        // the lock icon, and its clear button is hidden.
        if (birthdateView != null && currentUser.getBirthday() != null && !currentUser.getBirthday().equals("")) {
            try {
                birthdateView.setText(dateFormatter.convertDate(context, currentUser.getBirthday(), context.getResources().getString(R.string.dateFormat5)));
            } catch (Exception e) {
                e.printStackTrace();
                birthdateView.setText(currentUser.getBirthday());
            }
            birthdateView.setEnabled(false);
            birthdateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
            if (clearBirthdateButton != null) {
                clearBirthdateButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateProfile() {
        showLoading("", getString(R.string.updating_profile), false);

        // On success, currentUser is replaced by the User the server returns, the loader is closed
        // and a confirmation message is posted.
        Response.Listener<User> responseListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User result) {
                updateProfile(result);
            }

            public void updateProfile(User user) {
                currentUser = user;
                hideLoading();
                postSupportRequest(getString(R.string.str_Message), getString(R.string.profile_updted));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse can be null, for example on a timeout. The exception is then
                // caught, json stays null, and ErrorMessageParser supplies the text instead of the
                // response body.
                String json = null;
                hideLoading();
                try {
                    json = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json == null) {
                    json = ErrorMessageParser.getErrorMessage(error, CustomEditProfileActivity.this);
                }
                postSupportRequest("Error", parseFirstJsonElement(json));
            }

        };
        // Birthday and anniversary come from the stored birthdate and anniversary strings, not
        // from the view text. These strings are set by setBirthdate and setAnniversary, or set to
        // "" by the clear buttons.
        HashMap<String, String> signUpParams = new HashMap<String, String>();
        if (firstNameField != null)
            ProfileUpdateRequest.putIfNotNull("first_name", firstNameField.getText().toString().trim(), signUpParams);
        if (lastNameField != null)
            ProfileUpdateRequest.putIfNotNull("last_name", lastNameField.getText().toString().trim(), signUpParams);
        if (emailField != null)
            ProfileUpdateRequest.putIfNotNull("email", emailField.getText().toString().trim(), signUpParams);
        if (phoneField != null)
            ProfileUpdateRequest.putIfNotNull("phone", phoneField.getText().toString().trim(), signUpParams);
        if (birthdateView != null)
            ProfileUpdateRequest.putIfNotNull("birthday", birthdate, signUpParams);
        if (anniversaryView != null)
            ProfileUpdateRequest.putIfNotNull("anniversary", anniversary, signUpParams);
        // The card number goes only into the request of a user who is not migrated, only when
        // non-empty, and untrimmed.
        if (!currentUser.isUserMigrated()) {
            if (!TextUtils.isEmpty(loyaltyCardField.getText().toString()))
                ProfileUpdateRequest.putIfNotNull("card_number", loyaltyCardField.getText().toString(), signUpParams);
        }

        // Both marketing subscriptions are sent as "1" on every save, whatever the form shows.
        String optIn = "1";
        ProfileUpdateRequest.putIfNotNull("marketing_email_subscription", optIn, signUpParams);
        ProfileUpdateRequest.putIfNotNull("marketing_pn_subscription", optIn, signUpParams);
        VolleyQueue.getQueue().add(new ProfileUpdateRequest(this, signUpParams, responseListener, errorListener, String.valueOf(System.currentTimeMillis()), null));

    }

    @Override
    protected void showImageSourceDialog() {
        // Item order matters: "From Camera" has index 0 and "From Gallery" index 1, matching the
        // test in launchImagePicker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(new String[]{"From Camera", "From Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before launchImagePicker, which reads it.
                imageSourceIndex = which;
                dialog.cancel();
                launchImagePicker();
            }
        });

        builder.setTitle(getString(R.string.str_select_file));
        Dialog dialog = builder.create();
        dialog.show();
    }

    protected void requestCameraPermission() {
        // Asks for one permission at a time: camera under 124 first, then storage under 123.
        // onPermissionsGranted continues the chain. If both are already held, the picker starts at
        // once using the current imageSourceIndex.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchImagePicker();
        } else if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            requestPermissions(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            requestPermissions(124, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    protected void launchCamera() {
        // The second argument comes back as the type parameter of the EasyImage callback in
        // onActivityResult.
        EasyImage.openCamera(this, 0);
    }

    @Override
    protected void pickFromGallery() {
        // Cleared so that, until the gallery result arrives, imageUri holds no earlier pick.
        imageUri = null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 787 is the request code that onActivityResult matches to send the chosen image to the
        // cropper.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 787);
    }

    /**
     * The EasyImage.handleActivityResult call runs for every request code, before the branches below. Its callbacks send a
     * returned file's content URI to the cropper, or show the upload error when no URI can be
     * made. The cropper's result comes back as 203. Gallery picks come back as 787 and are cropped
     * first. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                postSupportRequest("Error", getString(R.string.str_profile_img_uploading_error));
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // The camera file is turned into a content URI before cropping. A null URI is
                // reported as an upload error.
                imageUri = AppUtils.getMediaUriForFile(CustomEditProfileActivity.this, imageFile);
                if (imageUri != null)
                    CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(CustomEditProfileActivity.this);
                else
                    postSupportRequest("Error", getString(R.string.str_profile_img_uploading_error));
            }
        });

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                imageUri = result.getUri();
                // getPath tries to resolve the cropped URI to a filesystem path. When it returns
                // null, the URI's own path is passed to uploadImage instead.
                String photoPath = AppUtils.getPath(this, imageUri);
                if (photoPath == null) {
                    photoPath = imageUri.getPath();
                }
                uploadImage(photoPath);
            }
        } else if (requestCode == 787) {
            if (resultCode == RESULT_OK) {
                // A cancelled or empty pick returns no data and is ignored, so no crop starts.
                if (data != null && data.getData() != null) {
                    imageUri = data.getData();
                    CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The anniversary dialog opens on today's date, and from API level 11 its maximum date is
        // today. The clear buttons blank both the stored value and the view, so the next save
        // sends "".
        int apiVersion = Build.VERSION.SDK_INT;
        if (v.getId() == R.id.LoginHome_et_Birthdate) {
            showDatePickerDialog();
        } else if (v.getId() == R.id.LoginHome_et_Anniversarydate) {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(context, 3,
                    anniversaryListener, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DATE));
            if (apiVersion >= 11)
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            dialog.show();
        } else if (v.getId() == R.id.view_button_clear_birthdate_text) {
            birthdate = "";
            birthdateView.setText("");
        } else if (v.getId() == R.id.view_button_clear_anniversary_text) {
            anniversary = "";
            anniversaryView.setText("");
        }
    }

    private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The chosen date is acted on only while the picker is on screen.
            if (view.isShown()) {
                Calendar curDate = Calendar.getInstance();
                int presentYear = curDate.get(Calendar.YEAR);
                int presentMonth = curDate.get(Calendar.MONTH);
                int presentDay = curDate.get(Calendar.DAY_OF_MONTH);
                // Months are zero-based and the test compares year, then month, then day with
                // today. Worked example: if today is day 10 of month 5, then month 5 day 11 of
                // this year is rejected, and month 4 day 30 is accepted.
                if (year > presentYear || (monthOfYear > presentMonth && year == presentYear) || (dayOfMonth > presentDay && year == presentYear && monthOfYear == presentMonth)) {
                    Toast.makeText(context, context.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
                } else {
                    setBirthdate(year, monthOfYear, dayOfMonth);
                }
            }
        }
    };

    private DatePickerDialog.OnDateSetListener anniversaryListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (view.isShown()) {
                Calendar curDate = Calendar.getInstance();
                int presentYear = curDate.get(Calendar.YEAR);
                int presentMonth = curDate.get(Calendar.MONTH);
                int presentDay = curDate.get(Calendar.DAY_OF_MONTH);
                // Same future-date rule as birthdayListener, but a passing date is stored with
                // setAnniversary.
                if (year > presentYear || (monthOfYear > presentMonth && year == presentYear) || (dayOfMonth > presentDay && year == presentYear && monthOfYear == presentMonth)) {
                    Toast.makeText(context, context.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
                } else {
                    setAnniversary(year, monthOfYear, dayOfMonth);
                }
            }
        }
    };


    @Override
    protected void disableField(TextView textView) {
        // On API 17 and above, the relative setter places the lock icon at the end edge, which
        // follows right-to-left layouts.
        textView.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pickup_lock_icon, 0);
        }
    }




    @Override
    public void onPermissionsGranted(int requestCode, List<String> deniedPermissions) {
        // Code 124 means camera was granted: the dialog opens if storage is already held,
        // otherwise storage is requested under 123. Code 123 means storage was granted: the dialog
        // opens only if camera is also held.
        switch (requestCode) {
            case 124:
                if (PermissionUtils.hasPermissions(CustomEditProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showImageSourceDialog();
                } else {
                    requestPermissions(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
                break;

            case 123:
                if (PermissionUtils.hasPermissions(CustomEditProfileActivity.this, Manifest.permission.CAMERA)) {
                    showImageSourceDialog();
                }
                break;
        }
    }


    public void launchImagePicker() {
        // 0, the default and the "From Camera" item, opens the camera. Any other value opens the
        // gallery chooser.
        if (imageSourceIndex == 0) {
            launchCamera();
        } else {
            pickFromGallery();
        }
    }

    @Override
    protected void hideLoading() {
        // Guards against dismissing a dialog that was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void showCameraSettingsPermission(int requestCode) {
        // Passes 124 and its icon whatever requestCode is given. It differs from
        // showCameraPermission only in the rationale text, the settings button label and a first
        // flag of true.
        createPermissionSheet(getString(R.string.permission_camera),
                getString(R.string.rationale_camera_ask_again),
                Manifest.permission.CAMERA,
                getString(R.string.str_settings),
                getString(R.string.str_Cancel),
                124,
                getPermissionIcon(124),
                true,
                true);
    }

    @Override
    protected void showCameraPermission(int requestCode) {
        // Uses the first-request rationale and the allow label, with the first flag set to false
        // and the same 124 code.
        createPermissionSheet(getString(R.string.permission_camera),
                getString(R.string.rationale_camera_request),
                Manifest.permission.CAMERA,
                getString(R.string.str_allow_permission),
                getString(R.string.str_Cancel),
                124,
                getPermissionIcon(124),
                false,
                true);
    }

}
