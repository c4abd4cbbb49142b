/*
 * Runs the transition panel as the AudioEditView of VideoTransitionPresenter. Clicks on the
 * buttons, tabs, transitions and the length bar go to the presenter. The presenter reports back
 * through the view methods, several of which this panel reuses: selectItem sets the bar's maximum,
 * scrollToItem its value, setProgress the selected pack tab, setStartPosition the selected
 * transition, and refreshPanel opens the Pro screen. binding, both adapters and currentTab are set
 * up in onViewCreated and shared by all these calls. Every view method except onClick uses them
 * without a null check, so the presenter must call them only after onViewCreated.
 */
package com.jalralin.instashot.transition.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.SeekBar;

import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.databinding.TransitionBinding;
import com.jalralin.instashot.databinding.TransitionBindingImpl;
import com.jalralin.instashot.filter.ui.ItemClickSupport;
import com.jalralin.instashot.filter.ui.SeekBarWithTextView;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.video.VideoEditBaseFragment;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.TransitionStoreElement;
import com.jalralin.instashot.transition.adapter.VideoTransitionAdapter;
import com.jalralin.instashot.transition.adapter.VideoTransitionTabAdapter;
import com.jalralin.instashot.videoengine.MediaMetadata;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;
import com.jalralin.mvp.view.AudioEditView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The transition picker of the seam after clip "Key.Selected.Clip.Index" (VideoTransitionPresenter):
 * the transition packs as tabs over all their transitions, the transition's length, and the
 * buttons of the transition panel (TransitionBinding): play the preview, apply to this seam,
 * apply to all seams, and remove the transition. Back applies, as the apply button does.
 */
