package com.galberia.fields;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.galberia.R;
import com.galberia.library.CardType;
import com.galberia.validation.CardValidator;

public class CvvField extends CreditCardField {

	private int cvvLength;
	private CardType cardType;

	public CvvField(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	void init() {
		super.init();
		setHint("CVV");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void handleTextChanged(CharSequence s, int start, int before, int count) {

		if (cardType != null) {
			if (s.length() >= cvvLength) {
				setValid(true);

				// Keep the first cvvLength characters and pass any overflow on to the form
				String rest = null;
				if (s.length() > cvvLength) {
					rest = String.valueOf(s).substring(cvvLength);
				}

				removeTextChangedListener(this);
				setText(String.valueOf(s).substring(0, cvvLength));
				addTextChangedListener(this);
				form.onCvvComplete(rest);

			} else {
				setValid(false);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (cardType == null) {
			removeTextChangedListener(this);
			setText("");
			addTextChangedListener(this);
		}
	}

	@Override
	public void formatText(String text) {

		setText(text);
	}

	public CardType getType() {
		return cardType;
	}

	public void setType(CardType type) {

		cardType = type;

		cvvLength = CardValidator.getCvvLength(type);
	}

	@Override
	public String getHelpText() {
		return context.getString(R.string.SecurityCodeHelp);
	}

}
