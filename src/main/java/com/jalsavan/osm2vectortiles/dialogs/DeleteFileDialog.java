/*
 * Builds a two-button alert in which "Yes" calls the static OfflineFileManager.deleteMap and "No"
 * dismisses this fragment, so no fragment state is needed to carry out the choice.
 */
package com.jalsavan.osm2vectortiles.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalsavan.osm2vectortiles.OfflineFileManager;

/**
 * Asks before the offline map is deleted; declining only dismisses.
 */
public class DeleteFileDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder takes the fragment's context, so the dialog can only be built while the
        // fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Do you want to delete the offline map ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OfflineFileManager.deleteMap();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the fragment, and not only the AlertDialog, also removes the fragment
                // from its manager, so it is not shown again when the activity is recreated.
                dismiss();
            }
        });
        return builder.create();
    }
}
