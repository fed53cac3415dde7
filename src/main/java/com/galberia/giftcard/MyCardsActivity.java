/*
 * Shows the signed-in user's gift cards as a horizontal gallery, with the selected card's balance,
 * how long ago it was refreshed, and the people it is shared with. onCreate closes the screen when
 * no user is signed in; otherwise checkPasscodeRequired may first show a passcode dialog, and
 * setupCards then runs initViews, which requests the card list. Every fetched list or single
 * refreshed card passes through updateCardList, which drops pending-transfer users, stores the
 * list in GiftCardApplication and rebuilds the gallery, whose selection drives showSelectedCard
 * and refreshUsers. selectedIndex is the shared cursor into cardList and is mirrored to
 * GiftCardApplication by saveSelectedIndex. Tapping a card flips it to a back face with a QR code,
 * and cardSide tells onAnimationEnd which face to slide in.
 */
package com.galberia.giftcard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseNavigationActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.models.ListGiftCardDetails;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.GiftCardBalanceRequest;
import com.galberia.request.PasscodeRequest;
import com.galberia.request.RevokeCardSharingRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.utils.QrBitmapEncoder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves as its own listener for the two slide animations and for the gallery's clicks and
 * selections, so onAnimationEnd, onItemClick and onItemSelected all run on the main thread against
 * the fields below.
 */
