package com.jalralin.instashot;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.baseutils.backpress.BackPressable;
import com.jalralin.event.AudioClipChangedEvent;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.event.ClipChangedEvent;
import com.jalralin.event.ImportClipEvent;
import com.jalralin.event.ItemTrackEvent;
import com.jalralin.event.OpenFragmentEvent;
import com.jalralin.event.PlayStateEvent;
import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.RenderViewport;
import com.jalralin.instashot.common.VideoLayoutHelper;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.widget.AudioSecondaryMenuRv;
import com.jalralin.instashot.widget.BaseSecondaryMenuRv;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.presenter.AudioSecondaryMenuPresenter;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.mvp.presenter.VideoEditPresenter;
import com.jalralin.mvp.view.VideoEditView;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.layouts.AudioTrackCallback;
import com.jalralin.track.layouts.EffectTrackCallback;
import com.jalralin.track.layouts.EmojiTrackPanel;
import com.jalralin.track.layouts.TextTrackPanel2;
import com.jalralin.track.layouts.TrackPanel;
import com.jalralin.track.utils.SelectBorderDecoration;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.TimeFormatter;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The editor: the preview over the player, the play controls and times, the timeline (the clip
 * seek bar with its selection border, and the text, sticker, music and effect tracks), the clip
 * menu of a selected clip and the tool menu. VideoEditPresenter does the work; the screens it opens
 * (ShowFragmentEvent / OpenFragmentEvent) go into the tool container at the bottom, or over the
 * whole screen (full_screen_layout) when the event asks to replace what is shown. Started by home
 * with "Key.Show.File.Selection" for a new project or "Key.From.Restore.Action" for a draft.
 */
