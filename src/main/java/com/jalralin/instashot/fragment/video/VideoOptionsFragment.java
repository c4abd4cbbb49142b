package com.jalralin.instashot.fragment.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;

/**
 * The feedback dialog that the rate prompt's feedback button opens: the user writes what to
 * improve and sends it as a feedback mail (with the device summary and the log files).
 */
public class VideoOptionsFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText messageText = new EditText(getActivity());
        messageText.setHint(R.string.feedback_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.feedback)
                .setView(messageText)
                .setPositiveButton(R.string.feedback_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.sendFeedbackEmail(getActivity(), messageText.getText().toString(),
                                getString(R.string.feedback));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
