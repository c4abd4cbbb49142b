/*
 * Null-tolerant helpers for views: visibility, animation, selection and tint state, text, and the
 * geometry of the editor's preview area. Most setters return quietly on a null view and skip
 * setVisibility when the state already matches. The geometry helpers chain together:
 * getContentRect starts from getScreenRect, which stores the screen's short and long sides in
 * GlobalState on first use. It then subtracts the toolbar, bottom-bar and caller-supplied heights,
 * and fitRectToAspect can shrink the result to a target aspect ratio. Branches on the SDK level
 * choose the APIs that older platforms support.
 */
package com.jalralin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.GlobalState;

public class ViewUtils {

    public static void setVisibility(View view, int visibility) {
        // setVisibility is called only when the value would change, so repeat calls with the same
        // value do nothing.
        if (null != view && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * setVisibleOrGone under the name the audio lists and editor fragments use.
     */
    public static void setVisible(View view, boolean visible) {
        setVisibleOrGone(view, visible);
    }

    public static void setVisibleOrGone(View view, boolean visible) {
        if (null != view) {
            // false maps to GONE rather than INVISIBLE, so a hidden view takes no layout space.
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    public static AnimationDrawable getAnimationDrawable(ImageView imageView) {
        if (imageView == null) {
            return null;
        }

        final Drawable drawable = imageView.getDrawable();
        // The result is null both for a missing drawable and for any drawable type other than
        // AnimationDrawable, so callers can pass it straight to startAnimation or stopAnimation.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            return (AnimationDrawable) drawable;
        }
        return null;
    }

    public static void stopAnimation(AnimationDrawable drawable) {
        if (drawable == null) {
            return;
        }
        drawable.stop();
    }

    public static void startAnimation(final AnimationDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // Starting goes through ThreadUtils.runOnUiThread, while stopAnimation stops on whichever
        // thread calls it.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });
    }

    public static void playAnimation(View view, Animation anim) {
        if (view == null || anim == null) {
            return;
        }
        view.startAnimation(anim);
    }

    /**
     * view must be non-null: only Resources.NotFoundException from loading the animation is
     * caught. Visibility changes only in onAnimationEnd, so a view being hidden stays visible
     * while its exit animation plays.
     */
    public static void animateVisibility(
            final Context context,
            final View view,
            @AnimRes final int resId,
            final boolean visible) {
        try {
            Animation anim = AnimationUtils.loadAnimation(context, resId);
            view.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtils.setVisibleOrGone(view, visible);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setImage(ImageView button, @DrawableRes int id) {
        if (button != null) {
            button.setImageResource(id);
        }
    }

    /**
     * Only the group and its direct children are marked; deeper descendants keep their selection
     * state.
     */
    public static void setGroupSelected(ViewGroup group, boolean selected) {
        if (group == null) {
            return;
        }
        group.setSelected(selected);
        final int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            group.getChildAt(i).setSelected(selected);
        }
    }

    public static void setSelectedIconColor(ViewGroup group, View groupSelectedChild,
            int selectColor, int unselectColor) {
        if (group == null) {
            return;
        }
        // A null or foreign child gives index -1, so every ImageView gets unselectColor. Children
        // that are not ImageViews are never touched.
        int selectedIndex = group.indexOfChild(groupSelectedChild);
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = group.getChildAt(i);
            boolean isSelected = i == selectedIndex;
            if (childAt instanceof ImageView) {
                ((ImageView) childAt).setColorFilter(isSelected ? selectColor : unselectColor);
            }
        }
    }

    public static boolean isVisible(View childAt) {
        if (childAt == null) {
            return false;
        }
        return childAt.getVisibility() == View.VISIBLE;
    }

    public static void highlightAlignment(ViewGroup group, Layout.Alignment alignment) {
        if (group == null) {
            return;
        }
        int selectColor = group.getContext().getResources().getColor(R.color.app_main_color);
        // With no alignment, every icon gets the grey unselected colour and none is highlighted.
        // With one of the three cases below, the matching button gets the app colour and the
        // others white.
        if (alignment == null) {
            setSelectedIconColor(group, null, selectColor, Color.parseColor("#767473"));
            return;
        }

        switch (alignment) {
            case ALIGN_CENTER:
                setSelectedIconColor(group, group.findViewById(R.id.btn_align_middle),
                        selectColor, Color.WHITE);
                break;
            case ALIGN_NORMAL:
                setSelectedIconColor(group, group.findViewById(R.id.btn_align_left),
                        selectColor, Color.WHITE);
                break;
            case ALIGN_OPPOSITE:
                setSelectedIconColor(group, group.findViewById(R.id.btn_align_right),
                        selectColor, Color.WHITE);
                break;
        }
    }

    public static void setTint(ImageView iconImage, int hexColor) {
        setImageTint(iconImage, hexColor);
    }

    public static void setImageTint(ImageView iconImage, int hexColor) {
        if (iconImage != null) {
            iconImage.setColorFilter(hexColor);
        }
    }

    public static void setImageAlphaCompat(ImageView iconImage, int alpha) {
        if (iconImage == null) {
            return;
        }
        // On Jelly Bean and later, setImageAlpha changes only the image's alpha. Older platforms
        // fall back to the setAlpha(int) overload.
        if (DeviceUtils.isJellyBeanOrLater()) {
            iconImage.setImageAlpha(alpha);
        } else {
            iconImage.setAlpha(alpha);
        }
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(listener);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The 24 dp fallback on M and later, or 25 dp earlier, is used only when the system
        // "status_bar_height" dimen cannot be found; the value is returned in pixels.
        int fallbackDp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
        try {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return AppUtils.dpToPx(context, fallbackDp);
    }

    public static int getToolbarHeight(Context context) {
        return AppUtils.dpToPx(context, 56);
    }

    /**
     * 获得视频要显示的区域大小
     *
     * @param toolbarRequire   是否显示Toolbar
     * @param bottomBarRequire 下方是否需要显示底部栏
     * @param bottomSpaceDp    下方要留给开发者自己补充的高度
     */
    public static Rect getContentRect(final Context context,
            final boolean toolbarRequire,
            final boolean bottomBarRequire,
            final float bottomSpaceDp) {

        // The status bar is ignored here, so the starting height is the full long side from
        // getScreenRect.
        final Rect itemScreenRect = getScreenRect(context, true);

        int availableHeight = itemScreenRect.height();

        if (toolbarRequire) {
            availableHeight -= getToolbarHeight(context);
        }

        if (bottomBarRequire) {
            availableHeight -= getBottomBarHeight(context);
        }

        // The result height is the long side minus 56 dp for the toolbar, 48 dp for the bottom bar
        // and bottomSpaceDp, each converted by AppUtils.dpToPx. Nothing clamps it, so very large
        // deductions can make it zero or negative.
        availableHeight -= AppUtils.dpToPx(context, bottomSpaceDp);
        Rect itemRect =
                new Rect(0, 0, itemScreenRect.width(), availableHeight);

        return itemRect;
    }

    private static int getBottomBarHeight(Context context) {
        return AppUtils.dpToPx(context, 48);
    }

    /**
     * 获得图片要显示的区域
     *
     * @param ignoreStatusBar 是否要忽略显示状态栏的高度
     */
    public static Rect getScreenRect(final Context context, final boolean ignoreStatusBar) {
        // The first call with an unset (zero) GlobalState.videoWidth stores the screen's short
        // side there. A nonzero value set elsewhere is used as it stands.
        int baseWidth;
        if (GlobalState.videoWidth == 0) {
            baseWidth = AppUtils.getMinScreenSize(context);
            GlobalState.videoWidth = baseWidth;
        } else {
            baseWidth = GlobalState.videoWidth;
        }

        int baseHeight;
        if (GlobalState.videoHeight == 0) {
            baseHeight = AppUtils.getMaxScreenSize(context);
            GlobalState.videoHeight = baseHeight;
        } else {
            baseHeight = GlobalState.videoHeight;
        }

        // Sorting the sides means the rect is always portrait (width ≤ height), even if
        // GlobalState holds landscape values. The status bar height, when not ignored, comes off
        // the long side.
        int minSize = Math.min(baseWidth, baseHeight);
        int maxSize = Math.max(baseWidth, baseHeight);

        int m = ignoreStatusBar ? 0 : getStatusBarHeight(context);
        return new Rect(0, 0, minSize, maxSize - m);
    }

    /**
     * 按宽高比适配Rect
     * 缩小Rect的宽或者高，使其按照所需的宽高比保持最大尺寸
     */
    public static Rect fitRectToAspect(Rect rect, float newAspect) {
        Rect newRect = new Rect();
        float srcAspect = (float) rect.width() / rect.height();
        int width = rect.width();
        int height = rect.height();
        // Only one side shrinks, and the cast truncates. For 1080x1920 (aspect 0.5625), a
        // newAspect of 1.0 is larger, so height becomes 1080 / 1.0 = 1080; a newAspect of 0.5 is
        // smaller, so width becomes (int)(1920 * 0.5) = 960.
        if (newAspect > srcAspect) {
            // 宽度固定, 缩小高度
            height = (int) (rect.width() / newAspect);
        } else {
            // 高度固定, 缩小宽度
            width = (int) (rect.height() * newAspect);
        }
        newRect.set(0, 0, width, height);
        return newRect;
    }

    public static Typeface getMediumTypeface(Context context) {
        return FontUtils.getTypeface(context, "Roboto-Medium.ttf");
    }

    public static Typeface getCondensedTypeface(Context contextWrap) {
        return FontUtils.getTypeface(contextWrap, "RobotoCondensed-Regular.ttf");
    }

    public static void tintDrawable(Drawable drawable, @ColorInt int selectColor) {
        if (drawable == null) {
            return;
        }
        // Before API 21, mutate() is called before the colour filter so other drawables sharing
        // state with this one are not recoloured.
        if (Build.VERSION.SDK_INT >= 21) {
            DrawableCompat.setTint(drawable, selectColor);
        } else {
            drawable.mutate().setColorFilter(selectColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setTextIfNotEmpty(TextView textView, String content) {
        if (textView == null) {
            return;
        }
        // A null or empty string leaves the current text unchanged instead of clearing it.
        if (!TextUtils.isEmpty(content)) {
            textView.setText(content);
        }
    }

    public static void setSpannableTextIfNotEmpty(TextView textView, SpannableString content) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            textView.setText(content);
        }
    }

    public static void tintCompoundDrawable(TextView fixAppDescTv, int compoundPosition,
            @ColorInt int selectColor) {
        // compoundPosition indexes the left, top, right, bottom array, so it must be 0 to 3, and
        // the TextView must be non-null.
        Drawable compoundDrawable = fixAppDescTv.getCompoundDrawables()[compoundPosition];
        if (compoundDrawable == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            DrawableCompat.setTint(compoundDrawable, selectColor);
        } else {
            compoundDrawable.mutate().setColorFilter(selectColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setAutoSizeText(TextView textView, int minTextSize, int maxTextSize) {
        // The text size scales uniformly between minTextSize and maxTextSize, in sp, in steps of 1
        // sp.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minTextSize,
                maxTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    public static int getPositionOffset(int position) {
        if (position == 0) {
            return 4;
        }
        // Position 0 returns 4. Any other position returns (position - 1) * 24 + 101, so position
        // 1 gives 101 and position 3 gives 149.
        return (position - 1) * 24 + 83 + 6 + 8 + 4;
    }
}
