package com.galberia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galberia.R;

/**
 * A text view in the font asset that its TypefacedTextView attribute names.
 */
public class TypefacedTextView extends AppCompatTextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
