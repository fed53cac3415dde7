/*
 * Shows the transaction history of one card, identified by the "Uuid" intent extra, in a list.
 * onCreate chooses list or empty-message visibility from network availability, then
 * loadCardHistory requests the history. On success the list is bound to a HistoryAdapter or
 * replaced by the empty message, and on failure the server message is shown. The adapter builds
 * one row per entry and colours the amount by event type.
 */
package com.galberia.giftcard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.background.DialogHelper;
import com.galberia.background.MessageFormatter;
import com.galberia.models.CardHistoryDetails;
import com.galberia.request.ErrorMessageParser;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NoNetworkHandler;

import java.util.ArrayList;

public class CardHistoryActivity extends BaseActivity {
    private ListView historyList;
    private ArrayList<CardHistoryDetails> historyItems;
    private DialogHelper dialogHelper;
    private TextView emptyView;
    private String uuid;
    protected DateFormatter cardHelper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        dialogHelper = new DialogHelper(this);
        cardHelper = new DateFormatter(this);
        // This is null if the starting intent has no "Uuid" extra, and it is passed to the request
        // as it is.
        uuid = getIntent().getStringExtra("Uuid");
        historyList = (ListView) findViewById(R.id.list_History);
        emptyView = (TextView) findViewById(R.id.txt_no_records);

        // Sets the first visibility only; loadCardHistory sets it again from the response or from
        // its own network check.
        if (AppUtils.isNetworkAvailable(this)) {
            historyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        loadCardHistory();
    }

    private void loadCardHistory() {
        Response.Listener onSuccess = new Response.Listener<ArrayList<CardHistoryDetails>>() {
            @Override
            public void onResponse(ArrayList<CardHistoryDetails> response) {
                handleHistory(response);
            }

            public void handleHistory(ArrayList<CardHistoryDetails> history) {
                dismissProgressDialog();
                historyItems = history;
                // An empty response shows the no-records text and binds no adapter.
                if (historyItems.size() != 0) {
                    historyList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    historyList.setAdapter(new HistoryAdapter(CardHistoryActivity.this, historyItems));
                } else {
                    historyList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        };

        Response.ErrorListener onFailure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();

                // JSON error text is reduced to its message by AppUtils.parseErrorResponse, and
                // any other error text is shown unchanged.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, CardHistoryActivity.this))) {
                    String message = ErrorMessageParser.getErrorMessage(error, CardHistoryActivity.this);
                    String messageText = AppUtils.parseErrorResponse(message);
                    dialogHelper.showMessage(messageText);
                } else {
                    String message = ErrorMessageParser.getErrorMessage(error, CardHistoryActivity.this);
                    dialogHelper.showMessage(message);
                }

            }
        };

        // When offline, the request is skipped and the no-records view is shown in place of the
        // list.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
            CardHistoryDetails.getCardHistory(this, uuid, onSuccess, onFailure);
        } else {
            NoNetworkHandler.show(this);
            findViewById(R.id.txt_no_records).setVisibility(View.VISIBLE);
            findViewById(R.id.list_History).setVisibility(View.GONE);
        }

    }

    public class HistoryAdapter extends BaseAdapter {

        ArrayList<CardHistoryDetails> entries;
        Context context;
        private LayoutInflater inflater = null;

        public HistoryAdapter(CardHistoryActivity cardHistoryActivity, ArrayList<CardHistoryDetails> historyItems) {
            this.entries = historyItems;
            this.context = cardHistoryActivity;
            inflater = (LayoutInflater) cardHistoryActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the history entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder and a new row are created on every call and convertView is not reused.
            // The holder only groups the view lookups.
            HistoryViewHolder holder = new HistoryViewHolder();
            View historyItemView = inflater.inflate(R.layout.item_history, null);
            holder.amountView = (TextView) historyItemView.findViewById(R.id.view_text_item_amount);
            holder.dateView = (TextView) historyItemView.findViewById(R.id.view_text_item_date);
            holder.stateView = (TextView) historyItemView.findViewById(R.id.view_text_item_state);
            holder.userView = (TextView) historyItemView.findViewById(R.id.view_text_item_user);
            holder.balanceView = (TextView) historyItemView.findViewById(R.id.view_text_item_balance);

            holder.amountView.setText(entries.get(position).getAmount());
            // The date is reformatted through DateFormatter with the pattern from
            // R.string.date_UserNotificationFormat.
            holder.dateView.setText(cardHelper.convertDate(context, entries.get(position).getDate(), context.getResources().getString(R.string.date_UserNotificationFormat)));
            holder.stateView.setText(entries.get(position).getEvent());
            holder.userView.setText(entries.get(position).getDescription());
            holder.balanceView.setText(entries.get(position).getBalance());
            int color;
            // The event type is matched case-insensitively by lowercasing it. For example,
            // "Purchased" becomes "purchased", which gives code 1 and then the negative colour in
            // the second switch. An unlisted type gets code -1 and white text.
            switch (entries.get(position).getEventType().toLowerCase()) {
                case "redeemed":
                    color = 5;
                    break;
                case "reloaded":
                    color = 0;
                    break;
                case "purchased":
                    color = 1;
                    break;
                case "card_added":
                    color = 2;
                    break;
                case "gifted":
                    color = 3;
                    break;
                case "transferred":
                    color = 4;
                    break;
                default:
                    color = -1;
                    break;
            }

            // Codes 0 to 3 (reloaded, purchased, card_added, gifted) share the negative colour,
            // code 4 (transferred) gets the pending colour and code 5 (redeemed) the positive
            // colour.
            switch (color) {
                case 0:
                case 1:
                case 2:
                case 3:
                    holder.amountView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
                    break;
                case 4:
                    holder.amountView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
                    break;
                case 5:
                    holder.amountView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
                    break;
                default:
                    holder.amountView.setTextColor(context.getResources().getColor(R.color.white_color));
                    break;
            }
            return historyItemView;
        }

        public class HistoryViewHolder {
            TextView amountView;
            TextView dateView;
            TextView stateView;
            TextView userView;
            TextView balanceView;
        }
    }
}
