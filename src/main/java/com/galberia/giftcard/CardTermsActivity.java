/*
 * Shows the current card's gift-card disclaimer, read from the "gift_card_disclaimer" key of the
 * JSON in the card's misc1 field.
 */
package com.galberia.giftcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CardTermsActivity extends BaseActivity {

    protected TextView termsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_terms);

        termsView = (TextView) findViewById(R.id.txtTOS);

        String miscData = GalberiaApplication.getInstance().getCurrentCard().getMisc1();
        // A null or empty misc1 skips parsing. Invalid JSON or a missing key throws JSONException,
        // which is logged, and the text view keeps its layout text.
        if (!TextUtils.isEmpty(miscData)) {
            try {
                JSONObject obj = new JSONObject(miscData);
                String disclaimer = obj.getString("gift_card_disclaimer");

                termsView.setText(disclaimer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
