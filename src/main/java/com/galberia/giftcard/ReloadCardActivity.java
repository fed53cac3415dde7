/*
 * Shows one gift card, read from the GiftCardDetails intent extra, ready for reloading: its
 * background image, formatted card number, balance with a dollar sign and a fixed Credit Card
 * payment label. loadCardDetails fills the views once, and the Reload button then forwards the
 * same card object to the credit card screen, tagged with a From value of ReloadCard.
 */
package com.galberia.giftcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.BaseActivity;
import com.galberia.models.ListGiftCardDetails;

public class ReloadCardActivity extends BaseActivity {
    /**
     * Set in loadCardDetails, which must run before the Reload click listener reads it.
     */
    protected ListGiftCardDetails giftCard;
    TextView methodLabel;
    private ImageView cardImage;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reload_card);

        // Runs after setContentView, because it looks up the views of activity_reload_card.
        loadCardDetails();

        final View btnReload = findViewById(R.id.btn_Reload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The From extra tells the credit card screen which flow opened it; the card
                // travels along unchanged.
                Intent i = new Intent(getString(R.string.INTENT_CREDIT_CARD));
                i.putExtra("From", "ReloadCard");
                i.putExtra("GiftCardDetails", giftCard);
                startActivity(i);
            }
        });
    }

    protected void loadCardDetails() {
        giftCard = (ListGiftCardDetails) getIntent().getSerializableExtra("GiftCardDetails");

        cardImage = (ImageView) findViewById(R.id.imgView);
        imageLoader = ImageLoader.getInstance();

        // Images are cached in memory and on disk, and the default card back shows when the URL is
        // empty or loading fails.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.card_back_default)
                .showImageOnFail(R.drawable.card_back_default).cacheOnDisk(true).build();
        imageLoader.displayImage(giftCard.getCardBackgroundImage() ,cardImage, displayOptions);

       ((TextView) findViewById(R.id.labelCardBalance)).setText(getString(R.string.str_card_balance));



        ((TextView) findViewById(R.id.txtCardNo)).setText(getString(R.string.str_gift_card_number, CardNumberFormatter.formatCardNumber(giftCard.getCardNumber(), ' ', 3)));
        ((TextView) findViewById(R.id.txtCardBalance)).setText("$" + GiftCardUtils.formatAmount(giftCard.getLastFetchedAmount()));


        methodLabel = (TextView) findViewById(R.id.txtMethodName);
        methodLabel.setText("Credit Card");

    }

}
