/*
 * Offers a single report row for the user at the position given in the arguments and, when tapped,
 * passes that position to onReport on the host activity bound in onAttach. onCreateDialog must
 * store the position before the row handler can read it.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class ReportUserDialog extends androidx.fragment.app.DialogFragment
        implements BooleanFlags {

    public interface ReportUserListener {
        void onReport(int position);
    }


    /**
     * Host activity set in onAttach; called directly by the row handler.
     */
    ReportUserListener callback;
    /**
     * Position from the arguments' "position" key, defaulting to 0 if absent.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails with ClassCastException if the host activity does not implement
            // ReportUserListener.
            callback = (ReportUserListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        position = getArguments().getInt("position");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        adapter.add(getString(R.string.action_report));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only row 0 is added, so only it reaches onReport with the stored position.
                switch (which){
                    case 0:
                        callback.onReport(position);
                        break;

                }
            }
        });
        return builder.create();
    }
}
