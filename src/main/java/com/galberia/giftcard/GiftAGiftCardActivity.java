/*
 * Lets the user choose a virtual gift card design from a horizontal gallery, enter a recipient
 * email, and then opens the credit card screen in its gift flow. onCreate takes the current card's
 * designs, keeps those whose card type is "virtual_gift_card", and enables Proceed only if at
 * least one remains. The gallery's selection listener records the chosen index, and onProceed
 * validates the email before passing the selected design id, the trimmed email and "From" set to
 * "GiftACard" as extras. CardImageAdapter draws each design's background image through the shared
 * ImageLoader, sized to the screen width less a fixed margin.
 */
package com.galberia.giftcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.models.CardDesigns;
import com.galberia.utils.AppUtils;

import java.util.ArrayList;

public class GiftAGiftCardActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    protected Gallery cardGallery;
    /**
     * Screen width in pixels, passed to the adapter as the base item width.
     */
    protected int screenWidth = 0;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * Starts at 0, so the first design is used if the selection callback never changes it.
     */
    private int selectedIndex;
    private ArrayList<CardDesigns> designs;
    private ArrayList<CardDesigns> virtualDesigns;
    private EditText emailField;
    private EditText paymentField;
    private DialogHelper dialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        dialogs = new DialogHelper(this);

        initViews();
        // When this list is null, loadCardDesigns leaves virtualDesigns empty and the gallery gets
        // an empty adapter.
        designs = GalberiaApplication.getInstance().getCurrentCard().getArrCardDesigns();
        this.virtualDesigns = new ArrayList<>();
        loadCardDesigns();
        // With no virtual designs the button is disabled, so onProceed's lookup by selectedIndex
        // runs only when at least one design exists.
        if (virtualDesigns != null && virtualDesigns.size() != 0)
            findViewById(R.id.btn_Proceed).setEnabled(true);
        else
            findViewById(R.id.btn_Proceed).setEnabled(false);
    }

    private void loadCardDesigns() {
        if (designs != null) {
            this.virtualDesigns.clear();
            for (CardDesigns design : designs) {
                // Only an exact, case-sensitive match of the card type is kept.
                if (design.getCardType().equals("virtual_gift_card"))
                    this.virtualDesigns.add(design);
            }
        }
        cardGallery.setAdapter(createAdapter(this.virtualDesigns));
    }

    /**
     * Protected so a subclass can supply a different adapter for the same designs.
     */
    protected BaseAdapter createAdapter(ArrayList<CardDesigns> designs) {
        return new CardImageAdapter(this, this, designs, screenWidth);
    }

    private void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        cardGallery = (Gallery) findViewById(R.id.AddScreen_gv_CardParent);
        // Unselected gallery items are drawn at 30% opacity.
        cardGallery.setUnselectedAlpha(0.3f);
        cardGallery.setOnItemSelectedListener(this);
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and the default card back is shown for an empty
        // URI or a failed load.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.card_back_default).showImageOnFail(R.drawable.card_back_default).cacheOnDisk(true).build();

        emailField = (EditText) findViewById(R.id.et_Email);
        paymentField = (EditText) findViewById(R.id.txtMethodName);
        paymentField.setText(getString(R.string.str_credit_card));

        findViewById(R.id.btn_Proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProceed();
            }
        });
    }

    /**
     * Starts the Credit Card activity after user proceeds to payment.
     */
    private void onProceed() {
        //empty check for email
        if (emailField.getEditableText().toString().length() == 0) {
            // Checks run in order (empty, format, the current user's own address); the first
            // failure sets an error on the field and stops.
            emailField.setError(getResources().getString(R.string.warning_email_empty));
            return;
        }
        //Email Validator
        else if (!EmailValidator.isValidEmail(emailField.getEditableText().toString())) {
            emailField.setError(getString(R.string.str_giftcard_error_email));
            return;
        } else if (GiftCardUtils.isCurrentUserEmail(emailField.getEditableText().toString().trim())) {
            emailField.setError(getString(R.string.str_giftcard_own_email_error));
            return;
        } else {
            Intent ccintent = new Intent(getString(R.string.INTENT_CREDIT_CARD));
            // The design id is turned into a string by concatenating it with "".
            ccintent.putExtra("DESIGN_ID", "" + virtualDesigns.get(selectedIndex).getDesignId());
            ccintent.putExtra("EMAIL", emailField.getEditableText().toString().trim());
            ccintent.putExtra("From", "GiftACard");
            startActivity(ccintent);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is kept; the view and id are not used.
        selectedIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public class CardImageAdapter extends BaseAdapter {

        protected Context context;
        protected LayoutInflater inflater;

        protected ArrayList<CardDesigns> designs;
        protected int gapDp = 2;
        /**
         * Converted once to pixels in the constructor; each item is the screen width minus that
         * margin, so a 1080 px screen with a 180 px margin gives 900 px items.
         */
        protected int marginDp = 60;
        protected int paddingPx;
        protected int itemWidth = 0;

        public CardImageAdapter(GiftAGiftCardActivity activity, Context context, ArrayList<CardDesigns> designs,
                                int screenWidth) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.designs = designs;
            this.itemWidth = screenWidth;
            paddingPx = AppUtils.dpToPx(marginDp, context);
        }

        @Override
        public int getCount() {
            // A null design list throws here and is reported as 0 items.
            try {
                return designs.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return getDesign(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        /**
         * Returns null for a null list or an index out of range.
         */
        public CardDesigns getDesign(int index) {
            try {
                return designs.get(index);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A new view is inflated on every call; convertView is replaced rather than
                // reused.
                convertView = inflater.inflate(R.layout.item_card, null);
                int width = itemWidth - paddingPx;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);
                imageLoader.displayImage(designs.get(position).getBackgroundImage(), imageView, imageOptions);
                // Gallery.LayoutParams are used because the Gallery is the parent, with the width
                // computed above and full height.
                convertView.setLayoutParams(new Gallery.LayoutParams(width, Gallery.LayoutParams.MATCH_PARENT));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }
}
