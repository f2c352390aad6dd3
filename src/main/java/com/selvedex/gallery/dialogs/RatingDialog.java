/*
 * Shows a rate-us prompt. Its button opens this app's store details page through an ACTION_VIEW
 * intent and records in AppController that the prompt led to the store. Each show() call builds a
 * new Dialog.
 */
package com.selvedex.gallery.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.utils.AppController;

public class RatingDialog {
	private Dialog dialog;
	Context context;

	public RatingDialog(Context context) {
		this.context = context;
	}

	public void show() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ratingdialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		TextView rateButton = (TextView) dialog.findViewById(R.id.btn_rating);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				try {
					// The store details URL is built from the running package name, so it always
					// points to whichever build is installed.
					String url = "https://play.google.com/store/apps/details?id="
							+ context.getPackageName();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					context.startActivity(i);
					// The flag is set only after startActivity returns without throwing. If no app
					// can open the URL, the exception skips this line and is ignored.
					AppController.setRateUsDialogOpened(true);
				} catch (Exception ex) {
				}
			}
		});
	}
}
