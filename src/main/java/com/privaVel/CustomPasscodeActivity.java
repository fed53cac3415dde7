/*
 * Passcode keypad screen that runs in two modes, chosen by the isCreatePasscode extra. In create
 * mode the entered passcode is sent to the server with PasscodeRequest; on success the current
 * user is marked as configured and saved. In entry mode the passcode is handed back to the caller
 * in the result intent without being checked here. Digits come from a three-column RecyclerView
 * keypad, and its submit key needs at least six characters after trimming. In entry mode a short
 * submission counts as a failed attempt, stored per user in preferences, and a warning with the
 * remaining attempts is toasted.
 */
package com.privaVel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privaVel.adapters.PasscodeAdapter;
import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.PreferenceStore;
import com.galberia.giftcard.GiftCardUtils;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ForgotPasscodeRequest;
import com.galberia.request.PasscodeRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.util.ArrayList;
import java.util.Date;

public class CustomPasscodeActivity extends BaseActivity {
    EditText passcodeField;
    /**
     * Digit parsed from the last key pressed; onNumberDeleteClick sets it to -1.
     */
    int selectedDigit;
    String passcode;
    /**
     * Failed-attempt count, read from and written to the preference key passcodeInvalidCountKey
     * plus "_" plus the user ID.
     */
    int invalidAttempts;
    PreferenceStore preferences;
    RecyclerView keypadGrid; 
    /**
     * Passed to setResult as the result code on both success paths, so callers see 1001 rather
     * than RESULT_OK.
     */
    final int requestCode = 1001;
    boolean isCreatePasscode = false;
    boolean isFromSecurity = false;
    PasscodeAdapter keypadAdapter;
    ArrayList<PasscodeAdapter.PasscodeItem> keypadItems = new ArrayList<>();
    
    public CustomPasscodeActivity(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_passcode);
        apiHelper = new DialogHelper(this);
        keypadGrid = findViewById(R.id.grid_numeric);
        preferences = PreferenceStore.getInstance(getApplicationContext());
        passcodeField = findViewById(R.id.editTextPasscode);
        passcodeField.setText("");
        // getExtras() must be non-null, so the launching intent has to carry extras or this line
        // throws.
        isCreatePasscode = getIntent().getExtras().getBoolean("isCreatePasscode", false);
        isFromSecurity = getIntent().getExtras().getBoolean("isFromSecurity", false);
        
        //set layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        keypadGrid.setLayoutManager(layoutManager);
        keypadGrid.setItemAnimator(new DefaultItemAnimator());

        //initialize adapter
        keypadAdapter = new PasscodeAdapter();

        // i from 1 to 9 adds the digit keys. i = 10 adds a non-text blank cell, i = 11 adds "0",
        // and i = 12 adds the submit key shown with the done icon.
        for(int i=1;i<=12;i++){
            if(i<10)
                keypadItems.add(new PasscodeAdapter.PasscodeItem(true, String.valueOf(i)));
            if(i==10)
                keypadItems.add(new PasscodeAdapter.PasscodeItem(false, ""));
            if(i==11)
                keypadItems.add(new PasscodeAdapter.PasscodeItem(true, "0"));
            if(i==12)
                keypadItems.add(new PasscodeAdapter.PasscodeItem(true, R.drawable.icon_done_nonsel));
        }

