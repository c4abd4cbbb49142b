/*
 * Eases the shared scale from startAlpha to 1 on entry and from 1 back to startAlpha on exit; with
 * startAlpha 0 and entry progress 0.5, scale becomes 0.9375.
 */
package com.jalralin.transition.effect;

import com.jalralin.transition.BaseTransition;

public class FadeTransition extends BaseTransition{

    protected float startAlpha=0f;
    @Override
    public void onEnter(float progress) {
        super.onEnter(progress);
        float alpha = ease(progress,false);
        setScale(startAlpha+(1-startAlpha)*alpha);
    }

    @Override
    public void onExit(float progress) {
        super.onExit(progress);
        float alpha = ease(progress,true);
        setScale(1+(startAlpha-1)*alpha);
    }

    @Override
    public void finish() {
        super.finish();
        setScale(1);
    }
}
