package com.galberia.fields;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galberia.library.CreditCardForm;

/**
 * A field of the credit-card form that watches its own text: each change goes to
 * handleTextChanged, and a field tells its form when it is complete or wrong. A field that is
 * wrong is drawn red.
 */
public abstract class CreditCardField extends EditText implements TextWatcher {

	protected Context context;
	protected CreditCardForm form;
	private boolean valid;

	/**
	 * The field's own watcher is joined by this one, which hands the changes to handleTextChanged;
	 * both come and go together.
	 */
	private final TextWatcher changeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handleTextChanged(s, start, before, count);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public CreditCardField(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	void init() {
		setSingleLine(true);
		addTextChangedListener(this);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		super.addTextChangedListener(watcher);
		if (watcher == this) {
			super.addTextChangedListener(changeWatcher);
		}
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		super.removeTextChangedListener(watcher);
		if (watcher == this) {
			super.removeTextChangedListener(changeWatcher);
		}
	}

	public void setForm(CreditCardForm form) {
		this.form = form;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
		setTextColor(valid ? Color.BLACK : Color.RED);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
	}

	public void handleTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public abstract void formatText(String text);

	public abstract String getHelpText();
}
