/*
 * Offers three media sources in a plain list and sends the tapped one to the host activity as its
 * own callback. There is no OK button: tapping a row fires the callback and closes the dialog.
 * onAttach binds the activity as MediaPickerListener. onCreateDialog fills an ArrayAdapter whose
 * insertion order decides which callback each row calls.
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

public final class MediaPickerDialog extends DialogFragment implements BooleanFlags
{
    MediaPickerListener listener;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // An activity without MediaPickerListener makes attaching fail, so the row handler
            // never finds listener unset.
            listener = (MediaPickerListener) activity;
        }
        catch (ClassCastException ignored)
        {
            throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1);

        // The order here must match the switch below: row 0 is gallery, row 1 is camera, row 2 is
        // video gallery.
        adapter.add(this.getString(R.string.action_gallery));
        adapter.add(this.getString(R.string.action_camera));
        adapter.add(this.getString(R.string.action_video_gallery));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                // which is the index of the tapped row; any value other than 0 or 1, including 2,
                // goes to the video gallery callback.
                switch (which)
                {
                    case 0:
                        listener.onGallerySelected();
                        break;
                    case 1:
                        listener.onCameraSelected();
                        break;
                    default:
                        listener.onVideoGallerySelected();
                        break;
                }
            }
        });

        return builder.create();
    }

    public interface MediaPickerListener
    {
        void onGallerySelected();
        void onCameraSelected();
        void onVideoGallerySelected();
    }
}
