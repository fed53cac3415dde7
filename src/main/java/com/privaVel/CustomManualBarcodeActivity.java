/*
 * Makes the manual barcode screen's cancel action bring the home screen forward.
 */
package com.privaVel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.ManualBarcodeActivity;

public class CustomManualBarcodeActivity extends ManualBarcodeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent home = new Intent(getString(R.string.INTENT_HOME));
				// REORDER_TO_FRONT brings an existing home instance forward rather than stacking a
				// new one, and this screen is not finished, so it stays in the back stack.
				home.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(home);

			}
		});
	}
}
