/* Stand-in for the video engine's native library (shared helpers of the JNI shim): the work is
 * handed to Debian's FFmpeg libraries (libavformat, libavcodec, libswscale, libswresample). */
#include <math.h>

#include <libavcodec/avcodec.h>
#include <libavutil/display.h>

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
