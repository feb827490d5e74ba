/*
 * Shows an alert telling the user that the offline map is corrupted, with a single Ok button that
 * dismisses this dialog fragment.
 */
package com.jalsavan.osm2vectortiles.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class FileCorruptedDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Offline map is corrupted, please download it again ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing through the fragment removes the DialogFragment itself, not only the
                // dialog window.
                dismiss();
            }
        });
        return builder.create();
    }
}
