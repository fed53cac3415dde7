package com.galberia.fields;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.galberia.R;
import com.galberia.validation.CardValidator;

public class ExpiryDateField extends CreditCardField {

	private String mPrevText;

	public ExpiryDateField(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	void init() {
		super.init();
		setHint("MM/YY");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		mPrevText = s.toString();
	}

	@Override
	public void afterTextChanged(Editable s) {

		String text = s.toString();
		// Only reformat when characters were added
		if (text.length() > mPrevText.length()) {
			formatText(text);
		}
	}

	@Override
	public void formatText(String text) {

		removeTextChangedListener(this);
		String formatted = CardValidator.formatExpiry(text);

		setText(formatted);
		setSelection(formatted.length());
		addTextChangedListener(this);

		if (formatted.length() == 5) {

			setValid(true);
			String rest = null;
			if (text.startsWith(formatted)) {
				rest = text.replace(formatted, "");
			}

			form.onExpiryComplete(rest);

		} else if (formatted.length() < text.length()) {
			setValid(false);
			form.onFieldInvalid(this);
		}
	}

	@Override
	public String getHelpText() {
		return context.getString(R.string.ExpirationDateHelp);
	}
}
