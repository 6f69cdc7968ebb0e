/*
 * Shows a single-choice list of six alcohol-view labels with OK and Cancel buttons, preselecting
 * the index passed in the arguments under "position". onAttach keeps the host activity as the
 * AlcoholViewListener, and on OK clickListener reads the list's checked row and hands that index
 * to it. Cancel has no handler, so the listener hears nothing then. The host must implement the
 * interface and set the arguments before the dialog is created.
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

public final class AlcoholViewsDialog extends DialogFragment
        implements BooleanFlags {

    public interface AlcoholViewListener {
        public void onAlcoholViewSelected(int position);
    }

    /**
     * Host activity bound in onAttach; clickListener dereferences it, so attach must have run
     * before any click.
     */
    AlcoholViewListener listener;
    private int selectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails fast here, with a
            // ClassCastException whose message starts with the activity's toString.
            listener = (AlcoholViewListener) activity;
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
            // The selection is read from the list at click time because no item listener is given
            // to the builder; if no row is checked this is ListView.INVALID_POSITION (-1) and is
            // passed on unchanged.
            int checkedItem = lw.getCheckedItemPosition();
            listener.onAlcoholViewSelected(checkedItem);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] alcohol_views = {getText(R.string.alcohol_views_0).toString(), getText(R.string.alcohol_views_1).toString(), getText(R.string.alcohol_views_2).toString(), getText(R.string.alcohol_views_3).toString(), getText(R.string.alcohol_views_4).toString(), getText(R.string.alcohol_views_5).toString()};
        Bundle args = getArguments();
        // Bundle.getInt returns 0 for a missing key, so without "position" the first label is
        // preselected; valid indexes are 0 to 5, in the order of the array above.
        selectedPosition = args.getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.account_alcohol_views));
        builder.setSingleChoiceItems(alcohol_views, selectedPosition, null);
        builder.setPositiveButton(getText(R.string.action_ok), clickListener);
        builder.setNegativeButton(getText(R.string.action_cancel), null);

        return builder.create();
    }

}
