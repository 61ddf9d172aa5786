/*
 * Builds a modal consent dialog from strings passed in its arguments and records the user's
 * choice. The caller puts the title, HTML message and button labels under the GDPR_* keys. It must
 * register a listener through setGDPRDialogResponseListener before the dialog is shown, because
 * both buttons and the back key call it. The buttons store true or false under
 * "GDPR_dialog_response" in the "userPreferences" shared preferences; the back key reports
 * disagreement without storing anything. If the activity, arguments, title or message are missing,
 * onCreateDialog returns null instead of a dialog.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;

public class GDPRDialogFragment extends DialogFragment
{
    /**
     * Argument keys the caller uses to fill the bundle read in onCreateDialog.
     */
    public static final String GDPR_TITLE = "GDPR_title";
    public static final String GDPR_MSG = "GDPR_msg";
    public static final String GDPR_POSITIVE = "GDPR_positive";
    public static final String GDPR_NEGATIVE = "GDPR_negative";

    /**
     * Called by both buttons and the back-key handler with no null check, so it must be set before
     * the user can respond.
     */
    protected Listeners.GDPRDialogResponseListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try
        {
            final Activity activity = getActivity();
            if (activity != null)
            {
                Bundle bundle = getArguments();
                if (bundle != null)
                {
                    // One editor is created here and shared by both button handlers; commit writes
                    // synchronously, so the choice is stored before the listener runs.
                    final SharedPreferences sharedPreferences = activity.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_gdpr, null, false);
                    TextView messageTextView = (TextView)dialogView.findViewById(R.id.gdpr_message);

                    String title = bundle.getString(GDPR_TITLE);
                    String message = bundle.getString(GDPR_MSG);
                    String positive = bundle.getString(GDPR_POSITIVE);
                    String negative = bundle.getString(GDPR_NEGATIVE);

                    // Only the title and message are required; the button labels are passed on as
                    // they are, even if null.
                    if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message))
                    {
                        // API 24 and later need the flag overload of fromHtml; older versions only
                        // have the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            messageTextView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        else
                            messageTextView.setText(Html.fromHtml(message));

                        // Makes links in the HTML message clickable.
                        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

                        Dialog popup = new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        editor.putBoolean("GDPR_dialog_response", true).commit();
                                        mListener.userAgreed();
                                    }
                                })
                                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        editor.putBoolean("GDPR_dialog_response", false).commit();
                                        mListener.userDisagreed();
                                    }
                                })
                                .setOnKeyListener(new Dialog.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // The back key is consumed on both down and up, so the
                                        // dialog's default cancel never runs. Only ACTION_UP acts,
                                        // so one press reports once: down returns true and does
                                        // nothing, then up calls userDisagreed and dismisses.
                                        boolean handled = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                                mListener.userDisagreed();
                                                dialog.dismiss();
                                            }
                                            handled = true;
                                        }
                                        return handled;
                                    }
                                })
                                .setView(dialogView)
                                .create();
                        // With outside touches ignored and back intercepted, the buttons and the
                        // back key are the only ways to close the dialog.
                        popup.setCanceledOnTouchOutside(false);
                        return popup;
                    }
                }
            }
        }
        catch(Exception ex){ex.printStackTrace();}
        // Reached when a precondition fails or building the dialog threw.
        return null;
    }

    public void setGDPRDialogResponseListener(Listeners.GDPRDialogResponseListener listener)
    {
        mListener = listener;
    }
}
