/*
 * Image view with no behaviour beyond AppCompatImageView; it only supplies the constructor used
 * when inflating it from XML.
 */
package com.privaVel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomProfilePictureView extends AppCompatImageView {

    public CustomProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
