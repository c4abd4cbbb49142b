/*
 * Pager adapter that makes one emoji grid per category page and fills it in the background. Page 0
 * shows the user's emoji history; page N reads the asset list at fileNames[N - 1], from a folder
 * chosen by whether the emoji font was set up. A tapped item's unicode goes to the registered
 * listener. Only the page 0 view is tracked, so refreshCurrentPage can reload the history.
 */
package com.jalralin.instashot.sticker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.sticker.EmojiRecyclerView;
import com.jalralin.instashot.sticker.entity.EmojiTextItem;
import com.jalralin.instashot.sticker.utils.EmojiCategories;
import com.jalralin.instashot.sticker.utils.EmojiHistoryUtils;
import com.jalralin.utils.RecyclerTouchListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class EmojiViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private EmojiSelectListener listener;
    /**
     * Holds the page 0 view only; it is set when that page is created and cleared when it is
     * destroyed.
     */
    private RecyclerView currentRecyclerView;

    public EmojiViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // One page per page name; page 0 is history, so fileNames needs at least getCount() - 1
        // entries.
        return EmojiCategories.pageNames.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == -1) {
            return null;
        }

        AppLog.logError("EmojiViewPagerAdapter", "instantiateItem: "+position);

        final EmojiRecyclerView recyclerView = new EmojiRecyclerView(context);

        // Only page 0 is tracked, since refreshCurrentPage reloads history and nothing else.
        if(position == 0){
            currentRecyclerView = recyclerView;
        }

        new RecyclerTouchListener(recyclerView) {
            @Override
            public void onItemClick(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
                EmojiAdapter emojiAdapter = (EmojiAdapter) recyclerView.getAdapter();
                EmojiTextItem textItem = emojiAdapter.getItem(position);
                if (textItem != null) {
                    if (listener != null) {
                        listener.onEmojiSelected(textItem.unicode);
                    }
                }
            }
        };

        container.addView(recyclerView);

        // The grid is added empty and filled when the background load finishes.
        loadEmojiPage(position, recyclerView);

        return recyclerView;
    }

    @SuppressLint("CheckResult")
    private void loadEmojiPage(final int position, final EmojiRecyclerView view) {
        // Emits the page position once on the subscribing thread; from there, observeOn moves
        // loading onto the io scheduler.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(position);
            }
        })
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<EmojiTextItem>>() {
                    @Override
                    public List<EmojiTextItem> apply(Integer integer) throws Exception {
                        return loadEmojis(integer);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<EmojiTextItem>>() {
                    @Override
                    public void accept(List<EmojiTextItem> textItems) throws Exception {
                        EmojiAdapter adapter = (EmojiAdapter) view.getAdapter();
                        if (adapter.getItemCount() > 0) {
                            adapter.getData().clear();
                        }
                        adapter.addData(textItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.logError("EmojiViewPagerAdapter", "accept: " + throwable);
                    }
                });

    }

    /**
     * Example: position 3 reads fileNames[2] from emoji_list/ when the font set up correctly,
     * otherwise from emoji_old_list/. Position 0 returns the stored history instead.
     */
    private List<EmojiTextItem> loadEmojis(Integer integer) throws IOException {
        if (integer == 0) {
            return EmojiHistoryUtils.getEmojiHistory(context);
        } else {

            boolean isInitSuccess = AppPreferences.isEmojiFontInitSuccess(context);
            String assets_filepath = isInitSuccess ? "emoji_list/" : "emoji_old_list/";

            InputStreamReader reader = new InputStreamReader(context.getAssets().open(assets_filepath + EmojiCategories.fileNames[integer - 1]));
            try {
                return new Gson().fromJson(reader, new TypeToken<List<EmojiTextItem>>() {
                }.getType());
            } finally {
                // Closing in finally releases the asset stream even when Gson fails to parse it.
                reader.close();
            }

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the tracked page 0 view once it leaves the pager, so refreshCurrentPage will not
        // load into a detached view.
        if(currentRecyclerView == object){
            currentRecyclerView = null;
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, as returned by instantiateItem.
        return view == object;
    }

    public void refreshCurrentPage(){
        // Reloads history only while the page 0 view exists; otherwise nothing happens.
        if(currentRecyclerView != null){
            loadEmojiPage(0, (EmojiRecyclerView) currentRecyclerView);
        }
    }

    public void setListener(EmojiSelectListener listener) {
        this.listener = listener;
    }

    public interface EmojiSelectListener {
        void onEmojiSelected(String unicode);
    }
}
