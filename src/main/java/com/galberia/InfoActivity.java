/*
 * Shows the info screen: it sets the layout and fills the disclaimer text from the current card,
 * but only when the layout contains that view and the card's disclaimer is non-empty. It logs a
 * screen event on every start, and requiresLogin returns false.
 */
package com.galberia;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;

public class InfoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkRuntimeEnvironment();
	}

	protected void checkRuntimeEnvironment() {
		setContentView(R.layout.activity_info_screen);

		if (findViewById(R.id.Info_tv_AppDisclaimer) != null) {
			if (!TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentCard().getAppDisclaimer())) {
				TextView disclaimerText = (TextView) findViewById(R.id.Info_tv_AppDisclaimer);
				disclaimerText.setText(GalberiaApplication.getInstance().getCurrentCard().getAppDisclaimer());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.logEvent(this.getString(R.string.ga_Screen_Info), null);
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

}
