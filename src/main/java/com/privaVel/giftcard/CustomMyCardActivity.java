/*
 * Shows the user's gift cards with a full-width navigation drawer built from this app's own
 * entries. onCreate wires the QR-code button to flip the selected card and sets up the drawer.
 * createDrawerRecords chooses the entries from the signed-in user, the current card's flags and
 * two boolean resources, and each entry pairs a label and an icon with a click action. Passcode
 * creation runs in CustomPasscodeActivity, and its result either loads the cards through
 * setupCards or closes the screen. updateDrawerHeader picks one of two avatar views and loads a
 * profile image for users who are not Facebook users.
 */
package com.privaVel.giftcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.privaVel.CustomPasscodeActivity;
import com.privaVel.R;
import com.privaVel.WebViewActivity;
import com.privaVel.util.AppUtils;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.giftcard.MyCardsActivity;
import com.galberia.models.DrawerRecord;
import com.galberia.views.TypefacedTextView;

import java.util.ArrayList;

/**
 * this Activity is used to show the user's cards with a customized navigation drawer.
 **/

public class CustomMyCardActivity extends MyCardsActivity {

    /**
     * Request code that matches the passcode screen's result in onActivityResult.
     */
    int passcodeRequestCode = 5001;
    /**
     * Button that shows the QR code by flipping the currently selected card view to its back.
     */
    TypefacedTextView qrCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qrCodeButton = (TypefacedTextView) findViewById(R.id.btn_Display_QR_Code);
        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no card selected, nothing flips and the tap is only logged.
                if(selectedView!=null){
                    flipToBack(selectedView);
                }
                else{
                    Log.e("CustomMyCards", "null");
                }

            }
        });

        setupDrawer();
    }

    private void setupDrawer() {
        // The drawer content is stretched to the full screen width in pixels, so the open drawer
        // spans the whole width.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        // The cast needs content_drawer to be a direct child of a DrawerLayout. Its params are
        // changed and then set back so that the new width takes effect.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) findViewById(R.id.content_drawer).getLayoutParams();
        params.width = width;

        findViewById(R.id.content_drawer).setLayoutParams(params);

        findViewById(R.id.btn_drawer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the drawer on the same side it opens from, as given by getDrawerGravity.
                drawerLayout.closeDrawer(getDrawerGravity());
            }
        });
    }

    @Override
    protected ArrayList<com.galberia.models.DrawerRecord> createDrawerRecords() {
        ArrayList<com.galberia.models.DrawerRecord> records = new ArrayList<com.galberia.models.DrawerRecord>();
        records.add(createCateringRecord());

        // The gift card entry needs a current card with gift cards enabled and a signed-in user.
        // The card's null check runs first, so the flag is never read from a null card.
        if (GalberiaApplication.getInstance().getCurrentCard() != null && GalberiaApplication.getInstance().getCurrentCard().isEnableGiftCards() && GalberiaApplication.getInstance().getCurrentUser() != null) {
            records.add(createGiftCardRecord());
        }

        records.add(createMenuRecord());
        records.add(createAllergensRecord());
        // Invite friends and account history each need their own resource flag to be true and a
        // user to be signed in.
        if (getResources().getBoolean(R.bool.doShowInviteCode)) {
            if (GalberiaApplication.getInstance().getCurrentUser() != null) {
                records.add(createInviteFriendsRecord());
            }
        }
        if (getResources().getBoolean(R.bool.doShowAccountHistory)) {
            if (GalberiaApplication.getInstance().getCurrentUser() != null) {
                records.add(createAccountHistoryRecord());
            }
        }

        // Edit profile appears for any signed-in user.
        if(GalberiaApplication.getInstance().getCurrentUser() !=null){
            records.add(createEditProfileRecord());
        }


        records.add(createInfoRecord());

        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            // Promo codes need a signed-in user and a current card with promotional coupons
            // enabled.
            if (GalberiaApplication.getInstance().getCurrentCard()
                    .isEnablePromotionalCoupons())
                records.add(createPromoCodeRecord());
        }
        records.add(createNeedHelpRecord());
        records.add(createTutorialRecord());

        if (GalberiaApplication.getInstance().getCurrentUser() == null) {
            records.add(createLoginRecord());
        } else {
            records.add(createLogoutRecord());
        }

        return records;
    }


    @Override
    protected DrawerRecord createInviteFriendsRecord() {
        return new DrawerRecord(getString(R.string.text_InviteFriends), R.drawable.icon_invite, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteFriends();
            }

        });
    }

    @Override
    protected DrawerRecord createAccountHistoryRecord() {
        return new DrawerRecord(getString(R.string.str_account_history), R.drawable.icon_account, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the account-history screen event with no parameters, then starts an
                // implicit intent whose action is read from a string resource. Whichever activity
                // declares that action will handle it.
                Analytics.logEvent(getString(R.string.ga_screen_AccountHistory), (Bundle) null);
                startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
            }
        });
    }

    @Override
    protected DrawerRecord createPromoCodeRecord() {
        return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPromoCode();
            }

        });
    }

    protected DrawerRecord createTutorialRecord() {
        return new DrawerRecord(getString(R.string.str_tutorials), R.drawable.icon_tut, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openTutorial(CustomMyCardActivity.this);

            }
        });
    }


    @Override
    protected View getContentView() {
        // This screen supplies no content view of its own to the base class.
        return null;
    }

    @Override
    protected DrawerRecord createInfoRecord() {
        return new DrawerRecord(getString(R.string.str_info), R.drawable.icon_info, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(getString(R.string.ga_Screen_Info), (Bundle) null);
                // Info follows the same pattern: it logs the screen event, then starts the
                // activity by an action string taken from resources.
                startActivity(new Intent(getString(R.string.INTENT_INFO)));
            }
        });
    }

    @Override
    protected DrawerRecord createNeedHelpRecord() {
        return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs an event under the rewards screen name, with the need-help event key mapped
                // to its action text, then opens help through the app's AppUtils.
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp));
                Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
                AppUtils.openNeedHelp(CustomMyCardActivity.this);
            }
        });
    }

    @Override
    protected DrawerRecord createLoginRecord() {
        return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.icon_signin, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is started by the inherited startLoginActivity; this entry appears only
                // when no user is signed in.
                startLoginActivity();
            }
        });
    }

    protected DrawerRecord createCateringRecord() {
        return new DrawerRecord(getString(R.string.str_catering), R.drawable.icon_catering_copy, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Catering, menu and allergens each open WebViewActivity with a url extra and a
                // title extra. The url is read from the current card at tap time, so it follows
                // whichever card is current then.
                Intent intent = new Intent(CustomMyCardActivity.this,
                        WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance()
                        .getCurrentCard().getCateringUrl());
                intent.putExtra("title", getString(R.string.str_catering));
                startActivity(intent);

            }
        });
    }

    protected DrawerRecord createGiftCardRecord() {
        return new DrawerRecord(getString(R.string.str_giftcard), R.drawable.icon_gift_card, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is the gift cards: the drawer closes over it.
                drawerLayout.closeDrawer(getDrawerGravity());
            }
        });
    }


    protected DrawerRecord createMenuRecord() {
        return new DrawerRecord(getString(R.string.str_menu_), R.drawable.icon_menu, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomMyCardActivity.this,
                        WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance()
                        .getCurrentCard().getMenuUrl());
                intent.putExtra("title", getString(R.string.str_menu_));
                startActivity(intent);
            }
        });
    }
    protected DrawerRecord createAllergensRecord() {
        return new DrawerRecord(getString(R.string.str_allergens), R.drawable.icon_allergens, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomMyCardActivity.this,
                        WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance()
                        .getCurrentCard().getNutritionUrl());
                intent.putExtra("title", getString(R.string.str_allergens));
                startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. goHome then finishes this screen and starts the home
        // screen by its intent action, so back leads to home rather than only to the previous
        // screen.
        super.onBackPressed();
        goHome();
    }

    private void goHome() {
        finish();
        startActivity(new Intent(getString(R.string.INTENT_HOME)));
    }





    @Override
    protected void showPasscodeDialog() {
        // This screen starts CustomPasscodeActivity with isCreatePasscode set to true, while the
        // transfer screen passes false.
        android.content.Intent intent = new android.content.Intent(CustomMyCardActivity.this, CustomPasscodeActivity.class);
        intent.putExtra("isCreatePasscode", true);
        startActivityForResult(intent, passcodeRequestCode);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if(requestCode == passcodeRequestCode) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // A result without the isPasscode extra reads as false, because Bundle.getBoolean
                // defaults to false, so the cards are not loaded and the screen stays open.
                if (bundle.getBoolean("isPasscode") == true) {
                    //the new passcode has been stored.
                    //now we can retrieve user's gift cards,

                    setupCards();
                }
            }else{
                //user left the passcode page without a result, so close this screen

                finish();
            }
        }
    }

    @Override
    protected void updateDrawerHeader() {
        // The base header update runs first. This override then only switches which avatar view is
        // visible and fills in the user avatar.
        super.updateDrawerHeader();
        final ImageView drawerAvatar = (ImageView) findViewById(R.id.drawer_avatar);
        final ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);

        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            // A user counts as an fb user when flagged as one or when an fb user id is stored.
            // Those users see drawerAvatar, and everyone else sees userAvatar.
            if (GalberiaApplication.getInstance().getCurrentUser().isFbUser() || !TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getFbUserId())) {//fb User
                drawerAvatar.setVisibility(View.VISIBLE);
                userAvatar.setVisibility(View.GONE);
            } else {

                userAvatar.setVisibility(View.VISIBLE);
                drawerAvatar.setVisibility(View.GONE);
                // The default user drawable is set before any loading, so it stays in place when
                // there is no URL or when loading fails.
                userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.user));
                if (GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl() != null) {
                    // Images are cached in memory and on disk, so later header updates can reuse
                    // the image. The user drawable is configured for empty URLs and for failed
                    // loads.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageForEmptyUri(R.drawable.user)
                            .showImageOnFail(R.drawable.user)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance()
                            .loadImage(GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl(), new ImageSize(400, 400), options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    userAvatar.setImageBitmap(bitmap);


                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                }
            }
        } else {//no user signed in
            // With no user signed in, only drawerAvatar is shown.
            userAvatar.setVisibility(View.GONE);
            drawerAvatar.setVisibility(View.VISIBLE);
        }

    }

}