        if (isCreatePasscode) {
            findViewById(R.id.llForgotpasscode).setVisibility(View.INVISIBLE);
            TextView createPasscodeDescription = findViewById(R.id.lblPasscodeDescription);
            createPasscodeDescription.setText(R.string.create_passcode_description);
            TextView createPasscodeTitle = findViewById(R.id.lblPasscodeTitle);
            createPasscodeTitle.setText(R.string.create_passcode_title);
        } else {
            findViewById(R.id.llForgotpasscode).setVisibility(View.VISIBLE);
            TextView createPasscodeDescription = findViewById(R.id.lblPasscodeDescription);
            createPasscodeDescription.setText(R.string.enter_passcode_description);
            TextView createPasscodeTitle = findViewById(R.id.lblPasscodeTitle);
            createPasscodeTitle.setText("Enter Passcode");
        }
        // Entry mode needs a current user. The warning shows 3 minus the stored count; for
        // example, one earlier failure gives 2.
        if (!isCreatePasscode) {
            invalidAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey + "_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
            String message = getString(R.string.str_passcode_invalid_warning, (3 - invalidAttempts), "");
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        keypadAdapter.setListener(new PasscodeAdapter.OnPasscodeClickListener() {
            @Override
            public void onItemClick(PasscodeAdapter.PasscodeItem item) {
                // Handle item click
                if(item.isText && !item.isSubmit){
                    // Only text keys that are not submit reach here, so the text is always one of
                    // the digits 0 to 9; the blank cell is not text and is ignored.
                    selectedDigit = Integer.parseInt(item.getText());

                    if(selectedDigit != -1){
                        // The digit is inserted at the cursor. setText then resets the cursor, so
                        // it is put back after the new digit: "12" with the cursor at 1 plus 5
                        // gives "152" with the cursor at 2.
                        int index = passcodeField.getSelectionStart();
                        passcodeField.getText().insert(index,String.valueOf(selectedDigit));
                        passcode = passcodeField.getText().toString();
                        passcodeField.setText(passcode.trim());
                        if(index != passcodeField.getText().toString().length()){
                            passcodeField.setSelection(index+1);
                        }
                        else{
                            passcodeField.setSelection(passcodeField.getText().toString().length());
                        }
                    }
                    else{
                        int index = passcodeField.getSelectionStart();
                        if(index != 0) {
                            if (index == 0 || index == passcodeField.getText().toString().length()) {
                                passcode = passcodeField.getText().toString().substring(0, passcodeField.getText().toString().length() - 1);
                                passcodeField.setText(passcode);
                                passcodeField.setSelection(passcodeField.getText().toString().length());
                            } else {
                                passcode = passcodeField.getText().toString().substring(0, index - 1) +
                                        passcodeField.getText().toString().substring(index);
                                passcodeField.setText(passcode.trim());
                                passcodeField.setSelection(index - 1);
                            }
                        }
                    }
                }
                else if(item.isSubmit){
                    // Length is measured after trimming, so a field holding only spaces counts as
                    // empty.
                    if(passcodeField.getEditableText().toString().trim().length() == 0){
                        Toast.makeText(CustomPasscodeActivity.this,"Enter passcode.",
                                Toast.LENGTH_SHORT).show();
                    } else if(passcodeField.getEditableText().toString().trim().length() < 6){
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(300);
                        if (!isCreatePasscode) {
                            invalidAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey + "_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                            invalidAttempts++;
                            preferences.put(GiftCardUtils.passcodeInvalidCountKey + "_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), invalidAttempts);
                            // The time of the first failure is stored in whole minutes since the
                            // epoch. It is written only while the stored value is still 0, so
                            // later failures keep the first time.
                            int invalidTime = preferences.getInt(GiftCardUtils.passcodeInvalidTimeKey + "_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                            if(invalidTime == 0) {
                                int time = (int) (new Date().getTime() / (60 * 1000));
                                preferences.put(GiftCardUtils.passcodeInvalidTimeKey + "_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), time);
                            }
                            // The remaining-attempts warning is shown only while
                            // GiftCardUtils.isPasscodeBlocked returns false.
                            if (!GiftCardUtils.isPasscodeBlocked(CustomPasscodeActivity.this)) {
                                invalidAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey + "_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                                String message = getString(R.string.str_passcode_invalid_warning, (3-invalidAttempts),"");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(CustomPasscodeActivity.this, R.string.str_valid_passcode, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Six or more characters: create mode sends the passcode to the server;
                        // entry mode returns it under the "passcode" extra and closes.
                        if (isCreatePasscode) {
                            verifyPasscode(passcodeField.getEditableText().toString().trim());
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("passcode", passcodeField.getEditableText().toString().trim());
                            setResult(requestCode, intent);
                            finish();
                        }
                    }
                }
            }
        });
        keypadGrid.setAdapter(keypadAdapter);
        keypadAdapter.setItems(keypadItems);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Deletes the character before the cursor. For example, "1234" with the cursor at 2 becomes
     * "134" with the cursor at 1, and with the cursor at 4 it becomes "123". A cursor at 0 leaves
     * the text unchanged.
     */
    public void onNumberDeleteClick(View view){
        selectedDigit=-1;
        int index = passcodeField.getSelectionStart();
        if(index != 0){
            // At the end of the text the last character is dropped and the cursor moves to the new
            // end; otherwise the text is split around index - 1.
            if(index == 0 || index == passcodeField.getText().toString().length()){
                passcode = passcodeField.getText().toString().substring(0, passcodeField.getText().toString().length() -1);
                passcodeField.setText(passcode);
                passcodeField.setSelection(passcodeField.getText().toString().length());
            }
            else{
                passcode = passcodeField.getText().toString().substring(0,index-1)+
                        passcodeField.getText().toString().substring(index);
                passcodeField.setText(passcode.trim());
                passcodeField.setSelection(index-1);
            }
        }
    }

    /**
     * Sends the new passcode with PasscodeRequest while a progress dialog is shown. Success saves
     * the configured flag and returns isPasscode = true to the caller; failure shows an error
     * dialog that leads home.
     */
    protected void verifyPasscode(String passcode) {
        Response.Listener<String> onRequestSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                onPasscodeVerified(responseString);
            }

            public void onPasscodeVerified(String responseString) {
                // progressDialog may still be null if showProgressDialog threw, hence the check.
                if (progressDialog != null)
                    progressDialog.dismiss();
                
                // Save passcode configured status
                GalberiaApplication.getInstance().getCurrentUser().setIsPasscodeConfigured(true);
                // The updated user is saved straight away so the configured flag persists beyond
                // this screen.
                GalberiaApplication.getInstance().saveCurrentUser(GalberiaApplication.getInstance().getCurrentUser(), true);
                
                Intent intent = new Intent();
                intent.putExtra("isPasscode", true);
                setResult(requestCode, intent);
                finish();
            }
        };
        Response.ErrorListener onRequestFailure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // If the error text is JSON, it is first reduced with AppUtils.parseErrorResponse;
                // otherwise the raw text is shown. Either way, the dialog ends on the home screen.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, CustomPasscodeActivity.this))) {
                    String errorMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, CustomPasscodeActivity.this));
                    showErrorThenReturnHome(errorMessage);
                } else {
                    String errorMessage = ErrorMessageParser.getErrorMessage(error, CustomPasscodeActivity.this);
                    showErrorThenReturnHome(errorMessage);
                }
            }
        };
        // Without a network the request is never built and no progress dialog is shown.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_verifying_invite), false);
            // Create the passcode request
            PasscodeRequest request = new PasscodeRequest(this, passcode, onRequestSuccess, onRequestFailure, String.valueOf(System.currentTimeMillis()));
            // Add the request to the RequestQueue
            VolleyQueue.getQueue().add(request);
        } else {
            // Show a message indicating no network connectivity
            NoNetworkHandler.show(this);
        }
    }

    /**
     * Only the forgot-passcode link is handled; clicks on other views do nothing.
     */
    public void onClickHandler (View v) {
        switch (v.getId()){
            case R.id.llForgotpasscode: {
                reloadGiftCard();
                break;
            }


        }
    }

    @Override
    protected void showProgressDialog(String title, String message, boolean cancelable) {
        try {
            progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens home with CLEAR_TOP, so the activities above an existing home screen are closed, then
     * finishes this screen.
     */
    private void returnToHome() {
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Both confirm and cancel go home, so closing this dialog always leaves the passcode screen.
     */
    private void showErrorThenReturnHome(String errorMessage) {
        apiHelper.showDialog("Error", errorMessage, false, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(String selectedValue) {
                returnToHome();
            }

            @Override
            public void onCancel() {
                returnToHome();
            }
        });
    }

    /**
     * Handles the forgot-passcode link by sending a ForgotPasscodeRequest while a progress dialog
     * is shown; without a network only the no-network notice appears.
     */
    protected void reloadGiftCard() {
        Response.Listener<String> onRequestSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                onPasscodeVerified(responseString);
            }

            public void onPasscodeVerified(String responseString) {
                dismissProgressDialog();
                // The success body is run through the same parser used for error responses to get
                // the message. Confirming closes this screen, and cancelling leaves it open.
                String message = AppUtils.parseErrorResponse(responseString);
                apiHelper.showDialog("", message, false, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(String selectedValue) {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        };
        // On failure an alert with the reload-error header is shown and the screen stays open; as
        // in verifyPasscode, JSON error text is parsed first.
        Response.ErrorListener onRequestFailure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, CustomPasscodeActivity.this))) {
                    String errorMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, CustomPasscodeActivity.this));
                    apiHelper.showAlert(errorMessage, getString(R.string.str_giftcard_reload_error_header));
                } else {
                    String errorMessage = ErrorMessageParser.getErrorMessage(error, CustomPasscodeActivity.this);
                    apiHelper.showAlert(errorMessage, getString(R.string.str_giftcard_reload_error_header));
                }
            }
        };
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_verifying_invite), false);
            // Create the passcode request
            ForgotPasscodeRequest request = new ForgotPasscodeRequest(this, onRequestSuccess, onRequestFailure, String.valueOf(System.currentTimeMillis()));
            // Add the request to the RequestQueue
            VolleyQueue.getQueue().add(request);
        } else {
            // Show a message indicating no network connectivity
            NoNetworkHandler.show(this);
        }
    }

    @Override
    public void onBackPressed() {
        // While creating a passcode, back returns to the home screen
        if (isCreatePasscode) {
            returnToHome();
        } else {
            // In entry mode the default back handling closes the screen without calling setResult
            // on this path.
            super.onBackPressed();
        }
    }
}
