package com.jalralin.instashot.fragment.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.MvpView;

/**
 * A presenter fragment shown as a dialog over the screen: a full-size mask dims what is below and
 * a panel sits at the bottom. Both come in when the view is created and go out in dismiss, which
 * then removes the fragment.
 */
public abstract class CommonDialogFragment<V extends MvpView, P extends BasePresenter<V>> extends MvpFragment<V, P> {
    private static final long ANIMATION_DURATION = 300;
    private boolean dismissing;

    protected abstract View findBottomMask(View view);

    protected abstract View findFullMask(View view);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View fullMask = findFullMask(view);
        final View bottomMask = findBottomMask(view);
        view.post(new Runnable() {
            @Override
            public void run() {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(fullMask, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(bottomMask, "translationY", bottomMask.getHeight(), 0f));
                set.setDuration(ANIMATION_DURATION);
                set.start();
            }
        });
    }

    /**
     * Slides the panel out, fades the mask, then removes this fragment. A second call while
     * closing does nothing.
     */
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        View view = getView();
        if (view == null) {
            FragmentFactory.removeFragment(mActivity, getClass());
            return;
        }
        View fullMask = findFullMask(view);
        View bottomMask = findBottomMask(view);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(fullMask, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(bottomMask, "translationY", 0f, bottomMask.getHeight()));
        set.setDuration(ANIMATION_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FragmentFactory.removeFragment(mActivity, CommonDialogFragment.this.getClass());
            }
        });
        set.start();
    }

    /**
     * Opens the subscription screen over everything, telling it where it was opened from; the
     * fragment of the given class (when shown) gets its result.
     */
    protected void showSubscribeProFragment(Class<?> targetClass, String source) {
        if (isShowFragment(SubscribeProFragment.class)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("Key.Enter.Pro.From", source);
        Fragment fragment = Fragment.instantiate(mContext, SubscribeProFragment.class.getName(), args);
        Fragment target = mActivity.getSupportFragmentManager().findFragmentByTag(targetClass.getName());
        if (target != null) {
            fragment.setTargetFragment(target, 0);
        }
        mActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                .add(R.id.full_screen_layout, fragment, SubscribeProFragment.class.getName())
                .addToBackStack(SubscribeProFragment.class.getName())
                .commitAllowingStateLoss();
    }
}
