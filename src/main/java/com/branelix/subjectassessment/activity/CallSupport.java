/*
 * Shows the support screen, whose call button opens the dialer with the support number from string
 * resources filled in; it does not place the call. Back is handled in onKeyDown: it finishes this
 * screen and starts MainMenu afresh, without transition animation.
 */
package com.branelix.subjectassessment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.subjectassessment.R;

/**
 * Lets the user call support. Back returns to MainMenu, since every caller finished itself.
 */
public class CallSupport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_support);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Support".toUpperCase());
        toolbar.setTitleTextColor(Color.WHITE);

        // ACTION_DIAL only fills in the dialer, so no call permission is needed; the number is
        // read from the string resource and prefixed with "tel:".
        findViewById(R.id.btn_call).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.support_number)))));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Zero for both the enter and exit animation removes the slide, so the switch to
            // MainMenu looks instant.
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
