/*
 * Turns a FilterProperty into a single GL pass: every draw reads the property's twelve float
 * values afresh and sends them as uniforms, and an optional lookup table bitmap is loaded lazily
 * on the GL thread from a file path or an app asset. onInit must run before drawing so the uniform
 * locations exist, and setProperty may swap the property object between draws. The lookup texture
 * belongs to this filter and is freed in onDestroy.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * Applies the colour adjustments of a FilterProperty and its lookup table (a 512x512 LUT of 8x8
 * cells, mixed in by the property's alpha) in one pass.
 */
public class GPUImageAdjustFilter extends GPUImageFilter {
    private static final String TAG = "GPUImageAdjustFilter";
    /**
     * Steps run in this order: lookup mix, exposure and brightness, contrast about 0.5, saturation
     * toward luma grey, warmth, green, highlights and shadows, hue rotation about the grey axis
     * (hue 9 gives 90 degrees), fade toward grey, vignette by distance from the centre, then
     * clamp. Lookup example: blue 0.5 gives 31.5, so cell 31 (column 7, row 3) and cell 32 (column
     * 0, row 4) are mixed half and half; p keeps each sample half a texel inside its 64-pixel
     * cell.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D lookupTexture;\n" +
            "uniform int hasLookup;\n" +
            "uniform float alpha;\n" +
            "uniform float brightness;\n" +
            "uniform float contrast;\n" +
            "uniform float saturation;\n" +
            "uniform float exposure;\n" +
            "uniform float warmth;\n" +
            "uniform float green;\n" +
            "uniform float fade;\n" +
            "uniform float highlights;\n" +
            "uniform float shadows;\n" +
            "uniform float hue;\n" +
            "uniform float vignette;\n" +
            "const vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "vec4 lookup(vec4 color) {\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec2 q1 = vec2(floor(floor(blue) - floor(floor(blue) / 8.0) * 8.0), floor(floor(blue) / 8.0));\n" +
            "    vec2 q2 = vec2(floor(ceil(blue) - floor(ceil(blue) / 8.0) * 8.0), floor(ceil(blue) / 8.0));\n" +
            "    vec2 p = vec2(0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.r, 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.g);\n" +
            "    vec4 c1 = texture2D(lookupTexture, q1 * 0.125 + p);\n" +
            "    vec4 c2 = texture2D(lookupTexture, q2 * 0.125 + p);\n" +
            "    return vec4(mix(c1, c2, fract(blue)).rgb, color.a);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    if (hasLookup == 1) {\n" +
            "        color = mix(color, lookup(color), alpha);\n" +
            "    }\n" +
            "    vec3 rgb = color.rgb * exposure + vec3(brightness * 0.25);\n" +
            "    rgb = (rgb - 0.5) * contrast + 0.5;\n" +
            "    rgb = mix(vec3(dot(rgb, luma)), rgb, saturation);\n" +
            "    rgb.r += warmth * 0.1;\n" +
            "    rgb.b -= warmth * 0.1;\n" +
            "    rgb.g *= green;\n" +
            "    float l = dot(rgb, luma);\n" +
            "    rgb += (highlights - 1.0) * smoothstep(0.5, 1.0, l) * 0.5;\n" +
            "    rgb += (shadows - 1.0) * (1.0 - smoothstep(0.0, 0.5, l)) * 0.5;\n" +
            "    float angle = radians(hue * 10.0);\n" +
            "    vec3 k = vec3(0.57735);\n" +
            "    rgb = rgb * cos(angle) + cross(k, rgb) * sin(angle) + k * dot(k, rgb) * (1.0 - cos(angle));\n" +
            "    rgb = mix(rgb, vec3(0.5), fade * 0.3);\n" +
            "    float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    rgb *= 1.0 - vignette * smoothstep(0.3, 0.8, d);\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    private final Context context;
    private FilterProperty property;
    /**
     * Path the current lookupTexture came from; null before the first draw and again after
     * onDestroy.
     */
    private String loadedLookupPath;
    /**
     * NO_TEXTURE means no table: hasLookup is then sent as 0 and the shader skips its lookup.
     */
    private int lookupTexture = GPUImageGlUtils.NO_TEXTURE;
    private int lookupTextureLocation;
    private int hasLookupLocation;
    private int alphaLocation;
    private int brightnessLocation;
    private int contrastLocation;
    private int saturationLocation;
    private int exposureLocation;
    private int warmthLocation;
    private int greenLocation;
    private int fadeLocation;
    private int highlightsLocation;
    private int shadowsLocation;
    private int hueLocation;
    private int vignetteLocation;

