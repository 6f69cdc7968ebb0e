/*
 * Offers a gallery-or-camera choice as a two-row list with no buttons, built on
 * AppCompatDialogFragment. onAttach binds the host activity as ImageSourceListener; tapping row 0
 * calls onGallerySelected and any other row calls onCameraSelected. The dialog reads no arguments
 * and keeps no selection state.
 */
package com.solrezo.lgapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class ImageSourcePickerDialog extends androidx.appcompat.app.AppCompatDialogFragment
        implements BooleanFlags {

    public interface ImageSourceListener {
        public void onGallerySelected();
        public void onCameraSelected();
    }

    /**
     * Host activity set in onAttach; used by the row handler without a null check.
     */
    ImageSourceListener callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws ClassCastException when the host does not implement ImageSourceListener.
            callback = (ImageSourceListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        // The add order sets the row indexes: gallery 0, camera 1.
        adapter.add(getString(R.string.action_gallery));
        adapter.add(getString(R.string.action_camera));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        callback.onGallerySelected();
                        break;
                    // Every non-zero row maps to the camera, so adding a third row would also call
                    // onCameraSelected.
                    default:
                        callback.onCameraSelected();
                }
            }
        });
        return builder.create();
    }
}
