/*
 * Asks for the one-time code sent to the stored mobile number and checks it with the server. A
 * three-minute countdown starts in onCreate, and only when it ends does the resend link appear;
 * tapping it calls ExistingStudentValidation again. Either the keyboard Done action or the verify
 * button passes the entered code to validateOTP. A successful non-empty reply replaces the
 * Registration_Details table in the BraneLixSubject database and moves on to
 * StudentSelectionActivity. The countDown field is shared between startTimer, which creates it,
 * and onDestroy, which cancels it.
 */
package com.branelix.subjectassessment.activity.loginprocess;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.StudentSelectionActivity;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.LoginSuccessModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPAuthentication extends AppCompatActivity {
    /**
     * tvcountdown shows the remaining time, and resend stays hidden until the countdown ends.
     */
    TextView tvcountdown,resend;
    PinView otp;
    /**
     * Null if opening fails, in which case the deletes and inserts in validateOTP throw into their
     * catch blocks.
     */
    SQLiteDatabase sql;
    /**
     * Set by startTimer in onCreate and cancelled in onDestroy.
     */
    CountDownTimer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        try
        {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) { }

        try
        {
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        }catch (Exception ignored){ }

        tvcountdown =  findViewById(R.id.tvcountdown);
        otp =  findViewById(R.id.pinView);
        resend = findViewById(R.id.tvresendotp);
        // Hidden until the countdown's onFinish makes it visible and clickable.
        resend.setVisibility(View.GONE);

        startTimer();

        resend.setOnClickListener(view -> {
            // Clears the entered code before asking again.
            otp.setText("");

            checkConnectivity checkConnectivity = new checkConnectivity();
            // With no connection, an alert is shown and no request is sent.
            if(checkConnectivity.check(getApplicationContext()))
            {
                AppSharedPreferences appSharedPreferences = new AppSharedPreferences(OTPAuthentication.this);
                ApiInterface apiInterface = ApiClient.getClient(OTPAuthentication.this).create(ApiInterface.class);
                // The mobile number comes from preferences, and the second argument is the fixed
                // text "1.0".
                Call<ResponseBody> call = apiInterface.ExistingStudentValidation(appSharedPreferences.getMobileNo(),"1.0");

                final ProgressDialog pd = new ProgressDialog(OTPAuthentication.this,ProgressDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The reply body is not read; success and failure both only dismiss the
                        // dialog.
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        pd.dismiss(); }
                });
            }else
            {
                AlertDialog.Builder alert =  new AlertDialog.Builder(OTPAuthentication.this,AlertDialog.THEME_HOLO_LIGHT);
                alert.setMessage("Please enable internet connection!!");
                alert.setCancelable(false);
                alert.setPositiveButton("Close", (dialog, id) -> dialog.cancel());
                alert.show();
            }
        });

        // The Done key sends any non-empty code; validateOTP checks the connection itself and does
        // nothing when offline.
        otp.setOnEditorActionListener((view, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                try
                {
                    if(otp.getText().length()>0)
                    {
                        validateOTP(otp.getText().toString());
                    }else
                    {
                        Toast.makeText(OTPAuthentication.this, "Please enter OTP", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception ignored){}
            }
            // Returning false lets the view also run its default handling of the action.
            return false;
        });

        Button verify = findViewById(R.id.btnverify);
        verify.setOnClickListener(view -> {
            // The button checks both for a non-empty code and for a connection; when offline, the
            // tap has no visible effect.
            if(otp.getText().length()>0)
            {
                checkConnectivity checkConnectivity = new checkConnectivity();
                if(checkConnectivity.check(getApplicationContext()))
                {
                    try
                    {validateOTP(otp.getText().toString());} catch (Exception ignored){}
                }
            }else
            {
                Toast.makeText(OTPAuthentication.this, "Please enter OTP", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-right animation when the system back action closes this screen.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home ask whether to close the app instead of returning to the previous screen.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder alert = new AlertDialog.Builder(OTPAuthentication.this,AlertDialog.THEME_HOLO_LIGHT);
            alert.setMessage("Do you want to close the application?");
            alert.setCancelable(false);
            alert.setPositiveButton("Yes", (dialog, id) -> {
                finish();
                overridePendingTransition(0, 0);
                // Killing the process and then exiting ends the whole app, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            });
            alert.setNegativeButton("No", (dialog, id) -> dialog.cancel());
            alert.show();
            // The dialog decides, so the key is not passed on.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks and onFinish from touching views after the activity is gone.
        countDown.cancel();
    }

    @SuppressLint("DefaultLocale")
    private void startTimer()
    {
        resend.setClickable(false);
        resend.setFocusable(false);
        // 180000 ms is three minutes, ticking once each second.
        countDown = new CountDownTimer(180000, 1000) { // adjust the milli seconds here
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes plus leftover seconds: with 125000 ms left, toMinutes gives 2, and 125
                // minus 120 seconds gives 5, shown as "2 min, 5 sec".
                tvcountdown.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                // Only after the full countdown can a new code be requested.
                resend.setVisibility(View.VISIBLE);
                resend.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                resend.setClickable(true);
                resend.setFocusable(true);
            }
        }.start();
    }

    /**
     * Sends the stored mobile number and the entered code to StudentOTPValidation. A successful
     * reply with at least one row counts as a valid code: its rows replace Registration_Details
     * and the screen moves to StudentSelectionActivity. An empty list or an unsuccessful response
     * shows "Invalid OTP", and a network failure shows a retry message. Nothing happens when
     * offline.
     */
    private void validateOTP(String OTP)
    {
        checkConnectivity checkConnectivity = new checkConnectivity();
        if(checkConnectivity.check(getApplicationContext()))
        {
            AppSharedPreferences appSharedPreferences = new AppSharedPreferences(OTPAuthentication.this);
            ApiInterface apiInterface = ApiClient.getClient(OTPAuthentication.this).create(ApiInterface.class);
            Call<List<LoginSuccessModel>> call = apiInterface.StudentOTPValidation(appSharedPreferences.getMobileNo(),OTP);

            final ProgressDialog pd = new ProgressDialog(OTPAuthentication.this,ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            // Non-cancelable, so further input waits for the reply.
            pd.setMessage("Verifying OTP");
            pd.show();

            call.enqueue(new Callback<List<LoginSuccessModel>>() {
                             @SuppressLint("SetTextI18n")
                             @Override
                             public void onResponse(Call<List<LoginSuccessModel>> call, Response<List<LoginSuccessModel>> response) {
                                 try{
                                     if(response.isSuccessful())
                                     {
                                         if(response.body().size() != 0){
                                             try {
                                                 // Old registration rows are removed before the new
                                                 // ones go in; the sequence update sets the counter
                                                 // to MAX(ID), which is NULL for the now empty table.
                                                 sql.execSQL("delete from Registration_Details");
                                                 sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Registration_Details) WHERE name='Registration_Details'");
                                             }catch (Exception ignored){}

                                             try{
                                                 // Each value passes through String.valueOf, so a
                                                 // null object from a getter is stored as the text
                                                 // "null". These inserts run without a transaction:
                                                 // if one throws, earlier rows stay, the rest are
                                                 // skipped and the screen does not move on.
                                                 for (int i = 0; i < response.body().size(); i++) {
                                                     sql.execSQL("insert into Registration_Details(Student_Id,Name,RegNo,Class_Id,Section_Id,Class_Name,Section,Board,MobileNo,student_email,SchoolCode,SchoolLogoUrl,SchoolName,KeyVal,RegistrationDate,ExpiredDate,ExpiryDays,Student_Ref_Id,Role) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                                             new Object[]{
                                                             String.valueOf(response.body().get(i).getStudent_Id()), String.valueOf(response.body().get(i).getStudent_Name()),
                                                             String.valueOf(response.body().get(i).getRegNo()), String.valueOf(response.body().get(i).getClassId()),
                                                             String.valueOf(response.body().get(i).getSectionId()), String.valueOf(response.body().get(i).getClassName()),
                                                             String.valueOf(response.body().get(i).getSectionName()), String.valueOf(response.body().get(i).getBoard()),
                                                             String.valueOf(response.body().get(i).getMobileNo()), String.valueOf(response.body().get(i).getEmail()),
                                                             String.valueOf(response.body().get(i).getSchoolCode()), String.valueOf(response.body().get(i).getSchoolLogoUrl()), String.valueOf(response.body().get(i).getSchoolName()), String.valueOf(response.body().get(i).getKeyVal()),
                                                             String.valueOf(response.body().get(i).getRegistrationDate()), String.valueOf(response.body().get(i).getExpireDate()), String.valueOf(response.body().get(i).getExpiryDays()), String.valueOf(response.body().get(i).getStudent_Ref_Id()), String.valueOf(response.body().get(i).getRole())});
                                                 }
                                                 pd.dismiss();
                                                 // Navigation happens only after every row was
                                                 // inserted.
                                                 finish();
                                                 overridePendingTransition(0, 0);
                                                 Intent intent = new Intent(getApplicationContext(), StudentSelectionActivity.class);
                                                 startActivity(intent);
                                                 overridePendingTransition(0, 0);
                                             }catch (Exception ignored){}
                                         }else
                                         {
                                             // A successful response with no rows means the code
                                             // was not accepted.
                                             Toast.makeText(getApplicationContext(), "Invalid OTP", Toast.LENGTH_LONG).show();
                                         }

                                     }else
                                     {
                                         Toast.makeText(getApplicationContext(),"Invalid OTP",Toast.LENGTH_LONG).show();
                                     }
                                     pd.dismiss();
                                 }catch (Exception e){ pd.dismiss();}
                                 pd.dismiss();
                             }
                             @Override
                             public void onFailure(Call<List<LoginSuccessModel>> call, Throwable t) {
                                 pd.dismiss();
                                 // Only network or parsing failures reach here; a wrong code is
                                 // reported in onResponse.
                                 Toast.makeText(getApplicationContext(),"Please try again..",Toast.LENGTH_LONG).show();
                             }
                         }
            );
        }
    }
}
