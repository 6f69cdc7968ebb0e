/*
 * Shows nine world-view options as a single-choice list, with the item at the "position" argument
 * checked at the start. When OK is pressed, it reports the checked index to the host activity.
 * onAttach binds the activity as WorldViewListener. onCreateDialog builds the list and the
 * buttons, and positiveClickListener reads the list's checked item at the moment of the click.
 * Cancel has no listener, so the host hears nothing when the user cancels.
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

public final class WorldViewDialog extends DialogFragment implements BooleanFlags
{
    WorldViewListener listener;

    /**
     * Used only to choose the item checked at the start; it is copied from the arguments, and the
     * result is read back from the list.
     */
    private int selectedPosition = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Fails on attach if the activity is not a WorldViewListener, so the OK handler never
            // needs a null check.
            listener = (WorldViewListener) activity;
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
            // The cast must match the framework AlertDialog created below; if no row is checked,
            // this returns ListView.INVALID_POSITION, which is -1.
            int resultPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            listener.onWorldViewSelected(resultPosition);
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Nine entries, at indices 0 to 8, whose order the positions passed in and sent back
        // depend on.
        String[] worldview = new String[] {
                getText(R.string.world_view_0).toString(),
                getText(R.string.world_view_1).toString(),
                getText(R.string.world_view_2).toString(),
                getText(R.string.world_view_3).toString(),
                getText(R.string.world_view_4).toString(),
                getText(R.string.world_view_5).toString(),
                getText(R.string.world_view_6).toString(),
                getText(R.string.world_view_7).toString(),
                getText(R.string.world_view_8).toString()
        };

        // A missing key yields 0, which checks the first world view.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_world_view));
        // Without an item listener, taps only move the check mark, and the choice is sent when OK
        // is pressed.
        builder.setSingleChoiceItems(worldview, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveClickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface WorldViewListener
    {
        /**
         * position is an index from 0 to 8 into the world-view array, or -1 if none was checked.
         */
        void onWorldViewSelected(int position);
    }
}
