/*
 * A payment dialog with sign-in and buy buttons, sized by the "isPhone" argument. A phone gets a
 * full-screen, title-less style in onCreate and a match-parent window in onResume; otherwise the
 * window wraps its content. REAL_PAYMENTS picks one of two paths in buy. One path is a purchase
 * request through the subscription manager. The other is a confirmation alert whose Purchase
 * button writes a purchase record straight into the manager.
 */
package com.sollario.infinitypro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

public class Fragment_PaymentDialog extends DialogFragment {

    /**
     * Stays true if reading the arguments throws, e.g. when none were supplied.
     */
    protected boolean mIsPhone = true;
    /**
     * Chooses the branch in buy; while false, the confirmation alert is used.
     */
    protected boolean REAL_PAYMENTS = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setShowsDialog(true);

            // A bundle without the key yields false, while a missing bundle throws and keeps the
            // default.
            mIsPhone = getArguments().getBoolean("isPhone");

            if (mIsPhone) {
                // setStyle must run before the dialog is created, so it is applied here and not in
                // onCreateDialog.
                setStyle(STYLE_NO_TITLE, R.style.PaymentsDialog_Fullscreen);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = null;

        try {
            dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature must come before any content is set, so it runs right after the
            // dialog is created. Dim 0.8 darkens the screen behind it.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setDimAmount(0.8f);
        } catch (Exception ex) {
            ex.printStackTrace();
            dialog = null;
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        try {

            // One listener serves both buttons and dispatches on the clicked view's id.
            View.OnClickListener btnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int btnID = v.getId();
                        if (btnID == R.id.sign_in_btn) {
                            signIn();
                        } else if (btnID == R.id.buy_btn) {
                            buy();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Both buttons are expected in the layout; if one is missing, the exception is caught
            // and the view is returned anyway.
            View button = view.findViewById(R.id.sign_in_btn);
            button.setOnClickListener(btnClick);

            button = view.findViewById(R.id.buy_btn);
            button.setOnClickListener(btnClick);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    protected void signIn() {
        try {
            // Sign-in only shows a short toast.
            Toast.makeText(getContext(), "There's nothing here...", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    protected void buy() {
        if (REAL_PAYMENTS) {

            // TODO: Correct product_id & guid

            String product_id = "";
            String guid = "";

            // The application is cast to InfinityProApplication to reach its subscription manager.
            InfinityProApplication myApplication = (InfinityProApplication) getActivity().getApplication();
            myApplication.getSubscriptionManager()
                    .requestSubscriptionPurchase(getActivity(), product_id, guid, new PS_Misc.PurchaseListener() {

                @Override
                public void onPurchaseSuccess() {
                    try {
                        // The isAdded check skips dismissal after detach, and
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // after state is saved.
                        if (isAdded()) {

                            // TODO: Update UI to show purchase complete.

                            dismissAllowingStateLoss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPurchaseFail() {
                    try {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "onPurchaseFail()", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });


        } else {

            // The alert's Purchase button records a purchase and closes this dialog; Cancel closes
            // only the alert.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("Test Purchase");
            dialog.setMessage("Click \"Purchase\" to simulate a purchase");


            dialog.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        // TODO: Update UI to show purchase complete.
                        // TODO: Correct the PS_SubscriptionManager call below

                        InfinityProApplication myApplication = InfinityProApplication.getInstance();
                        // A new PS_SubscriptionPurchase is stored in the manager's collection
                        // under a fixed key, in place of a purchase request.
                        myApplication.getSubscriptionManager().getSubsManager().put("00000000-0000-0000-0000-000000000000", new PS_SubscriptionPurchase());
                        dismissAllowingStateLoss();


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.cancel();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mIsPhone) {
                // Runs on each resume, when the dialog window exists, so the phone or tablet size
                // is reapplied.
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
