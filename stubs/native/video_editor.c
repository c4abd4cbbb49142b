/* Stand-in for the video engine's native library (the natives of VideoEditor that the program
 * calls): media probing, audio stream copy, the audio-copy command of AudioConverter and
 * waveforms, all handed to Debian's FFmpeg libraries. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/channel_layout.h>

#include "media_common.h"

static volatile int saving;
static volatile int abort_requested;

/* FFmpeg's own notices would go to stderr; only its errors are let through. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    av_log_set_level(AV_LOG_ERROR);
    return JNI_VERSION_1_6;
}

/* Appends "key=value#" to the info text. */
static void put(char *buf, size_t size, const char *key, const char *value) {
    size_t len = strlen(buf);
    snprintf(buf + len, size - len, "%s=%s#", key, value);
}

static void put_int(char *buf, size_t size, const char *key, long long value) {
    char text[32];
    snprintf(text, sizeof(text), "%lld", value);
    put(buf, size, key, text);
}

/* Seconds with six decimals from microseconds, written without the C locale's help. */
static void put_seconds(char *buf, size_t size, const char *key, int64_t us) {
    char text[48];
    if (us == AV_NOPTS_VALUE || us < 0)
        us = 0;
    snprintf(text, sizeof(text), "%lld.%06lld", (long long) (us / 1000000), (long long) (us % 1000000));
    put(buf, size, key, text);
}

static int64_t stream_us(AVStream *st, int64_t value) {
    if (value == AV_NOPTS_VALUE)
        return 0;
    return av_rescale_q(value, st->time_base, AV_TIME_BASE_Q);
}

static int clamp_int(int64_t value) {
    return value > 0x7fffffff ? 0x7fffffff : (value < 0 ? 0 : (int) value);
}

JNIEXPORT jstring JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeGetVideoInfo(JNIEnv *env, jclass cls,
        jobject context, jstring jpath) {
    char info[4096] = "";
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    AVFormatContext *fmt = NULL;
    int ret = media_open(path, &fmt);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (ret < 0) {
        put_int(info, sizeof(info), "result", -1);
        return (*env)->NewStringUTF(env, info);
    }
    int vs = media_video_stream(fmt);
    int as = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    put_int(info, sizeof(info), "result", 0);
    put_int(info, sizeof(info), "audiostreamindex", as < 0 ? -1 : as);
    put_int(info, sizeof(info), "videostreamindex", vs);
    put_seconds(info, sizeof(info), "duration", fmt->duration);
    put_seconds(info, sizeof(info), "starttime", fmt->start_time);
    if (vs >= 0) {
        AVStream *st = fmt->streams[vs];
        AVRational rate = av_guess_frame_rate(fmt, st, NULL);
        char fps[32];
        int64_t milli = rate.num > 0 && rate.den > 0 ? av_rescale(rate.num, 1000, rate.den) : 0;
        snprintf(fps, sizeof(fps), "%lld.%03lld", (long long) (milli / 1000), (long long) (milli % 1000));
        put_int(info, sizeof(info), "width", st->codecpar->width);
        put_int(info, sizeof(info), "height", st->codecpar->height);
        put_int(info, sizeof(info), "rotate", media_rotation(st));
        put(info, sizeof(info), "videocodec", avcodec_get_name(st->codecpar->codec_id));
        if (milli > 0)
            put(info, sizeof(info), "fps", fps);
        put_int(info, sizeof(info), "videobitrate", clamp_int(st->codecpar->bit_rate));
        put_seconds(info, sizeof(info), "videostarttime", stream_us(st, st->start_time));
        put_seconds(info, sizeof(info), "videoduration", stream_us(st, st->duration));
    }
    if (as >= 0) {
        AVStream *st = fmt->streams[as];
        put(info, sizeof(info), "audiocodec", avcodec_get_name(st->codecpar->codec_id));
        put_int(info, sizeof(info), "audiobitrate", clamp_int(st->codecpar->bit_rate));
        put_seconds(info, sizeof(info), "audiostarttime", stream_us(st, st->start_time));
        put_seconds(info, sizeof(info), "audioduration", stream_us(st, st->duration));
    }
    put(info, sizeof(info), "iformat", fmt->iformat->name);
    avformat_close_input(&fmt);
    return (*env)->NewStringUTF(env, info);
}

