/*
 * Creates OpenGL ES 2.0 objects and must run on a thread with a current GL context. It makes
 * either a texture filled from a bitmap, or an empty render-target texture attached to a new
 * framebuffer. Each method generates its names, binds them to configure them and unbinds before
 * returning, so callers get only ids and must bind those themselves.
 */
package com.jalralin.instashot.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUtils {
    public static int createTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Selects the active texture unit before binding, so the binding below replaces whatever
        // that unit held.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textures[0]);
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        // Mipmaps are generated from the uploaded level 0 before the sampling and wrap parameters
        // are set.
        GLES20.glGenerateMipmap(3553);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9987.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        // Unbinding leaves no texture bound on the active unit, so later texture calls can't
        // change this one by accident.
        GLES20.glBindTexture(3553, 0);
        return textures[0];
    }

    /**
     * Needs a current GL context. An RGBA texture of width x height attached to a new
     * framebuffer, with a 16-bit depth buffer when withDepth is set; returns {framebuffer id,
     * texture id}. Both are left unbound.
     */
    public static int[] createFramebuffer(int width, int height, boolean withDepth) {
        int[] framebuffers = new int[1];
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Null pixel data allocates width x height storage without filling it; rendering into the
        // framebuffer fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // No mipmaps are built here, so the min filter is linear; a mipmap filter would leave the
        // texture incomplete.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[0], 0);
        if (withDepth) {
            // The depth renderbuffer id stays local, so only the framebuffer keeps a reference to
            // it.
            int[] renderbuffers = new int[1];
            GLES20.glGenRenderbuffers(1, renderbuffers, 0);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[0]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, renderbuffers[0]);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }
        // Binding 0 restores the default framebuffer, so drawing goes there until the caller binds
        // the returned id.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new int[]{framebuffers[0], textures[0]};
    }
}
