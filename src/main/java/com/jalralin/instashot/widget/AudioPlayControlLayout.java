/*
 * Builds the bottom music selection panel by inflating music_select_layout into this LinearLayout
 * and caching its child views. bindMusicInfo fills the name, artist, credits, cover, use button
 * and favorite state from an AudioItem, sliding the panel in if it was hidden. An
 * AudioCutSeekBarPresenter given through setPresenter drives the trim bar: showLoading shows a
 * waiting animation, setWaveform installs the waveform and forwards handle drags to the presenter,
 * and updateTimeText refreshes the time labels. Clicks and changes in panel, trim-area and credits
 * visibility are reported to an AudioPlayListener. setFragment must be called before an online
 * item is bound, because its cover is loaded through Glide with that fragment.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.utils.ClipboardUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.target.CoverImageTarget;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.mvp.presenter.AudioCutSeekBarPresenter;
import com.jalralin.mvp.presenter.FavoriteManager;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.AlbumArtCache;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AudioPlayControlLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private AudioSelectionCutSeekBar cutSeekBar;
    private ConstraintLayout selectLayout;
    private ImageView cover;
    private ImageView favoriteButton;
    private LottieAnimationView loadingAnimation;
    private TextView musicName;
    private TextView musicAuthor;
    private TextView downloadButton;
    private TextView downloadProgressText;
    private ImageButton downloadRetryButton;
    private TextView useButton;
    private ImageView playbackStateIcon;
    private ProgressBar loadingProgress;
    private ConstraintLayout profileLayout;
    private AppCompatTextView musicNameInfo;
    private AppCompatTextView urlText;
    private AppCompatTextView musicianText;
    private TextView supportArtistDesc;
    private AppCompatTextView copyButton;
    private TextView cutStartText;
    private TextView cutEndText;
    private TextView cutProgressText;
    private TextView audioTotalText;
    private View audioCutLayout;
    private View playInfoLayout;

    /**
     * Handles trimming and favorites; setWaveform and updateFavoriteState return early, and the
     * favorite click does nothing, while it is null.
     */
    private AudioCutSeekBarPresenter musicPresenter;
    /**
     * Tag stored by setSource and carried in the AudioSelectedEvent posted when the cover is
     * clicked.
     */
    private String source;
    /**
     * Last clip passed to updateTimeText; the use button hands it to the presenter, so it is null
     * until the first time update.
     */
    private AudioClip audioClip;
    /**
     * Item most recently passed to bindMusicInfo, read later by the click handlers and the
     * favorite callback.
     */
    private AudioItem audioInfo;
    private AudioPlayListener listener;
    /**
     * Glide placeholders for online covers: one for sound effects, the other for music.
     */
    private BitmapDrawable defaultMusicCover;
    private BitmapDrawable defaultEffectCover;

    /**
     * True while the start handle is held; it makes the floating progress label show the start
     * time instead of the end time.
     */
    private boolean seeking;
    /**
     * Fixed pixel heights that getContentHeight adds up for the visible sections, instead of
     * measuring those sections.
     */
    private int infoLayoutHeight;
    private int cutLayoutHeight;
    private int profileLayoutHeight;

    public AudioPlayControlLayout(Context context) {
        this(context, null);
    }

    public AudioPlayControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The dp heights are converted once here, before initViews, using this context's display
     * density.
     */
    public AudioPlayControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        infoLayoutHeight = DimensionUtils.dpToPx(context, 60.0F);
        cutLayoutHeight = DimensionUtils.dpToPx(context, 68.0F);
        profileLayoutHeight = DimensionUtils.dpToPx(context, 40.0F);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with attachToRoot false and then added explicitly, so rootView is
        // the layout's own root and every lookup below searches inside it.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.music_select_layout, this, false);
        addView(rootView);

        selectLayout = rootView.findViewById(R.id.play_music_select_layout);
        cover = rootView.findViewById(R.id.play_music_cover);
        playbackStateIcon = rootView.findViewById(R.id.playback_state);
        loadingProgress = rootView.findViewById(R.id.progress_Bar);
        musicName = rootView.findViewById(R.id.play_music_name);
        musicAuthor = rootView.findViewById(R.id.play_music_author);
        downloadButton = rootView.findViewById(R.id.download_btn);
        downloadProgressText = rootView.findViewById(R.id.downloadProgress);
        downloadRetryButton = rootView.findViewById(R.id.download_retry);
        useButton = rootView.findViewById(R.id.playback_use);

        musicNameInfo = rootView.findViewById(R.id.music_name);
        urlText = rootView.findViewById(R.id.url);
        musicianText = rootView.findViewById(R.id.musician);
        copyButton = rootView.findViewById(R.id.btn_copy);
        supportArtistDesc = rootView.findViewById(R.id.support_artist_desc);
        profileLayout = rootView.findViewById(R.id.album_artist_profile_layout);
        cutSeekBar = rootView.findViewById(R.id.audio_cut_seek_bar);
        loadingAnimation = rootView.findViewById(R.id.audio_cut_progress);
        audioCutLayout = rootView.findViewById(R.id.audio_cut_layout);
        cutStartText = rootView.findViewById(R.id.audio_cut_start_text);
        cutEndText = rootView.findViewById(R.id.audio_cut_end_text);
        audioTotalText = rootView.findViewById(R.id.audio_total_text);
        playInfoLayout = rootView.findViewById(R.id.play_info_layout);
        favoriteButton = rootView.findViewById(R.id.play_music_favorite);
        cutProgressText = rootView.findViewById(R.id.audio_cut_progress_text);

        // The download icon reflects the subscription state at construction time; later changes go
        // through setFreeDownloadIcon.
        setFreeDownloadIcon(PurchasePrefs.isProSubscribed(context));
        ViewUtils.tintCompoundDrawable(downloadButton, 0, Color.WHITE);

        // Both drawables are cast to BitmapDrawable, so these resources must be bitmaps.
        defaultMusicCover = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_music_default);
        defaultEffectCover = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_effect_default);

        // The credits start gone and the trim area starts invisible, so neither counts as visible,
        // and the first setCutLayoutVisible(true) animates the trim area in.
        ViewUtils.setVisibleOrGone(profileLayout, false);
        ViewUtils.setVisibility(audioCutLayout, INVISIBLE);

        ViewUtils.setClickListener(playInfoLayout, this);
        ViewUtils.setClickListener(downloadButton, this);
        ViewUtils.setClickListener(copyButton, this);
        ViewUtils.setClickListener(downloadRetryButton, this);
        ViewUtils.setClickListener(favoriteButton, this);
        ViewUtils.setClickListener(useButton, this);
        ViewUtils.setClickListener(cover, this);

        // A marquee only scrolls on a selected TextView, which is why selection is set here.
        musicName.setSelected(true);
        musicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Resets the shared value that getContentHeight later overwrites with the panel height.
        GlobalState.exportCount = 0;
    }

    /**
     * Only the start drawable is set: the free-download icon when isFree is true, the ad icon
     * otherwise.
     */
    public void setFreeDownloadIcon(boolean isFree) {
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(isFree ? R.drawable.icon_free_download : R.drawable.icon_playad, 0, 0, 0);
    }

    public void setListener(AudioPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Held weakly so this view does not keep the fragment alive; bindMusicInfo dereferences it for
     * Glide when the item is online.
     */
    private WeakReference<Fragment> fragmentRef;

    public void setFragment(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Returns without changes for a null item. Four listeners are registered again on every bind
     * because resetViews removes them; the download, copy and retry listeners stay as initViews
     * set them.
     */
    public void bindMusicInfo(AudioItem audioInfo) {
        if (audioInfo == null || selectLayout == null) {
            return;
        }

        ViewUtils.setClickListener(playInfoLayout, this);
        ViewUtils.setClickListener(useButton, this);
        ViewUtils.setClickListener(cover, this);
        ViewUtils.setClickListener(favoriteButton, this);

        this.audioInfo = audioInfo;

        // The panel slides in only when it was hidden, and the listener hears that it is shown
        // once the animation ends.
        if (!ViewUtils.isVisible(selectLayout)) {
            ViewUtils.setVisibleOrGone(selectLayout, true);
            animateView(context, selectLayout, R.anim.bottom_in, true, () -> notifyPanelShown());
        }

        if (audioInfo.isOnline()) {
            musicName.setText(audioInfo.name);
            if (audioInfo.isSoundEffect()) {
                musicAuthor.setText(audioInfo.artist);
            } else {
                musicAuthor.setText(audioInfo.artist);
            }
            // Online items need a non-null source here. Only sources starting with http become a
            // URL line; any other source blanks it.
            if (audioInfo.source.startsWith("http")) {
                urlText.setText(String.format(Locale.ENGLISH, "URL: %s", audioInfo.source));
            } else {
                urlText.setText("");
            }
            if (TextUtils.isEmpty(audioInfo.musician)) {
                ViewUtils.setVisibleOrGone(musicianText, false);
                musicianText.setText("");
            } else {
                ViewUtils.setVisibleOrGone(musicianText, true);
                musicianText.setText(String.format(Locale.ENGLISH, "%s: %s", StringUtils.normalize(context.getResources().getString(R.string.musician)), audioInfo.musician));
            }
            // nameFormat is used as a format pattern with the name as its argument; for example,
            // the pattern "%s" with the name "Rain" yields "Rain" after the localized music label.
            musicNameInfo.setText(String.format(Locale.ENGLISH, "%s: %s", StringUtils.normalize(context.getResources().getString(R.string.music)), String.format(Locale.ENGLISH, audioInfo.nameFormat, audioInfo.name)));
            supportArtistDesc.setText(R.string.album_sleepless_desc);
        } else {
            musicName.setText(audioInfo.name);
            musicAuthor.setText(audioInfo.artist);
            ViewUtils.setVisibleOrGone(profileLayout, false);
        }

        // The credits open for online music that has any source, and for online sound effects only
        // when both source and musician are set. Local items always close them, and either path
        // calls onContentVisibilityChanged.
        boolean showContent = false;
        if (audioInfo.isOnline()) {
            if (audioInfo.isSoundEffect()) {
                if (!TextUtils.isEmpty(audioInfo.source) && !TextUtils.isEmpty(audioInfo.musician)) {
                    showContent = true;
                }
            } else {
                if (!TextUtils.isEmpty(audioInfo.source)) {
                    showContent = true;
                }
            }
        }
        if (showContent) {
            showContentInfo();
        } else {
            hideContentInfo();
        }

        if (audioInfo.isOnline()) {
            // Loads from the URL given by StringUtils.toSecureUrl, caches the source data on disk,
            // shows the matching default cover while loading and skips Glide's transition
            // animation.
            Glide.with(fragmentRef.get()).load(StringUtils.toSecureUrl(audioInfo.cover))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(audioInfo.isSoundEffect() ? defaultEffectCover : defaultMusicCover)
                    .dontAnimate()
                    .into(new CoverImageTarget(cover));
        } else {
            final String path = audioInfo.getAlbum();
            long albumId = audioInfo.getAlbumId();
            // Albums without a known name fall back to the default cover
            boolean defaultCover = path == null || path.equals("<unknown>");

            // In that case -1 is passed instead of the album id; the thumbnail and maximum sizes
            // come from the same cache.
            AlbumArtCache.getInstance().loadAlbumArt(defaultCover ? -1L : albumId, cover, AlbumArtCache.getInstance().getThumbSize(), AlbumArtCache.getInstance().getMaxSize());
        }

        // Both refreshes run on every bind, so the use label and the favorite icon follow the
        // newly bound item.
        updateUseButton(audioInfo);
        updateFavoriteState(audioInfo);
    }

    /**
     * Runs as the end callback of the slide-in animation started in bindMusicInfo.
     */
    private void notifyPanelShown() {
        if (listener != null) {
            listener.onPanelVisibilityChanged(true);
        }
    }

    /**
     * The Free label with icon_rv_white is shown only for an online item with a non-zero
     * activeType whose store flag is set while the user is not subscribed. Every other case resets
     * to the plain Use label with no icon and zero padding.
     */
    private void updateUseButton(AudioItem audioInfo) {
        if (audioInfo.isOnline() && audioInfo.activeType != 0) {
            if (!PurchasePrefs.isProSubscribed(context) && PurchasePrefs.getFlag(context, audioInfo.getStoreId())) {
                useButton.setText(R.string.free);
                useButton.setCompoundDrawablePadding(DimensionUtils.dpToPx(context, 4.0F));
                useButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_rv_white, 0, 0, 0);
                return;
            }
        }

        useButton.setText(R.string.use);
        useButton.setCompoundDrawablePadding(DimensionUtils.dpToPx(context, 0.0F));
        useButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Any state other than 3 or 2 leaves the spinner and the icon unchanged.
     */
    public void setPlayState(int state) {
        // 3: playing, 2: paused
        if (state == 3) {
            ViewUtils.setVisibleOrGone(loadingProgress, false);
            playbackStateIcon.setImageResource(R.drawable.icon_audio_pause);
            ViewUtils.setVisibleOrGone(playbackStateIcon, true);
        } else if (state == 2) {
            ViewUtils.setVisibleOrGone(loadingProgress, false);
            playbackStateIcon.setImageResource(R.drawable.icon_audio_play);
            ViewUtils.setVisibleOrGone(playbackStateIcon, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the info row toggles the trim area, animating it in or out.
            case R.id.play_info_layout:
                setCutLayoutVisible(!ViewUtils.isVisible(audioCutLayout));
                break;
            case R.id.play_music_favorite:
                if (audioInfo != null && musicPresenter != null) {
                    // The button is handed to the presenter to update; the callback only forwards
                    // the new state, together with the item bound at the time the callback runs.
                    musicPresenter.toggleFavorite(audioInfo, favoriteButton, new FavoriteManager.FavoriteCallback() {
                        @Override
                        public void onFavoriteChanged(boolean favorite) {
                            if (listener != null) {
                                listener.onFavoriteChanged(audioInfo, favorite);
                            }
                        }
                    });
                }
                break;
            case R.id.play_music_cover:
                // The selection event goes to the global EventBus, not to the listener, but it is
                // posted only while a listener is set. It carries the current item and the source
                // tag.
                if (listener != null) {
                    EventBus.getInstance().post(new AudioSelectedEvent(audioInfo, source));
                }
                break;
            case R.id.playback_use:
                // The clip or the item can still be null if no time update or bind has happened
                // yet; the listener hears the click either way.
                if (musicPresenter != null) {
                    musicPresenter.useAudio(audioClip, audioInfo);
                }
                if (listener != null) {
                    listener.onUseClicked();
                }
                break;
            case R.id.btn_copy:
                // The clipboard is written only for online items, but the listener hears every
                // copy click.
                if (audioInfo != null && audioInfo.isOnline()) {
                    copyMusicInfo(audioInfo);
                }
                if (listener != null) {
                    listener.onCopyClicked();
                }
                break;
            case R.id.play_contentID_info:
                if (ViewUtils.isVisible(profileLayout)) {
                    hideContentInfo();
                } else {
                    showContentInfo();
                }
                break;
            default:
                break;
        }
    }

    private void hideContentInfo() {
        setContentVisible(false);
    }

    private void showContentInfo() {
        setContentVisible(true);
    }

    /**
     * Slides the panel out and tells the listener straight away, not after the animation as the
     * show path in bindMusicInfo does.
     */
    public void hideSelectLayout() {
        if (ViewUtils.isVisible(selectLayout)) {
            ViewUtils.animateVisibility(context, selectLayout, R.anim.bottom_out, false);
            if (listener != null) {
                listener.onPanelVisibilityChanged(false);
            }
        }
    }

    /**
     * Each direction animates only when the visibility actually changes, so repeated calls do not
     * restart it; the listener hears the new state when the animation ends.
     */
    public void setCutLayoutVisible(boolean show) {
        if (show) {
            if (!ViewUtils.isVisible(audioCutLayout)) {
                animateView(context, audioCutLayout, R.anim.audio_cut_bottom_in, true, () -> notifyCutShown());
            }
        } else {
            if (ViewUtils.isVisible(audioCutLayout)) {
                animateView(context, audioCutLayout, R.anim.audio_cut_bottom_out, false, () -> notifyCutHidden());
            }
        }
    }

    private void notifyCutShown() {
        if (listener != null) {
            listener.onCutVisibilityChanged(true);
        }
    }

    private void notifyCutHidden() {
        if (listener != null) {
            listener.onCutVisibilityChanged(false);
        }
    }

    /**
     * The credits switch without animation, and the listener is told on every call, even when
     * nothing changed.
     */
    public void setContentVisible(boolean show) {
        ViewUtils.setVisibleOrGone(profileLayout, show);
        if (listener != null) {
            listener.onContentVisibilityChanged(show);
        }
    }

    /**
     * Hides the seek bar while keeping its space and plays the waiting animation in its place.
     * Exceptions from loading or playing the animation are printed and ignored, so the panel still
     * works without it.
     */
    public void showLoading() {
        ViewUtils.setVisibility(cutSeekBar, View.INVISIBLE);
        ViewUtils.setVisibility(loadingAnimation, View.VISIBLE);
        try {
            AppUtils.playLottieAnimation(loadingAnimation, "anim_audio_waiting.json");
            loadingAnimation.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a presenter, because the drag callbacks below call it directly.
     * Otherwise it stops the loading animation, gives the bar a new waveform drawable and replaces
     * any earlier cut listener.
     */
    public void setWaveform(final byte[] waveform) {
        if (musicPresenter == null) {
            return;
        }

        ViewUtils.setVisibility(cutSeekBar, View.VISIBLE);
        try {
            ViewUtils.setVisibility(loadingAnimation, View.INVISIBLE);
            loadingAnimation.cancelAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cutSeekBar.setWaveform(new AudioWaveDrawable(context, waveform, 0xff616161));

        cutSeekBar.setOnCutChangeListener(new BaseAudioCutSeekBar.OnCutChangeListener() {
            @Override
            public float onStartValueChange(BaseAudioCutSeekBar cutSeekBar, float progress) {
                // The presenter returns the progress it accepts; that value places the floating
                // label and is passed back to the bar.
                float clampProgress = musicPresenter.onStartValueChange(cutSeekBar, progress);
                // The outer seek bar field is named explicitly here because the callback parameter
                // shadows it.
                updateWaveLabelPosition((int) AudioPlayControlLayout.this.cutSeekBar.progressToX(clampProgress));
                return clampProgress;
            }

            @Override
            public float onEndValueChange(BaseAudioCutSeekBar cutSeekBar, float progress) {
                float clampProgress = musicPresenter.onEndValueChange(cutSeekBar, progress);
                updateWaveLabelPosition((int) AudioPlayControlLayout.this.cutSeekBar.progressToX(clampProgress));
                return clampProgress;
            }

            @Override
            public void onStartTouch(BaseAudioCutSeekBar cutSeekBar, boolean touch) {
                // Pressing the start handle swaps the start label for the floating label and shows
                // the end label. Releasing it brings the start label back, hides the end label and
                // leaves the floating label visible.
                seeking = touch;
                ViewUtils.setVisibleOrGone(cutProgressText, true);
                ViewUtils.setVisibleOrGone(cutStartText, !touch);
                ViewUtils.setVisibleOrGone(cutEndText, touch);
                musicPresenter.onStartTouch(cutSeekBar, touch);
            }

            @Override
            public void onEndTouch(BaseAudioCutSeekBar cutSeekBar, boolean touch) {
                // Any end-handle touch event, press or release, hides the floating label and shows
                // both fixed labels.
                ViewUtils.setVisibleOrGone(cutProgressText, false);
                ViewUtils.setVisibleOrGone(cutStartText, true);
                ViewUtils.setVisibleOrGone(cutEndText, true);
                musicPresenter.onEndTouch(cutSeekBar, touch);
            }
        });
    }

    public void setSeekProgress(float progress) {
        cutSeekBar.setSeekValue(progress);
    }

    public void setPresenter(AudioCutSeekBarPresenter presenter) {
        this.musicPresenter = presenter;
    }

    /**
     * Stores the clip for the use button. Negative trim values and a negative current time are
     * clamped to zero before formatting, while the duration is formatted as it is. The floating
     * label copies the start text while the start handle is held and the end text otherwise.
     */
    public void updateTimeText(AudioClip audioClip, long usTime) {
        this.audioClip = audioClip;
        String startText = TimeFormatter.formatWithTenths(Math.max(0L, this.audioClip.trimStart));
        String endText = TimeFormatter.formatWithTenths(Math.max(0L, this.audioClip.trimEnd));

        cutStartText.setText(startText);
        cutEndText.setText(endText);
        audioTotalText.setText(String.format("%s/%s", TimeFormatter.formatWithTenths(Math.max(0L, usTime)), TimeFormatter.formatWithTenths(this.audioClip.duration)));
        cutProgressText.setText(seeking ? startText : endText);
    }

    /**
     * Replaces the author line with the formatted clip duration.
     */
    public void updateAuthorText(AudioClip audioClip) {
        this.musicAuthor.setText(TimeFormatter.formatWithTenths(audioClip.duration));
    }

    /**
     * Online items are looked up by store id and local items by file path; nothing happens without
     * a presenter.
     */
    public void updateFavoriteState(AudioItem audioInfo) {
        if (musicPresenter == null) {
            return;
        }
        if (audioInfo.isOnline()) {
            musicPresenter.refreshRemoteFavorite(audioInfo.getStoreId(), favoriteButton);
        } else {
            musicPresenter.refreshLocalFavorite(audioInfo.getFilePath(), favoriteButton);
        }
    }

    /**
     * The clipboard text is a line with the formatted name, an optional musician line and a URL
     * line with the raw source. The confirmation repeats that text under the localized copied
     * label, centred with an AlignmentSpan, and is shown through AppUtils.showMessageAsync.
     */
    private void copyMusicInfo(AudioItem audioInfo) {
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append(StringUtils.normalize(context.getResources().getString(R.string.music)));
        msgBuilder.append(": ").append(String.format(audioInfo.nameFormat, audioInfo.name)).append("\n");
        if (!TextUtils.isEmpty(audioInfo.musician)) {
            msgBuilder.append(StringUtils.normalize(context.getResources().getString(R.string.musician)));
            msgBuilder.append(": ").append(audioInfo.musician).append("\n");
        }
        msgBuilder.append("URL");
        msgBuilder.append(": ").append(audioInfo.source);
        ClipboardUtils.copyText(context, msgBuilder.toString());

        StringBuilder resultMsg = new StringBuilder();
        resultMsg.append(StringUtils.normalize(context.getResources().getString(R.string.copied)));
        resultMsg.append("\n");
        resultMsg.append(msgBuilder.toString());
        SpannableString cs = new SpannableString(resultMsg.toString());
        cs.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, resultMsg.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AppUtils.showMessageAsync(context, cs);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public AudioItem getAudioInfo() {
        return audioInfo;
    }

    /**
     * When showing, the view becomes visible as the animation starts; when hiding, it becomes gone
     * as the animation ends, so it takes no layout space. The runnable runs after each end and
     * must not be null. A missing animation resource is printed and the view is left as it was.
     */
    public static void animateView(Context context, final View view, int animId, final boolean isVisibility, Runnable runnable) {
        try {
            Animation animation = AnimationUtils.loadAnimation(context, animId);
            view.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isVisibility) {
                        ViewUtils.setVisibleOrGone(view, true);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isVisibility) {
                        ViewUtils.setVisibleOrGone(view, false);
                    }
                    runnable.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the fixed heights of the visible sections. For example, trim area and info row visible
     * with the credits gone gives 68 + 60 = 128 dp, converted to pixels.
     */
    public int getContentHeight() {
        int contentHeight = 0;
        if (ViewUtils.isVisible(audioCutLayout)) {
            contentHeight += cutLayoutHeight;
        }
        if (ViewUtils.isVisible(playInfoLayout)) {
            contentHeight += infoLayoutHeight;
        }
        if (ViewUtils.isVisible(profileLayout)) {
            contentHeight += profileLayoutHeight;
        }
        // Shares the current panel height globally
        GlobalState.exportCount = contentHeight;
        return contentHeight;
    }

    /**
     * Centres the label on x but keeps it inside the bar. With a 100 px label on a 600 px bar, x
     * 40 gives margin 0, x 300 gives 250 and x 580 gives 500.
     */
    private void updateWaveLabelPosition(int xPosition) {
        int width = cutProgressText.getWidth();
        MarginLayoutParams params = (MarginLayoutParams) cutProgressText.getLayoutParams();
        if (xPosition + width / 2 >= cutSeekBar.getWidth()) {
            params.leftMargin = cutSeekBar.getWidth() - width;
        } else {
            if (xPosition - width / 2 >= 0) {
                params.leftMargin = xPosition - width / 2;
            } else if (xPosition - width / 2 < 0){
                params.leftMargin = 0;
            }
        }
        cutProgressText.setLayoutParams(params);
    }

    /**
     * Clears the time labels and removes four click listeners, so the panel ignores those taps
     * until the next bindMusicInfo sets them again.
     */
    public void resetViews() {
        cutStartText.setText("");
        cutEndText.setText("");
        audioTotalText.setText("");
        ViewUtils.setClickListener(playInfoLayout, null);
        ViewUtils.setClickListener(useButton, null);
        ViewUtils.setClickListener(cover, null);
        ViewUtils.setClickListener(favoriteButton, null);
    }

    /**
     * Every call site checks the listener for null, so setting one is optional.
     */
    public interface AudioPlayListener {
        void onCopyClicked();
        void onFavoriteChanged(AudioItem audioItem, boolean favorite);
        void onCutVisibilityChanged(boolean show);
        void onUseClicked();
        void onPanelVisibilityChanged(boolean show);
        void onContentVisibilityChanged(boolean show);
    }
}
