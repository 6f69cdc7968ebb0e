/*
 * Asks the user to confirm a deletion with Yes and No buttons and echoes back the list position it
 * was opened for. onAttach binds the host activity as DeleteConfirmListener; onCreateDialog copies
 * "position" from the arguments into a field, and the Yes handler passes that field to
 * onDeleteConfirmed. No has no handler, so it only closes the dialog.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class DeleteConfirmDialog extends androidx.fragment.app.DialogFragment
        implements BooleanFlags {

    public interface DeleteConfirmListener {
        void onDeleteConfirmed(int position);
    }


    /**
     * Set in onAttach; the Yes handler calls it without a null check.
     */
    DeleteConfirmListener callback;
    /**
     * Reads the field position at click time. The field is set in onCreateDialog before the dialog can be
     * shown.
     */
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            callback.onDeleteConfirmed(position);
        }
    };
    /**
     * Stays 0 if the arguments lack "position", since Bundle.getInt defaults to 0.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DeleteConfirmListener fails here with a
            // ClassCastException.
            callback = (DeleteConfirmListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // getArguments() must hold a bundle at this point, so the caller has to call setArguments
        // before showing the dialog.
        position = getArguments().getInt("position");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.label_delete));
        builder.setMessage(getText(R.string.label_delete_comment));
        builder.setPositiveButton(getText(R.string.action_yes), clickListener);
        builder.setNegativeButton(getText(R.string.action_no), null);
        return builder.create();
    }
}
