/*
 * Lets the user choose one of seven "looking for" options from a single-choice list, with the
 * "position" argument checked at the start. onAttach binds the host activity as
 * LookingForListener. onCreateDialog builds the list and the OK and Cancel buttons. Pressing OK
 * runs positiveClickListener, which reads the checked row and passes its index on. Cancel sends
 * nothing.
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

public final class LookingForDialog extends DialogFragment implements BooleanFlags
{
    LookingForListener listener;

    /**
     * Holds the index checked at the start, copied from the arguments in onCreateDialog; the index
     * sent back is read from the list instead.
     */
    private int selectedPosition = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Attaching to an activity without LookingForListener throws, so listener is always
            // set by the time a click can happen.
            listener = (LookingForListener) activity;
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
            // The cast works because the builder below makes a framework AlertDialog; the result
            // is -1 when no row is checked.
            int resultPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            listener.onLookingForSelected(resultPosition);
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Seven entries, at indices 0 to 6; reordering or inserting entries changes what an
        // already stored position refers to.
        String[] lookingfor = new String[] {
                getText(R.string.you_looking_0).toString(),
                getText(R.string.you_looking_1).toString(),
                getText(R.string.you_looking_2).toString(),
                getText(R.string.you_looking_3).toString(),
                getText(R.string.you_looking_4).toString(),
                getText(R.string.you_looking_5).toString(),
                getText(R.string.you_looking_6).toString()
        };

        // If the key is absent this is 0, which checks the first entry.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_you_looking));
        builder.setSingleChoiceItems(lookingfor, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveClickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface LookingForListener
    {
        void onLookingForSelected(int position);
    }
}
