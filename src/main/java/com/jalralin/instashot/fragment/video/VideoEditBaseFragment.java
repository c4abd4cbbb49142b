/*
 * Base for video edit panels that sit on top of a host activity and reuse its shared views: the
 * player, the clip seek bar, the play and replay buttons, the hint views and the clip and track
 * panels. onViewCreated first calls the presenter's onViewReady, then looks up the host views and
 * sets their visibility through overridable boolean hooks. onDestroyView resets the same views
 * through a second set of hooks, so each subclass decides both the opened and the closed state.
 * Between those two calls, the remaining methods carry presenter callbacks onto the seek bar, the
 * clip manager, dialogs and the overlay item view. The hintViews list is the shared state:
 * subclasses fill it, resume shows each entry, pause hides each entry, and destroy passes each one
 * on and then empties the list.
 */
package com.jalralin.instashot.fragment.video;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.event.PlayStateEvent;
import com.jalralin.event.ShowAdEvent;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.fragment.ErrorDialogHelper;
import com.jalralin.instashot.fragment.utils.FragmentChecks;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.instashot.widget.NewFeatureHintView;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.mvp.presenter.BaseVideoPresenter;
import com.jalralin.mvp.view.BaseMvpView;
import com.jalralin.mvp.view.VideoView;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.DialogUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * V is the view contract and P the video presenter bound to it; the class also handles clicks for
 * the host's play and replay buttons.
 */
