/*
 * Shows an expired-license warning that can only be left through one of its three buttons. Buy
 * opens CallSupport, Change Student opens StudentSelectionActivity, and Later ends the process.
 * onKeyDown holds back the back key, so the dialog is the only way off this screen.
 */
package com.branelix.subjectassessment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.branelix.subjectassessment.R;

public class LicenseValidation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_validation);
        // The action bar and keyboard setup run inside a try, so any failure there is ignored and
        // the dialog below is still shown.
        try {
            getActionBar().hide();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    LicenseValidation.this);
            alertDialogBuilder.setTitle("WARNING");
            // setCancelable(false) stops outside touches and the back key from closing the dialog,
            // so one of the three buttons must be used.
            alertDialogBuilder
                    .setMessage("Your license is expired!!")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Buy",
                            new DialogInterface.OnClickListener() {
                                // Each navigating button closes the dialog and this activity, then
                                // starts the next screen with transitions turned off.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    LicenseValidation.this.finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(LicenseValidation.this.getApplicationContext(), CallSupport.class));
                                    overridePendingTransition(0, 0);
                                }
                            }).setNeutralButton("Change Student", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            LicenseValidation.this.finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(LicenseValidation.this.getApplicationContext(), StudentSelectionActivity.class));
                            overridePendingTransition(0, 0);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        // Later finishes the activity, then kills this process and exits the VM,
                        // so nothing after these calls runs.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            LicenseValidation.this.finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            overridePendingTransition(R.animator.trans_right_in,
                    R.animator.trans_right_out);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key and key code 3 return false without reaching super, so the default back
            // handling, including onBackPressed above, never runs from these keys.
            if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == 3) {
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
