/*
 * Frame layout that pairs a list (content_list) with an arrow button (arrow) that jumps between
 * the ends of the list. On each measure setupViews finds both views and builds a scroll listener
 * that swaps the arrow icon and flips scrollToTop at the ends. A tap waits 200 ms, then
 * scrollToPosition smooth-scrolls either to row 0 or to the last visible row, swapping the list's
 * scroll listener until scrolling is idle. The arrow is hidden when no user is signed in.
 */
package com.privaVel.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.privaVel.R;
import com.galberia.application.GalberiaApplication;

public class RichGalberiaLayout extends FrameLayout {

    AbsListView contentList;
    View arrowView;
    /**
     * Direction of the next arrow tap: true scrolls to row 0 and false to the last visible row. It
     * is set to false at the top and to true at an exact bottom.
     */
    boolean scrollToTop = true;
    /**
     * Starts at -1 and becomes 1 once the listener sees the top or the end of the list.
     */
    int hasScrolled = -1;
    private AbsListView.OnScrollListener arrowScrollListener;

    public RichGalberiaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes no listener to restore, so once scrolling is idle the list is left without a scroll
     * listener.
     */
    public static void scrollToPosition(final AbsListView view, final int position) {
        scrollToPosition(view, position, null);
    }

    private static void scrollToPosition(final AbsListView view, final int position,
            final AbsListView.OnScrollListener restoreListener) {

        // Scrolling is skipped when the target row is visible and is either already at the top
        // edge, or below it while the list cannot scroll further down.
        View child = RichGalberiaLayout.getChildViewAt((AdapterView) view, position);
        // already at the top, or the list cannot scroll any further
        if (child != null && (child.getTop() == 0 || child.getTop() > 0 && !view.canScrollVertically(1)))
            return;

        // Replaces the list's scroll listener, including the arrow updater from setupViews, until
        // scrolling goes idle, when restoreListener is installed again.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView listView, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // At idle the caller's listener is put back, and setSelection is posted to
                    // place the row at the top without animation.
                    listView.setOnScrollListener(restoreListener);

                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            listView.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    public static View getChildViewAt(AdapterView adapterView, int position) {
        // Converts an adapter position to a child index: with first visible position 10, position
        // 12 is child 2, and rows off screen give null.
        int index = position - adapterView.getFirstVisiblePosition();
        if (index >= 0 && index < adapterView.getChildCount()) {
            return adapterView.getChildAt(index);
        } else {
            return null;
        }
    }

    public void setupViews() {
        if (isInEditMode())
            return;
        // Remembered so the scroll listener is installed only when findViewById returns a
        // different list object.
        AbsListView previousList = contentList;
        contentList = (AbsListView) findViewById(R.id.content_list);
        arrowView = findViewById(R.id.arrow);
        if (contentList != null && arrowView != null) {

            arrowScrollListener = new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // The top counts as reached only when row 0's top edge is at 0, or no child
                    // exists; the icon becomes up_arrow and the next tap scrolls downward.
                    if (firstVisibleItem == 0) {
                        View firstChild = contentList.getChildAt(0);
                        int topY = 0;
                        if (firstChild != null) {
                            topY = firstChild.getTop();
                        }
                        if (topY == 0) {
                            scrollToTop = false;
                            hasScrolled = 1;
                            Log.d("GalberiaLayout", "reached the top:");
                            ((AppCompatImageView) arrowView).setImageResource(R.drawable.up_arrow);
                            ((AppCompatImageView) arrowView).setContentDescription("Scroll Down");
                        }
                    } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                        // The visible rows reach the end of the list here. bottomY is how far the
                        // last row's bottom lies past the padded bottom edge: with height 800,
                        // bottom padding 16 and a row bottom of 784, it is 0, which counts as the
                        // exact bottom.
                        View lastChild = contentList.getChildAt(visibleItemCount - 1);
                        int bottomY = 0;
                        if (lastChild != null) {
                            bottomY = lastChild.getBottom() - (contentList.getHeight() - contentList.getPaddingBottom());
                        }
                        ((AppCompatImageView) arrowView).setImageResource(R.drawable.down_arrow);
                        // The down icon is set whenever the end rows are visible, but scrollToTop
                        // changes only when bottomY is exactly 0.
                        hasScrolled = 1;
                        if (bottomY == 0) {
                            Log.d("GalberiaLayout", "reached the Bottom:");
                            ((AppCompatImageView) arrowView).setContentDescription("Scroll Up");
                            scrollToTop = true;
                        }
                    }
                }
            };
            if (contentList != previousList) {
                contentList.setOnScrollListener(arrowScrollListener);
            }
            // INVISIBLE hides the arrow but keeps its space in the layout.
            if (GalberiaApplication.getInstance().getCurrentUser() == null) {
                arrowView.setVisibility(View.INVISIBLE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
            }

            arrowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolling to the last visible row moves that row up to the top edge,
                            // so each tap advances by roughly one screen.
                            if (!scrollToTop) {
                                int lastPosition = contentList.getLastVisiblePosition();
                                scrollToPosition(contentList, lastPosition, arrowScrollListener);
                            } else {
                                scrollToPosition(contentList, 0, arrowScrollListener);
                            }
                        }
                    }, 200);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshes the views on every measure pass; the scroll listener is installed only for a new list.
        setupViews();
    }
}
