/*
 * A drop-down panel holding a RecyclerView of directories. It slides down into place when shown,
 * slides back up when hidden, and then goes gone. show() and hide() share two lazily created
 * translationY animators and the showing/hiding flags, which this object's animator callbacks set
 * at start and clear at end. While open, tapping an item hides the panel and passes the tapped
 * Directory to the DirectoryListener, and a touch on the content outside the list's vertical span
 * also hides it. After release() has dropped the list, refresh() does nothing.
 */
package com.jalralin.gallery.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.gallery.adapter.DirectoryListAdapter;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.RecyclerTouchListener;
import com.jalralin.utils.ViewUtils;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

public class DirectoryListLayout extends FrameLayout implements
        Animator.AnimatorListener,
        View.OnClickListener,
        View.OnTouchListener {
    private int slideDistance;

    private DirectoryListAdapter adapter;
    private FetcherWrapper fetcher;
    private DirectoryListener listener;
    private boolean expanded;

    private View contentView;
    private RecyclerView recyclerView;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private boolean hiding;
    private boolean showing;

    /**
     * Attached to the list only while the panel is open. It hides first, then reads the tapped
     * entry from the adapter's current data by position. Any exception, such as a position past
     * the data's end, is logged to Crashlytics and printed instead of propagating.
     */
    private RecyclerTouchListener itemClickListener = new RecyclerTouchListener(null) {
        @Override
        public void onItemClick(MotionEvent e, RecyclerView.ViewHolder holder, int position) {
            try {
                DirectoryListLayout.this.hide();
                if (DirectoryListLayout.this.listener != null) {
                    Directory directory = DirectoryListLayout.this.adapter.getData().get(position);
                    DirectoryListLayout.this.listener.onSelected(directory);
                }
            } catch (Exception ex) {
                com.crashlytics.android.Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }
    };

    public void setListener(DirectoryListener listener) {
        this.listener = listener;
    }

    public void setFetcher(FetcherWrapper fetcher) {
        this.fetcher = fetcher;
    }

    public DirectoryListLayout(Context context) {
        this(context, null);
    }

    public DirectoryListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectoryListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Starts gone, so the panel only appears through show().
        ViewUtils.setVisibleOrGone((View) this, false);
        // Inflated without attaching so that it is added explicitly as this frame's child on the
        // next line.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.image_grid_gallery_listview, this, false);
        addView(contentView);

        recyclerView = contentView.findViewById(R.id.photo_list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));

        contentView.setOnTouchListener(this);
        adapter = new DirectoryListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Distance the list slides in from above the screen
        slideDistance = AppUtils.getMaxScreenSize(getContext()) - AppUtils.getStatusBarHeight(getContext()) - AppUtils.dpToPx(getContext(), 58.0f);
    }

    public void setData(List list) {
        adapter.setNewData(list);
    }

    public void show() {
        expanded = true;
        // On a running animator, cancel() also delivers onAnimationEnd, which clears hiding and
        // makes this view gone. Visibility therefore has to be restored after the cancel, as the
        // next line does.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        ViewUtils.setVisibleOrGone((View) this, true);
        if (showAnimator == null) {
            // Moves from slideDistance pixels above the resting spot to 0 over 300 ms; it is built
            // once and reused.
            showAnimator = ObjectAnimator.ofFloat(this, "translationY", -slideDistance, 0).setDuration(300);
            showAnimator.addListener(this);
        }
        // While already sliding in, the view is made visible again but the animation is not
        // restarted.
        if (showing) {
            return;
        }
        showAnimator.start();
        // Reattaches the listeners that hide() removed, so items and the surrounding area respond
        // again.
        itemClickListener.setRecyclerView(recyclerView);
        contentView.setOnTouchListener(this);
    }

    public void hide() {
        expanded = false;
        // Mirrors the show animator, moving from 0 to -slideDistance; its end callback makes the
        // view gone.
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, -slideDistance).setDuration(300);
            hideAnimator.addListener(this);
        }
        if (hiding) {
            return;
        }
        hideAnimator.start();
        // Listeners are removed as soon as the slide-out begins, so taps during the 300 ms
        // animation do nothing.
        itemClickListener.detach();
        contentView.setOnTouchListener(null);

        // onHidden fires when the slide-out starts, not when it ends.
        if (listener != null) {
            listener.onHidden();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The raw screen Y is tested against the list's on-screen top and bottom only. Example:
        // with the list top at 200 px and a height of 800 px, a touch at 1100 is below 1000, so it
        // hides the panel and is consumed. A touch at 600 returns false.
        float y = event.getRawY();
        int[] location = new int[2];

        this.recyclerView.getLocationOnScreen(location);
        if (y < location[1] || y > location[1] + recyclerView.getHeight()) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public interface DirectoryListener {
        void onSelected(Directory<MediaFile> directory);

        void onHidden();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Any animator other than hideAnimator counts as the show animator.
        if (animation == hideAnimator) {
            hiding = true;
        } else {
            showing = true;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == hideAnimator) {
            // Clearing the flag lets the next hide() start its animation; only a slide-out that
            // ends or is cancelled makes the view gone.
            hiding = false;
            ViewUtils.setVisibleOrGone((View) this, false);
        } else {
            showing = false;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void refresh() {
        if (recyclerView != null) {
            // Stops any fling before the adapter is reset, so scrolling does not continue across
            // the rebuilt data.
            recyclerView.stopScroll();
            if (adapter != null) {
                adapter.reset();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void release() {
        // The null check makes a second call do nothing. Only the list reference is cleared; the
        // animators and adapter remain.
        if (recyclerView != null) {
            itemClickListener.detach();
            contentView.setOnTouchListener(null);
            if (adapter != null) {
                adapter.release();
            }
            recyclerView = null;
        }
    }
}
