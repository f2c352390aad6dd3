/*
 * Shows an about dialog that gives the installed version name and has a contact button. The
 * contact button builds an email send intent with a fixed subject and a recipient taken from the
 * string resources. Each showDialog call creates a new Dialog.
 */
package com.selvedex.gallery.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvedex.gallery.R;

public class AboutDialog {
    private Dialog dialog;
    Context context;

    public AboutDialog(Context context)
    {
        this.context = context;
    }
    public void showDialog()
    {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.aboutusdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
        // The views are looked up after show(), which has already set the content view. If the
        // package-info lookup fails, the version line is hidden and no broken text is shown.
        TextView txt_app_version = (TextView) dialog.findViewById(R.id.txt_app_version);
        try {

            txt_app_version.setText("Version " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ex) {
            txt_app_version.setVisibility(View.GONE);
        }
        TextView btn_contactus = (TextView) dialog.findViewById(R.id.btn_contactus);
        btn_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the intent starts. Any failure to start it, such as no
                // app matching the pinned package, is caught and ignored.
                dialog.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us :  Gallery Pro");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    prepareEmailIntent(intent);
                    context.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The recipient comes from a string resource, and the message/rfc822 type asks for an email
     * client. setPackage limits the intent to one mail app package, so no chooser appears, and
     * startActivity throws if that package is missing.
     */
    public void prepareEmailIntent(Intent intent) {
        try {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.contactus_email)});
            intent.setType("message/rfc822");
            intent.setPackage("com.google.android.gm");
        } catch (Exception e) {
        }
    }
}
