/*
 * Sign-up form view that collects name, email, password, an optional phone and a birthdate,
 * validates them and registers the account through authService. The sign-up button hides the
 * keyboard and calls signUp only when the network is available; otherwise it shows a short toast.
 * The birthdate field opens a date picker and shows a clear button while it holds text. On success
 * the view opens the invite-code screen and finishes the hosting CustomGalberiaLoginActivity.
 */
package com.privaVel.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privaVel.CustomGalberiaLoginActivity;
import com.privaVel.R;
import com.galberia.background.EmailValidator;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;
import com.galberia.utils.AuthService;
import com.galberia.views.SignUpView;

import java.util.Calendar;
import java.util.HashMap;

public class CustomGalberiaSignupView extends SignUpView implements View.OnClickListener {
	/**
	 * Same eye toggle as the login view, but here only a tag of Invisible unmasks the field; any
	 * other non-null tag takes the masking branch.
	 */
	private ImageView passwordToggle;
	private Context context;
	private Button clearButton;

	public CustomGalberiaSignupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept because later code casts it to CustomGalberiaLoginActivity, so this view must be
		// inflated inside that activity.
		this.context = context;
		signUpButton.requestFocus();
		clearButton = (Button) findViewById(R.id.view_button_clear_birthdate_text);
		TextView header_textview = (TextView) findViewById(R.id.header_textview);
		header_textview.setText(R.string.str_signup);
		clearButton.setOnClickListener(this);
		passwordToggle = (ImageView) findViewById(R.id.view_password_toggle);
		birthdateView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The clear button is shown while the birthdate text is non-empty and hidden with
				// GONE, taking no space, once it is empty, including after the clear branch in
				// onClick empties it.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			public void afterTextChanged(Editable s) {

			}
		});
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// The network is checked before validation, so an offline user sees the toast even
				// when fields are invalid.
				if (AppUtils.isNetworkAvailable(context)) {
					signUp();
				} else {
					Toast.makeText(context,context.getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (birthdateView != null) {
			birthdateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
		}

		passwordToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				int cursorPosition = passwordField.getSelectionEnd();

				if (passwordToggle.getTag().equals("Invisible")) {
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
					passwordToggle.setImageResource(R.drawable.eye_icon);
					passwordToggle.setTag("Visible");
				} else {
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordToggle.setImageResource(R.drawable.eye_hide_icon);
					passwordToggle.setTag("Invisible");
				}
				setExternalFonts(passwordField);
				passwordField.setSelection(cursorPosition);
			}
		});

		// The field starts masked; the font is applied after the input type because setInputType
		// replaces the typeface for password types.
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setExternalFonts(passwordField);
	}


	public void setExternalFonts(EditText editText)
	{
		// Uses the context field, which the constructor sets before the first call to this method.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), context.getString(R.string.font_header_bold));
		editText.setTypeface(font);
	}

	@Override
	protected void onSignUpSuccess() {
		openInviteCode();
	}

	private void openInviteCode(){
		// CLEAR_TOP removes activities above an existing instance of the target; the hosting
		// context must be a CustomGalberiaLoginActivity, which is then finished.
		Intent intent = new Intent(context.getString(R.string.INTENT_INVITE_CODE));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((CustomGalberiaLoginActivity)context).startActivity(intent);
		((CustomGalberiaLoginActivity)context).finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.LoginHome_et_Anniversarydate:
				final int sdk = android.os.Build.VERSION.SDK_INT;
				final Calendar c = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						3, dateSetListener, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				// The maximum date is today, so a future date cannot be picked; setMaxDate exists
				// only from Honeycomb on, which is why the SDK is checked.
				if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					datePickerDialog.getDatePicker().setMaxDate(
							c.getTimeInMillis());
				}
				datePickerDialog.show();
				break;
			case R.id.view_button_clear_birthdate_text:
				// Resets both the shown text and the birthdate value sent at registration; the
				// watcher then hides this button.
				birthdateView.setText("");
				birthdate = "";
				break;
		}
	}

	/**
	 * Checks stop at the first failure and show a message; the empty-field checks also move focus
	 * to that field. Names must pass isValidName and the email isValidEmail. The password needs at
	 * least six characters, so abc12 fails and abc123 passes. The phone may be empty or must have
	 * at least ten characters, so 555123 is rejected.
	 */
	@Override
	public void signUp() {
		//validate fields
		if (validator.hasEmptyField(firstNameField)) {
			messageDialog.showMessage(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_fname)));
			// to focus this field
			firstNameField.requestFocus();
			return;
		}
		if (!EmailValidator.isValidName(firstNameField.getText().toString())) {
			messageDialog.showMessage(context.getString(R.string.str_error_validfield, context.getString(R.string.str_fname)));
			return;
		}
		if (validator.hasEmptyField(lastNameField)) {
			messageDialog.showMessage(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_lname)));
			// to focus this field
			lastNameField.requestFocus();
			return;
		}
		if (!EmailValidator.isValidName(lastNameField.getText().toString())) {
			messageDialog.showMessage(context.getString(R.string.str_error_validfield, context.getString(R.string.str_lname)));
			return;
		}
		if (validator.hasEmptyField(emailField)) {
			messageDialog.showMessage(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_email)));
			// to focus this field
			emailField.requestFocus();
			return;
		}
		String email = emailField.getText().toString();
		if (!EmailValidator.isValidEmail(email)) {
			messageDialog.showMessage(context.getString(R.string.str_error_email));
			return;
		}
		if (validator.hasEmptyField(passwordField)) {
			messageDialog.showMessage(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_password)));
			// to focus this field
			passwordField.requestFocus();
			return;
		}
		String password = passwordField.getText().toString();
		if (password.length() < 6) {
			messageDialog.showMessage(getResources().getString(R.string.info_text_password_short));
			return;
		}
		String phone = phoneField.getText().toString();
		if (phone.length() > 0 && phone.length() < 10) {
			messageDialog.showMessage(getResources().getString(R.string.str_error_phone));
			return;
		}
		authService.setCallback(new AuthService.AuthCallback() {
			@Override
			public void onSuccess(User user) {
				onSignUpSuccess();
			}

			@Override
			public void onError(String error) {
				messageDialog.showMessage(error);
			}
		});
		// The email goes out as typed, not lowercased, and birthday carries the birthdate field,
		// which is empty after a clear.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user[first_name]", firstNameField.getText().toString());
		params.put("user[last_name]", lastNameField.getText().toString());
		params.put("user[email]", email);
		params.put("user[password]", password);
		params.put("user[phone]",phone);
		params.put("user[birthday]", birthdate);
		//make a request getting data from server
		authService.register(params);

	}
}
