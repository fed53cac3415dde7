/*
 * Store-detail screen that fills the name, address, distance, phone, hours and a ride-request
 * button from the inherited storeLocation, places one custom pin on the map, and opens the dialer
 * for the store's number.
 */
package com.privaVel;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.StoreDetailsActivity;

public class CustomMapStoreDetailActivity extends StoreDetailsActivity {

    @Override
    protected void checkRuntimeEnvironment() {
        ((TextView) findViewById(R.id.tittle)).setText(storeLocation.getName());
        ((TextView) findViewById(R.id.view_map_text_store_name))
                .setText(storeLocation.getName());
        ((TextView) findViewById(R.id.view_map_detail_store_name))
                .setText(storeLocation.getName());
        ((TextView) findViewById(R.id.view_map_detail_store_address))
                .setText(storeLocation.getAddress() + ", "
                        + storeLocation.getCityName() + ", "
                        + storeLocation.getState() + ", "
                        + storeLocation.getPostalCode());

        // A known distance gets the distance-unit string appended; a missing one shows "0" with
        // the miles string.
        if (storeLocation.getDistance() != null) {
            ((TextView) findViewById(R.id.view_map_detail_store_distance))
                    .setText(storeLocation.getDistance()
                            + getResources().getString(R.string.str_distance_unit));
        } else {
            ((TextView) findViewById(R.id.view_map_detail_store_distance))
                    .setText("0" + getResources().getString(R.string.miles));
        }

        // The shown number is trimmed; the phone label is hidden when the number is null or empty.
        if (storeLocation.getPhoneNumber() != null) {
            ((TextView) findViewById(R.id.view_map_detail_store_phone))
                    .setText(storeLocation.getPhoneNumber().trim());
        }

        if (TextUtils.isEmpty(storeLocation.getPhoneNumber())) {
            findViewById(R.id.view_map_detail_store_phone_label).setVisibility(View.GONE);
        }

        updatePhoneVisibility();

        if (!hasStoreTimings()) {
            populateTimings();
        } else {
            showNoHours();
        }

        setupUberButton();
    }

    @Override
    protected void updatePhoneVisibility() {
        // A number made only of spaces counts as absent, so the call button is hidden.
        if (storeLocation.getPhoneNumber() != null
                && storeLocation.getPhoneNumber().trim().length() > 0) {
            findViewById(R.id.view_button_map_detail_call).setVisibility(
                    View.VISIBLE);
        } else {
            findViewById(R.id.view_button_map_detail_call).setVisibility(
                    View.GONE);
        }
    }

    @Override
    protected void addStoreMarker() {
        // One marker with the map_pin icon at the store's coordinates, titled with the store name.
        map.addMarker(
                new MarkerOptions()
                        .position(new LatLng(storeLocation.getLatitude(), storeLocation.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
        ).setTitle(storeLocation.getName());
    }

    @Override
    public void callBranch(View view) {
        // ACTION_DIAL only prefills the dialer with the untrimmed number; the user still places
        // the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"
                + storeLocation.getPhoneNumber()));
        startActivity(callIntent);
    }
}
