/*
 * Shows a list of actions for one gift card and routes each tap to the screen or step it names.
 * onCreate fills two parallel lists, headings in options and subtitles in descriptions, from
 * addDefaultOptions. It drops Transfer and Share for a non-owner and appends a remove row for an
 * owner whose balance is under 1, then hands both lists to CardActionAdapter. The adapter renders
 * row i from index i of each list and dispatches clicks by comparing heading text, so the headings
 * double as action keys. Card uuid, owner flag and card details come from the launching intent and
 * are read by the adapter through the outer instance.
 */
package com.galberia.giftcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.BaseActivity;
import com.galberia.models.ListGiftCardDetails;
import com.galberia.utils.AppUtils;

import java.util.ArrayList;

public class ManageCardActivity extends BaseActivity {

    /**
     * Parallel to descriptions: descriptions.get(i) is the subtitle for options.get(i), so every
     * add or remove must touch both lists at the same index or rows pair the wrong texts.
     */
    protected ArrayList<String> options = new ArrayList<>();
    protected ArrayList<String> descriptions = new ArrayList<>();
    protected ListGiftCardDetails giftCardDetails;
    String cardUuid;
    /**
     * Read from the isOwner extra and false when the extra is absent; it decides which rows exist
     * and whether transfer and remove act.
     */
    private boolean owner ;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_manage_card);

        // Both lists start empty, so addDefaultOptions yields exactly the four default rows.
        options.clear();
        descriptions.clear();

        addDefaultOptions();

        cardUuid = getIntent().getStringExtra("Uuid");
        owner = getIntent().getBooleanExtra("isOwner", false);

        // Deserialized card passed by the caller; its last fetched amount decides the remove row
        // and the transfer check.
        giftCardDetails = (ListGiftCardDetails) getIntent().getSerializableExtra("GiftCardDetails");

        listView = (ListView) findViewById(R.id.list_Manage_Card);

        if (!owner) {
            // Only the owner may transfer or share the card
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).equals("Transfer")) {
                    options.remove(i);
                }
                if (options.get(i).equals("Share")) {
                    options.remove(i);
                }
            }
            // The same pass over descriptions, matching the exact default texts, keeps the
            // subtitles in step with the trimmed headings.
            for (int i = 0; i < descriptions.size(); i++) {
                if (descriptions.get(i).equals("Transfer your Gift Card balance to another Sample Bistro rewards app account.")) {
                    descriptions.remove(i);
                }
                if (descriptions.get(i).equals("Sharing is caring \u2013 split your Gift Card balance \namong friends and family!")) {
                    descriptions.remove(i);
                }
            }
        }

        // Example: an owner card with a last fetched amount of 0.50 gains a fifth row, while 1.00
        // or more adds nothing.
        if (owner && giftCardDetails.getLastFetchedAmount() < 1) {
            options.add(getString(R.string.str_remove_giftcard));
            descriptions.add("Delete a card with balance less than $1.");
        }

        // The adapter receives these same list objects, not copies, so later changes to them show
        // up on the next redraw.
        listView.setAdapter(new CardActionAdapter(this, options, descriptions));

    }

    protected void addDefaultOptions() {
        options.add("Transfer");
        options.add("Share");
        options.add("Security");
        options.add("Terms");
        descriptions.add("Transfer your Gift Card balance to another Sample Bistro rewards app account.");
        descriptions.add("Sharing is caring \u2013 split your Gift Card balance \namong friends and family!");
        descriptions.add("Manage security settings tied to your account.");
        descriptions.add("Review our app\u2019s Terms of Service.");
    }

    /**
     * Binds each heading and its subtitle into an item_manage_card row, and decides per row
     * whether the arrow shows and what a tap does.
     */
    public class CardActionAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;
        ArrayList<String> headings;
        ArrayList<String> descriptions;

        public CardActionAdapter(ManageCardActivity context, ArrayList<String> headings, ArrayList<String> descriptions) {
            super();
            this.headings = headings;
            this.context = context;
            this.descriptions = descriptions;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from headings alone, so descriptions must be at least as long.
            return headings.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than row data; nothing in this adapter reads
            // items back.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            CardViewHolder viewHolder;
            // A recycled row already carries its holder as its tag, set in the CardViewHolder
            // constructor, so the view lookups are not repeated.
            if (view != null) {
                viewHolder = (CardViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.item_manage_card, null);
                viewHolder = new CardViewHolder(view);
            }

            viewHolder.headingView.setText(headings.get(position));
            viewHolder.contentView.setText(descriptions.get(position));

            // On the remove row, the arrow shows only for an owner with details present and a
            // balance not above 1. Every other row always shows it.
            if (headings.get(position).equals(ManageCardActivity.this.getString(R.string.str_remove_giftcard))) {
                if(owner && giftCardDetails != null && !(giftCardDetails.getLastFetchedAmount() > 1)){
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.arrowView.setVisibility(View.GONE);
                }
            }else{
                viewHolder.arrowView.setVisibility(View.VISIBLE);
            }
            // A fresh listener is attached on every bind, so a recycled row dispatches on its
            // current position rather than the one it was first built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Transfer needs the passcode not to be blocked, then needs owner and a
                    // balance above 1: 1.50 opens the transfer screen, while 1.00 shows the
                    // insufficient balance alert.
                    if (headings.get(position).equals("Transfer") && !GiftCardUtils.isPasscodeBlocked(ManageCardActivity.this)) {
                        if(owner && giftCardDetails.getLastFetchedAmount() > 1) {
                            Intent i = new Intent(getString(R.string.INTENT_TRANSFER_CARD));
                            i.putExtra("GiftCardDetails", giftCardDetails);
                            startActivity(i);
                        }else{
                            AppUtils.showAlert(ManageCardActivity.this,getString(R.string.str_error),"You don't have sufficient balance to transfer.");
                        }
                    }
                    // Share checks only the passcode block, with no balance test.
                    if (headings.get(position).equals("Share") && !GiftCardUtils.isPasscodeBlocked(ManageCardActivity.this)) {

                            Intent i = new Intent(getString(R.string.INTENT_SHARE_CARD));
                            i.putExtra("GiftCardDetails", giftCardDetails);
                            startActivity(i);

                    }
                    // None of the rows added in this class is headed History, so this branch
                    // matches only when addDefaultOptions is overridden to add one.
                    if (headings.get(position).equals("History")) {

                        Intent i = new Intent(getString(R.string.INTENT_CARD_HISTORY));
                        i.putExtra("Uuid", cardUuid);
                        startActivity(i);

                    }
                    if (headings.get(position).equals("Security")) {

                        Intent i = new Intent(getString(R.string.INTENT_CARD_SECURITY));
                        i.putExtra("Uuid", cardUuid);
                        startActivity(i);

                    }
                    if (headings.get(position).equals("Terms")) {
                        openTerms();

                    }

                    // Uses the same condition that shows the arrow, so a tap on the remove row
                    // does nothing whenever its arrow is hidden.
                    if (headings.get(position).equals(ManageCardActivity.this.getString(R.string.str_remove_giftcard))) {
                        if(giftCardDetails != null && owner && !(giftCardDetails.getLastFetchedAmount() > 1)){
                            onDeleteCard();
                        }
                    }

                }

            });
            return view;
        }

        /**
         * Holds the three views of one row and stores itself as that row's tag so getView can
         * reuse it.
         */
        public class CardViewHolder {
            TextView headingView;
            ImageView arrowView;
            TextView contentView;

            public CardViewHolder(View base) {
                headingView = (TextView) base
                        .findViewById(R.id.view_text_item_heading);
                contentView = (TextView) base
                        .findViewById(R.id.view_text_item_content);
                arrowView = (ImageView) base.findViewById(R.id.imageArrow);
                base.setTag(this);
            }
        }
    }

    /**
     * Opens the terms screen for this card, passing the uuid taken from the intent.
     */
    protected void openTerms() {
        Intent i = new Intent(getString(R.string.INTENT_CARD_TERMS));
        i.putExtra("Uuid", cardUuid);
        startActivity(i);

    }

    protected void onDeleteCard() {
    }

}
