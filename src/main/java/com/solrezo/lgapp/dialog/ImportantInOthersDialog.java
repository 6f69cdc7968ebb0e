/*
 * Shows a single-choice list of nine labels about what matters in others, with OK and Cancel,
 * preselecting the index given under "position" in the arguments. onAttach keeps the host activity
 * as ImportantInOthersListener, and on OK clickListener reads the checked row from the dialog's
 * list and passes that index on. Cancel has no handler, so nothing is reported. The host must
 * implement the interface and set the arguments before the dialog is created.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class ImportantInOthersDialog extends DialogFragment
        implements BooleanFlags {

    public interface ImportantInOthersListener {
        public void onImportanceSelected(int position);
    }

    /**
     * Set in onAttach; the OK handler calls it, so attach must come first.
     */
    ImportantInOthersListener listener;
    private int selectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with ClassCastException if the host does not implement
            // ImportantInOthersListener.
            listener = (ImportantInOthersListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            ListView lw = ((AlertDialog)dialog).getListView();
            // Read at click time from the list, since the builder gets a null item listener; the
            // value is the row index 0 to 8, or ListView.INVALID_POSITION (-1) if nothing is
            // checked.
            int checkedItem = lw.getCheckedItemPosition();
            listener.onImportanceSelected(checkedItem);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The array order defines the indexes the host receives: label 0 is row 0 through label 8
        // at row 8.
        String[] important_in_others = {getText(R.string.important_in_others_0).toString(), getText(R.string.important_in_others_1).toString(), getText(R.string.important_in_others_2).toString(), getText(R.string.important_in_others_3).toString(), getText(R.string.important_in_others_4).toString(), getText(R.string.important_in_others_5).toString(), getText(R.string.important_in_others_6).toString(), getText(R.string.important_in_others_7).toString(), getText(R.string.important_in_others_8).toString()};
        Bundle args = getArguments();
        // Bundle.getInt returns 0 for a missing key, so the first label is preselected by default.
        selectedPosition = args.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_important_in_others));
        builder.setSingleChoiceItems(important_in_others, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }
}
