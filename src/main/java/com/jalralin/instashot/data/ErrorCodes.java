/*
 * Maps numeric save and video-engine result codes to readable names. getErrorName switches on the
 * code in hex groups, 0x14xx for hardware save, 0x15xx for hardware checks, 0x16xx for the Java
 * engine and 0x17xx for the native engine, plus single audio and image codes, and each returned
 * name ends with the decimal value of its code. Codes with no case come back as "ERROR_" plus
 * their decimal value. A separate static table pairs a few group base codes with a category and a
 * short name.
 */
package com.jalralin.instashot.data;

public class ErrorCodes {

    /**
     * Links one code to a category and a short name; the constructor takes code, then category,
     * then name, which differs from the field order.
     */
    public static final class ErrorEntry {

        public int errorCode = 0;

        public String name = "";

        public String category = "";

        public ErrorEntry(int code, String category, String name) {
            this.errorCode = code;
            this.category = category;
            this.name = name;
        }
    }

    /**
     * The first and last entries are Integer.MIN_VALUE and Integer.MAX_VALUE, both named
     * ERROR_UNDEFINED; between them sit 0 and the base codes of the prepare, codec, check, Java
     * engine and native engine groups, all in the SAVE_ERROR category.
     */
    private static final ErrorEntry[] errorCodes = {
            new ErrorEntry(0x80000000, "SAVE_ERROR", "ERROR_UNDEFINED"),

            new ErrorEntry(0x0000, "SAVE_ERROR", "HW_RESULT"),

            new ErrorEntry(0x1410, "SAVE_ERROR", "HW_PREPARE"),

            new ErrorEntry(0x1430, "SAVE_ERROR", "HW_CODEC"),

            new ErrorEntry(0x1500, "SAVE_ERROR", "HW_CHECK"),

            new ErrorEntry(0x1600, "SAVE_ERROR", "VE_INVALID"),

            new ErrorEntry(0x1700, "SAVE_ERROR", "VE_NATIVE"),

            new ErrorEntry(0x7FFFFFFF, "SAVE_ERROR", "ERROR_UNDEFINED"),
    };

