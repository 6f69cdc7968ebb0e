/*
 * Presents eight relationship-status options in a single-choice list, with the item at the
 * "position" argument checked at the start. On OK, it passes the checked index to the host
 * activity. onAttach binds the activity as RelationshipStatusListener. onCreateDialog builds the
 * list, and positiveClickListener reads the checked row at the moment OK is pressed. Cancel closes
 * the dialog without calling the host.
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

public final class RelationshipStatusDialog extends DialogFragment implements BooleanFlags
{
    RelationshipStatusListener listener;

    /**
     * Set from the arguments in onCreateDialog and used only to choose the item checked at the
     * start; the returned value comes from the list.
     */
    private int selectedPosition = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Attaching to an activity that does not implement RelationshipStatusListener throws
            // here, so the click handler always has a listener.
            listener = (RelationshipStatusListener) activity;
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
            // This works only while the builder below is the framework AlertDialog.Builder; with
            // no row checked, the result is -1.
            int resultPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            listener.onRelationshipStatusSelected(resultPosition);
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Eight entries, at indices 0 to 7; the order must stay fixed, because positions already
        // saved refer to these slots.
        String[] relationshipstatus = new String[] {
                getText(R.string.relationship_status_0).toString(),
                getText(R.string.relationship_status_1).toString(),
                getText(R.string.relationship_status_2).toString(),
                getText(R.string.relationship_status_3).toString(),
                getText(R.string.relationship_status_4).toString(),
                getText(R.string.relationship_status_5).toString(),
                getText(R.string.relationship_status_6).toString(),
                getText(R.string.relationship_status_7).toString()
        };

        // 0 if the key is missing, so the first status starts out checked; -1 would open the list
        // with nothing checked.
        selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_relationship_status));
        // No item listener is set, so a tap only moves the check mark and does not close the
        // dialog.
        builder.setSingleChoiceItems(relationshipstatus, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), positiveClickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface RelationshipStatusListener
    {
        /**
         * position is an index from 0 to 7 into the status array, or -1 if nothing was checked.
         */
        void onRelationshipStatusSelected(int position);
    }
}
