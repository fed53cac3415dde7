/*
 * Lets the user add a gift card in one of three tabs: buy a new virtual card, register an existing
 * physical card by number and PIN, or send a virtual card to another email address. A gallery
 * shows the current card's designs, filtered by card-type prefix, and the gallery's selection
 * index picks the design id that is passed on. Tab clicks swap the visible layouts, the highlight
 * colours, the Proceed text and selectedMode. Proceed then acts on selectedMode, either starting
 * the credit-card screen or sending the add-card request. A successful add shows a non-cancelable
 * dialog whose OK button opens My Cards with the cardAdded flag.
 */
package com.galberia.giftcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.background.MessageFormatter;
import com.galberia.models.AddExistingCardDetails;
import com.galberia.models.CardDesigns;
import com.galberia.request.ErrorMessageParser;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.util.ArrayList;

public class AddCardActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    protected Gallery cardGallery;
    protected Button buyNewButton;
    protected Button physicalCardButton;
    protected EditText giftCardNumberField;
    protected EditText pinField;
    private EditText emailField;
    protected ArrayList<CardDesigns> cardDesigns;
    protected LinearLayout buyNewLayout;
    protected LinearLayout physicalCardLayout;
    protected LinearLayout giftCardLayout;
    protected int screenWidth = 0;
    /**
     * Holds "BuyNew", "PhysicalCard" or "GiftACard". The Proceed handler compares these exact
     * strings, so any other value makes Proceed do nothing.
     */
    protected String selectedMode = "";
    private Context context;
    /**
     * The list currently behind the gallery. selectedPosition indexes into it whenever a design id
     * is sent, so the list must be non-empty and the position in range before Proceed is tapped.
     */
    protected ArrayList<CardDesigns> filteredCardDesigns;
    protected View buyNewIndicator, physicalCardIndicator, giftCardIndicator;
    protected Button giftCardButton;
    /**
     * Set together with selectedPosition by onItemSelected to the gallery's current position.
     */
    int lastSelectedPosition;
    protected int selectedPosition;
    private DialogHelper dialogHelper;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Set only after a successful add, and sent to My Cards as the fromAddCard extra.
     */
    protected boolean cardAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        dialogHelper = new DialogHelper(this);
        // Buy-new is the starting mode, so Proceed opens the credit-card screen until another tab
        // is chosen.
        selectedMode = "BuyNew";
        initViews();

        // Keeps only designs whose type starts with "virtual_". A null design list leaves
        // filteredCardDesigns empty, so the gallery shows no cards.
        this.cardDesigns = GalberiaApplication.getInstance().getCurrentCard().getArrCardDesigns();
        this.filteredCardDesigns = new ArrayList<>();
        if (cardDesigns != null) {
            for (CardDesigns card : cardDesigns) {
                if (card.getCardType().startsWith("virtual_")) {
                    filteredCardDesigns.add(card);
                }
            }
        }

        populateGallery();
    }

    private void populateGallery() {
        cardGallery.setAdapter(createAdapter(filteredCardDesigns));
    }

    protected BaseAdapter createAdapter(ArrayList<CardDesigns> designs) {
        return new CardDesignAdapter(this, this, designs, screenWidth);
    }

    protected void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        cardGallery = (Gallery) findViewById(R.id.AddScreen_gv_CardParent);
        cardGallery.setOnItemSelectedListener(this);

        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and a missing URI or a failed load shows the
        // default card back.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.card_back_default)
                .showImageOnFail(R.drawable.card_back_default).cacheOnDisk(true).build();

        buyNewLayout = (LinearLayout) findViewById(R.id.llBuyNew);
        physicalCardLayout = (LinearLayout) findViewById(R.id.llPhysicalCard);
        giftCardLayout = (LinearLayout) findViewById(R.id.llGiftACard);
        buyNewButton = (Button) findViewById(R.id.btn_BuyNew);
        physicalCardButton = (Button) findViewById(R.id.btn_PhysicalCard);
        giftCardButton = (Button) findViewById(R.id.btn_giftACard);
        buyNewIndicator = findViewById(R.id.view1);
        physicalCardIndicator = findViewById(R.id.view2);
        giftCardIndicator = findViewById(R.id.view3);

        emailField = (EditText) findViewById(R.id.etEmail);
        
        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the tab switch. The mode is set after
                // showGiftACardTab because that method does not set it.
                AddCardActivity.hideKeyboard(AddCardActivity.this);        
                showGiftACardTab();
                selectedMode = "GiftACard";
            }
        });
        
        giftCardNumberField = (EditText) findViewById(R.id.et_GiftCardNumber);
        pinField = (EditText) findViewById(R.id.et_PIN);

        buyNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCardActivity.hideKeyboard(AddCardActivity.this);        
                showBuyNewTab();
                selectedMode = "BuyNew";
            }
        });

        // Unlike the other tabs, the mode is not set here: showPhysicalCardTab sets it only when
        // physical designs exist.
        physicalCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCardActivity.hideKeyboard(AddCardActivity.this);        
                showPhysicalCardTab();
            }
        });

        findViewById(R.id.btn_Proceed).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Acts on the mode left by the last tab click. Buy opens the payment screen,
                // physical checks the fields and then calls the server, and gift checks the email
                // and then opens the payment screen.
                if (selectedMode.equals("BuyNew")) openBuyNewCard();
                else if (selectedMode.equals("PhysicalCard")) validateAndAddCard();
                else if (selectedMode.equals("GiftACard")) submitGiftACard();
            }
        });
    }

    protected void openBuyNewCard() {
        Intent intent = new Intent(getString(R.string.INTENT_CREDIT_CARD));
        // The design id is sent as a string built by concatenation, so id 12 becomes "12". get
        // throws if the gallery list is empty.
        intent.putExtra("DESIGN_ID", "" + filteredCardDesigns.get(selectedPosition).getDesignId());
        intent.putExtra("From", "AddCard");
        startActivity(intent);
    }

    protected void validateAndAddCard() {
        // The card number is checked before the PIN, so with both blank only the card-number
        // message shows. Whitespace-only input counts as blank.
        if (giftCardNumberField.getEditableText().toString().trim().length() == 0)
            dialogHelper.showMessage(getString(R.string.str_blank_card_no));
        else if (pinField.getEditableText().toString().trim().length() == 0)
            dialogHelper.showMessage(getString(R.string.str_blank_pin));
        else addExistingCard();
    }

    protected void submitGiftACard() {
        String email = emailField.getText().toString().trim();
        if (!EmailValidator.isValidEmail(email)) {
            Toast.makeText(context, "Please enter a valid email address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (GalberiaApplication.getInstance().getCurrentUser().getEmailId().equals(email)) {
            dialogHelper.showMessage("This is your own email id, enter valid email id...");
            return;
        }
        Intent intent = new Intent(getString(R.string.INTENT_CREDIT_CARD));
        intent.putExtra("DESIGN_ID", "" + filteredCardDesigns.get(selectedPosition).getDesignId());
        // From carries selectedMode, which is "GiftACard" on this path, while the buy path sends
        // "AddCard", so the two paths send different From values.
        intent.putExtra("From", selectedMode);
        intent.putExtra("EMAIL", email);
        startActivity(intent);
    }

    protected void showBuyNewTab() {
        if (lastSelectedPosition != selectedPosition)
            cardGallery.setSelection(lastSelectedPosition);
        giftCardButton.setTextColor(getResources().getColor(R.color.color_unselected_text));
        giftCardIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        buyNewButton.setTextColor(getResources().getColor(R.color.color_selected_text));
        buyNewIndicator.setBackgroundColor(getResources().getColor(R.color.color_selected_text));
        physicalCardButton.setTextColor(getResources().getColor(R.color.color_unselected_text));
        physicalCardIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.llBuyLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.llPhysicalLayout).setVisibility(View.GONE);
        findViewById(R.id.llGiftACardLayout).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_Proceed)).setText(getString(R.string.submit_buy_card));

        // Refilters in place with clear(), keeping the same list object, and then rebuilds the
        // adapter. A null design list skips both steps, so the gallery keeps whatever list it last
        // showed, including a physical one.
        if (cardDesigns != null) {
            filteredCardDesigns.clear();
            for (CardDesigns card : cardDesigns) {
                if (card.getCardType().startsWith("virtual_"))
                    filteredCardDesigns.add(card);
            }
            populateGallery();
        }
    }

    /**
     * The list is refiltered into a new list before the emptiness check. With no physical design,
     * the toast shows, and the tab, mode, button text and the gallery's list stay unchanged.
     */
    protected void showPhysicalCardTab() {
        // Saved so the list that is shown now can be put back if the filter finds nothing.
        ArrayList<CardDesigns> shownDesigns = filteredCardDesigns;
        if (cardDesigns != null) {
            // A new list is built instead of calling clear(), because clear() would also empty the
            // list that shownDesigns still refers to.
            filteredCardDesigns = new ArrayList<>();
            for (CardDesigns card : cardDesigns) {
                if (card.getCardType().startsWith("physical_"))
                    filteredCardDesigns.add(card);
            }
        }

        // When cardDesigns is null no filtering happens, so this check runs on the list already
        // shown. A non-empty virtual list then passes, and the tab opens with virtual designs.
        if (filteredCardDesigns.size() == 0) {
            filteredCardDesigns = shownDesigns;
            Toast.makeText(getApplicationContext(), getString(R.string.str_no_card_available),
                    Toast.LENGTH_LONG).show();
            return;
        }

        populateGallery();
        selectedMode = "PhysicalCard";

        findViewById(R.id.llBuyLayout).setVisibility(View.GONE);
        findViewById(R.id.llPhysicalLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.llGiftACardLayout).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_Proceed)).setText(getString(R.string.submit_physical_card));
        giftCardButton.setTextColor(getResources().getColor(R.color.color_unselected_text));
        giftCardIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        physicalCardButton.setTextColor(getResources().getColor(R.color.color_selected_text));
        physicalCardIndicator.setBackgroundColor(getResources().getColor(R.color.color_selected_text));
        buyNewButton.setTextColor(getResources().getColor(R.color.color_unselected_text));
        buyNewIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Unlike the buy-new tab, this re-reads the designs from GalberiaApplication and builds a new list
     * object instead of clearing the old one.
     */
    private void showGiftACardTab() {
        giftCardButton.setTextColor(getResources().getColor(R.color.color_selected_text));
        giftCardIndicator.setBackgroundColor(getResources().getColor(R.color.color_selected_text));
        buyNewButton.setTextColor(getResources().getColor(R.color.color_unselected_text));
        buyNewIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        physicalCardButton.setTextColor(getResources().getColor(R.color.color_unselected_text));
        physicalCardIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.llBuyLayout).setVisibility(View.GONE);
        findViewById(R.id.llPhysicalLayout).setVisibility(View.GONE);
        findViewById(R.id.llGiftACardLayout).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_Proceed)).setText("Proceed");

        // Re-reading from the application picks up any change to the current card's designs since
        // onCreate. The filter is the same "virtual_" one the buy-new tab uses.
        this.cardDesigns = GalberiaApplication.getInstance().getCurrentCard().getArrCardDesigns();
        this.filteredCardDesigns = new ArrayList<>();
        if (cardDesigns != null) {
            for (CardDesigns card : cardDesigns) {
                if (card.getCardType().startsWith("virtual_")) {
                    filteredCardDesigns.add(card);
                }
            }
        }

        populateGallery();
    }

    protected void addExistingCard() {
        // On success this dismisses the progress dialog and shows the success dialog with a null
        // listener, so showDialog's default OK handler opens My Cards.
        Response.Listener onSuccess = new Response.Listener<AddExistingCardDetails>() {
            @Override
            public void onResponse(AddExistingCardDetails response) {
                handleAddSuccess(response);
            }

            public void handleAddSuccess(AddExistingCardDetails result) {
                dismissProgressDialog();
                showDialog(AddCardActivity.this, getString(R.string.str_success),
                        getString(R.string.str_giftcard_success_physical_card), null);
                // Setting the flag after show() still works, because it is read only in
                // openMyCards when OK is tapped on the non-cancelable dialog.
                cardAdded = true;
            }
        };

        Response.ErrorListener onFailure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String errorMessage = ErrorMessageParser.getErrorMessage(error, AddCardActivity.this);

                // The error text is fetched again for each use. JSON text goes through
                // AppUtils.parseErrorResponse and any other text is shown as it is, both under the
                // add-card error title.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, AddCardActivity.this))) {
                    String msg = ErrorMessageParser.getErrorMessage(error, AddCardActivity.this);
                    msg = AppUtils.parseErrorResponse(msg);
                    dialogHelper.showAlert(msg, getString(R.string.str_header_err_add_card));
                } else {
                    dialogHelper.showAlert(errorMessage, getString(R.string.str_header_err_add_card));
                }
            }
        };

        // Without a network only NoNetworkHandler runs, and no request or progress dialog starts.
        // The number and PIN are trimmed again here, matching the blank checks in
        // validateAndAddCard.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
            AddExistingCardDetails.addExistingCard(context, giftCardNumberField.getEditableText().toString().trim(),
                    pinField.getEditableText().toString().trim(), "" + filteredCardDesigns.get(selectedPosition).getDesignId(), onSuccess, onFailure);
        } else {
            NoNetworkHandler.show(this);
        }
    }

    /**
     * Overrides the base dialog. It is non-cancelable, so only OK closes it, and a null listener
     * is replaced by one that dismisses the dialog and opens My Cards, so every caller that passes
     * null ends up there.
     */
    @Override
    public void showDialog(Activity context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);

        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                    openMyCards();
                }
            };
        }

        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getString(R.string.ok), onClickListener);
        AlertDialog alert = dialog.create();
        alert.show();
    }

    protected void openMyCards() {
        Intent intent = new Intent(getString(R.string.INTENT_MY_CARDS));
        // CLEAR_TOP finishes the activities above an existing My Cards instance in the task
        // instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromAddCard", cardAdded);
        startActivity(intent);
    }


    /**
     * Gallery adapter over one list of designs. Each card view is inflated anew, and its
     * background image is loaded through the activity's image loader and options.
     */
    public class CardDesignAdapter extends BaseAdapter {
        protected LayoutInflater inflater;
        protected Context context;
        protected int padding = 2;
        protected ArrayList<CardDesigns> cardDesigns;
        protected int maxWidth = 60;
        protected int cardPadding;
        protected int cardWidth = 0;

        public CardDesignAdapter(AddCardActivity addCardActivity, Context context, ArrayList<CardDesigns> designs, int width) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.cardDesigns = designs;
            this.cardWidth = width;
            // maxWidth of 60 dp, converted to pixels for this display.
            cardPadding = AppUtils.dpToPx(maxWidth, context);
        }

        @Override
        public Object getItem(int position) {
            return getCardDesign(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell designs apart. onItemSelected relies on
            // the position instead.
            return 0;
        }

        @Override
        public int getCount() {
            // A null list makes size() throw, which is caught so the gallery shows zero items.
            try {
                return cardDesigns.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public CardDesigns getCardDesign(int position) {
            // An out-of-range position or a null list returns null instead of throwing.
            try {
                return cardDesigns.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // convertView is ignored and a new view is inflated on each call, so a recycled
                // view never carries another design's image.
                convertView = inflater.inflate(R.layout.item_card, null);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(cardWidth - cardPadding,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                ImageView backgroundImage = (ImageView) convertView.findViewById(R.id.imgView);
                imageLoader.displayImage(cardDesigns.get(position).getBackgroundImage(), backgroundImage, imageOptions);
                // Each card fills the gallery item. On any exception the error is only logged, and
                // whatever convertView holds at that point is returned.
                convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // openBuyNewCard, submitGiftACard and addExistingCard use this index to pick the design id
        // from filteredCardDesigns.
        this.selectedPosition = position;
        lastSelectedPosition = position;
    }

    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();
        // Only a focused EditText with a window token is closed directly. Otherwise the window's
        // soft-input mode is set to always hidden, and that mode stays on the window after this
        // call.
        if (view != null && view.getWindowToken() != null && EditText.class.isAssignableFrom(view.getClass())) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            context.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
    }
}
