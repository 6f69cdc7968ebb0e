/*
 * Shows a prompt with a button that opens the system location settings screen. When the user
 * returns from that screen, the app's location is updated and the hosting activity finishes with
 * RESULT_OK. Request code 1 links the launch in the click handler to the check in
 * onActivityResult. setRetainInstance keeps the fragment instance across configuration changes.
 */
package com.solrezo.lgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;

public final class LocationSettingsFragment extends Fragment implements BooleanFlags {
	Button openSettingsButton;
	
	TextView promptView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setRetainInstance(true);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_location, container, false);
	    
	    promptView = (TextView) rootView.findViewById(R.id.prompt);
		
	    openSettingsButton = (Button) rootView.findViewById(R.id.openSettings);
	    openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        		// Request code 1 must match the check in onActivityResult, or returning from
        		// settings does nothing.
        		startActivityForResult(i, 1);
            }
	    });
	    
	    return rootView;
	}
	
	@Override
	public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	
	@Override
	public final void onDetach() {
	    super.onDetach();
    }
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode is not checked, so any return from the settings screen triggers the update
		// and finish.
		if (requestCode == 1) {
			App.AppHolder.get().updateLocation();
			 
			// The empty intent carries no data; the caller receives only RESULT_OK.
			Intent returnIntent = new Intent();
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		} 
	}
}
