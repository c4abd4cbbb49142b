/*
 * Dialog that lets the user pick a time within a range on an AccurateTimeSelectView and reports it
 * through a TimeCallBackListener. The range and initial time arrive as fragment arguments and are
 * applied once the view is created; the confirm button reads the selection, while the cancel,
 * arrow and background clicks close the dialog. Every close path goes through the overridden
 * dismiss, so a registered listener hears dismiss after any selectTime.
 */
package com.jalralin.instashot.dialog;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.fragment.common.CommonDialogFragment;
import com.jalralin.instashot.store.mvp.presenter.AccurateCutPresenter;
import com.jalralin.instashot.store.mvp.view.AccurateCutView;
import com.jalralin.instashot.widget.AccurateTimeSelectView;

import videoeditor.videomaker.videoeditorforyoutubf.R;

public class AccurateCutDialogFragment extends CommonDialogFragment<AccurateCutView, AccurateCutPresenter>
        implements View.OnClickListener, AccurateCutView {

    /**
     * Callback set through setListener; on confirm it gets selectTime before dismiss, and on other
     * closes it gets dismiss alone.
     */
    public interface TimeCallBackListener {
        void selectTime(long selectTime);

        void dismiss();
    }

    @BindView(com.jalralin.instashot.R.id.full_mask_layout)
    View fullMaskLayout;
    @BindView(com.jalralin.instashot.R.id.dialog_edit_layout)
    ConstraintLayout dialogEditLayout;
    @BindView(com.jalralin.instashot.R.id.at_select)
    AccurateTimeSelectView atSelect;
    private TimeCallBackListener mListener;

    @Override
    protected int onInflaterLayoutId() {
        return com.jalralin.instashot.R.layout.fragment_cut_video_with_time_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys default to 0; when there are no arguments at all, no range is set.
            long startTime = args.getLong("Key.Accurate.StartTime", 0);
            long endTime = args.getLong("Key.Accurate.EndTime", 0);
            long selectTime = args.getLong("Key.Accurate.CurrTime", 0);
            setRangeTime(startTime, endTime, selectTime);
        }
    }

    @Override
    protected AccurateCutPresenter onCreatePresenter(AccurateCutView cameraView) {
        return new AccurateCutPresenter(cameraView);
    }

    @Override
    protected View findBottomMask(View view) {
        return dialogEditLayout;
    }

    @Override
    protected View findFullMask(View view) {
        return fullMaskLayout;
    }

    @OnClick({com.jalralin.instashot.R.id.effect_pro_edit_arrow, com.jalralin.instashot.R.id.tv_cancel,
            com.jalralin.instashot.R.id.tv_confirm, R.id.effect_pro_bg_layout,
            com.jalralin.instashot.R.id.effect_pro_edit_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.jalralin.instashot.R.id.effect_pro_edit_arrow:
            case com.jalralin.instashot.R.id.tv_cancel:
                dismiss();
                break;
            case com.jalralin.instashot.R.id.tv_confirm:
                // Confirm does nothing without a listener. Otherwise editing is finished first and
                // the selected time is read 200 ms later: a time of 0 or more is reported and
                // closes the dialog, -1 closes without reporting, and any other negative value
                // leaves the dialog open.
                if (mListener != null) {
                    atSelect.finishEditing();
                    atSelect.postDelayed(() -> {
                        long time = atSelect.getSelectedTime();
                        if (time >= 0) {
                            mListener.selectTime(time);
                            dismiss();
                        }
                        if (time == -1) {
                            dismiss();
                        }
                    }, 200);
                }
                break;
            case R.id.effect_pro_bg_layout:
                dismiss();
                break;
        }
    }

    @Override
    public boolean interceptBackPressed() {
        dismiss();
        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mListener != null) {
            mListener.dismiss();
        }
    }

    /**
     * atSelect is null until the view binding has run, so this only works once the view exists.
     */
    public void setRangeTime(long start, long end, long select) {
        atSelect.setTimeRange(start, end, select);
    }

    public void setListener(TimeCallBackListener timeCallBackListener) {
        mListener = timeCallBackListener;
    }
}
