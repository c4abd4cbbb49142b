/*
 * Builds one list of fonts from two sources: the font category of OnlineStoreClient and the device
 * font files LocalFontPresenter reports through showFonts. refreshList rebuilds that list, and the
 * store's list and state callbacks only trigger a rebuild or a redraw. A click is handled by
 * checking the lock first, then whether a download is needed, and otherwise selecting the font.
 * The unlock dialog receives the clicked position and sends it back in a FontUnlockEvent, so the
 * handler looks the font up again in the current list. Listeners are registered in onViewCreated
 * and removed in onDestroyView.
 */
package com.jalralin.instashot.store.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.advertisement.card.CardAdCallback;
import com.jalralin.advertisement.card.RewardAdHelper;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.event.FontSelectedEvent;
import com.jalralin.event.FontUnlockEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.ImportFontFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.UnlockFontDialogFragment;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreListListener;
import com.jalralin.instashot.store.client.StoreStateListener;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.contract2.FontView;
import com.jalralin.mvp.presenterimpl.LocalFontPresenter;
import com.jalralin.utils.EventBusUtils;
import com.zenvafen.filepicker.entity.FontFile;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The font store: the store's fonts (downloaded, to download, or locked: a locked one opens the
 * unlock dialog) followed by the font files found on the device, which are imported when picked.
 * "Import" browses the device's folders (ImportFontFragment).
 */