    /**
     * Returns a non-empty name for every int; the suffix repeats the code in decimal, for example
     * 0x1410 is 5136, so logs carry both forms.
     */
    public static String getErrorName(int code) {
        String errorName = "";
        switch (code) {
            // result
            case 0x0000:
                // Zero means success, so it gets an OK name even though it is handled with the
                // errors.
                errorName = "ERROR_OK_0";
                break;
            // audio init error code
            case 0x1800:
                // 0x1800 is 6144 and is the only named audio code; other 0x18xx values take the
                // default branch.
                errorName = "ERROR_INIT_AUDIO_GET_INFO_6144";
                break;
            // image init error code
            case 0x3000:
                // 0x3000 is 12288, the lone named image code.
                errorName = "ERROR_INIT_IMAGE_FAILED_TO_GET_IMAGE_INFO_12288";
                break;
            // common error code
            case 0x1400:
                // 0x1400 to 0x1403 (5120 to 5123) name the overall outcome of a hardware save:
                // canceled, failed, switched to FFmpeg, or failed for an unknown reason.
                errorName = "ERROR_HW_SAVE_CANCELED_5120";
                break;
            case 0x1401:
                errorName = "ERROR_HW_SAVE_FAILED_5121";
                break;
            case 0x1402:
                errorName = "ERROR_HW_SAVE_SWITH_TO_FFMPEG_5122";
                break;
            case 0x1403:
                errorName = "ERROR_HW_SAVE_FAILED_UNKNOWN_5123";
                break;
            // android MediaCodec prepare error code
            case 0x1410:
                // The prepare group runs from 0x1410 to 0x1418 (5136 to 5144); 0x1419 has no case
                // and comes out as "ERROR_5145".
                errorName = "ERROR_HW_SAVE_PREPARE_ILLEGAL_STATE_EXCEPION_5136";
                break;
            case 0x1411:
                errorName = "ERROR_HW_SAVE_PREPARE_NO_SUITABLE_DECODER_5137";
                break;
            case 0x1412:
                errorName = "ERROR_HW_SAVE_PREPARE_ISPREPARED_5138";
                break;
            case 0x1413:
                errorName = "ERROR_HW_SAVE_PREPARE_NO_FILEPATH_5139";
                break;
            case 0x1414:
                errorName = "ERROR_HW_SAVE_PREPARE_NO_SURFACE_5140";
                break;
            case 0x1415:
                errorName = "ERROR_HW_SAVE_PREPARE_NO_VIDEO_TRACK_5141";
                break;
            case 0x1416:
                errorName = "ERROR_HW_SAVE_PREPARE_CODEC_CONFIG_ABORT_5142";
                break;
            case 0x1417:
                errorName = "ERROR_HW_SAVE_PREPARE_CODEC_START_ABORT_5143";
                break;
            case 0x1418:
                errorName = "ERROR_HW_SAVE_PREPARE_IO_EXCEPTION_5144";
                break;
            // mediacodec encode/decode error code
            case 0x1430:
                // 0x1430 to 0x1432 (5168 to 5170) separate decode, encode and other failures
                // during coding.
                errorName = "ERROR_HW_SAVE_DECODE_EXCEPTION_5168";
                break;
            case 0x1431:
                errorName = "ERROR_HW_SAVE_ENCODE_EXCEPTION_5169";
                break;
            case 0x1432:
                errorName = "ERROR_HW_SAVE_OTHER_EXCEPION_5170";
                break;
            // mediacodec check error code
            case 0x1500:
                // The check group spans 0x1500 to 0x150D (5376 to 5389) and also holds save-time
                // names such as the first-frame timeout, so a name's prefix does not always match
                // its group.
                errorName = "ERROR_CHECK_HW_DECODER_BELOW_API_16_5376";
                break;
            case 0x1501:
                errorName = "ERROR_CHECK_HW_DECODER_BELOW_API_18_5377";
                break;
            case 0x1502:
                errorName = "ERROR_CHECK_HW_DECODER_BELOW_API_21_5378";
                break;
            case 0x1503:
                errorName = "ERROR_CHECK_HW_WIDTH_NOT_SUPPORTED_5379";
                break;
            case 0x1504:
                errorName = "ERROR_CHECK_HW_MEDIAFORMAT_NOT_FOUND_5380";
                break;
            case 0x1505:
                errorName = "ERROR_CHECK_HW_DECODE_INFO_NOT_FOUND_5381";
                break;
            case 0x1506:
                errorName = "ERROR_CHECK_HW_DECODE_QUERY_EXCEPTION_5382";
                break;
            case 0x1507:
                errorName = "ERROR_HW_SAVE_FIRST_FRAME_DECODE_TIME_OUT_5383";
                break;
            case 0x1508:
                errorName = "ERROR_HW_SAVE_INVALID_PARAM_5384";
                break;
            case 0x1509:
                errorName = "ERROR_HW_SAVE_FAILED_TO_CREATE_VIDEO_ENGINE_5385";
                break;
            case 0x150A:
                errorName = "ERROR_HW_SAVE_TASK_THROWABLE_5386";
                break;
            case 0x150B:
                errorName = "ERROR_HW_SAVE_SEEK_THROWABLE_5387";
                break;
            case 0x150C:
                errorName = "ERROR_CHECK_HW_OTHER_EXCEPTION_5388";
                break;
            case 0x150D:
                errorName = "ERROR_CHECK_DEBUG_USE_SW_MODE_5389";
                break;
            // java VideoEngine error code
            case 0x1600:
                // 0x1600 to 0x160C (5632 to 5644) cover start-state, parameter, encoder and muxer
                // errors of the Java engine.
                errorName = "ERROR_VE_DUPLICATED_START_5632";
                break;
            case 0x1601:
                errorName = "ERROR_VE_NOT_STARTED_5633";
                break;
            case 0x1602:
                errorName = "ERROR_VE_INAVLID_WIDTH_HEIGHT_5634";
                break;
            case 0x1603:
                errorName = "ERROR_VE_INAVLID_FPS_5635";
                break;
            case 0x1604:
                errorName = "ERROR_VE_INAVLID_QUALITY_5636";
                break;
            case 0x1605:
                errorName = "ERROR_VE_INAVLID_FILE_5637";
                break;
            case 0x1606:
                errorName = "ERROR_VE_INAVLID_START_TIME_5638";
                break;
            case 0x1607:
                errorName = "ERROR_VE_INAVLID_DURATION_5639";
                break;
            case 0x1608:
                errorName = "ERROR_VE_CRITICAL_5640";
                break;
            case 0x1609:
                errorName = "ERROR_VE_VIDEO_ENCODER_INIT_5641";
                break;
            case 0x160A:
                errorName = "ERROR_VE_FFMPEG_VIDEO_ENCODER_INIT_5642";
                break;
            case 0x160B:
                errorName = "ERROR_VE_INVALID_MUXER_5643";
                break;
            case 0x160C:
                errorName = "ERROR_VE_FAILED_TO_MUX_MEDIA_5644";
                break;
            // native VideoEngine error code
            case 0x1700:
                // 0x1700 (5888) is the native base, and the named native codes run up to 0x170D
                // (5901).
                errorName = "ERROR_VE_NATIVE_BASE_5888";
                break;
            case 0x1701:
                errorName = "ERROR_VE_NATIVE_ALLOC_FAILED_5889";
                break;
            case 0x1702:
                errorName = "ERROR_VE_NATIVE_PARAMETERS_INVALID_5890";
                break;
            case 0x1703:
                errorName = "ERROR_VE_NATIVE_BITMAP_FORMAT_5891";
                break;
            case 0x1704:
                errorName = "ERROR_VE_NATIVE_NO_CONTEXT_5892";
                break;
            case 0x1705:
                errorName = "ERROR_VE_NATIVE_NO_GLOBAL_INSTANCE_5893";
                break;
            case 0x1706:
                errorName = "ERROR_VE_NATIVE_NO_STREAM_FOUND_5894";
                break;
            case 0x1707:
                errorName = "ERROR_VE_NATIVE_DECODER_FOUND_5895";
                break;
            case 0x1708:
                errorName = "ERROR_VE_NATIVE_ENCODER_FOUND_5896";
                break;
            case 0x1709:
                errorName = "ERROR_VE_NATIVE_DUPLICATED_INIT_5897";
                break;
            case 0x170A:
                errorName = "ERROR_VE_NATIVE_DECODE_FAILED_5898";
                break;
            case 0x170B:
                errorName = "ERROR_VE_NATIVE_BUFFER_NOT_READY_5899";
                break;
            case 0x170C:
                errorName = "ERROR_VE_NATIVE_CONTEXT_EXIST_ALREADY_5900";
                break;
            case 0x170D:
                errorName = "ERROR_VE_NATIVE_CONVERT_ERROR_5901";
                break;
            default:
                // The fallback uses the decimal value, so 0x1419 gives "ERROR_5145" and -1 gives
                // "ERROR_-1".
                errorName = "ERROR_" + code;
                break;
        }
        return errorName;
    }
}
