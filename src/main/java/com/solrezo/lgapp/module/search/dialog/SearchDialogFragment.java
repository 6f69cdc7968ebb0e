/*
 * Builds a people-search dialog and, on OK, collects its filters into a Bundle of strings for the
 * target fragment. Checkboxes switch the query field and the country and province spinners on and
 * off. Country names load through a CountryLoader callback. Picking a country creates a fresh
 * ProvinceLoader whose callback fills the province spinner. Seekbars for age range and distance
 * update their labels as they move. On OK every filter is written under a fixed key, with a
 * disabled filter sent as "0" or as an empty query, and the target fragment must implement
 * SubmitListener because it is cast without a check.
 */
package com.solrezo.lgapp.module.search.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.core.location.CountryLoader;
import com.solrezo.lgapp.core.location.ProvinceLoader;
import com.solrezo.lgapp.core.tabs.SpinnerHelper;
import com.solrezo.lgapp.module.search.model.PeopleSearchView;

import java.util.ArrayList;

public final class SearchDialogFragment extends androidx.fragment.app.DialogFragment implements BooleanFlags {

    /**
     * Before showing, callers must set a target fragment that implements SubmitListener, or the OK
     * handler fails on the cast.
     */
    public static SearchDialogFragment newInstance() {
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.setArguments(null);
        return fragment;
    }

    /**
     * Only forwards to the base implementation.
     */
    @Override
    public final void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    /**
     * Receives the Bundle built when OK is pressed; every value in it is a String.
     */
    public interface SubmitListener {
        void onSubmit(Bundle dialogOptions);
    }

    /**
     * countryLoader is created once per dialog build, while provinceLoader is replaced on each
     * country selection; the OK handler reads whichever instance is current.
     */
    CountryLoader countryLoader;
    ProvinceLoader provinceLoader;

    EditText queryInput;
    CheckBox queryEnableCheck;
    CheckBox usersOnlineCheck;

    CheckBox countryEnableCheck;
    Spinner countrySpinner;

    CheckBox provinceEnableCheck;
    Spinner provinceSpinner;

    CheckBox maleCheck;
    CheckBox femaleCheck;

    Spinner sexOrientationSpinner;
    Spinner lookForSpinner;

    CrystalRangeSeekbar ageRangeSeekbar;
    TextView minAgeText;
    TextView maxAgeText;

    CrystalSeekbar distanceSeekbar;
    TextView distanceText;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Every findViewById below must match an id inside this view, or the later calls on the
        // returned view fail.
        final View customView = new PeopleSearchView(getContext());

        queryInput = customView.findViewById(R.id.etxtQuery);
        queryEnableCheck = customView.findViewById(R.id.chkQueryEnable);
        usersOnlineCheck = customView.findViewById(R.id.chkUsersOnline);

        countrySpinner = customView.findViewById(R.id.spCountry);
        countryEnableCheck = customView.findViewById(R.id.chkCountryEnable);

        provinceSpinner = customView.findViewById(R.id.spProvince);
        provinceEnableCheck = customView.findViewById(R.id.chkProvinceEnable);

        maleCheck = customView.findViewById(R.id.chkMale);
        femaleCheck = customView.findViewById(R.id.chkFemale);

        sexOrientationSpinner = customView.findViewById(R.id.spSexOrientation);
        lookForSpinner = customView.findViewById(R.id.spLookFor);
        // The location spinners start disabled and become enabled only through their checkboxes.
        countrySpinner.setEnabled(false);
        provinceSpinner.setEnabled(false);


        queryEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                queryInput.setEnabled(b);
                // The text is cleared on every toggle, so a re-enabled field starts empty and a
                // disabled one has nothing left to send.
                queryInput.setText("");
            }
        });

        // Checking the country box also checks and enables the province box, and unchecking it
        // unchecks and disables the province box, so province can never be on while country is
        // off.
        countryEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                countrySpinner.setEnabled(b);
                provinceSpinner.setEnabled(b);
                // setChecked fires the province listener below, which sets the province spinner to
                // the same value already set here.
                provinceEnableCheck.setChecked(b);
                provinceEnableCheck.setEnabled(b);
            }
        });

        provinceEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                provinceSpinner.setEnabled(b);
            }
        });

        this.countryLoader = new CountryLoader();
        this.countryLoader.setCountryListener(new CountryLoader.OnCountryReceivedListener() {
            @Override
            public void onCountriesReceived(ArrayList countries) {
                // The callback may come off the UI thread, so the selection is posted to the
                // activity; if the fragment is detached, getActivity() returns null and the
                // resulting exception is caught and printed.
                SpinnerHelper.fillSpinner(getActivity(), countrySpinner, countryLoader.getCountryNames());
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // indexOf returns -1 when the name is not in the list.
                            countrySpinner.setSelection(countryLoader.getCountryNames().indexOf("España"));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Until countries arrive the list is empty and selections are ignored; after that,
                // position indexes the country list, which must be in the same order as the names
                // shown.
                if (countryLoader.getCountryList().size() > 0) {

                    // Replacing the loader on each pick means the OK handler reads province ids
                    // for the latest country chosen.
                    provinceLoader = new ProvinceLoader(countryLoader.getCountryList().get(position));
                    provinceLoader.setListener(new ProvinceLoader.OnProvincesReceivedListener() {
                        @Override
                        public void onProvincesReceived(ArrayList provinces) {
                            SpinnerHelper.fillSpinner(getActivity(), provinceSpinner, provinceLoader.getProvinceNames());
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The values sent for these two spinners are the selected positions in these arrays, not
        // their text.
        SpinnerHelper.fillSpinner(getActivity(), sexOrientationSpinner, R.array.sex_orientation);
        SpinnerHelper.fillSpinner(getActivity(), lookForSpinner, R.array.look_for);

        this.ageRangeSeekbar = customView.findViewById(R.id.rangeSeekbarAge);
        this.minAgeText = customView.findViewById(R.id.textAgeMin);
        this.maxAgeText = customView.findViewById(R.id.textAgeMax);

        this.ageRangeSeekbar.setOnRangeSeekbarChangeListener(new com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // The labels follow both thumbs while they are dragged.
                minAgeText.setText(String.valueOf(minValue));
                maxAgeText.setText(String.valueOf(maxValue));
            }
        });

        this.ageRangeSeekbar.setOnRangeSeekbarFinalValueListener(new com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
            }
        });

        this.distanceSeekbar = customView.findViewById(R.id.rangeSeekbarDistance);
        this.distanceText = customView.findViewById(R.id.txtDistanceValue);

        this.distanceSeekbar.setOnSeekbarChangeListener(new com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                // A value of 0 shows a fixed text instead of a bound; for example, 25 shows "<
                // 25".
                if (value.intValue() == 0) {
                    distanceText.setText(String.valueOf("Cualquier distancia"));
                } else {
                    distanceText.setText("< " + value);
                }
            }
        });

        this.distanceSeekbar.setOnSeekbarFinalValueListener(new com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number value) {
            }
        });

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        dialog.setTitle("Buscar Personas");
        dialog.setView(customView);
        dialog.setIcon(android.R.drawable.ic_menu_search);

        // Each filter is read from the views at the moment OK is pressed, and a new Bundle is
        // built on each press.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle options = new Bundle();

                // The query is sent only when its box is checked and the field holds at least one
                // character; otherwise an empty string is sent.
                if (queryEnableCheck.isChecked() && queryInput.getText() != null
                        && queryInput.getText().length() > 0) {
                    options.putString("query", queryInput.getText().toString());
                } else {
                    options.putString("query", "");
                }

                // Checkbox states are encoded as "1" for checked and "0" for unchecked.
                options.putString("userOnline", usersOnlineCheck.isChecked() ? "1" : "0");
                options.putString("male", maleCheck.isChecked() ? "1" : "0");
                options.putString("female", femaleCheck.isChecked() ? "1" : "0");

                if (countryEnableCheck.isChecked()) {
                    // The spinner shows country names, and the value sent is taken from the ids
                    // list at the same position. Both lists must share one order, and a selection
                    // of -1 would make get throw.
                    options.putString("countryId",
                            (String) countryLoader.getCountryIds().get(countrySpinner.getSelectedItemPosition()));

                } else {
                    // With country disabled, "0" is sent in place of an id.
                    options.putString("countryId", "0");
                }

                // Until the current loader's list arrives the spinner still shows the last
                // country's provinces, so no province is sent.
                if (countryEnableCheck.isChecked() && provinceEnableCheck.isChecked()
                        && !provinceLoader.getProvinceIds().isEmpty()) {
                    // The selected province position indexes the current loader's ids list, in the
                    // same order as the names the spinner shows.
                    options.putString("provinceId",
                            (String) provinceLoader.getProvinceIds().get(provinceSpinner.getSelectedItemPosition()));
                } else {
                    // "0" is also sent when province is off or when the current loader has no ids
                    // yet.
                    options.putString("provinceId", "0");
                }

                // Sends the index of the chosen entry in R.array.sex_orientation; for example, the
                // third entry sends "2".
                options.putString("sexOrientation",
                        String.valueOf(sexOrientationSpinner.getSelectedItemPosition()));

                options.putString("lookFor",
                        String.valueOf(lookForSpinner.getSelectedItemPosition()));

                // A selected minimum of 13 is sent as 12
                options.putString("minAge", (ageRangeSeekbar.getSelectedMinValue().intValue() == 13
                        ? Integer.valueOf(12) : ageRangeSeekbar.getSelectedMinValue()).toString());
                // The maximum age is sent exactly as the seekbar reports it, with no adjustment.
                options.putString("maxAge", ageRangeSeekbar.getSelectedMaxValue().toString());
                // The single-thumb seekbar reports its value through getSelectedMinValue, so 0
                // here matches the no-limit label shown above.
                options.putString("distance", distanceSeekbar.getSelectedMinValue().toString());
                ((SubmitListener) getTargetFragment()).onSubmit(options);
                // The dialog closes itself only after the listener has received the options.
                dismiss();
            }
        });

        // Cancel closes the dialog without calling the listener, so nothing is submitted.
        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The built AlertDialog is returned to DialogFragment, which shows it and manages its
        // lifecycle.
        return dialog.create();
    }
}
