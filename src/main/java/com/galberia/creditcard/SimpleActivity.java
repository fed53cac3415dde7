package com.galberia.creditcard;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galberia.R;
import com.galberia.library.CreditCard;
import com.galberia.library.CreditCardForm;
import com.galberia.library.CreditCardListener;

public class SimpleActivity extends Activity {

	CreditCardListener validCardListener = new CreditCardListener() {

		@Override
		public void onCardReady(CreditCard card) {
			Log.d("SimpleActivity", "valid card: " + card);
			Toast.makeText(SimpleActivity.this, "Card valid and complete", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple);
		CreditCardForm form = (CreditCardForm) findViewById(R.id.form_with_zip);
		form.setOnCardValidCallback(validCardListener);
	}
}
