/*
 * Applies a font named in XML to a TextInputLayout. The first attribute of the TypefacedTextView
 * styleable is read as an asset path; when it is present, it is loaded and set as the typeface.
 * The layout editor preview skips this step.
 */
package com.privaVel.views;

import com.galberia.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            return;
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        String fontName = styledAttrs.getString(0);
        styledAttrs.recycle();
        if (fontName != null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(typeface);
        }
    }

}
