/*
 * Drawer row layout that hides its separator when the row's title contains sign up / log in or log
 * out, ignoring case, so Log Out hides it. The check runs after each measure pass, which looks up
 * both views by id.
 */
package com.privaVel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaVel.R;

public class RelativeLaoutSepratorHandlerLayout extends RelativeLayout {
    TextView titleView;
    View separatorView;
    public RelativeLaoutSepratorHandlerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateSeparatorVisibility();
    }

    private void updateSeparatorVisibility() {
        if (isInEditMode())
            return;
        // Both ids must exist among this layout's children; otherwise getText or setVisibility
        // throws.
        titleView = (TextView) findViewById(R.id.TuppleDrawer_tv_Title);
        separatorView = findViewById(R.id.view);
        String title = titleView.getText().toString();
        if(title.toLowerCase().contains("sign up / log in") || title.toLowerCase().contains("log out"))
            separatorView.setVisibility(View.INVISIBLE);
        else
            separatorView.setVisibility(View.VISIBLE);
    }
}
