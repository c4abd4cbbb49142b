/*
 * Builds and runs an ordered list of GPU passes that turn one input texture into a processed
 * frame. The passes are a first converter that takes the caller's matrices, an optional crop fit,
 * halving passes toward the target size, and an optional filter or effect pass. init appends them
 * in that order and tracks the running output size in scaledWidth and scaledHeight. render feeds
 * each pass's output texture into the next, borrowing framebuffers from the FrameCache.
 * needsUpdate reports when a change in parameters means the chain must be rebuilt.
 */
package com.jalralin.instashot.compositor;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;
import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

public class RenderChain {
    /**
     * Hands out and takes back render targets. render returns every intermediate target to it and
     * keeps only the final one.
     */
    private FrameCache layerFactory;
    /**
     * Passes in draw order. Only the first one receives the caller's matrices.
     */
    private List<GlRenderer> layers = new ArrayList<>();
    private FitFilter baseLayer;
    private ImageFilterRenderer filterLayer;
    private int width;
    private int height;
    /**
     * Output size after the passes added so far. Once init finishes, it is the size of the final
     * pass.
     */
    private int scaledWidth;
    private int scaledHeight;
    private int targetSize;
    private int rotation;

    public RenderChain(FrameCache layerFactory) {
        this.layerFactory = layerFactory;
    }

    public void setLayerFactory(FrameBufferCache layerFactory) {
        this.layerFactory = layerFactory;
    }

    /**
     * Order matters: each add step reads the scaled size left by the previous step. A second call
     * appends another full set of passes.
     */
    public void init(int width, int height, int targetSize, int rotation, CropInfo cropInfo, FilterProperty filterProperty, boolean useMask) {
        this.width = width;
        this.height = height;
        this.scaledWidth = this.width;
        this.scaledHeight = this.height;

        this.targetSize = targetSize;
        this.rotation = rotation;
        addMainLayer(rotation, useMask);
        addBaseLayer(cropInfo);
        addMipLayers();
        addGpuFilter(filterProperty);
    }

    /**
     * True when the size, rotation or target size differs, when the crop differs from the one the
     * fit pass was built with, or when the new effect's bad-TV state differs from the current
     * filter pass's. filterProperty is not compared, since updateFilter applies filter changes in
     * place.
     */
    public boolean needsUpdate(int width, int height, int targetSize, int rotation, CropInfo cropInfo, FilterProperty filterProperty, EffectProperty effectProperty) {
        if (width != this.width || this.height != height || rotation != this.rotation || targetSize != this.targetSize) {
            return true;
        }
        // Without a fit pass, any non-null crop needs a rebuild. Otherwise the stored crop is
        // compared with equals.
        if (baseLayer == null ? cropInfo != null : !baseLayer.getCropRect().equals(cropInfo)) {
            return true;
        }

        return (this.filterLayer != null && MediaUtils.isBadTVFilter(this.filterLayer.getEffectParams())) != MediaUtils.isBadTVFilter(effectProperty);
    }

    /**
     * computeInSampleSize is used as a count of halvings, so any value above zero means at least
     * one halving.
     */
    private boolean shouldDownscale() {
        int sampleSize = MediaUtils.computeInSampleSize(Math.min(scaledWidth, scaledHeight), targetSize);
        return sampleSize>0;
    }

    private void addMainLayer(int rotation, boolean blur) {
        final AbsTextureConverter converter;
        if (blur) {
            converter = new MaskConverter();
        } else {
            converter = new BasicConverter();
        }

        // A quarter turn swaps the output sides, so 1920x1080 at rotation 90 becomes 1080x1920.
        // Rotations of 0 and 180 keep the sides as they are.
        if (rotation % 180 != 0) {
            int temp = scaledWidth;
            scaledWidth = scaledHeight;
            scaledHeight = temp;
        }
        // The first pass can already halve once. addMipLayers then works out any further halvings
        // from the reduced size.
        if (shouldDownscale()) {
            scaledWidth = scaledWidth >> 1;
            scaledHeight = scaledHeight >> 1;
        }

        converter.init();
        converter.onOutputSizeChanged(scaledWidth, scaledHeight);
        layers.add(converter);
    }

