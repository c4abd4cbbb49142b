/* Stand-in for the video engine's native encoder and muxer (the natives of VideoEngine): frames
 * handed over as ARGB pixels are encoded by Debian's FFmpeg libraries (H.264 through libx264 when
 * the build has it, else MPEG-4), one packet per frame, and the packets read back from the encoded
 * frame files are written into an MP4 file by libavformat. Beside them goes the project's sound:
 * the sources are decoded by libavcodec, resampled by libswresample and mixed into one buffer as
 * long as the video, which the AAC encoder encodes as the video packets are written. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/opt.h>
#include <libswscale/swscale.h>

#include "media_common.h"

static const AVRational US = {1, 1000000};
/* The sound of the saved file: stereo AAC at this rate. */
#define SOUND_RATE 44100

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
    AVStream *sound_st;
    AVCodecContext *sound_enc;
    AVFrame *sound_frame;
    float *mix[2];  /* the mixed sound, one plane per channel */
    int64_t mix_length;  /* samples of each plane */
    int64_t sound_pos;  /* samples handed to the encoder */
} Muxer;

/* One source mixed into the muxer's sound: its samples from..to (of the source, at SOUND_RATE)
 * go to the mix from at on, at volume, faded in and out over fade_in and fade_out samples. */
typedef struct {
    Muxer *m;
    int64_t at;
    int64_t from;
    int64_t to;
    int64_t pos;  /* source sample of the next block, -1 before the first */
    float volume;
    int64_t fade_in;
    int64_t fade_out;
} Mix;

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
    avcodec_free_context(&m->sound_enc);
    av_frame_free(&m->sound_frame);
    free(m->mix[0]);
    free(m->mix[1]);
    free(m);
}

/* Adds the sound stream (AAC, stereo) and its silent mix of durationUs. */
static int open_sound(Muxer *m, int64_t durationUs) {
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    if (!codec || !(m->sound_st = avformat_new_stream(m->fmt, NULL))
            || !(m->sound_enc = avcodec_alloc_context3(codec)) || !(m->sound_frame = av_frame_alloc()))
        return AVERROR(ENOMEM);
    AVCodecContext *enc = m->sound_enc;
    enc->sample_fmt = AV_SAMPLE_FMT_FLTP;
    enc->sample_rate = SOUND_RATE;
    enc->ch_layout = (AVChannelLayout) AV_CHANNEL_LAYOUT_STEREO;
    enc->bit_rate = 128000;
    enc->time_base = (AVRational) {1, SOUND_RATE};
    enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    int ret = avcodec_open2(enc, codec, NULL);
    if (ret < 0 || (ret = avcodec_parameters_from_context(m->sound_st->codecpar, enc)) < 0)
        return ret;
    m->sound_st->time_base = enc->time_base;
    m->sound_frame->format = enc->sample_fmt;
    m->sound_frame->nb_samples = enc->frame_size;
    if ((ret = av_channel_layout_copy(&m->sound_frame->ch_layout, &enc->ch_layout)) < 0
            || (ret = av_frame_get_buffer(m->sound_frame, 0)) < 0)
        return ret;
    m->mix_length = av_rescale(durationUs > 0 ? durationUs : 0, SOUND_RATE, 1000000);
    m->mix[0] = calloc((size_t) m->mix_length + 1, sizeof(float));
    m->mix[1] = calloc((size_t) m->mix_length + 1, sizeof(float));
    return m->mix[0] && m->mix[1] ? 0 : AVERROR(ENOMEM);
}

/* Writes the packets the sound encoder has ready. */
static int write_sound_packets(Muxer *m) {
    int ret;
    while ((ret = avcodec_receive_packet(m->sound_enc, m->pkt)) >= 0) {
        av_packet_rescale_ts(m->pkt, m->sound_enc->time_base, m->sound_st->time_base);
        m->pkt->stream_index = m->sound_st->index;
        if ((ret = av_interleaved_write_frame(m->fmt, m->pkt)) < 0)
            return ret;
    }
    return ret == AVERROR(EAGAIN) || ret == AVERROR_EOF ? 0 : ret;
}

/* Encodes the mix in whole frames up to sample until; last: all of it, and what the encoder
 * still holds. */
