/* Stand-in for the video engine's native encoder and muxer (the natives of VideoEngine): frames
 * handed over as ARGB pixels are encoded by Debian's FFmpeg libraries (H.264 through libx264 when
 * the build has it, else MPEG-4), one packet per frame, and the packets read back from the encoded
 * frame files are written into an MP4 file by libavformat. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/opt.h>
#include <libswscale/swscale.h>

static const AVRational US = {1, 1000000};

typedef struct {
    AVCodecContext *enc;
    struct SwsContext *sws;
    AVFrame *frame;
    AVPacket *pkt;
    int in_width;
    int in_height;
} Encoder;

typedef struct {
    AVFormatContext *fmt;
    AVStream *st;
    AVPacket *pkt;
} Muxer;

/* The same encoder is picked for encoding and for muxing, which may run in a later process. */
static const AVCodec *pick_encoder(void) {
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_H264);
    return codec ? codec : avcodec_find_encoder(AV_CODEC_ID_MPEG4);
}

static void free_encoder(Encoder *e) {
    if (!e)
        return;
    avcodec_free_context(&e->enc);
    sws_freeContext(e->sws);
    av_frame_free(&e->frame);
    av_packet_free(&e->pkt);
    free(e);
}

JNIEXPORT jlong JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeOpenEncoder(JNIEnv *env, jclass cls,
        jint width, jint height, jint fps, jint bitRate) {
    const AVCodec *codec = pick_encoder();
    Encoder *e = calloc(1, sizeof(Encoder));
    if (!codec || !e || width < 2 || height < 2)
        goto fail;
    e->in_width = width;
    e->in_height = height;
    e->enc = avcodec_alloc_context3(codec);
    if (!e->enc)
        goto fail;
    e->enc->width = width & ~1;
    e->enc->height = height & ~1;
    e->enc->pix_fmt = AV_PIX_FMT_YUV420P;
    e->enc->time_base = US;
    e->enc->framerate = (AVRational) {fps > 0 ? fps : 30, 1};
    e->enc->gop_size = fps > 0 ? fps : 30;
    e->enc->max_b_frames = 0;
    e->enc->bit_rate = bitRate > 0 ? bitRate : 4000000;
    e->enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (codec->id == AV_CODEC_ID_H264) {
        av_opt_set(e->enc->priv_data, "preset", "ultrafast", 0);
        av_opt_set(e->enc->priv_data, "tune", "zerolatency", 0);
    }
    if (avcodec_open2(e->enc, codec, NULL) < 0)
        goto fail;
    e->sws = sws_getContext(width, height, AV_PIX_FMT_BGRA, e->enc->width, e->enc->height,
            AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    e->frame = av_frame_alloc();
    e->pkt = av_packet_alloc();
    if (!e->sws || !e->frame || !e->pkt)
        goto fail;
    e->frame->format = AV_PIX_FMT_YUV420P;
    e->frame->width = e->enc->width;
    e->frame->height = e->enc->height;
    if (av_frame_get_buffer(e->frame, 0) < 0)
        goto fail;
    return (jlong) (intptr_t) e;
fail:
    free_encoder(e);
    return 0;
}

/* The codec configuration (H.264 SPS/PPS): the first record of the encoded frame files. */
JNIEXPORT jbyteArray JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeGetConfig(JNIEnv *env, jclass cls, jlong handle) {
    Encoder *e = (Encoder *) (intptr_t) handle;
    if (!e || e->enc->extradata_size <= 0)
        return NULL;
    jbyteArray data = (*env)->NewByteArray(env, e->enc->extradata_size);
    (*env)->SetByteArrayRegion(env, data, 0, e->enc->extradata_size, (const jbyte *) e->enc->extradata);
    return data;
}

/* Sends one frame (ARGB pixels of in_width x in_height, shown at ptsUs) to the encoder; null pixels
 * ask for the frames still held. Returns 0 or a negative AVERROR. */
JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeEncodeFrame(JNIEnv *env, jclass cls,
        jlong handle, jintArray pixels, jlong ptsUs) {
    Encoder *e = (Encoder *) (intptr_t) handle;
    if (!e)
        return AVERROR(EINVAL);
    if (!pixels)
        return avcodec_send_frame(e->enc, NULL);
    int ret = av_frame_make_writable(e->frame);
    if (ret < 0)
        return ret;
    jint *colors = (*env)->GetIntArrayElements(env, pixels, NULL);
    const uint8_t *src[4] = {(const uint8_t *) colors, NULL, NULL, NULL};
    int src_stride[4] = {e->in_width * 4, 0, 0, 0};
    sws_scale(e->sws, src, src_stride, 0, e->in_height, e->frame->data, e->frame->linesize);
    (*env)->ReleaseIntArrayElements(env, pixels, colors, JNI_ABORT);
    e->frame->pts = ptsUs;
    return avcodec_send_frame(e->enc, e->frame);
}

/* The next encoded packet, or null when the encoder holds none; info gets {pts in us, flags}
 * (flags 1 = key frame, as MediaCodec's). */
JNIEXPORT jbyteArray JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeReceivePacket(JNIEnv *env, jclass cls,
        jlong handle, jlongArray info) {
    Encoder *e = (Encoder *) (intptr_t) handle;
    if (!e || avcodec_receive_packet(e->enc, e->pkt) < 0)
        return NULL;
    jlong values[2] = {e->pkt->pts, (e->pkt->flags & AV_PKT_FLAG_KEY) ? 1 : 0};
    (*env)->SetLongArrayRegion(env, info, 0, 2, values);
    jbyteArray data = (*env)->NewByteArray(env, e->pkt->size);
    (*env)->SetByteArrayRegion(env, data, 0, e->pkt->size, (const jbyte *) e->pkt->data);
    av_packet_unref(e->pkt);
    return data;
}

JNIEXPORT void JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeCloseEncoder(JNIEnv *env, jclass cls, jlong handle) {
    free_encoder((Encoder *) (intptr_t) handle);
}

static void free_muxer(Muxer *m) {
    if (!m)
        return;
    if (m->fmt && !(m->fmt->oformat->flags & AVFMT_NOFILE))
        avio_closep(&m->fmt->pb);
    avformat_free_context(m->fmt);
    av_packet_free(&m->pkt);
    free(m);
}

/* Opens the output file (container by its extension) with one video stream of the picked codec. */
JNIEXPORT jlong JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeOpenMuxer(JNIEnv *env, jclass cls,
        jstring jpath, jint width, jint height, jbyteArray config) {
    const AVCodec *codec = pick_encoder();
    Muxer *m = calloc(1, sizeof(Muxer));
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ret = m && codec ? avformat_alloc_output_context2(&m->fmt, NULL, NULL, path) : -1;
    if (ret >= 0 && !(m->fmt->oformat->flags & AVFMT_NOFILE))
        ret = avio_open(&m->fmt->pb, path, AVIO_FLAG_WRITE);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (ret < 0 || !(m->st = avformat_new_stream(m->fmt, NULL)) || !(m->pkt = av_packet_alloc()))
        goto fail;
    m->st->time_base = US;
    m->st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    m->st->codecpar->codec_id = codec->id;
    m->st->codecpar->width = width & ~1;
    m->st->codecpar->height = height & ~1;
    m->st->codecpar->format = AV_PIX_FMT_YUV420P;
    if (config) {
        int size = (*env)->GetArrayLength(env, config);
        m->st->codecpar->extradata = av_mallocz(size + AV_INPUT_BUFFER_PADDING_SIZE);
        if (!m->st->codecpar->extradata)
            goto fail;
        m->st->codecpar->extradata_size = size;
        (*env)->GetByteArrayRegion(env, config, 0, size, (jbyte *) m->st->codecpar->extradata);
    }
    if (avformat_write_header(m->fmt, NULL) < 0)
        goto fail;
    return (jlong) (intptr_t) m;
fail:
    free_muxer(m);
    return 0;
}

/* Writes one encoded frame shown at ptsUs for durationUs. Returns 0 or a negative AVERROR. */
JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeWriteSample(JNIEnv *env, jclass cls,
        jlong handle, jbyteArray data, jint size, jlong ptsUs, jlong durationUs, jint flags) {
    Muxer *m = (Muxer *) (intptr_t) handle;
    if (!m || av_new_packet(m->pkt, size) < 0)
        return AVERROR(EINVAL);
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) m->pkt->data);
    m->pkt->pts = m->pkt->dts = av_rescale_q(ptsUs, US, m->st->time_base);
    m->pkt->duration = av_rescale_q(durationUs, US, m->st->time_base);
    if (m->pkt->duration <= 0)
        m->pkt->duration = 1;
    m->pkt->flags = (flags & 1) ? AV_PKT_FLAG_KEY : 0;
    m->pkt->stream_index = m->st->index;
    return av_interleaved_write_frame(m->fmt, m->pkt);
}

/* Finishes the file (writes the trailer) and frees the muxer. Returns 0 or a negative AVERROR. */
JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeCloseMuxer(JNIEnv *env, jclass cls,
        jlong handle, jboolean finish) {
    Muxer *m = (Muxer *) (intptr_t) handle;
    if (!m)
        return AVERROR(EINVAL);
    int ret = finish ? av_write_trailer(m->fmt) : 0;
    free_muxer(m);
    return ret;
}
