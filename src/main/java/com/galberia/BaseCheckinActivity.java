package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.models.CheckinDetails;
import com.galberia.utils.CheckinService;

import java.util.ArrayList;

/**
 * Base of the check-in screen: once the screen is built it checks in with the code the scanner or
 * manual entry stored, after loading the member's check-ins when the screen animates its card.
 * A code refused as already used (406) comes back from manual entry and is checked in again.
 */
public abstract class BaseCheckinActivity extends BaseActivity {

	/** Whether the code was typed rather than scanned: the intent's "manual" extra. */
	protected Boolean barcode;
	/** The same flag, under the name the points-based screen hands to its details loader. */
	protected Boolean checkinCode;
	protected CheckinService checkinService;
	protected CheckinService detailsLoader;
	protected final Handler timer = new Handler();
	protected Runnable timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barcode = getIntent().getBooleanExtra("manual", false);
		checkinCode = barcode;
	}

	/** The subclass has set up its views and services by now. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		refreshCheckin();
	}

	protected void refreshCheckin() {
		if (!usesCardAnimation()) {
			performCheckin();
			return;
		}
		CheckinDetails.getCheckins(this, new Response.Listener<ArrayList<CheckinDetails>>() {
			@Override
			public void onResponse(ArrayList<CheckinDetails> checkins) {
				onCheckinsLoaded(checkins);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onCheckinsLoaded(new ArrayList<CheckinDetails>());
			}
		});
	}

	protected abstract void performCheckin();

	protected void onCheckinsLoaded(ArrayList<CheckinDetails> checkins) {
		performCheckin();
	}

	protected boolean usesCardAnimation() {
		return false;
	}

	/** Manual entry (7004) after a refused code: the typed code is checked in; no code ends the screen. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7004) {
			if (resultCode == RESULT_OK) {
				application.setSessionId(data.getStringExtra("SCAN_RESULT"));
				barcode = checkinCode = true;
				refreshCheckin();
			} else {
				finish();
			}
		}
	}
}
