package com.galberia.fields;

import com.galberia.R;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;


public class ZipField extends CreditCardField {

	public ZipField(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	void init() {
		super.init();
		setHint("   ZIP   ");
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
	}

	@Override
	public String getHelpText() {
		return context.getString(R.string.ZipHelp);
	}

	@Override
	public void handleTextChanged(CharSequence s, int start, int before, int count) {

		if (s.length() == 5) {
			setValid(true);
			form.onZipComplete();

		} else {
			setValid(false);
		}
	}

	@Override
	public void formatText(String text) {

		removeTextChangedListener(this);
		setText(text);
		addTextChangedListener(this);
	}
}
