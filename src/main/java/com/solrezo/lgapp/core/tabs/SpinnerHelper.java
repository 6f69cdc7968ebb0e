package com.solrezo.lgapp.core.tabs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * The Class SpinnerHelper.
 */
public final class SpinnerHelper
{

    /**
     * Sets the spinner resource.
     *
     * @param activity
     *            the activity
     * @param spinner
     *            the spinner
     * @param spinnerArrayResourceId
     *            the spinner array resource id
     */
    public static void fillSpinner(Activity activity, final Spinner spinner,
        final int spinnerArrayResourceId)
    {
        // Each row uses the platform's simple_spinner_dropdown_item layout.
        SpinnerHelper.setSpinnerResource(activity, spinner, spinnerArrayResourceId,
            android.R.layout.simple_spinner_dropdown_item);
    }


    /**
     * Sets the spinner resource.
     *
     * @param activity
     *            the activity
     * @param spinner
     *            the spinner
     * @param spinnerArrayResourceId
     *            the spinner array resource id
     * @param simpleSpinnerDropdownItem
     *            the simple spinner dropdown item
     */
    public static void setSpinnerResource(Activity activity, Spinner spinner, int spinnerArrayResourceId,
        int simpleSpinnerDropdownItem)
    {

        ArrayList<String> spinerData = new ArrayList<>();
        // This throws Resources.NotFoundException if the id names no string array. An empty array
        // gives an empty spinner.
        final String[] spinnerResources = activity.getResources().getStringArray(spinnerArrayResourceId);

        // Copying into an ArrayList gives the adapter a list it can later add to or remove from.
        for (int indx = 0; indx < spinnerResources.length; indx++)
        {
            spinerData.add(spinnerResources[indx]);
        }

        final ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(activity, simpleSpinnerDropdownItem,
            spinerData);

        // The adapter is set on the calling thread, so this overload must run on the UI thread,
        // unlike setSpinnerItems.
        spinner.setAdapter(provinceAdapter);

    }


    /**
     * Sets the spinner items.
     *
     * @param activity
     *            the activity
     * @param spinner
     *            the spinner
     * @param data
     *            the data
     */
    public static void fillSpinner(Activity activity, Spinner spinner, ArrayList<String> data)
    {
        setSpinnerItems(activity, spinner, data, android.R.layout.simple_spinner_dropdown_item);
    }


    /**
     * Sets the spinner items on the UI thread.
     *
     * @param activity
     *            the activity
     * @param spinner
     *            the spinner
     * @param data
     *            the data
     * @param simpleSpinnerDropdownItem
     *            the simple spinner dropdown item
     */
    public static void setSpinnerItems(Activity activity, Spinner spinner, ArrayList<String> data,
        int simpleSpinnerDropdownItem)
    {

        ArrayList<String> spinerData = new ArrayList<>();

        // data is copied, so later changes to the caller's list do not reach the adapter. Null
        // data throws NullPointerException here.
        spinerData.addAll(data);

        final ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(activity, simpleSpinnerDropdownItem,
            spinerData);

        // The adapter is built on the calling thread and only attached on the UI thread.
        // runOnUiThread runs the action at once when already on that thread.
        activity.runOnUiThread(() -> SpinnerHelper.setSpinnerAdapter(spinner, provinceAdapter));

    }


    /**
     * Sets the spinner adapter.
     *
     * @param spinner
     *            the spinner
     * @param provinceAdapter
     *            the province adapter
     */
    private static void setSpinnerAdapter(Spinner spinner, ArrayAdapter<String> provinceAdapter)
    {

        spinner.setAdapter(provinceAdapter);
    }

}
