package com.galberia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;

/**
 * Asks a member on a first visit to like the program's Facebook page and follow its Twitter
 * account; each button opens its page, and only the program's own pages have a button.
 */
public class LikePageActivity extends BaseActivity implements View.OnClickListener {

	protected Card card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_page);
		card = GalberiaApplication.getInstance().getCurrentCard();
		findViewById(R.id.like_facebook_page).setVisibility(TextUtils.isEmpty(card.getFbPage()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.follow_twitter).setVisibility(TextUtils.isEmpty(card.getTwitterHandle()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.like_facebook_page).setOnClickListener(this);
		findViewById(R.id.follow_twitter).setOnClickListener(this);
		findViewById(R.id.like_page_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.like_facebook_page) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.getFbPage())));
		} else if (v.getId() == R.id.follow_twitter) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + card.getTwitterHandle())));
		}
		finish();
	}
}
