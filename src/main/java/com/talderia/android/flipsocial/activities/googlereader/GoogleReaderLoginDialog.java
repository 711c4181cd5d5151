package com.talderia.android.flipsocial.activities.googlereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderAuth;

/**
 * Login prompt for Google Reader, prefilled with the stored credentials, that reports its result
 * to the host activity.
 */
public class GoogleReaderLoginDialog extends DialogFragment {

	/*
	 * The activity that creates an instance of this dialog fragment must implement this interface in order to receive
	 *  event callbacks. Each method passes the DialogFragment in case the host needs to query it.
	 */
	public interface GoogleReaderLoginListener {
	    public void onDialogPositiveClick(DialogFragment dialog, String username, String password);
	    public void onDialogNegativeClick(DialogFragment dialog);
	}
	
	/**
	 * Set in onAttach; the button handlers assume it is non-null.
	 */
	GoogleReaderLoginListener _listener;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            _listener = (GoogleReaderLoginListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement GoogleReaderLoginListener");
        }
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    
	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    View v = inflater.inflate(R.layout.layout_google_reader_login_dialog, null);
	    final EditText username = (EditText) v.findViewById(R.id.google_reader_login_username);
	    final EditText password = (EditText) v.findViewById(R.id.google_reader_login_password);
	    
	    // Prefilled from GoogleReaderAuth so that a retry starts from the last stored values.
	    username.setText(GoogleReaderAuth.getUsername());
	    password.setText(GoogleReaderAuth.getPassword());
	    builder.setView(v)
	    // Add action buttons
	           .setPositiveButton(R.string.google_reader_login_submit, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	            	   // The raw field text is passed untrimmed and unchecked, leaving the host to
	            	   // decide what to do with empty values.
	            	   _listener.onDialogPositiveClick(GoogleReaderLoginDialog.this, username.getText().toString(), password.getText().toString());
	               }
	           })
	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // The dialog is cancelled before the host is told, and GoogleReaderActivity
	            	   // finishes itself in response.
	            	   GoogleReaderLoginDialog.this.getDialog().cancel();
	            	   _listener.onDialogNegativeClick(GoogleReaderLoginDialog.this);
	               }
	           });      
	    return builder.create();
	}
}
