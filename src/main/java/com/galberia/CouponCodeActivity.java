/*
 * Sends the coupon code the user typed and shows what the server says. The trimmed field text is
 * queued as a request while a loading indicator shows. On success a dialog shows the first element
 * of the JSON array reply and, once confirmed, opens news and offers. On failure, authorization
 * errors go to the base class's dialog, and other errors show the first element of the error body,
 * or a parsed message, and stay on this screen. With no network the no-network notice appears, at
 * creation and on submit; an empty code shows an error alert and sends nothing.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.request.CouponCodeRequest;
import com.galberia.request.ErrorMessageParser;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponCodeActivity extends BaseActivity {

	protected EditText couponCodeField;
	protected DialogHelper apiRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_code);

		apiRequest = new DialogHelper(this);

		couponCodeField = (EditText) findViewById(R.id.edittext_coupon_code);

		if(!AppUtils.isNetworkAvailable(this)) {
			NoNetworkHandler.show(this);
		}
	}

	/**
	 * Hides the keyboard for any clicked view; only btn_submit acts.
	 */
	public void onClickHandler(View view) {
		AppUtils.hideKeyboard(this, view);

		switch (view.getId()) {
		case R.id.btn_submit:
			submitCouponCode();
			break;
		default:
			break;
		}
	}


	@Override
	protected View getTopBarView() {
		return null;
	}


	protected void submitCouponCode() {

		Response.Listener successListener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				// The listener is raw, so the reply is cast to String.
				showSuccess((String) response);
			}

			public void showSuccess(String response) {
				hideLoading();
				showResultAndContinue(getString(R.string.str_success), parseJsonResponse(response), true);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				// With true, an authorization failure gets the base dialog, whose dismissal sends
				// the user home, instead of this error result.
				if(!handleAuthError(error, true)) {			
					String errorMessage = null;
					try {
						// Reads the raw response body as UTF-8; with no network response this
						// throws, is caught, and the parser supplies the message.
						errorMessage = new String(error.networkResponse.data, "utf-8");
					}catch (Exception ex) {
						if (!GalberiaApplication.getInstance().isDebugMode()) {
							ex.printStackTrace();
						}
					}        
					if (errorMessage == null) {
						errorMessage = ErrorMessageParser.getErrorMessage(error, CouponCodeActivity.this);
					}
					showResultAndContinue(getString(R.string.str_Error), parseFirstJsonElement(errorMessage), false);
				}
			}
		};

		// Whitespace-only input counts as empty, so "  " shows the blank-code error.
		if (couponCodeField!=null && couponCodeField.getText().toString().trim().length() > 0) {
			if(AppUtils.isNetworkAvailable(this)) {
				showLoading("", getString(R.string.str_verifying_invite), false);
				VolleyQueue.getQueue().add(new CouponCodeRequest(couponCodeField.getText().toString().trim(), successListener, errorListener, String.valueOf(System.currentTimeMillis())));
			} else {
				NoNetworkHandler.show(this);
			}
		} else {
			showErrorDialog(getString(R.string.str_Error), getString(R.string.info_text_blank_coupon_code));
		}
	}

	protected void showResultAndContinue(String title, String message, final boolean openNewsOffers) {
		// Only a success (openNewsOffers true) moves on when confirmed; an error dialog just
		// closes.
		apiRequest.showDialog(title, message, false, new DialogHelper.DialogCallback() {
			@Override
			public void onConfirm(final String msg) {
				if(openNewsOffers) {
					openNewsOffers();
				}
			}

			@Override
			public void onCancel() { }
		});
	}

	@Override
	protected String parseFirstJsonElement(String response) {
		String result = response;
		try {
			JSONArray values = new JSONArray(response);
			if(values.length() > 0) {
				result = values.get(0).toString();
			}     
		}catch(JSONException ex) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same parse as parseFirstJsonElement: the first array element, or the reply unchanged.
	 */
	protected String parseJsonResponse(String response) {
		String result = response;
		try {
			JSONArray values = new JSONArray(response);
			if(values.length() > 0) {
				result = values.get(0).toString();
			}     
		}catch(JSONException ex) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	protected void openNewsOffers() {
		Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
		// CLEAR_TOP together with finish keeps this screen out of the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected void showErrorDialog(String title, String message) { 
		apiRequest.showAlert(message, title);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs the screen event on each start.
		Analytics.logEvent(getString(R.string.ga_screen_couponCode), null);
	}
}
