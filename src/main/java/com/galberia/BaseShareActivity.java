package com.galberia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.adapters.SharePopupAdapter;

import java.util.List;

/**
 * The base of the screens that share the program with friends. share() shows the share popup, one
 * row for each app that takes a text: Facebook posts through the screen's shareContent, any other
 * app is handed the text.
 */
public abstract class BaseShareActivity extends BaseActivity {

	protected Dialog sharePopup;

	/**
	 * Posts the message with the program's link on Facebook.
	 */
	protected abstract void shareContent(String shareMessage);

	protected void share() {
		final String message = getShareMessage();
		final Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message);
		final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(sendIntent, 0);
		ListView rows = new ListView(this);
		rows.setAdapter(new SharePopupAdapter(this, apps.toArray()));
		rows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sharePopup.dismiss();
				ResolveInfo app = apps.get(position);
				if (app.activityInfo.packageName.contains("facebook")) {
					shareContent(message);
				} else {
					startActivity(new Intent(sendIntent).setClassName(app.activityInfo.packageName, app.activityInfo.name));
				}
			}
		});
		sharePopup = new Dialog(this);
		sharePopup.setTitle(getString(R.string.str_share_with));
		sharePopup.setContentView(rows);
		sharePopup.show();
	}

	/**
	 * The text a share carries: what the screen's discount text shows, the member's code in it.
	 */
	protected String getShareMessage() {
		TextView discountText = (TextView) findViewById(R.id.InviteFrndDiscText);
		return discountText == null ? "" : discountText.getText().toString();
	}
}
