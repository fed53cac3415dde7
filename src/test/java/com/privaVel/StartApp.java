package com.privaVel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import api.ApiServer;

/**
 * The README's start command: starts the API stand-in, launches the app as the phone's launcher
 * does (or with -Dstart.action=ACTION / -Dstart.url=URL), follows each screen the app opens, prints
 * its class and visible texts and saves a picture of it under target/screens/.
 * Run by: mvn -q test -Dtest=StartApp [-Dstart.action=...] [-Dstart.url=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Screens.preparePhone(app);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            if (System.getProperty("start.url") != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.url")));
            } else if (System.getProperty("start.action") != null) {
                intent = new Intent(System.getProperty("start.action"));
            }
            new File("target/screens").mkdirs();
            java.util.Set<String> shown = new java.util.HashSet<>();
            for (int step = 1; intent != null && shown.add(describe(intent)) && step <= 8; step++) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent.setPackage(app.getPackageName()), 0);
                if (target == null) {
                    System.out.println("   (no screen of the build answers " + describe(intent) + " yet)");
                    break;
                }
                intent.setClassName(app, target.activityInfo.name);
                Activity screen = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
                Intent next = Screens.nextStarted(screen);
                System.out.println("== " + step + ". " + screen.getClass().getName());
                for (String text : Screens.visibleTexts(screen.getWindow().getDecorView())) {
                    System.out.println("   " + text);
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("   [dialog] " + String.join(" | ", Screens.visibleTexts(dialog.getWindow().getDecorView())));
                }
                save(screen, new File("target/screens", step + "-" + screen.getClass().getSimpleName() + ".png"));
                if (next != null) {
                    System.out.println("-> asks for " + describe(next));
                }
                intent = next;
            }
        } finally {
            server.stop();
        }
    }

    private static String describe(Intent intent) {
        return intent.getAction() != null ? intent.getAction() : String.valueOf(intent.getComponent());
    }

    private static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }
}
