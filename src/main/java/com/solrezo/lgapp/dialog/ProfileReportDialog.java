/*
 * Asks for a reason to report a profile, as a single-choice list of three reasons with OK and
 * Cancel. onCreateDialog reads the target "position" and an initial "reason" from the arguments,
 * preselecting that reason; on OK, clickListener sends the stored position together with the row
 * now checked to the ProfileReportListener bound in onAttach. Cancel sends nothing.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class ProfileReportDialog extends androidx.fragment.app.DialogFragment
        implements BooleanFlags {

    public interface ProfileReportListener {
        void onReportReasonSelected(int position, int reason);
    }

    /**
     * Host activity set in onAttach; used unchecked by the OK handler.
     */
    ProfileReportListener callback;
    /**
     * List position of the reported profile, taken from "position"; passed back unchanged as the
     * first callback argument.
     */
    private int targetPosition = 0;
    /**
     * Only the initial selection; the callback reports the checked row, not this field.
     */
    private int reason = 0;
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView lw = ((AlertDialog)dialog).getListView();
            int checkedItem = lw.getCheckedItemPosition();
            // The reason sent is the checked row index 0 to 2, in the order of reason_list.
            callback.onReportReasonSelected(targetPosition, checkedItem);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Instantiate the ProfileReportListener so we can send events to the host
            callback = (ProfileReportListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        String[] reason_list = {getText(R.string.label_profile_report_0).toString(),
                getText(R.string.label_profile_report_1).toString(),
                getText(R.string.label_profile_report_2).toString()};
        Bundle args = getArguments();
        targetPosition = args.getInt("position");
        // With no "reason" key the first reason is preselected, as the explicit default is 0.
        reason = args.getInt("reason", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.label_report_dialog_title));
        builder.setSingleChoiceItems(reason_list, reason, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        return builder.create();
    }
}
