/*
 * Shows how far the check of picked files has gone, as a count and a percentage bar. It starts
 * from its arguments and is then fed by updateProgress. It cannot be cancelled, so the code that
 * showed it has to dismiss it.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.instashot.R;

/**
 * Progress of the examination of the picked files, shown while the gallery waits for them before
 * importing: "progress" files of "size" are done (both arguments).
 */
public class PreExamineFragment extends DialogFragment {
    private ProgressBar progressBar;
    private TextView countText;
    /**
     * finished and total are kept in fields, so counts given before the view exists are shown once
     * onViewCreated runs.
     */
    private int finished;
    private int total;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this off, back presses and outside touches do not close the dialog.
        setCancelable(false);
        Bundle args = getArguments();
        if (args != null) {
            finished = args.getInt("progress");
            total = args.getInt("size");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_examine_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.pre_examine_progress);
        countText = (TextView) view.findViewById(R.id.pre_examine_count);
        // Replays the last counts, whether they came from the arguments or from an earlier
        // updateProgress.
        updateProgress(finished, total);
    }

    /**
     * finishedCount of totalCount files are done.
     */
    public void updateProgress(int finishedCount, int totalCount) {
        finished = finishedCount;
        total = totalCount;
        // Before onViewCreated the views are null, so only the fields change.
        if (countText != null) {
            countText.setText(finishedCount + "/" + totalCount);
        }
        // The percent uses integer division: 3 of 8 gives 300 / 8 = 37. A total of 0 gives 0
        // instead of dividing by zero.
        setProgress(totalCount > 0 ? finishedCount * 100 / totalCount : 0);
    }

    /**
     * Percent done.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
