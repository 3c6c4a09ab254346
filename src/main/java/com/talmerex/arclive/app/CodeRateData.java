/*
 * Fixed table of bitrate ranges in kbps, keyed by the same resolution strings that ResolutionData
 * uses as values.
 */
package com.talmerex.arclive.app;

import java.util.HashMap;
import java.util.Map;

/**
 * 各分辨率的码率范围(kbps)
 */
public class CodeRateData {

    public static class CodeRate {
        public int min;
        public int max;
        public int defaultValue;

        public CodeRate(int min, int max, int defaultValue) {
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
        }
    }

    private static final Map<String, CodeRate> mMap = new HashMap<>();

    static {
        // The keys use the × sign, not the letter x, so a lookup must match this exact string.
        mMap.put("1920×1080", new CodeRate(1000, 6000, 3000));
        mMap.put("1280×720", new CodeRate(500, 4000, 1500));
        mMap.put("960×540", new CodeRate(400, 2000, 1000));
        mMap.put("640×360", new CodeRate(200, 1200, 600));
    }

    public static CodeRate getCodeRate(String resolution) {
        // Returns null for any resolution that is not in the table.
        return mMap.get(resolution);
    }
}
