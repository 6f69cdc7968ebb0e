package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

/**
 * Single-choice list of four report reasons; the index confirmed with OK goes to the host
 * activity.
 */
public final class ReportDialog extends androidx.fragment.app.DialogFragment implements BooleanFlags
{
    ReportListener listener;

    /**
     * The host activity must implement ReportListener, or attaching throws ClassCastException.
     */
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            listener = (ReportListener) activity;
        }
        catch (ClassCastException ignored)
        {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener reportClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            // checked position in the dialog's list view
            int position = ((androidx.appcompat.app.AlertDialog) dialog).getListView().getCheckedItemPosition();

            // The position is -1 if no row is checked; otherwise it is 0 to 3 in label order.
            listener.onReportReasonSelected(position);
        }
    };

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState)
    {
        String[] reasons = new String[]{
                getText(R.string.label_profile_report_0).toString(),
                getText(R.string.label_profile_report_1).toString(),
                getText(R.string.label_profile_report_2).toString(),
                getText(R.string.label_profile_report_3).toString()
        };

        // Taken from the arguments; a missing "position" reads as 0 and preselects the first
        // reason.
        int position = getArguments().getInt("position");

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.label_report_dialog_title));

        // single-choice list of reasons with the given position checked
        // No item click handler, so a tap only moves the check and the result is read when OK is
        // pressed.
        builder.setSingleChoiceItems(reasons, position, null);

        builder.setPositiveButton(getText(R.string.action_ok), reportClickListener);
        // Cancel has no handler, so the listener is not told.
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

    public interface ReportListener
    {
        /**
         * This method is called when the user selects the reason to report the content.
         * @param position reason selected
         */
        void onReportReasonSelected(int position);
    }
}
