/*
 * Builds the effect list from store elements and, through VideoEffectPresenter, turns a
 * press-and-hold on a row into an effect on the timeline. A touch listener on each attached row
 * calls startHold on down and endHold on up or cancel. startHold relies on the presenter calling
 * seekToTime back with the effect's start, then finds that item on the effect track and selects
 * it; endHold deselects it and tells the presenter to finish. The thumbnail cache and adapter live
 * from onViewCreated to onDestroyView.
 */
package com.jalralin.instashot.fragment.video;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.event.FilterSelectEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.filter.adapter.VideoEffectAdapter;
import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.store.element.EffectStoreElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreEffectDetailFragment;
import com.jalralin.mvp.presenter.VideoEffectPresenter;
import com.jalralin.mvp.view.StoreView;
import com.jalralin.track.clip.EffectTrackGroup;
import com.jalralin.track.clip.EffectTrackItem;
import com.jalralin.track.utils.ClipRectDecoration;
import com.jalralin.utils.BitmapCache;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The video effect screen (VideoEffectPresenter): the effects of the store's video effect packs.
 * Pressing and holding an effect lays it on the effect track from the playhead while the video
 * plays; releasing it ends the effect there. Undo and redo step through those additions. Apply
 * keeps them, but without Pro it is refused while Pro effects are on the track and the Pro
 * effects dialog opens instead; back keeps them as they are.
 */
