package com.privaVel;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galberia.application.VolleyQueue;
import com.galberia.models.BusinessLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding a store on the map, in the list and by an address, and a store's details, from the
 * home screen's Locations tab against the API stand-in and the maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest extends StandInTest {

    @Before
    public void allowTheLocation() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens the locator from home; the phone's GPS then finds it 1.4 miles south of the downtown store. */
    private CustomMapActivity openLocator() {
        CustomHomeActivity home = startAtHome();
        Screens.tab(home, app.getString(R.string.str_locations)).performClick();
        CustomMapActivity locator = Screens.open(app, Screens.nextStarted(home));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.6925);
        here.setLongitude(-74.0060);
        shadowOf((LocationManager) locator.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return locator;
    }

    /** The locator's map, as the map fragment hands it to whoever asks. */
    private static GoogleMap mapOf(CustomMapActivity locator) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) locator.getMapFragment().getChildFragmentManager().findFragmentById(R.id.fragment_google_map_view))
                .getMapAsync(ready -> map[0] = ready);
        return Screens.waitFor(() -> map[0]);
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("No marker " + title + " in " + titles(map));
    }

    private static Marker searchPin(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon() != null && marker.getIcon().resourceId == R.drawable.map_search_pin) {
                return marker;
            }
        }
        return null;
    }

    private static void search(CustomMapActivity locator, String address) {
        EditText field = locator.findViewById(R.id.searchTextView);
        field.setText(address);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theMapShowsEachStoreAndTheListGivesTheirDistances() {
        CustomMapActivity locator = openLocator();
        GoogleMap map = mapOf(locator);
        Screens.waitFor(() -> titles(map).contains("PrivaVel Riverside") ? true : null);
        assertTrue(titles(map).contains("PrivaVel Downtown"));

        locator.findViewById(R.id.view_button_store_list).performClick();
        ListView list = Screens.waitFor(() -> locator.findViewById(R.id.view_list_locations));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getCount());
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("PrivaVel Downtown ", ((TextView) nearest.findViewById(R.id.view_text_item_location_name)).getText().toString());
        assertEquals("1.4 mi", ((TextView) nearest.findViewById(R.id.view_text_item_location_distance)).getText().toString());
        assertEquals("100 Main St, New York, NY, 10007", ((TextView) nearest.findViewById(R.id.view_text_item_location_address)).getText().toString());

        list.performItemClick(nearest, 0, 0);
        Intent details = Screens.nextStarted(locator);
        assertEquals(app.getString(R.string.INTENT_STORE_DETAIL), details.getAction());
        assertEquals("PrivaVel Downtown", ((BusinessLocation) details.getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION")).getName());
    }

    @Test
    public void anAddressSearchMovesTheMapToThePlaceAndAnUnknownOneSaysSo() {
        CustomMapActivity locator = openLocator();
        GoogleMap map = mapOf(locator);
        Screens.waitFor(() -> titles(map).contains("PrivaVel Riverside") ? true : null);

        search(locator, "City Hall Park");
        Marker place = Screens.waitFor(() -> searchPin(map));
        assertEquals(40.7115, place.getPosition().latitude, 1e-9);
        assertEquals(-74.0090, place.getPosition().longitude, 1e-9);
        assertTrue(new com.google.android.gms.maps.model.LatLngBounds.Builder().include(place.getPosition())
                .include(marker(map, "PrivaVel Riverside").getPosition()).build().contains(map.getCameraPosition().target));

        search(locator, "Nowhere Lane");
        String said = Screens.message(Screens.dialogShown());
        assertEquals(app.getString(R.string.map_search_error), said);
    }

    @Test
    public void aSearchAnsweredAfterTheLocatorIsLeftIsDropped() {
        CustomHomeActivity home = startAtHome();
        Screens.tab(home, app.getString(R.string.str_locations)).performClick();
        ActivityController<CustomMapActivity> locator = Robolectric.buildActivity(CustomMapActivity.class,
                Screens.nextStarted(home).setClassName(app, CustomMapActivity.class.getName())).setup();
        GoogleMap map = mapOf(locator.get());
        Screens.waitFor(() -> titles(map).contains("PrivaVel Riverside") ? true : null);
        boolean[] answered = new boolean[1];
        RequestQueue.RequestEventListener delivered = (request, event) ->
                answered[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("address=City");
        VolleyQueue.getPlainQueue(app).addRequestEventListener(delivered);

        search(locator.get(), "City Hall Park");
        locator.get().finish();
        locator.pause().stop().destroy();
        try {
            assertTrue(Screens.waitFor(() -> answered[0] ? true : null));
        } finally {
            VolleyQueue.getPlainQueue(app).removeRequestEventListener(delivered);
        }
    }

    /** Taps the downtown store's marker, then its info window, and opens the details it asks for. */
    private CustomMapStoreDetailActivity openDowntownDetails() {
        CustomMapActivity locator = openLocator();
        GoogleMap map = mapOf(locator);
        Marker downtown = Screens.waitFor(() -> titles(map).contains("PrivaVel Downtown") ? marker(map, "PrivaVel Downtown") : null);
        map.performMarkerClick(downtown);
        map.performInfoWindowClick(map.getInfoWindowMarker());
        return Screens.open(app, Screens.nextStarted(locator));
    }

    @Test
    public void aSearchedPlaceWithNoStoreWithinTheCardsRadiusSaysSo() {
        CustomMapActivity locator = openLocator();
        GoogleMap map = mapOf(locator);
        Screens.waitFor(() -> titles(map).contains("PrivaVel Riverside") ? true : null);
        search(locator, "Millennium Park");
        String said = Screens.message(Screens.dialogShown());
        assertEquals(app.getString(R.string.str_no_location_found, 25), said);
    }

    @Test
    public void theRideButtonOfAStoreTaggedForRidesOpensTheRideAppFromHereToTheStore() {
        android.content.pm.PackageInfo rideApp = new android.content.pm.PackageInfo();
        rideApp.packageName = "com.ubercab";
        shadowOf(app.getPackageManager()).installPackage(rideApp);
        CustomMapStoreDetailActivity details = openDowntownDetails();
        details.findViewById(R.id.view_map_detail_book_uber).performClick();
        assertEquals("uber://?action=setPickup&client_id=uber-client-privavel&pickup[latitude]=40.6925&pickup[longitude]=-74.006"
                        + "&dropoff[latitude]=40.7128&dropoff[longitude]=-74.006&dropoff[nickname]=PrivaVel Downtown 100 Main St, New York, NY, 10007",
                Uri.decode(Screens.nextStarted(details).getDataString()));
    }

    @Test
    public void aStoresInfoWindowOpensItsDetailsWhereDialAndRouteAskForTheirApps() {
        CustomMapStoreDetailActivity details = openDowntownDetails();

        List<String> texts = Screens.visibleTexts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("100 Main St, New York, NY, 10007"));
        assertTrue(texts.contains("212-555-0101"));
        assertTrue(texts.contains("Mon - Fri") && texts.contains("7 AM - 9 PM"));

        details.findViewById(R.id.view_button_map_detail_call).performClick();
        Intent dial = Screens.nextStarted(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:212-555-0101", dial.getDataString());

        Screens.clickText(details, app.getString(R.string.str_route));
        Intent route = Screens.nextStarted(details);
        assertEquals("com.google.android.apps.maps", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("http://maps.google.com/maps?daddr=40.7128,-74.006&mode=w"));
    }
}
