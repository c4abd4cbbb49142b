package com.jalralin.instashot.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Asks the device's AVC encoder, before the first save, for the smallest frame it takes, the size
 * alignment it needs and whether it takes 30 fps at that size. The code is read by EncodeSupport;
 * 0 means no encoder was found.
 */
public class EncodeProbe {
    private static final String MIME = "video/avc";

    public int probe() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !supports(info)) {
                continue;
            }
            MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(MIME).getVideoCapabilities();
            if (caps == null) {
                continue;
            }
            int width = caps.getSupportedWidths().getLower();
            int height = caps.getSupportedHeightsFor(width).getLower();
            int align = Math.max(caps.getWidthAlignment(), caps.getHeightAlignment());
            int code = EncodeSupport.SUCCESS | Math.min(width, 0xff) << 16 | Math.min(height, 0xff) << 24;
            if (caps.areSizeAndRateSupported(width, height, 30)) {
                code |= EncodeSupport.FPS_COMPATIBLE;
            }
            if (align <= 2) {
                code |= EncodeSupport.ALIGN_2;
            } else if (align <= 8) {
                code |= EncodeSupport.ALIGN_8;
            }
            return code;
        }
        return 0;
    }

    private static boolean supports(MediaCodecInfo info) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(MIME)) {
                return true;
            }
        }
        return false;
    }
}