public class VideoEffectFragment extends VideoEditBaseFragment<StoreView, VideoEffectPresenter>
        implements StoreView {

    private RecyclerView effectList;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView undoButton;
    private ImageView redoButton;
    private View progressView;
    private VideoEffectAdapter effectAdapter;
    /**
     * Shared with the adapter for thumbnails; cleared in onDestroyView after the adapter is
     * released.
     */
    private BitmapCache bitmapCache;
    /**
     * Comes from the presenter. The hold uses it to select the added item on the timeline and to
     * deselect it on release.
     */
    private ClipRectDecoration.Listener timelineListener;

    // Where the presenter laid the effect being added (seekToTime), -1 while none is added.
    private long addingStartUs = -1;
    /**
     * Track item of the effect being added. It is null outside a hold, and also when no item on
     * track row 0 starts exactly at addingStartUs.
     */
    private EffectTrackItem addingItem;

    /**
     * Returns true for every action, moves included, so the row keeps the whole gesture and its
     * own click handling never runs. An ACTION_CANCEL, such as when the list takes the gesture to
     * scroll, ends the hold like a release.
     */
    private final View.OnTouchListener holdListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // getChildAdapterPosition gives -1 for a view it does not hold, which
                    // startHold's range check rejects.
                    startHold(effectList.getChildAdapterPosition(view));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endHold();
                    return true;
                default:
                    return true;
            }
        }
    };

    @Override
    protected VideoEffectPresenter createPresenter(StoreView view) {
        return new VideoEffectPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_effect_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoEffectFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        effectList = view.findViewById(R.id.effect_recycler_view);
        currentTimeView = view.findViewById(R.id.effect_current_time);
        totalTimeView = view.findViewById(R.id.effect_total_time);
        undoButton = view.findViewById(R.id.effect_undo);
        redoButton = view.findViewById(R.id.effect_redo);
        progressView = view.findViewById(R.id.effect_progress);

        // The thumbnail cache follows the memory class, as the filter screen's does.
        int cacheSize = ((ActivityManager) hostActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 24;
        // For a memory class of 192 the size is 8. A memory class under 24 gives 0, which is
        // raised to 1.
        bitmapCache = new BitmapCache(Math.max(cacheSize, 1));
        effectAdapter = new VideoEffectAdapter(context, new ArrayList<>(), bitmapCache, "FilterCacheKey1");
        effectList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // No item animations run, since the list is redrawn with notifyDataSetChanged on every
        // selection and every new preview bitmap.
        effectList.setItemAnimator(null);
        effectList.setAdapter(effectAdapter);
        // Rows get the hold listener as they attach and lose it as they detach, so recycled rows
        // carry it only while shown.
        effectList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnTouchListener(holdListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                child.setOnTouchListener(null);
            }
        });

        timelineListener = presenter.createTimelineListener();
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(this);
        // Touches on the panel stay in it.
        view.setOnTouchListener((v, event) -> true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        effectAdapter.release();
        bitmapCache.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effect_undo:
                presenter.revertEffect();
                break;
            case R.id.effect_redo:
                presenter.restoreEffect();
                break;
            case R.id.btn_apply:
                // A false onConfirm means apply was refused: the Pro effects dialog opens and the
                // screen stays in place.
                if (presenter.onConfirm()) {
                    removeFragment(VideoEffectFragment.class);
                } else {
                    showProEffects();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Unlike apply, back always closes the screen after the presenter's onBackPressed and
        // consumes the key.
        presenter.onBackPressed();
        removeFragment(VideoEffectFragment.class);
        return true;
    }

    /**
     * The Pro effects dialog: buy Pro, or remove the Pro effects (FilterSelectEvent).
     */
    private void showProEffects() {
        Bundle args = new Bundle();
        args.putInt("Key.Selected.Clip.Index", 0);
        // Added over the full-screen layout and on the back stack, so back closes the dialog
        // first. commitAllowingStateLoss commits even after the activity's state was saved.
        hostActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, Fragment.instantiate(context,
                        StoreEffectDetailFragment.class.getName(), args), StoreEffectDetailFragment.class.getName())
                .addToBackStack(StoreEffectDetailFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Subscribe
    public void onEvent(FilterSelectEvent event) {
        // EventBus delivers the dialog's choice here, and the last effect added is removed through
        // the presenter.
        presenter.removeLastEffect();
    }

    /**
     * The press on an effect: it is laid at the playhead and the video plays while it is held.
     */
    private void startHold(int position) {
        // An ignored press leaves addingStartUs at -1 from the previous endHold, so the matching
        // release is ignored too.
        if (position < 0 || position >= effectAdapter.getData().size() || presenter.isBusy()) {
            return;
        }
        EffectFilterInfo info = effectAdapter.getData().get(position);
        // The pressed row becomes selected and its new flag is cleared before the redraw.
        effectAdapter.setSelectedPosition(position);
        effectAdapter.clearNewFlagAt(position);
        effectAdapter.notifyDataSetChanged();

        // Reset so that only a seekToTime call made during startAddEffect can set it.
        addingStartUs = -1;
        presenter.startAddEffect(info);
        // Refused at the end of the video: nothing was laid.
        if (addingStartUs < 0) {
            return;
        }
        // The new item is matched by its exact start time in microseconds.
        addingItem = findTrackItem(addingStartUs);
        timelineListener.onClipSelected(addingItem);
        presenter.togglePlayback();
    }

    /**
     * The release: the effect ends at the playhead and takes its place on the track.
     */
    private void endHold() {
        // Returns at once when the press laid no effect.
        if (addingStartUs < 0) {
            return;
        }
        // Deselected before finishAddEffect. The hold state is then reset so the next press starts
        // clean.
        timelineListener.onClipDeselected(addingItem);
        presenter.finishAddEffect();
        addingStartUs = -1;
        addingItem = null;
    }

    private EffectTrackItem findTrackItem(long startUs) {
        // Looks only at row 0 of the shared EffectTrackGroup and returns the first clip whose
        // startTime equals startUs. A missing row or no match gives null.
        List<EffectTrackItem> items = EffectTrackGroup.getInstance(context).getItems(0);
        if (items != null) {
            for (EffectTrackItem item : items) {
                if (item.getClip().startTime == startUs) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void showLoading() {
        // The spinner stays until clipTrackHelper next finishes a refresh, when hideLoading runs.
        ViewUtils.setVisibleOrGone(progressView, true);
        // Busy until the tracks have been laid out again.
        clipTrackHelper.postAfterRefresh(this::hideLoading);
    }

    @Override
    public void hideLoading() {
        ViewUtils.setVisibleOrGone(progressView, false);
    }

    @Override
    public void showElements(List<StoreElement> elements) {
        // Flattens the effect items of each EffectStoreElement in order and skips other element
        // types. A null list leaves the adapter empty.
        List<EffectFilterInfo> effects = new ArrayList<>();
        if (elements != null) {
            for (StoreElement element : elements) {
                if (element instanceof EffectStoreElement) {
                    effects.addAll(((EffectStoreElement) element).effectItems);
                }
            }
        }
        effectAdapter.setNewData(effects);
    }

    @Override
    public void refreshList() {
        effectAdapter.notifyDataSetChanged();
    }

    @Override
    public void seekToTime(long timeUs) {
        // This callback from startAddEffect is how startHold learns where the effect begins.
        addingStartUs = timeUs;
        setCurrentTime(TimeFormatter.formatWithTenths(timeUs));
    }

    @Override
    public void setPreviewBitmap(Bitmap bitmap) {
        // The bitmap is the source of every row's thumbnail, so the whole list is redrawn.
        effectAdapter.setSourceBitmap(bitmap);
        effectAdapter.notifyDataSetChanged();
    }

    /**
     * Redo is possible.
     */
    @Override
    public void setRedoEnabled(boolean visible) {
        redoButton.setEnabled(visible);
        // A disabled button is dimmed to 30% opacity.
        redoButton.setAlpha(visible ? 1.0f : 0.3f);
    }

    /**
     * Undo is possible.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        undoButton.setEnabled(enabled);
        undoButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    @Override
    public void setCurrentTime(String time) {
        currentTimeView.setText(time);
    }

    @Override
    public void setTotalTime(String time) {
        totalTimeView.setText(time);
    }
}
