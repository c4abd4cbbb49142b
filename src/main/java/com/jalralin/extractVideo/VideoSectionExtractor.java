package com.jalralin.extractVideo;

import com.jalralin.instashot.common.MediaClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers, per video path, the spans of time whose frames have been extracted, and hands out
 * the parts of a request that are still missing. The global (preview) extractor walks a span with
 * its own step, so it gets the missing part of a request as one span; the timeline extractor gets
 * every gap as its own span.
 */
public class VideoSectionExtractor {

    /**
     * A span to extract, in microseconds, with the clip range of its request.
     */
    public static class Section {
        public long startUs;
        public long endUs;
        public long rangeStartUs;
        public long rangeEndUs;
        public MediaClip clip;
    }

    private final boolean global;
    /**
     * Sorted, non-overlapping {start, end} spans per path.
     */
    private final Map<String, List<long[]>> extracted = new HashMap<>();

    public VideoSectionExtractor(boolean global) {
        this.global = global;
    }

    public synchronized List<Section> findPendingSections(String path, long startUs, long endUs,
                                                          long rangeStartUs, long rangeEndUs) {
        List<Section> sections = new ArrayList<>();
        long cursor = startUs;
        List<long[]> spans = extracted.get(path);
        if (spans != null) {
            for (long[] span : spans) {
                if (span[1] < cursor) {
                    continue;
                }
                if (span[0] > endUs) {
                    break;
                }
                if (span[0] > cursor) {
                    sections.add(newSection(cursor, span[0], rangeStartUs, rangeEndUs));
                }
                cursor = span[1];
            }
        }
        if (cursor < endUs) {
            sections.add(newSection(cursor, endUs, rangeStartUs, rangeEndUs));
        }
        if (global && sections.size() > 1) {
            Section whole = newSection(sections.get(0).startUs, sections.get(sections.size() - 1).endUs,
                    rangeStartUs, rangeEndUs);
            sections.clear();
            sections.add(whole);
        }
        return sections;
    }

    /**
     * Records startUs to endUs as extracted; an empty span (nothing decoded) records nothing.
     */
    public synchronized void markExtracted(String path, long startUs, long endUs, long rangeStartUs,
                                           long rangeEndUs) {
        if (endUs <= startUs) {
            return;
        }
        List<long[]> spans = extracted.get(path);
        if (spans == null) {
            spans = new ArrayList<>();
            extracted.put(path, spans);
        }
        long start = startUs;
        long end = endUs;
        int index = 0;
        while (index < spans.size()) {
            long[] span = spans.get(index);
            if (span[1] < start) {
                index++;
            } else if (span[0] > end) {
                break;
            } else {
                start = Math.min(start, span[0]);
                end = Math.max(end, span[1]);
                spans.remove(index);
            }
        }
        spans.add(index, new long[]{start, end});
    }

    public synchronized void remove(String path) {
        extracted.remove(path);
    }

    public synchronized void clear() {
        extracted.clear();
    }

    private static Section newSection(long startUs, long endUs, long rangeStartUs, long rangeEndUs) {
        Section section = new Section();
        section.startUs = startUs;
        section.endUs = endUs;
        section.rangeStartUs = rangeStartUs;
        section.rangeEndUs = rangeEndUs;
        return section;
    }
}
