package com.galberia.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galberia.R;
import com.galberia.fields.CardNumberField;
import com.galberia.fields.CreditCardField;
import com.galberia.fields.CvvField;
import com.galberia.fields.ExpiryDateField;
import com.galberia.fields.ZipField;

/**
 * The credit-card form: the fields its layout holds among number (cc_card), expiry (cc_exp), CVV
 * (cc_cvv) and zip (cc_zip), in that order. A complete field moves the typing on to the next one;
 * once the last is complete and every field is valid, the card goes to the listener.
 */
public class CreditCardForm extends LinearLayout {

    private CreditCardListener listener;
    private CardNumberField numberField;
    private ExpiryDateField expiryField;
    private CvvField cvvField;
    private ZipField zipField;

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        numberField = findViewById(R.id.cc_card);
        expiryField = findViewById(R.id.cc_exp);
        cvvField = findViewById(R.id.cc_cvv);
        zipField = findViewById(R.id.cc_zip);
        for (CreditCardField field : fields()) {
            if (field != null) {
                field.setForm(this);
            }
        }
    }

    private CreditCardField[] fields() {
        return new CreditCardField[]{numberField, expiryField, cvvField, zipField};
    }

    public void setOnCardValidCallback(CreditCardListener listener) {
        this.listener = listener;
    }

    /** The card as typed; a field the form lacks gives null. */
    public CreditCard getCreditCard() {
        return new CreditCard(textOf(numberField), textOf(expiryField), textOf(cvvField), textOf(zipField),
                numberField == null ? null : numberField.getType());
    }

    private static String textOf(EditText field) {
        return field == null ? null : field.getText().toString();
    }

    public void onCardTypeChanged(CardType type) {
        if (cvvField != null) {
            cvvField.setType(type);
        }
    }

    public void onFieldInvalid(CreditCardField field) {
        field.setError(field.getHelpText());
    }

    public void onNumberComplete(String rest) {
        moveTo(expiryField != null ? expiryField : cvvField != null ? cvvField : zipField, rest);
    }

    public void onExpiryComplete(String rest) {
        moveTo(cvvField != null ? cvvField : zipField, rest);
    }

    public void onCvvComplete(String rest) {
        moveTo(zipField, rest);
    }

    public void onZipComplete() {
        moveTo(null, null);
    }

    /**
     * Goes on to the field with what was typed past the last one; past the last field, hands the
     * card on when every field is valid.
     */
    private void moveTo(CreditCardField next, String rest) {
        if (next != null) {
            next.requestFocus();
            if (!TextUtils.isEmpty(rest)) {
                next.formatText(rest);
            }
            return;
        }
        for (CreditCardField field : fields()) {
            if (field != null && !field.isValid()) {
                return;
            }
        }
        if (listener != null) {
            listener.onCardReady(getCreditCard());
        }
    }
}