    private void addBaseLayer(CropInfo info){

        if(info == null){
            return;
        }

        //共享数据源的情况，需要重新创建新的CropInfo对象
        try {
            // Cloned so the fit pass keeps its own crop even if the caller's CropInfo is shared
            // and changed later. Any exception here skips adding the crop pass.
            CropInfo cropInfo = (CropInfo) info.clone();
            baseLayer = new FitFilter(cropInfo);
            baseLayer.init();

            ImageSize size = cropInfo.getCropSize(scaledWidth, scaledHeight);
            scaledWidth = size.getWidth();
            scaledHeight = size.getHeight();
            baseLayer.onOutputSizeChanged(scaledWidth, scaledHeight);
            layers.add(baseLayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addMipLayers() {
        // Adds one pass per halving. With a count of 2, 1000x800 becomes 500x400 and then 250x200.
        int sampleSize = MediaUtils.computeInSampleSize(Math.min(scaledWidth, scaledHeight), targetSize);
        while (sampleSize > 0) {
            final BasicConverter converter = new BasicConverter();
            converter.init();
            scaledWidth = (scaledWidth >> 1);
            scaledHeight = (scaledHeight >> 1);
            converter.onOutputSizeChanged(scaledWidth, scaledHeight);
            layers.add(converter);
            --sampleSize;
        }
    }

    private void addGpuFilter(FilterProperty property) {
        // Only one filter pass is ever created, and a default property creates none.
        if (filterLayer != null || property == null || property.isDefault()) {
            return;
        }

        filterLayer = new ImageFilterRenderer();
        filterLayer.setFilterParams(property);
        // Grain size scales with the shorter side: 1200 gives 2.3 and 600 gives 1.15. The value is
        // written back into the property object.
        property.setGrainSize(2.3f * Math.min(scaledWidth, scaledHeight) / 1200f);
        filterLayer.onOutputSizeChanged(scaledWidth, scaledHeight);
        filterLayer.init();
        layers.add(filterLayer);
    }

    private void addGpuFilter(EffectProperty property) {
        if (filterLayer != null || property == null || property.isEmpty()) {
            return;
        }
        filterLayer = new ImageFilterRenderer();
        filterLayer.setEffectParams(property);
        filterLayer.onOutputSizeChanged(scaledWidth, scaledHeight);
        filterLayer.init();
        layers.add(filterLayer);
    }

    /**
     * Destroys every pass and empties the list. baseLayer is kept, so needsUpdate still compares
     * against the old crop until init runs again.
     */
    public void release() {
        for (GlRenderer layer : layers) {
            layer.destroy();
        }
        layers.clear();
        filterLayer = null;
    }

    /**
     * Gives every pass, including the halving ones, the same new size, and resets the scaled size
     * to it.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        this.scaledWidth = this.width;
        this.scaledHeight = this.height;

        for (GlRenderer layer : layers) {
            layer.onOutputSizeChanged(width, height);
        }
    }

    public void updateFilter(FilterProperty filterProperty) {
        // Creates the filter pass for the first non-default property. Later calls, including ones
        // with a default property, only update its parameters.
        if (this.filterLayer == null && filterProperty != null && !filterProperty.isDefault()) {
            addGpuFilter(filterProperty);
        }

        if (filterProperty != null && this.filterLayer != null) {
            this.filterLayer.setFilterParams(filterProperty);
        }
    }

    public void updateFilter(EffectProperty property) {
        if (this.filterLayer == null && property != null && !property.isEmpty()) {
            addGpuFilter(property);
        }

        if (property != null && this.filterLayer != null) {
            this.filterLayer.setEffectParams(property);
        }
    }

    /**
     * Draws each pass into a fresh target from the cache, using the previous pass's texture as
     * input. If a pass reports failure, its target is recycled and the next pass reads the same
     * input again. Returns the last successful target, or null when the list is empty or no pass
     * succeeds.
     */
    public RenderTarget render(int texId, float[] projectionMatrix, float[] textureMatrix) {
        RenderTarget target = null;
        RenderTarget prev = null;
        int i = 0;
        for (GlRenderer layer : layers) {
            // Only the first pass samples the caller's texture, so only it gets the caller's
            // matrices. Later passes sample intermediate textures.
            if (i++ == 0) {
                layer.setProjectionMatrix(projectionMatrix);
                layer.setTextureMatrix(textureMatrix);
            }
            target = layerFactory.obtain(layer.getWidth(), layer.getHeight());
            if (!layer.draw(texId, target.getFramebufferId())) {
                layerFactory.recycle(target);
                target = null;
            } else {
                if (prev != null) {
                    // The previous target is recycled only after this pass has finished drawing
                    // from its texture.
                    layerFactory.recycle(prev);
                }
                texId = target.getTextureId();
                prev = target;
            }
        }
        return prev;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }
}