static int write_sound(Muxer *m, int64_t until, int last) {
    int ret = 0;
    int frame_size = m->sound_enc->frame_size;
    while (ret >= 0 && m->sound_pos < m->mix_length && (last || m->sound_pos + frame_size <= until)) {
        int n = (int) FFMIN(frame_size, m->mix_length - m->sound_pos);
        if ((ret = av_frame_make_writable(m->sound_frame)) < 0)
            return ret;
        for (int c = 0; c < 2; c++) {
            float *out = (float *) m->sound_frame->data[c];
            for (int k = 0; k < n; k++)
                out[k] = av_clipf(m->mix[c][m->sound_pos + k], -1.0f, 1.0f);
        }
        m->sound_frame->nb_samples = n;
        m->sound_frame->pts = m->sound_pos;
        m->sound_pos += n;
        if ((ret = avcodec_send_frame(m->sound_enc, m->sound_frame)) >= 0)
            ret = write_sound_packets(m);
    }
    if (ret >= 0 && last && (ret = avcodec_send_frame(m->sound_enc, NULL)) >= 0)
        ret = write_sound_packets(m);
    return ret;
}

/* Adds a block of a source (planar stereo floats starting at source time timeUs) to the mix. */
static int mix_block(void *opaque, uint8_t **samples, int n, int64_t timeUs, int rate) {
    Mix *x = opaque;
    if (x->pos < 0)
        x->pos = av_rescale(timeUs, rate, 1000000);
    for (int k = 0; k < n; k++, x->pos++) {
        if (x->pos < x->from)
            continue;
        int64_t played = x->pos - x->from;
        int64_t at = x->at + played;
        if (x->pos >= x->to || at >= x->m->mix_length)
            return 1;
        float gain = x->volume;
        if (played < x->fade_in)
            gain *= (float) played / x->fade_in;
        if (x->to - x->pos < x->fade_out)
            gain *= (float) (x->to - x->pos) / x->fade_out;
        for (int c = 0; c < 2; c++)
            x->m->mix[c][at] += gain * ((const float *) samples[c])[k];
    }
    return 0;
}

/* Mixes the sound of a file, fromUs..toUs of it, into the saved sound from timelineUs on, at
 * volume, faded in over fadeInUs and out over fadeOutUs. A file without sound adds nothing.
 * Returns 0 or a negative AVERROR. */
JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeMixSound(JNIEnv *env, jclass cls,
        jlong handle, jstring jpath, jlong timelineUs, jlong fromUs, jlong toUs, jfloat volume,
        jlong fadeInUs, jlong fadeOutUs) {
    Muxer *m = (Muxer *) (intptr_t) handle;
    if (!m || !jpath)
        return AVERROR(EINVAL);
    Mix x = {m, av_rescale(timelineUs, SOUND_RATE, 1000000), av_rescale(fromUs, SOUND_RATE, 1000000),
            av_rescale(toUs, SOUND_RATE, 1000000), -1, volume, av_rescale(fadeInUs, SOUND_RATE, 1000000),
            av_rescale(fadeOutUs, SOUND_RATE, 1000000)};
    AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ret = media_decode_audio(path, fromUs, &stereo, AV_SAMPLE_FMT_FLTP, SOUND_RATE, mix_block, &x);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ret < 0 ? ret : 0;
}

/* Opens the output file (container by its extension) with one video stream of the picked codec
 * and one AAC sound stream of durationUs, silent until sources are mixed into it. */
JNIEXPORT jlong JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeOpenMuxer(JNIEnv *env, jclass cls,
        jstring jpath, jint width, jint height, jbyteArray config, jlong durationUs) {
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
    if (open_sound(m, durationUs) < 0 || avformat_write_header(m->fmt, NULL) < 0)
        goto fail;
    return (jlong) (intptr_t) m;
fail:
    free_muxer(m);
    return 0;
}

/* Writes one encoded frame shown at ptsUs for durationUs, after the sound up to its end. Returns 0
 * or a negative AVERROR. */
JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeWriteSample(JNIEnv *env, jclass cls,
        jlong handle, jbyteArray data, jint size, jlong ptsUs, jlong durationUs, jint flags) {
    Muxer *m = (Muxer *) (intptr_t) handle;
    int ret = m ? write_sound(m, av_rescale(ptsUs + durationUs, SOUND_RATE, 1000000), 0) : 0;
    if (ret < 0)
        return ret;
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

/* Finishes the file (writes the rest of the sound and the trailer) and frees the muxer. Returns 0
 * or a negative AVERROR. */
JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEngine_nativeCloseMuxer(JNIEnv *env, jclass cls,
        jlong handle, jboolean finish) {
    Muxer *m = (Muxer *) (intptr_t) handle;
    if (!m)
        return AVERROR(EINVAL);
    int ret = finish ? write_sound(m, m->mix_length, 1) : 0;
    if (finish && ret >= 0)
        ret = av_write_trailer(m->fmt);
    free_muxer(m);
    return ret;
}
