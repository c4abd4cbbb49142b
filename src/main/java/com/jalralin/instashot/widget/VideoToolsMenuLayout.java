/*
 * Builds a horizontal RecyclerView strip of video tool buttons and turns a tap into a
 * SwitchMenuEvent posted on the app EventBus. initView fills the item list once and sizes the
 * items. The filter and effect tools are added only when DeviceUtils reports filter support. It
 * then routes the adapter's click listener to onMenuItemClicked. A click records the tool id in
 * selectedType. scrollToSelected later uses that id to bring the tool to the left edge, at most
 * once per tool while its AppPreferences scroll flag is set. release detaches the listeners when
 * the host is done with the view.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.adapter.VideoToolsMenuAdapter;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.DeviceUtils;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of video tool buttons. A tap posts a SwitchMenuEvent that carries the tapped
 * item's tool type.
 */
public class VideoToolsMenuLayout extends RecyclerView {
    /**
     * These ids are what SwitchMenuEvent carries and what selectedType and the AppPreferences
     * scroll flags are keyed by. Renumbering one changes what every subscriber receives.
     */
    private static final int TOOL_FILTER = 3;
    private static final int TOOL_TEXT = 6;
    private static final int TOOL_CROP = 9;
    private static final int TOOL_EDIT = 10;
    private static final int TOOL_AUDIO = 13;
    private static final int TOOL_FLIP = 15;
    private static final int TOOL_CANVAS = 16;
    private static final int TOOL_ROTATE = 17;
    private static final int TOOL_SPEED = 18;
    private static final int TOOL_STICKER = 19;
    private static final int TOOL_QA = 21;
    private static final int TOOL_VOLUME = 22;
    private static final int TOOL_RECORD = 23;
    private static final int TOOL_VIDEO_EFFECT = 24;

    /**
     * Item width in px chosen by updateItemWidth; getItemWidth hands it to callers.
     */
    private int itemWidth;
    private VideoToolsMenuAdapter adapter;
    /**
     * -1 means no tool picked yet; scrollToSelected treats any value at or below 0 as nothing to
     * scroll to.
     */
    private int selectedType = -1;
    private Context context;
    private LinearLayoutManager layoutManager;

    public VideoToolsMenuLayout(Context context) {
        this(context, null);
    }

    public VideoToolsMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoToolsMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        // List order is the on-screen order. Filter and effect are optional, so positions differ
        // between devices, which is why taps and scrolling look items up by type rather than by a
        // fixed index.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(TOOL_EDIT, R.drawable.icon_trim, R.string.trim));
        menuItems.add(new MenuItem(TOOL_AUDIO, R.drawable.icon_audio_sound, R.string.music));
        if (DeviceUtils.isFilterSupported(context)) {
            menuItems.add(new MenuItem(TOOL_FILTER, R.drawable.icon_filter, R.string.filter));
            menuItems.add(new MenuItem(TOOL_VIDEO_EFFECT, R.drawable.icon_video_effect, R.string.effect));
        }
        menuItems.add(new MenuItem(TOOL_TEXT, R.drawable.ic_text, R.string.text));
        menuItems.add(new MenuItem(TOOL_STICKER, R.drawable.icon_sticker, R.string.sticker_text));
        menuItems.add(new MenuItem(TOOL_SPEED, R.drawable.icon_speed, R.string.speed));
        menuItems.add(new MenuItem(TOOL_CANVAS, R.drawable.icon_background, R.string.background));
        menuItems.add(new MenuItem(TOOL_RECORD, R.drawable.icon_record, R.string.record));
        menuItems.add(new MenuItem(TOOL_VOLUME, R.drawable.icon_volume, R.string.volume));
        menuItems.add(new MenuItem(TOOL_ROTATE, R.drawable.icon_rotate, R.string.rotate));
        menuItems.add(new MenuItem(TOOL_FLIP, R.drawable.icon_flip, R.string.flip));
        menuItems.add(new MenuItem(TOOL_CROP, R.drawable.ic_crop, R.string.fragment_crop_title));
        menuItems.add(new MenuItem(TOOL_QA, R.drawable.icon_qa, R.string.setting_q_and_a_title));

        adapter = new VideoToolsMenuAdapter(R.layout.item_video_menu_layout, menuItems);
        setAdapter(adapter);
        //只测量一次
        updateItemWidth(context, menuItems);

