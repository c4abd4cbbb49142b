/*
 * Wraps a GPUImageTransitionFilter that blends two clip textures into one frame. It forwards
 * textures, progress, start and duration values, output size and draw calls to the filter, and
 * each call does nothing while no filter is set. The constructor decides once whether the device
 * counts as low-end, from API level, low-RAM status, CPU name, memory, clock speed, core count and
 * GLES 3.0 support. That flag is passed to every filter installed with setFilter. The mode value
 * is only stored and returned.
 */
package com.jalralin.instashot.compositor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalralin.baseutils.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.transition.GPUImageTransitionFilter;

/**
 * 转场：按照模式将两个纹理绘制到一个纹理上
 */
public class TwoClipConvert extends BaseGlFilter {
    private GPUImageTransitionFilter transitionFilter;
    /**
     * Name fragments matched case-insensitively against the CPU name. A CPU that matches none of
     * them counts as low-end.
     */
    private List<String> cpuKeywords = new ArrayList<>();
    private boolean lowDevice;
    private int mode;

    private Context context;

    /**
     * The keywords must be added before isLowDevice runs, because it reads them.
     */
    public TwoClipConvert(Context context) {
        this.context = context;
        cpuKeywords.add("qcom");
        cpuKeywords.add("Qualcomm");
        cpuKeywords.add("kirin");
        lowDevice = isLowDevice();
        Log.i("TwoClipConvert", "mLowDevice = " + lowDevice);
    }

    /**
     * 设置转场模式
     */
    public void setFilter(GPUImageTransitionFilter filter) {
        // destroy() is called on the outgoing filter, as this class's destroy() does, before it is
        // replaced. Passing null only does this.
        if (null != transitionFilter) {
            transitionFilter.destroy();
        }
        transitionFilter = filter;
        if (null != transitionFilter) {
            transitionFilter.setLowDevice(lowDevice);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置转场输入纹理ID
     *
     * @param textureA A纹理
     * @param textureB B纹理
     */
    public void setTextureIds(int textureA, int textureB) {
        if (null != transitionFilter) {
            transitionFilter.setTextureIds(textureA, textureB);
        }
    }

    @Override
    public void init() {
        // Repeat calls are skipped; here the guard is checked before super.init rather than after
        // it.
        if (initialized) {
            return;
        }
        super.init();
        initialized = true;
    }

    /**
     * 绘制转场
     *
     * @param textureA A纹理
     */
    public void drawFrame(int textureA, boolean drawToSurface) {
        applyDrawFrame(textureA, drawToSurface);
    }

    private void applyDrawFrame(int textureA, boolean drawToSurface) {
        if (null != transitionFilter) {
            transitionFilter.drawFrame(textureA, drawToSurface);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The filter always gets the new size, even when it matches the stored one, so a filter
        // installed after the last resize is still sized. The base class is updated only when the
        // size changes.
        if (null != transitionFilter) {
            transitionFilter.setOutputSize(width, height);
        }
        if (this.width == width && this.height == height) {
            return;
        }
        super.onOutputSizeChanged(width, height);
    }

    /**
     * 设置转场滤镜进度
     */
    public void setProgress(float progress) {
        if (null != transitionFilter) {
            transitionFilter.setProgress(progress);
        }
    }

    /**
     * 设置转场起始值
     */
    public void setStartValue(float value) {
        if (null != transitionFilter) {
            transitionFilter.setStartValue(value);
        }
    }

    /**
     * 设置转场持续值
     */
    public void setDurationValue(float value) {
        if (null != transitionFilter) {
            transitionFilter.setDurationValue(value);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        // Also destroys the current filter, so a filter passed to setFilter belongs to this object
        // from then on.
        super.destroy();
        if (null != transitionFilter) {
            transitionFilter.destroy();
            transitionFilter = null;
        }
    }

    /**
     * A device at or below Android M, or one flagged as low-RAM, is low-end outright. Otherwise
     * the CPU name must contain a keyword, and memory, maximum clock, core count and GLES 3.0
     * support must all pass the thresholds below, in whatever units DeviceUtils reports, for the
     * device to count as not low-end.
     */
    private boolean isLowDevice() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !manager.isLowRamDevice()) {
            String cpuModel = DeviceUtils.getCpuName();
            boolean match = false;
            //检测CPU型号
            for (int i = 0; i < cpuKeywords.size(); i++) {
                if (cpuModel.toUpperCase().contains(cpuKeywords.get(i).toUpperCase())) {
                    match = true;
                    break;
                }
            }

            if (!match) {
                return true;
            }

            long memory = DeviceUtils.getTotalMemory(context);
            int freq = DeviceUtils.getMaxCpuFreq();
            int cores = DeviceUtils.getCpuCores();
            boolean es3 = DeviceUtils.isSupportGLES30(context);

            Log.i("TwoClipConvert", "totalMemory = " + memory + ", maxFreq = " + freq + ", cores = " + cores + ", supportGLES30 = " + es3);
            // All four checks must pass. Failing any one of them, for example only 3 cores with
            // everything else above its threshold, marks the device low-end.
            return !(memory > 2.5 * 1024 * 1024 * 1024 && freq > 1.8 * 1024 * 1024 && cores >= 4 && es3);
        }

        return true;
    }
}
