/*
 * Fixed list of four resolutions with Chinese labels; their values are the keys of CodeRateData.
 */
package com.talmerex.arclive.app;

import com.talmerex.arclive.app.impl.AbsSingleChoice;

/**
 * 分辨率, 值为 "宽×高"
 */
public class ResolutionData extends AbsSingleChoice {

    public ResolutionData() {
        addData(0, "超清 1920×1080", "1920×1080");
        addData(1, "高清 1280×720", "1280×720");
        addData(2, "标清 960×540", "960×540");
        addData(3, "流畅 640×360", "640×360");
    }

    @Override
    public SingleChoiceBean getDefaultValue() {
        // The default is index 1, the 1280×720 entry.
        return mList.get(1);
    }

    @Override
    public String getTitle() {
        return "分辨率";
    }
}
