/*
 * Lets the user pick one of five nearby-distance options with OK and Cancel. The arguments carry a
 * raw "distance" value, which onCreateDialog maps to a row to preselect; on OK, clickListener
 * reports the checked row index, not a distance, to the NearbyDistanceListener bound in onAttach.
 * The host therefore converts between values and rows in both directions, and Cancel reports
 * nothing.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class NearbyDistanceDialog extends DialogFragment
        implements BooleanFlags {

    public interface NearbyDistanceListener {
        public void onDistanceSelected(int position);
    }

    /**
     * Host activity bound in onAttach and called from clickListener.
     */
    NearbyDistanceListener listener;
    /**
     * Raw value from the arguments; used only to choose the preselected row.
     */
    private int distance;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NearbyDistanceListener so we can send events to the host
            listener = (NearbyDistanceListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            ListView lw = ((AlertDialog)dialog).getListView();
            int checkedItem = lw.getCheckedItemPosition();
            // The listener gets the row index 0 to 4; for example choosing the fourth label sends
            // 3, which the host must map back to its value.
            listener.onDistanceSelected(checkedItem);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Five labels whose order must match the value-to-row mapping in the switch below.
        String[] distances = new String[5];
        distances[0] = getText(R.string.dialog_nearby_0).toString();
        distances[1] = getText(R.string.dialog_nearby_1).toString();
        distances[2] = getText(R.string.dialog_nearby_2).toString();
        distances[3] = getText(R.string.dialog_nearby_3).toString();
        distances[4] = getText(R.string.dialog_nearby_4).toString();

        Bundle args = getArguments();
        // A missing key yields 0, which the switch treats like any unlisted value.
        distance = args.getInt("distance");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.title_dialog_nearby));

        int selectedDistance;
        // Only the exact values 50, 100, 250, 500 and 1000 select rows 0 to 4; e.g. 250 preselects
        // row 2, while 0 or 300 fall to the default and preselect row 0.
        switch (distance){
            case 50:
                selectedDistance = 0;
                break;
            case 100:
                selectedDistance = 1;
                break;
            case 250:
                selectedDistance = 2;
                break;
            case 500:
                selectedDistance = 3;
                break;
            case 1000:
                selectedDistance = 4;
                break;
            default:
                selectedDistance = 0;
        }

        builder.setSingleChoiceItems(distances, selectedDistance, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        return builder.create();
    }
}
