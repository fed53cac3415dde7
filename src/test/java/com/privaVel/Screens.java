package com.privaVel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start class do with a running screen: let the main looper deliver the
 * API stand-in's answers, and read the texts a person sees.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Makes the host's phone like a real one for the app: its package is signed, the user has
     * allowed the phone permission it asks for at start, and the FileProvider knows no folders of
     * an earlier test's phone (it keeps them in a static cache, which each test's new folders outlive).
     */
    static void preparePhone(android.app.Application app) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1, 2, 3})};
        java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((java.util.Map<?, ?>) folders.get(null)).clear();
    }

    /** Opens the screen the manifest gives the intent, as the phone does for the app's intents. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(android.content.Context context, Intent intent) {
        android.content.pm.ResolveInfo screen = context.getPackageManager().resolveActivity(intent, 0);
        if (screen == null) {
            throw new AssertionError("No screen answers " + intent);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(screen.activityInfo.name);
            return org.robolectric.Robolectric.buildActivity(type,
                    new Intent(intent).setClassName(context, screen.activityInfo.name)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the activity starts another one, or 10 s pass. */
    static Intent nextStarted(Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = condition.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }

    /** The views a person sees: the view and its visible children, depth first. */
    static List<View> visibleViews(View view) {
        List<View> views = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return views;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(visibleViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    static View visibleButton(View view) {
        for (View visible : visibleViews(view)) {
            if (visible instanceof android.widget.Button) {
                return visible;
            }
        }
        return null;
    }

    /** Home's points line once it shows the points toward the next reward (after the wait, null if it never does). */
    static String pointsShown(Activity home, String points) {
        return waitFor(() -> text(home, R.id.tv_points_earned).startsWith(points + "/") ? text(home, R.id.tv_points_earned) : null);
    }

    /** Writes a picture of the size to the stream as a PNG, as the camera or the gallery does, and closes it. */
    static void writePicture(java.io.OutputStream stream, int width, int height) throws java.io.IOException {
        try (java.io.OutputStream out = stream) {
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Types the text into the screen's field. */
    static void type(Activity screen, int field, String text) {
        ((android.widget.EditText) screen.findViewById(field)).setText(text);
    }

    /** The text of the screen's text view. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        for (View visible : visibleViews(view)) {
            if (visible instanceof TextView && ((TextView) visible).getText().length() > 0) {
                texts.add(((TextView) visible).getText().toString());
            }
        }
        return texts;
    }

    /** The message dialog that shows (not a progress dialog), once it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialogShown() {
        return (T) waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog)
                    && latest.findViewById(android.R.id.message) != null ? latest : null;
        });
    }

    /** Runs the action, then waits for the message dialog it leads to. */
    static <T extends Dialog> T dialogAfter(Runnable action) {
        ShadowDialog.reset();
        action.run();
        return dialogShown();
    }

    /** Clicks the screen's view, then waits for the message dialog it leads to. */
    static <T extends Dialog> T dialogAfterClick(Activity screen, int view) {
        return dialogAfter(() -> screen.findViewById(view).performClick());
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the visible view that shows the text. */
    static void clickText(Activity screen, String text) {
        for (View view : visibleViews(screen.getWindow().getDecorView())) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("No " + text + " on " + screen);
    }

    /** Hands the screen's result back to the one that asked for it, as the phone does. */
    static void returnResult(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The React instance's bridge module of this class, as the JavaScript reaches it. */
    static <T> T module(com.facebook.react.ReactInstanceManager manager, Class<T> type) {
        for (com.facebook.react.bridge.NativeModule module : manager.getNativeModules()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("No module " + type.getName());
    }

    /** Pulls the layout down as a person does: its spinner turns and its refresh listener runs. */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The bottom bar's tab with this title, as a person taps it. */
    static View tab(android.app.Activity screen, String title) {
        for (View view : visibleViews(screen.findViewById(R.id.bottom_bar_tab_layout))) {
            if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError("No tab " + title);
    }

    /** The drawer's row of this name, laid out as the drawer shows it. */
    static View drawerRow(android.widget.ListView drawer, String name) {
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1000, 4000);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (name.equals(row.getTag())) {
                return row;
            }
        }
        throw new AssertionError("No drawer row " + name);
    }
}
