/*
 * Runs the rewards home screen. With no user signed in it shows login and sign-up buttons;
 * otherwise it shows a cookie-jar progress picture, point totals, reward badges and an embedded
 * React Native view. On each resume, checkPendingTransactions either opens pending check-in
 * details or calls updateUserState, which picks the layout and, when the app is active, requests
 * the balance. A loaded balance goes through onBalanceLoaded into updateRewards and
 * showCookieProgress. syncNotifications then counts unread messages and rewards and redraws the
 * badges with the loyalty count. Drawer records, the four bottom-bar tabs and deep links route to
 * other screens, and fewer destinations are offered when nobody is signed in.
 */
package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.oblador.vectoricons.VectorIconsPackage;
import com.privaVel.giftcard.CustomMyCardActivity;
import com.galberia.HomeBaseActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.CheckInPreferences;
import com.galberia.background.JsonParser;
import com.galberia.background.MessageFormatter;
import com.galberia.background.PreferenceStore;
import com.galberia.config.ApiConfig;
import com.galberia.constants.AppConstants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.ApiRequest;
import com.galberia.request.NotificationsSyncManager;
import com.galberia.utils.AuthService;
import com.galberia.utils.BadgeCounter;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.views.TypefacedTextView;
import com.galberia.ui.bottombar.BottomBar;
import com.react.rnspinkit.RNSpinkitPackage;

import org.reactnative.camera.RNCameraPackage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import react.ReactNativeBridge;
import react.ReactNativePackage;

/**
 * Home screen with the rewards progress, the drawer and the bottom bar.
 */
public class CustomHomeActivity extends HomeBaseActivity implements OnClickListener {

  /**
   * Bound in onCreate after bindViews. refreshBadgeCount and onLogout write to it, so it must be
   * set before the first badge refresh.
   */
  private TextView rewardBadgeView;
  private TextView pointsEarnedText;
  /**
   * showLoggedInState and showLoggedOutState swap this layout and loginSignupLayout, so only one
   * of them is visible at a time.
   */
  private ViewGroup cardLayout;
  private LinearLayout loginSignupLayout;
  /**
   * Found and started in initReactView. The state methods show or hide it, and setReactRootVisible
   * also toggles it from any thread.
   */
  private ReactRootView reactRootView;
  /**
   * Its current React context is handed to ReactNativeBridge after a balance loads and on logout.
   * onDestroy tears it down.
   */
  private ReactInstanceManager reactInstanceManager;

    /**
     * Nine rows that showCookieProgress fills with cookie views in fixed index bands. They are
     * bound in bindViews and must be set before any progress is drawn.
     */
    LinearLayout[] layoutRows;
    /**
     * Cropped cookie bitmaps, indexed by the same random value as tempSizeArr when a cookie is
     * re-rolled.
     */
    Bitmap[] Cookie;
    /**
     * Pixel sizes read from the R.array.tempSizeArr resource. A cookie uses the entry at its
     * random index for both width and height, so the array needs at least six entries.
     */
    int[] tempSizeArr;
    /**
     * Created while the activity is being built, so it posts to the main thread's looper.
     */
    final Handler handler = new Handler();
    int cookieCount = 0;
    /**
     * Holds the last balance request started by setLoadingVisible. Each call replaces it, and
     * onDestroy cancels only the latest one.
     */
    protected ApiRequest<BalanceDetails> balanceRequest;
    /**
     * Set by openFavLocationActivity, so updateUserState opens the favourite-location screen at
     * most once per activity instance after a login.
     */
    boolean IsFromLoginRedirect = false;
    /**
     * A single Timer thread shared by every cookie task. Once onDestroy cancels it, the Timer can
     * no longer schedule tasks.
     */
    Timer timer = new Timer();
    /**
     * The tasks for the cookies on screen. showCookieProgress cancels and clears them before
     * drawing a new set, so cookies that were removed stop being re-rolled.
     */
    ArrayList<TimerTask> cookieTasks = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Order matters here. bindViews fills layoutRows, Cookie and tempSizeArr and already draws
    // zero progress, and initReactView must run before any state method touches reactRootView.
    super.onCreate(savedInstanceState);

    bindViews();
    initReactView();

    showTutorialIfNeeded();

    setupDrawer();

    // The fb label's text must contain the word Facebook, otherwise indexOf returns -1 and setSpan
    // throws. The span covers 8 characters, the length of that word: "Sign up with Facebook" gives
    // index 13 and colours characters 13 to 21 white.
    TextView fb = (TextView) findViewById(R.id.fb);

