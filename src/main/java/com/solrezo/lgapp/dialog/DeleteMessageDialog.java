/*
 * Confirms deleting a message with Yes and No buttons and reports back the position it was opened
 * for. onAttach binds the host activity as DeleteMessageListener, onCreateDialog stores "position"
 * from the arguments, and the Yes handler sends that stored value through
 * onDeleteMessageConfirmed. No dismisses without a callback.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class DeleteMessageDialog extends androidx.fragment.app.DialogFragment
        implements BooleanFlags {

    public interface DeleteMessageListener {
        void onDeleteMessageConfirmed(int position);
    }


    /**
     * Bound in onAttach and used unchecked by the Yes handler, so attach must precede any click.
     */
    DeleteMessageListener callback;
    /**
     * Reads position at click time. onCreateDialog fills it before the dialog is built.
     */
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            callback.onDeleteMessageConfirmed(position);
        }
    };
    /**
     * Defaults to 0 when "position" is missing, because Bundle.getInt returns 0 for absent keys.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws ClassCastException if the host activity does not implement
            // DeleteMessageListener.
            callback = (DeleteMessageListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // Requires arguments to be set; a missing bundle makes getArguments() return null here.
        position = getArguments().getInt("position");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.label_delete));
        builder.setMessage(getText(R.string.label_delete_msg));
        builder.setPositiveButton(getText(R.string.action_yes), clickListener);
        builder.setNegativeButton(getText(R.string.action_no), null);
        return builder.create();
    }
}
