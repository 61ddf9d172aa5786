/*
 * Shows a non-cancelable dialog with a fixed contact-permission layout. Its single close button
 * dismisses the dialog and then reports a positive-button click to the listener given at
 * construction.
 */
package com.sollario.infinitypro.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollario.infinitypro.R;

public class ContactPermissionDialog extends AlertDialog
{
    protected DialogInterface.OnClickListener mDialogInterface;

    public ContactPermissionDialog(Context context, DialogInterface.OnClickListener dialogInterface)
    {
        super(context);
        this.mDialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set properties for AlertDialog
        setTitle(null);
        // Back presses and outside taps do not close the dialog, so the close button is the only
        // way out.
        setCancelable(false);

        setContentView(R.layout.splashscreen_contactpermission_overlay);
        Button okayBtn = (Button) findViewById(R.id.action_close);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try {
                    dismiss();
                    // -1 is DialogInterface.BUTTON_POSITIVE. The dialog is already dismissed
                    // before the listener runs, and an exception from the listener, including a
                    // null listener, is caught and printed.
                    mDialogInterface.onClick(ContactPermissionDialog.this, -1);
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        });
    }
}
