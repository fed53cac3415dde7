package com.privaVel.views;

import com.galberia.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Text field with a custom font and a clear icon in the left or right compound drawable slot.
 * Tapping the icon empties the text.
 */
public class CustomTypeFacedEditText extends TextInputEditText implements View.OnFocusChangeListener, View.OnTouchListener {

	private IconLocation iconLocation = IconLocation.RIGHT;
	private Drawable clearIcon;
	private View.OnFocusChangeListener focusListener;
	private View.OnTouchListener touchListener;
	private OnClearListener listener;

	public interface OnClearListener {
		/**
		 * Called when the clear button is clicked
		 */
		void onClear();
	}

	public enum IconLocation {
		/**
		 * Indices follow getCompoundDrawables() order: 0 left, 1 top, 2 right, 3 bottom.
		 */
		LEFT(0), RIGHT(2);

		final int drawableIndex;

		IconLocation(int ind) {
			drawableIndex = ind;
		}
	}

	/**
	 * The view is its own touch and focus listener. The listener setters below only store their
	 * listener, and onTouch and onFocusChange call it.
	 */
	public CustomTypeFacedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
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

	/**
	 * Determine if the EditText contains text
	 * 
	 * @param text
	 * @return
	 */
	public static boolean hasText(CharSequence text) {
		return !TextUtils.isEmpty(text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		//nullify bottom drawable in super logic
		Drawable[] drawables = getCompoundDrawables();
		// Clears the bottom drawable after every measure. This override also refreshes clearIcon.
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], null);
	}

	/**
	 * Register a callback to be invoked when the clear button is clicked
	 * 
	 * @param listener
	 *            the callback that will run
	 */
	public void setListener(OnClearListener listener) {
		this.listener = listener;
	}

	/**
	 * Set this to LEFT or RIGHT if you are using one of the compound
	 * drawables...
	 * 
	 * @param location
	 *            the location of this widget's standard clear icon
	 */
	public void setIconLocation(IconLocation location) {
		this.iconLocation = location;
		updateIconDrawable();
	}

	/**
	 * @see TextView#setOnTouchListener(View.OnTouchListener)
	 */
	public void setOnTouchListener(OnTouchListener t) {
		this.touchListener = t;
	}

	/**
	 * @see TextView#setOnFocusChangeListener(OnFocusChangeListener)
	 */
	public void setOnFocusChangeListener(OnFocusChangeListener f) {
		this.focusListener = f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Hit box for the icon. For RIGHT with width 400, paddingRight 16 and an icon 48 wide, x
		// must be 336..400. The full view height counts.
		if (getDisplayedDrawable() != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int left, right;
			if (iconLocation == IconLocation.LEFT) {
				left = 0;
				right = getPaddingLeft() + clearIcon.getIntrinsicWidth();
			} else {
				right = getWidth();
				left = getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
			}

			boolean tappedX = x >= left && x <= right && y >= 0 && y <= (getBottom() - getTop());

			// check to see if we touched the clear drawable when moving up
			if (tappedX) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setText("");
					if (listener != null) {
						listener.onClear();
					}
				}
				// Every event in the icon area is consumed, not only ACTION_UP, so it never
				// reaches the delegate listener. Text is cleared only on ACTION_UP.
				return true;
			}
		}

		if (touchListener != null) {
			return touchListener.onTouch(v, event);
		} else
			return false;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// On focus, the icon shows only if there is text. Losing focus always hides it.
		if (hasFocus) {
			setClearIconVisible(hasText(getText()));
		} else {
			setClearIconVisible(false);
		}
		if (focusListener != null) {
			focusListener.onFocusChange(v, hasFocus);
		}
	}

	/**
	 * @see TextView#setCompoundDrawables(Drawable, Drawable, Drawable, Drawable)
	 */
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
		updateIconDrawable();
	}

	/**
	 * An empty slot falls back to the platform presence_offline drawable. Bounds are set to its
	 * intrinsic size, since setCompoundDrawables needs bounds.
	 */
	private void updateIconDrawable() {
		// Use the drawable at the location indicated by iconLocation
		clearIcon = null;
		if (iconLocation != null) {
			clearIcon = getCompoundDrawables()[iconLocation.drawableIndex];
		}

		// if there is no icon drawable, use a default
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(android.R.drawable.presence_offline);
		}
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

		// make sure there is enough room to display the icon
		int height = clearIcon.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
		// The minimum height only grows to fit the icon and vertical padding; it never shrinks.
		if (getSuggestedMinimumHeight() < height) {
			setMinimumHeight(height);
		}
	}

	private Drawable getDisplayedDrawable() {
		// Non-null only while the icon is in its slot, so this tells whether it is showing.
		return iconLocation != null ? getCompoundDrawables()[iconLocation.drawableIndex] : null;
	}

	/**
	 * Sets the visibility of the clear button. If you are using one of the
	 * compound, the compound drawable at the specified location will be toggled
	 *
	 * @param visible
	 *            the visibility
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable[] compounds = getCompoundDrawables();
		boolean wasVisible = getDisplayedDrawable() != null;
		// Does nothing if the icon is already in the wanted state.
		if (visible != wasVisible) {
			Drawable x = visible ? clearIcon : null;

			// Calls super, skipping updateIconDrawable(). That method would see the emptied slot
			// and replace clearIcon with the fallback.
			super.setCompoundDrawables(iconLocation == IconLocation.LEFT ? x : compounds[0], compounds[1],
					iconLocation == IconLocation.RIGHT ? x : compounds[2], compounds[3]);

		}
	}
}
