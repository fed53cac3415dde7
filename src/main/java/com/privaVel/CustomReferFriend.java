/*
 * Lists referral friends and adds a toolbar search that narrows the list as the user types.
 * showFriends creates a ReferralsAdapter on its first call and afterwards only swaps its users and
 * refreshes. A non-empty query goes through the adapter's filter. An empty query or the search
 * view's clear button restores the full friends list. checkRuntimeEnvironment fills the referral
 * tip from the current card's message, rendered as HTML.
 */
package com.privaVel;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.privaVel.adapters.ReferralsAdapter;
import com.galberia.ReferFriendActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;

import java.util.ArrayList;

public class CustomReferFriend extends ReferFriendActivity {

  private MaterialSearchView searchView;

  @Override
  protected void showFriends(ArrayList<User> friendsArray) {
    // The first call only creates and attaches the adapter. Later calls replace its data, hide the
    // empty-list label, show the list and notify the adapter.
    if (adapter == null) {
      adapter = new ReferralsAdapter(friendsArray, this, this);
      friendList.setAdapter(adapter);
    } else {
      adapter.setUsers(friendsArray);
      findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
      friendList.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Blank title so the toolbar carries only the search action.
    getSupportActionBar().setTitle("");
    searchView = (MaterialSearchView) findViewById(R.id.searchView);
    searchView.setVoiceSearch(false);

    searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus; filtering already happens on each text change.
        searchView.clearFocus();
        return true;
      }

      @Override
      public boolean onQueryTextChange(final String query) {

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  // An empty query restores the full friends list held by the base class instead
                  // of filtering.
                  if (TextUtils.isEmpty(query)) {
                    showFriends(friends);
                  } else {
                    // The cast holds because showFriends creates a ReferralsAdapter. Any exception
                    // here, including a null adapter before the first showFriends call, is caught
                    // and printed.
                    ReferralsAdapter adapter = (ReferralsAdapter) CustomReferFriend.this.adapter;
                    adapter.getFilter().filter(query);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }

              }
            });
        return true;
      }
    });
    searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
      @Override
      public void onSearchViewShown() {
      }

      @Override
      public void onSearchViewClosed() {

      }
    });
    // The search view's clear button restores the full list and then empties the query text.
    ImageView qodBulb = (ImageView) searchView.findViewById(R.id.action_empty_btn);
    qodBulb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFriends(friends);
        Log.i("View Close", "reset map");
        ((EditText) searchView.findViewById(R.id.searchTextView))
            .setText(null);
      }
    });
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search, menu);
    MenuItem item = menu.findItem(R.id.action_search);
    // Binding the menu item lets tapping the search action open the search view.
    searchView.setMenuItem(item);
    return true;
  }

  @Override
  protected void checkRuntimeEnvironment() {
    try {
      // The tip view may be absent from the layout, so it is looked up before use.
      if (findViewById(R.id.refer_friend_message_tip) != null) {
        String referFriendMessage = GalberiaApplication.getInstance().getCurrentCard().getReferFriendMessage();
        // Skips a null message, a blank message and the literal string "null". Html.fromHtml
        // renders any markup in the message.
        if (referFriendMessage != null && referFriendMessage.trim().length() != 0 && !referFriendMessage.equals("null")) {
          ((TextView) findViewById(R.id.refer_friend_message_tip)).setText(Html.fromHtml(referFriendMessage));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
