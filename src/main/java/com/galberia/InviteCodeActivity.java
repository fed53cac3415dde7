/*
 * Lets the user enter an invite code and send it to the server as a profile update, or skip
 * straight to home. submitInviteCode checks the field and the network, shows a loading indicator
 * and queues a Volley request. Its success and error listeners both hide the loading indicator and
 * show a result dialog through dialogHelper. Only confirming a success dialog goes home. The back
 * key is consumed, so the screen is left only through a confirmed success or the skip button.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.models.User;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteCodeActivity extends BaseActivity {

	protected EditText inviteCodeField;
	protected DialogHelper dialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);

		dialogHelper = new DialogHelper(this);

		inviteCodeField = (EditText) findViewById(R.id.edittext_invite_code);
	}

	public void onClickHandler(View view) {

		// The keyboard is hidden on any click routed here, before the button id is checked.
		AppUtils.hideKeyboard(this, view);

		if (view.getId() == R.id.btn_submit) {
			submitInviteCode();
		} else if (view.getId() == R.id.invite_code_btn_skip) {
			goToHome();
		}
	}

	protected void submitInviteCode() {
		Response.Listener<User> handleSuccess = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				handleUser(response);
			}

			public void handleUser(User user) {
				hideLoading();

				showResultDialog(getString(R.string.str_success), getString(R.string.str_invite_code_success), true);
			}
		};

		Response.ErrorListener handleError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();

				String responseString = null;
				// The raw error body is read as UTF-8; if the error has no network response, the
				// dereference throws, responseString stays null and ErrorMessageParser supplies
				// the message instead.
				try {
					responseString = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e) {
					if (!GalberiaApplication.getInstance().isDebugMode()) {
						e.printStackTrace();
					}
				}
				if (responseString == null) {
					responseString = ErrorMessageParser.getErrorMessage(error, InviteCodeActivity.this);
				}
				// A body such as ["Code expired"] shows only its first element; any other text is
				// shown unchanged.
				String errorMessage = parseFirstJsonElement(responseString);
				showResultDialog(getString(R.string.str_Error), errorMessage, false);
			}
		};

		HashMap params = new HashMap<>();

		// A code that is empty or only whitespace never reaches the network and gets an alert
		// instead.
		if ((inviteCodeField != null) && (inviteCodeField.getText().toString().trim().length() > 0)) {

			if (AppUtils.isNetworkAvailable(this)) {
				showLoading("", getString(R.string.str_verifying_invite), false);

				// The code is trimmed again here, so the value sent matches the one that passed
				// the length check.
				ProfileUpdateRequest.putIfNotNull("invite_code", inviteCodeField.getText().toString().trim(), params);

				VolleyQueue.getQueue().add(new ProfileUpdateRequest(this, params, handleSuccess, handleError, String.valueOf(System.currentTimeMillis()), null));
			} else {
				NoNetworkHandler.show(this);
			}
		} else {
			showAlert(getString(R.string.str_Error), getString(R.string.info_text_blank_invite_code));
		}
	}

	protected void showResultDialog(String title, String message, final boolean success) {
		// Confirming goes home only when success is true; after an error, confirm does nothing,
		// leaving the user here to edit the code.
		dialogHelper.showDialog(title, message, Boolean.valueOf(false), new DialogHelper.DialogCallback() {
			@Override
			public void onConfirm(String identifier) {
				if (success) {
					goToHome();
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	protected String parseFirstJsonElement(String responseString) {
		// Starts as the whole response, so text that is not a JSON array, or an empty array, comes
		// back unchanged; ["Code expired","x"] yields Code expired.
		String errorMessage = responseString;
		try {
			JSONArray arr = new JSONArray(responseString);

			if (arr.length() > 0) {
				errorMessage = arr.get(0).toString();
			}
		} catch (JSONException e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		return errorMessage;
	}

	protected void goToHome() {
		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing home instance, and finish()
		// removes this screen as well, so back cannot return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	protected void showAlert(String title, String message) {
		dialogHelper.showAlert(message, title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so this screen cannot be dismissed with back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.logEvent(this.getString(R.string.ga_screen_inviteCode), null);
	}

	@Override
	protected View getRootView() {
		return null;
	}

}
