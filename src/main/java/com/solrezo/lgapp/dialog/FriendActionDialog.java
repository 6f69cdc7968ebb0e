/*
 * Offers a two-row menu, reply and remove, for the item at the position given in the arguments,
 * and sends the tapped row to the matching FriendActionListener method. onAttach binds the host
 * activity; onCreateDialog stores the position before building the list so the row handler can
 * read it later. The dialog has no buttons, only the rows.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class FriendActionDialog extends androidx.fragment.app.DialogFragment
        implements BooleanFlags {

    public interface FriendActionListener {
        public void onReply(int position);
        public void onRemove(int position);

    }


    /**
     * Bound in onAttach; both row actions call it with the stored position.
     */
    FriendActionListener callback;
    /**
     * Filled from "position" in onCreateDialog; 0 if the key is absent.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws ClassCastException when the host does not implement FriendActionListener.
            callback = (FriendActionListener) activity;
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
        // Row order here fixes the indexes the switch below relies on: reply is added first (0),
        // remove second (1).
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        adapter.add(getString(R.string.action_reply));
        adapter.add(getString(R.string.action_remove));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index; 0 calls onReply, 1 calls onRemove, and any other
                // value falls through with no call.
                switch (which){
                    case 0:
                        callback.onReply(position);
                        break;
                    case 1:
                        callback.onRemove(position);
                        break;
                }
            }
        });
        return builder.create();
    }
}