abstract public class VideoEditBaseFragment<V extends BaseMvpView, P extends BaseVideoPresenter<V>>
    extends MvpVideoFragment<V, P>
    implements View.OnClickListener, BaseMvpView<P> {

  protected VideoView videoPlayer;
  protected TrackClipManager clipTrackHelper;
  protected HorizontalClipsSeekBar clipsSeekBar;
  protected VideoEditLayoutView videoEditLayout;
  protected ViewGroup multiclipLayout;
  protected ImageView seekingAnimView;
  protected TextView totalClipsDuration;
  private TextView currentPositionView;
  private View previewZoomInView;
  private View controlLayout;
  private ImageButton playButton;
  private ImageButton replayButton;
  private View watchAdProgressBarLayout;
  private NewFeatureHintView newFeatureQaHint;
  private NewFeatureHintView swapClipHint;
  private NewFeatureHintView trackEditHint;
  private NewFeatureHintView trackTextEditHint;

  /**
   * Filled by subclasses; the lifecycle methods below show, hide and clear it, and none of them
   * add to it.
   */
  protected List<NewFeatureHintView> hintViews = new ArrayList<>();

  @Override
  protected boolean isSelectionEnabled() {
    return true;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The presenter is told the view is ready before any host view is looked up, so the fields
    // below are still unset during that call.
    mPresenter.onViewReady();
    videoPlayer = hostActivity.findViewById(R.id.video_player);
    clipTrackHelper = TrackClipManager.getInstance(mContext);
    multiclipLayout = hostActivity.findViewById(R.id.multiclip_layout);
    videoEditLayout = hostActivity.findViewById(R.id.edit_layout);
    replayButton =  hostActivity.findViewById(R.id.video_edit_replay);
    playButton =  hostActivity.findViewById(R.id.video_edit_play);
    seekingAnimView =  hostActivity.findViewById(R.id.seeking_anim);
    controlLayout =  hostActivity.findViewById(R.id.video_edit_ctrl_layout);
    swapClipHint =  hostActivity.findViewById(R.id.view_stub_swap_clip_hint);
    trackEditHint =  hostActivity.findViewById(R.id.view_stub_track_edit_hint);
    trackTextEditHint =  hostActivity.findViewById(R.id.view_stub_track_text_edit_hint);
    newFeatureQaHint =  hostActivity.findViewById(R.id.view_stub_new_feature_qa_hint);
    clipsSeekBar =  hostActivity.findViewById(R.id.horizontal_clips_seekbar);
    totalClipsDuration =  hostActivity.findViewById(R.id.total_clips_duration);
    currentPositionView =  hostActivity.findViewById(R.id.current_position);
    previewZoomInView =  hostActivity.findViewById(R.id.preview_zoom_in);
    watchAdProgressBarLayout =  hostActivity.findViewById(R.id.watch_ad_progressbar_layout);
    playButton.setOnClickListener(this);
    replayButton.setOnClickListener(this);
    // setSaveEnabled only toggles touch on the host player; with the base hook returning false,
    // the player ignores touches while this panel is open.
    setSaveEnabled(shouldShowSwapHintOnStart());
    // This only shows or hides the host's control layout; the presenter is not touched.
    attachPresenter(isTouchEnabled());
    setMulticlipLayoutVisible(shouldShowMulticlip());
    setPreviewZoomVisible(shouldHideMenu());
    // All four hints use the same hook; in the base class it returns false, so every hint is
    // hidden on open.
    setHintVisible(swapClipHint, shouldShowSwapHint());
    setHintVisible(trackEditHint, shouldShowSwapHint());
    setHintVisible(trackTextEditHint, shouldShowSwapHint());
    setHintVisible(newFeatureQaHint, shouldShowSwapHint());
  }

  private void attachPresenter(boolean controlEnabled) {
    ViewUtils.setVisibleOrGone(controlLayout, controlEnabled);
  }

  @Override
  public void setVisibleState(boolean active) {
    // Clearing the listeners while inactive keeps clicks on the shared buttons from reaching this
    // presenter.
    if (active) {
      playButton.setOnClickListener(this);
      replayButton.setOnClickListener(this);
    } else {
      playButton.setOnClickListener(null);
      replayButton.setOnClickListener(null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    for (NewFeatureHintView hintView : hintViews) {
      hintView.show();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    for (NewFeatureHintView hintView : hintViews) {
      hintView.hide();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The buttons go back to the host's own listener, which plays and replays in the editor.
    View.OnClickListener hostListener = hostActivity instanceof View.OnClickListener ? (View.OnClickListener) hostActivity : null;
    playButton.setOnClickListener(hostListener);
    replayButton.setOnClickListener(hostListener);
    // Overlay items stop taking touches once the panel closes; the destroy-time checks near the
    // end of the class both answer false.
    itemView.setTouchEnabled(false);
    // The closing hooks restore host state. In the base class the player touch is off, the control
    // layout and the multiclip layout are visible, and preview zoom is visible.
    setSaveEnabled(isPlayerLocked());
    attachPresenter(shouldShowEditLayout());
    setMulticlipLayoutVisible(shouldShowZoom());
    setPreviewZoomVisible(shouldShowTimeline());
    for (NewFeatureHintView hintView : hintViews) {
      // In the base class getHintText returns null, so showHintWithText returns at once and every
      // hint is left as it was.
      showHintWithText(hintView, isHintDismissed(), getHintText());
    }
    // Emptying the list means a recreated view starts with no hints from the previous one.
    hintViews.clear();
    setHintVisible(swapClipHint, shouldShowHints());
    setHintVisible(trackEditHint, shouldShowHints());
    setHintVisible(trackTextEditHint, shouldShowHints());
    setHintVisible(newFeatureQaHint, shouldShowHints());
    ViewUtils.setVisibleOrGone(watchAdProgressBarLayout, false);
    if (shouldRefreshTrack()) {
      updateTrackLayout();
    }
    // The base isTrackVisible returns false, so the QA hint margin stays as it is unless a
    // subclass reports a visible track.
    updateNewFeatureQaHint(isTrackVisible());
    EventBusUtils.getInstance().post(new ShowAdEvent());
    // This runs only while the presenter is restoring. The listener waits until the multiclip
    // layout has been laid out, and it removes itself first so the refresh runs once.
    if (mPresenter.isRestoring() && shouldRestoreTrack()) {
      multiclipLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          multiclipLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          clipTrackHelper.postAfterRefresh(null);
        }
      });
    }
  }

  private void updateNewFeatureQaHint(boolean trackVisible) {
    if (newFeatureQaHint != null && trackVisible) {
      int trackCount = clipTrackHelper.countTracks();
      // The margin is 120 dp plus the offset for the current track count, converted to pixels; an
      // offset of 30 would give 150 dp.
      int topMargin = 120 + ViewUtils.getPositionOffset(trackCount);
      newFeatureQaHint.setTopMargin(AppUtils.dpToPx(mContext, topMargin));
    }
  }

  protected boolean isTrackVisible() {
    return false;
  }

  protected boolean isTouchEnabled() {
    return true;
  }

  private void setPreviewZoomVisible(boolean visible) {
    // Without the attached check, the host lookup could run with no activity.
    if (isActivityAttached()) {
      ViewUtils.setVisibleOrGone(hostActivity.findViewById(R.id.preview_zoom_in), visible);
    }
  }

  protected boolean shouldRefreshTrack() {
    return true;
  }

  protected boolean shouldRestoreTrack() {
    return true;
  }

  protected boolean shouldShowTimeline() {
    return true;
  }

  protected boolean shouldShowZoom() {
    return true;
  }

  protected boolean shouldShowMulticlip() {
    return false;
  }

  protected boolean shouldShowSwapHint() {
    return false;
  }

  protected boolean shouldShowHints() {
    return true;
  }

  protected boolean isHintDismissed() {
    return false;
  }

  protected String getHintText() {
    return null;
  }

  protected boolean isPlayerLocked() {
    return false;
  }

  protected boolean shouldHideMenu() {
    return false;
  }

  protected boolean shouldShowEditLayout() {
    return true;
  }

  protected void setMulticlipLayoutVisible(boolean visible) {
    if (isActivityAttached()) {
      ViewUtils.setVisibleOrGone(hostActivity.findViewById(R.id.multiclip_layout), visible);
    }
  }

  protected void showHintWithText(NewFeatureHintView hintView, boolean isHintDisplayed, String text) {
    // With null text the hint is neither shown nor hidden; an empty string, by contrast, hides it
    // below.
    if (hintView == null || text == null) {
      return;
    }
    if (isHintDisplayed && !TextUtils.isEmpty(text)) {
      hintView.setHintText(text);
      hintView.show();
    } else {
      hintView.hide();
    }
  }

  protected void setHintVisible(NewFeatureHintView hintView, boolean visible) {
    if (hintView == null) {
      return;
    }
    if (visible) {
      hintView.show();
    } else {
      hintView.hide();
    }
  }

  protected boolean shouldShowSwapHintOnStart() {
    return false;
  }

  @Override
  protected void onEditModeChanged(boolean isInEditMode) {
    // The menu, the floating action menu, the timeline pointer and the multiple-track view are all
    // visible in edit mode and gone otherwise.
    if (isActivityAttached()) {
      View menuContainer = hostActivity.findViewById(R.id.video_menu_layout);
      View actionMenuLayout = hostActivity.findViewById(R.id.fab_action_menu);
      View timelinePointer = hostActivity.findViewById(R.id.time_line_pointer);
      View multipleTrack = hostActivity.findViewById(R.id.multiple_track);
      ViewUtils.setVisibleOrGone(menuContainer, isInEditMode);
      ViewUtils.setVisibleOrGone(actionMenuLayout, isInEditMode);
      ViewUtils.setVisibleOrGone(timelinePointer, isInEditMode);
      ViewUtils.setVisibleOrGone(multipleTrack, isInEditMode);
    }
  }

  @Override
  protected boolean hasOverlayFragment() {
    return FragmentChecks.hasOverlayFragment(hostActivity);
  }

  @Override
  protected DragFrameLayout.DragListener getDragListener() {
    return new DragFrameLayout.DragListener() {

      @Override
      public boolean canDrag(float x, float y) {
        // A drag only starts on a border item, and only when either the item view's hit test or
        // the item's own bounds contain the point.
        BaseItem item = GraphicItemManager.getInstance(mContext).getCurrentItem();
        boolean isHitItem = false;
        if (ItemTypes.isBorderItem(item) && itemView != null) {
          isHitItem = itemView.hitTest(x, y) || item.contains(x, y);
        }
        return isHitItem;
      }

      @Override
      public boolean isTouchingItem(float x, float y) {
        // Only sticker panels report touches on any item; every other panel reports none.
        if (VideoEditBaseFragment.this instanceof VideoStickerFragment) {
          return ItemTypes.hitTestAnyItem(mContext, x, y);
        }
        return false;
      }

      @Override
      public void onDragging(boolean isDragging) {
        // The drag state is forwarded only for text panels.
        if (itemView != null && VideoEditBaseFragment.this instanceof VideoTextFragment) {
          itemView.setDragActive(isDragging);
        }
      }

      @Override
      public int clampDragOffset(int offset, int dragLimit) {
        View view = getView();
        if (view == null || videoEditLayout == null || itemView == null) {
          return 0;
        }
        // topOffset is the room left in the edit layout after this panel and the item view. For
        // example, 1000 - 600 - 300 = 100 makes the result 50 for any offset. With -200 the result
        // lies between -200 and -100: an offset of 0 gives -100 and -150 stays -150.
        int topOffset = videoEditLayout.getHeight()  - view.getHeight()- itemView.getHeight();
        return Math.min(Math.max(offset, topOffset), topOffset / 2);
      }

      @Override
      public int getDragOffsetLimit() {
        View view = getView();
        if (view == null || videoEditLayout == null || itemView == null) {
          return 0;
        }
        int topOffset = videoEditLayout.getHeight()  - view.getHeight()- itemView.getHeight();
        // When there is spare room (a positive topOffset), the limit is 0; otherwise it is 100.
        return topOffset > 0 ? 0 : 100;
      }

      @Override
      public boolean isDragEnabled() {
        return true;
      }
    };
  }

  @Override
  public void setPlayerSize(int width, int height) {
    // This has no null check, so it relies on onViewCreated having already found the edit layout.
    videoEditLayout.setPlayerSize(width, height);
  }

  @Override
  public void notifyItemChanged(int index) {
    if (videoEditLayout != null) {
      videoEditLayout.notifyItemChanged(index);
    }
  }

  @Override
  public int getItemCount() {
    // Returns 0 dp converted to pixels.
    return AppUtils.dpToPx(mContext, 0);
  }

  @Override
  public void seekTimeline(long timeUs) {
    if (itemView != null) {
      itemView.seekTo(timeUs);
    }
  }

  @Override
  public void setTimelineEnabled(boolean enable) {
    // Subscribers to PlayStateEvent get the enable flag; this class does not change the timeline
    // itself.
    EventBusUtils.getInstance().post(new PlayStateEvent(enable));
  }

  @Override
  public void setTrackName(int errorCode, String newName) {
    // The failure dialog, carrying the error code, appears only while the activity exists and is
    // not finishing.
    if (getActivity() != null && !getActivity().isFinishing()) {
      DialogUtils.showDialog(getActivity(), false, getString(R.string.open_video_failed_hint), errorCode, createClickWrapper());
    }
  }

  @Override
  public void showTrackTitle(final int id, final int messageId, String message) {
    // The request code lets the dialog's result be matched to this call; the title and button text
    // go through StringUtils formatting.
    ErrorDialogHelper.create(mContext, getActivity().getSupportFragmentManager())
        .setRequestCode(id)
        .setTitle(StringUtils.formatLabel(getResources().getString(R.string.report)))
        .setMessage(message)
        .setPositiveText(StringUtils.formatButtonLabel(getResources().getString(R.string.ok)))
        .show();
  }

  @Override
  public void refreshClipItems() {
    MediaClipItemManager.getInstance().notifyAdapter();
  }

  // Resizes the clip panel and the timeline pointer (in dp) to fit the current track count.
  @Override
  public void updateTrackLayout() {
    // With no tracks, the panel is 85 dp and the pointer is 50 dp, or 64 dp with audio. Otherwise,
    // with an offset of 40, the panel is 110 dp and the pointer is 90 dp with audio or 82 dp
    // without.
    int trackCount = clipTrackHelper.countTracks();
    boolean hasAudioTrack = clipTrackHelper.hasAudioTracks();
    // The effect track panel is visible only when audio tracks exist.
    ViewUtils.setVisibleOrGone(getEffectTrackPanel(), hasAudioTrack);
    setPreviewMode(true);
    if (trackCount == 0) {
      setClipPanelHeight(85);
      int pointerHeightTotal = 0;
      if (hasAudioTrack) {
        pointerHeightTotal = 14;
      }
      pointerHeightTotal += 50;
      setTimeLinePointerHeight(0, pointerHeightTotal);
    } else {
      int positionOffset = ViewUtils.getPositionOffset(trackCount);
      setClipPanelHeight(positionOffset + 70);
      int pointerHeightOffset = hasAudioTrack ? 0 : 8;
      setTimeLinePointerHeight(0, positionOffset + 50 - pointerHeightOffset);
    }
    // Rendering runs after the panel and pointer sizes change, so the preview matches the new
    // layout.
    mPresenter.updatePreviewAndRender();
  }

  private View getEffectTrackPanel() {
    return hostActivity.findViewById(R.id.effect_track_panel);
  }

  private void setTimeLinePointerHeight(int startHeight, int pointerHeight) {
    View pointer = hostActivity.findViewById(R.id.time_line_pointer);
    ConstraintLayout.LayoutParams layoutParams =
        (ConstraintLayout.LayoutParams) pointer.getLayoutParams();
    layoutParams.height = AppUtils.dpToPx(mContext, pointerHeight);
    layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(mContext, 20.0F));
    pointer.setLayoutParams(layoutParams);
  }

  private void setClipPanelHeight(int dpValue) {
    View clipPanel = hostActivity.findViewById(R.id.multiclip_layout);
    ViewGroup.LayoutParams layoutParams = clipPanel.getLayoutParams();
    layoutParams.height = AppUtils.dpToPx(mContext, dpValue);
    clipPanel.setLayoutParams(layoutParams);
  }


  public void setPreviewMode(boolean isPreviewMode) {
    // Preview mode enables text items and selection and turns off touch on both the player and the
    // item view; false reverses each of these.
    GraphicItemManager.getInstance(mContext).setTextItemsEnabled(isPreviewMode);
    videoPlayer.setTouchEnabled(!isPreviewMode);
    itemView.setTouchEnabled(!isPreviewMode);
    itemView.setSelectionEnabled(isPreviewMode);
  }

  @Override
  public void onStop2() {
    // This asks the track manager to redraw its panels when the hosting screen stops.
    clipTrackHelper.refreshPanels();
  }

  @Override
  public void setSaveEnabled(boolean enabled) {
    if (isActivityAttached()) {
      // A fresh lookup is used rather than the videoPlayer field, so this also works if it runs
      // before onViewCreated.
      VideoView videoPlayer = hostActivity.findViewById(R.id.video_player);
      videoPlayer.setTouchEnabled(enabled);
    }
  }

  @Override
  public void showMessage(String elapsedTextTime) {
    // Shows the text as "Total" plus the time; ViewUtils.setTextIfNotEmpty decides whether the
    // text is written.
    ViewUtils.setTextIfNotEmpty(totalClipsDuration, getViewResources().getString(R.string.total) + " " + elapsedTextTime);
  }

  @Override
  public Resources getViewResources() {
    // Once the fragment is detached, getResources would fail, so the stored context supplies
    // resources instead.
    return isAdded() ? getResources() : mContext.getResources();
  }

  @Override
  public void showError(String time) {
    // Despite the method name, this writes the given time into the current position label.
    ViewUtils.setTextIfNotEmpty(currentPositionView, time);
  }

  @Override
  public void setTrackOffset(int clipIndex, long timeOffsetUs) {
    // Scrolls the clip seek bar to an offset inside the given clip.
    clipsSeekBar.scrollToTime(clipIndex, timeOffsetUs, false);
  }

  @Override
  public void setTrackTime(int clipIndex, long trackTimeUs) {
    clipsSeekBar.setTimePositionChecked(clipIndex, trackTimeUs);
  }

  @Override
  public int getTimelineWidth() {
    // The value returned is the seek bar's current clip id.
    return clipsSeekBar.getCurrentClipId();
  }

  // The clip under the timeline pointer, as getTimelineWidth gives it.
  @Override
  public int getSelectedIndex() {
    // Returns the same value as getTimelineWidth.
    return getTimelineWidth();
  }

  // Redraws the overlay items after the player or the timeline moved.
  @Override
  public void updateState(int state) {
    if (itemView != null) {
      // postInvalidate queues the redraw on the UI thread, so callers on other threads can use it.
      itemView.postInvalidate();
    }
  }

  // The panels that show an edit mode override this; the base panel has none.
  @Override
  public void setEditMode(int mode) {
  }

  @Override
  public void onClick(View v) {
    // Play toggles playback and replay stops the player; other ids are ignored.
    switch (v.getId()) {
      case R.id.video_edit_play:
        mPresenter.togglePlayback();
        break;
      case R.id.video_edit_replay:
        mPresenter.stopPlayer();
        break;
    }
  }

  @Override
  public void removeTrack(int index) {
    // index is passed straight through as the visibility value for the play button.
    ViewUtils.setVisibility(playButton, index);
  }

  @Override
  protected boolean shouldDisableTouchOnDestroy() {
    // The base class answers false here; onDestroyView disables item view touch itself.
    return false;
  }

  @Override
  protected boolean shouldDisableSelectionOnDestroy() {
    return false;
  }

  /**
   * An empty hook that subclasses can override.
   */
  public void onPlaybackReady() {
  }

  @Override
  public void showTimeline() {
  }

  @Override
  public void showTracks(List<MediaClip> trackList) {
    // The clip list is replaced first, then the total duration is formatted to tenths and shown in
    // the duration label.
    MediaClipItemManager.getInstance().replaceClips(trackList);
    showMessage(TimeFormatter.formatWithTenths(mPresenter.getTotalDuration()));
  }

  @Override
  public View getRootView() {
    // Presenter code that asks for the root view gets the host's multiclip layout.
    return multiclipLayout;
  }

  @Override
  public void dismiss() {
  }
}
