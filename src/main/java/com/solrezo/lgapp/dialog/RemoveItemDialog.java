/*
 * Shows a one-row remove menu for the list position given in the arguments and reports that
 * position to the RemoveItemListener bound in onAttach when the row is tapped. onCreateDialog
 * stores the position before building the list so the row handler can read it.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class RemoveItemDialog extends androidx.fragment.app.DialogFragment
        implements BooleanFlags {

    public interface RemoveItemListener {
        void onRemove(int position);
    }


    /**
     * Bound in onAttach and called from the row handler.
     */
    RemoveItemListener callback;
    /**
     * Read from "position" in onCreateDialog; 0 when the key is absent.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws ClassCastException if the host activity does not implement
            // RemoveItemListener.
            callback = (RemoveItemListener) activity;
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
        adapter.add(getString(R.string.action_remove));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only row 0 exists, so a tap there calls onRemove; other indexes do nothing.
                switch (which){
                    case 0:
                        callback.onRemove(position);
                        break;

                }
            }
        });
        return builder.create();
    }
}
