/*
 * Asks the user to confirm a delete and then starts the progress flow. On Remove it checks file
 * permission on the first path's parent folder. It then builds a DeleteProgressDialog, which
 * registers itself in the static fileProgressListener slot, and gives a FileDeleter a listener.
 * That listener forwards every progress event to the static slot and calls doneListener when
 * finished is true.
 */
package com.selvedex.gallery.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.selvedex.gallery.R;
import com.selvedex.gallery.storage.FileDeleter;
import com.selvedex.gallery.storage.FilePermissionChecker;

import java.io.File;
import java.util.ArrayList;

public class DeleteDialog {
	private Activity activity;
	private Dialog dialog;
	private DeleteFinishListener doneListener;
	/**
	 * This is static, so all DeleteDialog instances share it. It always points to the most
	 * recently constructed DeleteProgressDialog.
	 */
	private static FileProgressListener fileProgressListener;

	public DeleteDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds a new Dialog on each call. The paths list is captured by the Remove handler and read
	 * only when the user taps.
	 */
	public void confirmDelete(final ArrayList<String> paths) {

		dialog = new Dialog(this.activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delete_dialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
		Button remove = (Button) dialog.findViewById(R.id.remove);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list makes Remove do nothing, and the dialog stays open.
				if(paths.size()>0) {
					try {

						FilePermissionChecker checker=new FilePermissionChecker(activity);
						// Only the first path's parent folder is checked. Paths in other folders
						// are not checked separately.
						int res=checker.checkPermission(new File(paths.get(0)).getParentFile(),activity);
						// Result 2 shows the permission toast, 0 or 1 starts the delete flow, and
						// any other value only closes the dialog.
						if(res==2)
						{
							Toast.makeText(activity,"Please give a permission for file operation",Toast.LENGTH_SHORT).show();
						}else if (res==1||res==0)
						{
							// Creating this dialog registers its progress listener in the static
							// slot. It therefore has to be created before the deleter reports
							// progress.
							DeleteProgressDialog  progressDialog=new DeleteProgressDialog(activity,"Deleting Files");
							FileDeleter deleter = new FileDeleter(paths);
							deleter.setListener(new FileDeleter.DeleteProgressListener() {
								@Override
								public void onProgress(File file, int total,
													   int done, boolean finished) {
									if (fileProgressListener != null) {
										fileProgressListener.onFileProgress(file,	total, done, finished);
									}
									if (finished) {
										if (doneListener != null) {
											doneListener.onFinished();
										}
									}
								}
							});
							progressDialog.show();
						}
						// The confirmation closes after any permission result, including the toast
						// case. If an exception is thrown before this line, the dialog stays open.
						dialog.dismiss();


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Called once when the deleter reports finished. It is read at that moment, so it can be set
	 * after confirmDelete.
	 */
	public void setFinishListener(DeleteFinishListener listener) {
		doneListener = listener;
	}

	public static void setProgressListener(FileProgressListener listener) {
		fileProgressListener = listener;
	}

	public interface DeleteFinishListener {
		public void onFinished();
	}

	public interface FileProgressListener {
		public void onFileProgress(File file, int count, int done,
				boolean finished);
	}
}
