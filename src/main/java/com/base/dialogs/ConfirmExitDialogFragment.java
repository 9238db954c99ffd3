/*
 * Builds the exit question as an AlertDialog. The host activity must be a Screen, because Yes
 * casts getActivity to Screen and leaves it to decide what leaving means.
 */
package com.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.raldelin.utils.Screen;
import com.test.R;

/**
 * Asks whether to leave; Yes hands this fragment to the activity's onConfirmExitDialog, No only
 * closes the dialog.
 */
public class ConfirmExitDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.confirm_exit)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					// The cast throws ClassCastException if this fragment is shown from an
					// activity that is not a Screen.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Screen) getActivity())
								.onConfirmExitDialog(ConfirmExitDialogFragment.this);
					}
				}).setNegativeButton(R.string.no, null).create();
	}
}
