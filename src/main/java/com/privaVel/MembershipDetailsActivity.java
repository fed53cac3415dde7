/*
 * Shows a membership screen with two click targets. The email text opens the tech support email,
 * and the submit button checks the entered phone number.
 */
package com.privaVel;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.background.DialogHelper;

public class MembershipDetailsActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_details);
        TextView tv = (TextView)findViewById(R.id.membership_detail_send_mail_text_view);
        // The string resource contains HTML markup, which fromHtml turns into styled text.
        tv.setText(Html.fromHtml(getString(R.string.str_send_us_an_email)));
    }
    
    public void onClick(View v){
  	  switch(v.getId()){
  	  	case R.id.membership_detail_send_mail_text_view:
  		  NeedHelpActivity.sendTechSupportEmail(this);
  		  break;
  	  	case R.id.membership_detail_submit_button:
  		  EditText et = (EditText)findViewById(R.id.membership_detail_phone_edit_text);
  		  // The value is trimmed before the length check, so surrounding spaces do not count. For
  		  // example, " 12345 " trims to 5 characters, which is below 7, so the invalid-number
  		  // dialog is shown.
  		  String phNo = et.getText().toString().trim();
  		  if(phNo.length() < 7){
  			  new DialogHelper(this).showMessage(getString(R.string.str_invalid_phone_number));
  			  return;
  		  }
  		  
  		  break;
  	  }
    }

}
