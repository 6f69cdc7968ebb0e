/*
 * Presents a single-choice list of two gender labels with OK and Cancel, preselecting the index
 * passed in the arguments under "position". onAttach binds the host activity as GenderListener,
 * and on OK clickListener reads the list's checked row and passes that index on. Cancel closes the
 * dialog without calling the listener.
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

public final class GenderDialog extends DialogFragment implements BooleanFlags {

    public interface GenderListener {
        void onGenderSelected(int position);
    }

    /**
     * Host activity set in onAttach; clickListener uses it without a null check.
     */
    GenderListener listener;
    private int selectedPosition = 0;
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            ListView lw = ((AlertDialog) dialog).getListView();
            // The checked row is read from the dialog's list because no item listener is given to
            // the builder; the index is 0 for the first label, 1 for the second.
            int checkedItem = lw.getCheckedItemPosition();
            listener.onGenderSelected(checkedItem);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws ClassCastException if the host activity does not implement GenderListener.
            listener = (GenderListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] genders = {getText(R.string.label_male).toString(),
                getText(R.string.label_female).toString()};
        Bundle args = getArguments();
        // A missing "position" key gives 0, preselecting the first label; only 0 and 1 match a
        // row.
        selectedPosition = args.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.label_gender_select_title));
        builder.setSingleChoiceItems(genders, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }


}
