/*
 * Builds and sends support emails that carry a diagnostic report. Both static senders assemble the
 * same body: a header, then the user's email or a not-logged-in line, then device maker and model,
 * OS release, app name, version name and code, device id, and an environment line. They differ
 * only in the recipient: restaurant feedback goes to the current card's getMisc2 value, and tech
 * support goes to getSupportEmailAddress. The activity connects its two buttons to these senders,
 * and other screens call sendTechSupportEmail directly.
 */
package com.privaVel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galberia.background.CheckInPreferences;
import com.galberia.background.EmailValidator;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;
import com.galberia.models.Card;
import com.galberia.utils.AppUtils;

public class NeedHelpActivity extends Activity {

	/**
	 * Falls back to the string resource when there is no current card, or when the card's address
	 * is null or fails EmailValidator.
	 */
	private static String getSupportEmailAddress(Context context){
		Card currentCard = GalberiaApplication.getInstance().getCurrentCard();
		if(currentCard != null && currentCard.getSupportEmailAddress() != null && EmailValidator.isValidEmail(currentCard.getSupportEmailAddress())){
			return currentCard.getSupportEmailAddress();
		}else{
			return context.getString(R.string.user_feedback_mail_id);
		}
	}

	public static void sendRestaurantFeedbackEmail(Context context){
		String msg = context.getString(R.string.user_feedback_mail_content)+"\n";
		// Without a current user the body says so instead of giving an email address, so the
		// report is still complete.
		if(GalberiaApplication.getInstance().getCurrentUser()!= null){
			msg+= context.getString(R.string.user_feedback_mail_content_user)+GalberiaApplication.getInstance().getCurrentUser().getEmailId();
		}else{
			msg+= context.getString(R.string.user_feedback_mail_content_user_not_login);
		}
		msg +=context.getString(R.string.user_feedback_mail_content_device_model)+Build.MANUFACTURER+"-"+Build.MODEL;
		msg+=context.getString(R.string.user_feedback_mail_content_system_version)+Build.VERSION.RELEASE;


		// If the package lookup throws, the rest of this block is skipped. The body then keeps the
		// app name but lacks the version, build and device id, and the email is still sent.
		try {
			msg+=context.getString(R.string.user_feedback_mail_content_app_name)+context.getString(R.string.galberia_app_name);
			// The package info is looked up twice, once for versionName and once for versionCode.
			msg+=context.getString(R.string.user_feedback_mail_content_app_version)+context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0).versionName;
			msg+=context.getString(R.string.user_feedback_mail_content_app_build)+context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0).versionCode;
			msg+=context.getString(R.string.user_feedback_mail_content_app_device_id)+ApiConfig.deviceId;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Environment priority: "Live" when the base URL contains the production API string.
		// Otherwise a non-empty GALBERIA_ADMIN_URL, then SP_CACHE_SERVER when
		// SP_CACHE_IS_SERVER_SAVED is true, and finally the development API string.
		msg+="\nEnvironment : "+(ApiConfig.getBaseUrl().contains(context.getString(R.string.BASE_PRODUCTION_API))?"Live"
				:!TextUtils.isEmpty(CheckInPreferences.getInstance().
				getString("GALBERIA_ADMIN_URL"))?CheckInPreferences.getInstance().
				getString("GALBERIA_ADMIN_URL"):CheckInPreferences.getInstance().
				getBoolean("SP_CACHE_IS_SERVER_SAVED") ? CheckInPreferences.getInstance().
				getString("SP_CACHE_SERVER"):
				context.getResources().getString(R.string.BASE_DEVELOPMENT_API));
		Intent i = new Intent(Intent.ACTION_SEND);
		// Unlike the tech support email, the recipient is taken straight from the current card's
		// getMisc2 with no fallback address.
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{GalberiaApplication.getInstance().getCurrentCard().getMisc2()});
		// The CC address is added only when its string resource is non-empty.
		if(context.getString(R.string.user_feedback_cc_email_id).length() > 0){
			i.putExtra(Intent.EXTRA_CC, new String[]{context.getString(R.string.user_feedback_cc_email_id)});
		}

		// The message/rfc822 type targets email apps, and setPackage further limits the intent to
		// the single named package.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_TEXT, msg);
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.galberia_app_name)+"- Android");
		i.setPackage("com.google.android.gm");
		context.startActivity(Intent.createChooser(i, context.getString(R.string.str_mail_us_via)));
	}
	
	public static void sendTechSupportEmail(Context context){
		String msg = context.getString(R.string.user_feedback_mail_content)+"\n";
		if(GalberiaApplication.getInstance().getCurrentUser()!= null){
			msg+= context.getString(R.string.user_feedback_mail_content_user)+GalberiaApplication.getInstance().getCurrentUser().getEmailId();
		}else{
			msg+= context.getString(R.string.user_feedback_mail_content_user_not_login);
		}
		msg +=context.getString(R.string.user_feedback_mail_content_device_model)+Build.MANUFACTURER+"-"+Build.MODEL;
		msg+=context.getString(R.string.user_feedback_mail_content_system_version)+Build.VERSION.RELEASE;
		
		try {			
			msg+=context.getString(R.string.user_feedback_mail_content_app_name)+context.getString(R.string.galberia_app_name);
			msg+=context.getString(R.string.user_feedback_mail_content_app_version)+context.getPackageManager().
			getPackageInfo(context.getPackageName(), 0).versionName;
			msg+=context.getString(R.string.user_feedback_mail_content_app_build)+context.getPackageManager().
			getPackageInfo(context.getPackageName(), 0).versionCode;
			msg+=context.getString(R.string.user_feedback_mail_content_app_device_id)+ApiConfig.deviceId;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Uses the same environment precedence as sendRestaurantFeedbackEmail.
		msg+="\nEnvironment : "+(ApiConfig.getBaseUrl().contains(context.getString(R.string.BASE_PRODUCTION_API))?"Live"
				:!TextUtils.isEmpty(CheckInPreferences.getInstance().
						            getString("GALBERIA_ADMIN_URL"))?CheckInPreferences.getInstance().
						            		                                    getString("GALBERIA_ADMIN_URL"):CheckInPreferences.getInstance().
						            		                                                                                     getBoolean("SP_CACHE_IS_SERVER_SAVED") ? CheckInPreferences.getInstance().
						            		                                                                                    		                                                          getString("SP_CACHE_SERVER"):
										    			            														                                                      context.getResources().getString(R.string.BASE_DEVELOPMENT_API));
		Intent i = new Intent(Intent.ACTION_SEND);
		// The address is resolved on every call, so a change of current card is reflected in the
		// next email.
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{getSupportEmailAddress(context)});
		if(context.getString(R.string.user_feedback_cc_email_id).length() > 0){
			i.putExtra(Intent.EXTRA_CC, new String[]{context.getString(R.string.user_feedback_cc_email_id)});
		}
		
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_TEXT, msg);
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.galberia_app_name)+"- Android");
		i.setPackage("com.google.android.gm");
		context.startActivity(Intent.createChooser(i, context.getString(R.string.str_mail_us_via)));
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_help);
	}

	/**
	 * Any view id not matched here is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restaurant_feedback_button:
			sendRestaurantFeedbackEmail(this);
			break;
		case R.id.app_tech_support_button:
			sendTechSupportEmail(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tech support button is used only as the view whose window the soft keyboard is
		// hidden from.
		AppUtils.hideKeyboard(getBaseContext(), findViewById(R.id.app_tech_support_button));
	}

}
