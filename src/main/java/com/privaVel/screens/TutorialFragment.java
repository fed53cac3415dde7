package com.privaVel.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.f.a.d;

import com.privaVel.R;
import com.privaVel.util.AppUtils;
import com.privaVel.views.TypefacedAnimTextView;
import com.galberia.application.GalberiaApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialFragment extends d {

    TextView descriptionView;

    String subtitle1, subtitle2, subtitle3,subtitle4;
    private String subtitle5;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = m();
        // A missing "index" opens page 0.
        int index = args.getInt("index", 0);
        return inflatePage(index, inflater, container, savedInstanceState);
    }

    private View inflatePage(int index, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.RedeemableSummary topRed = AppUtils.getTopRedeemable();
        GalberiaApplication.getInstance().getCurrentCard().getRedemptionMark();
        topRed.getName();
        GalberiaApplication.getInstance().getCurrentCard().getFbGiftCount();

        // page subtitles come from the card's "tutorial" JSON entry
        String misc1 = GalberiaApplication.getInstance().getCurrentCard().getMisc1();
        // Expects JSON like {"tutorial":[{"subtitle":...}, ...]} with at least five entries.
        if(!TextUtils.isEmpty(misc1)) {
            try {
                JSONObject objMisc1 = new JSONObject(misc1);
                JSONArray jsonArrayTutorial = objMisc1.getJSONArray("tutorial");
                // The body does not depend on i and reads entries 0 to 4 on each pass. With fewer
                // than five entries, getJSONObject throws at the first missing one, leaving the
                // earlier subtitles set and the rest null. An empty array sets none.
                for (int i = 0; i < jsonArrayTutorial.length(); i++) {
                    subtitle1 = jsonArrayTutorial.getJSONObject(0).getString("subtitle");
                    subtitle2 = jsonArrayTutorial.getJSONObject(1).getString("subtitle");
                    subtitle3 = jsonArrayTutorial.getJSONObject(2).getString("subtitle");
                    subtitle4 = jsonArrayTutorial.getJSONObject(3).getString("subtitle");
                    subtitle5 = jsonArrayTutorial.getJSONObject(4).getString("subtitle");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        View layout;
        // Page 0 has no subtitle, and pages 1 to 5 show subtitle1 to subtitle5. Any other index
        // falls back to the first layout without setting text.
        switch (index) {
            case 0:

                layout = inflater.inflate(R.layout.layout_tutorial_1,container,false);
                descriptionView = (TypefacedAnimTextView) layout.findViewById(R.id.txt_bubleTxt);
                break;
            case 1:

                layout = inflater.inflate(R.layout.layout_tutorial_2,container,false);
                descriptionView = (TextView) layout.findViewById(R.id.info_txt);
                descriptionView.setText(subtitle1);
                break;
            case 2:
                layout = inflater.inflate(R.layout.layout_tutorial_3,container,false);
                descriptionView = (TextView) layout.findViewById(R.id.info_txt);
                descriptionView.setText(subtitle2);
                break;
            case 3:
                layout = inflater.inflate(R.layout.layout_tutorial_4,container,false);
                descriptionView = (TextView) layout.findViewById(R.id.txt_tutorial_desc);
                descriptionView.setText(subtitle3);
                break;
            case 4:
                layout = inflater.inflate(R.layout.layout_tutorial_5,container,false);
                descriptionView = (TextView) layout.findViewById(R.id.txt_tutorial_desc);
                descriptionView.setText(subtitle4);
                break;
            case 5:
                layout = inflater.inflate(R.layout.layout_tutorial_6,container,false);
                descriptionView = (TextView) layout.findViewById(R.id.txt_tutorial_desc);
                descriptionView.setText(subtitle5);
                break;
            default:
                layout = inflater.inflate(R.layout.layout_tutorial_1,container,false);
                break;
        }

        return layout;
    }
}
