/*
 * Shows a single-choice list of four "you like" options, with the item at the "position" argument
 * checked at the start. When OK is pressed, it returns the checked index to the host activity.
 * onAttach binds the activity as LikesListener. positiveClickListener reads the list's checked
 * item at click time, so the order of the array in onCreateDialog sets what each index means.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class LikesDialog extends DialogFragment implements BooleanFlags
{
    LikesListener listener;

    /**
     * Copy of the "position" argument, set in onCreateDialog and used only as the item checked at
     * the start; the result comes from the list itself.
     */
    private int selectedPosition = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            listener = (LikesListener) activity;
        }
        catch (ClassCastException ignored)
        {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            // This cast must match the framework AlertDialog built below; if nothing is checked,
            // the call returns ListView.INVALID_POSITION, which is -1.
            int resultPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            listener.onLikeSelected(resultPosition);
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String[] likes = new String[] {
                getText(R.string.you_like_0).toString(),
                getText(R.string.you_like_1).toString(),
                getText(R.string.you_like_2).toString(),
                getText(R.string.you_like_3).toString()
        };

        // A missing key gives 0, which checks the first item; -1 opens the list with nothing
        // checked.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_you_like));
        // With no item listener, a tap only moves the check mark, and the choice is sent only when
        // OK is pressed.
        builder.setSingleChoiceItems(likes, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveClickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface LikesListener
    {
        /**
         * position is an index from 0 to 3 into the options array, or -1 if none was checked.
         */
        void onLikeSelected(int position);
    }
}
