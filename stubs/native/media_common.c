/* Stand-in for the video engine's native library (shared helpers of the JNI shim): the work is
 * handed to Debian's FFmpeg libraries (libavformat, libavcodec, libswscale, libswresample). */
#include <math.h>

#include <libavcodec/avcodec.h>
#include <libavutil/display.h>
#include <libswresample/swresample.h>

#include "media_common.h"

int media_open(const char *path, AVFormatContext **fmt) {
    int ret = avformat_open_input(fmt, path, NULL, NULL);
    if (ret < 0)
        return ret;
    ret = avformat_find_stream_info(*fmt, NULL);
    if (ret < 0)
        avformat_close_input(fmt);
    return ret;
}

int media_video_stream(AVFormatContext *fmt) {
    for (unsigned i = 0; i < fmt->nb_streams; i++) {
        AVStream *st = fmt->streams[i];
        if (st->codecpar->codec_type == AVMEDIA_TYPE_VIDEO
                && !(st->disposition & AV_DISPOSITION_ATTACHED_PIC))
            return (int) i;
    }
    return -1;
}

int media_rotation(AVStream *st) {
    const int32_t *matrix = NULL;
#if LIBAVFORMAT_VERSION_MAJOR >= 61
    const AVPacketSideData *sd = av_packet_side_data_get(st->codecpar->coded_side_data,
            st->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX);
    if (sd)
        matrix = (const int32_t *) sd->data;
#else
    matrix = (const int32_t *) av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
#endif
    if (!matrix)
        return 0;
    /* The matrix turns counterclockwise; the engine reports the clockwise angle. */
    double theta = -av_display_rotation_get(matrix);
    if (isnan(theta))
        return 0;
    int degrees = ((int) lround(theta / 90.0) * 90) % 360;
    return degrees < 0 ? degrees + 360 : degrees;
}

AVCodecContext *media_open_decoder(AVStream *st) {
    const AVCodec *codec = avcodec_find_decoder(st->codecpar->codec_id);
    if (!codec)
        return NULL;
    AVCodecContext *dec = avcodec_alloc_context3(codec);
    if (!dec)
        return NULL;
    if (avcodec_parameters_to_context(dec, st->codecpar) < 0) {
        avcodec_free_context(&dec);
        return NULL;
    }
    dec->pkt_timebase = st->time_base;
    if (avcodec_open2(dec, codec, NULL) < 0)
        avcodec_free_context(&dec);
    return dec;
}

int media_decode_audio(const char *path, int64_t startUs, AVChannelLayout *layout,
        enum AVSampleFormat format, int rate, media_audio_sink sink, void *opaque) {
    AVFormatContext *fmt = NULL;
    int ret = media_open(path, &fmt);
    if (ret < 0)
        return ret;
    int as = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    AVStream *st = as >= 0 ? fmt->streams[as] : NULL;
    AVCodecContext *dec = st ? media_open_decoder(st) : NULL;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    SwrContext *swr = NULL;
    uint8_t *out[AV_NUM_DATA_POINTERS] = {NULL};
    int out_size = 0;
    ret = as < 0 ? 1 : AVERROR_DECODER_NOT_FOUND;
    if (!dec || !pkt || !frame || dec->sample_rate <= 0)
        goto end;
    if (rate <= 0)
        rate = dec->sample_rate;
    AVChannelLayout in_layout;
    if (dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
        av_channel_layout_default(&in_layout, dec->ch_layout.nb_channels);
    else
        av_channel_layout_copy(&in_layout, &dec->ch_layout);
    ret = swr_alloc_set_opts2(&swr, layout, format, rate, &in_layout, dec->sample_fmt, dec->sample_rate,
            0, NULL);
    av_channel_layout_uninit(&in_layout);
    if (ret < 0 || (ret = swr_init(swr)) < 0)
        goto end;
    int64_t origin = st->start_time == AV_NOPTS_VALUE ? 0 : av_rescale_q(st->start_time, st->time_base, AV_TIME_BASE_Q);
    if (startUs > 0)
        av_seek_frame(fmt, -1, origin + startUs, AVSEEK_FLAG_BACKWARD);
    int64_t next_us = -1;
    int stop = 0, draining = 0;
    while (!stop) {
        if (!draining) {
            ret = av_read_frame(fmt, pkt);
            if (ret < 0) {
                draining = 1;
                avcodec_send_packet(dec, NULL);
            } else {
                if (pkt->stream_index == as)
                    avcodec_send_packet(dec, pkt);
                av_packet_unref(pkt);
            }
        }
        while (!stop && avcodec_receive_frame(dec, frame) >= 0) {
            int64_t pts = frame->best_effort_timestamp;
            int64_t t0 = pts != AV_NOPTS_VALUE ? av_rescale_q(pts, st->time_base, AV_TIME_BASE_Q) - origin
                    : (next_us < 0 ? 0 : next_us);
            next_us = t0 + av_rescale(frame->nb_samples, 1000000, dec->sample_rate);
            int size = swr_get_out_samples(swr, frame->nb_samples);
            if (size > out_size) {
                av_freep(&out[0]);
                out_size = av_samples_alloc(out, NULL, layout->nb_channels, size, format, 0) < 0 ? 0 : size;
            }
            int n = out_size > 0 ? swr_convert(swr, out, size, (const uint8_t **) frame->extended_data,
                    frame->nb_samples) : AVERROR(ENOMEM);
            av_frame_unref(frame);
            if (n < 0) {
                ret = n;
                goto end;
            }
            stop = n > 0 && sink(opaque, out, n, t0, rate);
        }
        if (draining)
            break;
    }
    ret = 0;
end:
    av_freep(&out[0]);
    swr_free(&swr);
    av_frame_free(&frame);
    av_packet_free(&pkt);
    avcodec_free_context(&dec);
    avformat_close_input(&fmt);
    return ret;
}