public class StoreFontListFragment extends MvpFragment<FontView, LocalFontPresenter>
        implements FontView, StoreListListener, StoreStateListener, View.OnClickListener {
    /**
     * Holds StoreElement and FontFile objects, store fonts first; adapter positions and unlock
     * indexes are indexes into this list.
     */
    private final List<Object> entries = new ArrayList<>();
    /**
     * Replaced as a whole by showFonts and kept so that every refreshList can append it again.
     */
    private List<FontFile> deviceFonts = new ArrayList<>();
    private FontListAdapter adapter;
    private OnlineStoreClient storeClient;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_store_font_list_layout;
    }

    @Override
    protected LocalFontPresenter onCreatePresenter(FontView view) {
        return new LocalFontPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "StoreFontListFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storeClient = OnlineStoreClient.getInstance();
        // Both registrations are undone in onDestroyView, so callbacks stop once the view is gone.
        storeClient.addStoreListener(this);
        storeClient.addStateListener(this);
        RecyclerView fontList = (RecyclerView) view.findViewById(R.id.store_font_list);
        fontList.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new FontListAdapter();
        fontList.setAdapter(adapter);
        view.findViewById(R.id.store_font_back).setOnClickListener(this);
        view.findViewById(R.id.store_font_import).setOnClickListener(this);
        // Device fonts are still empty at this point; they appear once the presenter calls
        // showFonts.
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the store client's current fonts, so downloads or unlocks
        // completed on other screens show on return.
        refreshList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        storeClient.removeStoreListener(this);
        storeClient.removeStateListener(this);
    }

    private void refreshList() {
        entries.clear();
        // Category 3 is the font list; while it is null, only device fonts are shown until
        // onListLoaded reports type 3.
        List<StoreElement> fonts = storeClient.getElements(3);
        if (fonts != null) {
            entries.addAll(fonts);
        }
        entries.addAll(deviceFonts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_font_back:
                removeFragment(StoreFontListFragment.class);
                break;
            case R.id.store_font_import:
                createFragment(ImportFontFragment.class, null, R.id.full_screen_layout, true, false);
                break;
        }
    }

    /**
     * A pro font stays locked until Pro is owned or it was unlocked (its flag cleared).
     */
    private boolean isLocked(StoreElement element) {
        // Example: activeType 1, no Pro, flag never set gives getFlag the default true, so the
        // font is locked; after the reward clears the flag, it is not. A font with activeType 0 is
        // never locked.
        return element.getActiveType() != 0
                && !PurchasePrefs.isProSubscribed(mContext)
                && PurchasePrefs.getFlag(mContext, element.getId());
    }

    /**
     * A store font (type 3) has to be downloaded before use; bundled and imported ones have not.
     */
    private boolean needsDownload(StoreElement element) {
        // Every StoreElement in entries is converted with asFont, since all of them come from the
        // font category.
        return element.asFont().type == 3 && !FileUtils.exists(element.getLocalPath());
    }

    private void onEntryClick(int position) {
        Object entry = entries.get(position);
        if (entry instanceof FontFile) {
            // A device font is only passed to the presenter by path; the list is not changed here.
            mPresenter.addFont(((FontFile) entry).getPath());
            return;
        }
        StoreElement element = (StoreElement) entry;
        // The lock is checked before the download, so a locked store font is never downloaded from
        // a click.
        if (isLocked(element)) {
            showUnlockDialog(element.asFont(), position);
        } else if (needsDownload(element)) {
            storeClient.download(element);
        } else {
            // The font's local path is passed as both event arguments, and the store closes after
            // selection.
            EventBusUtils.getDefault().post(new FontSelectedEvent(element.getLocalPath(), element.getLocalPath()));
            removeFragment(StoreFontListFragment.class);
        }
    }

    private void showUnlockDialog(FontElement element, int position) {
        Bundle args = BundleBuilder.create()
                .put("Key.Font.Cover", element.unlockIconUrl)
                .put("Key.Selected.FONT.Index", position)
                .build();
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(mContext,
                UnlockFontDialogFragment.class.getName(), args);
        dialog.show(mActivity.getSupportFragmentManager(), UnlockFontDialogFragment.class.getName());
    }

    /**
     * The unlock dialog's choice: Pro opens the Pro screen, the other one asks for a rewarded
     * video, after which the font is unlocked and downloaded.
     */
    @Subscribe
    public void onEvent(FontUnlockEvent event) {
        // The list may have been rebuilt while the dialog was open, so an index past the end or
        // pointing at a device font is ignored.
        if (event.index < 0 || event.index >= entries.size() || !(entries.get(event.index) instanceof StoreElement)) {
            return;
        }
        final StoreElement element = (StoreElement) entries.get(event.index);
        if (event.cancel) {
            // The source key tells the Pro screen it was entered from a locked font.
            Bundle args = BundleBuilder.create().put("Key.Enter.Pro.From", "pro_font").build();
            createFragment(SubscribeProFragment.class, args, R.id.full_screen_layout, true, false);
        } else {
            // The ad callbacks do nothing; only the Runnable, run when the reward is granted,
            // unlocks the font.
            RewardAdHelper.getInstance().requestReward(mActivity, new CardAdCallback() {
                @Override
                public void onAdFailed() {
                }

                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag makes getFlag return false, so isLocked stays false for
                    // this id from now on, even without Pro.
                    PurchasePrefs.setFlag(mContext, element.getId(), false);
                    if (needsDownload(element)) {
                        storeClient.download(element);
                    }
                    // Rebuilding redraws the row, replacing the Pro badge with the download badge
                    // or the progress text.
                    refreshList();
                }
            });
        }
    }

    @Override
    public void showFonts(List<FontFile> fontList) {
        // The list is copied, so later changes to the presenter's list do not alter entries until
        // the next showFonts.
        deviceFonts = new ArrayList<>(fontList);
        refreshList();
    }

    /**
     * Folders are browsed in ImportFontFragment, not here.
     */
    @Override
    public void showFontPaths(List<String> pathList) {
    }

    @Override
    public void onListLoaded(int storeItemType, List<StoreElement> result) {
        // Lists of other store categories arrive through the same listener and are ignored.
        if (storeItemType == 3) {
            refreshList();
        }
    }

    @Override
    public void onElementAdded(StoreElement element) {
        // Element callbacks only redraw rows from the current entries; the list is rebuilt only on
        // onListLoaded and refreshList.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onElementStatus(StoreElement element, String path) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onElementProgress(StoreElement element, int progress) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onElementError(StoreElement element, int errorCode) {
        adapter.notifyDataSetChanged();
    }

    private class FontListAdapter extends RecyclerView.Adapter<FontViewHolder> {
        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_font_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final FontViewHolder holder, int position) {
            Object entry = entries.get(position);
            TextView stateView = (TextView) holder.itemView.findViewById(R.id.font_state);
            View proView = holder.itemView.findViewById(R.id.font_pro);
            View downloadView = holder.itemView.findViewById(R.id.font_download);
            String name;
            String path;
            // All three badges are hidden first because holders are reused; otherwise a badge from
            // a previous row could remain.
            stateView.setVisibility(View.GONE);
            proView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            if (entry instanceof FontFile) {
                path = ((FontFile) entry).getPath();
                name = new File(path).getName();
            } else {
                FontElement element = ((StoreElement) entry).asFont();
                path = element.getLocalPath();
                name = element.title != null ? element.title : element.fontName;
                // A value of 0 or more is the download progress, and a negative value means no
                // download is running. Progress takes priority over the lock badge, which takes
                // priority over the download badge.
                int progress = storeClient.getElementState(element);
                if (progress >= 0) {
                    stateView.setText(getString(R.string.font_download_progress, progress));
                    stateView.setVisibility(View.VISIBLE);
                } else if (isLocked(element)) {
                    proView.setVisibility(View.VISIBLE);
                } else if (needsDownload(element)) {
                    downloadView.setVisibility(View.VISIBLE);
                }
            }
            holder.nameView.setText(name);
            // Each name is drawn in its own font; when no typeface can be loaded from the path,
            // for example for a store font not yet downloaded, the default font is used.
            Typeface typeface = FontUtils.getTypeface(mContext, path);
            holder.nameView.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked rather than when it was bound,
                    // because the list may have changed in between.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onEntryClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    private static class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FontViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.font_name);
        }
    }
}
