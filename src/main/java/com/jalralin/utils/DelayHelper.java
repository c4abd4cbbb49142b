/*
 * Three timing aids built on RxJava: postDelayed repeats a callback on the main thread at a fixed
 * period, scheduleAction debounces repeated requests into one callback, and the static tryAcquire
 * throttles clicks to one per 1500 ms. postDelayed and scheduleAction keep their subscriptions in
 * instance fields that cancel disposes and clears. The click-throttle state is one static field
 * shared by all instances.
 */
package com.jalralin.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DelayHelper {

    /**
     * Public and static, so every instance and caller shares it and can overwrite it.
     */
    public static long lastClickTime = 0;
    private Disposable disposable;
    private Disposable actionDisposable;
    private io.reactivex.subjects.PublishSubject<Object> observer;

    public interface DelayCallback {
        void action(long delayTime);
    }

    public DelayHelper() {
        // Creating any helper clears the shared throttle, so the next tryAcquire call succeeds.
        DelayHelper.resetThrottle();
    }

    /**
     * Runs the callback every delayTime ms until cancel. It receives the tick count, not delayTime.
     * Each call replaces the stored disposable, so cancel stops only the latest one.
     */
    public void postDelayed(final long delayTime, final DelayCallback callback) {
        Observable.interval(delayTime, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        accept(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error tears down both subscriptions, including any pending
                        // scheduleAction debounce.
                        cancel();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void accept(Long aLong) {
                        if (callback != null) {
                            callback.action(aLong);
                        }
                    }
                });
    }

    public void scheduleAction(long delayTime, DelayCallback callback) {
        // Only the first call after construction or cancel builds the subject, so that call's
        // delayTime and callback are used until cancel; later arguments are ignored, and each call
        // just restarts the debounce window.
        if (observer == null) {
            setObserver(io.reactivex.subjects.PublishSubject.create());
            // debounce with a time unit runs on RxJava's computation scheduler, so this callback
            // is not delivered on the main thread.
            actionDisposable = observer.debounce(delayTime, TimeUnit.MILLISECONDS)
                    .subscribe(o -> invokeAction(callback, o));
        }
        observer.onNext(0L);
    }

    private void setObserver(io.reactivex.subjects.PublishSubject<Object> observer) {
        this.observer = observer;
    }

    private static void invokeAction(DelayCallback callback, Object o) {
        try {
            // Always passes 0 and swallows exceptions, so a failing callback does not end the
            // debounce subscription.
            callback.action(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        if (actionDisposable != null) {
            actionDisposable.dispose();
        }
        actionDisposable = null;
        observer = null;
    }


    public boolean isDisposed() {
        // Reflects only the postDelayed subscription; a pending scheduleAction is not considered.
        return disposable == null || disposable.isDisposed();

    }

    /**
     * 重复点击间隔
     *
     * @return 本次点击是否有效
     */
    public static boolean tryAcquire() {
        // For example, after a call accepted at 1000 ms, a call at 2500 is rejected and one at
        // 2501 passes; after a reset the gap is the whole clock value, so the call passes.
        long currentTimeMillis = System.currentTimeMillis();
        // 是否在间隔时间内，如果在则不执行
        if (currentTimeMillis - lastClickTime <= 1500) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    public static void resetThrottle() {
        lastClickTime = 0;
    }

}
