/*
 * Builds the student sign-up form. It fills a state spinner and a district spinner from server
 * lists, each headed by a placeholder entry, and on a button press checks the fields in a fixed
 * order before posting them. The state list is requested once when the view is built. Choosing a
 * state resets the district spinner to its placeholder and requests that state's districts. The
 * selection listeners store the chosen names, which the register handler compares with the
 * placeholder text. A reply of exactly "1" replaces the host activity with OTPAuthentication.
 */
package com.branelix.subjectassessment.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.loginprocess.OTPAuthentication;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.DistrictMasterModel;
import com.branelix.subjectassessment.model.StateMasterModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewUserRegistrationFragment extends Fragment {

    EditText txtName,txtSchoolName,txtMobileNo,txtEmail,txtPinCode,txtCityName;
    Spinner spinnerClass,spinnerBoard,spn_statename,spinnerDistrict;
    /**
     * Names taken from the latest state and district selections. They stay null until the matching
     * listener first runs, and the register handler calls equals on them.
     */
    String SelectedStateName,SelectedDistrictName;
    /**
     * The static list and placeholder fields are shared by every instance of this fragment and are
     * reassigned by the listeners and fetch callbacks. Each adapter keeps the list it was built
     * with, so reassigning a field does not change what a spinner shows until a new adapter is
     * set.
     */
    public static List<StateMasterModel> stateMasterModelList;
    public static StateMasterModel stateMasterModel;
    public static List<DistrictMasterModel> districtMasterModelList;
    /**
     * Holds the current "Select District" placeholder, which the state listener reuses when it
     * resets the district spinner. Each district fetch replaces it with a fresh instance.
     */
    public static DistrictMasterModel districtMasterModel;
    SQLiteDatabase sql;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_new_user_registration,container,false);

        // open or create the local database
        try {
            // Any exception while opening is ignored, and sql then stays null.
            sql = getActivity().openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);

        } catch (Exception e) {
        }

        txtName=view.findViewById(R.id.txtName);
        txtSchoolName=view.findViewById(R.id.txtSchoolName);
        txtMobileNo=view.findViewById(R.id.txtMobileNo);
        txtEmail=view.findViewById(R.id.txtEmail);
        txtPinCode=view.findViewById(R.id.txtPinCode);
        txtCityName=view.findViewById(R.id.txtCityName);
        spinnerClass=view.findViewById(R.id.spinnerClass);
        spinnerBoard=view.findViewById(R.id.spinnerBoard);
        spn_statename=view.findViewById(R.id.spinnerState);
        spinnerDistrict=view.findViewById(R.id.spinnerDistrict);

        // placeholder state entry until the state list arrives from the server
        stateMasterModelList = new ArrayList<>();
        stateMasterModel = new StateMasterModel();
        stateMasterModel.setStateId("0");
        stateMasterModel.setStateName("Select State");
        stateMasterModelList.add(stateMasterModel);
        MyAdapter adapter = new MyAdapter(stateMasterModelList);
        spn_statename.setAdapter(adapter);
        // placeholder district entry until a state is selected and its districts arrive
        districtMasterModelList = new ArrayList<>();
        districtMasterModel = new DistrictMasterModel();
        districtMasterModel.setDist_Id("0");
        districtMasterModel.setDistrictName("Select District");
        districtMasterModelList.add(districtMasterModel);
        DistrictAdapter districtAdapter = new DistrictAdapter (districtMasterModelList);
        spinnerDistrict.setAdapter (districtAdapter);

        // When offline, no request is made and the state spinner keeps only its placeholder.
        if (isConnected()) {
            GetNeetStateMaster();
        }

        else
        {
            Toast.makeText(getContext(), "Please enable your internet connection!!", Toast.LENGTH_SHORT).show();
        }


        // calling district master related to state id
        spn_statename.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from whichever adapter is set at that moment. The placeholder is
                // also a StateMasterModel, so picking it sends its id "0" to the district fetch.
                Object selectedItem = adapterView.getItemAtPosition(i);
                if(selectedItem != null)
                {
                    // Only the static field is replaced. The spinner's adapter still holds the
                    // list it was built with, so the entries shown do not change.
                    stateMasterModelList = new ArrayList<>();
                    StateMasterModel stateMaster = (StateMasterModel) selectedItem;
                    String Id = stateMaster.getStateId();
                    SelectedStateName = stateMaster.getStateName();
                    // The old state's districts go at once, so a failed or pending fetch leaves
                    // only the placeholder to choose.
                    districtMasterModelList = new ArrayList<>();
                    districtMasterModelList.add(districtMasterModel);
                    spinnerDistrict.setAdapter(new DistrictAdapter(districtMasterModelList));
                    // There is no else branch. An offline state change leaves just the placeholder
                    // and shows no message, because the offline toast in GetNeetDistrictMaster is
                    // never reached.
                    if (isConnected()){
                        GetNeetDistrictMaster(Id);
                    }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // remember the selected district name
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object selectedItem = adapterView.getItemAtPosition(i);
                if(selectedItem != null)
                {
                    // Clearing this static field does not touch the list held by the district
                    // adapter set on the spinner.
                    districtMasterModelList = new ArrayList<>();
                    DistrictMasterModel districtMasterModel = (DistrictMasterModel) selectedItem;
                    // Picking the placeholder stores "Select District", which the register handler
                    // rejects.
                    SelectedDistrictName = districtMasterModel.getDistrictName();
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        Button btnRegister=view.findViewById(R.id.btnRegister);
        // Checks run in order, and only the first failing one is reported. Text fields get an
        // inline error, and spinners and stored names get a toast. City and pin code are never
        // checked and may be sent empty.
        btnRegister.setOnClickListener(view1 -> {

            if (TextUtils.isEmpty(txtName.getText().toString().trim())) {
                    txtName.setError("This field is required");
            }
            else  if (spinnerClass.getSelectedItem().equals("Select Class")) {
                Toast.makeText(getContext(), "Please select class !!", Toast.LENGTH_LONG).show();
            }
            else  if (spinnerBoard.getSelectedItem().equals("Select Board")) {
                Toast.makeText(getContext(), "Please select board !!", Toast.LENGTH_LONG).show();
            }
            else  if (TextUtils.isEmpty(txtSchoolName.getText().toString().trim())) {
                    txtSchoolName.setError("This field is required");
                }
            else  if (TextUtils.isEmpty(txtMobileNo.getText().toString().trim()) || txtMobileNo.getText().toString().length()<10)
                {
                    txtMobileNo.setError("This field is required");
                }
            else  if (TextUtils.isEmpty(txtEmail.getText().toString().trim()) ) {
                    txtEmail.setError("This field is required");
                }
            else  if(SelectedStateName.equals("Select State")){
                Toast.makeText(getContext(), "Please select state name !!", Toast.LENGTH_LONG).show();
            }
            else  if(SelectedDistrictName.equals("Select District")){
                Toast.makeText(getContext(), "Please select district name !!", Toast.LENGTH_LONG).show();
            }
            else {

                 try {
                     if (isConnected()) {
                         // The mobile number is saved before the request is sent, so it stays
                         // stored even when registration fails. It is saved only on the online
                         // path.
                         AppSharedPreferences appSharedPreferences=new AppSharedPreferences(getContext());
                         appSharedPreferences.setMobileNo(txtMobileNo.getText().toString().trim());
                         // Arguments are positional: name, mobile, email, class, board, state,
                         // district, city, pin code, an empty string, then school name. Reordering
                         // them would send values under the wrong fields.
                         Call<ResponseBody> postCall = ApiClient.getClient(getActivity()).create(ApiInterface.class).StudentNewUserRegistration(txtName.getText().toString(),
                                 txtMobileNo.getText().toString(), txtEmail.getText().toString(), spinnerClass.getSelectedItem().toString(), spinnerBoard.getSelectedItem().toString(), SelectedStateName, SelectedDistrictName,txtCityName.getText().toString(),txtPinCode.getText().toString(), "", txtSchoolName.getText().toString());
                         // The dialog cannot be cancelled, so the form stays blocked until
                         // onResponse or onFailure dismisses it.
                         final ProgressDialog dialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
                         dialog.setCancelable(false);
                         dialog.setMessage("Please Wait...");
                         dialog.show();
                         postCall.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                 try {
                                     // The dialog is dismissed before the body is read, so an
                                     // exception below still clears it.
                                     dialog.dismiss();
                                     if (response.isSuccessful()) {
                                         // The whole body is read as text and only the exact
                                         // string "1" moves on. A reply of "1\n", any other text,
                                         // or a non-successful status leaves the form open with no
                                         // message.
                                         String status=response.body().string();
                                         if (status.equals("1"))
                                         {
                                             // The activity is finished first and
                                             // OTPAuthentication is started from the same
                                             // activity. The zero transitions suppress the close
                                             // and open animations.
                                             getActivity().finish();
                                             getActivity().overridePendingTransition(0, 0);
                                             getActivity().startActivity(new Intent(getContext(), OTPAuthentication.class));
                                             getActivity().overridePendingTransition(0, 0);
                                          }
                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }

                             @Override
                             public void onFailure(Call<ResponseBody> call, Throwable t) {
                                 dialog.dismiss();
                                 // A transport failure only shows a toast. The form keeps its
                                 // values so the user can press register again.
                                 Toast.makeText(getContext(),"Unable to create you so please try again !!",Toast.LENGTH_LONG).show();
                             }
                         });
                     } else {
                         Toast.makeText(getContext(), "Please Check your Internet Connection !!", Toast.LENGTH_LONG).show();
                     }
                 }
                 catch (Exception ex){

                 }

                }
        });

        return view;
    }


    // spinner adapter showing state names
    private class MyAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<StateMasterModel> data;

        public MyAdapter(List<StateMasterModel> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if(convertView != null)
            {
                // A recycled row is reused as it is, and only its colour and text are reset below.
                textView = (TextView) convertView;
            }
            else
            {
                // The platform layout simple_dropdown_item_1line has a TextView root, which makes
                // this cast valid.
                textView = (TextView) getLayoutInflater().inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setText(data.get(position).getStateName());
            return textView;
        }
    }



    /**
     * Reports true only when an active network exists and is connected. It uses getActivity(), so
     * it needs the fragment to be attached.
     */
    public boolean isConnected()
    {
        ConnectivityManager connectivityManager =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork !=null && activeNetwork.isConnected());
    }


    /**
     * Fetches the districts for StateId behind a non-cancelable dialog. On success it rebuilds the
     * list with a new placeholder at position 0 followed by the server's districts, so a reply of
     * three districts gives four entries at positions 0 to 3. An empty reply gives the placeholder
     * alone.
     */
    public void GetNeetDistrictMaster(String StateId) {
        if (isConnected()) {
            Call<List<DistrictMasterModel>> call = ApiClient.getClient(getActivity()).create(ApiInterface.class).SubjectAppDistrictMaster(StateId);
            final ProgressDialog pd = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call.enqueue(new Callback<List<DistrictMasterModel>>() {
                @Override
                public void onResponse(Call<List<DistrictMasterModel>> call, Response<List<DistrictMasterModel>> response) {
                    try {
                        pd.dismiss();
                        // A non-successful reply leaves the placeholder that the state change put
                        // in place and shows no message.
                        if (response.isSuccessful()) {
                            districtMasterModelList= new ArrayList<>();
                            // A null body throws here. The catch below only prints the trace, and
                            // the spinner keeps the placeholder set by the state change.
                            if(response.body().size()!=0) {
                                districtMasterModel = new DistrictMasterModel();
                                districtMasterModel.setDist_Id("0");
                                districtMasterModel.setDistrictName("Select District");
                                districtMasterModelList.add (districtMasterModel);
                                districtMasterModelList.addAll (response.body ());
                                DistrictAdapter a = new DistrictAdapter (districtMasterModelList);
                                // A fresh adapter is needed because the old one holds the previous
                                // list, not the one just built.
                                spinnerDistrict.setAdapter(a);
                            }
                            else
                            {
                                districtMasterModel = new DistrictMasterModel();
                                districtMasterModel.setDist_Id("0");
                                districtMasterModel.setDistrictName("Select District");
                                districtMasterModelList.add (districtMasterModel);
                                DistrictAdapter a = new DistrictAdapter (districtMasterModelList);
                                spinnerDistrict.setAdapter(a);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<List<DistrictMasterModel>> call, Throwable t) {
                    pd.dismiss();
                // A failed call shows a generic toast. The district spinner keeps the placeholder
                // set when the state changed.
                Toast.makeText(getContext()," Failed",Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like MyAdapter but shows district names. It keeps the given list, so later replacement
     * of districtMasterModelList does not affect it.
     */
    private class DistrictAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<DistrictMasterModel> data ;

        public DistrictAdapter ( List<DistrictMasterModel> data) {
            this.data = data;
        }

        @Override
        public int getCount () {
            return data.size ();
        }

        @Override
        public Object getItem ( int position ) {
            return data.get(position);
        }

        @Override
        public long getItemId ( int position ) {
            return position;
        }

        @Override
        public View getView ( int position , View convertView , ViewGroup parent ) {
            TextView textView;
            if(convertView != null)
            {
                textView = (TextView) convertView;
            }
            else
            {
                // The new row gets the same platform one-line layout as state rows, and the cast
                // depends on its TextView root in the same way.
                textView = (TextView) getLayoutInflater().inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            textView.setTextColor ( getResources ().getColor ( R.color.black ) );
            textView.setText(data.get(position).getDistrictName());

            return textView;
        }
    }


    /**
     * Requests the state list with the fixed argument "1" behind a non-cancelable dialog. A
     * successful reply replaces the spinner's adapter with the placeholder followed by the
     * server's states.
     */
    public void GetNeetStateMaster() {
        if (isConnected()) {
            Call<List<StateMasterModel>> call = ApiClient.getClient(getActivity()).create(ApiInterface.class).SubjectAppStateMaster("1");
            final ProgressDialog pd = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call.enqueue(new Callback<List<StateMasterModel>>() {
                @Override
                public void onResponse(Call<List<StateMasterModel>> call, Response<List<StateMasterModel>> response) {
                    try {
                        pd.dismiss();
                        if (response.isSuccessful()) {
                            stateMasterModelList= new ArrayList<>();
                            // An empty reply still sets a new adapter holding only the
                            // placeholder. A null body throws and is caught below, leaving the
                            // initial placeholder adapter in place.
                            if(response.body().size()!=0) {
                                stateMasterModel = new StateMasterModel();
                                stateMasterModel.setStateId("0");
                                stateMasterModel.setStateName("Select State");
                                stateMasterModelList.add(stateMasterModel);
                                // The server's states come after the placeholder, so position 0 is
                                // always "Select State" and real states start at position 1.
                                stateMasterModelList.addAll(response.body());
                                MyAdapter a = new MyAdapter(stateMasterModelList);
                                spn_statename.setAdapter(a);
                            }
                            else
                            {
                                stateMasterModel = new StateMasterModel();
                                stateMasterModel.setStateId("0");
                                stateMasterModel.setStateName("Select State");
                                stateMasterModelList.add(stateMasterModel);
                                MyAdapter a = new MyAdapter(stateMasterModelList);
                                spn_statename.setAdapter(a);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<List<StateMasterModel>> call, Throwable t) {
                    pd.dismiss();
                    // A failed call leaves the initial single-placeholder adapter in place, so no
                    // state can be chosen and the state check blocks registration.
                    Toast.makeText(getContext()," Failed",Toast.LENGTH_LONG).show();
                }
            });
        } else {

            Toast.makeText(getContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();

        }
    }
}
