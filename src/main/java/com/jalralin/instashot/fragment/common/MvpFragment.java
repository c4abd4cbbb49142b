/*
 * Ties a presenter to the fragment lifecycle on top of BaseFragment. onViewCreated destroys any
 * earlier presenter, makes a new one through onCreatePresenter and registers on the event bus.
 * onActivityCreated then feeds it the host intent, the arguments and the saved state, and later
 * callbacks forward start, resume, pause, stop, save and destroy. Unregistration in onDestroyView
 * pairs each view with one registration. Fragment add, remove and lookup requests go to
 * FragmentFactory and FragmentChecks with the host activity.
 */
package com.jalralin.instashot.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.utils.FragmentChecks;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

public abstract class MvpFragment<V extends MvpView, P extends BasePresenter<V>> extends BaseFragment implements MvpView<P> {

    protected P mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment instance can get a new view, for example when it returns from the back stack;
        // the old presenter is destroyed so only one stays live.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        // The unchecked cast requires the concrete subclass to implement V.
        mPresenter = onCreatePresenter((V) this);
        EventBusUtils.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No null check here: it relies on onViewCreated having run first, which holds because
        // BaseFragment always inflates a view. The intent is null when mActivity is unset, and
        // onCreate runs before onPresenterCreated with the same inputs.
        mPresenter.onCreate(mActivity != null ? mActivity.getIntent() : null, getArguments(), savedInstanceState);
        mPresenter.onPresenterCreated(mActivity != null ? mActivity.getIntent() : null, getArguments(), savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppLog.logError(getTAG(), "onViewStateRestored");
        // Restores presenter state only for a recreated fragment; a first creation passes null and
        // skips it.
        if (savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.logError(getTAG(), "onSaveInstanceState");
        // A save can come before any presenter was made, for example when no view was created, so
        // it logs and returns.
        if (mPresenter == null) {
            AppLog.logError(getTAG(), "onSaveInstanceState presenter is null");
            return;
        }
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onViewCreated, so events stop when the view goes even
        // though the fragment itself may live on.
        EventBusUtils.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected abstract P onCreatePresenter(V view);

    public boolean isActive() {
        return isAdded();
    }

    public void initDataBinding() {
        // 什么都不做
    }

    // Circular Reveal
    protected int getCircularRevealCenterX() {
        // Reads the reveal centre from the arguments; the result is 0 when there are no arguments
        // or the key is absent, since Bundle.getInt defaults to 0.
        return getArguments() != null ? getArguments().getInt("Key.Circular.Reveal.Center.X") : 0;
    }

    protected int getCircularRevealCenterY() {
        return getArguments() != null ? getArguments().getInt("Key.Circular.Reveal.Center.Y") : 0;
    }

    @Override
    public boolean isShowFragment(Class<?> clazz) {
        return FragmentChecks.isFragmentShownByActivity(mActivity, clazz);
    }

    @Override
    public void removeFragment(Class<?> clazz) {
        FragmentFactory.removeFragment(mActivity, clazz);
    }

    public void createFragment(Class<?> clazz, Bundle args, int contentId, boolean addToBackStack, boolean replace) {
        // Uses the same default animation for enter and exit; FragmentFactory tags the fragment
        // with the class name.
        FragmentFactory.addFragment(mActivity, clazz, R.anim.anim_default, R.anim.anim_default, contentId, args,
                addToBackStack, replace);
    }

    @Override
    public Resources getLocalizedResources() {
        // While attached, the host's resources are used.
        if (this.isAdded()) {
            return getResources();
        }
        // not attached: use the localized application context
        return mContext.getResources();
    }

    // 接收事件
    @Subscribe
    public void onEvent(Object event) {

    }
}