    /**
     * The context is used only to open assets; with a null context only file paths can load.
     */
    public GPUImageAdjustFilter(Context context, FilterProperty property) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.property = property;
    }

    @Override
    public void onInit() {
        // super.onInit links the program, so the locations below are read from a linked program.
        super.onInit();
        lookupTextureLocation = GLES20.glGetUniformLocation(getProgram(), "lookupTexture");
        hasLookupLocation = GLES20.glGetUniformLocation(getProgram(), "hasLookup");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        warmthLocation = GLES20.glGetUniformLocation(getProgram(), "warmth");
        greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
        fadeLocation = GLES20.glGetUniformLocation(getProgram(), "fade");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        hueLocation = GLES20.glGetUniformLocation(getProgram(), "hue");
        vignetteLocation = GLES20.glGetUniformLocation(getProgram(), "vignette");
    }

    public void setProperty(FilterProperty property) {
        this.property = property;
    }

    /**
     * Sends the property's current values, and reloads the lookup table when its path changed.
     */
    @Override
    protected void onDrawArraysPre() {
        // Runs first because it may create or drop the texture that decides the hasLookup flag for
        // this very frame.
        updateLookupTexture();
        GLES20.glUniform1i(hasLookupLocation, lookupTexture != GPUImageGlUtils.NO_TEXTURE ? 1 : 0);
        GLES20.glUniform1f(alphaLocation, property.getAlpha());
        // Values go to the shader unscaled; a pixel stays unchanged at exposure, contrast,
        // saturation, green, highlights and shadows 1 and brightness, warmth, fade, hue and
        // vignette 0.
        GLES20.glUniform1f(brightnessLocation, property.getBrightness());
        GLES20.glUniform1f(contrastLocation, property.getContrast());
        GLES20.glUniform1f(saturationLocation, property.getSaturation());
        GLES20.glUniform1f(exposureLocation, property.getExposure());
        GLES20.glUniform1f(warmthLocation, property.getWarmth());
        GLES20.glUniform1f(greenLocation, property.getGreen());
        GLES20.glUniform1f(fadeLocation, property.getFade());
        GLES20.glUniform1f(highlightsLocation, property.getHighlights());
        GLES20.glUniform1f(shadowsLocation, property.getShadows());
        GLES20.glUniform1f(hueLocation, property.getHue());
        GLES20.glUniform1f(vignetteLocation, property.getVignette());
        if (lookupTexture != GPUImageGlUtils.NO_TEXTURE) {
            // Unit 3 keeps the table apart from the input image, which GPUImageFilter.onDraw binds
            // on unit 0 just before this call.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(lookupTextureLocation, 3);
        }
    }

    private void updateLookupTexture() {
        String path = property.getLookupPath();
        // Equal paths, both null included, mean the texture is current; a property whose path
        // stays null never loads anything.
        if (TextUtils.equals(path, loadedLookupPath)) {
            return;
        }
        GPUImageGlUtils.deleteTexture(lookupTexture);
        lookupTexture = GPUImageGlUtils.NO_TEXTURE;
        // The path is remembered before decoding, so a table that fails to load is tried once and
        // not again on every frame.
        loadedLookupPath = path;
        Bitmap bitmap = decodeLookup(path);
        if (bitmap != null) {
            lookupTexture = GPUImageGlUtils.loadTexture(bitmap, GPUImageGlUtils.NO_TEXTURE, true);
        }
    }

    /**
     * The path names a file, or else an asset of the app.
     */
    private Bitmap decodeLookup(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The file system is tried first; only a null from decodeFile falls through to the assets.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null || context == null) {
            return bitmap;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "lookup table not found: " + path);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GPUImageGlUtils.deleteTexture(lookupTexture);
        lookupTexture = GPUImageGlUtils.NO_TEXTURE;
        // Clearing the path makes the next draw after a new init load the table again, even for
        // the same path.
        loadedLookupPath = null;
    }
}
