/*
 * Reformats an expiry-date field into MM/ form as the user types, padding a single-digit month
 * with a leading zero and inserting the slash. Each edit is compared with the length captured in
 * beforeTextChanged to tell deletions from insertions, and any error shown on the field is cleared
 * on every change.
 */
package com.galberia.giftcard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class ExpiryDateWatcher implements TextWatcher {
    private EditText editText;
    private int previousLength;

    public ExpiryDateWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        previousLength = editText.getText().length();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int currentLength = editText.getText().length();
        // Deletions skip the auto-slash branch and leave the cursor where it is, so backspacing
        // over the slash is not immediately undone.
        boolean deletionFlag = previousLength > currentLength;
        if (deletionFlag && editable.toString().startsWith("/")) {
            return;
        }
        // Examples: a first character that is not a digit becomes "01/"; a first digit above 1,
        // such as 5, becomes "05/"; "1/" becomes "01/"; "12" becomes "12/"; "123" becomes "12/3".
        // Each setText fires this watcher again on the new text.
        if (editable.length() == 1 && !containsDigit(String.valueOf(editable.charAt(0)))) {
            editText.setText("01/");
        } else if (editable.length() == 1 && !isZeroOrOne(editable.charAt(0))) {
            editText.setText("0" + String.valueOf(editable.charAt(0)) + "/");
        } else if (editable.length() == 2 && String.valueOf(editable.charAt(editable.length() - 1)).equals("/")) {//When user enters a single digit followed by "/"
            editText.setText("0" + editable);
        } else if (!deletionFlag && editable.length() == 2 && !String.valueOf(editable.charAt(editable.length() - 1)).equals("/")) {
            editText.setText(editText.getText().toString() + "/");
        } else if (editable.length() == 3 && !String.valueOf(editable.charAt(editable.length() - 1)).equals("/") && !deletionFlag) {
            editable.insert(2, "/");
            editText.setText(String.valueOf(editable));
        } else if (editable.length() > 3 && !isZeroOrOne(editable.charAt(0))) {
            editText.setText("0" + editable);
        }
        if (!deletionFlag)
            editText.setSelection(editText.getText().toString().length());
    }

    private boolean isZeroOrOne(char character) {
        int digit = Character.isDigit(character) ? Integer.parseInt(String.valueOf(character)) : 0;
        return digit <= 1;
    }

    private boolean containsDigit(String s) {
        return s.matches(".*\\d.*");
    }

}
