// Stand-in for com.vansuita.pickimage.PickImageDialog (PickImage 2.0.2, support-library based and not served here).
// Own code: a small dialog whose button lets the user choose an image with ACTION_GET_CONTENT; the image is copied
// to a cache file and the host activity, when it is an IPickResult, gets a PickResult with that file's path.
package com.vansuita.pickimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageDialog extends DialogFragment {

    private static final int REQUEST_PICK = 7301;

    /**
     * The setup argument is ignored here, whereas the real library builds the dialog from it,
     * including its title and which pick sources it offers.
     */
    public static PickImageDialog on(FragmentManager fm, PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.show(fm, PickImageDialog.class.getSimpleName());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getContext());
        title.setText("Choose an image");
        title.setTextSize(18);
        layout.addView(title);
        // Only a gallery button is offered, whereas the real dialog also offers the camera by
        // default.
        Button gallery = new Button(getContext());
        gallery.setText("Gallery");
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
            }
        });
        layout.addView(gallery);
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                requireContext().getContentResolver().getType(data.getData()));
        File file = new File(requireContext().getCacheDir(), "picked_image." + (extension == null ? "jpg" : extension));
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("PickImageDialog", "cannot copy the picked image", e);
            dismiss();
            return;
        }
        if (getActivity() instanceof IPickResult) {
            ((IPickResult) getActivity()).onPickResult(new PickResult(file.getPath()));
        }
        dismiss();
    }
}
