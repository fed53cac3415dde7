package com.galberia.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galberia.R;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.utils.AppUtils;
import com.galberia.utils.AuthService;

import java.util.Calendar;
import java.util.Locale;

/**
 * The sign-up form of the login screen: names, email, password, phone and a birthday picked from a
 * date dialog, sent as "yyyy-MM-dd". The app's form checks the fields and registers.
 */
public abstract class SignUpView extends LinearLayout {

    protected EditText firstNameField;
    protected EditText lastNameField;
    protected EditText emailField;
    protected EditText passwordField;
    protected EditText phoneField;
    protected EditText birthdateView;
    protected String birthdate = "";
    protected Button signUpButton;
    protected DialogHelper messageDialog;
    protected EmailValidator validator = new EmailValidator();
    protected AuthService authService;

    protected DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            birthdate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
            birthdateView.setText(birthdate);
        }
    };

    public SignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_signup, this, true);
        firstNameField = (EditText) findViewById(R.id.signup_first_name);
        lastNameField = (EditText) findViewById(R.id.signup_last_name);
        emailField = (EditText) findViewById(R.id.signup_email);
        passwordField = (EditText) findViewById(R.id.signup_password);
        phoneField = (EditText) findViewById(R.id.signup_phone);
        birthdateView = (EditText) findViewById(R.id.LoginHome_et_Anniversarydate);
        signUpButton = (Button) findViewById(R.id.signup_button);
        messageDialog = new DialogHelper((Activity) context);
        authService = new AuthService((Activity) context);
        signUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    public abstract void signUp();

    protected abstract void onSignUpSuccess();

    protected void hideKeyboard() {
        AppUtils.hideKeyboard(getContext(), this);
    }

    /**
     * The picker opens on today and allows no later day.
     */
    protected void showDatePicker() {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getContext(), dateSetListener, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        dialog.show();
    }
}
