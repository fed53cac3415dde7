/*
 * Displays a web page in a WebView, reading the page URL and header title from the launching
 * intent and falling back to a survey extra with a fixed survey title when no URL is given. Only
 * when the URL is non-empty does it show a loading dialog and install a WebViewClient. That client
 * keeps navigation inside the view, re-shows the dialog at each page start and dismisses it at
 * each page finish, and turns a host-lookup failure into a dialog that closes the activity.
 * Geolocation requests from the page always go through an allow/deny dialog. URLs containing
 * ".pdf" load through an embedded online document viewer instead of directly.
 */
package com.privaVel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page whose URL and header title are passed in the launching intent.
 *
 */
public class WebViewActivity extends AppCompatActivity {

	/**
	 * Overwritten in onCreate, so it can end up null when neither URL extra is present;
	 * TextUtils.isEmpty later treats null and empty alike.
	 */
	private String url = "";
	private String title;
	private WebView webView;
	private ProgressDialog progressDialog;

/**
	 * Creation of the page on activity launch
	 */

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catering);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// The check-in's survey comes under its own extra.
		if (url == null) {
			// This extra is read only when the "url" extra is null, and in that case the title
			// always becomes the survey string, ignoring any "title" extra.
			url = getIntent().getStringExtra("SURVEY_URL_EXTRA");
			title = getString(R.string.str_survey);
		}
		TextView text = (TextView) findViewById(R.id.header_textview);
		// Concatenating with an empty string means a null title is shown as the text "null" rather
		// than throwing.
		text.setText(""+title);
		
		// load the site in WebView
		webView = (WebView) findViewById(R.id.webview);
 
		webView.setScrollBarStyle(0x2000000);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDisplayZoomControls(true);

			// only set up page loading when a URL was passed
			if(!TextUtils.isEmpty(url)) {

				 // Shown before any load starts so the first page is covered; the same dialog
				 // object is re-shown by onPageStarted and dismissed by onPageFinished for every
				 // later navigation.
				 progressDialog = ProgressDialog.show(this, "", "Loading...");
			

				
				webView.setWebViewClient(new WebViewClient() {

					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the new URL into this same view and returning true keeps every
						// link inside the activity instead of passing it to another app.
						view.loadUrl(url);
						return true;
					}

					public void onPageFinished(WebView view, String url) {
						// Any exception from dismissing is swallowed so a late page-finish
						// callback cannot crash the activity.
						try {
							if(progressDialog!=null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						} catch (Exception ignore) {
						}
					}

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);

						if(progressDialog!=null && !progressDialog.isShowing()){
							progressDialog.show();
						}
					}

					@Override
					public void onReceivedError(WebView view, final int errorCode,
							String description, String failingUrl) {


						// Only host-lookup failures are handled: the page is hidden and the
						// dialog's single OK button finishes the activity. Other error codes leave
						// the WebView showing whatever it rendered.
						if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {

							view.setVisibility(View.GONE);
							AlertDialog.Builder alertbuilder = new AlertDialog.Builder(
									WebViewActivity.this);
							alertbuilder.setTitle("Error");
							alertbuilder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
										}
									});

							alertbuilder
									.setMessage(getString(R.string.internet_connection_failed));
							alertbuilder.create().show();
						}
					}

					public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);
					}
				});

			}

		webView.setWebChromeClient(new WebChromeClient()
		{
			public void onGeolocationPermissionsShowPrompt(final String origin,
														   final android.webkit.GeolocationPermissions.Callback callback) {
				// The page's origin gets the location only when the user allows it.
				AlertDialog.Builder alertbuilder = new AlertDialog.Builder(WebViewActivity.this);
				alertbuilder.setTitle(origin);
				alertbuilder.setMessage(getString(R.string.rationale_ask_location_request));
				alertbuilder.setPositiveButton(getString(R.string.str_allow_permission), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The second argument grants or refuses location access, and false as the
						// third means the choice is not remembered, so the page's next request
						// prompts again.
						callback.invoke(origin, true, false);
					}
				});
				alertbuilder.setNegativeButton(getString(R.string.str_deny_permission), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
				alertbuilder.create().show();
			}
		});

			if(!TextUtils.isEmpty(url)) {
				// The match is a plain substring test, so "doc.pdf?v=2" also qualifies; that URL
				// is appended as the viewer's url parameter, and built-in zoom is switched on only
				// on this path.
				if (url.contains(".pdf")) {
					webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
					webView.getSettings().setBuiltInZoomControls(true);
				} else {
					webView.loadUrl(url);
				}
			}

	}
}
