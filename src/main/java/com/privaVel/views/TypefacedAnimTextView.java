/*
 * A typefaced text view that loads a font file named in its XML attributes and has a runnable that
 * types its text out one character at a time. The runnable reschedules itself on the view's
 * Handler every characterDelay milliseconds until the whole text is shown.
 */
package com.privaVel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;

import com.galberia.views.TypefacedTextView;
import com.galberia.R;

public class TypefacedAnimTextView extends TypefacedTextView{
	private CharSequence text;
	private int position;
	/**
	 * The delay between characters, in milliseconds, since it is passed to postDelayed.
	 */
	private long characterDelay = 100;
	private Handler handler = new Handler();
	private Runnable typingRunnable = new Runnable() {
		@Override
		public void run() {
			// Position starts at 0, so the first run shows empty text. For "abc", it shows "",
			// "a", "ab", "abc" and then stops when position reaches 4.
			setText(text.subSequence(0, position++));
			if(position <= text.length()) {
				handler.postDelayed(typingRunnable, characterDelay);
			}
		}
	};


	public TypefacedAnimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        applyCustomTypeface(context, attrs);
	}

	public void applyCustomTypeface(Context context,AttributeSet attrs) {
		// Skipped in the layout editor preview. Attribute index 0 of the TypefacedTextView
		// styleable is read as an asset path, and a missing value leaves the default typeface.
		if (!isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
	        String typefaceFileName = a.getString(0);
	        a.recycle();
	        if (typefaceFileName != null) {
	            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), typefaceFileName);
	            setTypeface(customTypeface);
	        }
		}
    }

	public void setCharacterDelay(long characterDelay) {
		this.characterDelay = characterDelay;
	}
	
	@Override
	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, type);
	}
	
	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}

}
