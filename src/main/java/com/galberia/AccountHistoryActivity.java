package com.galberia;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.VolleyQueue;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.request.AccountBalanceRequest;
import com.galberia.request.ApiErrorHandler;
import com.galberia.utils.DateFormatter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's account history: the check-ins (CheckinsRequest) and the redemptions the account
 * balance lists (AccountBalanceRequest), newest first, each with its points and date.
 */
public class AccountHistoryActivity extends BaseActivity {

	protected ListView historyList;
	protected DateFormatter dateFormatter;
	protected List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_history);
		historyList = (ListView) findViewById(R.id.account_history_list);
		dateFormatter = new DateFormatter(this);
		fetchCheckins();
	}

	protected void fetchCheckins() {
		CheckinDetails.getCheckins(this, new Response.Listener<ArrayList<CheckinDetails>>() {
			@Override
			public void onResponse(ArrayList<CheckinDetails> checkins) {
				for (CheckinDetails checkin : checkins) {
					addRow(getString(R.string.str_history_checkin), checkin.getPointsEarned(), checkin.getCreatedAt());
				}
				fetchRedemptions();
			}
		}, errorListener);
	}

	protected void fetchRedemptions() {
		VolleyQueue.getQueue().add(new AccountBalanceRequest<ArrayList<RedeemInfo>>(new TypeToken<ArrayList<RedeemInfo>>() {
		}.getType(), new Response.Listener<ArrayList<RedeemInfo>>() {
			@Override
			public void onResponse(ArrayList<RedeemInfo> redemptions) {
				for (RedeemInfo redemption : redemptions) {
					addRow(redemption.getRedeemedRewardName(), -redemption.getPoints(), redemption.getCreatedAt());
				}
				showRows();
			}
		}, errorListener, Request.Priority.NORMAL, String.valueOf(System.currentTimeMillis())));
	}

	protected final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (!handleAuthError(error, true)) {
				showToast(new ApiErrorHandler(error).getBody());
			}
		}
	};

	protected void addRow(String title, int points, String date) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("title", title);
		row.put("detail", getString(R.string.str_history_points, points,
				dateFormatter.convertDate(this, date, getString(R.string.date_NewsAndoffersExpiryTimeFormat))));
		Date time = dateFormatter.parse(date);
		row.put("time", time == null ? 0L : time.getTime());
		rows.add(row);
	}

	protected void showRows() {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> first, Map<String, Object> second) {
				return ((Long) second.get("time")).compareTo((Long) first.get("time"));
			}
		});
		historyList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