public class VideoEditActivity extends BaseActivity implements VideoEditView, TrackContainer,
        View.OnClickListener {
    private static final String TAG = "VideoEditActivity";
    /**
     * The clip menu's tools (VideoClipMenuPresenter ids) in the order of its menu states: image
     * duration, trim, speed, split, delete, copy, crop, volume, reorder; then rotate, which has no
     * state of its own.
     */
    private static final int[][] CLIP_MENU = {
            {36, R.drawable.icon_trim, R.string.duration},
            {35, R.drawable.icon_trim, R.string.trim},
            {38, R.drawable.icon_speed, R.string.speed},
            {37, R.drawable.icon_menu_split, R.string.split},
            {40, R.drawable.icon_delete, R.string.delete},
            {39, R.drawable.icon_menu_copy, R.string.copy},
            {33, R.drawable.ic_crop, R.string.fragment_crop_title},
            {41, R.drawable.icon_volume, R.string.volume},
            {48, R.drawable.icon_reorder, R.string.reorder},
            {34, R.drawable.icon_rotate, R.string.rotate},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoEditPresenter mPresenter;
    private View rootView;
    private VideoEditLayoutView editLayout;
    private ViewGroup middleLayout;
    private ItemView itemView;
    private ImageButton playButton;
    private TextView currentPositionText;
    private TextView totalDurationText;
    private View loadingView;
    private HorizontalClipsSeekBar clipsSeekBar;
    private ViewGroup multiclipLayout;
    private View multipleTrack;
    private View toolsMenu;
    private ViewGroup clipMenuLayout;
    private AudioSecondaryMenuRv audioMenu;
    private View seekingAnim;
    private final Set<TrackPanel> trackPanels = new HashSet<>();
    private AlertDialog dialog;

    private boolean clipPanelShown;
    private boolean trackPanelShown;
    private boolean seekingClip;
    private boolean busy;
    private boolean saving;
    private boolean bottomBarHidden;

    private SelectBorderDecoration borderDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        findViews();

        // The preview's size before the first layout: the screen less the editor's bars.
        RenderViewport.getInstance(this).updateContentSize(new VideoLayoutHelper(this, false));
        mPresenter = new VideoEditPresenter(this);
        attachTimeline();
        mPresenter.onCreate(getIntent(), null, savedInstanceState);
        initTimeline();
        initMenus();
        EventBusUtils.getDefault().register(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);

        if (savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }
        mPresenter.initPlayer();
        mPresenter.handleIntent(getIntent(), savedInstanceState);
        mPresenter.refreshPosition();
    }

    private void findViews() {
        rootView = findViewById(R.id.video_edit_root);
        editLayout = (VideoEditLayoutView) findViewById(R.id.edit_layout);
        middleLayout = (ViewGroup) findViewById(R.id.middle_layout);
        itemView = (ItemView) findViewById(R.id.item_view);
        playButton = (ImageButton) findViewById(R.id.video_edit_play);
        currentPositionText = (TextView) findViewById(R.id.current_position);
        totalDurationText = (TextView) findViewById(R.id.total_clips_duration);
        loadingView = findViewById(R.id.video_edit_loading);
        clipsSeekBar = (HorizontalClipsSeekBar) findViewById(R.id.horizontal_clips_seekbar);
        multiclipLayout = (ViewGroup) findViewById(R.id.multiclip_layout);
        multipleTrack = findViewById(R.id.multiple_track);
        toolsMenu = findViewById(R.id.video_tools_menu);
        clipMenuLayout = (ViewGroup) findViewById(R.id.clip_menu_layout);
        seekingAnim = findViewById(R.id.seeking_anim);

        playButton.setOnClickListener(this);
        findViewById(R.id.video_edit_replay).setOnClickListener(this);
        findViewById(R.id.video_edit_back).setOnClickListener(this);
        findViewById(R.id.video_edit_save).setOnClickListener(this);
        findViewById(R.id.fab_action_menu).setOnClickListener(this);
        findViewById(R.id.preview_zoom_in).setOnClickListener(this);
    }

    /**
     * The clip seek bar reports scrubbing and clip taps to the presenter; its selection border
     * reports border drags to the clip border delegate; each track panel gets its layout with the
     * presenter's listener for that track.
     */
    private void initTimeline() {
        TrackClipManager trackClipManager = TrackClipManager.getInstance(this);
        trackClipManager.setSeekBar(clipsSeekBar);
        clipsSeekBar.setClipListener(mPresenter.getSeekBarListener());

        borderDecoration = new SelectBorderDecoration(this);
        borderDecoration.setCallback(mPresenter.getBorderDecoration());
        clipsSeekBar.addDecoration(borderDecoration);
        // Each move on the strip only advances a border drag; the release ends it.
        clipsSeekBar.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mPresenter.getItemTrackPresenter().releaseSelectBorder();
            }
            return false;
        });

        TrackPanel textPanel = (TrackPanel) findViewById(R.id.text_track_panel);
        TrackPanel stickerPanel = (TrackPanel) findViewById(R.id.sticker_track_panel);
        TrackPanel audioPanel = (TrackPanel) findViewById(R.id.audio_track_panel);
        TrackPanel effectPanel = (TrackPanel) findViewById(R.id.effect_track_panel);
        textPanel.setTrackCallback(new TextTrackPanel2(this, this, mPresenter.getTextTrackListener()));
        stickerPanel.setTrackCallback(new EmojiTrackPanel(this, this, mPresenter.getItemTrackListener()));
        audioPanel.setTrackCallback(new AudioTrackCallback(this, this, mPresenter.getAudioTrackListener()));
        effectPanel.setTrackCallback(new EffectTrackCallback(this, this, mPresenter.getEffectTrackListener()));
    }

    /**
     * The clip menu: the scrolling secondary menu of the tools, each handed to the clip menu
     * presenter when tapped.
     */
    private void initMenus() {
        BaseSecondaryMenuRv menu = new BaseSecondaryMenuRv(this) {
            @Override
            protected List<MenuItem> createMenuItems() {
                List<MenuItem> items = new ArrayList<>();
                for (int[] tool : CLIP_MENU) {
                    items.add(new MenuItem(tool[0], tool[1], tool[2]));
                }
                return items;
            }

            @Override
            public void applyCheckStates(List<Boolean> checks) {
                List<MenuItem> items = menuAdapter.getData();
                for (int i = 0; i < items.size() && i < checks.size(); i++) {
                    items.get(i).setChecked(checks.get(i));
                }
                menuAdapter.notifyDataSetChanged();
            }
        };
        menu.setItemClickListener(item -> mPresenter.getClipTrackPresenter().handleMenuItem(item));
        menu.updateMenu(new ArrayList<>());
        clipMenuLayout.addView(menu);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_edit_play) {
            mPresenter.onTrackPressed();
        } else if (id == R.id.video_edit_replay) {
            mPresenter.onTrackReleased();
        } else if (id == R.id.video_edit_back) {
            onBackPressed();
        } else if (id == R.id.video_edit_save) {
            showSaveDialog();
        } else if (id == R.id.fab_action_menu) {
            mPresenter.onAddClipClicked();
        } else if (id == R.id.preview_zoom_in) {
            mPresenter.openPreviewFragment();
        }
    }

    /**
     * A screen asked for by the presenters: the tool container at the bottom, or the full-screen
     * layer when the event replaces what is shown. A screen already open is not opened twice.
     */
    @Subscribe
    public void onEvent(OpenFragmentEvent event) {
        if (event.fragmentClass == null || hasFragment(event.fragmentClass)) {
            return;
        }
        int container = event.replace ? R.id.full_screen_layout : R.id.expand_fragment_layout;
        int enterAnim = event.animated ? R.anim.bottom_in : 0;
        int exitAnim = event.animated ? R.anim.bottom_out : 0;
        FragmentFactory.addFragment(this, event.fragmentClass, enterAnim, exitAnim, container,
                event.args, event.addToBackStack, false);
    }

    @Subscribe
    public void onEvent(SwitchMenuEvent event) {
        mPresenter.onMenuClick(this, event);
    }

    /**
     * The gallery put its clips into the project at appendIndex and gave the player the project:
     * the gallery closes and the editor shows the first new clip.
     */
    @Subscribe
    public void onEvent(ImportClipEvent event) {
        // The gallery's progress dialog goes with the gallery.
        EventBusUtils.getDefault().post(new com.jalralin.event.PreExamineDismissEvent());
        hideFragment(VideoSelectionFragment.class);
        int count = com.jalralin.instashot.common.MediaClipManager.getInstance(this).getClipCount();
        if (count == 0) {
            return;
        }
        hideLoading();
        mPresenter.updatePreviewAndRender();
        mPresenter.seekToClipPosition(Math.max(0, Math.min(event.appendIndex, count - 1)), 0, true, true);
        setTotalDuration(TimeFormatter.formatWithTenths(mPresenter.getTotalDuration()));
        refreshContent();
    }

    /**
     * A music clip for the project (the music screen's AudioChangedEvent carries one). A track
     * only picked in one of the music lists (no clip yet) is the music screen's business.
     */
    @Subscribe
    public void onEvent(AudioSelectedEvent event) {
        if (event.audioClip != null) {
            mPresenter.onAudioAdded(event);
        }
    }

    @Subscribe
    public void onEvent(AudioClipChangedEvent event) {
        mPresenter.onClipChanged(event);
    }

    /**
     * A music clip changed on its own screen (trim): it goes to the player and its track again.
     */
    @Subscribe
    public void onEvent(ClipChangedEvent event) {
        mPresenter.onClipChanged(new AudioClipChangedEvent(event.clipIndex));
    }

    @Subscribe
    public void onEvent(ItemTrackEvent event) {
        mPresenter.onBiEvent(event);
    }

    /**
     * When a screen closes, the editor's presenter takes the player's callbacks back and the
     * timeline follows the clip list again (a closing screen's presenter detaches it).
     */
    private void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mPresenter != null) {
            attachTimeline();
            mPresenter.onViewReady();
            mPresenter.refreshPosition();
        }
    }

    /**
     * The timeline's items follow the project's clip list: they are built again from it, as the
     * clips may have been replaced while the timeline was not listening.
     */
    private void attachTimeline() {
        com.jalralin.instashot.common.MediaClipManager clipManager =
                com.jalralin.instashot.common.MediaClipManager.getInstance(this);
        clipManager.setClipListener(MediaClipItemManager.getInstance());
        MediaClipItemManager.getInstance().onCleared();
        MediaClipItemManager.getInstance().onClipsReplaced(clipManager.getClips());
    }

    /**
     * The screen in front handles back first (or is closed); then an open clip or track panel is
     * closed; with nothing open the editor goes back home.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible()) {
                if (fragment instanceof BackPressable && ((BackPressable) fragment).onBackPressed()) {
                    return;
                }
                break;
            }
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        if (clipPanelShown || trackPanelShown) {
            mPresenter.onBackPressed(this);
            return;
        }
        mPresenter.pausePlayback();
        returnToMainActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(this, requestCode, resultCode, data, data != null ? data.getData() : null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.getDefault().unregister(this);
        dismissDialog();
        handler.removeCallbacksAndMessages(null);
        mPresenter.onDestroy();
        clipsSeekBar.release();
    }

    // TrackContainer: the track panels share the clip seek bar's time and scrolling.

    @Override
    public void attach(TrackPanel panel) {
        // A panel that detaches or is released attaches null: there is nothing to add.
        if (panel == null) {
            return;
        }
        trackPanels.add(panel);
        clipsSeekBar.addTrackPanel(panel);
        TrackClipManager.getInstance(this).addPanel(panel);
    }

    @Override
    public float getZoom() {
        // The track panels place their rows by the strip's scroll offset (the playhead's pixel
        // on the timeline plus half a screen).
        return clipsSeekBar.getCurrentScrollOffset();
    }

    @Override
    public long[] getTimestamps() {
        return clipsSeekBar.getClipTimestamps();
    }

    @Override
    public Set<RecyclerView> getRecyclerViews() {
        Set<RecyclerView> views = new HashSet<RecyclerView>(trackPanels);
        views.add(clipsSeekBar);
        return views;
    }

    @Override
    public ViewGroup getContainer() {
        return multiclipLayout;
    }

    // VideoEditView

    @Override
    public void hideBottomBar() {
        bottomBarHidden = true;
        toolsMenu.setVisibility(View.GONE);
    }

    @Override
    public void showBottomBar() {
        bottomBarHidden = false;
        toolsMenu.setVisibility(clipPanelShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isPlaybackActive() {
        return VideoPlayerPresenter.getInstance().isPlaying();
    }

    @Override
    public void pausePlayback() {
        mPresenter.pausePlayback();
    }

    @Override
    public void startPlayback() {
        VideoPlayerPresenter.getInstance().start();
    }

    /**
     * The player's position in ms.
     */
    @Override
    public int getCurrentPosition() {
        return (int) (VideoPlayerPresenter.getInstance().getCurrentPosition() / 1000);
    }

    @Override
    public void refreshTimeline() {
        clipsSeekBar.refreshAdapter();
        clipsSeekBar.scheduleUpdate(0);
        TrackClipManager.getInstance(this).refreshPanels();
    }

    /**
     * Nothing can be edited while the project is being saved.
     */
    @Override
    public boolean isEditable() {
        return !saving;
    }

    @Override
    public void resetSelection() {
        borderDecoration.reset();
        clipsSeekBar.invalidate();
    }

    @Override
    public SelectBorderDecoration getSelectBorderDecoration() {
        return borderDecoration;
    }

    @Override
    public void updateTrack() {
        TrackClipManager.getInstance(this).refreshPanels();
    }

    @Override
    public List<Fragment> getFragments() {
        return getSupportFragmentManager().getFragments();
    }

    /**
     * The clip the selection border is on, -1 for none.
     */
    @Override
    public int getSelectedIndex() {
        return borderDecoration.getSelectedIndex();
    }

    @Override
    public void showPanel() {
        showPreviewPanel();
    }

    /**
     * Puts the timeline at offset duration of clip index.
     */
    @Override
    public void setClipDuration(int index, long duration, boolean clear) {
        clipsSeekBar.scrollToTime(index, duration, false);
        if (clear) {
            clipsSeekBar.refreshItem(index);
        }
    }

    /**
     * Scrolls the timeline by offset pixels; callback hears when the scroll is over.
     */
    @Override
    public void setClipSeekBar(int offset, HorizontalClipsSeekBar.FinishCallback callback, boolean visible, boolean selected) {
        clipsSeekBar.scrollWithCallback(offset, callback, visible, selected);
    }

    @Override
    public void setClipSeekBar(int index, long timeUs, boolean animated) {
        clipsSeekBar.scrollToTime(index, timeUs, animated);
    }

    /**
     * The clip menu's tools follow the states (one per tool) of the clip menu presenter.
     */
    @Override
    public void updateClipStates(int selectedIndex, BasePresenter2 presenter, List<Boolean> visibilities) {
        if (presenter instanceof AudioSecondaryMenuPresenter) {
            showAudioMenu((AudioSecondaryMenuPresenter) presenter, visibilities);
            return;
        }
        if (presenter != mPresenter.getClipTrackPresenter()) {
            return;
        }
        BaseSecondaryMenuRv menu = (BaseSecondaryMenuRv) clipMenuLayout.getChildAt(0);
        menu.setVisibility(View.VISIBLE);
        if (audioMenu != null) {
            audioMenu.setVisibility(View.GONE);
        }
        menu.applyCheckStates(visibilities);
    }

    /**
     * The menu of the selected music clip (AudioSecondaryMenuRv) in place of the clip menu, its
     * tools enabled as the presenter says.
     */
    private void showAudioMenu(AudioSecondaryMenuPresenter presenter, List<Boolean> states) {
        if (audioMenu == null) {
            audioMenu = new AudioSecondaryMenuRv(this, presenter);
            clipMenuLayout.addView(audioMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            audioMenu.updateMenu(states);
        } else {
            audioMenu.applyCheckStates(states);
        }
        clipMenuLayout.getChildAt(0).setVisibility(View.GONE);
        audioMenu.setVisibility(View.VISIBLE);
        showPreviewPanel();
    }

    @Override
    public void setClipVisible(int index, boolean visible) {
        clipsSeekBar.refreshItem(index);
    }

    @Override
    public void setClipFlags(int index, boolean visible, boolean withBindVideo, boolean bindVideo) {
        clipsSeekBar.refreshItem(index);
    }

    @Override
    public void seekToTime(long timeUs) {
        itemView.seekTo(timeUs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        TrackClipManager.getInstance(this).applyTypeface(tf);
    }

    @Override
    public void setVideoUri(Uri videoPath, int width, int height) {
        editLayout.setPlayerSize(width, height);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        mPresenter.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The saved project goes to the result page.
     */
    @Override
    public void setVideoClip(VideoProject project) {
        showSaveSuccess(project);
    }

    @Override
    public void showMessage(boolean alert, String message, int duration) {
        if (alert) {
            showDialog(message);
        } else {
            Toast.makeText(this, message, duration).show();
        }
    }

    /**
     * The clip panel: the clip menu in place of the tool menu.
     */
    @Override
    public void showPreviewPanel() {
        clipPanelShown = true;
        clipMenuLayout.setVisibility(View.VISIBLE);
        toolsMenu.setVisibility(View.GONE);
    }

    @Override
    public void hidePreviewPanel() {
        clipPanelShown = false;
        clipMenuLayout.setVisibility(View.GONE);
        toolsMenu.setVisibility(bottomBarHidden ? View.GONE : View.VISIBLE);
        mPresenter.getClipTrackPresenter().setSelectedIndex(-1);
    }

    /**
     * Saves the project at the size of the preview's ratio, 720 on its short side.
     */
    @Override
    public void showSaveDialog() {
        if (!isEditable()) {
            return;
        }
        dismissDialog();
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.save_video)
                .setPositiveButton(R.string.ok, (d, which) -> saveVideo())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void saveVideo() {
        double ratio = com.jalralin.instashot.common.MediaClipManager.getInstance(this).getRatio();
        int width = 720;
        int height = 720;
        if (ratio > 1) {
            width = (int) Math.round(720 * ratio / 2) * 2;
        } else if (ratio > 0) {
            height = (int) Math.round(720 / ratio / 2) * 2;
        }
        setSaving(true);
        mPresenter.saveVideo(720, width, height, 4000000);
    }

    @Override
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void showDialog(String message) {
        dismissDialog();
        dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public Resources getActivityResources() {
        return getResources();
    }

    @Override
    public boolean isViewAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * The timeline's height follows the number of tracks, and the preview is laid out again.
     */
    @Override
    public void refreshContent() {
        updateTrackLayout();
    }

    @Override
    public void resetSeekBar() {
        clipsSeekBar.scrollToTime(0, 0, false);
    }

    @Override
    public void onAttachedClip() {
        clipsSeekBar.refreshAdapter();
    }

    /**
     * The preview area: its size is the render size.
     */
    @Override
    public View getRootView() {
        return middleLayout;
    }

    @Override
    public float getScale() {
        return 1f;
    }

    @Override
    public void clearSelection() {
        borderDecoration.reset();
        TrackClipManager.getInstance(this).clearSelection();
    }

    /**
     * {clip index, offset in the clip} of the timeline's position.
     */
    @Override
    public long[] getClipTimes() {
        return clipsSeekBar.getClipTimestamps();
    }

    @Override
    public void setClipRange(int index, int volume) {
        clipsSeekBar.refreshItem(index);
    }

    /**
     * The play controls work only while the timeline is not being scrubbed.
     */
    @Override
    public void setLocked(boolean visible) {
        playButton.setEnabled(visible);
    }

    @Override
    public void updateState() {
        itemView.postInvalidate();
    }

    @Override
    public void setPlaying(boolean visible) {
        playButton.setImageResource(visible ? R.drawable.icon_video_stop : R.drawable.icon_video_play);
    }

    /**
     * Selects track type index (0 music, 1 text, 2 stickers).
     */
    @Override
    public void selectClip(int index) {
        TrackClipManager.getInstance(this).selectPanelType(index);
    }

    @Override
    public void notifyChanged() {
        refreshTimeline();
    }

    @Override
    public void setEnabledState(boolean enabled) {
        toolsMenu.setEnabled(enabled);
    }

    @Override
    public void scrollToClip(int clipPos) {
        clipsSeekBar.scrollToTime(clipPos, 0, true);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showClipAt(int clipIndex) {
        clipsSeekBar.refreshItem(clipIndex);
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (busy) {
            handler.postDelayed(() -> this.busy = false, 100);
        }
    }

    /**
     * The selection border stays when enabled; otherwise it is dropped.
     */
    @Override
    public void setVisibleState(boolean enabled) {
        if (!enabled) {
            borderDecoration.reset();
        }
        clipsSeekBar.invalidate();
    }

    @Override
    public void updateTotalDuration(String duration) {
        setTotalDuration(duration);
    }

    @Override
    public void setTotalDuration(String duration) {
        totalDurationText.setText(getString(R.string.total) + " " + duration);
    }

    @Override
    public void setTotalTime(String time) {
        setTotalDuration(time);
    }

    @Override
    public void setPositionText(String text) {
        currentPositionText.setText(text);
    }

    @Override
    public void setTimeText(String time) {
        currentPositionText.setText(time);
    }

    @Override
    public void setPositionAndTimeText(int clipIndex, long timeUs) {
        clipsSeekBar.scrollToTime(clipIndex, timeUs, false);
        currentPositionText.setText(TimeFormatter.formatWithTenths(timeUs));
    }

    /**
     * The name of a changed music clip.
     */
    @Override
    public void setTrackName(String name) {
        Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setTrackPosition(int clipIndex, long timeUs) {
        clipsSeekBar.scrollToTime(clipIndex, timeUs, false);
    }

    @Override
    public void setTrackEnabled(boolean enabled) {
        multipleTrack.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The item of track trackType (1 text, 2 stickers, 0 music) at index is selected.
     */
    @Override
    public void showTrackPanel(int trackType, int index) {
        trackPanelShown = index >= 0;
        TrackClipManager trackClipManager = TrackClipManager.getInstance(this);
        trackClipManager.selectPanelType(trackType);
        trackClipManager.setSelectedIndex(index);
    }

    @Override
    public void hideTrackPanel() {
        trackPanelShown = false;
        TrackClipManager.getInstance(this).clearSelection();
    }

    @Override
    public boolean isTrackPanelShown() {
        return trackPanelShown;
    }

    @Override
    public boolean isTrackVisible() {
        return multipleTrack.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideTimelineTrack() {
        borderDecoration.reset();
    }

    @Override
    public void resetTrackUi() {
        trackPanelShown = false;
        TrackClipManager.getInstance(this).clearSelection();
    }

    @Override
    public void showMenuPanel() {
        hidePreviewPanel();
    }

    @Override
    public void hideMenuPanel() {
        toolsMenu.setVisibility(View.GONE);
    }

    @Override
    public void refreshMenu() {
        toolsMenu.invalidate();
    }

    @Override
    public void closeMenus() {
        hideAllPanels();
    }

    @Override
    public void hideAllPanels() {
        hidePreviewPanel();
        hideTrackPanel();
    }

    @Override
    public void hidePreviewPanelDelayed() {
        handler.postDelayed(this::hidePreviewPanel, 100);
    }

    /**
     * The clip menu for clip clipIndex: its tools are enabled as the clip menu presenter says for
     * an image or a video clip.
     */
    @Override
    public void showClipPanel(int clipIndex, boolean isImage, boolean animated, boolean show) {
        if (!show) {
            hidePreviewPanel();
            return;
        }
        mPresenter.getClipTrackPresenter().setSelectedIndex(clipIndex);
        updateClipStates(clipIndex, mPresenter.getClipTrackPresenter(),
                mPresenter.getClipTrackPresenter().updateMenuStates(isImage));
        clipsSeekBar.updateBorderPosition(clipIndex);
        showPreviewPanel();
    }

    @Override
    public void setClipItems(List<MediaClip> clips) {
        MediaClipItemManager.getInstance().replaceClips(clips);
    }

    @Override
    public void refreshClips() {
        clipsSeekBar.refreshAdapter();
    }

    @Override
    public void showMulticlipLayout() {
        multiclipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSeekingState(boolean seeking) {
        seekingClip = seeking;
        seekingAnim.setVisibility(seeking ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekingAnim(boolean leftSeek) {
        seekingAnim.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isSeekingClip() {
        return seekingClip;
    }

    @Override
    public void setSelectEnabled(boolean enabled) {
        itemView.setSelectionEnabled(enabled);
    }

    @Override
    public void clearSelectionLayer() {
        borderDecoration.reset();
    }

    @Override
    public void showSeekPosition(long timeUs) {
        currentPositionText.setText(TimeFormatter.formatWithTenths(timeUs));
    }

    @Override
    public void hideFragment(Class cls) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(cls.getName());
        if (fragment != null) {
            getSupportFragmentManager().popBackStack(null, 0);
            if (fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }

    /**
     * Code 0: the project changed (a first music clip); any other code is a load failure, shown
     * with a retry that opens the picker again when retry is set.
     */
    @Override
    public void notifyState(int code, boolean retry) {
        hideLoading();
        if (code == 0) {
            refreshContent();
            return;
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.open_video_failed_hint) + " (" + code + ")")
                .setNegativeButton(R.string.ok, null);
        if (retry) {
            builder.setPositiveButton(R.string.dialog_retry_other_settings, (d, which) -> mPresenter.onAddClipClicked());
        }
        dialog = builder.show();
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setSaving(boolean saving) {
        this.saving = saving;
        setLoadingVisible(saving);
    }

    @Override
    public void showNoSpace(long neededSpace) {
        showDialog(getString(R.string.no_enough_space_hint, (int) neededSpace));
    }

    @Override
    public void showSaveError(int code, int errorCode, String message) {
        showDialog(message + " (" + errorCode + ")");
    }

    @Override
    public void showSaveFailedDialog(boolean retry, String message, int errorCode) {
        showDialog(message + " (" + errorCode + ")");
    }

    /**
     * The project is written: the result page (named, so the editor does not build on it)
     * encodes it, as a new save.
     */
    @Override
    public void showSaveSuccess(VideoProject project) {
        startActivity(new Intent().setClassName(this, "com.jalralin.instashot.VideoResultActivity")
                .putExtra("Key.Send.Video.Save.Start", true));
    }

    @Override
    public void showShareLimitDialog(Uri uri, int currentClipIndex, int appendClipIndex) {
        hideLoading();
        showDialog(getString(R.string.share_video_too_long));
    }

    @Override
    public void showRecordPermissionHint() {
        Toast.makeText(this, R.string.record_permission_hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * The gallery over the editor, to add clips (args: the current and append clip index and the
     * player position).
     */
    @Override
    public void showVideoSelection(Bundle args) {
        if (hasFragment(VideoSelectionFragment.class)) {
            return;
        }
        FragmentFactory.addFragment(this, VideoSelectionFragment.class, 0, 0, R.id.full_screen_layout,
                args, true, false);
    }

    /**
     * The items over the preview and the player's frame are drawn again.
     */
    @Override
    public void requestRender(int mode) {
        itemView.postInvalidate();
        VideoPlayerPresenter.getInstance().requestRender();
    }

    @Override
    public int getPlaybackMode() {
        return mPresenter.getPlaybackMode();
    }

    @Override
    public View getPreviewLayout() {
        return findViewById(R.id.preview_layout);
    }

    @Override
    public Resources getViewResources() {
        return getResources();
    }

    @Override
    public int getVisibleHeight() {
        return editLayout.getHeight();
    }

    // EditorView / FragmentView

    @Override
    public void seekTimeline(long timeUs) {
        itemView.seekTo(timeUs);
    }

    @Override
    public void setTimelineEnabled(boolean enable) {
        EventBusUtils.getDefault().post(new PlayStateEvent(enable));
    }

    @Override
    public void updateState(int state) {
        itemView.postInvalidate();
    }

    @Override
    public void setEditMode(int mode) {
        toolsMenu.setVisibility(mode == 0 && !bottomBarHidden ? View.VISIBLE : View.GONE);
    }

    /**
     * A load failure with its code.
     */
    @Override
    public void setTrackName(int errorCode, String newName) {
        showDialog(getString(R.string.open_video_failed_hint) + " (" + errorCode + ")");
    }

    @Override
    public void showTrackTitle(int id, int messageId, String message) {
        showDialog(message);
    }

    @Override
    public void refreshClipItems() {
        MediaClipItemManager.getInstance().notifyAdapter();
    }

    /**
     * The timeline is as high as its tracks need, and the preview is laid out for the rest.
     */
    @Override
    public void updateTrackLayout() {
        int trackCount = TrackClipManager.getInstance(this).countTracks();
        ViewGroup.LayoutParams params = multiclipLayout.getLayoutParams();
        int height = (int) (getResources().getDisplayMetrics().density * (trackCount == 0 ? 85 : 85 + 30 * trackCount));
        if (params.height != height) {
            params.height = height;
            multiclipLayout.setLayoutParams(params);
            mPresenter.updatePreviewAndRender();
        }
    }

    @Override
    public void onStop2() {
        TrackClipManager.getInstance(this).refreshPanels();
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        findViewById(R.id.video_edit_save).setEnabled(enabled);
    }

    /**
     * The total duration (BaseVideoPresenter shows it here).
     */
    @Override
    public void showMessage(String message) {
        setTotalDuration(message);
    }

    /**
     * The current position (BaseVideoPresenter shows it here).
     */
    @Override
    public void showError(String message) {
        currentPositionText.setText(message);
    }

    @Override
    public void setTrackOffset(int clipIndex, long timeOffsetUs) {
        clipsSeekBar.scrollToTime(clipIndex, timeOffsetUs, false);
    }

    @Override
    public void setTrackTime(int clipIndex, long trackTimeUs) {
        clipsSeekBar.setTimePositionChecked(clipIndex, trackTimeUs);
    }

    @Override
    public int getTimelineWidth() {
        return clipsSeekBar.getCurrentClipId();
    }

    /**
     * BaseVideoPresenter names the play button's icon for the player's state.
     */
    @Override
    public void removeTrack(int drawableRes) {
        playButton.setImageResource(drawableRes);
    }

    @Override
    public void showTimeline() {
        multiclipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTracks(List<MediaClip> trackList) {
        setClipItems(trackList);
    }

    @Override
    public boolean hasFragment(Class cls) {
        return FragmentFactory.findFragmentInActivity(this, cls) != null;
    }

    @Override
    public void removeFragment(Class cls) {
        FragmentFactory.removeFragment(this, cls);
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        itemView.setTouchEnabled(isVisible);
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        setLoadingVisible(isVisible);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        toolsMenu.setEnabled(isEnabled);
    }

    @Override
    public int getItemCount() {
        return MediaClipItemManager.getInstance().getClipItems().size();
    }

    @Override
    public boolean isRemoving() {
        return isFinishing();
    }

    @Override
    public void notifyItemChanged(int position) {
        editLayout.notifyItemChanged(position);
    }

    @Override
    public void setPlayerSize(int width, int height) {
        editLayout.setPlayerSize(width, height);
    }
}
