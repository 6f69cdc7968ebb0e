/*
 * Lets the user pick one of six smoking-view options from a single-choice list, with the item at
 * the "position" argument checked at the start. onAttach binds the host activity as
 * SmokingViewsListener. onCreateDialog creates the list and the buttons, and pressing OK runs
 * positiveClickListener, which sends the checked index. The meaning of each index comes from the
 * order of the array.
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

public final class SmokingViewsDialog extends DialogFragment implements BooleanFlags
{
    SmokingViewsListener listener;

    /**
     * Initial check copied from the arguments; the index sent back is taken from the list, not
     * from this field.
     */
    private int selectedPosition = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host without SmokingViewsListener fails as soon as the fragment attaches.
            listener = (SmokingViewsListener) activity;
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
            // The cast relies on the framework AlertDialog built below; it gives -1 if the list
            // has no checked row.
            int resultPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            listener.onSmokingViewSelected(resultPosition);
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Six entries, at indices 0 to 5; changing the order changes what stored positions mean.
        String[] smokingviews = new String[] {
                getText(R.string.smoking_views_0).toString(),
                getText(R.string.smoking_views_1).toString(),
                getText(R.string.smoking_views_2).toString(),
                getText(R.string.smoking_views_3).toString(),
                getText(R.string.smoking_views_4).toString(),
                getText(R.string.smoking_views_5).toString()
        };

        // If "position" is absent, this is 0 and the first entry is checked.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_smoking_views));
        // A null item listener means taps only move the check mark; the result is read when OK is
        // pressed.
        builder.setSingleChoiceItems(smokingviews, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveClickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface SmokingViewsListener
    {
        /**
         * position is 0 to 5, or -1 if nothing was checked.
         */
        void onSmokingViewSelected(int position);
    }
}
