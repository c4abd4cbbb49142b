/*
 * Maps an integer effect code to a transition subclass and builds it through
 * BaseTransition.Builder with the given context, params and mode. Several codes share one class,
 * and unknown codes return null.
 */
package com.jalralin.transition;

import android.content.Context;

import com.jalralin.info.AnimationParams;
import com.jalralin.transition.effect.FadeTransition;
import com.jalralin.transition.effect.ScaleTransition;
import com.jalralin.transition.effect.SlideTransition;
import com.jalralin.transition.effect.SplitTransition;
import com.jalralin.animation.effect.BounceScaleAnimation;
import com.jalralin.animation.effect.BounceSlideAnimation;
import com.jalralin.animation.effect.ColorTransition;
import com.jalralin.animation.effect.FadeAnimation;
import com.jalralin.animation.effect.FlipScaleAnimation;
import com.jalralin.animation.effect.FlipTransition;
import com.jalralin.animation.effect.RotateTransition;
import com.jalralin.animation.effect.ShakeAnimation;

public class TransitionFactory {
    public static Transition create(Context context, AnimationParams info, int offset, int mode){

        BaseTransition transition = null;
        // create throws IllegalStateException when context is null, so a null context fails here
        // for every known code.
        BaseTransition.Builder builder = new BaseTransition.Builder().setContext(context).setInfo(info).setMode(mode);
        {
            // offset only picks the class; ScaleTransition, SlideTransition and SplitTransition
            // choose their variant from info.startOffset or info.endOffset instead. Example:
            // offset 5 builds a SlideTransition whose onEnter reads info.startOffset, so a player
            // that passed startOffset 5 gets the positive-x entry slide.
            switch (offset) {
                case 1:
                    transition = builder.create(FadeTransition.class);
                    break;

                // Codes 2 and 3 share ScaleTransition, 4 to 7 share SlideTransition and 8 to 11
                // share SplitTransition, so a new variant of these needs a case both here and in
                // the subclass switch.
                case 2:
                case 3:
                    transition = builder.create(ScaleTransition.class);
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    transition = builder.create(SlideTransition.class);
                    break;

                case 8:
                case 9:
                case 10:
                case 11:
                    transition = builder.create(SplitTransition.class);
                    break;

                case 12:
                    transition = builder.create(BounceSlideAnimation.class);
                    break;

                case 13:
                    transition = builder.create(FlipTransition.class);
                    break;

                case 14:
                    transition = builder.create(ShakeAnimation.class);
                    break;

                case 15:
                case 16:
                    transition = builder.create(RotateTransition.class);
                    break;

                case 17:
                case 18:
                    transition = builder.create(FlipScaleAnimation.class);
                    break;

                case 19:
                    transition = builder.create(BounceScaleAnimation.class);
                    break;

                case 20:
                    transition = builder.create(ColorTransition.class);
                    break;
                case 21:
                    transition = builder.create(FadeAnimation.class);
                    break;
                // Any other code leaves transition null, including 0, which TransitionPlayer
                // treats as no effect; the player null-checks first, second and third before use.
                default:
            }

        }

        return transition;
    }
}
