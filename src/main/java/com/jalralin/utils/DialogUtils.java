/*
 * Each showing method builds its dialog, makes the given activity its owner and records it through
 * remember before showing it. The record is a weak reference, so it does not keep a closed dialog
 * or its activity in memory. initActivity reads that record when a screen starts and closes a
 * dialog still showing for another activity. Most methods return without showing anything when the
 * activity is null or finishing; createSaveFailedDialog still builds its dialog but shows it only
 * while the activity is not finishing.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.R;

import java.lang.ref.WeakReference;

/**
 * The app's shared dialogs: error and report dialogs with an error code, the save-failed and
 * delete-original dialogs of the result page, the not-enough-space dialog, and the feedback mail.
 */
public class DialogUtils {
    /**
     * Last dialog passed to remember. It is null before any dialog is shown and after initActivity
     * runs, and its referent may already have been collected.
     */
    private static WeakReference<Dialog> sLastDialog;

    /**
     * Each call replaces the previous record. The dialog is returned so a caller can chain show()
     * on it.
     */
    private static Dialog remember(Dialog dialog) {
        sLastDialog = new WeakReference<>(dialog);
        return dialog;
    }

    /**
     * A new screen starts without a dialog left open by the previous one.
     */
    public static void initActivity(BaseActivity activity) {
        // get() returns null once the collector has cleared the dialog, and then nothing is
        // dismissed.
        Dialog dialog = sLastDialog != null ? sLastDialog.get() : null;
        // A dialog owned by the starting activity itself is left open; only one still showing from
        // another screen is closed.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() != activity) {
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached, for example after its activity was destroyed, so the exception is only
                // printed.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Cleared in every case, so the check always starts from no dialog.
        sLastDialog = null;
    }

    private static String withCode(Activity activity, String message, int errorCode) {
        // Puts the formatted error code on its own second line, e.g. "Save failed" with code 4
        // becomes "Save failed", a newline, then dialog_error_code filled with 4.
        return message + "\n" + activity.getString(R.string.dialog_error_code, errorCode);
    }

    /**
     * The message with its error code and two buttons: "Report" hands the message and a subject
     * to the wrapper and calls onYes; "OK" calls onNo; closing the dialog otherwise calls
     * onCancel.
     */
    public static void showDialog(Activity activity, boolean cancelable, final String message, final int errorCode,
                                  final AbstractClickWrapper wrapper) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The subject is the Report label, a space and the code, e.g. the label followed by " 4".
        final String subject = activity.getString(R.string.report) + " " + errorCode;
        // Built once and used both as the dialog's text and as the text handed to the wrapper, so
        // both always match.
        final String report = withCode(activity, message, errorCode);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(report)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null wrapper every button only closes the dialog.
                        if (wrapper != null) {
                            // The wrapper receives both strings under these keys before onYes
                            // runs.
                            wrapper.putString("Msg.Report", report);
                            wrapper.putString("Msg.Subject", subject);
                            wrapper.onYes();
                        }
                    }
                })
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (wrapper != null) {
                            wrapper.onNo();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (wrapper != null) {
                            wrapper.onCancel();
                        }
                    }
                })
                .create();
        // The owner is what initActivity compares with the next activity.
        dialog.setOwnerActivity(activity);
        remember(dialog).show();
    }

    public static void showReportDialog(AppCompatActivity activity, boolean cancelable, String message, int errorCode,
                                        AbstractClickWrapper wrapper) {
        showDialog(activity, cancelable, message, errorCode, wrapper);
    }

    /**
     * The message with its error code and an "OK" button.
     */
    public static void showErrorDialog(Activity activity, boolean cancelable, String message, int errorCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(withCode(activity, message, errorCode))
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOwnerActivity(activity);
        remember(dialog).show();
    }

    /**
     * Opens the feedback mail with the given text.
     */
    public static void sendFeedback(Activity activity, String message, String title) {
        AppUtils.sendFeedbackEmail(activity, message, title);
    }

    /**
     * Tells that saving needs more free space than there is: requiredMb megabytes.
     */
    public static void showInvalidDraftDialog(Activity activity, long requiredMb) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The format string takes two values: the storage-full tip text and the number of
        // megabytes.
        String message = activity.getString(R.string.dialog_space_needed,
                activity.getString(R.string.sd_card_full_tip), requiredMb);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOwnerActivity(activity);
        remember(dialog).show();
    }

    /**
     * Asks before deleting the original video; "Delete" runs the listener with the button.
     */
    public static void showDeleteFileDialog(Activity activity, final View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Delete is given no listener here; its real handler is attached once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_delete_original_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, null)
                .create();
        // AlertDialog creates its buttons only when it is shown, so getButton would return null
        // before this point.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button delete = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Replaces the button's default handler; the new one closes the dialog and then
                // calls the listener.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
            }
        });
        dialog.setOwnerActivity(activity);
        remember(dialog).show();
    }

    /**
     * Shows the save-failed dialog: the failure text with its error code, a retry button
     * (R.id.btn_retry) and a button to save with other settings (R.id.btn_retry_choose); either
     * closes the dialog and goes to the listener. The dialog is returned so it can be shown again.
     */
    public static Dialog createSaveFailedDialog(Activity activity, int errorCode, final View.OnClickListener listener) {
        // A plain Dialog whose views are built in code.
        final Dialog dialog = new Dialog(activity);
        // Not cancelable, so it closes only through one of its two buttons.
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp of padding on each side, converted to pixels for the current screen density.
        int padding = AppUtils.dpToPx(activity, 20);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(activity);
        message.setText(withCode(activity, activity.getString(R.string.video_convert_failed_hint2), errorCode));
        layout.addView(message);

        // Both buttons share this listener. The caller tells them apart by v.getId(), either
        // R.id.btn_retry or R.id.btn_retry_choose.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        Button retry = new Button(activity);
        retry.setId(R.id.btn_retry);
        retry.setText(R.string.dialog_retry_save);
        retry.setOnClickListener(clickListener);
        layout.addView(retry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button retryChoose = new Button(activity);
        retryChoose.setId(R.id.btn_retry_choose);
        retryChoose.setText(R.string.dialog_retry_other_settings);
        retryChoose.setOnClickListener(clickListener);
        layout.addView(retryChoose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(layout);
        dialog.setOwnerActivity(activity);
        // The dialog is still returned when the activity is finishing, just not shown.
        if (!activity.isFinishing()) {
            remember(dialog).show();
        }
        return dialog;
    }
}
