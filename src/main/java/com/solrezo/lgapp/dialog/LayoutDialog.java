package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import com.solrezo.lgapp.R;

/**
 * Layout picker for a page's lists. The host activity gets the chosen row with its background
 * colour, lines of text and columns, and hands them to the page.
 */
public final class LayoutDialog extends DialogFragment {

    public interface FragmentActions {
        void onLayoutChanged(int index, int itemBackground, int lines, int columns);
    }

    // One entry a row of R.array.layout_options.
    private static final int[] BACKGROUNDS = {Color.WHITE, Color.WHITE, Color.LTGRAY};
    private static final int[] LINES = {2, 2, 1};
    /**
     * A row index selects from all three arrays, so every row of R.array.layout_options needs an
     * entry in each. Row 2 gives light grey, 1 line, 4 columns.
     */
    private static final int[] COLUMNS = {3, 2, 4};

    FragmentActions listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentActions, or this cast throws.
        listener = (FragmentActions) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.title_dialog_layout));
        // The "index" argument preselects the layout in use.
        builder.setSingleChoiceItems(R.array.layout_options, getArguments().getInt("index"), null);
        builder.setPositiveButton(getText(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The null listener on the rows leaves the choice to be read here when OK is
                // pressed; Cancel reports nothing.
                int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                listener.onLayoutChanged(index, BACKGROUNDS[index], LINES[index], COLUMNS[index]);
            }
        });
        builder.setNegativeButton(getText(R.string.action_cancel), null);
        return builder.create();
    }
}
