/*
 * Static helpers used across screens: number formatting, launching the tutorial and help screens,
 * and queries over the application-wide current card and current user held by GalberiaApplication.
 * The card and user helpers read that shared state on each call instead of taking arguments.
 * selectFavouriteLocation also writes the card back after marking locations selected.
 */
package com.privaVel.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privaVel.MyApplication;
import com.privaVel.NeedHelpActivity;
import com.privaVel.TutorialActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AppUtils {

    public static boolean pendingUpdate = false;

    /**
     * Rounds half up to cents before formatting, and always shows exactly two decimals with a '.'
     * separator whatever the device locale. For example, 12.345 becomes 1234.5, rounds to 1235,
     * then to 12.35, and formats as "12.35". The pattern has no grouping, so 1234.5 gives
     * "1234.50".
     */
    public static String formatAmount(double number) {
        DecimalFormat formate = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.ENGLISH));
        number = Math.round(number * 100) / 100.0;
        formate.setMinimumFractionDigits(2);
        formate.setMaximumFractionDigits(2);
        return formate.format(number);
    }

    /**
     * Finds the loyalty-redeemable item with the highest point value; items whose points
     * cannot be read are skipped.
     */
    public static RedeemableSummary getTopRedeemable() {
        // Starting at 0 means an item is chosen only with a strictly positive point value. If
        // nothing qualifies, the result is (0, "").
        int max = 0;
        String name= "";
        // Assumes the application already has a current card, because this call sits outside the
        // try block.
        for (RedeemableItem redeemable : GalberiaApplication.getInstance().getCurrentCard().getRedeemables()) {
            String value = redeemable.getMaxPoints();
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Parses as a double and then truncates, so "150.75" counts as 150 points.
                    // Text that cannot be parsed throws, and the catch below skips that item.
                    int price = Double.valueOf(Double.parseDouble(value)).intValue();
                    // The flag must be exactly TRUE, because null is treated as not applicable.
                    // The strict comparison keeps the first item when two items tie.
                    if (redeemable.getApplicableAsLoyaltyRedemption() != null && redeemable.getApplicableAsLoyaltyRedemption() && max < price) {
                        max = price;
                        name = redeemable.getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new RedeemableSummary(max, name);
    }

    /**
     * Keeps everything before the first '.', or, if there is none, before the first ','. For
     * example, "12.50" gives "12" and "7,9" gives "7". A string with neither separator is returned
     * unchanged, and "1.000,50" gives "1".
     */
    public static String stripDecimals(String number) {
        if (number.contains(".")) {
            number = number.substring(0, number.indexOf("."));
        } else if (number.contains(",")) {
            number = number.substring(0, number.indexOf(","));
        }
        return number;
    }

    /**
     * Unlike formatAmount, the "0.00" pattern uses the default locale's symbols, so the separator
     * may be ',' on some devices. It also keeps a leading zero, so 0.5 gives "0.50".
     */
    public static String formatPrice(Double val) {
        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setMinimumFractionDigits(2);
        return formatter.format(val);
    }

    public static void openTutorial(Context mActivity) {
        Intent i = new Intent(mActivity, TutorialActivity.class);
        mActivity.startActivity(i);
    }

    public static void openNeedHelp(Context mActivity) {
        Intent i = new Intent(mActivity, NeedHelpActivity.class);
        mActivity.startActivity(i);
    }

    public static BusinessLocation selectFavouriteLocation() {
        BusinessLocation newLoc = null;
        try {
            // The raw favourites value must be present and non-empty before the parsed favourites
            // list is walked.
            if (GalberiaApplication.getInstance().getCurrentUser() != null && GalberiaApplication.getInstance().getCurrentUser().getRawFavouriteLocations()!=null &&GalberiaApplication.getInstance().getCurrentUser().getRawFavouriteLocations().length()>0) {
                Card mCard = GalberiaApplication.getInstance().getCurrentCard();
                User mUser = GalberiaApplication.getInstance().getCurrentUser();
                if (mCard != null && mUser != null) {

                    // Marks every card location whose ID matches any favourite as selected. When
                    // several favourites match, the returned location is the one matched for the
                    // last favourite in the list.
                    for (int i = 0; i < mUser.getFavouriteLocations().size(); i++) {
                        for (int j = 0; j < mCard.getBusinessLocation().size(); j++) {
                            // Favourite IDs are stored as strings and parsed per comparison. A
                            // non-numeric entry throws, and the outer catch then ends the search
                            // with the match found so far and skips writing the card back.
                            if (mCard.getBusinessLocation().get(j).getLocationId() == Integer.parseInt(mUser.getFavouriteLocations().get(i))) {
                                mCard.getBusinessLocation().get(j).setSelected(true);
                                newLoc = mCard.getBusinessLocation().get(j);
                                // Ends only the inner loop, so a favourite matches at most one
                                // location while the remaining favourites are still checked.
                                break;
                            }
                        }
                    }
                    // Stores the card back so that the selected flags set above become the
                    // application's current card state.
                    GalberiaApplication.getInstance().setCurrentCard(mCard);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newLoc;
    }

    /**
     * Method to check whether if user has an incomplete profile or not.
     *
     * @return <code>true</code> if the current user's email, first name or last name is missing,
     * <code>false</code> otherwise or when there is no current user.
     */
    public static boolean hasIncompleteProfile() {
        boolean isProfileIncomplete = false;

        User appCurrentUser = GalberiaApplication.getInstance().getCurrentUser();

        if (appCurrentUser != null) {
            // The email is taken through User.getPresentableEmail, not read straight from the user
            // object, so only a null or empty result counts as missing.
            String email = User.getPresentableEmail(appCurrentUser);

            if ((email == null || email.isEmpty()) || (appCurrentUser.getFirstName() == null || appCurrentUser.getFirstName().isEmpty()) || (appCurrentUser.getLastName() == null || appCurrentUser.getLastName().isEmpty())) {
                isProfileIncomplete = true;
            } else {
                isProfileIncomplete = false;
            }
        }
        return isProfileIncomplete;
    }

    public static void resetApplication() {
        MyApplication.getInstance().createReactInstanceManager();
    }

    public static class RedeemableSummary {
        /**
         * Has no getter, so code outside this package cannot read the point count.
         */
        int points;
        String name;

        public RedeemableSummary(int points, String name) {
            this.points = points;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }


}
