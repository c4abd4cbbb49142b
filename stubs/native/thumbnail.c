/* Stand-in for the video engine's native library (the natives of FfmpegThumbnailUtil): frames of
 * a video file decoded by Debian's FFmpeg libraries and handed back as Bitmaps through the Java
 * object's own createBitmap and createThumbnailInfo. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>

#include "media_common.h"

typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *dec;
    AVPacket *pkt;
    AVFrame *frame;
    AVFrame *last;
    int stream;
    int width;
    int height;
    int rotation;
} Thumbnailer;

static jfieldID context_field(JNIEnv *env, jobject thiz) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
}

static Thumbnailer *get_thumbnailer(JNIEnv *env, jobject thiz) {
    return (Thumbnailer *) (intptr_t) (*env)->GetLongField(env, thiz, context_field(env, thiz));
}

static void free_thumbnailer(Thumbnailer *t) {
    if (!t)
        return;
    av_frame_free(&t->frame);
    av_frame_free(&t->last);
    av_packet_free(&t->pkt);
    avcodec_free_context(&t->dec);
    avformat_close_input(&t->fmt);
    free(t);
}

static int64_t to_us(Thumbnailer *t, int64_t pts) {
    AVStream *st = t->fmt->streams[t->stream];
    int64_t origin = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time;
    return av_rescale_q(pts - origin, st->time_base, AV_TIME_BASE_Q);
}

/* Decodes the frame shown at timeUs (with keyFrame, the key frame at or before it) into t->last.
 * Returns its time in microseconds, or -1 when nothing could be decoded. */
static int64_t decode_at(Thumbnailer *t, int64_t timeUs, int keyFrame) {
    AVStream *st = t->fmt->streams[t->stream];
    int64_t origin = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time;
    int64_t target = origin + av_rescale_q(timeUs, AV_TIME_BASE_Q, st->time_base);
    int64_t found = -1;
    av_seek_frame(t->fmt, t->stream, target, AVSEEK_FLAG_BACKWARD);
    avcodec_flush_buffers(t->dec);
    int draining = 0;
    while (1) {
        if (!draining) {
            if (av_read_frame(t->fmt, t->pkt) < 0) {
                draining = 1;
                avcodec_send_packet(t->dec, NULL);
            } else {
                if (t->pkt->stream_index == t->stream)
                    avcodec_send_packet(t->dec, t->pkt);
                av_packet_unref(t->pkt);
            }
        }
        while (avcodec_receive_frame(t->dec, t->frame) >= 0) {
            int64_t pts = t->frame->best_effort_timestamp;
            av_frame_unref(t->last);
            av_frame_move_ref(t->last, t->frame);
            found = pts == AV_NOPTS_VALUE ? 0 : to_us(t, pts);
            /* The last frame before the target stands in when the file ends first. */
            if (keyFrame || pts == AV_NOPTS_VALUE || pts >= target)
                return found;
        }
        if (draining)
            return found;
    }
}

JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_FfmpegThumbnailUtil_native_1init(JNIEnv *env, jobject thiz,
        jstring jpath, jint width, jint height) {
    free_thumbnailer(get_thumbnailer(env, thiz));
    (*env)->SetLongField(env, thiz, context_field(env, thiz), 0);
    Thumbnailer *t = calloc(1, sizeof(Thumbnailer));
    if (!t)
        return AVERROR(ENOMEM);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ret = media_open(path, &t->fmt);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (ret >= 0) {
        t->stream = media_video_stream(t->fmt);
        t->dec = t->stream >= 0 ? media_open_decoder(t->fmt->streams[t->stream]) : NULL;
        t->pkt = av_packet_alloc();
        t->frame = av_frame_alloc();
        t->last = av_frame_alloc();
        ret = t->dec && t->pkt && t->frame && t->last ? 0 : AVERROR_DECODER_NOT_FOUND;
    }
    if (ret < 0) {
        free_thumbnailer(t);
        return ret;
    }
    t->width = width;
    t->height = height;
    t->rotation = media_rotation(t->fmt->streams[t->stream]);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "mRotation", "I"), t->rotation);
    (*env)->SetLongField(env, thiz, context_field(env, thiz), (jlong) (intptr_t) t);
    return 0;
}