/* Copies the best audio stream of input into output, the container chosen by output's
 * extension. Returns 0 or a negative AVERROR. */
static int copy_audio(const char *input, const char *output) {
    AVFormatContext *in = NULL, *out = NULL;
    AVPacket *pkt = NULL;
    int header = 0;
    int ret = media_open(input, &in);
    if (ret < 0)
        return ret;
    int as = av_find_best_stream(in, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    if (as < 0) {
        ret = as;
        goto end;
    }
    ret = avformat_alloc_output_context2(&out, NULL, NULL, output);
    if (ret < 0)
        goto end;
    AVStream *os = avformat_new_stream(out, NULL);
    pkt = av_packet_alloc();
    if (!os || !pkt) {
        ret = AVERROR(ENOMEM);
        goto end;
    }
    ret = avcodec_parameters_copy(os->codecpar, in->streams[as]->codecpar);
    if (ret < 0)
        goto end;
    os->codecpar->codec_tag = 0;
    if (!(out->oformat->flags & AVFMT_NOFILE) && (ret = avio_open(&out->pb, output, AVIO_FLAG_WRITE)) < 0)
        goto end;
    /* The muxer inserts the bitstream filters it needs (aac_adtstoasc for MP4) by itself. */
    ret = avformat_write_header(out, NULL);
    if (ret < 0)
        goto end;
    header = 1;
    while ((ret = av_read_frame(in, pkt)) >= 0) {
        if (abort_requested) {
            av_packet_unref(pkt);
            ret = AVERROR_EXIT;
            break;
        }
        if (pkt->stream_index != as) {
            av_packet_unref(pkt);
            continue;
        }
        av_packet_rescale_ts(pkt, in->streams[as]->time_base, os->time_base);
        pkt->stream_index = 0;
        pkt->pos = -1;
        ret = av_interleaved_write_frame(out, pkt);
        if (ret < 0)
            break;
    }
    if (ret == AVERROR_EOF)
        ret = 0;
end:
    if (header) {
        int trailer = av_write_trailer(out);
        if (ret >= 0)
            ret = trailer;
    }
    av_packet_free(&pkt);
    if (out && !(out->oformat->flags & AVFMT_NOFILE))
        avio_closep(&out->pb);
    avformat_free_context(out);
    avformat_close_input(&in);
    return ret;
}

JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeCopyAudio(JNIEnv *env, jclass cls,
        jstring jinput, jstring joutput) {
    if (jinput == NULL || joutput == NULL)
        return -1;
    const char *input = (*env)->GetStringUTFChars(env, jinput, NULL);
    const char *output = (*env)->GetStringUTFChars(env, joutput, NULL);
    int ret = copy_audio(input, output);
    (*env)->ReleaseStringUTFChars(env, jinput, input);
    (*env)->ReleaseStringUTFChars(env, joutput, output);
    return ret;
}

/* Runs an ffmpeg command line whose words are separated by sep. Only the command AudioConverter
 * builds is known: "ffmpeg -i IN -acodec copy [-bsf F] [-y] OUT", a copy of the audio stream.
 * Returns 1 on success, a negative value otherwise. */
JNIEXPORT jint JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeConvert2(JNIEnv *env, jobject thiz,
        jstring jcommand, jchar sep) {
    const char *command = (*env)->GetStringUTFChars(env, jcommand, NULL);
    char *words = strdup(command);
    (*env)->ReleaseStringUTFChars(env, jcommand, command);
    char *argv[64];
    int argc = 0;
    for (char *word = words, *next; word && argc < 64; word = next) {
        next = strchr(word, (char) sep);
        if (next)
            *next++ = '\0';
        if (*word)
            argv[argc++] = word;
    }
    const char *input = NULL, *output = NULL;
    int ok = argc > 0 && strcmp(argv[0], "ffmpeg") == 0;
    for (int i = 1; ok && i < argc; i++) {
        if (strcmp(argv[i], "-i") == 0 && i + 1 < argc)
            input = argv[++i];
        else if ((strcmp(argv[i], "-acodec") == 0 || strcmp(argv[i], "-c:a") == 0) && i + 1 < argc)
            ok = strcmp(argv[++i], "copy") == 0;
        else if ((strcmp(argv[i], "-bsf") == 0 || strcmp(argv[i], "-bsf:a") == 0) && i + 1 < argc)
            i++;
        else if (strcmp(argv[i], "-y") == 0 || strcmp(argv[i], "-vn") == 0)
            continue;
        else if (i == argc - 1 && argv[i][0] != '-')
            output = argv[i];
        else
            ok = 0;
    }
    int ret = -1;
    if (ok && input && output) {
        abort_requested = 0;
        saving = 1;
        ret = copy_audio(input, output) >= 0 ? 1 : -1;
        saving = 0;
    }
    free(words);
    return ret;
}

JNIEXPORT jboolean JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeCancel(JNIEnv *env, jclass cls) {
    if (!saving)
        return JNI_FALSE;
    abort_requested = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeIsSaving(JNIEnv *env, jclass cls) {
    return saving ? JNI_TRUE : JNI_FALSE;
}

/* The shim keeps nothing open between calls, so there is nothing to release. */
JNIEXPORT void JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeRelease(JNIEnv *env, jclass cls) {
}

/* The extensions of the muxer named after the codec (mp3, flac, opus ...), else of the first
 * audio-only muxer whose default audio codec it is, those that keep timestamps (wav, ogg ...)
 * before raw ones (adts for aac ...). */
JNIEXPORT jstring JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeGetExtensionByCodecName(JNIEnv *env,
        jclass cls, jstring jname) {
    if (jname == NULL)
        return NULL;  /* a video without audio has no codec name */
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const AVCodecDescriptor *desc = avcodec_descriptor_get_by_name(name);
    const AVOutputFormat *named = av_guess_format(name, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (!desc || desc->type != AVMEDIA_TYPE_AUDIO)
        return NULL;
    if (named && named->extensions && named->audio_codec == desc->id)
        return (*env)->NewStringUTF(env, named->extensions);
    for (int pass = 0; pass < 2; pass++) {
        void *it = NULL;
        const AVOutputFormat *muxer;
        while ((muxer = av_muxer_iterate(&it))) {
            int raw = (muxer->flags & AVFMT_NOTIMESTAMPS) != 0;
            if (muxer->audio_codec == desc->id && muxer->video_codec == AV_CODEC_ID_NONE
                    && muxer->extensions && raw == pass)
                return (*env)->NewStringUTF(env, muxer->extensions);
        }
    }
    return NULL;
}

typedef struct {
    float *peaks;
    int size;
    int64_t start_us;
    int64_t end_us;
} Waveform;

/* Keeps the peak of each slice the samples fall in; stops past the end. */
static int take_peaks(void *opaque, uint8_t **samples, int n, int64_t time_us, int rate) {
    Waveform *w = opaque;
    const float *mono = (const float *) samples[0];
    for (int k = 0; k < n; k++) {
        int64_t t = time_us + (int64_t) k * 1000000 / rate;
        if (t < w->start_us)
            continue;
        if (t >= w->end_us)
            return 1;
        int slice = (int) ((t - w->start_us) * w->size / (w->end_us - w->start_us));
        float level = fabsf(mono[k]);
        if (level > w->peaks[slice])
            w->peaks[slice] = level;
    }
    return 0;
}

/* Peak levels of the audio between startUs and endUs in size equal slices, 0..127 each. */
JNIEXPORT jbyteArray JNICALL
Java_com_jalralin_instashot_videoengine_VideoEditor_nativeGenerateWaveformData(JNIEnv *env,
        jclass cls, jstring jpath, jlong startUs, jlong endUs, jint size) {
    if (size <= 0 || endUs <= startUs)
        return NULL;
    Waveform w = {calloc((size_t) size, sizeof(float)), size, startUs, endUs};
    AVChannelLayout mono = AV_CHANNEL_LAYOUT_MONO;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ret = w.peaks ? media_decode_audio(path, startUs, &mono, AV_SAMPLE_FMT_FLT, 0, take_peaks, &w) : -1;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    jbyteArray result = ret == 0 ? (*env)->NewByteArray(env, size) : NULL;
    if (result) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, result, NULL);
        for (int i = 0; i < size; i++) {
            float level = w.peaks[i] > 1.0f ? 1.0f : w.peaks[i];
            bytes[i] = (jbyte) lrintf(level * 127.0f);
        }
        (*env)->ReleaseByteArrayElements(env, result, bytes, 0);
    }
    free(w.peaks);
    return result;
}
