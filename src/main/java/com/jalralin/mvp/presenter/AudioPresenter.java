/*
 * Opens full-screen audio pages, either the favourites list or one album's details, inside the
 * parent of the view's fragment. It also passes thumbnail-loading and container work on to helpers
 * held by the base class. Both show methods need the view's fragment and that fragment's parent;
 * if either is missing they return without doing anything. After each add transaction is
 * committed, a FullScreenAudioEvent is posted on the event bus.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.event.FullScreenAudioEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.video.AudioDetailsFragment;
import com.jalralin.instashot.fragment.video.AudioFavoriteFragment;
import com.jalralin.instashot.store.element.AlbumCollection;
import com.jalralin.mvp.view.AudioWallView;
import com.jalralin.utils.EventBusUtils;

public class AudioPresenter extends BaseThumbnailPresenter<AudioWallView, ContainerTask>{
    AudioPresenter(Context context, AudioWallView audioWallView, ContainerTask containerTask) {
        super(context, audioWallView, containerTask);
    }

    /**
     * Adds the favourites fragment to full_screen_layout through the grandparent's child manager.
     * It uses slide animations for both enter/exit and back-stack pop, and the back-stack entry
     * lets Back remove the page.
     */
    public void showAudioFavorite() {
        Fragment parent = mView.getFragment();
        // The transaction runs on the parent fragment's child manager, so without a parent there
        // is nowhere to host the page.
        if (parent == null || parent.getParentFragment() == null) {
            return;
        }
        try {
            // commitAllowingStateLoss lets the commit go ahead even after the activity has saved
            // its state; the added page can then be lost if the activity is recreated.
            parent
                    .getParentFragment()
                    .getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_righttoleft,R.anim.exit_lefttoright,
                            R.anim.enter_righttoleft,R.anim.exit_lefttoright)
                    .add(R.id.full_screen_layout,
                            Fragment.instantiate(context, AudioFavoriteFragment.class.getName()),
                            AudioFavoriteFragment.class.getName())
                    .addToBackStack(null).commitAllowingStateLoss();
            // The event is only posted when the transaction chain returned without throwing.
            EventBusUtils.getInstance().post(new FullScreenAudioEvent());
        } catch (Exception e) {
            // Any failure in the transaction is printed and swallowed, so the caller gets no error
            // and no event is posted.
            e.printStackTrace();
        }
    }

    /**
     * layoutPos travels to the details fragment as Key.Selected.Store.Music, along with the
     * album's texts and links.
     */
    public void showAudioDetails(int layoutPos, AlbumCollection albumCollection) {
        Fragment parent = mView.getFragment();
        if (parent == null || parent.getParentFragment() == null) {
            return;
        }
        // albumCollection is read here, outside the try block, so a null album throws out of this
        // method instead of being caught.
        Bundle bundle = BundleBuilder.create()
                .putInt("Key.Selected.Store.Music", layoutPos)
                .putString("Key.Artist.Promotion", albumCollection.artistPromotion)
                .putCharSequence("Key.Album.Title", (CharSequence) albumCollection.title)
                .putString("Key.Artist.Cover", albumCollection.coverUrl)
                .putString("Key.Artist.Icon", albumCollection.icon)
                .putString("Key.Album.Product.Id", albumCollection.donateId)
                .putString("Key.Album.Id", albumCollection.id)
                .putString("Key.Sound.Cloud.Url", albumCollection.soundCloud)
                .putString("Key.Youtube.Url", albumCollection.youtube)
                .putString("Key.Facebook.Url", albumCollection.facebook)
                .putString("Key.Instagram.Url", albumCollection.instagram)
                .putString("Key.Website.Url", albumCollection.website)
                .putBoolean("Key.Album.Pro", !albumCollection.isFree())
                .build();
        try {
            parent
                    .getParentFragment()
                    .getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_righttoleft,R.anim.exit_lefttoright,
                            R.anim.enter_righttoleft,R.anim.exit_lefttoright)
                    .add(R.id.full_screen_layout,
                            Fragment.instantiate(context, AudioDetailsFragment.class.getName(), bundle),
                            AudioDetailsFragment.class.getName())
                    .addToBackStack(null).commitAllowingStateLoss();
            EventBusUtils.getInstance().post(new FullScreenAudioEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void stopLoading() {
        // Delegates to the base class's thumbnail loader; nothing else in this presenter is reset.
        mThumbnailLoader.disposeAll();
    }

    /**
     * Counts the favourites again; the wall hears the count through FavoriteCountEvent.
     */
    public void loadItems() {
        mThumbnailLoader.refreshFavoriteCount();
    }

    public void runInContainer(ViewGroup rootView, Runnable runnable) {
        // Passes straight through to the container task given at construction.
        mContainerTask.runInContainer(rootView, runnable);
    }
}