JNIEXPORT jobject JNICALL
Java_com_jalralin_instashot_videoengine_FfmpegThumbnailUtil_native_1getFrameAtTime(JNIEnv *env,
        jobject thiz, jlong timeUs, jboolean keyFrame) {
    Thumbnailer *t = get_thumbnailer(env, thiz);
    if (!t)
        return NULL;
    int64_t found = decode_at(t, timeUs, keyFrame);
    if (found < 0)
        return NULL;
    AVFrame *src = t->last;
    /* Scaled down so it still covers the target once the Java side turns it by mRotation; the
     * Java side does the exact fit. */
    int tw = t->rotation % 180 ? t->height : t->width;
    int th = t->rotation % 180 ? t->width : t->height;
    double scale = 1.0;
    if (tw > 0 && th > 0)
        scale = fmax((double) tw / src->width, (double) th / src->height);
    int w = src->width, h = src->height;
    if (scale < 1.0) {
        w = (int) ceil(src->width * scale);
        h = (int) ceil(src->height * scale);
    }
    struct SwsContext *sws = sws_getContext(src->width, src->height, src->format, w, h,
            AV_PIX_FMT_BGRA, SWS_BILINEAR, NULL, NULL, NULL);
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    /* swscale may write past a row's end, so it scales into its own aligned, padded buffer. */
    uint8_t *dst[4] = {NULL};
    int dst_stride[4] = {0};
    if (!sws || !pixels || av_image_alloc(dst, dst_stride, w, h, AV_PIX_FMT_BGRA, 64) < 0) {
        sws_freeContext(sws);
        return NULL;
    }
    sws_scale(sws, (const uint8_t *const *) src->data, src->linesize, 0, src->height, dst, dst_stride);
    sws_freeContext(sws);
    /* BGRA bytes read as little-endian ints are Android's 0xAARRGGBB colours. */
    for (int y = 0; y < h; y++)
        (*env)->SetIntArrayRegion(env, pixels, y * w, w, (const jint *) (dst[0] + (size_t) y * dst_stride[0]));
    av_freep(&dst[0]);

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID create_bitmap = (*env)->GetMethodID(env, cls, "createBitmap", "(II)Landroid/graphics/Bitmap;");
    jobject bitmap = (*env)->CallObjectMethod(env, thiz, create_bitmap, w, h);
    if ((*env)->ExceptionCheck(env) || !bitmap)
        return NULL;
    jmethodID set_pixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, set_pixels, pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jmethodID create_info = (*env)->GetMethodID(env, cls, "createThumbnailInfo",
            "(Landroid/graphics/Bitmap;J)Lcom/jalralin/instashot/videoengine/FfmpegThumbnailInfo;");
    return (*env)->CallObjectMethod(env, thiz, create_info, bitmap, (jlong) found);
}

JNIEXPORT jlong JNICALL
Java_com_jalralin_instashot_videoengine_FfmpegThumbnailUtil_native_1getFrameTimeAtTime(JNIEnv *env,
        jobject thiz, jlong timeUs, jboolean keyFrame) {
    Thumbnailer *t = get_thumbnailer(env, thiz);
    return t ? decode_at(t, timeUs, keyFrame) : -1;
}

JNIEXPORT void JNICALL
Java_com_jalralin_instashot_videoengine_FfmpegThumbnailUtil_native_1release(JNIEnv *env, jobject thiz) {
    free_thumbnailer(get_thumbnailer(env, thiz));
    (*env)->SetLongField(env, thiz, context_field(env, thiz), 0);
}
