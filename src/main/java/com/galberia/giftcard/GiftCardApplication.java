/*
 * Application subclass that exposes itself through a static instance set in onCreate and holds
 * gift-card state shared across screens: a list of card details, an enabled flag and a position
 * index.
 */
package com.galberia.giftcard;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.ListGiftCardDetails;

import java.util.ArrayList;

public class GiftCardApplication extends GalberiaApplication {
    private static GiftCardApplication instance;

    public int position = 0;
    /**
     * Starts true; giftCardDetails stays null until set.
     */
    private boolean enabled = true;
    private ArrayList<ListGiftCardDetails> giftCardDetails;


    public GiftCardApplication() throws Throwable {
    }

    /**
     * Returns null until onCreate has run.
     */
    public static GiftCardApplication getInstance() {
        return instance;
    }

    public static void setInstance(GiftCardApplication application) {
        instance = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean stat) {
        this.enabled = stat;
    }

    public ArrayList<ListGiftCardDetails> getGiftCardDetails() {
        return giftCardDetails;
    }

    public void setGiftCardDetails(ArrayList<ListGiftCardDetails> giftCardDetails) {
        this.giftCardDetails = giftCardDetails;
    }

}