public class MyCardsActivity extends BaseNavigationActivity implements Animation.AnimationListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Also read by CardGalleryAdapter, which has no loader or options of its own, so both must be
	 * set in initViews before the gallery asks for views.
	 */
	protected ImageLoader imageLoader;
	protected DisplayImageOptions imageOptions;
	/**
	 * Holds the most recent full list from the server; updateCardList either replaces it or sets
	 * one element, so it is null until the first list has been received.
	 */
	protected ArrayList<ListGiftCardDetails> cards;

    protected TextView cardNumberView;
    protected TextView cardBalanceView;
    protected TextView instructionsView;
    protected TextView lastUpdatedView;
    protected Animation slideDownAnimation;
    protected Animation slideUpAnimation;
    protected LinearLayout cardFrontLayout;
    protected LinearLayout cardBackContainer;
    protected RelativeLayout cardBackLayout;
    /**
     * Index into cardList of the card whose details are shown; it is clamped to the last index
     * wherever the list may have shrunk.
     */
    protected int selectedIndex;
    /**
     * Set to "front" or "back" just before a flip starts; while it is still empty, onAnimationEnd
     * swaps neither container.
     */
    protected String cardSide="";
    protected Gallery cardGallery;
    protected View selectedView;

    protected ListView usersList;
    protected DateFormatter dateHelper;
    /**
     * After updateCardList this is the same list object as cards, because removePendingUsers
     * returns the list it was given.
     */
    protected ArrayList<ListGiftCardDetails> cardList;
    int screenWidth1 = 0;
    protected int screenWidth = 0;
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * True only while a pull-to-refresh is running, so the response handlers know to stop the
     * spinner.
     */
    protected Boolean refreshing = false;
    /**
     * Read once from the launching intent and cleared by updateCardList after it has selected the
     * last card.
     */
    protected boolean fromAddCard;
    /**
     * Recomputed by refreshUsers for each selected card; it decides whether revoke buttons appear
     * and is passed on to the manage screen.
     */
    protected boolean isOwner = false;
    private int blankPictureResId = R.drawable.com_facebook_profile_picture_blank_square;
    protected DialogHelper dialogHelper;
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    protected BroadcastReceiver cardReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_cards, true);
        // Without a signed-in user nothing is set up; the error dialog's OK finishes the screen.
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            checkPasscodeRequired();
        } else {
            showErrorAndFinish(this, getString(R.string.str_session_required));
        }
        // Any broadcast with the gift-card-received action reloads the whole list with a progress
        // dialog.
        cardReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchCards(true);
            }
        };
        registerReceiver(cardReceiver,new IntentFilter(getString(R.string.INTENT_GIFT_CARD_RECEIVED)));
        // Read after setup has started, but list responses are delivered later on the main thread,
        // so the flag is set before updateCardList can see it.
        fromAddCard = getIntent().getBooleanExtra("fromAddCard",false);

    }
    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cardReceiver);
        super.onDestroy();
    }

    /**
     * The passcode dialog appears only when the current card requires a passcode and the user has
     * not configured one; in every other case the cards are set up at once.
     */
    protected void checkPasscodeRequired() {
        if (GalberiaApplication.getInstance().getCurrentCard().isRequirePasscodeForGiftCard()) {
            if (!GalberiaApplication.getInstance().getCurrentUser().isPasscodeConfigured()) {
                showPasscodeDialog();
            } else {
                setupCards();
            }
        } else {
            setupCards();
        }

    }

    @Override
    protected void onSessionChanged(Context context, Intent intent) {
        super.onSessionChanged(context, intent);
        // A session change reloads the list only while a user is still signed in.
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            fetchCards(true);
        }

    }

    protected void setupCards() {
        // Both animations report to this activity's onAnimationEnd, which chains slide-down into
        // slide-up.
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideDownAnimation.setAnimationListener(this);
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideUpAnimation.setAnimationListener(this);
        // Must exist before any request fails, since every error handler shows its message through
        // dialogHelper.
        dialogHelper = new DialogHelper(this);
        // Setting the flag is what lets initViews issue the first fetch; each list response clears
        // it again.
        GiftCardApplication.getInstance().setEnabled(true);
        initViews();
    }

    protected void showPasscodeDialog() {
        // Full-screen and not cancelable, so the user must either submit a passcode or leave
        // through the later button.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_create_passcode);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.str_passcode_title));
        final EditText passcodeText = (EditText) dialog.findViewById(R.id.editTextPasscode);
        final Button okButton = (Button) dialog.findViewById(R.id.btnOk);
        okButton.setEnabled(false);
        passcodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, spaces included; for example "12345 " enables OK, and after
                // trimming the five-digit "12345" is accepted.
                if (s.length() == 6) {
                    okButton.setEnabled(true);
                    okButton.setAlpha(1.0f);
                } else {
                    okButton.setEnabled(false);
                    okButton.setAlpha(0.5f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is checked in order: empty shows a toast, fewer than four
                // characters vibrates for 300 ms, anything else is submitted.
                if (passcodeText.getEditableText().toString().trim().length() == 0) {
                    Toast.makeText(MyCardsActivity.this, "Enter passcode.", Toast.LENGTH_SHORT).show();
                } else if (passcodeText.getEditableText().toString().trim().length() < 4) {
                    Vibrator vibratos = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibratos.vibrate(300);
                } else {
                    dialog.dismiss();
                    verifyPasscode(passcodeText.getEditableText().toString().trim());
                    // Cards are set up right after the request is queued, without waiting for the
                    // passcode response.
                    setupCards();
                }

            }
        });
        Button btnLater = (Button) dialog.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Returns to the home screen, clearing activities above it, and closes this one.
                Intent homeActivity = new Intent(getString(R.string.INTENT_HOME));
                homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeActivity);
                finish();
            }
        });
        dialog.show();

    }

    /**
     * Sends the passcode once; success marks the current user as having a passcode and saves the
     * user, and either error dialog closes the screen when confirmed.
     */
    protected void verifyPasscode(String passcode) {
        Response.Listener successListener = new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                String res = (String) response;
                handleResponse(res);
            }

            public void handleResponse(String res) {
                dismissProgressDialog();
                GalberiaApplication.getInstance().getCurrentUser().setIsPasscodeConfigured(true);
                GalberiaApplication.getInstance().saveCurrentUser(
                        GalberiaApplication.getInstance().getCurrentUser(), true);

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // When the error text is JSON it is reduced to a readable message first; otherwise
                // the raw text is shown.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this))) {
                    String errorMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this));
                    dialogHelper.showDialog(getString(R.string.str_error), errorMessage, false, new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(String result) {
                            finish();
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    String errorMessage = ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this);
                    dialogHelper.showDialog(getString(R.string.str_error), errorMessage, false, new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(String result) {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

            }
        };


        // Offline, no request is sent and only the no-network notice appears, while setupCards
        // still runs from the caller.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_verifying_invite), false);
            VolleyQueue.getQueue().add(
                    new PasscodeRequest(this, passcode, successListener, errorListener, String.valueOf(System
                            .currentTimeMillis())));
        } else {
            NoNetworkHandler.show(this);
        }

    }
    
    /**
     * Finishes the given activity, then this screen.
     */
    protected void showErrorAndFinish(final Activity activity, String msg) {
        // The click listener dismisses the dialog, finishes the given activity and then this one;
        // when called with this activity, both calls finish the same screen.
        AppUtils.showPositiveDialog(activity, activity.getResources().getString(R.string.str_Error), msg, activity
                .getResources().getString(R.string.str_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                dialog.dismiss();
                activity.finish();
                finishWithError();
            }
        }, null);
    }
    
    private void finishWithError() {
        finish();
    }

    /**
     * Caches the screen's views, builds the image options for card backgrounds and wires
     * pull-to-refresh, then makes the first list request.
     */
    private void initViews() {
        // Read once here and handed to every CardGalleryAdapter so each card can be sized from the
        // screen width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        swipeRefresh = (SwipeRefreshLayout) (findViewById(R.id.MyCardsScreen_SV_pull_refresh));
        cardNumberView = (TextView) findViewById(R.id.txtCardNo);
        instructionsView = (TextView) findViewById(R.id.labelInstructions);
        cardBalanceView = (TextView) findViewById(R.id.txtCardBalance);
        cardGallery = (Gallery) findViewById(R.id.HomeScreen_gv_CardParent);
        cardBackLayout = (RelativeLayout) findViewById(R.id.rlCardBack);
        cardFrontLayout = (LinearLayout) findViewById(R.id.llCardFront);
        cardBackContainer = (LinearLayout) findViewById(R.id.llCardBack);
        lastUpdatedView = (TextView) findViewById(R.id.txt_update_label);
        cardGallery.setOnItemSelectedListener(this);
        cardGallery.setOnItemClickListener(this);
        usersList = (ListView) findViewById(R.id.lst_users);
        imageLoader = ImageLoader.getInstance();
        dateHelper = new DateFormatter(this);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.card_back_default).showImageOnFail(R.drawable
               .card_back_default).cacheOnDisk(true).build();
        // Pull-to-refresh stays off until handleCards enables it after the first successful list.
        swipeRefresh.setEnabled(false);

        cardGallery.setFocusable(false);
        usersList.setFocusable(false);

        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                // A pull refreshes only the selected card through fetchSelectedCardDetails, not
                // the whole list.
                if (AppUtils.isNetworkAvailable(MyCardsActivity.this)) {
                    findViewById(R.id.llNoCardView).setVisibility(View.GONE);
                    refreshing = true;
                    GiftCardApplication.getInstance().setEnabled(true);
                    fetchSelectedCardDetails();
                } else {
                    // Offline, the spinner is stopped, and the screen shows the card view or the
                    // empty view depending on whether any cards are known.
                    if(refreshing){
                        ((SwipeRefreshLayout) findViewById(R.id.MyCardsScreen_SV_pull_refresh)).setRefreshing(false);
                    }
                    NoNetworkHandler.show(MyCardsActivity.this);

                    if (cardList != null) {
                        if (cardList.size() == 0) {
                            findViewById(R.id.llNoCardView).setVisibility(View.VISIBLE);
                            findViewById(R.id.llCardView).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.llNoCardView).setVisibility(View.GONE);
                            findViewById(R.id.llCardView).setVisibility(View.VISIBLE);
                        }
                    }else{
                        findViewById(R.id.llNoCardView).setVisibility(View.VISIBLE);
                        findViewById(R.id.llCardView).setVisibility(View.GONE);
                    }
                }
            }
        });
        // The first fetch runs only with a signed-in user and with the enabled flag that
        // setupCards has just set.
        if(GalberiaApplication.getInstance().getCurrentUser() != null){
	    	if(GiftCardApplication.getInstance().isEnabled()){
	            fetchCards(true);
	    	}
		}
    }

    /**
     * Requests the full card list; success goes through handleCards to updateCardList, failure to
     * a message, and with no network the cached list is shown without a request.
     */
    protected void fetchCards(boolean showProgress) {
        Response.Listener successListener = new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                ArrayList<ListGiftCardDetails> res = (ArrayList<ListGiftCardDetails>) response;
                handleCards(res);
            }

            public void handleCards(ArrayList<ListGiftCardDetails> cards) {
                dismissProgressDialog();
                if (refreshing) {
                    ((SwipeRefreshLayout) findViewById(R.id.MyCardsScreen_SV_pull_refresh)).setRefreshing(false);
                }

                // Clearing the flag means a later initViews will not issue another automatic fetch
                // until setupCards or a refresh sets it again.
                GiftCardApplication.getInstance().setEnabled(false);
                // An empty list shows the no-card view and leaves cards and cardList as they were.
                if (cards.size() == 0) {
                    findViewById(R.id.llNoCardView).setVisibility(View.VISIBLE);
                    findViewById(R.id.llCardView).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.llNoCardView).setVisibility(View.GONE);
                    findViewById(R.id.llCardView).setVisibility(View.VISIBLE);
                    updateCardList(cards, null, 0);
                }
                // Pull-to-refresh is enabled from here on, whatever the list size.
                refreshing = false;
                ((SwipeRefreshLayout) findViewById(R.id.MyCardsScreen_SV_pull_refresh)).setEnabled(true);

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	dismissProgressDialog();
                GiftCardApplication.getInstance().setEnabled(false);
                // The three branches are: JSON error text gets parsed, lost connectivity shows the
                // no-network notice with the empty view, and anything else shows the raw text.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this))) {
                    String errorMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this));
                    dialogHelper.showMessage(errorMessage);
                } else if (!AppUtils.isNetworkAvailable(MyCardsActivity.this)) {
                    NoNetworkHandler.show(MyCardsActivity.this);
                    findViewById(R.id.llNoCardView).setVisibility(View.VISIBLE);
                    findViewById(R.id.llCardView).setVisibility(View.GONE);
                } else {
                    String errorMessage = ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this);
                    GiftCardUtils.showErrorDialog(MyCardsActivity.this, errorMessage);
                }

            }
        };

        if (AppUtils.isNetworkAvailable(this)) {
        	if(showProgress)
        		showProgressDialog(null, getString(R.string.str_FetchingData), false);
            ListGiftCardDetails.getListGiftCards(successListener, errorListener);
        } else {
            dismissProgressDialog();
            NoNetworkHandler.show(this);
            // Uses the list last stored in GiftCardApplication, which updateCardList stores after
            // filtering, and sets the adapter directly without touching selectedIndex or the
            // fields.
            if (GiftCardApplication.getInstance().getGiftCardDetails() != null && GiftCardApplication.getInstance().getGiftCardDetails().size() > 0) {
                findViewById(R.id.llNoCardView).setVisibility(View.GONE);
                findViewById(R.id.llCardView).setVisibility(View.VISIBLE);
                cardGallery.setAdapter(createCardAdapter(GiftCardApplication.getInstance().getGiftCardDetails()));
            } else {
                findViewById(R.id.llNoCardView).setVisibility(View.VISIBLE);
                findViewById(R.id.llCardView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes users in the pending_transfer state from every card in place and returns the same
     * list.
     */
    protected ArrayList<ListGiftCardDetails> removePendingUsers(ArrayList<ListGiftCardDetails> cardList) {
        for (int i = 0; i < cardList.size(); i++) {
            for (int j = 0; j < cardList.get(i).getUsers().size(); j++) {
                if (cardList.get(i).getUsers().get(j).getUserState().equals("pending_transfer")) {
                    cardList.get(i).getUsers().remove(j);
                    // Stepping back re-checks the index the next user has moved into. For example,
                    // states [owner, pending_transfer, pending_transfer, invited_to_share] become
                    // [owner, invited_to_share], because both pending entries are caught.
                    j--;
                }
            }
        }
        return cardList;
    }


    /**
     * Protected so that a subclass can supply a different gallery adapter; it uses the width
     * captured in initViews.
     */
    protected BaseAdapter createCardAdapter(ArrayList<ListGiftCardDetails> cardList) {
        return new CardGalleryAdapter(this, this, cardList, screenWidth);
    }

    @Override
    protected PopupType getPopupType (PopupType popupType) {
        // Ignores its argument and always asks for the share popup.
        return PopupType.SHARE_POPUP;
    }

    protected void showSelectedCard() {
        if (GiftCardApplication.getInstance().getGiftCardDetails() != null) {
            // Reads the list stored in GiftCardApplication rather than the field, then points
            // cardList at it.
            cardList = GiftCardApplication.getInstance().getGiftCardDetails();

            // Clamps a stale index; for example, with 3 cards and selectedIndex 5 it becomes 2 and
            // is saved.
            if (selectedIndex >= cardList.size()) {
                selectedIndex = cardList.size() - 1;
                saveSelectedIndex();
            }

            ListGiftCardDetails card = cardList.get(selectedIndex);
            ((TextView) findViewById(R.id.labelCardBalance)).setText(getString(R.string.str_card_balance));
            String cardNumber =getString(R.string.str_gift_card_number, CardNumberFormatter.formatCardNumber(card
                    .getCardNumber(), ' ', 3));
            cardNumberView.setText(cardNumber);
            // The balance is the amount stored with the card at its last fetch, shown with a
            // leading dollar sign.
            cardBalanceView.setText("$" + GiftCardUtils.formatAmount(card.getLastFetchedAmount()));
            cardNumberView.invalidate();
            cardBalanceView.invalidate();
            // The age label is computed when the card is shown and again at the end of each
            // slide-down, not on a timer.
            showLastUpdated(card);
            findViewById(R.id.txtlabel).setVisibility(View.VISIBLE);
            findViewById(R.id.separator).setVisibility(View.GONE);
            findViewById(R.id.btn_Reload).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_Manage).setVisibility(View.VISIBLE);
            refreshUsers();
        }
    }

    /**
     * Decides ownership for the selected card, puts its owner first, and binds the users list.
     */
    protected void refreshUsers() {
        for (int i = 0; i < cardList.get(selectedIndex).getUsers().size(); i++) {
            // isOwner is true only when a user in the owner state (any case) has the signed-in
            // user's email; with no users the loop body never runs and isOwner keeps its earlier
            // value.
            if (cardList.get(selectedIndex).getUsers().get(i).getUserState().equalsIgnoreCase("owner") && cardList.get(selectedIndex).getUsers().get(i).getEmailId().equals(GalberiaApplication.getInstance()
                    .getCurrentUser().getEmailId())) {
                isOwner = true;
                break;
            } else {
                isOwner = false;
            }
        }

        // Moves the owner to the top of the list.
        for(int i=0;i< cardList.get(selectedIndex).getUsers().size();i++){
        // For example, [A, B(owner), C] becomes [B, A, C]: B is removed from index 1 and inserted
        // at index 0.
        if (cardList.get(selectedIndex).getUsers().get(i).getUserState().equalsIgnoreCase("owner")) {
            ListGiftCardDetails.Users owner = cardList.get(selectedIndex).getUsers().get(i);
                cardList.get(selectedIndex).getUsers().remove(owner);
                cardList.get(selectedIndex).getUsers().add(0, owner);
            }
        }
        // The adapter gets the card's own user list, so a revoke that removes a row also removes
        // the user from the card in cardList.
        usersList.setAdapter(new UsersAdapter(this, cardList.get(selectedIndex).getUsers(), isOwner));
    }
    /**
     * One row per user with picture, name and owner label; when the viewer owns the card, every
     * other row offers a revoke button.
     */
    public class UsersAdapter extends BaseAdapter{
        ArrayList<ListGiftCardDetails.Users> users;
        boolean isOwner;
        private ImageLoader imageLoader;
        protected DisplayImageOptions imageOptions;

        public UsersAdapter(Context context, ArrayList<ListGiftCardDetails.Users> users, boolean isOwner){
            this.users=users;
            this.isOwner = isOwner;
            imageLoader=ImageLoader.getInstance();
            // The blank profile picture is used both for an empty URL and for a failed load.
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(blankPictureResId).showImageOnFail(blankPictureResId).cacheOnDisk(true).
                    build();

        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the user.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the picture, texts, button visibility and click listener below
            // are all set again for each position.
            if(convertView==null){
                LayoutInflater inflater= LayoutInflater.from(parent.getContext());
                convertView=inflater.inflate(R.layout.item_users, null);
            }
            TextView email=(TextView)convertView.findViewById(R.id.txtEmail);
            TextView state=(TextView)convertView.findViewById(R.id.txtStatus);
            final ImageButton delete=(ImageButton)convertView.findViewById(R.id.btnDelete);
            ImageView userImage = (ImageView) convertView.findViewById(R.id.img_user);
            // The placeholder is set first so a recycled row never shows the previous user's
            // picture while the new one loads.
            if (imageOptions != null) {
                userImage.setImageDrawable(imageOptions.getImageForEmptyUri(getResources()));
            }
            // With no profile URL but a social user id, the picture URL is built from the
            // str_fb_graph_url template; otherwise the profile URL is loaded even if empty, which
            // gives the placeholder.
            if (TextUtils.isEmpty(users.get(position).getProfileImageUrl()) && !TextUtils.isEmpty(users.get(position).getFbUserId())) {
                imageLoader.displayImage(getString(R.string.str_fb_graph_url, users.get(position).getFbUserId()), userImage, imageOptions);
            } else {
                imageLoader.displayImage(users.get(position).getProfileImageUrl(), userImage, imageOptions);
            }
            // The signed-in user's own row reads as the "you" string instead of a name.
            if ((users.get(position).getEmailId()).equalsIgnoreCase(GalberiaApplication.getInstance() .getCurrentUser().getEmailId())){
                email.setText(getString(R.string.str_mycard_you));
            } else {
                email.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
            }
            // Only the owner gets a label; invited and all other states show blank.
            if (users.get(position).getUserState().equals("invited_to_share")) {
                state.setText("");
            } else if (users.get(position).getUserState().equalsIgnoreCase("owner")) {
                state.setText(getString(R.string.str_mycard_owner));
            } else {
                state.setText("");
            }

            // This check is case-sensitive, unlike the owner checks in refreshUsers, so only the
            // exact state "owner" hides the button.
            if (isOwner && !users.get(position).getUserState().equals("owner")) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            // Revoke asks for confirmation naming the user's email, then sends the card uuid and
            // the user's card id as text.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogHelper.showDialog(getString(R.string.str_revoke_confirmation_header),
                            getString(R.string.str_revoke_confirmation_body, users.get(position).getEmailId()), true, getString(R.string.str_YES), getString
                                    (R.string.str_no), new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm(String result) {
                                    Response.Listener successListener = new Response.Listener() {

                                        @Override
                                        public void onResponse(Object response) {
                                            String res = (String) response;
                                            handleRevoke(res);
                                        }

                                        public void handleRevoke(String res) {
                                            dismissProgressDialog();
                                            // A message parsed from the response is preferred; if
                                            // that is empty, the standard success text with the
                                            // user's full name is used.
                                            String successMsg = AppUtils.parseErrorResponse(res);
                                            if (TextUtils.isEmpty(successMsg))
                                                successMsg = getString(R.string.str_revoke_success, users.get(position).getFirstName() + " " +
                                                        users.get(position).getLastName());
                                            dialogHelper.showAlert(successMsg, getString(R.string.str_revoke_success_header));
                                            // position is the one captured when the row was bound,
                                            // and the row is removed only after the server
                                            // confirms.
                                            users.remove(position);
                                            notifyDataSetChanged();
                                        }
                                    };

                                    Response.ErrorListener errorListener = new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Both branches show the message through showMessage;
                                            // they differ only in whether the text is parsed as
                                            // JSON first.
                                            dismissProgressDialog();
                                            if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this))) {
                                                String errorMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this));
                                                dialogHelper.showMessage(errorMessage);
                                            } else {
                                                String errorMessage = ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this);
                                                dialogHelper.showMessage(errorMessage);
                                            }
                                        }
                                    };

                                    // Offline, no request is sent and the list is left unchanged.
                                    if (AppUtils.isNetworkAvailable(MyCardsActivity.this)) {
                                        showProgressDialog(null, getString(R.string.str_Deleting_User), false);
                                        VolleyQueue.getQueue().add(new RevokeCardSharingRequest(cardList.get(selectedIndex).getUuid(), users.get(position)
                                                .getUserCardId() + "", successListener, errorListener, String.valueOf(System.currentTimeMillis())));
                                    } else {
                                        NoNetworkHandler.show(MyCardsActivity.this);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            });
            return convertView;
        }
    }

    /**
     * Opens the reload screen with the selected card attached; the View parameter fits an XML
     * onClick handler.
     */
    public void ReloadClick(View view) {
        Intent intent = new Intent(getString(R.string.INTENT_RELOAD_CARD));
        intent.putExtra("GiftCardDetails", cardList.get(selectedIndex));
        startActivity(intent);
    }

    /**
     * Passes the uuid, the card and the isOwner value that refreshUsers last computed for the
     * selected card.
     */
    public void ManageClick(View view) {
        Intent intent = new Intent(getString(R.string.INTENT_MANAGE_CARD));
        intent.putExtra("Uuid", cardList.get(selectedIndex).getUuid());
        intent.putExtra("GiftCardDetails", cardList.get(selectedIndex));
        intent.putExtra("isOwner", isOwner);
        startActivity(intent);
    }

    public void AddCard(View view) {
        startActivity(new Intent(getString(R.string.INTENT_ADD_EXITING_CARD)));
    }
    
    public void GiftCardClick (View view) {
        startActivity(new Intent(getString(R.string.INTENT_GIFT_A_CARD)));
    }

    /**
     * Each gallery selection saves the new index and redraws the card details and users for it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Log.e("onItemSelected", position + "");
        selectedIndex = position;
        saveSelectedIndex();
        showSelectedCard();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        System.out.println("onNothingSelected");
    }

    /**
     * Supplies the gallery's card faces, each as wide as the screen minus paddingWidth and showing
     * the card's background image through the activity's loader.
     */
    public class CardGalleryAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        protected Context context;
        /**
         * screenWidth is given the screen width in the constructor.
         */
        protected int maxCardsShown = 2;
        protected int cardSpacing = 60;
        protected ArrayList<ListGiftCardDetails> cards;
        protected int screenWidth = 0;
        protected int paddingWidth;

        public CardGalleryAdapter(MyCardsActivity mCardParent, Context context, ArrayList<ListGiftCardDetails> cards, int screenWidth) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.cards = cards;
            this.screenWidth = screenWidth;
            // paddingWidth is dpToPx(60). Each card is screen width minus that. For example,
            // 1080 - 180 = 900 when dpToPx gives 180.
            paddingWidth = AppUtils.dpToPx(cardSpacing, context);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null, because the exception is caught.
            try {
                return cards.size();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getCardAt(position);
        }

        /**
         * Returns null for a position outside the list instead of throwing.
         */
        public ListGiftCardDetails getCardAt(int position) {
            try {
                return cards.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell cards apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A fresh view is inflated for every call, so convertView is never reused and
                // every card gets its own view.
                convertView = inflater.inflate(R.layout.item_gallery_card, null);
                int width = screenWidth - paddingWidth;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
                ImageView cardBackgroundImage = (ImageView) convertView.findViewById(R.id.imgView);
                imageLoader.displayImage(cards.get(position).getCardBackgroundImage(), cardBackgroundImage, imageOptions);
                // The Gallery.LayoutParams set here is what gives each card its width inside the
                // gallery.
                convertView.setLayoutParams(new Gallery.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                // On failure the view is still returned as it stands, so one bad card does not
                // stop the gallery from drawing.
                e.printStackTrace();
            }
            return convertView;
        }
    }


        /**
         * A tap turns the card over to show its number and a QR code made from the number.
         */
        @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Kept so updateCardList can flip this same card back to the front later.
            selectedView = view;
            flipToBack(view);
        String cardNumber = CardNumberFormatter.formatCardNumber(
                cardList.get(position).getCardNumber(), ' ', 3);
        ((TextView) findViewById(R.id.txt_card_no)).setText(cardNumber);

        // This intent is not started here; it only carries the text, format and display options to
        // QrBitmapEncoder.
        Intent intent = new Intent(
                "com.google.zxing.client.android.ENCODE");
        intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", cardList.get(position).getCardNumber());
        intent.putExtra("ENCODE_FORMAT", "QR_CODE");
        intent.putExtra("ENCODE_SHOW_CONTENTS", false);
        intent.setClassName( this, "com.google.zxing.client.android.encode.EncodeActivity");
        QrBitmapEncoder qrBitmapEncoder = new QrBitmapEncoder(this, intent);
        ((ImageView) findViewById(R.id.img_qr_code)).setImageBitmap(qrBitmapEncoder.encodeAsBitmap());
        // The listener is replaced on every card tap, so tapping the back always turns over the
        // card tapped last.
        findViewById(R.id.rlCardBack).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cardBackClick(view);

                }
            });
    }

        /**
         * Turns the back edge-on over 350 ms, then swaps faces and rotates the card image from -90
         * to 0 degrees, so neither face is seen mirrored.
         */
        public void cardBackClick(final View view) {
            cardBackLayout.animate().rotationX(90).setDuration(350).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cardBackLayout.setVisibility(View.GONE);
                    cardGallery.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imgView).setRotationX(-90);
                    view.findViewById(R.id.imgView).setVisibility(View.VISIBLE);
                    // Clearing the listener matters because a view keeps its animator listener:
                    // without it, the listener set in flipToBack would run again and hide the
                    // image once more.
                    view.findViewById(R.id.imgView).animate().rotationX(0).setDuration(350).setListener(null);

                }
            });
        cardNumberView.setVisibility(View.VISIBLE);
        startFlipAnimation();
                // Set before the slide-down can end, so onAnimationEnd brings the front container
                // back.
                cardSide = "front";
    }

    /**
     * Mirrors cardBackClick: the card image turns edge-on, the gallery is hidden and the back face
     * rotates in from -90 degrees.
     */
    protected void flipToBack(final View view) {
        view.findViewById(R.id.imgView).animate().rotationX(90).setDuration(350).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.findViewById(R.id.imgView).setVisibility(View.GONE);
                cardGallery.setVisibility(View.GONE);
                cardBackLayout.setRotationX(-90);
                cardBackLayout.setVisibility(View.VISIBLE);
                // The back layout's listener is cleared for the same reason as in cardBackClick,
                // so this end handler does not run again on the next rotation.
                cardBackLayout.animate().rotationX(0).setDuration(350).setListener(null);
            }
        });
        cardNumberView.setVisibility(View.INVISIBLE);
        startFlipAnimation();
        cardSide = "back";
    }

    /**
     * Only the front layout slides down; the container swap and the slide-up are left to
     * onAnimationEnd.
     */
    private void startFlipAnimation() {
        // Clearing both containers first stops an unfinished slide from a quick second tap from
        // running alongside the new one.
        cardFrontLayout.clearAnimation();
        cardBackContainer.clearAnimation();
        cardFrontLayout.startAnimation(slideDownAnimation);
    }

    /**
     * Refreshes only the selected card and merges it back into the list through updateCardList.
     */
    protected void fetchSelectedCardDetails() {
        // With no list yet, the spinner is stopped and the empty view shown without a request.
        if(cardList == null){
            swipeRefresh.setRefreshing(false);
            findViewById(R.id.llNoCardView).setVisibility(View.VISIBLE);
            return;
        }

        if (selectedIndex >= cardList.size()) {
            selectedIndex = cardList.size() - 1;
            saveSelectedIndex();
        }
        // The index is captured now, so the response replaces the card that was selected when the
        // request was sent even if the selection changes meanwhile.
        final int index = selectedIndex;
        String uuid = cardList.get(index).getUuid();

        Response.Listener successListener = new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                ListGiftCardDetails res = (ListGiftCardDetails) response;
                handleDetails(res);
            }

            public void handleDetails(ListGiftCardDetails card) {
                updateCardList(null, card, index);
                dismissProgressDialog();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                // Failure also ends the refresh state, so a later pull starts cleanly.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this))) {
                    String errorMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this));
                    dialogHelper.showMessage(errorMessage);

                } else {
                    String errorMessage = ErrorMessageParser.getErrorMessage(error, MyCardsActivity.this);
                    dialogHelper.showMessage(errorMessage);
                }
            }
        };

        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
            // The TypeToken gives the type the response is parsed into, and the request is queued
            // at high priority.
            VolleyQueue.getQueue().add(
                    new GiftCardBalanceRequest(this,
                            uuid, new TypeToken<ListGiftCardDetails>() {
                    }.getType(), successListener, errorListener,
                            Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
        } else {
            NoNetworkHandler.show(this);
        }

    }


    /**
     * Only the end of a slide-down matters; the slide-up that follows ends without further action.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Log.e("onAnimationEnd", "onAnimationEnd");
        if (animation == slideDownAnimation) {
            // The face named by cardSide is made visible and slid back up, and the instructions
            // are hidden in both cases.
            if (cardSide.equalsIgnoreCase("front")) {
                cardBackContainer.setVisibility(View.GONE);
                cardFrontLayout.setVisibility(View.VISIBLE);
                instructionsView.setVisibility(View.GONE);
                cardFrontLayout.startAnimation(slideUpAnimation);
            } else if (cardSide.equalsIgnoreCase("back")) {
                cardFrontLayout.setVisibility(View.GONE);
                cardBackContainer.setVisibility(View.VISIBLE);
                instructionsView.setVisibility(View.GONE);
                cardBackContainer.startAnimation(slideUpAnimation);
            }

            showLastUpdated(cardList.get(selectedIndex));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Shows how long ago the card was fetched, rounded down to whole minutes, hours or days.
     */
    protected void showLastUpdated(ListGiftCardDetails card) {
        try {
            // The pattern is chosen from the timestamp string itself, and the time is read in the
            // zone named by the timeZoneDefault resource.
            SimpleDateFormat sdf = new SimpleDateFormat(dateHelper.getPattern(card.getLastFetchedAt()));
            sdf.setTimeZone(TimeZone.getTimeZone(getString(R.string.timeZoneDefault)));
            Date date = sdf.parse(card.getLastFetchedAt());
            long diff = new Date().getTime() - date.getTime();
            // The absolute value makes a timestamp in the future read the same as one in the past.
            diff = Math.abs(diff);
            long diffMinutes = diff / (60 * 1000);

            // A plain minute count is written first and replaced just below by the full label.
            lastUpdatedView.setText("" + diffMinutes);
            if (diffMinutes > 0) {
                int min = (int) diffMinutes;
                int hours = min / 60;
                // Days win over hours, hours over minutes. For example, 1500 minutes gives 25
                // hours and 1 day, so "1 day"; 90 minutes gives "1 hour"; 45 gives "45 minutes".
                int days = min / 60 / 24;

                String age;
                if (days > 0) {
                    age = (days == 1) ? days + " day" : days + " days";
                } else if (hours > 0) {
                    age = (hours == 1) ? hours + " hour" : hours + " hours";
                } else {
                    age = (diffMinutes == 1) ? diffMinutes + " minute" : diffMinutes + " minutes";
                }
                // The "?" in the template is replaced by the age text.
                String label = "Last updated ? ago";
                label = label.replace("?", age);
                lastUpdatedView.setText(label);
            } else {
                // Reached when less than a minute has passed.
                lastUpdatedView.setText("Last updated just now");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the index into GiftCardApplication so the selection is kept outside this activity.
     */
    protected void saveSelectedIndex() {
        GiftCardApplication.getInstance().position= selectedIndex;
    }

    // With a null list only the card at index is replaced.
    private void updateCardList(ArrayList<ListGiftCardDetails> cardArray, ListGiftCardDetails card, int index) {
        // Whichever path runs, the list is then filtered, stored app-wide, and the gallery rebuilt
        // and re-selected.
        try {
            if (cardArray == null) {
                cards.set(index, card);
            } else {
                cards = cardArray;
            }
            cardList = removePendingUsers(cards);
            GiftCardApplication.getInstance().setGiftCardDetails(cardList);
            // If a card is showing its back, it is flipped to the front first, since the gallery
            // views are about to be replaced.
            if (cardBackLayout.getVisibility() == View.VISIBLE)
                cardBackClick(selectedView);
            // For example, with 2 cards left and selectedIndex 3, the selection moves to index 1.
            selectedIndex = (selectedIndex < cardList.size()) ?  selectedIndex : cardList.size() - 1 ;

            Log.e("tag", "card : " + cardList);
            // The selection listener is removed around setAdapter and restored before
            // setSelection, which is the call meant to reach onItemSelected and redraw the
            // details.
            cardGallery.setOnItemSelectedListener(null);
            BaseAdapter adapter = createCardAdapter(cardList);
            cardGallery.setAdapter(adapter);
            cardGallery.setOnItemSelectedListener(this);
            cardGallery.setUnselectedAlpha(0.3f);
            // Arriving from the add-card screen selects the last card once; for example, with 4
            // cards that is index 3.
            if(fromAddCard){
                fromAddCard = false;
                cardGallery.setSelection(cardList.size() -1);
            } else{
                cardGallery.setSelection(selectedIndex);
            }
            // Stops any pull-to-refresh spinner once the list is in place.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
