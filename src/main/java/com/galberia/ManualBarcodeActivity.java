/*
 * Lets the user type a barcode by hand and hands it back to the activity that started this one. On
 * submit, the text is trimmed and checked: blank or invalid input shows an alert, and valid input
 * is returned as an OK result. Closing either opens the home screen or returns result code 2010,
 * depending on how this screen was launched. A no-network notice may be shown when the screen is
 * created, and it is dismissed when the screen is destroyed.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

public class ManualBarcodeActivity extends BaseActivity {
	protected EditText barcodeInput;
	protected TextView submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_barcode);
		// Network is checked once, at creation; nothing in this class checks it again later.
		checkRuntimeEnvironment();
		barcodeInput = findViewById(R.id.view_edit_text_barcode);
		// Puts the cursor at the start of any prefilled text.
		barcodeInput.setSelection(0);
		submitButton = findViewById(R.id.view_button_barcode_submit);
		barcodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	protected void checkRuntimeEnvironment() {

		if (!AppUtils.isNetworkAvailable(this)) {
			NoNetworkHandler.show(this);
		}
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	public void onSubmit(View view) {
		// Whitespace-only input such as "   " trims to length 0, so it gets the blank-number alert
		// and never reaches barcode validation.
		if ((barcodeInput.getText() == null) || (barcodeInput.getText().toString().trim().length() == 0)) {
			AppUtils.showAlert(this, getString(R.string.str_Error),
					getString(R.string.info_text_blank_barcode_number));
		} else {
			String _result = barcodeInput.getText().toString().trim();
			if (AppUtils.isValidBarcode(_result)) {
				// The result intent reuses the launching intent's action. It carries the trimmed
				// text under "SCAN_RESULT" and sets "manual" to true to mark it as typed entry.
				Intent intent = new Intent(getIntent().getAction());
				intent.putExtra("SCAN_RESULT", barcodeInput.getText().toString().trim());
				intent.putExtra("manual", true);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				AppUtils.showAlert(this, getString(R.string.str_Error),
						getString(R.string.str_invalid_manual_barcode));
			}
		}
	}

	public void finishActivity(View view) {
		// A launch flagged with "EXTRA_Intent_From_Zxing" goes to the home screen. Any other
		// launch returns code 2010 with no extras to the caller.
		if (getIntent().getBooleanExtra("EXTRA_Intent_From_Zxing", false)) {
			startActivity(new Intent(getString(R.string.INTENT_HOME)));
			finish();
		} else {
			setResult(2010, new Intent(getIntent().getAction()));
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the notice tied to this activity does not outlive
		// it.
		NoNetworkHandler.dismiss(this);
		super.onDestroy();
	}
}
