/*
 * Shows the web page named by the "url" extra, under a header taken from the "title" extra. A
 * progress dialog appears at creation and again whenever a page starts loading, and it is
 * dismissed five seconds after a page finishes. The single countDownTimer field holds the pending
 * dismissal, so each finish restarts it and onDestroy cancels it. Load errors appear as toasts,
 * and location requests from pages go through an Allow/Don't Allow dialog. A missing url shows a
 * technical-issue toast instead of loading anything.
 */
package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity that opens a given url in a web view.
 */
public class OpenUrlActivity extends Activity {

	private Uri url;

	private String title = "";
	private Context context;
	private WebView webView;
	private ProgressDialog progressDialog;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_url);

		webView = (WebView) findViewById(R.id.webview);
		  String uri =getIntent().getStringExtra("url");
		  String title = getIntent().getStringExtra("title");
		  TextView header = (TextView) (findViewById(R.id.header_text_view));
		  header.setText(title);
		  // A missing extra leaves url null, and the end of onCreate handles that by showing a
		  // toast instead of loading.
		  url = uri != null ? Uri.parse(uri) : null;
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// JavaScript, geolocation and script-opened windows are enabled, so pages can run
			// scripts and ask for location through the chrome client set below.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setGeolocationEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			progressDialog = ProgressDialog.show(this, "", "Loading...");	
			 webView.setWebViewClient(new WebViewClient() {
				   
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				       
				    	// Loads every link in this same WebView and returns true, so navigation
				    	// stays inside the activity instead of going to a browser.
				    	view.loadUrl(url);
				        return true;
				    }
				    
				    @Override
				    public void onPageFinished(WebView view, String url) {
				        // The timer is armed only while the dialog is showing; a page that
				        // finishes after the dismissal does nothing here.
				        if (progressDialog.isShowing()) {
				            // Keep the progress dialog up for a few more seconds
				            if (countDownTimer != null) {
				                // Cancelling first keeps only one dismissal pending. With several
				                // page finishes in a row, the five seconds count from the last
				                // one.
				                countDownTimer.cancel();
				            }
				            // Runs 5000 ms with 1000 ms ticks. The ticks do nothing, and only
				            // onFinish matters.
				            countDownTimer=new CountDownTimer(5000, 1000) {

				                @Override
				                public void onTick(long millisUntilFinished) {
				                }

				                @Override
				                public void onFinish() {
				                    progressDialog.dismiss();
				                }
				            };
				            countDownTimer.start();
				        }
				    }
				    
				    @Override
				    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				        super.onPageStarted(view, url, favicon);
				        // Shows the dialog again when a new navigation starts after it has been
				        // dismissed.
				        if (progressDialog != null && !progressDialog.isShowing()) {
				            progressDialog.show();                  
				        }
				    }
				    
				    @Override
				    public void onReceivedError(WebView view, int errorCode,
				            String description, String failingUrl) {

						// Shows the WebView's error description as a short toast and leaves the
						// progress dialog as it is.
						Toast.makeText(OpenUrlActivity.this, description,
								Toast.LENGTH_SHORT).show();
					}

				});
			 
			 webView.setWebChromeClient(new WebChromeClient() {
				    @Override
				    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				      
				     // Each request opens a new prompt, because both answers pass remember=false
				     // and the choice is not kept for the origin.
				     AlertDialog.Builder builder = new AlertDialog.Builder(OpenUrlActivity.this);
				     builder.setTitle("Locations");
				     builder.setMessage("Would like to use your Current Location ")
				     .setCancelable(true).setPositiveButton("Allow",
				      new DialogInterface.OnClickListener() { 
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
				        // origin, allow, remember
				        callback.invoke(origin, true, false);
				       }
				     }).setNegativeButton("Don't Allow",
				      new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
				       // origin, allow, remember
				       callback.invoke(origin, false, false);
				      }
				     });

				     AlertDialog alert = builder.create();
				     alert.show();
				    }
				  });
			if (url != null) 
				webView.loadUrl(url.toString());
			else 
			{
				Toast.makeText(OpenUrlActivity.this, getString(R.string.str_TechnicalIssue),
						Toast.LENGTH_SHORT).show();
				// No page load will start, so the dialog is dismissed here rather than by the
				// timer.
				progressDialog.dismiss();	
			}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a pending onFinish from dismissing the dialog after the activity is
		// gone. The dialog is then dismissed directly if it is still showing.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
