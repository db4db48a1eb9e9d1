/*
 * Builds an AlertDialog that lists the titles from PickerOptions and routes the matching value of
 * the tapped entry to ImageSourceListener. The module is held only through a WeakReference, so
 * every callback receives whatever that reference still points to, which may be null. Choosing the
 * cancel value, pressing the negative button and cancelling the dialog all end in onCancelled.
 */
package com.torvilor.weimai.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.facebook.react.bridge.ReadableMap;
import com.torvilor.weimai.R;
import com.torvilor.weimai.ReactNatives.ModifyNickModule;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImageSourceDialog {
    @NonNull
    public static AlertDialog createSourceDialog(
            @Nullable final ModifyNickModule module,
            @NonNull final ReadableMap options,
            @Nullable final ImageSourceListener listener) {
        // The method returns null when the module has no activity, and no dialog is built.
        final Activity activity = module.getActivity();
        if (activity == null) {
            return null;
        }

        final WeakReference<ModifyNickModule> moduleRef = new WeakReference<>(module);

        PickerOptions pickerOptions = PickerOptions.fromMap(options);
        final List<String> titles = pickerOptions.getTitles();
        // titles and values are used as parallel lists: the tapped row index selects both the
        // title shown and the value that is routed.
        final List<String> values = pickerOptions.getValues();

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity,
                R.layout.list_item,
                titles);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity,
                module.getDialogThemeId());

        if (ReadableMapUtils.hasValue(options, "title")) {
            builder.setTitle(options.getString("title"));
        }

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String selectedValue = values.get(which);
                // A String switch compares with equals: photo, library and cancel go to their own
                // callbacks, and any other value reaches onOtherSelected unchanged.
                switch (selectedValue) {
                    case "photo":
                        listener.onPhotoSelected(moduleRef.get());
                        break;
                    case "library":
                        listener.onLibrarySelected(moduleRef.get());
                        break;
                    case "cancel":
                        listener.onCancelled(moduleRef.get());
                        break;
                    default:
                        listener.onOtherSelected(moduleRef.get(), selectedValue);
                        break;
                }
            }
        });

        // The negative button takes its label from the PickerOptions cancel button and reports
        // onCancelled before closing.
        builder.setNegativeButton(pickerOptions.cancelButton.title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancelled(moduleRef.get());
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Cancelling the dialog, for example with the back key, also reports onCancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(@NonNull final DialogInterface dialog) {
                listener.onCancelled(moduleRef.get());
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public interface ImageSourceListener {
        void onPhotoSelected(@Nullable ModifyNickModule module);
        void onOtherSelected(@Nullable ModifyNickModule module, String value);
        void onLibrarySelected(@Nullable ModifyNickModule module);
        void onCancelled(@Nullable ModifyNickModule module);
    }
}
