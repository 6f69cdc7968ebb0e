/*
 * Asks whether an image should come from the gallery or the camera, using a two-row list without
 * buttons or arguments. onAttach binds the host activity as ImageSourceChoiceListener, and the row
 * handler calls onGallerySelected for row 0 and onCameraSelected otherwise. No position or other
 * state is kept.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class ImageSourceChoiceDialog extends DialogFragment
        implements BooleanFlags {

    public interface ImageSourceChoiceListener {
        public void onGallerySelected();
         public void onCameraSelected();
    }

    /**
     * Bound in onAttach; the row handler calls it directly.
     */
    ImageSourceChoiceListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ImageSourceChoiceListener fails here with
            // ClassCastException.
            listener = (ImageSourceChoiceListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        // Gallery is added first so it is row 0; camera is row 1.
        adapter.add(getString(R.string.action_gallery));
        adapter.add(getString(R.string.action_camera));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        listener.onGallerySelected();
                        break;
                    // Any row but 0 is treated as the camera choice, which with two rows means row
                    // 1.
                    default:
                        listener.onCameraSelected();
                }
            }
        });
        return builder.create();
    }

}
