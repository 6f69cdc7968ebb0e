/*
 * Shows ten political-view options as a single-choice list, with the item at the "position"
 * argument checked at the start. When the user presses OK, it returns the checked index to the
 * host activity. onAttach binds the activity as PoliticalViewsListener. onCreateDialog builds the
 * list and the buttons, and positiveClickListener reads the list's current check at click time.
 * The array order therefore sets what each index means, both in the argument passed in and in the
 * value returned.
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

public final class PoliticalViewsDialog extends DialogFragment implements BooleanFlags
{
    PoliticalViewsListener listener;

    /**
     * Only the check at the start, copied from the arguments; the index sent back is read from the
     * list, not from this field.
     */
    private int selectedPosition = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Fails at attach time if the activity lacks PoliticalViewsListener, so the OK handler
            // can call listener directly.
            listener = (PoliticalViewsListener) activity;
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
            // The cast assumes the framework AlertDialog made below; if no row is checked, the
            // result is ListView.INVALID_POSITION (-1).
            int resultPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            listener.onPoliticalViewSelected(resultPosition);
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Ten entries, at indices 0 to 9, in the order the caller's positions expect.
        String[] politicalviews = new String[] {
                getText(R.string.political_views_0).toString(),
                getText(R.string.political_views_1).toString(),
                getText(R.string.political_views_2).toString(),
                getText(R.string.political_views_3).toString(),
                getText(R.string.political_views_4).toString(),
                getText(R.string.political_views_5).toString(),
                getText(R.string.political_views_6).toString(),
                getText(R.string.political_views_7).toString(),
                getText(R.string.political_views_8).toString(),
                getText(R.string.political_views_9).toString()
        };

        // A missing key reads as 0, which checks the first option.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_political_views));
        // Passing null as the item listener keeps taps from sending anything; the choice is only
        // read when OK is pressed.
        builder.setSingleChoiceItems(politicalviews, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveClickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface PoliticalViewsListener
    {
        /**
         * position is 0 to 9, or -1 if the list had no check when OK was pressed.
         */
        void onPoliticalViewSelected(int position);
    }
}
