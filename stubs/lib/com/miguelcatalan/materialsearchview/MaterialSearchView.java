package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Replacement for MaterialSearchView (com.miguelcatalan:materialsearchview, not served): a search
 * bar laid over the toolbar, hidden until its menu item is tapped. It inflates its layout
 * (res/layout/search_view.xml: the EditText searchTextView and the clear button action_empty_btn),
 * tells OnQueryTextListener of each change and of a submit, and SearchViewListener of opening and
 * closing. It has no voice search and no suggestions.
 */
public class MaterialSearchView extends FrameLayout {

    private final EditText searchText;
    private final ImageView emptyButton;
    private boolean searchOpen;
    private String oldQuery = "";
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        searchText = (EditText) findViewById(R.id.searchTextView);
        emptyButton = (ImageView) findViewById(R.id.action_empty_btn);
        setVisibility(GONE);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });
        emptyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText(null);
            }
        });
    }

    private void onQueryChanged(CharSequence text) {
        String query = text == null ? "" : text.toString();
        emptyButton.setVisibility(query.length() > 0 ? VISIBLE : GONE);
        if (queryTextListener != null && !TextUtils.equals(query, oldQuery)) {
            queryTextListener.onQueryTextChange(query);
        }
        oldQuery = query;
    }

    /**
     * A blank query is not submitted. Unless the listener handles it, the search closes.
     */
    private void submitQuery() {
        CharSequence query = searchText.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query.toString())) {
                closeSearch();
            }
        }
    }

    /**
     * There is no voice search here; the calls that turn it off change nothing.
     */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    /**
     * Tapping the item opens the search.
     */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Shows the bar with an empty query and the cursor in it.
     */
    public void showSearch() {
        searchText.setText(null);
        setVisibility(VISIBLE);
        searchText.requestFocus();
        searchOpen = true;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    /**
     * Empties the query, which reports an empty query to the listener, and hides the bar.
     */
    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchText.setText(null);
        clearFocus();
        setVisibility(GONE);
        searchOpen = false;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    /**
     * Takes the cursor out of the query and hides the keyboard.
     */
    @Override
    public void clearFocus() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        super.clearFocus();
        searchText.clearFocus();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
