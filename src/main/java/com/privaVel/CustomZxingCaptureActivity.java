/*
 * Adds two buttons to the inherited capture screen, and each opens another screen for a result.
 * Manual barcode entry uses request 7004 and the store list uses request 7006. The store-list
 * button is hidden unless at least one location of the current card uses image validation.
 * onActivityResult turns a successful manual entry into this screen's own result, marked as
 * manual. A successful store-list pick becomes a result flagged as coming from the location list,
 * and any other request code goes to the parent.
 */
package com.privaVel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.application.GalberiaApplication;
import com.galberia.constants.AppConstants;
import com.galberia.models.BusinessLocation;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.util.ArrayList;

public class CustomZxingCaptureActivity extends com.galberia.CustomZxingCaptureActivity
{

	protected View manualBarcodeButton = null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);
		setupButtons();
	}

	@Override
	protected void checkCameraPermission()
	{
		// Overrides the inherited check without calling it. Only network availability is tested
		// here, and with no network the no-network handler is shown.
		if(!AppUtils.isNetworkAvailable(this)){
			NoNetworkHandler.show(this);
		}
	}
	@Override
	protected void setupButtons() {
		manualBarcodeButton = findViewById(R.id.btnBarcodeManual);
		showListButton = findViewById(R.id.btnShowList);

		// If the layout has no manual button, findViewById returns null. The resulting exception
		// is caught and printed, and setup goes on to the list button.
		try{
			manualBarcodeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
					intent.putExtra("EXTRA_Intent_From_Zxing", true);
					startActivityForResult(intent, 7004);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		// hideListButtonIfUnvalidated dereferences showListButton, so it runs only inside this
		// null check.
		if(showListButton != null){
			hideListButtonIfUnvalidated();
			showListButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getString(R.string.INTENT_STORE_LIST));
					intent.putExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", true);
					startActivityForResult(intent, 7006);
				}
			});
		}
	}

	@Override
	protected void hideListButtonIfUnvalidated(){
		ArrayList<BusinessLocation> businessLocation = GalberiaApplication
				.getInstance().getCurrentCard().getBusinessLocation();

		// One location whose validation type matches AppConstants.image in any letter case is
		// enough to keep the button. An empty location list leaves this false, so the button is
		// hidden.
		boolean isEnabled = false;
		for (int m = 0; m < businessLocation.size(); m++) {
			if(businessLocation.get(m).getValidationType().equalsIgnoreCase(AppConstants.image)){
				isEnabled = true;
			}
		}
		if(!isEnabled)
		{
			showListButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		switch(requestCode){
			case 7004:
				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");
					// Reuses the incoming intent as this screen's result, keeping SCAN_RESULT and
					// adding manual=true to mark the code as typed rather than scanned.
					intent.putExtra("SCAN_RESULT", contents);
					intent.putExtra("manual",true);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				// A cancelled manual entry reaches the check below with a non-OK code, so this
				// screen stays open.
				break;
			case 7006:
				break;
			default :
				super.onActivityResult(requestCode, resultCode, intent);
				return;
		}
		// Reached only for 7004 without RESULT_OK and for 7006. A successful 7006 returns a new
		// intent that carries only the location-list flag.
		if (resultCode == RESULT_OK){
			Intent returnIntent = new Intent();
			returnIntent.putExtra("EXTRA_Intent_From_Location_List", true);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		
	}



}
