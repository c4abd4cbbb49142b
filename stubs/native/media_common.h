/* Stand-in for the video engine's native library (shared helpers of the JNI shim): the work is
 * handed to Debian's FFmpeg libraries (libavformat, libavcodec, libswscale, libswresample). */
#ifndef MEDIA_COMMON_H
#define MEDIA_COMMON_H

#include <libavformat/avformat.h>

/* Opens a file and reads its stream info; returns a negative AVERROR on failure. */
int media_open(const char *path, AVFormatContext **fmt);

/* The first video stream that is not an attached picture (cover art), or -1. */
int media_video_stream(AVFormatContext *fmt);

/* Clockwise rotation of a stream from its display matrix: 0, 90, 180 or 270. */
int media_rotation(AVStream *st);

/* Opens a decoder for a stream; returns NULL on failure. */
AVCodecContext *media_open_decoder(AVStream *st);

#endif