public class VideoTransitionFragment extends VideoEditBaseFragment<AudioEditView, VideoTransitionPresenter>
        implements AudioEditView, ViewClickListener {

    /**
     * Made in onViewCreated; until then it is null, and only onClick guards against that.
     */
    private TransitionBinding binding;
    private VideoTransitionTabAdapter tabAdapter;
    private VideoTransitionAdapter transitionAdapter;
    /**
     * The pack tab last passed to setProgress, returned to the presenter by getCurrentPosition; it
     * starts at 0.
     */
    private int currentTab;

    @Override
    protected VideoTransitionPresenter createPresenter(AudioEditView view) {
        return new VideoTransitionPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transition;
    }

    @Override
    protected String getLogTag() {
        return "VideoTransitionFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds to the view already inflated from getLayoutId, with a null binding component.
        binding = new TransitionBindingImpl(null, view);
        binding.setClickListener(this);
        binding.titleText.setText(R.string.transition);
        binding.timeText.setText(R.string.duration);

        tabAdapter = new VideoTransitionTabAdapter(context);
        binding.tabList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        binding.tabList.setAdapter(tabAdapter);
        ItemClickSupport.get(binding.tabList).setOnItemClickListener(
                (recyclerView, position, v) -> selectTab(position));

        transitionAdapter = new VideoTransitionAdapter(context);
        binding.transitionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // With no item animator, selection and data changes redraw the rows without change
        // animations.
        binding.transitionList.setItemAnimator(null);
        binding.transitionList.setAdapter(transitionAdapter);
        ItemClickSupport.get(binding.transitionList).setOnItemClickListener(
                (recyclerView, position, v) -> selectTransition(position));

        binding.durationSeekBar.setOnActionListener(new SeekBarWithTextView.OnSeekBarActionListener() {
            @Override
            public void onProgressChanged2(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the presenter. Values set in code go through scrollToItem,
                // which updates the text itself, so the presenter's own value is not sent back to
                // it.
                if (!fromUser) {
                    return;
                }
                presenter.onTransitionDurationChanged(progress);
                showDuration(progress);
            }

            @Override
            public void onStartTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {
            }

            @Override
            public void onStopTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {
            }
        });
        // Touches on the panel stay in it.
        view.setOnTouchListener((v, event) -> true);
    }

    @Override
    public void onClick(View v) {
        if (binding != null && v == binding.secondIcon) {
            presenter.togglePlayback();
        } else if (binding != null && v == binding.thirdIcon) {
            presenter.apply();
        } else if (binding != null && v == binding.firstIcon) {
            presenter.applyTransition();
        } else if (binding != null && v == binding.ivPoint) {
            // The list selection and the length controls are reset here, without waiting for the
            // presenter.
            presenter.clearTransition();
            transitionAdapter.setSelectedPosition(-1);
            setDurationControlsEnabled(false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Returning true consumes the back press; closing is left to the presenter, through
        // closePanel.
        presenter.apply();
        return true;
    }

    private void selectTab(int position) {
        // The tab is selected, its new flag cleared, and the list scrolled so the pack's first
        // transition sits at the left edge. With packs of 4 and 6 transitions, tab 1 scrolls to
        // list index 4.
        setProgress(position);
        tabAdapter.clearNewFlag(position);
        ((LinearLayoutManager) binding.transitionList.getLayoutManager())
                .scrollToPositionWithOffset(tabAdapter.getChildCountBefore(position), 0);
    }

    private void selectTransition(int position) {
        MediaMetadata item = transitionAdapter.getItem(position);
        // A position with no item is ignored and nothing changes.
        if (item == null) {
            return;
        }
        transitionAdapter.setSelectedPosition(position);
        transitionAdapter.clearNewFlag(position);
        // The tab follows the pack of the chosen transition, found by the item's tag; a negative
        // result leaves the tab as it was.
        int tab = tabAdapter.findCollectionPosition(item.getTag());
        if (tab >= 0) {
            setProgress(tab);
        }
        presenter.onTransitionTypeSelected(item.getType());
        // Type 0 disables the length controls; any other type enables them.
        setDurationControlsEnabled(item.getType() != 0);
    }

    private void showDuration(int progress) {
        // Bar step n stands for VideoClip.minDuration plus n × VideoClip.durationStep
        // microseconds. Step 0 is therefore the shortest length, and 1,500,000 µs shows as "1.5s".
        // Locale.ENGLISH keeps a dot as the decimal mark on every device locale.
        long durationUs = progress * VideoClip.durationStep + VideoClip.minDuration;
        binding.durationText.setText(String.format(Locale.ENGLISH, "%.1fs", durationUs / 1000000f));
    }

    @Override
    public MediaMetadata getSelectedMetadata() {
        // The presenter reads the chosen transition from the adapter, not from a field here.
        return transitionAdapter.getSelectedItem();
    }

    @Override
    public void showMessage(boolean alert, String message, int duration) {
        AppUtils.showToastOnUiThread(hostActivity, message);
    }

    /**
     * The packs become the tabs, and the transitions of all packs, pack after pack, the list.
     */
    @Override
    public void showElements(List<StoreElement> elements) {
        // Non-transition elements are skipped, and null gives empty tabs and an empty list. Packs
        // A with 3 and B with 2 transitions give tabs [A, B] and 5 list items, with B's first at
        // index 3, which is the offset selectTab scrolls to.
        List<StoreElement> packs = new ArrayList<>();
        List<MediaMetadata> transitions = new ArrayList<>();
        if (elements != null) {
            for (StoreElement element : elements) {
                if (element instanceof TransitionStoreElement) {
                    packs.add(element);
                    transitions.addAll(((TransitionStoreElement) element).transitionItems);
                }
            }
        }
        tabAdapter.setNewData(packs);
        transitionAdapter.setNewData(transitions);
    }

    @Override
    public void refreshList() {
        tabAdapter.notifyDataSetChanged();
        transitionAdapter.notifyDataSetChanged();
    }

    /**
     * The longest length the seam allows, as a step of the length bar.
     */
    @Override
    public void selectItem(int position) {
        // The minimum is always 0, so step 0 maps to VideoClip.minDuration in showDuration.
        binding.durationSeekBar.setRange(0, position);
    }

    @Override
    public int getCurrentPosition() {
        return currentTab;
    }

    /**
     * The selected transition, counted across all packs; -1 for none.
     */
    @Override
    public void setStartPosition(int position) {
        transitionAdapter.setSelectedPosition(position);
        // A negative position clears the selection without scrolling.
        if (position >= 0) {
            binding.transitionList.scrollToPosition(position);
        }
    }

    /**
     * Applying to all seams needs more than one seam.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        binding.firstIcon.setEnabled(enabled);
        // A disabled button is dimmed to 30% opacity as well as made unclickable.
        binding.firstIcon.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Whether the seam has a transition: its mark, and the length bar.
     */
    @Override
    public void setDurationControlsEnabled(boolean visible) {
        // The mark's selected state and opacity show whether the seam has a transition, and the
        // bar can only be dragged when it does.
        binding.ivAction.setSelected(visible);
        binding.ivAction.setAlpha(visible ? 1.0f : 0.3f);
        binding.durationSeekBar.setSeekBarEnabled(visible);
    }

    @Override
    public void setVisibleState(boolean visible) {
        setDurationControlsEnabled(visible);
    }

    /**
     * The transition's length, as a step of the length bar.
     */
    @Override
    public void scrollToItem(int position) {
        // The bar's value and the text are set together, because the listener ignores changes that
        // do not come from the user.
        binding.durationSeekBar.setValue(position);
        showDuration(position);
    }

    /**
     * The selected pack.
     */
    @Override
    public void setProgress(int progress) {
        currentTab = progress;
        tabAdapter.setSelectedIndex(progress);
        // The adapter receives negative values too, but only a non-negative tab is scrolled into
        // view.
        if (progress >= 0) {
            binding.tabList.scrollToPosition(progress);
        }
    }

    @Override
    public void setPanelMode(int mode) {
        setEditMode(mode);
    }

    /**
     * The selected transition needs Pro: the Pro screen opens.
     */
    @Override
    public void refreshPanel() {
        // If a Pro screen is already shown, nothing happens, so repeated calls never stack a
        // second one.
        if (hasFragment(SubscribeProFragment.class)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("Key.Enter.Pro.From", "pro_transition");
        Fragment fragment = Fragment.instantiate(context, SubscribeProFragment.class.getName(), args);
        // This fragment is set as the Pro screen's target, with request code 0.
        fragment.setTargetFragment(this, 0);
        // The Pro screen slides in from the bottom over full_screen_layout and is put on the back
        // stack, so back removes it. commitAllowingStateLoss does not throw when called after the
        // activity has saved its state.
        hostActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                .add(R.id.full_screen_layout, fragment, SubscribeProFragment.class.getName())
                .addToBackStack(SubscribeProFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void closePanel() {
        // Closing removes only this panel, through the base class.
        removeFragment(VideoTransitionFragment.class);
    }

    /**
     * The clip strip takes the clips' new lengths.
     */
    @Override
    public void refreshTrack() {
        MediaClipItemManager.getInstance().notifyAdapter();
    }

    @Override
    public void seekToClip(int clipIndex, long timeUs) {
        // The seek is passed to the base class's track offset as a clip index and a time in
        // microseconds.
        setTrackOffset(clipIndex, timeUs);
    }

    @Override
    public void setPlayButtonIcon(int drawableRes) {
        binding.secondIcon.setImageResource(drawableRes);
    }

    @Override
    public void setTotalDuration(String duration) {
        // The length text goes to the base class's one-argument showMessage, not to the
        // three-argument override above.
        showMessage(duration);
    }
}
