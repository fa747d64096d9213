/*
 * Login screen for an existing student. It checks the typed mobile number, saves it to app
 * preferences and asks the server through ApiInterface.ExistingStudentValidation whether the
 * number is registered. A reply of "1" replaces the current activity with OTPAuthentication, "0"
 * shows a not-registered alert, and any other reply shows a generic failure alert. A private
 * SQLite database is opened when the view is created and closed when it is destroyed.
 */
package com.branelix.subjectassessment.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.loginprocess.OTPAuthentication;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExistingUserLoginFragment extends Fragment {
    EditText txtMobileNo;
    /**
     * Opened in onCreateView and closed in onDestroyView; it stays null if opening throws.
     */
    SQLiteDatabase sql;

    public ExistingUserLoginFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // A failure to open is ignored here, so sql may be null, and onDestroyView checks for
            // that.
            sql = getActivity().openOrCreateDatabase("BraneLixSubject",Context.MODE_PRIVATE,null);
        }catch (Exception e){ }
        View v= inflater.inflate(R.layout.fragment_existing_user_login, container, false);
        txtMobileNo=v.findViewById(R.id.txtMobileNo);
        Button btn=v.findViewById(R.id.btnSubmit);
        // An empty field first gets "Should not be Empty", but its length 0 also fails the
        // 10-character test below. The else branch then replaces that error with the 10-digit
        // message and shows its alert.
        btn.setOnClickListener(v1 -> {
            if(txtMobileNo.getText().toString().length()==0){
              txtMobileNo.setError("Should not be Empty");
            }
            // Only exactly 10 characters go on. For example "98765" (length 5) takes the else
            // branch. The length is measured on the untrimmed text, while the saved copy below is
            // trimmed.
            if(txtMobileNo.getText().toString().length()==10){
                // Any exception thrown before the request is queued is caught by the empty handler
                // at the end, and the user sees nothing.
                try {
                    checkConnectivity connection = new checkConnectivity();
                    // Connectivity is checked before any network work; when offline no request is
                    // made and the alert in the else branch is shown.
                    if (connection.check(getActivity().getApplicationContext())) {
                            AppSharedPreferences appPreferences=new AppSharedPreferences(getContext());
                            // The number is saved before the server answers, so it stays saved
                            // even if the server rejects it or the call fails.
                            appPreferences.setMobileNo(txtMobileNo.getText().toString().trim());
                            ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);
                            Call<ResponseBody> responseBodyCall = apiInterface.ExistingStudentValidation(txtMobileNo.getText().toString(),"1.0");
                            // The dialog cannot be cancelled and blocks input until a callback
                            // dismisses it; both onResponse and onFailure do so.
                            final ProgressDialog progress = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
                            progress.setCancelable(false);
                            progress.setMessage("Please Wait...");
                            progress.show();
                            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        progress.dismiss();
                                        // A non-successful HTTP status only dismisses the progress
                                        // dialog and shows no message.
                                        if(response.isSuccessful()){
                                            // The body is compared exactly with "1" and "0", so
                                            // any other text, including surrounding whitespace,
                                            // reaches the generic alert.
                                            String res=response.body().string();

                                            if(res.equals("1")){
                                                // The current activity is finished before
                                                // OTPAuthentication starts, so going back does not
                                                // return to this screen;
                                                // overridePendingTransition(0, 0) turns off both
                                                // transition animations.
                                                getActivity().finish();
                                                getActivity().overridePendingTransition(0, 0);
                                                getActivity().startActivity(new Intent(getContext(), OTPAuthentication.class));
                                                getActivity().overridePendingTransition(0, 0);
                                            }else if(res.equals("0")){
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                                                alertDialogBuilder.setMessage("Your mobile number is not registered!!");
                                                alertDialogBuilder.setCancelable(false);
                                                alertDialogBuilder.setPositiveButton("Close",
                                                        (dialog, id) -> dialog.cancel());
                                                alertDialogBuilder.show();
                                            }else {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                                                alertDialogBuilder.setMessage("Sorry!! Unable to registered at this time. Please try again later!!");
                                                alertDialogBuilder.setCancelable(false);
                                                alertDialogBuilder.setPositiveButton("Close",
                                                        (dialog, id) -> dialog.cancel());
                                                alertDialogBuilder.show();
                                            }
                                        }
                                    }catch (Exception e){
                                        // Errors here, such as failing to read the body, are only
                                        // logged; the progress dialog has already been dismissed.
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // Network or conversion failures end with a toast asking the
                                    // user to retry, with no dialog.
                                    progress.dismiss();
                                    Toast.makeText(getContext() ,"Please try again !!", Toast.LENGTH_LONG).show();
                                }
                            });
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        alertDialogBuilder.setMessage("Please enable your internet connection!!");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("Close",
                                (dialog, id) -> dialog.cancel());
                        alertDialogBuilder.show();
                    }
                } catch (Exception e) {
                }
            }else{
                // Both the inline field error and a modal alert report the wrong length.
                txtMobileNo.setError("Mobile number should be 10 digit");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
                alertDialogBuilder.setMessage("Mobile number should be 10 digit");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("OK",
                        (dialog, id) -> dialog.cancel());
                alertDialogBuilder.show();
            }
        });



        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where opening the database failed in onCreateView.
        if (sql != null) {
            sql.close();
        }
    }

}
