/*
 * Lets the user accept or reject a friend request at a given list position, using a titled two-row
 * list with no buttons. onAttach binds the host activity as FriendRequestListener; onCreateDialog
 * reads "position" into a field, then the row handler forwards that field to onAccept or onReject
 * depending on the tapped row.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class FriendRequestDialog extends DialogFragment
        implements BooleanFlags {

    public interface FriendRequestListener {
        public void onAccept(int position);
        public void onReject(int position);

    }


    /**
     * Set from the host activity in onAttach and called from the row handler.
     */
    FriendRequestListener listener;
    /**
     * Position of the request, read from the arguments; 0 when the key is missing.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // ClassCastException here means the host activity does not implement
            // FriendRequestListener.
            listener = (FriendRequestListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        position = args.getInt("position");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.label_friend_request_dialog_title));
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        // Accept is added first so it is row 0; reject is row 1.
        adapter.add(getString(R.string.action_accept));
        adapter.add(getString(R.string.action_reject));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        listener.onAccept(position);
                        break;
                    // Every row other than 0 counts as a reject; with the two rows added above
                    // that is only row 1.
                    default:
                        listener.onReject(position);
                }
            }
        });
        return builder.create();
    }

}
