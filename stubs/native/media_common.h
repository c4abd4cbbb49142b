/* Stand-in for the video engine's native library (shared helpers of the JNI shim): the work is
 * handed to Debian's FFmpeg libraries (libavformat, libavcodec, libswscale, libswresample). */
#ifndef MEDIA_COMMON_H
#define MEDIA_COMMON_H

#include <libavformat/avformat.h>
#include <libavutil/channel_layout.h>

/* Opens a file and reads its stream info; returns a negative AVERROR on failure. */
int media_open(const char *path, AVFormatContext **fmt);

/* The first video stream that is not an attached picture (cover art), or -1. */
int media_video_stream(AVFormatContext *fmt);

/* Clockwise rotation of a stream from its display matrix: 0, 90, 180 or 270. */
int media_rotation(AVStream *st);

/* Opens a decoder for a stream; returns NULL on failure. */
AVCodecContext *media_open_decoder(AVStream *st);

/* Takes samples decoded from timeUs on (us from the file's start, the time of the first one), n
 * per plane of the asked format at rate Hz; a nonzero return stops the decoding. */
typedef int (*media_audio_sink)(void *opaque, uint8_t **samples, int n, int64_t timeUs, int rate);

/* Decodes the best audio stream of a file from startUs on (a seek lands at or before it), each
 * block converted by libswresample to the layout, format and rate asked (rate 0: the stream's
 * own) and handed to sink. Returns 0 at the end or when sink stops it, 1 when the file has no
 * audio stream, else a negative AVERROR. */
int media_decode_audio(const char *path, int64_t startUs, AVChannelLayout *layout,
        enum AVSampleFormat format, int rate, media_audio_sink sink, void *opaque);

#endif
