/*
 * Tapping the invite code copies it to the clipboard and changes the tap label to a copied
 * message; skipActivity just closes the screen.
 */
package com.privaVel;

import android.content.ClipData;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.galberia.InviteFriendsActivity;

public class CustomInviteFriendsActivity extends InviteFriendsActivity
{

    @Override
    protected void initViews() {
        super.initViews();
        inviteCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed before copying.
                String inviteCode = inviteCodeText.getText().toString().trim();
                // Before Honeycomb the legacy text clipboard is used; later versions get a
                // plain-text ClipData with an empty label.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ((ClipboardManager) CustomInviteFriendsActivity.this.getSystemService(CLIPBOARD_SERVICE)).setText(inviteCode);
                } else {
                    ((android.content.ClipboardManager) CustomInviteFriendsActivity.this.getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", inviteCode));
                }
                TextView tap = (TextView) findViewById(R.id.tap);
                tap.setText(getString(R.string.str_code_copied_to_clipboard));
            }
        });
    }

    public void skipActivity(View view) {
        finish();
    }

}
