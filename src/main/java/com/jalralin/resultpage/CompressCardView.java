package com.jalralin.resultpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.utils.SaveUtils;

/**
 * The result page's card comparing the original video with the saved one: both sizes, a bar for
 * each (the original is the whole bar) and a line saying how much smaller the saved video is.
 */
public class CompressCardView extends LinearLayout {
    private int compressProgress;
    private String compressedSizeText;

    public CompressCardView(Context context) {
        super(context);
    }

    public CompressCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param originalSize bytes of the original video
     * @param savedSize    bytes of the saved video
     * @param reducedSize  originalSize - savedSize (negative when the saved video is larger)
     */
    public void setFileSizes(long originalSize, long savedSize, long reducedSize, Context context) {
        compressProgress = originalSize > 0 ? (int) Math.min(100, savedSize * 100 / originalSize) : 0;
        compressedSizeText = SaveUtils.formatSize(savedSize);

        ProgressBar originalBar = (ProgressBar) findViewById(R.id.org_file_size_bar);
        TextView originalText = (TextView) findViewById(R.id.org_file_size);
        ProgressBar compressedBar = (ProgressBar) findViewById(R.id.compressed_file_size_bar);
        TextView compressedText = (TextView) findViewById(R.id.compressed_file_size);
        TextView summary = (TextView) findViewById(R.id.compress_summary);
        originalBar.setProgress(100);
        originalText.setText(SaveUtils.formatSize(originalSize));
        compressedBar.setProgress(compressProgress);
        compressedText.setText(compressedSizeText);
        if (reducedSize > 0) {
            summary.setText(context.getString(R.string.compress_summary_smaller,
                    SaveUtils.formatSize(reducedSize), 100 - compressProgress));
        } else {
            summary.setText(R.string.compress_summary_larger);
        }
    }

    /**
     * The saved video's size in percent of the original's.
     */
    public int getCompressProgress() {
        return compressProgress;
    }

    public String getCompressedSizeText() {
        return compressedSizeText;
    }
}
