/*
 * Runs the sign-up screen: it fills a country spinner whose first slot is a prompt, preselects the
 * country nearest the device's last known location, checks the form, and sends it through the
 * activity's API with itself as the Retrofit callback. The country list is loaded in
 * onCreate(Bundle) before onCreateView builds the spinner from it, and each spinner position is
 * one ahead of its index in that list. A click disables the register button until onResponse or
 * onFailure re-enables it and shows the result in the info text. After a successful sign-up,
 * closing the dialog hands the entered email to the host activity's listener.
 */
package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jtv.android.api.JtvApi;
import com.jtv.android.models.AuthResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.dradelio.android.activities.AppActivity;
import net.dradelio.android.data.CountryProvider;
import net.dradelio.android.fragments.main.login.LoginSelectorFragment.LoginMethodListener;
import net.dradelio.pro.R;

import java.util.Arrays;
import java.util.List;

public class RegisterFragment extends Fragment implements Callback<AuthResponse> {
    @BindView(R.id.ct) EditText editMail;
    @BindView(R.id.cs) EditText editFullName;
    @BindView(R.id.cp) EditText editPassword;
    @BindView(R.id.cq) EditText editPassword1;
    @BindView(R.id.ji) TextView textInfo;
    @BindView(R.id.c3) Spinner country;
    @BindView(R.id.b4) Button buttonRegister;
    private JtvApi api;
    private LoginMethodListener listener;
    /**
     * Loaded once in onCreate(Bundle); entry i here is shown at spinner position i+1.
     */
    private List<CountryProvider.Country> countries;
    private FirebaseAnalytics analytics;
    private CountryAdapter countryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bc, container, false);
        ButterKnife.bind(this, view);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // The host must be an AppActivity, since the API object is taken from it.
        api = ((AppActivity)getActivity()).getApi();
        // One slot longer than the country list because slot 0 holds the prompt; 3 countries give
        // 4 entries. countries is assigned in onCreate(Bundle) and must be set before this runs.
        String[] adapterCountries = new String[countries.size()+1];
        // Slot 0 is the prompt text, which CountryAdapter hides from the open list and greys out
        // in the closed spinner.
        adapterCountries[0] = getString(R.string.gh);
        for (int i=0; i<countries.size(); i++)
            adapterCountries[i+1] = countries.get(i).getName();
        countryAdapter = new CountryAdapter(getContext(), adapterCountries);
        country.setAdapter(countryAdapter);
        // May ask for location permission instead of selecting; onRequestPermissionsResult then
        // calls this again once both grants arrive.
        selectNearestCountry();
        return view;
    }

    @SuppressWarnings({"MissingPermission"})
    private void selectNearestCountry() {
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Asks for permission only when both fine and coarse are missing; either one is enough to
        // go on and read a location.
        if( (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        ) {
            requestLocationPermission();
        } else {
            // A cached network fix is tried first and GPS second; with neither, the spinner keeps
            // the prompt selected.
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation==null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastLocation==null) return;
            }
            Log.d("Location", "onSuccess: latitude=" + lastLocation.getLatitude() + "  longitude=" + lastLocation.getLongitude());
            CountryProvider.Country nearest = null;
            double diff = Double.MAX_VALUE;
            int index = -1;
            for (int i=0; i<countries.size(); i++){
                // The score is the sum of the latitude and longitude differences in degrees. With
                // the device at (10, 20), a country at (12, 21) scores 3 and one at (9, 25) scores
                // 6, so the first wins; on a tie the earlier list entry stays because the test is
                // strict.
                double dist = Math.abs(countries.get(i).getLatitude()-lastLocation.getLatitude()) + Math.abs(countries.get(i).getLongitude()-lastLocation.getLongitude());
                if ((nearest==null) || (dist < diff)) {
                    nearest = countries.get(i);
                    diff = dist;
                    index = i;
                }
            }
            // index stays -1 only when the country list is empty.
            if (index>=0) {
                country.setSelection(index + 1);  // *** +1 because there is a first empty element
                countryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests only when lacksLocationPermission() returns true and neither permission needs a
     * rationale; otherwise nothing is asked. Request code 258 must match the case in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        Log.d("Location", "getDeviceLocationPermissions");
        if (lacksLocationPermission()) {
            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    !shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("Location", "getDeviceLocationPermissions: requesting now");
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                        258
                );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Location", "onRequestPermissionsResult: " + Arrays.toString(permissions) + "  " + Arrays.toString(grantResults) );
        switch (requestCode) {
            case 258:
                // Both grants must come back, in the order requested (coarse, then fine); a
                // coarse-only grant leaves the selection unchanged.
                if( (grantResults.length > 1) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                    (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                )   selectNearestCountry();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement LoginMethodListener fails here at attach time.
        if (context instanceof LoginMethodListener) {
            listener = (LoginMethodListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLoginMethodSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which sizes and fills the spinner from this list.
        countries = CountryProvider.getCountries(getContext());
    }

    @Override
    public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
        // Re-enabled first, so every outcome, server errors included, lets the user submit again.
        buttonRegister.setEnabled(true);
        if (response.isSuccessful()){
            // Status -1 and 1 map to fixed messages; any other status shows the server's own
            // message text.
            switch (response.body().status) {
                case -1:
                    textInfo.setText(R.string.bs);
                    textInfo.setTextColor(Color.RED);
                    break;
                case 1:
                    textInfo.setText(R.string.d9);
                    textInfo.setTextColor(Color.GREEN);
                    analytics.logEvent("sign_up", new Bundle());
                    // The dialog needs the activity, which is gone once the user has left this screen.
                    if (getActivity() != null) showSuccessDialog();
                    break;
                default:
                    textInfo.setText(response.body().message);
                    textInfo.setTextColor(Color.RED);
                    break;
            }
        } else {
            // A non-2xx HTTP answer; calls that got no response at all go to onFailure instead.
            textInfo.setText(R.string.cb);
            textInfo.setTextColor(Color.RED);
        }
    }

    private void showSuccessDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dq)
                .setMessage(R.string.gg)
                .setPositiveButton(R.string.ej, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on any dismissal, by the button or otherwise, and passes the email
                        // text as it reads when the dialog closes.
                        listener.onRegistered(editMail.getText().toString());
                    }
                });
        dialogBuilder.show();
    }

    @Override
    public void onFailure(Call<AuthResponse> call, Throwable t) {
        // Same recovery as onResponse: an error message plus a re-enabled button.
        textInfo.setText(R.string.bz);
        textInfo.setTextColor(Color.RED);
        buttonRegister.setEnabled(true);
    }

    @OnClick(R.id.b4)
    public void onClickRegister() {
        // validateInput returns true only with a real country chosen, so the position minus one
        // below is at least 0.
        if (validateInput()){
            //noinspection ConstantConditions
            api.register(
                    editMail.getText().toString(),
                    editPassword.getText().toString(),
                    editFullName.getText().toString(),
                    countries.get(country.getSelectedItemPosition()-1).getCode(),  // *** -1 because there is a first empty element on the list
                    this
            );
            // Disabled after the call is queued so repeated taps cannot send duplicate sign-ups;
            // both callbacks turn it back on.
            buttonRegister.setEnabled(false);
        }
    }

    private boolean validateInput() {
        // The checks form one else-if chain, so only the first failing field gets an error, and
        // the passwords are checked only after email and country pass.
        boolean result = true;
        String str = editMail.getText().toString();
        if (str.length()==0){
            editMail.setError(getString(R.string.bq));
            editMail.requestFocus();
            result = false;
        } else if (str.length()<4) {
            editMail.setError(getString(R.string.bu));
            editMail.requestFocus();
            result = false;
        } else if (str.length()>128) {
            editMail.setError(getString(R.string.bt));
            editMail.requestFocus();
            result = false;
        } else if (!str.contains(".") || !str.contains("@") || (str.indexOf('@')<3) || (str.lastIndexOf('.')<4)) {
            editMail.setError(getString(R.string.br));
            editMail.requestFocus();
            result = false;
        } else if (country.getSelectedItemPosition()<=0) {
            // Position 0 is the prompt; the error goes on the spinner's displayed TextView because
            // a Spinner has no setError of its own.
            TextView countryTextView = (TextView)country.getSelectedView();
            countryTextView.setError("Not selected");
            countryTextView.setTextColor(Color.RED);
            result = false;
        } else {
            str = editPassword.getText().toString();
            // A password needs five or more characters, and the confirmation must match exactly,
            // case included.
            if (str.length()<5) {
                editPassword.setError(getString(R.string.gt));
                editPassword.requestFocus();
                result = false;
            } else if (!editPassword1.getText().toString().equals(str))  {
                editPassword1.setError(getString(R.string.gs));
                editPassword1.requestFocus();
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        editMail.requestFocus();
    }

    /**
     * True only when both fine and coarse location are denied; either grant is enough for
     * selectNearestCountry.
     */
    public boolean lacksLocationPermission() {
        return (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity it has left.
        listener = null;
    }

    /**
     * Spinner adapter over plain names; in both overrides, position 0 is the prompt.
     */
    private class CountryAdapter extends ArrayAdapter<String> {

        public CountryAdapter(Context context, String[] objects) {
            super(context, R.layout.bv, R.id.eo, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            // Hides the prompt row in the open list so it cannot be picked; the other rows are set
            // VISIBLE explicitly because a recycled row may be one that was hidden.
            view.setVisibility(position>0 ? View.VISIBLE : View.GONE);
            return  view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(R.id.eo);
            // In the closed spinner the prompt shows grey and a chosen country white.
            textView.setTextColor(position>0 ? Color.WHITE : Color.GRAY);
            return view;
        }
    }
}