        // The adapter reports the tapped position in its data list, and onMenuItemClicked maps it
        // back to a MenuItem.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onItemClick(baseQuickAdapter, view, i));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        onMenuItemClicked(i);
    }

    /**
     * Picks a px width so the strip fits the smaller screen dimension. maxCount is how many 60dp
     * items fit, computed with integer division before it is widened to float.
     */
    private void updateItemWidth(Context context, List<MenuItem> list) {
        int minSize = AppUtils.getMinScreenSize(context);
        int size = list.size();
        int itemWidthByDp = AppUtils.dpToPx(context, 60.0F);
        float maxCount = minSize / itemWidthByDp;
        // All items fit at 60dp, so that width is kept and the method returns.
        if (size <= maxCount) {
            itemWidth = itemWidthByDp;
            return;
        }
        // When the item count is between maxCount and maxCount+1, the screen is split evenly so
        // every item fits. E.g. 1080 px with 180 px items gives maxCount 6, and 7 items get 1080/7
        // = 154 px.
        if (maxCount <= size && size <= maxCount + 1) {
            itemWidth = minSize / size;
        } else {
            // With more items, they are sized so maxCount and a half fit, leaving a half-cut item
            // at the edge. E.g. 14 items on that screen get 1080/6.5 = 166 px.
            itemWidth = (int) (minSize / (maxCount + 0.5f));
        }

        // The adapter receives the computed width here; the 60dp branch above returns before this
        // call.
        adapter.setItemWidth(itemWidth);
    }

    /**
     * Maps a tapped position to its tool id, stores it in selectedType and posts it.
     */
    private void onMenuItemClicked(int position) {
        MenuItem item = adapter.getData().get(position);
        if (item == null) {
            return;
        }

        // While clicks are locked globally the tap is dropped: no event is posted and selectedType
        // keeps its prior value.
        if (AppSettings.getInstance().isClickLocked()) {
            return;
        }


        int menuType = -1;

        // Each known type is copied to menuType and logged under the tester tag; an unknown type
        // leaves -1.
        switch (item.getType()) {
            case TOOL_EDIT:
                menuType = TOOL_EDIT;
                LogUtils.log("TesterLog-Video Edit", "点击视频Cut菜单按钮");
                break;
            case TOOL_AUDIO:
                menuType = TOOL_AUDIO;
                LogUtils.log("TesterLog-Video Edit", "点击视频音乐菜单按钮");
                break;
            case TOOL_FILTER:
                menuType = TOOL_FILTER;
                LogUtils.log("TesterLog-Video Edit", "点击视频滤镜菜单按钮");
                break;
            case TOOL_TEXT:
                menuType = TOOL_TEXT;
                LogUtils.log("TesterLog-Video Edit", "点击视频Text菜单按钮");
                break;
            case TOOL_STICKER:
                menuType = TOOL_STICKER;
                LogUtils.log("TesterLog-Video Edit", "点击视频Sticker菜单按钮");
                break;
            case TOOL_RECORD:
                menuType = TOOL_RECORD;
                LogUtils.log("TesterLog-Video Edit", "点击视频录音菜单按钮");
                break;
            case TOOL_FLIP:
                menuType = TOOL_FLIP;
                LogUtils.log("TesterLog-Video Edit", "点击视频Flip菜单按钮");
                break;
            case TOOL_ROTATE:
                menuType = TOOL_ROTATE;
                LogUtils.log("TesterLog-Video Edit", "点击视频Rotate菜单按钮");
                break;
            case TOOL_CANVAS:
                menuType = TOOL_CANVAS;
                LogUtils.log("TesterLog-Video Edit", "点击视频Canvas菜单按钮");
                break;
            case TOOL_VOLUME:
                menuType = TOOL_VOLUME;
                LogUtils.log("TesterLog-Video Edit", "点击视频音量菜单按钮");
                break;
            case TOOL_CROP:
                menuType = TOOL_CROP;
                LogUtils.log("TesterLog-Video Edit", "点击视频Crop菜单按钮");
                break;
            case TOOL_QA:
                menuType = TOOL_QA;
                LogUtils.log("TesterLog-Video Edit", "点击视频Q&A菜单按钮");
                break;
            case TOOL_VIDEO_EFFECT:
                menuType = TOOL_VIDEO_EFFECT;
                LogUtils.log("TesterLog-Video Edit", "点击视频特效菜单按钮");
                break;
            case TOOL_SPEED:
                menuType = TOOL_SPEED;
                LogUtils.log("TesterLog-Video Edit", "点击视频变速菜单按钮");
                break;
            default:
                break;
        }
        // Posted even when menuType is -1, so subscribers can receive -1. selectedType -1 also
        // makes scrollToSelected do nothing.
        this.selectedType = menuType;
        SwitchMenuEvent event = new SwitchMenuEvent(menuType);
        EventBus.getInstance().post(event);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * True once the last item has any pixel on screen; the variant below needs the whole item
     * visible.
     */
    public boolean isLastItemVisible() {
        return layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
    }

    public boolean isLastItemFullyVisible() {
        return layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1;
    }

    /**
     * After this, taps no longer reach onMenuItemClicked and every scroll listener on the view is
     * removed.
     */
    public void release() {
        clearOnScrollListeners();
        adapter.setOnItemClickListener(null);
    }

    /**
     * Scrolls the selected tool to the left edge. The per-type flag is cleared before scrolling,
     * so later calls for the same type stop at the isScrollEnabled check.
     */
    public void scrollToSelected() {
        if (this.selectedType <= 0) {
            return;
        }

        // Nothing happens while AppPreferences reports the new-feature point as shown.
        if (!AppPreferences.isShowNewFeaturePoint(context)) {
            if (AppPreferences.isScrollEnabled(this.selectedType, context)) {
                AppPreferences.disableScroll(this.selectedType, context);

                List<MenuItem> data = adapter.getData();
                // If the type is not in the list, pos stays 0 and the strip scrolls to its first
                // item.
                int pos = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getType() == this.selectedType) {
                        pos = i;
                        break;
                    }
                }
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(pos, 0);
            }
        }
    }
}
