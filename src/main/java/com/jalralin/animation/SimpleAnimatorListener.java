package com.jalralin.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener whose callbacks do nothing, so users override only the ones they need
 * (the platform's AnimatorListenerAdapter under the project's name).
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
