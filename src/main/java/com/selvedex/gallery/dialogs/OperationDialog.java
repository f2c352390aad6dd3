/*
 * A progress dialog that cannot be cancelled, used for copy operations. The constructor registers
 * its listener through ImagesFragment's static setter, so the most recently built OperationDialog
 * gets all copy progress. Progress callbacks put their view updates on the UI thread through
 * runOnUiThread, and a finished callback dismisses the dialog. showDownloading switches the same
 * dialog to an indeterminate "Downloading" state.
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

public class OperationDialog {
	private TextView titleText, mediaNameText, filesInfoText, cancelText;
	private ProgressBar progressBar;
	private Dialog dialog;
	private Activity activity;

	public OperationDialog(Activity activity, String title) {
		this.activity = activity;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.opertions_dialog);
		dialog.setTitle(title);
		// Back presses and outside taps do not close it. Only txtCancel or a finished callback
		// does.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
		// The listener field is set before the constructor body runs, so it is not null here. This
		// replaces any listener that an earlier OperationDialog registered.
		com.selvedex.gallery.fragments.ImagesFragment.setCopyProgressListener(listener);
		initViews();
	}

	private void initViews() {
		titleText = (TextView) dialog.findViewById(R.id.txtTitle);
		mediaNameText = (TextView) dialog.findViewById(R.id.txtMediaName);
		filesInfoText = (TextView) dialog.findViewById(R.id.txtFilesInfo);
		cancelText = (TextView) dialog.findViewById(R.id.txtCancel);
		progressBar = (ProgressBar) dialog.findViewById(R.id.operationProgress);
		titleText.setText("Copying...");
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Hides the cancel action and the file count and switches the bar to indeterminate. It is
	 * meant to be called before show().
	 */
	public void showDownloading() {
		mediaNameText
				.setText("Please wait, Downloading files from whatsApp statuses...");
		titleText.setText("Downloading...");
		progressBar.setIndeterminate(true);
		cancelText.setVisibility(View.GONE);
		filesInfoText.setVisibility(View.GONE);
	}

	public void show() {
		// Skips showing when the activity is finishing or the dialog is already visible, so
		// repeated calls are harmless.
		if(!activity.isFinishing()&&!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if(!activity.isFinishing()&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * When finished is true, the dialog is dismissed with no final text update. A non-finished
	 * callback with a null file changes nothing.
	 */
	private void onFileProgress(File file, File destFile, int count, int done,
			long totalSize, long copiedSize, boolean move, boolean finished) {
		System.out.println(">>>>> deleting::::" + file);
		if (finished)
			dismiss();
		else if (file != null) {
			System.out.println(">>>>> deleting::::" + file.getName() + ":::"
					+ done + "::" + count);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mediaNameText.setText("" + file.getName());
					filesInfoText.setText(done + "/" + count + " Files");
					// Integer percent, truncated: done 3 of count 12 gives 25, and done 1 of count
					// 3 gives 33.
					int progress = (done * 100) / count;
					progressBar.setProgress(progress);
				}
			});
		}
	}

	/**
	 * An adapter that passes ImagesFragment's callback to the private onFileProgress. It is
	 * final-captured so the UI runnable can read the file.
	 */
	com.selvedex.gallery.fragments.ImagesFragment.CopyProgressListener
			listener = new com.selvedex.gallery.fragments.ImagesFragment.CopyProgressListener() {

				@Override
				public void onCopyTextChanged(final File file,
				                           final File destFile, int count, int done, long totalSize,
				                           long copiedSize, boolean move, boolean finished) {
					OperationDialog.this.onFileProgress(file, destFile, count,
							done, totalSize, copiedSize, move, finished);
				}
			};
}
