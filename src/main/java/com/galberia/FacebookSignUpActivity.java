/*
 * Shows a profile form after a Facebook sign-up, prefilled from the current user, and lets the
 * person correct it and send it to the server. setupViews finds the views, binds the user with
 * bindUser and wires the buttons. A Sign Up tap runs validateAndSubmit, which checks the fields in
 * order and, with a network, calls updateProfile. updateProfile posts a ProfileUpdateRequest on
 * the shared Volley queue and shows a result alert. Confirming a success alert calls
 * navigateAfterSignUp or finish, and the back key is swallowed, so that alert is the normal way
 * out of the screen.
 */
package com.galberia;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.constants.AppConstants;
import com.galberia.models.User;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NoNetworkHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FacebookSignUpActivity extends BaseActivity  {

	protected View signUpButton;
	protected EditText emailField;
	protected EditText firstNameField;
	protected EditText lastNameField;
	protected TextView birthdateView;
	protected TextView anniversaryView;
	protected EditText phoneField;
	/**
	 * Copied from the bound user in bindUser and read in navigateAfterSignUp to choose between the
	 * invite-code screen and the home screen.
	 */
	protected boolean newFacebookSignUp;
	protected Button clearBirthdateButton;
	protected Button clearAnniversaryButton;
	protected DialogHelper dialogHelper;
	/**
	 * Holds the most recently queued update request, replaced on each submit.
	 */
	protected  ProfileUpdateRequest<User> userRequest;

	/**
	 * Set to this activity in setupViews; bindUser and sendUpdateRequest pass it to the date
	 * formatter, so it must be set before populateFromUser runs.
	 */
	private Context context;
	/**
	 * Starts empty and is emptied by the clear button; a date pick stores it as day/month/year,
	 * but sendUpdateRequest overwrites it with the visible text before converting.
	 */
	protected String birthdateValue = "";
	/**
	 * Follows the same rules as birthdateValue: emptied by its clear button, stored day-first by
	 * setAnniversary, and rebuilt from the view text on submit.
	 */
	protected String anniversaryValue="";
	protected DateFormatter dateFormatter = null;

	private DatePickerDialog.OnDateSetListener birthdateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar mCalendar = Calendar.getInstance();
			final int currentYear = mCalendar.get(Calendar.YEAR);
			final int currentMonth = mCalendar.get(Calendar.MONTH);
			final int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			if (year > currentYear || (monthOfYear > currentMonth && year == currentYear)
					|| (dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {
				Toast.makeText(FacebookSignUpActivity.this,
						getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
			} else {
				setBirthdate(year, monthOfYear, dayOfMonth);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event ) {
		// Returning true reports the back key as handled, so the default back handling never runs
		// and the screen cannot be left with the back key.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			return true;
		} else {
			return super.onKeyDown ( keyCode, event );
		}
	}
	/**
	 * Left empty so a back press does nothing; the screen closes only through showAlert's confirm
	 * path.
	 */
	@Override
	public void onBackPressed() {

	}
	protected void setupViews() {
		// The layout must be set before findViews, and dateFormatter and context must exist before
		// populateFromUser, because bindUser formats the stored dates with both.
		setContentView(R.layout.activity_facebook_signup);
		context = this;
		dateFormatter = new DateFormatter(this);
		dialogHelper = new DialogHelper(this);
		findViews();
		populateFromUser();

		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				validateAndSubmit();
			}
		});

		// The birthdate view is optional in the layout; without it no picker is wired.
		if ( birthdateView != null ) {
			birthdateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showDatePickerDialog();
				}
			});
		}
		// Toggles the soft keyboard for the email field once the form is built.
		AppUtils.toggleKeyboard(this, emailField);

	}
	
	
	/**
	 * Builds a dialog around an inflated DatePicker instead of a DatePickerDialog, so the picker
	 * can be capped at today and opened at a default date.
	 */
	protected void showDatePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.layout_datepicker, null);
		builder.setView(mView);
		final DatePicker datePicker = (DatePicker) mView.findViewById(R.id.datePicker1);
		Calendar mCalendar = Calendar.getInstance();
		final int currentYear = mCalendar.get(Calendar.YEAR);
		final int currentMonth = mCalendar.get(Calendar.MONTH);
		final int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Caps the picker at the current moment, so days after today cannot be scrolled to.
		datePicker.setMaxDate(mCalendar.getTimeInMillis());
		// The picker opens on the same month and day thirteen years back; with currentYear Y it
		// starts at Y-13.
		int currentdate = (currentYear - 13);
		// Blocking focus on the picker's children stops its text fields from taking keyboard
		// input, so dates are chosen only by scrolling.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.updateDate(currentdate, mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		builder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// Rejects a date after today: a later year, a later month in the current year, or
				// a later day in the current month. Months are 0-based, so with currentMonth 4 and
				// currentDay 10, month 4 and day 11 is rejected but month 3 and day 30 is kept.
				if (year > currentYear || (month > currentMonth && year == currentYear)
						|| (day > currentDay && year == currentYear && month == currentMonth)) {
					Toast.makeText(FacebookSignUpActivity.this,
							getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
				} else {
					setBirthdate(year, month, day);
				}
			}
		}).setNegativeButton(R.string.str_cancel_date, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	

	/**
	 * Every lookup may return null when a layout omits a view; only birthdateView and
	 * anniversaryView are guarded here before further setup.
	 */
	protected void findViews() {
		signUpButton = findViewById(R.id.LoginHome_btn_SignUp);
		emailField = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
		firstNameField = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
		lastNameField = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
		phoneField = (EditText) findViewById(R.id.LoginHome_et_PhonePunchAcnt);
		birthdateView = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
		// Clear-button setup for the birthdate runs only when the birthdate view exists.
		if ( birthdateView != null ) {
			setupBirthdateField();
		}
		anniversaryView = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
		if(anniversaryView!=null){
			setupAnniversaryField();
		}
	}

	protected void setupBirthdateField() {


		clearBirthdateButton = (Button) findViewById(R.id.view_button_clear_birthdate_text);
		if ( clearBirthdateButton != null ) {
			// The clear button shows only while the view has text; setting the text from code also
			// fires this watcher, so setBirthdate and bindUser toggle it as well.
			birthdateView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0 ) {
						clearBirthdateButton.setVisibility(View.VISIBLE);
					} else {
						clearBirthdateButton.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
		if ( clearBirthdateButton != null ) {
			clearBirthdateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing empties both the visible text and the stored value, so
					// sendUpdateRequest reads an empty birthdate and the conversion step is
					// skipped.
					birthdateView.setText("");
					birthdateValue = "";
				}
			});
		}

	}
	
	 protected void setupAnniversaryField() {

		 // Listener for the anniversary dialog; it applies the same no-future-date rule as the
		 // birthdate picker, but the dialog has no maximum date, so the check is the only guard.
		 final DatePickerDialog.OnDateSetListener anniversaryListener = new DatePickerDialog.OnDateSetListener() {
			 @Override
			 public void onDateSet(DatePicker view, int year, int monthOfYear,
					 int dayOfMonth) {
				 Calendar mCalendar = Calendar.getInstance();
				 final int currentYear = mCalendar.get(Calendar.YEAR);
				 final int currentMonth = mCalendar.get(Calendar.MONTH);
				 final int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
				 if (year > currentYear || (monthOfYear > currentMonth && year == currentYear)
						 || (dayOfMonth > currentDay && year == currentYear && monthOfYear == currentMonth)) {
					 Toast.makeText(FacebookSignUpActivity.this,
							 getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
				 } else {
					 setAnniversary(year, monthOfYear, dayOfMonth);
				 }
			 }
		 };
		 anniversaryView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {

				 // The anniversary dialog opens on today each time, unlike the birthdate picker,
				 // which opens thirteen years back.
				 Calendar c = Calendar.getInstance();
				 int year = c.get(Calendar.YEAR);
				 int month = c.get(Calendar.MONTH);
				 int day = c.get(Calendar.DAY_OF_MONTH);
				 DatePickerDialog initDate = new DatePickerDialog(FacebookSignUpActivity.this, anniversaryListener, year,
						 month, day);
				 initDate.show();
			 }
		 });
		 clearAnniversaryButton = (Button) findViewById(R.id.view_button_clear_anniversary_text);
		 if ( clearAnniversaryButton != null ) {
			 anniversaryView.addTextChangedListener(new TextWatcher() {

				 @Override
				 public void onTextChanged(CharSequence s, int start, int before, int count) {
					 if (s.length() > 0 ) {
						 clearAnniversaryButton.setVisibility(View.VISIBLE);
					 } else {
						 clearAnniversaryButton.setVisibility(View.GONE);
					 }
				 }

				 @Override
				 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				 @Override
				 public void afterTextChanged(Editable s) {}
			 });
		 }
		 clearAnniversaryButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 anniversaryView.setText("");
				 anniversaryValue = "";
			 }
		 });

	 }

	private void populateFromUser() {
		// Binds the user held by the activity when the screen is created; bindUser dereferences it
		// at once, so a user must already be present.
		bindUser(this.user);
	}

	public void bindUser(User user) {
		this.user = user;
		// Kept for navigateAfterSignUp, which reads the flag after a successful update.
		this.newFacebookSignUp = this.user.isNewFacebookSignUp();

		// Server values may be missing or the literal text "null", so each field is filled only
		// when it is neither; the same test is used for the names, dates and phone below.
		if (User.getPresentableEmail(user) != null && !User.getPresentableEmail(user).equalsIgnoreCase("null"))
			emailField.setText(User.getPresentableEmail(user));

		boolean isGalberiaUser = user.isGalberiaUser();
		boolean isUpgradedFbUser = user.isUpgradedFbUser();
		// Galberia and upgraded Facebook users can always edit the email. Other users can edit it
		// only if their email contains the facebook_email_domain string; otherwise it is locked.
		if(isGalberiaUser || isUpgradedFbUser){
			emailField.setEnabled(true);
			emailField.setVisibility(View.VISIBLE);
		}else {
			if (user != null && !user.getEmailId().contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain))) {
				disableField(emailField);
			} else {
				emailField.setEnabled(true);
			}
		}
		if (user.getFirstName() != null && !user.getFirstName().equalsIgnoreCase("null"))
			firstNameField.setText(user.getFirstName());
		if (user.getLastName() != null && !user.getLastName().equalsIgnoreCase("null"))
			lastNameField.setText(user.getLastName());

		// A birthday already on the profile is shown in dateFormat5 and locked, and its clear
		// button is hidden, so an existing birthdate cannot be changed here.
		if (user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase("null")) {
			birthdateView.setText(this.dateFormatter.convertDate(context, user.getBirthday(), context.getResources().getString(R.string.dateFormat5)));
			disableField(birthdateView);
			if (clearBirthdateButton != null) {
				clearBirthdateButton.setVisibility(View.GONE);
			}
		}
		if(anniversaryView!=null){
			// Unlike the birthdate, an existing anniversary stays editable, and its clear button
			// is shown.
			if (user.getWeddingAnniversary() != null && !user.getWeddingAnniversary().equalsIgnoreCase("null")) {
				anniversaryView.setText(this.dateFormatter.convertDate(context, user.getWeddingAnniversary(),
						context.getResources().getString(R.string.dateFormat5)));
				if (clearAnniversaryButton != null) {
					clearAnniversaryButton.setVisibility(View.VISIBLE);
				}
			}
		}
		// The phone field is optional in the layout, so it is null-checked before use.
		if (phoneField != null && user.getPhoneNumber() != null && !user.getPhoneNumber().equalsIgnoreCase("null"))
			phoneField.setText(user.getPhoneNumber());
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure with one message: required
	 * fields, first name, last name, email, anniversary against birthdate, then phone length. Only
	 * when all pass is the network checked and the update sent.
	 */
	public void validateAndSubmit() {

		// Check if all fields are entered.
		if ( fieldValidator.hasEmptyField( emailField, firstNameField, lastNameField ) ) {
			dialogHelper.showMessage(getResources().getString(R.string.info_text_enterallfld));

			return;
		}

		if (!EmailValidator.isValidName(firstNameField.getText().toString())) {
			dialogHelper.showMessage(getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));

			return;
		}
		if (!EmailValidator.isValidName(lastNameField.getText().toString())) {
			dialogHelper.showMessage(getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));

			return;
		}

		// Check if email ID is valid.
		if (!EmailValidator.isValidEmail(emailField.getText().toString())) {
			dialogHelper.showMessage(getString(R.string.str_error_email));

			return;
		}

		else if(anniversaryView!=null){
			// Both dates go in as their visible text, in dateFormat5; an empty field becomes an
			// empty string through the string concatenation.
			if(!EmailValidator.isValidDate(getApplicationContext(),
					anniversaryView.getText()+"",birthdateView.getText()+"",
					getApplicationContext().getResources().getString(R.string.dateFormat5))){
				dialogHelper.showMessage(getApplicationContext().getString(R.string.str_valid_anniversary));
				return;
			}
		}

		// An empty phone is allowed; a non-empty one shorter than the configured length is
		// rejected. With a length of 10, a 7-digit entry fails while a blank field passes.
		if(phoneField!=null && phoneField.getText().toString().length()>0 && phoneField.getText().toString().length()<getResources().getInteger(R.integer.Phone_Number_Length)) {
			dialogHelper.showMessage(getResources().getString(R.string.str_error_phone_invalid));

			return;
		}

		// Check if network is available and update profile.
		if ( AppUtils.isNetworkAvailable( this ) ) {
			updateProfile();
		} else {
			NoNetworkHandler.show(this);
		}
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		// The window token of the email field is used to close the keyboard, whichever field has
		// focus.
		imm.hideSoftInputFromWindow( emailField.getWindowToken(), 0 );

	}

	public void setBirthdate(int year, int month, int day) {
		// Months arrive 0-based and are shifted by one. With month index 0, day 5 and year Y, the
		// stored value is "5/1/Y" and the view shows "1/5/Y".
		this.birthdateValue = day + "/" + ( month + 1 ) + "/" + year;
		this.birthdateView.setText( (month + 1) + "/" + day + "/" + year);
	}

	public void setAnniversary(int year,int monthOfYear,int dayOfMonth){
		this.anniversaryValue = dayOfMonth + "/" + ( monthOfYear + 1 ) + "/" + year;
		this.anniversaryView.setText( (monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
	}

	protected void updateProfile() {
		// The loading indicator stays up until one of the two callbacks hides it.
		this.showLoading( "", getString( R.string.updating_profile ), false );

		sendUpdateRequest(new Response.Listener<User>() {

			@Override
			public void onResponse(User user) {
				// The user returned by the server replaces the held user before it is saved and
				// used for navigation.
				FacebookSignUpActivity.this.user = user;
				onProfileUpdated(FacebookSignUpActivity.this.user);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideLoading();
				// A failed update marks the details as not verified in preferences before the
				// error is shown.
				GalberiaApplication.getInstance().getPreferences().putString(AppConstants.sharedPrefIsVerifiedDetails, getString(R.string.str_not_verified));
				String statusbody = null;
				try {
					// Reads the raw response body as UTF-8; if there is no network response or
					// decoding fails, statusbody stays null and the parser below supplies the
					// message.
					statusbody = new String(volleyError.networkResponse.data, "utf-8");
				} catch (Exception e) {
					if (!GalberiaApplication.getInstance().isDebugMode()){
						e.printStackTrace();
					}
				}
					if (statusbody == null){
						statusbody  = 	ErrorMessageParser.getErrorMessage(volleyError, FacebookSignUpActivity.this);
					}
				// The title is the error string, which showAlert checks to decide whether
				// confirming leaves the screen.
				showAlert(getString( R.string.str_Error), parseFirstJsonElement(statusbody));
			}
		});
	}

	/**
	 * With the current-user preference set, the user is saved as GALBERIA only when it equals the
	 * Galberia-login string; any other value saves nothing. With no preference, the user is saved as
	 * FB.
	 */
	protected void onProfileUpdated(User user) {

    	if (GalberiaApplication.getInstance().getPreferences().getString(AppConstants.sharedPrefCheckForCurrentUser) != null) {
    		if (GalberiaApplication.getInstance().getPreferences().getString(AppConstants.sharedPrefCheckForCurrentUser).equals(getResources().getString(R.string.str_galberia_user_login))) {
					User.saveUpdatedUser(user, User.LoginType.GALBERIA);
				}
    	} else {
		  	User.saveUpdatedUser(user, User.LoginType.FB);
    	}

		// On success the result is set to RESULT_OK and the details are marked verified before the
		// confirmation alert appears.
		hideLoading();
		setResult(RESULT_OK);
		GalberiaApplication.getInstance().getPreferences().putString(AppConstants.sharedPrefIsVerifiedDetails, getString(R.string.str_verified));
		showAlert(getString(R.string.str_Message), getString(R.string.profile_updted));
	}

	protected void sendUpdateRequest(Response.Listener<User> userListener, Response.ErrorListener errorListener) {
		String firstName = this.firstNameField.getText().toString().trim();
		String lastName = this.lastNameField.getText().toString().trim();
		String email = this.emailField.getText().toString().trim();

		// The values sent come from the visible text, not from what setBirthdate stored, and are
		// converted from the displayed form into dateFormat6 only when they are not empty.
		this.birthdateValue = birthdateView.getText().toString().trim();

		if (this.anniversaryView != null) {
			this.anniversaryValue=this.anniversaryView.getText().toString().trim();
				}

		if ( this.birthdateValue.length() > 0 ) {
			this.birthdateValue = this.dateFormatter.convertDate(this.context, this.birthdateValue, this.context.getResources().getString(R.string.dateFormat6));
		}

		if ( this.anniversaryValue.length() > 0 ) {
			this.anniversaryValue = this.dateFormatter.convertDate(this.context, this.anniversaryValue, this.context.getResources().getString(R.string.dateFormat6));
		}

		RequestQueue queue = VolleyQueue.getQueue();
		Map<String, String> params = new HashMap<String, String>();

		ProfileUpdateRequest.putIfNotNull("first_name", firstName, params);
		ProfileUpdateRequest.putIfNotNull("last_name", lastName, params);


		// The choice depends on the application's current user, not the bound one. If that email
		// contains the Facebook domain string, the entered address goes as secondary_email;
		// otherwise it replaces the email field.
		if (GalberiaApplication.getInstance().getCurrentUser().getEmailId().contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain))) {
			ProfileUpdateRequest.putIfNotNull("secondary_email", email, params);

		} else
			ProfileUpdateRequest.putIfNotNull("email", email, params);

		ProfileUpdateRequest.putIfNotNull("birthday", this.birthdateValue, params);
		// The anniversary is sent only when its view exists; it is never null here, since it
		// starts empty.
		if(anniversaryView!=null&&anniversaryValue!=null){
		ProfileUpdateRequest.putIfNotNull("anniversary",anniversaryValue,params);
		}
		// The phone is added only when its trimmed text is not blank, but the untrimmed text is
		// what gets sent.
		if( this.phoneField!=null && !AppUtils.isNullOrEmptyString( this.phoneField.getText().toString().trim())){
			ProfileUpdateRequest.putIfNotNull("phone",phoneField.getText().toString(),params);
		}
		// The request gets the form parameters, both listeners and the current time in
		// milliseconds as a string.
		this.userRequest = new ProfileUpdateRequest<User>(this, params, userListener, errorListener,
		String.valueOf(System.currentTimeMillis()),null);

		queue.add(this.userRequest);

	}

	protected void showAlert(final String title, String message) {
		 dialogHelper.showDialog(title, message, false, new DialogHelper.DialogCallback(){
			  @Override
	            public void onConfirm(String text) {
					// Only alerts whose title contains "error", ignoring case, keep the screen
					// open on confirm; any other alert moves on, either to navigation when the
					// doShowInviteCode flag is set or to finish.
					if (!( title.toLowerCase().contains("error") ) ) {
						if ( getResources().getBoolean(R.bool.doShowInviteCode) ) {
        					navigateAfterSignUp();
        				} else {
        					finish();
        				}
					}
				}
			 @Override
	            public void onCancel() {

	            }
	        });
	}

	protected void navigateAfterSignUp() {
		// A first-time Facebook sign-up clears its flag and saves the user as FB before it opens
		// the invite-code screen, so the next pass goes home instead.
		if ( this.newFacebookSignUp ) {
			this.user.setNewFacebookSignUp( false );
			User.saveUpdatedUser(user, User.LoginType.FB);
			Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
			// FLAG_ACTIVITY_CLEAR_TOP together with finish keeps this form from staying on the
			// back stack, in both branches.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(getString(R.string.INTENT_HOME));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any no-network prompt tied to this activity before teardown.
		NoNetworkHandler.dismiss(this);
		super.onDestroy();
	}
	
	/**
	 * Greys out and disables a field; bindUser uses it to lock the email and an existing
	 * birthdate.
	 */
	protected void disableField(TextView view) {
		view.setEnabled(false);
		view.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
		view.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
	}
}
