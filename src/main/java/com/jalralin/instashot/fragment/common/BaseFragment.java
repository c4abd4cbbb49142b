/*
 * Base class for the app's fragments. It builds a locale-wrapped context at construction and keeps
 * the host as an AppCompatActivity from onAttach. It inflates the subclass layout and binds its
 * views, then, once the view exists, asks the shared ResultManager for a result with itself as
 * listener; that result arrives in onResult. Helper lookups find a callback of a given type on the
 * target fragment, the parent fragment or the host activity. Back presses go first to
 * interceptBackPressed and then to BackPressHandler, and a report-dialog click wrapper calls empty
 * hooks that subclasses can override.
 */
package com.jalralin.instashot.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.baseutils.backpress.BackPressHandler;
import com.jalralin.baseutils.backpress.BackPressHandler2;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.BaseResultActivity;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.InstashotContextWrapper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AbstractClickWrapper;
import com.jalralin.utils.AppUtils;
import com.displayresult.core.ResultCallbacks;
import com.displayresult.core.ResultManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseFragment extends Fragment implements BackPressHandler2, ResultCallbacks.OnResultListener {

    /**
     * Built from BaseFragment itself, so every subclass logs under the same tag unless it
     * overrides getTAG.
     */
    protected final String TAG = BaseFragment.class.getSimpleName();

    protected AppCompatActivity mActivity;

    protected Unbinder mUnBinder;

    protected ResultManager mNotchScreenManager = ResultManager.getInstance();

    protected Context mContext;

    /**
     * Runs at construction, before any attach, so mContext works even when the fragment has no
     * host; the locale comes from the language index stored in AppPreferences.
     */
    public BaseFragment() {
        Context application = InstashotApplication.getInstance();
        mContext = InstashotContextWrapper.wrap(application, AppUtils.getLocaleByIndex(application, AppPreferences.getLanguage(application)));
    }

    protected String getTAG() {
        return TAG;
    }

    protected abstract int onInflaterLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts must be AppCompatActivity subclasses; the cast throws ClassCastException
        // otherwise.
        this.mActivity = (AppCompatActivity) activity;
        AppLog.logError(getTAG(), "attach to activity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the layout id comes from the subclass.
        View view = inflater.inflate(onInflaterLayoutId(), container, false);
        // Binding happens before the view is returned, so bound fields are already set when
        // onViewCreated runs; the Unbinder is kept in mUnBinder.
        mUnBinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupNotchScreen(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.logError(getTAG(), "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logError(getTAG(), "onDestroy");
    }

    /**
     * Does nothing for BaseResultActivity hosts; otherwise, when fullScreen is true, registers
     * this fragment with the shared ResultManager so the outcome is delivered to onResult.
     * onViewCreated always passes true.
     */
    private void setupNotchScreen(boolean fullScreen) {
        if (mActivity instanceof BaseResultActivity) {
            return;
        }

        if (fullScreen) {
            mNotchScreenManager.requestResult(mActivity, this);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns the first of target fragment, parent fragment, then host activity whose class is
     * assignable to the given type, or null when none match; for example, with no target or parent
     * match and an activity implementing the type, the activity is returned. The unchecked casts
     * are guarded by isAssignableFrom.
     */
    protected <T> T getRegisterListener(Class<T> displayListenerClass) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && displayListenerClass.isAssignableFrom(targetFragment.getClass())) {
            return (T) targetFragment;
        }

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && displayListenerClass.isAssignableFrom(parentFragment.getClass())) {
            return (T) parentFragment;
        }

        if (getActivity() != null && displayListenerClass.isAssignableFrom(getActivity().getClass())) {
            return (T) getActivity();
        }

        return null;
    }

    /**
     * Collects matches from the target fragment and then the host activity only, without
     * consulting the parent fragment, into an unmodifiable list of zero, one or two entries.
     */
    protected <T> List<T> getRegisterListeners(Class<T> displayListenerClass) {
        Fragment targetFragment = getTargetFragment();
        List<T> listeners = new ArrayList<>(2);
        if (targetFragment != null && displayListenerClass.isAssignableFrom(targetFragment.getClass())) {
            listeners.add((T) targetFragment);
        }

        if (getActivity() != null && displayListenerClass.isAssignableFrom(getActivity().getClass())) {
            listeners.add((T) getActivity());
        }

        return Collections.unmodifiableList(listeners);
    }

    /**
     * Like the no-argument lookup, but checks the given fragment, which may be null, in place of
     * target and parent before falling back to the activity.
     */
    protected <T> T getRegisterListener(Fragment fragment, Class<T> displayListenerClass) {
        if (fragment != null && displayListenerClass.isAssignableFrom(fragment.getClass())) {
            return (T) fragment;
        }

        if (getActivity() != null && displayListenerClass.isAssignableFrom(getActivity().getClass())) {
            return (T) getActivity();
        }

        return null;
    }

    /**
     * List form of the lookup above: the given fragment first, then the activity, in an
     * unmodifiable list of at most two.
     */
    protected <T> List<T> getRegisterListeners(Fragment fragment, Class<T> displayListenerClass) {
        List<T> listeners = new ArrayList<>(2);
        if (fragment != null && displayListenerClass.isAssignableFrom(fragment.getClass())) {
            listeners.add((T) fragment);
        }

        if (getActivity() != null && displayListenerClass.isAssignableFrom(getActivity().getClass())) {
            listeners.add((T) getActivity());
        }

        return Collections.unmodifiableList(listeners);
    }

    /*
     * Click wrapper for the report dialog: confirming sends a feedback mail
     * built from the wrapper's "Msg.Report" and "Msg.Subject" values.
     * */
    protected AbstractClickWrapper getReportViewClickWrapper() {
        return new AbstractClickWrapper() {
            @Override
            public void onYes() {
                super.onYes();
                // The subclass hook runs before the mail is sent; when "Msg.Report" is null or
                // empty nothing is mailed, but the hook has still run.
                yesReport();

                String mail = getString("Msg.Report");
                String content = getString("Msg.Subject");
                if (mail != null && mail.length() > 0) {
                    AppUtils.sendFeedbackEmail(mActivity, mail, content);
                }
            }

            @Override
            public void onNo() {
                super.onNo();
                noReport();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                cancelReport();
            }
        };
    }

    /**
     * Empty hooks for the three report-dialog buttons; subclasses override the ones they need.
     */
    protected void yesReport() {

    }

    protected void noReport() {

    }

    protected void cancelReport() {

    }

    @Override
    public boolean onBackPressed() {
        // A true interceptBackPressed consumes the event without calling BackPressHandler;
        // otherwise the handler works on the view pager if one is supplied, else on this fragment.
        return interceptBackPressed() || (getBackHandleViewPager() == null ? BackPressHandler.handleBack(this)
                : BackPressHandler.handleBack(getBackHandleViewPager()));
    }

    @Override
    public void onResult(ResultCallbacks.Result result) {

    }

    @Deprecated
    public ViewPager getBackHandleViewPager() {
        return null;
    }

    /**
     * 返回true时拦截back事件
     */
    public boolean interceptBackPressed() {
        return false;
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the host window; a no-op while detached or when the window
     * is null.
     */
    protected void fullScreenIfNecessary(boolean fullscreen) {
        if (getActivity() == null) {
            return;
        }

        final Window window = getActivity().getWindow();
        if (window != null) {
            if (fullscreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Defaults are register off and unregister on; subclasses override either one.
     */
    protected boolean enabledRegisterDragCallback() {
        return false;
    }

    protected boolean enabledUnregisterDragCallback() {
        return true;
    }
}
