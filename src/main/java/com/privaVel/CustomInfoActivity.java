/*
 * Fills the info screen from the current card: the terms link is shown only when the card has a
 * terms URL, opens in a browser only for http or https URLs, and the disclaimer falls back to
 * built-in text when the card has none.
 */
package com.privaVel;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galberia.InfoActivity;
import com.galberia.application.GalberiaApplication;

public class CustomInfoActivity extends InfoActivity {

	@Override
	protected void checkRuntimeEnvironment() {
		setContentView(R.layout.activity_info_screen);
		if (TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentCard().getTermsAndConditionsUrl())) {
			findViewById(R.id.txt_term).setVisibility(View.GONE);
		} else {
			findViewById(R.id.txt_term).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.txt_term).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = GalberiaApplication.getInstance().getCurrentCard().getTermsAndConditionsUrl();
				// Any other URL, such as one without a scheme, is ignored on tap.
				if (url.startsWith("https://") || url.startsWith("http://")) {
					Intent browse = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
					startActivity(browse);
				}
			}
		});
		// A null or empty disclaimer from the card is replaced by the fixed default text.
		String appDisclaimer = GalberiaApplication.getInstance().getCurrentCard().getAppDisclaimer();
		((TextView)findViewById(R.id.Info_tv_AppDisclaimer)).setText(TextUtils.isEmpty(appDisclaimer) ? "Golden Bowl Kitchen virtual reward cards expire 2 years from receipt. There are no refunds for unused points. They are not transferable.\n" +
				"\n" +
				"Standard text message and data rates apply.\n" +
				" \u00a9 2016 Golden Bowl Kitchen. All Rights Reserved. Must be at least 13 years old to join. Children must be signed up using their parent's or their guardian's email address or Facebook account. Golden Bowl Kitchen respects your privacy and promises never to rent, sell or distribute your personal information." : appDisclaimer);
	}
}
