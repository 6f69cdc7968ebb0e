/*
 * Shows a one-row reply menu for the list position given in the arguments; tapping the row calls
 * onReply on the host activity bound in onAttach with that position. onCreateDialog stores the
 * position first so the row handler can use it.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class ReplyDialog extends androidx.fragment.app.DialogFragment
        implements BooleanFlags {

    public interface ReplyListener {
        void onReply(int position);
    }


    /**
     * Bound in onAttach and used by the row handler.
     */
    ReplyListener callback;
    /**
     * Read from "position" in onCreateDialog; 0 when the key is missing.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws ClassCastException when the host does not implement ReplyListener.
            callback = (ReplyListener) activity;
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
        adapter.add(getString(R.string.action_reply));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The single row is index 0, which forwards the stored position to onReply; any
                // other index is ignored.
                switch (which){
                    case 0:
                        callback.onReply(position);
                        break;

                }
            }
        });
        return builder.create();
    }
}
