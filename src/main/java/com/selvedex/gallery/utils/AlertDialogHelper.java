package com.selvedex.gallery.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvedex.gallery.R;

public class AlertDialogHelper {
    /**
     * A single static dialog is shared across calls and holds the newest alert; each OK button
     * dismisses its own dialog.
     */
    private static AlertDialog dialog;

    public static void showAlert(final Activity activity, String title, String message, final boolean finish) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View v = activity.getLayoutInflater().inflate(R.layout.alert_layout, null, false);

        builder.setView(v);

        TextView messageTxt = (TextView)v.findViewById(R.id.txtMessage);
        Button okBtn = (Button)v.findViewById(R.id.btnOk);

        messageTxt.setText(message);

        final AlertDialog alert = dialog = builder.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                if(finish) activity.finish();
            }
        });


        // The transparent window background lets the custom layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Show only while the activity is still alive
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
