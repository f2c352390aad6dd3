/*
 * A progress dialog for deletes that cannot be cancelled and reuses the operations layout. The
 * constructor puts its listener into DeleteDialog's static progress slot, so the newest instance
 * gets the deleter's events. File name and count updates are posted to the UI thread, and a
 * finished event dismisses the dialog.
 */
package com.selvedex.gallery.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvedex.gallery.R;

import java.io.File;

public class DeleteProgressDialog {
    private TextView  fileNameText, filesInfoText, cancelText;
    private ProgressBar progressBar;
    private Dialog dialog;
    private Activity activity;
    public DeleteProgressDialog(Activity activity,String title){
        this.activity=activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.opertions_dialog);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        // The progressListener field is set before the constructor body runs, so a non-null
        // listener is registered. Any earlier registration is replaced.
        DeleteDialog.setProgressListener(progressListener);
        initViews();
    }
    private void initViews() {

        fileNameText = (TextView) dialog.findViewById(R.id.txtMediaName);
        filesInfoText = (TextView) dialog.findViewById(R.id.txtFilesInfo);
        cancelText = (TextView) dialog.findViewById(R.id.txtCancel);
        progressBar = (ProgressBar) dialog.findViewById(R.id.operationProgress);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    public void show() {
        // Avoids showing twice or showing on a finishing activity.
        if (!activity.isFinishing()&&!dialog.isShowing()) {
            dialog.show();
        }
    }
    public void dismiss() {
        // Dismisses only when the dialog is visible and the activity is still alive, so a late
        // finished event after teardown is ignored.
        if (!activity.isFinishing()&&dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    private DeleteDialog.FileProgressListener progressListener = new DeleteDialog.FileProgressListener() {

        @Override
        public void onFileProgress(File file, int count,
                                   int done, boolean finished) {
            System.out.println(">>>>> deleting::::" + file);
            // A finished event only dismisses the dialog. A non-finished event with a null file
            // changes nothing.
            if (finished)
                dismiss();
            else if (file != null) {
                System.out.println(">>>>> deleting::::" + file.getName() + ":::"+ done + "::" + count);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fileNameText.setText("" + file.getName());
                        filesInfoText.setText(done + "/" + count + " Files");
                        // Integer percent, truncated: done 5 of count 20 gives 25, and done 2 of
                        // count 3 gives 66.
                        int progress = ((done*100)/count);
                        progressBar.setProgress(progress);
                    }
                });
            }
        }
    };

}
