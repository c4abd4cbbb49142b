package com.jalralin.instashot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The one item of the audio scrubber: an empty view as wide as the clip's content, which gives the
 * scrubber its scroll range (the clip itself is drawn by the list's decoration).
 */
public class AudioWaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private int contentWidth;

    public AudioWaveAdapter(Context context) {
        this.context = context;
    }

    public void setContentWidth(int contentWidth) {
        if (this.contentWidth != contentWidth) {
            this.contentWidth = contentWidth;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(contentWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = contentWidth;
        holder.itemView.setLayoutParams(params);
    }
}
