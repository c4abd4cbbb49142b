/*
 * Adds a presenter and host-view setup to the base video fragment. onViewCreated creates the
 * presenter from this fragment and applies the subclass's hook values to the drag listener, the
 * shared item view and the host views, then registers on the event bus. onDestroyView unregisters
 * and applies the matching on-destroy hooks. The other lifecycle callbacks forward to the
 * presenter: creation in onActivityCreated, restore, save, resume, pause and destroy.
 */
package com.jalralin.instashot.fragment.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.instashot.fragment.utils.FragmentChecks;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.mvp.base.MvpPresenter;
import com.jalralin.mvp.contract.FragmentView;
import com.jalralin.utils.AppEventBus;

import org.greenrobot.eventbus.Subscribe;

public abstract class MvpVideoFragment<V extends FragmentView, T extends MvpPresenter<V>>
        extends BaseVideoFragment implements FragmentView<T>
{
    /**
     * Null until onViewCreated, which is why onResume, onPause and onDestroy check it.
     */
    protected T presenter;
    // The same presenter under the name the editing fragments use.
    protected T mPresenter;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The unchecked cast requires the concrete subclass to implement V. A new presenter is
        // created each time the view is created.
        presenter = createPresenter((V) this);
        mPresenter = presenter;

        // These calls rely on itemView and middle_layout, which super.onViewCreated has just
        // looked up, so the super call must come first.
        setDragListener(getDragListener());
        // With the defaults, a subclass that overrides nothing turns off touch and selection on
        // the shared item view, unlocks items, hides the ad layout, toolbar and tools mask, and
        // calls onEditModeChanged(false).
        setEmptyVisible(isTouchEnabled());
        setProgressVisible(isSelectionEnabled());
        setItemLocked(isItemLocked());
        setAdLayoutVisible(isAdLayoutVisible());
        setToolbarVisible(isToolbarVisible());
        setToolsMaskVisible(isToolsMaskVisible());
        onEditModeChanged(isEditMode());

        // Registered last and unregistered in onDestroyView; the empty @Subscribe onEvent below is
        // this class's subscriber method.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The intent is null when no host activity is attached.
        Intent intent = hostActivity != null ? hostActivity.getIntent() : null;
        // Both presenter calls receive the same intent, arguments and saved state, with onCreate
        // first.
        presenter.onCreate(intent, getArguments(), savedInstanceState);
        presenter.onPresenterCreated(intent, getArguments(), savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        AppLog.logError(getLogTag(), "onViewStateRestored");

        // State is handed to the presenter only when restoring from saved state.
        if (savedInstanceState != null)
        {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (presenter != null)
        {
            presenter.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        AppLog.logError(getLogTag(), "onSaveInstanceState");
        if (outState != null)
        {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (presenter != null)
        {
            presenter.onPause();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Matches the registration in onViewCreated.
        AppEventBus.getInstance().unregister(this);
        // The on-destroy defaults turn off touch and selection, unlock items, hide the ad layout
        // and tools mask, show the toolbar, and call onEditModeChanged(true).
        clearDragListener();
        setEmptyVisible(shouldDisableTouchOnDestroy());
        setProgressVisible(shouldDisableSelectionOnDestroy());
        setItemLocked(isItemLockedOnDestroy());
        setAdLayoutVisible(shouldHideAdOnDestroy());
        setToolbarVisible(shouldShowToolbarOnDestroy());
        setToolsMaskVisible(shouldShowToolsMaskOnDestroy());
        onEditModeChanged(shouldKeepEditModeOnDestroy());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            presenter.onDestroy();
        }
    }

    @Override
    public void removeFragment(Class cls)
    {
        // Removal goes through the host activity's fragments.
        FragmentFactory.removeFragment(hostActivity, cls);
    }

    @Override
    public boolean hasFragment(Class cls)
    {
        // True if the class is shown either at the activity level or in this fragment's child
        // manager.
        return FragmentChecks.isFragmentShownByActivity(hostActivity, cls)
                || FragmentChecks.isFragmentShownInManager(getChildFragmentManager(), cls);
    }

    @Override
    public void setEnabled(boolean enable)
    {
        // Do nothing
    }

    @Override
    public void setEmptyVisible(boolean visible)
    {
        // Despite its name, this switches touch handling on the shared item view; like the next
        // two setters, it does nothing if that view is missing.
        if (itemView != null) {
            itemView.setTouchEnabled(visible);
        }
    }

    @Override
    public void setProgressVisible(boolean visible)
    {
        if (itemView != null) {
            itemView.setSelectionEnabled(visible);
        }
    }

    public void setItemLocked(boolean locked)
    {
        if (itemView != null) {
            itemView.setItemLocked(locked);
        }
    }

    /**
     * Called from onViewCreated with this fragment as the view.
     */
    protected abstract T createPresenter(V view);

    /**
     * Hooks below are read once in onViewCreated; a null listener leaves the middle layout
     * untouched because the default supportsDragListener is false.
     */
    protected DragFrameLayout.DragListener getDragListener()
    {
        return null;
    }

    protected boolean isTouchEnabled()
    {
        return false;
    }

    protected boolean isSelectionEnabled()
    {
        return false;
    }

    protected boolean isItemLocked()
    {
        return false;
    }

    protected boolean isAdLayoutVisible()
    {
        return false;
    }

    protected boolean isToolbarVisible()
    {
        return false;
    }

    protected boolean isToolsMaskVisible()
    {
        return false;
    }

    protected boolean isEditMode()
    {
        return false;
    }

    protected boolean hasOverlayFragment()
    {
        return false;
    }

    /**
     * Hooks below are read once in onDestroyView.
     */
    protected boolean shouldDisableTouchOnDestroy()
    {
        return false;
    }

    protected boolean shouldDisableSelectionOnDestroy()
    {
        return false;
    }

    protected boolean isItemLockedOnDestroy()
    {
        return false;
    }

    protected boolean shouldHideAdOnDestroy()
    {
        return false;
    }

    protected boolean shouldShowToolbarOnDestroy()
    {
        return true;
    }

    protected boolean shouldShowToolsMaskOnDestroy()
    {
        return false;
    }

    protected boolean shouldKeepEditModeOnDestroy()
    {
        return true;
    }

    /**
     * Empty subscriber; subclasses override it to react to bus events.
     */
    @Subscribe
    public void onEvent(Object event)
    {
    }
}
