/*
 * Base fragment for video editing screens. The constructor builds a context wrapped with the saved
 * language's locale. onCreateView inflates and binds the subclass layout, and onViewCreated looks
 * up shared views from the host activity rather than from the fragment's own view. Unless the host
 * is a BaseResultActivity, it then asks the result dispatcher for results. Subclasses supply the
 * layout, log tag and edit-mode handling, and they switch host-owned views through helpers that do
 * nothing until an activity is attached.
 */
package com.jalralin.instashot.fragment.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.baseutils.backpress.BackPressHandler;
import com.jalralin.baseutils.backpress.BackPressable;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.BaseResultActivity;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.InstashotContextWrapper;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AbstractClickWrapper;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;

public abstract class BaseVideoFragment extends Fragment implements BackPressable, com.displayresult.core.ResultCallbacks.OnResultListener
{
    /**
     * Shared dispatcher instance, used in attachPresenter to request results for this fragment.
     */
    protected com.displayresult.core.ResultManager resultDispatcher = com.displayresult.core.ResultManager.getInstance();
    /**
     * Set in onAttach and used for every host view lookup; isActivityAttached treats null as not
     * attached.
     */
    protected AppCompatActivity hostActivity;
    /**
     * Holds the ButterKnife binding of this fragment's annotated fields to the view inflated in
     * onCreateView.
     */
    protected Unbinder binding;
    /**
     * Built from the application context, not the activity, so it is usable before onAttach.
     */
    protected Context context;
    // The same context under the name the editing fragments use.
    protected Context mContext;

    /**
     * These views belong to the host activity's layout and are looked up in onViewCreated; each is
     * null if the host layout lacks that id.
     */
    protected ItemView itemView;
    protected EditText editText;
    protected ViewGroup text_align_box;
    protected DragFrameLayout middle_layout;

    public BaseVideoFragment()
    {
        // Wrap the application context with the locale of the saved language
        Context baseContext = InstashotApplication.getAppContext();
        // The locale is picked from the language index stored in preferences, so strings resolved
        // through this context follow the app's chosen language.
        context = InstashotContextWrapper.wrap(baseContext,
                AppUtils.getLocaleByIndex(baseContext, AppPreferences.getLanguage(baseContext)));
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        hostActivity = (AppCompatActivity) activity;
        AppLog.logError(getLogTag(), "attach to EditActivity");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final int layoutId = getLayoutId();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(layoutId, container, false);
        // Binding right after inflation means annotated fields resolve against this fragment's
        // view before onViewCreated runs.
        binding = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        AppLog.logError(getLogTag(), "onViewCreated: savedInstanceState=" + savedInstanceState);

        // onAttach has already set hostActivity, so these lookups reach views shared by all
        // fragments over the activity.
        itemView = (ItemView) hostActivity.findViewById(R.id.item_view);
        editText = (EditText) hostActivity.findViewById(R.id.edittext_input);
        text_align_box = (ViewGroup) hostActivity.findViewById(R.id.text_align_box);
        middle_layout = (DragFrameLayout) hostActivity.findViewById(R.id.middle_layout);

        // Passing true makes attachPresenter request results, unless the host is a
        // BaseResultActivity.
        attachPresenter(true);
    }

    /**
     * Empty default so subclasses handle only the results they need.
     */
    @Override
    public void onResult(com.displayresult.core.ResultCallbacks.Result result) {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppLog.logError(getLogTag(), "onDestroy");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        AppLog.logError(getLogTag(), "onDestroyView");
    }

    @Override
    public boolean onBackPressed()
    {
        // If shouldInterceptBack returns true, the back press is consumed and BackPressHandler is
        // never asked.
        return shouldInterceptBack() || BackPressHandler.handleBackPress(this);
    }

    protected void onPrimaryClick()
    {
    }

    protected void onSecondaryClick()
    {
    }

    protected void onReportClick()
    {
    }

    /**
     * Returns early for a BaseResultActivity host; with reload false nothing happens either.
     */
    private void attachPresenter(boolean reload)
    {
        if (hostActivity instanceof BaseResultActivity)
        {
            return;
        }

        if (reload)
        {
            resultDispatcher.requestResult(hostActivity, this);
        }
    }

    protected boolean isActivityAttached()
    {
        return hostActivity != null;
    }

    protected abstract int getLayoutId();

    protected boolean supportsDragListener()
    {
        return false;
    }

    protected boolean allowsDragReset()
    {
        return true;
    }

    /**
     * Applies only when a subclass opts in through supportsDragListener, which defaults to false,
     * and does nothing if the middle layout was not found.
     */
    protected void setDragListener(DragFrameLayout.DragListener listener)
    {
        if (middle_layout == null || !supportsDragListener())
        {
            return;
        }
        middle_layout.setDragListener(listener);
    }

    /**
     * Clears the listener by setting null, unless a subclass turns this off through
     * allowsDragReset.
     */
    protected void clearDragListener()
    {
        if (middle_layout == null || !allowsDragReset())
        {
            return;
        }
        middle_layout.setDragListener(null);
    }

    /**
     * This and the next two helpers look the view up on every call and do nothing before an
     * activity is attached.
     */
    protected void setAdLayoutVisible(boolean visible)
    {
        if (isActivityAttached())
        {
            View adLayout = hostActivity.findViewById(R.id.ad_layout);
            ViewUtils.setVisible(adLayout, visible);
        }
    }

    protected void setToolbarVisible(boolean visible)
    {
        if (isActivityAttached())
        {
            View toolbarLayout = hostActivity.findViewById(R.id.top_toolbar_layout);
            ViewUtils.setVisible(toolbarLayout, visible);
        }
    }

    protected void setToolsMaskVisible(boolean visible)
    {
        if (isActivityAttached())
        {
            View maskLayout = hostActivity.findViewById(R.id.top_tools_bar_mask);
            ViewUtils.setVisible(maskLayout, visible);
        }
    }

    /**
     * Returns null when no activity is attached.
     */
    protected View getPreviewLayout()
    {
        return isActivityAttached() ? hostActivity.findViewById(R.id.preview_layout) : null;
    }

    protected abstract String getLogTag();

    protected abstract void onEditModeChanged(boolean editMode);

    public boolean shouldInterceptBack()
    {
        return false;
    }

    /**
     * Each button callback runs the wrapper's own handler first, then the matching subclass hook.
     */
    protected AbstractClickWrapper createClickWrapper()
    {
        return new AbstractClickWrapper() {
            @Override
            public void onReportButton() {
                super.onReportButton();
                onReportClick();
                final String reportMessage = getExtraString("Msg.Report");
                final String reportSubject = getExtraString("Msg.Subject");
                // The feedback email is sent only when the report message is non-null and
                // non-empty; the subject is passed as read, even if it is null.
                if (reportMessage != null && reportMessage.length() > 0)
                {
                    AppUtils.sendFeedbackEmail(hostActivity, reportMessage, reportSubject);
                }
            }

            @Override
            public void onPrimaryButton() {
                super.onPrimaryButton();
                onPrimaryClick();
            }

            @Override
            public void onSecondaryButton()
            {
                super.onSecondaryButton();
                onSecondaryClick();
            }
        };
    }
}
