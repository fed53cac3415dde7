package pl.aprilapps.easyphotopicker;

/**
 * Part of the EasyImage replacement: callbacks whose cancel does nothing.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
