package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Replacement for EasyImage (pl.aprilapps:easyphotopicker, not served), its camera half: openCamera
 * asks the phone's camera to write a photo to a new file under the cache folder, through a content
 * URI of the app's FileProvider (authority: the package name and ".fileprovider"), and
 * handleActivityResult hands that file to the callbacks once the camera answers. Results of other
 * requests are left alone.
 */
public class EasyImage {

    /** The sources a picked image came from. */
    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    /** What the caller hears of a pick. */
    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static final int REQ_TAKE_PICTURE = 7459;
    private static final String PREFERENCES = "easyimage";

    /**
     * Starts the camera for a photo; type is the caller's own tag, handed back with the photo. The
     * file's path is kept in preferences, so the answer is found after the screen is made again.
     */
    public static void openCamera(Activity activity, int type) {
        File folder = new File(activity.getCacheDir(), "EasyImage");
        folder.mkdirs();
        File photo = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("photo", photo.getAbsolutePath()).putInt("type", type).apply();
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_TAKE_PICTURE) {
            return;
        }
        String path = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("photo", null);
        int type = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt("type", 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.CAMERA, type);
        } else if (path == null || !new File(path).isFile()) {
            callbacks.onImagePickerError(new IllegalStateException("The camera wrote no photo"), ImageSource.CAMERA, type);
        } else {
            callbacks.onImagePicked(new File(path), ImageSource.CAMERA, type);
        }
    }
}
