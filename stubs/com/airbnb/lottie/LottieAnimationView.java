/* Stand-in for Lottie's com.airbnb.lottie.LottieAnimationView: an ImageView that loads an animation
   JSON from the assets and runs its timeline (frame rate and in/out frames from the JSON) with
   repeats. It draws no vector frames: only the view's own drawable shows. */
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** An animation view driven by a ValueAnimator over the composition's duration. */
public class LottieAnimationView extends AppCompatImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private String imageAssetsFolder;
    /** Duration of the loaded composition in ms, -1 while none is loaded. */
    private long compositionDuration = -1;
    private boolean playPending;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setInterpolator(new LinearInterpolator());
    }

    /** Folder under assets/ where the animation's images are looked up. */
    public void setImageAssetsFolder(String imageAssetsFolder) {
        this.imageAssetsFolder = imageAssetsFolder;
    }

    /** Loads the animation JSON at this path under assets/; throws IllegalStateException when it cannot. */
    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            double frameRate = json.getDouble("fr");
            double frames = json.getDouble("op") - json.getDouble("ip");
            compositionDuration = (long) (frames / frameRate * 1000);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unable to parse composition " + assetName, e);
        }
        animator.setDuration(compositionDuration);
        if (playPending) {
            playPending = false;
            animator.start();
        }
    }

    /** Times the animation plays again after the first; -1 repeats forever. */
    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    /** Starts from the first frame; without a loaded composition it starts once one is loaded. */
    public void playAnimation() {
        if (compositionDuration < 0) {
            playPending = true;
            return;
        }
        animator.start();
    }

    public void cancelAnimation() {
        playPending = false;
        animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
