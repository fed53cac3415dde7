package com.galberia.fields;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galberia.R;
import com.galberia.library.CardType;
import com.galberia.validation.CardValidator;

public class CardNumberField extends CreditCardField {

	private CardType cardType;

	public CardNumberField(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	void init() {
		super.init();
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	public void afterTextChanged(Editable s) {

		String text = s.toString();
		if (text.length() >= 4) {
			formatText(text);

		} else if (cardType != null) {
			cardType = null;
			form.onCardTypeChanged(CardType.INVALID);
		}
	}

	@Override
	public void formatText(String text) {

		CardType type = CardValidator.detectType(text);

		if (type.equals(CardType.INVALID)) {
			setValid(false);
			form.onFieldInvalid(this);
			return;
		}

		if (cardType != type) {
			form.onCardTypeChanged(type);
		}

		cardType = type;

		String formatted = CardValidator.formatNumber(text, cardType);

		if (!text.equalsIgnoreCase(formatted)) {
			removeTextChangedListener(this);
			setText(formatted);
			setSelection(formatted.length());
			addTextChangedListener(this);
		}

		if (formatted.length() >= CardValidator.getNumberLength(type)) {

			String rest = null;
			if (text.startsWith(formatted)) {
				rest = text.replace(formatted, "");
			}

			if (CardValidator.isValid(formatted)) {
				setValid(true);
				form.onNumberComplete(rest);

			} else {
				setValid(false);
				form.onFieldInvalid(this);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public CardType getType() {
		return cardType;
	}

	@Override
	public String getHelpText() {
		return context.getString(R.string.CreditCardNumberHelp);
	}
}
