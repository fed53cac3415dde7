package com.galberia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.galberia.R;

/**
 * A text view in the font asset that its TypefacedTextView attribute names. It looks like a text view
 * and is a button too, as the screens that find their redeem label as a Button need.
 */
public class TypefacedTextView extends AppCompatButton {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        if (isInEditMode()) {
            return;
        }
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        String fontName = styledAttrs.getString(0);
        styledAttrs.recycle();
        if (fontName != null) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        }
    }
}
