/*
 * Asks the user to confirm blocking the account named by the "blockUsername" argument, and sends
 * only the confirmation back to the host activity. onAttach binds the activity as the
 * BlockUserListener. onCreateDialog builds the alert from the arguments, and the positive button's
 * listener calls onBlockConfirmed. Cancel closes the dialog without any callback.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class BlockUserDialog extends androidx.fragment.app.DialogFragment implements BooleanFlags
{
    BlockUserListener listener;
    private String username;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // An activity that does not implement BlockUserListener fails here, when the fragment
        // attaches, instead of later on a click.
        try
        {
            listener = (BlockUserListener) activity;
        }
        catch (ClassCastException ignored)
        {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener blockClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public final void onClick(DialogInterface dialog, int id)
        {
            listener.onBlockConfirmed();
        }
    };

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState)
    {
        // Arguments must be set before the dialog is shown; if the key is missing, the name is
        // null and is printed as "null".
        username = getArguments().getString("blockUsername");

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // For username "sam", the title is the block label followed by " @sam?", and the message
        // names "@sam" twice.
        builder.setTitle(getText(R.string.label_block) + " @" + username + "?");
        builder.setMessage("@" + username + " " + getText(R.string.label_block_msg) + " @" + username + ".");
        builder.setPositiveButton(getText(R.string.action_block), blockClickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface BlockUserListener
    {
        /**
         * When the user decides to block another user this method should be called to indicate that the action should be done.
         */
        void onBlockConfirmed();
    }
}