    rewardBadgeView = (TextView) findViewById(R.id.lblRewardBadge);
    String txt = fb.getText().toString();
    Spannable spanText = new SpannableStringBuilder(txt);
    int index = txt.indexOf("Facebook");
    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), index, index + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    fb.setText(spanText);
  }

  /**
   * Stretches the drawer content to the full screen width.
   */
  private void setupDrawer() {
    // Example: on a screen 1080 pixels wide, the drawer content becomes 1080 pixels wide and
    // covers the whole screen. The cast requires content_drawer to be a direct child of the
    // DrawerLayout.
    double deviceWidth = getResources().getDisplayMetrics().widthPixels;
    DrawerLayout.LayoutParams p = (DrawerLayout.LayoutParams) findViewById(R.id.content_drawer).getLayoutParams();
    p.width = (int) deviceWidth;
    findViewById(R.id.content_drawer).setLayoutParams(p);
    findViewById(R.id.btn_drawer_close).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes whichever side the base class reports through getDrawerGravity, so the close
        // button works whichever edge the drawer uses.
        drawerLayout.closeDrawer(getDrawerGravity());
      }
    });
  }

  private void initReactView() {
    // Loads the bundled index.android.bundle asset with developer support off, so no development
    // server is contacted. It registers the native packages and starts in the RESUMED state with
    // this activity as the current one.
    reactInstanceManager = ReactInstanceManager.builder().setApplication(getApplication()).setBundleAssetName("index.android.bundle")
        .setJSMainModulePath("index").addPackage(new RNCameraPackage()).addPackage(new MainReactPackage()).addPackage(new RNSpinkitPackage())
        .addPackage(new com.gds.quickfirebase.QuickFirebasePackage()).addPackage(new ReactVideoPackage()).addPackage(new VectorIconsPackage())
        .addPackage(new ReactNativePackage()).setInitialLifecycleState(LifecycleState.RESUMED).setUseDeveloperSupport(false).setCurrentActivity(this).build();

    reactRootView = (ReactRootView) findViewById(R.id.react_root_view);

    // Mounts the JS component registered as CustomActiveRedemption into react_root_view, with no
    // initial properties.
    reactRootView.startReactApplication(reactInstanceManager, "CustomActiveRedemption", null);

  }

  @Override
  protected void refreshBadgeCount() {
    super.refreshBadgeCount();
    // Reads the rewards count that onRewardsLoaded stores through BadgeCounter.setRewardsCount,
    // then shows or hides the rewards badge.
    int number = BadgeCounter.getRewardsCount(this);
    TextView txtCount = rewardBadgeView;
    showBadge(number, txtCount);
  }

  private int loyaltyRewardCount = 0;
  /**
   * A positive number sets the text and slides the badge in from 100 pixels to the right over 2
   * seconds with a bounce. Zero or a negative number hides it. Any exception, for example a null
   * view, is printed and swallowed.
   */
  void showBadge(int number, TextView txtCount) {
    try {
      if (number > 0) {
        String notificationCounter = Integer.toString(number);
        txtCount.setText(notificationCounter);
        final TranslateAnimation animationSlideIn = new TranslateAnimation(100, 0, 0, 0);
        animationSlideIn.setInterpolator(new BounceInterpolator());
        animationSlideIn.setDuration(2000);
        txtCount.setVisibility(View.VISIBLE);
        txtCount.startAnimation(animationSlideIn);
      } else {
        txtCount.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void clickHandler(View view) {
    // Earn opens the QR screen with request code 30, the same code used by onClick. Redeem goes
    // through checkCrashReportingKey, which opens the redemption chooser.
    int id = view.getId();
    if (id == R.id.HomeScreen_B_GalberiaEarn) {
      startActivityForResult(new Intent(this, QRDisplayCodeActivity.class), 30);
    } else if (id == R.id.HomeScreen_B_GalberiaRedeem) {
      checkCrashReportingKey();
    }
  }

  private void showTutorialIfNeeded() {
    // The tutorial opens only when the activity was not started from a deep link and no user is
    // signed in. A deep-link launch never shows it.
    if (!getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false)) {
      if (GalberiaApplication.getInstance().getCurrentUser() == null) {
        startActivity(
            new Intent(this, TutorialActivity.class).putExtra("isFromRewardScreen", true));
      }
    }
  }

  public void openPostRedeem(ReadableArray  rewardsArrayList){
    Log.e("startPostRedeem", "startPostRedeem");
    // The rewards array from React is stored on MyApplication before the post-redeem screen
    // starts, because it is not put into the intent itself.
    MyApplication.getInstance().setRewards(rewardsArrayList);
    Intent postRedeemInetnt = new Intent(this, CustomGalberiaRedeemPostAnimationPage.class);
    postRedeemInetnt.putExtra("from_stripe",true);
    startActivity(postRedeemInetnt);
  }

  public void setReactRootVisible(final boolean visible) {
    // Posts to the UI thread so callers on other threads can use it. The root is shown only when
    // visible is true and a user is signed in, so a logged-out user never sees it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (visible && GalberiaApplication.getInstance().getCurrentUser() != null) {
          reactRootView.setVisibility(View.VISIBLE);
        } else {
          reactRootView.setVisibility(View.GONE);
        }
      }
    });
  }

  private void bindViews() {
    pointsEarnedText = (TextView) findViewById(R.id.tv_points_earned);
    Button signupButton = (Button) findViewById(R.id.HomeScreen_B_SignUp);
    Button loginButton = (Button) findViewById(R.id.HomeScreen_B_LogIn);
    TextView redeemButton = (TextView) findViewById(R.id.HomeScreen_B_GalberiaRedeem);
    // The sign-up, login, redeem and Facebook sign-up views all route to this activity's onClick
    // switch.
    signupButton.setOnClickListener(this);
    loginButton.setOnClickListener(this);
    redeemButton.setOnClickListener(this);
    cardLayout = (ViewGroup) findViewById(R.id.llCardLayout);
    loginSignupLayout = (LinearLayout) findViewById(R.id.llLoginSignupLayout);
    ((LinearLayout) findViewById(R.id.LoginHome_BTN_FBSignUp)).setOnClickListener(this);
    // Each drawable is trimmed to its non-transparent bounds, so the square sizes from tempSizeArr
    // fit the visible cookie. cookie_24_c is decoded into both slot 3 and slot 6.
    Cookie = new Bitmap[7];
    Cookie[0] = cropBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cookie_24_a));
    Cookie[1] = cropBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cookie_48_a));
    Cookie[2] = cropBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cookie_64_a));
    Cookie[3] = cropBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cookie_24_c));
    Cookie[4] = cropBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cookie_48_b));
    Cookie[5] = cropBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cookie_24_b));
    Cookie[6] = cropBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cookie_24_c));

    tempSizeArr = getResources().getIntArray(R.array.tempSizeArr);

    layoutRows = new LinearLayout[9];
    layoutRows[0] = (LinearLayout) findViewById(R.id.lay0);
    layoutRows[1] = (LinearLayout) findViewById(R.id.lay1);
    layoutRows[2] = (LinearLayout) findViewById(R.id.lay2);
    layoutRows[3] = (LinearLayout) findViewById(R.id.lay3);
    layoutRows[4] = (LinearLayout) findViewById(R.id.lay4);
    layoutRows[5] = (LinearLayout) findViewById(R.id.lay5);
    layoutRows[6] = (LinearLayout) findViewById(R.id.lay6);
    layoutRows[7] = (LinearLayout) findViewById(R.id.lay7);
    layoutRows[8] = (LinearLayout) findViewById(R.id.lay8);
    // Descriptions need the current card. resetProgress then empties the rows, so the screen
    // starts with no cookies until a balance is drawn.
    bindDescriptions();
    resetProgress();

  }

  @Override
  protected void onBusinessConfigUpdated() {
    super.onBusinessConfigUpdated();
    // Re-reads the description, disclaimer and bonus texts whenever the base class reports a new
    // business configuration.
    bindDescriptions();
  }

  private void resetProgress() {
    // rel 0 gives j = 0 in showCookieProgress, so the rows are emptied, the old tasks are
    // cancelled and nothing new is scheduled.
    showCookieProgress(0);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // Chooses the first layout from MyApplication's current user. updateUserState later refines
    // this on resume.
    if (MyApplication.getInstance().getCurrentUser() != null) {
      showLoggedInState();
    } else {
      showLoggedOutState();
    }
  }

  private void showLoggedInState() {
    // Enables pull-to-refresh and shows the card and React views. It re-enables the redeem button
    // that updateUserState disables at its start.
    refreshLayout.setEnabled(true);
    cardLayout.setVisibility(View.VISIBLE);
    loginSignupLayout.setVisibility(View.GONE);
    reactRootView.setVisibility(View.VISIBLE);
    enableRedeemButton();
    // Runs last because it may finish the activity right after the layout switch.
    handlePostSso();
  }

  private void handlePostSso() {
    if(MyApplication.getInstance().getCurrentUser() != null){
      // Marks the app active. updateUserState only fetches the balance while this flag is set.
      GalberiaApplication.getInstance().setActive(true);
      // When the isFromPOSTSSO preference is true, setBottomBarVisible(false) shows the tab layout
      // and unlocks the drawer, and the activity returns RESULT_OK and finishes.
      if(PreferenceStore.getInstance(this).getBoolean("isFromPOSTSSO", false)){
        setBottomBarVisible(false);
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  private void showLoggedOutState() {
    // Stops any running refresh spinner before refresh is disabled, so it is not left spinning on
    // the logged-out layout.
    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(false);
    cardLayout.setVisibility(View.GONE);
    loginSignupLayout.setVisibility(View.VISIBLE);
    reactRootView.setVisibility(View.GONE);
    // With no user and isFromPOSTSSO set, setBottomBarVisible(true) hides the tab layout and locks
    // the drawer closed.
    if(MyApplication.getInstance().getCurrentUser() == null && MyApplication.getInstance().getPreferences().getBoolean("isFromPOSTSSO", false)){
      setBottomBarVisible(true);
    }
  }

  private void enableRedeemButton() {
    findViewById(R.id.HomeScreen_B_GalberiaRedeem).setEnabled(true);
    findViewById(R.id.HomeScreen_B_GalberiaRedeem).setAlpha(1);

  }

  @Override
  protected BottomBar.Style getBottomBarStyle() {
    return BottomBar.Style.Images_WithText;
  }

  @Override
  protected View createBottomBar() {
    // Tab order is locations, order, rewards, news. The built view uses the style from
    // getBottomBarStyle.
    bottomBar = new BottomBar(this);
    bottomBar.addTab(createLocationsTab());
    bottomBar.addTab(createOrderTab());
    bottomBar.addTab(createRewardsTab());
    bottomBar.addTab(createNewsTab());
    return bottomBar.build(getBottomBarStyle());
  }

  @Override
  protected BottomBarTab createLocationsTab() {
    BottomBar.OnTabClickListener storelister = new BottomBar.OnTabClickListener() {
      @Override
      public void onTabClick() {

        Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
        // CLEAR_TOP reuses an existing store-locator activity in the task and removes those above
        // it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

      }
    };
    return new BottomBarTab(R.drawable.loc_nonsel, getString(R.string.str_locations), storelister, false);
  }


  protected BottomBarTab createOrderTab() {
    BottomBar.OnTabClickListener storelister = new BottomBar.OnTabClickListener() {
      @Override
      public void onTabClick() {
        Intent intent = new Intent(getString(R.string.olo_home_intent));
        // REORDER_TO_FRONT brings an existing ordering activity forward rather than creating
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
      }
    };
    return new BottomBarTab(R.drawable.order_nonsel, getString(R.string.str_order), storelister, false);
  }

  @Override
  protected BottomBarTab createRewardsTab() {
    // The tab for this screen has selected and unselected icons, a highlight colour, a null click
    // listener and true as its last flag. The other tabs pass false.
    return new BottomBarTab(R.drawable.rewards_sel, R.drawable.rewards_nonsel,
        getResources().getColor(R.color.bottom_selected), getString(R.string.str_rewards),
        null, true);
  }

  @Override
  protected BottomBarTab createNewsTab() {
    BottomBar.OnTabClickListener newsTab = new BottomBar.OnTabClickListener() {
      @Override
      public void onTabClick() {
        Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    };
    BottomBarTab news = new BottomBarTab(R.drawable.news_nonsel,
        getString(R.string.str_news_n_offers), newsTab, false);
    // Marks the tab as the news tab. Its badge comes from the messages count that
    // onNotificationsLoaded writes.
    news.setNewsTab(true);
    // If reading the count throws, the tab is still returned, just without a badge count.
    try {
      news.setBadgeCount(BadgeCounter.getMessagesCount(this));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return news;
  }

  @Override
  protected void setLoadingVisible(boolean show) {
    // With no network it shows the no-network notice, stops a running refresh spinner and makes no
    // request.
    if (!AppUtils.isNetworkAvailable(this)) {
      NoNetworkHandler.show(this);
      if (isRefreshing == true) {
        refreshLayout.setRefreshing(false);
      }
      return;
    }
    // Only a signed-in user triggers a fetch. Otherwise nothing more happens and the refresh state
    // is left as it is.
    if (MyApplication.getInstance().getCurrentUser() != null) {

      // While the transaction-push flag is set, the balance fetch is skipped and only a running
      // spinner is stopped.
      boolean isTransactionPushReceived = PreferenceStore.getInstance(this).getBoolean(AppConstants.sharedPrefIsTransactionPushReceived, false);
      if (!isTransactionPushReceived) {
        // show only controls the blocking dialog. With false the request still runs, just without
        // the dialog.
        if (show) {
          showProgressDialog("", getString(R.string.fetching_details), false);
        }
        Response.Listener<BalanceDetails> responseListener = new Response.Listener<BalanceDetails>() {
          @Override
          public void onResponse(BalanceDetails response) {
            handleBalance(response);
          }

          // Success first updates the native UI through onBalanceLoaded, then asks the React side
          // to refresh its active redemption using the current React context.
          public void handleBalance(BalanceDetails balanceDetails) {
            onBalanceLoaded(balanceDetails);
            ReactNativeBridge.updateActiveRedemption(reactInstanceManager.getCurrentReactContext());
          }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            // Every error path dismisses the dialog and stops the spinner. handleAuthError decides
            // whether the error was an authentication case. If it was not, the response body is
            // shown in an alert.
            dismissProgressDialog();
            if (isRefreshing == true) {
              refreshLayout.setRefreshing(false);
            }
            if (!handleAuthError(volleyError, true)) {
              showAlertDialog(CustomHomeActivity.this, null, new ApiErrorHandler(volleyError).getBody(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
            }
          }
        };
        // Stored so onDestroy can cancel the request if the activity goes away first.
        balanceRequest = BalanceDetails.getBalance(getApplicationContext(), responseListener, errorListener);
      } else if (isRefreshing == true) {
        refreshLayout.setRefreshing(false);
      }
    }
  }

  public void onBalanceLoaded(BalanceDetails balanceDetails) {
    // isRefreshing is reset after the spinner stops, so a later error or no-network path does not
    // try to stop it again.
    if (isRefreshing == true) {
      refreshLayout.setRefreshing(false);
    }
    isRefreshing = false;
      updateBalanceUi(balanceDetails);
      // The sync runs after the balance is drawn. Its onRewardsLoaded redraws the rewards with the
      // loyalty count it receives.
      syncNotifications();
  }

  private void updateBalanceUi(BalanceDetails balanceDetails) {
    dismissProgressDialog();
    if (isRefreshing == true) {
      refreshLayout.setRefreshing(false);
    }

    // The progress is drawn from the balance MyApplication already holds. The balanceDetails
    // passed in is stored only afterwards, so the next draw in onRewardsLoaded or updateUserState
    // uses it.
    double points = MyApplication.getInstance().getBalanceDetails().getBankedRewards();
    double pointsEarned = MyApplication.getInstance().getBalanceDetails().getBankedRewards();
    updateRewards(points, (int) pointsEarned);
    MyApplication.getInstance().setBalanceDetails(balanceDetails);
    // Saves the new balance as JSON under current_balance in the app preferences.
    MyApplication.getInstance().getPreferences().putString(
        "current_balance",
        JsonParser.toJson(balanceDetails)
    );
  }

  private void updateRewards(double dPoints, int points) {
    try {
      // The redemption mark is the points needed per reward. A mark of 0 skips the progress and
      // the label, which also avoids a division by zero.
      int pointsEarned = GalberiaApplication.getInstance().getCurrentCard().getRedemptionMark();
      if (pointsEarned != 0) {
        // Only the remainder towards the next reward is drawn. Example: 1230 points with a mark of
        // 1000 gives updatePoints(230, 1000), a title of 230/1,000 and 23 cookies.
        updatePoints(points % pointsEarned, pointsEarned);
        // loyaltyRewardCount comes from the reward sync, which starts after the balance has loaded;
        // onRewardsLoaded draws the label again with the count that sync answers.
        if (loyaltyRewardCount > 0) {
          ((TextView) findViewById(R.id.lblRewardsAvailable)).setVisibility(View.VISIBLE);
          ((TextView) findViewById(R.id.lblRewardsAvailable))
              .setText(getString(R.string.str_reward_available_,
                  Integer.parseInt(String.valueOf(loyaltyRewardCount))));
        } else {
          ((TextView) findViewById(R.id.lblRewardsAvailable)).setVisibility(View.GONE);
        }
      }

      // The disclaimer is written only when it is non-empty, so an empty one leaves the earlier
      // text. A missing card, or any other exception in this method, is printed and swallowed.
      TextView txtRewardExtra = (TextView) findViewById(R.id.lblRewardsExtraText);
      if (txtRewardExtra != null && GalberiaApplication.getInstance().getCurrentCard() != null) {
        String rewardExtraText = GalberiaApplication.getInstance().getCurrentCard().getDeclaimer();
        if (!TextUtils.isEmpty(rewardExtraText)) {
          txtRewardExtra.setText(rewardExtraText);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updatePoints(double pointsEarned, int value) {
    // pointsEarned arrives already whole because it comes from an int remainder. formatPoints
    // still rounds it to an integer string before parsing.
    int intPoints = Integer.parseInt(formatPoints(pointsEarned));
    // The maximum is formatted with US grouping, so 1000 becomes 1,000 whatever the device locale.
    String title =
        getString(R.string.str_points_earn, com.privaVel.util.AppUtils.stripDecimals(String.valueOf(intPoints)) + "/"
            + NumberFormat.getNumberInstance(Locale.US).format(value));
    pointsEarnedText.setText(title);

    String mesg = getString(R.string.str_more_points_to_rewards, (int) (value - pointsEarned),
        GalberiaApplication.getInstance().getCurrentCard().getBankedRewardValue());
    // The fraction towards the next reward, below 1 because the remainder is smaller than the
    // mark. Example: 230 / 1000 = 0.23.
    float rel = (float) ((pointsEarned / (double) value));
    showCookieProgress(rel);
  }

  public String formatPoints(double points) {
    // Pattern 0 keeps no fraction digits and rounds half-even, so 2.5 gives 2 and 3.5 gives 4.
    DecimalFormat decimalFormat = new DecimalFormat("0");
    return decimalFormat.format(points);
  }

  @Override
  protected void updateUserState() {
    ((TypefacedTextView) findViewById(R.id.HomeScreen_B_GalberiaRedeem)).setEnabled(false);

    if (GalberiaApplication.getInstance().getCurrentUser() != null) {
      // A signed-in user without a favourite location is sent away instead of seeing rewards.
      // After a login (FROMLOGIN extra) they go to the favourite-location screen at most once,
      // otherwise to the invite-code screen.
      if (com.privaVel.util.AppUtils.selectFavouriteLocation() == null) {
        if (getIntent().getBooleanExtra("FROMLOGIN", false)) {
          if (IsFromLoginRedirect == false) {
            openFavLocationActivity();
          }
        } else {
          openInviteCodeActivity();
        }
      } else {
        showLoggedInState();
        // The balance is fetched only while the app is marked active, which handlePostSso sets.
        if(GalberiaApplication.getInstance().isActive()){
          if (MyApplication.getInstance().getCurrentUser() != null) {
            setLoadingVisible(true);
          } else {
            updateRewards(0.0, 0);
          }
        }
        // The cached balance is drawn at once even when a fetch has started, so the last known
        // points show until the response arrives. With no cached balance the progress is drawn as
        // zero.
        if (MyApplication.getInstance().getBalanceDetails() != null) {
          double points = MyApplication.getInstance().getBalanceDetails().getBankedRewards();
          int pointsEarned = (int) MyApplication.getInstance().getBalanceDetails().getBankedRewards();
          updateRewards(points, pointsEarned);
        } else {
          updateRewards(0.0, 0);
        }

      }
    } else {
      showLoggedOutState();
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels the last balance request, the cookie timer and the React instance before the activity
    // goes away.
    if (balanceRequest != null) {
      // onHostDestroy runs before destroy, so the React side sees the host go away before the
      // instance is torn down.
      balanceRequest.cancel();
    }
    timer.cancel();
    if (reactInstanceManager != null) {
      reactInstanceManager.onHostDestroy(this);
      reactInstanceManager.destroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onLogout() {
    super.onLogout();
    // Tells the React side about the logout first, while reactInstanceManager is still alive. Then
    // it clears the cookies, hides the React view and drops the cached balance before switching to
    // the logged-out layout.
    initCrashReporting();
    showCookieProgress(0);
    reactRootView.setVisibility(View.GONE);
    MyApplication.getInstance().setBalanceDetails(null);
    showLoggedOutState();
    (findViewById(R.id.drawer_avatar)).setVisibility(View.GONE);
    ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
    userAvatar.setVisibility(View.VISIBLE);
    userAvatar
        .setImageDrawable(
            getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square));

    rewardBadgeView.setVisibility(View.GONE);
    // Clears the Volley response cache so the next user gets no cached responses, then hands off
    // to resetApplication.
    VolleyQueue.getQueue().getCache().clear();
    com.privaVel.util.AppUtils.resetApplication();
  }

  public void initCrashReporting() {
    // Only sends the logged-out event when the React instance was built. The current context
    // passed may be whatever the manager currently holds.
    if (reactInstanceManager != null) {
      ReactNativeBridge.userLoggedOut(reactInstanceManager.getCurrentReactContext());
    }
  }

  @Override
  protected void checkCrashReportingKey() {
    try {
      // Passes the banked rewards as a double extra named redeemablePoint. If no balance has
      // loaded, the exception is printed and no screen opens.
      Intent redeemIntent = new Intent(this, RedeemptionChooserActivity.class);
      redeemIntent
          .putExtra("redeemablePoint", MyApplication.getInstance().getBalanceDetails().getBankedRewards());
      startActivity(redeemIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Sign-up and login open the same login intent and are told apart only by the From extra.
      case R.id.HomeScreen_B_SignUp:
        Intent intentOpenLogin = new Intent(getString(R.string.INTENT_LOGIN));
        intentOpenLogin.putExtra("From", "SignUp");
        startActivity(intentOpenLogin);
        break;
      case R.id.HomeScreen_B_LogIn:
        Intent intentOpenLogins = new Intent(getString(R.string.INTENT_LOGIN));
        intentOpenLogins.putExtra("From", "LogIn");
        startActivity(intentOpenLogins);
        break;
      case R.id.HomeScreen_B_GalberiaEarn:
        startActivityForResult(new Intent(CustomHomeActivity.this, QRDisplayCodeActivity.class),
            30);
        break;
      case R.id.HomeScreen_B_GalberiaRedeem:
        checkCrashReportingKey();
        break;
      case R.id.LoginHome_BTN_FBSignUp:
        fetchUser();
        break;
    }
  }

  protected void fetchUser() {
    // The callback is set before loginWithFacebook starts, so the login result reaches it.
    showProgressDialog(null, getString(R.string.str_FetchingData), false);
    authService.setCallback(new AuthService.AuthCallback() {

      @Override
      public void onError(String errorMessage) {
        // Errors always close the dialog, and an empty message closes it without an alert. Success
        // hands the user to onUserLoggedIn.
        dismissProgressDialog();
        if (!TextUtils.isEmpty(errorMessage)) {
          showAlertDialog(CustomHomeActivity.this, null, errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
        }
      }

      @Override
      public void onSuccess(User user) {
        onUserLoggedIn(user);
      }
    });

    loginWithFacebook();
  }

  protected void finishWithSuccess() {
    // The activity stays open. The result is set for a caller, and the layout and drawer header
    // are refreshed for the new user.
    setResult(Activity.RESULT_OK);
    updateUserState();
    updateDrawerHeader();
  }

  public void openInviteCode() {
    Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
    // CLEAR_TOP together with finish() takes this screen out of the task after opening the
    // invite-code screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The drawer header is refreshed first. checkPendingTransactions then either opens transaction
    // details or runs updateUserState.
    updateDrawerHeader();
    checkPendingTransactions();
    try {
      // Flag 0 pops every entry above the one named migration and keeps that entry. An
      // IllegalStateException is ignored so the resume completes.
      getSupportFragmentManager().popBackStack("migration", 0);
    } catch (IllegalStateException e) {
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    if (!isFinishing()) {
      PreferenceStore preferenceStore = GalberiaApplication.getInstance().getPreferences();
      // IS_HAVE_PUSH is consumed once: it is cleared before the reload, so later resumes do not
      // fetch again for the same push.
      boolean haspush = preferenceStore
          .getBoolean("IS_HAVE_PUSH", false);
      if (haspush) {
        preferenceStore.putBoolean("IS_HAVE_PUSH", false);
        setLoadingVisible(true);
      }
    }
  }

  @Override
  protected void onUserLoggedIn(User user) {
    // An incomplete profile takes priority. A marker is stored under sharedPrefCheckForCurrentUser
    // and the edit-details screen opens. Otherwise a new Facebook sign-up goes to the invite code,
    // and everyone else goes to finishWithSuccess.
    if (com.privaVel.util.AppUtils.hasIncompleteProfile()) {
      GalberiaApplication.getInstance().getPreferences().putString(
          AppConstants.sharedPrefCheckForCurrentUser,
          getResources().getString(R.string.str_galberia_user_login));
      startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
    } else if (user.isNewFacebookSignUp()) {
      openInviteCode();
    } else {
      finishWithSuccess();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Logged on every start, so returning to the screen counts again.
    Analytics.logEvent(getString(R.string.ga_Screen_Rewards), null);
  }

  @Override
  public void dismissProgressDialog() {
    try {
      // Dismissing can throw, for example when the window is already gone. The exception is
      // printed and swallowed.
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showProgressDialog(String title, String message, boolean isCancellable) {
    // Any earlier dialog is closed first, so only one progress dialog exists at a time.
    // progressDialog always points to the latest one.
    dismissProgressDialog();
    try {
      progressDialog = ProgressDialog.show(this, title, message, true, isCancellable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void bindDescriptions() {
    TextView textBusinessDescription = (TextView) findViewById(R.id.txtBusinessDescrip);
    TextView textview = (TextView) findViewById(R.id.txtBonusPoints);
    TextView txtFb_signup = (TextView) findViewById(R.id.fb_signup_text);

    // Both reads need a non-null current card. A null card throws here, and nothing in this method
    // catches it.
    String declaimerHome = GalberiaApplication.getInstance().getCurrentCard().getDeclaimer();

    String descricp = GalberiaApplication.getInstance().getCurrentCard().getBusinessDescription();
    
     // The disclaimer is rendered as HTML into txtBusinessDescrip. A non-empty business
     // description below overwrites the same view.
     if (declaimerHome != null) {
       if (!declaimerHome.equals("")) {
         textBusinessDescription.setText(Html.fromHtml(declaimerHome));
       }
     }
 
     if (descricp != null) {
       if (!descricp.equals("")) {
         // Example: "Welcome<br>Earn points" becomes "Welcome\nEarn points". The newline is at 7,
         // so "Welcome" is drawn at twice the size. A newline at 0 or none at all renders the
         // original text as HTML.
         String s = descricp.replace("<br>", "\n");
         int Idx = s.indexOf("\n");
         if (Idx > 0) {
           SpannableString ss = new SpannableString(s);
           ss.setSpan(new RelativeSizeSpan(2f), 0, Idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
           textBusinessDescription = (TextView) findViewById(R.id.txtBusinessDescrip);
           textBusinessDescription.setText(ss);
         } else {
           textBusinessDescription = (TextView) findViewById(R.id.txtBusinessDescrip);
           textBusinessDescription.setText(Html.fromHtml("" + descricp));
         }
 
       }
     }
     // The bonus text is shown only when Misc4 is non-empty. Otherwise the view's visibility is
     // left as the layout set it.
     if (!TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentCard().getMisc4())) {
       textview.setVisibility(View.VISIBLE);
       textview.setText(Html.fromHtml(GalberiaApplication.getInstance().getCurrentCard().getMisc4()));
     }
    txtFb_signup.setText(GalberiaApplication.getInstance().getCurrentCard().getFacebook_signup());
 
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("CustomHomeActivity", "onActivityResult " + resultCode + "  " + requestCode);
    switch (requestCode) {
      case 10:
        // For code 10, a null intent counts as not from the invite code. An OK result then goes to
        // openInviteCode when the flag is set, otherwise to finishWithSuccess. Any other result
        // does nothing.
        boolean fromInviteCode = data != null
            && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false);
        if (fromInviteCode && resultCode == Activity.RESULT_OK) {
          openInviteCode();
        } else {
          if (resultCode == Activity.RESULT_OK) {
            finishWithSuccess();
          }
        }
        break;

      case 30:
        if (resultCode == Activity.RESULT_OK) {
          if (data != null) {
            boolean fromLocationScreen = data
                .getBooleanExtra("EXTRA_Intent_From_Location_List", false);
          }

        }
        break;
      default:
        break;
    }
  }

  @Override
  protected boolean isProfileComplete(int requestCode) {
    User user = GalberiaApplication.getInstance().getCurrentUser();
    // With no user there is nothing to complete, so it reports complete.
    if (user == null) {
      return true;
    }
    // The isExtraFieldsOnFacebookSignup resource switches between the application's extra-fields
    // check and the email check below.
    if (getResources().getBoolean(R.bool.isExtraFieldsOnFacebookSignup)) {
      if (GalberiaApplication.getInstance().needsExtraSignupFields(GalberiaApplication.getInstance().getCurrentUser())) {
        showCompleteProfileDialog(requestCode);
        return false;
      } else {
        // User already has added eMail details. So no action requires.
      }
    } else {
      // This reads as (Facebook-domain email and no usable secondary email) or new Facebook
      // sign-up. A new Facebook sign-up alone shows the dialog. A secondary email of null, empty
      // or the text "null" counts as missing.
      if (user.getEmailId().contains(getString(R.string.facebook_email_domain)) && ((user.getSecondaryEmail() == null || user.getSecondaryEmail().equals(""))
          || user.getSecondaryEmail().equals("null")) || user.isNewFacebookSignUp()) {
        // Display the dialog with call back.
        showCompleteProfileDialog(requestCode);
        return false;
      }
    }
    return true;
  }

  private void openInviteCodeActivity() {
    Intent intent = new Intent(this, CustomInviteCodeActivity.class);
    startActivity(intent);
  }

  private void openFavLocationActivity() {
    Intent intent = new Intent(this, CustomFavLocationActivity.class);
    // Sets IsFromLoginRedirect after starting the screen, so updateUserState does not open it
    // again while this instance lives.
    intent.putExtra("isFromInvite", false);
    startActivity(intent);
    IsFromLoginRedirect = true;
  }

  @Override
  protected void startScan(Card.ValidationType validationType, int requestCode) {
    // canCheckin from the base class gates scanning. When it refuses, only an information dialog
    // whose OK button just closes it is shown.
    if (canCheckin()) {
      // The validation type is stored on the application before the scanner starts, because the
      // intent carries only a bar-code flag.
      GalberiaApplication.getInstance().setValidationType(validationType);
      Intent i = new Intent("com.google.zxing.client.android.SCAN");
      i.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
      i.putExtra("SCAN_TYPE_BARCODE", validationType == Card.ValidationType.BAR_CODE);
      // The explicit class name sends the scan intent to this app's CustomZxingCaptureActivity
      // rather than to any app answering the action. The result comes back under requestCode.
      i.setClassName(this, "com.privaVel.CustomZxingCaptureActivity");
      startActivityForResult(i, requestCode);

    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(CustomHomeActivity.this);
      builder.setTitle(getString(R.string.str_rewards));
      builder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
      builder.setCancelable(true).setPositiveButton(getString(R.string.ok),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
          });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    }
  }

  private void showCookieProgress(float rel) {
    // Clears every row and cancels every cookie task first, so each call starts from an empty jar.
    for (int i = 0; i < layoutRows.length; i++) {
      layoutRows[i].removeAllViews();
    }
    for (TimerTask task : cookieTasks) {
      task.cancel();
    }
    cookieTasks.clear();
    Runnable runnable = new Runnable() {
      public void run() {

      }
    };
    handler.postDelayed(runnable, 2000);
    double per = 0.0d;
    // Example: rel 0.257 gives per 25.7 and j 25 cookies. Values that truncate to 0 draw nothing.
    per = rel * 100.0F;
    int j = (int) per;
    if (j > 0) {
      for (int i = 0; i < (int) j; i++) {

        // Each cookie has its own task that re-rolls its bitmap, size and gravity every 2 seconds,
        // starting at once. The work is posted with runOnUiThread because the Timer runs on its
        // own thread.
        final ImageView cookie = new ImageView(this);
        TimerTask t = new TimerTask() {
          @Override
          public void run() {

            runOnUiThread(new Runnable() {
              public void run() {
                if (cookie != null) {
                  Random r = new Random();
                  int Low = 0;
                  int High = 6;
                  // nextInt(6) yields 0 to 5. That index picks the bitmap, the square size from
                  // tempSizeArr and the gravity case.
                  int Result = r.nextInt(High - Low) + Low;
                  cookie.setImageBitmap(Cookie[Result]);
                  LinearLayout.LayoutParams imgParms = new LinearLayout.LayoutParams(
                      tempSizeArr[Result],
                      tempSizeArr[Result]);
                  switch (Result) {
                    case 0:
                      imgParms.gravity = Gravity.CENTER;
                      break;
                    case 1:
                      imgParms.gravity = Gravity.LEFT;
                      break;
                    case 2:
                      imgParms.gravity = Gravity.RIGHT;
                      break;
                    case 3:
                      imgParms.gravity = Gravity.CENTER_HORIZONTAL;
                      break;
                    case 4:
                      imgParms.gravity = Gravity.BOTTOM;
                      break;
                    case 5:
                      imgParms.gravity = Gravity.TOP;
                      break;
                    default:
                      imgParms.gravity = Gravity.RIGHT;
                      break;

                  }
                  cookie.setLayoutParams(imgParms);
                }
              }
            });

          }
        };
        // A delay of 0 makes the first roll happen right away, and a fixed rate of 2000 ms keeps
        // it rolling.
        timer.scheduleAtFixedRate(t, 0, 2000);
        cookieTasks.add(t);
        // Row bands hold 7, 8, 8, 10, 11, 12, 16, 18 and 11 cookies. Example: 25 cookies put 7 in
        // row 0, 8 in row 1, 8 in row 2 and 2 in row 3.
        if (i < 7) {
          layoutRows[0].addView(cookie);

        } else if (i >= 7 && i < 15) {

          layoutRows[1].addView(cookie);
        } else if (i >= 15 && i < 23) {
          layoutRows[2].addView(cookie);
        } else if (i >= 23 && i < 33) {
          layoutRows[3].addView(cookie);
        } else if (i >= 33 && i < 44) {
          layoutRows[4].addView(cookie);
        } else if (i >= 44 && i < 56) {
          layoutRows[5].addView(cookie);
        } else if (i >= 56 && i < 72) {
          layoutRows[6].addView(cookie);
        } else if (i >= 72 && i < 90) {
          layoutRows[7].addView(cookie);
        } else if (i >= 90 && i <= 100) {
          layoutRows[8].addView(cookie);
        }
      }

    }
  }

  /**
   * Finds the bounding box of every pixel whose alpha is above 0 and returns a bitmap of just that
   * box. Every pixel is visited with getPixel. Example: a 64x64 image whose opaque pixels span x 4
   * to 59 and y 2 to 61 gives a 56x60 crop.
   */
  Bitmap cropBitmap(Bitmap original) {
    int width = original.getWidth();
    int height = original.getHeight();

    int left = width, right = -1, top = height, bottom = -1;

    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        // Shifting the ARGB colour right by 24 and masking with 0xff leaves the alpha byte, since
        // the shift binds tighter than the mask.
        if ((original.getPixel(x, y) >> 24 & 0xff) > 0) {
          if (x < left)
            left = x;
          if (x > right)
            right = x;
          if (y < top)
            top = y;
          if (y > bottom)
            bottom = y;
        }
      }
    }

    // If no pixel had alpha above 0, right stays -1, below left, and null is returned.
    return (right < left || bottom < top)
        ? null // image is entirely transparent
        : Bitmap.createBitmap(original, left, top, right - left + 1, bottom - top + 1);
  }


  @Override
  protected void checkPendingTransactions() {
    try {
      // With POS check-in disabled the screen always goes straight to updateUserState.
      if (!getResources().getBoolean(R.bool.pos_checkin_enabled)) {
        updateUserState();
      } else {
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
          PreferenceStore preferenceStore = GalberiaApplication.getInstance().getPreferences();
          boolean result = preferenceStore
              .getBoolean(AppConstants.sharedPrefIsTransactionPushReceived, false);
          // Transaction details open only when the push flag is set and hasPendingTransaction
          // agrees. Cached check-ins open directly, otherwise they are fetched with a dialog.
          if (result && hasPendingTransaction(preferenceStore)) {
            if (GalberiaApplication.getInstance().getCheckinDetails() != null) {
              startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
            } else {
              fetchCheckins(true);
            }
          } else {
            updateUserState();
          }
        } else {
          updateUserState();
        }
      }
    } catch (Exception e) {
      // Any exception, including one from updateUserState, is printed and swallowed, so resume
      // continues.
      e.printStackTrace();
    }
  }

  protected void fetchCheckins(boolean ndetached) {
    // A non-null list is saved to pendingCheckins and the application before transaction details
    // open. A null response only closes the dialog.
    Response.Listener<ArrayList<CheckinDetails>> responseListener = new Response.Listener<ArrayList<CheckinDetails>>() {
      @Override
      public void onResponse(ArrayList<CheckinDetails> response) {
        handleCheckins(response);
      }

      public void handleCheckins(ArrayList<CheckinDetails> checkinDetailses) {
        dismissProgressDialog();
        if (checkinDetailses != null) {
          pendingCheckins = checkinDetailses;
          GalberiaApplication.getInstance().setCheckinDetails(pendingCheckins);
          startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
        }
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        dismissProgressDialog();
        if (!handleAuthError(volleyError, true)) {
          showAlertDialog(CustomHomeActivity.this, null, new ApiErrorHandler(volleyError).getBody(),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
        }
      }
    };
    // Without a user the session-expired path runs and any pending check-ins are cleared instead
    // of fetched.
    if (app.getCurrentUser() == null) {
      onSessionExpired();
      if (pendingCheckins != null) {
        pendingCheckins.clear();
      }
    } else if (AppUtils.isNetworkAvailable(this) == false) {
      // Offline, it falls back to the check-ins cached in CheckInPreferences under
      // fileUserCheckinsName and opens details only if parsing yields a list.
      NoNetworkHandler.show(this);
      String userCheckins = CheckInPreferences.getInstance()
          .getString(ApiConfig.fileUserCheckinsName);
      if (userCheckins != null) {
        pendingCheckins = MessageFormatter.parseCheckins(userCheckins);
        if (pendingCheckins != null) {
          GalberiaApplication.getInstance().setCheckinDetails(pendingCheckins);
          startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
        }
      }
    } else {
      // A fetch starts when nothing is pending yet or when the app is active. ndetached only
      // controls the progress dialog.
      if ((AppUtils.isNetworkAvailable(this) && pendingCheckins == null) || (app.isActive())) {
        if (ndetached) {
          showProgressDialog(null, getString(R.string.str_FetchingData), false);
        }
        CheckinDetails.getCheckins(this,
            responseListener,
            errorListener);
      }
    }

  }

  @Override
  protected void updateDrawerHeader() {
    super.updateDrawerHeader();
    ImageView drawer_avatar = (ImageView) findViewById(R.id.drawer_avatar);
    final ImageView user_avatar = (ImageView) findViewById(R.id.user_avatar);
    if (GalberiaApplication.getInstance().getCurrentUser() != null) {
      // A Facebook user, or any user with a Facebook id, gets drawer_avatar. Everyone else gets
      // user_avatar, which starts with the default user image.
      if (GalberiaApplication.getInstance().getCurrentUser().isFbUser()
          || !TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getFbUserId())) {

        drawer_avatar.setVisibility(View.VISIBLE);
        user_avatar.setVisibility(View.GONE);
      } else {
        user_avatar.setVisibility(View.VISIBLE);
        drawer_avatar.setVisibility(View.GONE);
        user_avatar.setImageDrawable(getResources().getDrawable(R.drawable.user));
        if (GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl() != null) {
          // Cached in memory and on disk, falling back to the user drawable for an empty address
          // or a failure.
          DisplayImageOptions options = new DisplayImageOptions.Builder()
              .cacheInMemory(true)
              .showImageForEmptyUri(R.drawable.user)
              .showImageOnFail(R.drawable.user)
              .cacheOnDisk(true)
              .build();
          ImageLoader imageLoader = ImageLoader.getInstance();
          // Loaded at 400x400. Only a completed load replaces the avatar, so failures and cancels
          // leave the default image.
          imageLoader.loadImage(GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl(),
              new ImageSize(400, 400), options,
              new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                  user_avatar.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
              });
        }
      }
    } else {
      // With no user the drawer avatar shows and the user avatar is hidden.
      user_avatar.setVisibility(View.GONE);
      drawer_avatar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected ArrayList<DrawerRecord> createDrawerRecords() {
    // Catering, menu, allergens, info, need-help and tutorials records are always present. Gift
    // cards, invite friends, account history, edit profile and promo codes need a signed-in user
    // and their own flags. The last record is login when signed out and logout when signed in.
    ArrayList<DrawerRecord> arraylist = new ArrayList<DrawerRecord>();
    arraylist.add(createCateringRecord());
    // Gift cards need a card with gift cards enabled and a signed-in user.
    if(GalberiaApplication.getInstance().getCurrentCard() != null && GalberiaApplication.getInstance().getCurrentCard().isEnableGiftCards() && GalberiaApplication.getInstance().getCurrentUser() != null){
      arraylist.add(createGiftCardRecord());
    }
    arraylist.add(createMenuRecord());
    arraylist.add(createAllergensRecord());
    if (getResources().getBoolean(R.bool.doShowInviteCode)) {
      if (GalberiaApplication.getInstance().getCurrentUser() != null) {
        arraylist.add(createInviteFriendsRecord());
      }
    }
    if(getResources().getBoolean(R.bool.doShowAccountHistory)){
      if(GalberiaApplication.getInstance().getCurrentUser() != null) {
        arraylist.add(createAccountHistoryRecord());
      }
    }
    if(GalberiaApplication.getInstance().getCurrentUser() != null) {
      arraylist.add(createEditProfileRecord());
    }
    arraylist.add(createInfoRecord());
    // The current card is read only after the user check passes.
    if(GalberiaApplication.getInstance().getCurrentUser() != null && GalberiaApplication.getInstance().getCurrentCard().isEnablePromotionalCoupons()) {
      arraylist.add(createPromoCodeRecord());
    }
    arraylist.add(createNeedHelpRecord());

    arraylist.add(createTutorialsRecord());
    if (GalberiaApplication.getInstance().getCurrentUser() == null) {
      arraylist.add(createLoginRecord());
    } else {
      arraylist.add(createLogoutRecord());
    }
    return arraylist;
  }

  @Override
  protected DrawerRecord createInviteFriendsRecord() {
    return
        new DrawerRecord(getString(R.string.text_InviteFriends),
        R.drawable.icon_invite, false, new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Delegates to openInviteFriends from the base class.
        openInviteFriends();
      }
    });
  }

  @Override
  protected DrawerRecord createAccountHistoryRecord() {
    return
        new DrawerRecord(
        getString(R.string.str_account_history), R.drawable.icon_account, false,
        new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Logs the account-history screen event before opening it.
        Analytics.logEvent(getString(R.string.ga_screen_AccountHistory), null);
        startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
      }
    });
  }

  @Override
  protected DrawerRecord createPromoCodeRecord() {
    return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false,
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            openPromoCode();
          }

        });
  }

  protected DrawerRecord createTutorialsRecord() {
    return new DrawerRecord(getString(R.string.str_tutorials), R.drawable.icon_tut, false,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            // Opens the tutorial through the app utilities with this activity as context.
            com.privaVel.util.AppUtils.openTutorial(CustomHomeActivity.this);
          }
        });

  }

  @Override
  protected DrawerRecord createInfoRecord() {
    return new DrawerRecord(getString(R.string.str_info), R.drawable.icon_info, false,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            // Logs the info screen event, then opens the info intent.
            Analytics.logEvent(getString(R.string.ga_Screen_Info), null);
            startActivity(new Intent(getString(R.string.INTENT_INFO)));
          }
        });
  }

  @Override
  protected DrawerRecord createNeedHelpRecord() {
    return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            // The event uses the need-help key and action strings and is logged under the rewards
            // screen name.
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.ga_event_NeedHelp),
                getString(R.string.ga_action_NeedHelp));

            Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
            com.privaVel.util.AppUtils.openNeedHelp(CustomHomeActivity.this);
          }
        });
  }

  @Override
  protected DrawerRecord createLoginRecord() {
    return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.icon_signin, false,
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            // The record only closes the left drawer. The login and sign-up buttons are on the
            // home layout behind it.
            drawerLayout.closeDrawer(Gravity.LEFT);
          }
        });
  }

  protected DrawerRecord createCateringRecord() {
    return new DrawerRecord(getString(R.string.str_catering), R.drawable.icon_catering_copy, false, new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CustomHomeActivity.this, WebViewActivity.class);
        // Each web record reads its address from the current card at click time, so it follows
        // later config updates.
        intent.putExtra("url",GalberiaApplication.getInstance().getCurrentCard().getCateringUrl());
        intent.putExtra("title", getString(R.string.str_catering));
        startActivity(intent);
      }
    });
  }

  protected DrawerRecord createGiftCardRecord() {
    return new DrawerRecord(getString(R.string.str_giftcard), R.drawable.icon_gift_card, false, new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens the gift-card list directly by class.
        Intent intent = new Intent(CustomHomeActivity.this, CustomMyCardActivity.class);
        startActivity(intent);
      }
    });
  }

  protected DrawerRecord createMenuRecord() {
    return new DrawerRecord(getString(R.string.str_menu_), R.drawable.icon_menu, false, new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CustomHomeActivity.this, WebViewActivity.class);
        // Opens the menu address from the current card with the menu title.
        intent.putExtra("url",GalberiaApplication.getInstance().getCurrentCard().getMenuUrl());
        intent.putExtra("title", getString(R.string.str_menu_));
        startActivity(intent);
      }
    });
  }

  protected DrawerRecord createAllergensRecord() {
    return new DrawerRecord(getString(R.string.str_allergens), R.drawable.icon_allergens, false, new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CustomHomeActivity.this, WebViewActivity.class);
        // The allergens record opens the card's nutrition address.
        intent.putExtra("url",GalberiaApplication.getInstance().getCurrentCard().getNutritionUrl());
        intent.putExtra("title", getString(R.string.str_allergens));
        startActivity(intent);
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Acts only when the intent is flagged as a deep link and the link string is non-empty, then
    // routes it through openDeepLink.
    if (getIntent().getExtras() != null && getIntent()
        .getBooleanExtra(getString(R.string.str_from_deep_linking), false)) {
      if (!TextUtils
          .isEmpty(getIntent().getStringExtra(getString(R.string.link_str)))) {
        openDeepLink(CustomHomeActivity.this,
            getIntent().getStringExtra(getString(R.string.link_str)));
      }
    }
  }

  @Override
  protected void handleDeepLink() {
    // Passes the launch intent's link string, which may be null. openDeepLink returns false for an
    // empty or null link.
    openDeepLink(this, getIntent().getStringExtra(getString(R.string.link_str)));

  }

  @Override
  protected boolean openDeepLink(Context context, String link) {
    // flag is never changed, so the method returns true for any matched link and false for an
    // empty or unmatched one.
    boolean flag = true;
    boolean isLoggedIn;
    User user = GalberiaApplication.getInstance().getCurrentUser();
    if (user != null) {
      isLoggedIn = true;
    } else {
      isLoggedIn = false;
    }

    if (isLoggedIn) {
      if (!TextUtils.isEmpty(link)) {
        // Signed-in users can reach every destination. Matching ignores case. Links compare
        // against string resources, except menu, offers and help, which are literal words.
        if (link.equalsIgnoreCase(context.getString(R.string.edit_profile))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_EDIT_PROFILE)));
        } else if (link.equalsIgnoreCase(context.getString(R.string.account_history))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY)));
        } else if (link.equalsIgnoreCase(context.getString(R.string.invite_friends))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_INVITE_FRIENDS)));
        } else if (link.equalsIgnoreCase(context.getString(R.string.coupons))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_COUPON_CODE)));
        } else if (link.equalsIgnoreCase(context.getString(R.string.news))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
        } else if (link.equalsIgnoreCase(context.getString(R.string.locations))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_STORE_LOCATOR)));
        } else if (link.equalsIgnoreCase("menu")) {
          Intent intent = new Intent(this, WebViewActivity.class);
          intent.putExtra("url",GalberiaApplication.getInstance().getCurrentCard().getMenuUrl());
          intent.putExtra("title", getString(R.string.str_menu_));
          startActivity(intent);
        } else if (link.equalsIgnoreCase(context.getString(R.string.online_ordering))) {
          Intent intent = new Intent(getString(R.string.olo_home_intent));
          intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(intent);
        } else if (link.equalsIgnoreCase("offers")) {
          // offers goes to the redemption chooser through checkCrashReportingKey.
          checkCrashReportingKey();
        } else if (link.equalsIgnoreCase(context.getString(R.string.gift_cards))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_MY_CARDS)));
        } else if (link.equalsIgnoreCase("help")) {
          // The help event uses the need-help string as the key, the value and the event name,
          // unlike the drawer's need-help record.
          Bundle bundle = new Bundle();
          bundle.putString(getString(R.string.ga_event_NeedHelp),
              getString(R.string.ga_event_NeedHelp));
          Analytics.logEvent(getString(R.string.ga_event_NeedHelp), bundle);
          com.privaVel.util.AppUtils.openNeedHelp(CustomHomeActivity.this);

        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      if (!TextUtils.isEmpty(link)) {
        // Signed-out users can reach only locations, news, online ordering, menu and help.
        // Anything else, including profile or coupon links, returns false.
        if (link.equalsIgnoreCase(context.getString(R.string.locations))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_STORE_LOCATOR)));
        } else if (link.equalsIgnoreCase(context.getString(R.string.news))) {
          context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
        } else if (link.equalsIgnoreCase(context.getString(R.string.online_ordering))) {
          Intent intent = new Intent(getString(R.string.olo_home_intent));
          intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(intent);
        } else if (link.equalsIgnoreCase("menu")) {
          Intent intent = new Intent(this, WebViewActivity.class);
          intent.putExtra("url",GalberiaApplication.getInstance().getCurrentCard().getMenuUrl());
          intent.putExtra("title", getString(R.string.str_menu_));
          startActivity(intent);
        } else if (link.equalsIgnoreCase("help")) {
          Bundle bundle = new Bundle();
          bundle.putString(getString(R.string.ga_event_NeedHelp),
              getString(R.string.ga_event_NeedHelp));
          Analytics.logEvent(getString(R.string.ga_event_NeedHelp), bundle);
          com.privaVel.util.AppUtils.openNeedHelp(CustomHomeActivity.this);

        } else {
          return false;
        }

      } else {
        return false;
      }

    }
    return flag;
  }


  protected void syncNotifications() {
    // Fetches notifications and rewards together through fetchAll and handles each list in its own
    // callback.
    NotificationsSyncManager notificationsSyncManager = new NotificationsSyncManager(this,
        new NotificationsSyncManager.SyncListener() {
          @Override
          public void onNotificationsLoaded(ArrayList<UserNotification> userNotifications) {
            int unReadNotificationCount = 0;
            // Only entries with no read time count. Example: 5 notifications with 2 unread set the
            // messages count to 2.
            for (UserNotification userNotification : userNotifications) {
              if (userNotification.getReadAt() == null) {
                unReadNotificationCount += 1;
              }
            }
            BadgeCounter.setMessagesCount(getApplicationContext(), unReadNotificationCount);


          }

          @Override
          public void onRewardsLoaded(ArrayList<UserReward> userRewards) {
            int unReadRedirections = 0;
            ArrayList<UserReward> rewardsMain = new ArrayList<>();
            int loyaltyReward = 0;
            for (int idx = 0; idx < userRewards.size(); ++idx) {
              // Rewards whose campaign type is loyalty, in any case, are counted regardless of
              // read state. Other rewards count only when unread. Example: 2 loyalty rewards and 3
              // others with 1 unread give loyaltyRewardCount 2 and a badge total of 3.
              if(!TextUtils.isEmpty(userRewards.get(idx).getCampaignType()) && userRewards.get(idx).getCampaignType().toLowerCase().equals("loyalty")){
                rewardsMain.add(userRewards.get(idx));
              } else {
                if (userRewards.get(idx).getReadAt() == null) {
                  unReadRedirections += 1;
                }
              }
            }
            // loyaltyRewardCount is written on every sync, so it drops to zero when no loyalty reward arrived.
            if(rewardsMain.size() > 0){
              loyaltyReward = rewardsMain.size();
            }
            loyaltyRewardCount = loyaltyReward;
            BalanceDetails balance = MyApplication.getInstance().getBalanceDetails();
            if (balance != null) {
              // Redraws the rewards from the stored balance so the available-rewards label picks
              // up the new loyalty count.
              updateRewards(balance.getBankedRewards(), (int) balance.getBankedRewards());
            }
            int totalRedirect = loyaltyReward + unReadRedirections;
            BadgeCounter.setRewardsCount(getApplicationContext(), totalRedirect);
            // Stores the total first, so refreshBadgeCount reads the new value.
            refreshBadgeCount();
          }
        });
    notificationsSyncManager.fetchAll();
  }

  @Override
  protected boolean showsBackButton() {
    return false;
  }


  public void setBottomBarVisible(final boolean visible) {
    // Posts to the UI thread so callers on other threads can use it. true hides the tab layout and
    // locks the drawer closed. false shows the tab layout and unlocks the drawer.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(visible) {
          findViewById(R.id.bottom_bar_tab_layout).setVisibility(View.GONE);
          drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
          findViewById(R.id.bottom_bar_tab_layout).setVisibility(View.VISIBLE);
          drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
      }
    });
  }

}
