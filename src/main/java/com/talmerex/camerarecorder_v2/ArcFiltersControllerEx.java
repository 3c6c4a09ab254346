/*
 * Front end for filter and image adjustment settings that forwards every call to the one ArcRender
 * given at construction. Each method first checks that the render is not null. When it is null,
 * setters do nothing and the two add methods return -1 instead of the render's result. Beyond that
 * render reference the class holds no state, so every value set here lives only in ArcRender.
 */
package com.talmerex.camerarecorder_v2;

import com.talmerex.camerarecorder.filters.OnRenderResultListener;

/*滤镜基础类*/
public class ArcFiltersControllerEx {
    /**
     * Set only by the constructor; a null here turns every method below into a no-op or a -1
     * result.
     */
    private ArcRender mArcRender = null;
    /**
     * Package-private, so only code in this package creates the controller and chooses which
     * render it drives.
     */
    ArcFiltersControllerEx(ArcRender arcRender){
        mArcRender = arcRender;
    }
    /**
     * 使用滤镜功能
     * @param enableFilter
     */
    public void enableFilter(boolean enableFilter){
        if(mArcRender != null)
        {
            mArcRender.enableFilter(enableFilter);
        }
    }
    /**
     * 添加美颜滤镜
     * @param filterId
     * @return
     */
    public int addFilter(int filterId){
        if(mArcRender != null)
        {
            // The render's value is passed back unchanged; the fallback -1 below is what callers
            // get when no render is attached.
            return mArcRender.addFilter(filterId);
        }
        return -1;
    }
    /**
     * 移除滤镜
     * @param filterID 滤镜ID
     */
    public void removeFilter(int filterID){
        if(mArcRender !=null)
        {
            mArcRender.removeFilter(filterID);
        }
    }
    /**
     * 增加第三方滤镜
     * @param filter
     */
    public int addPluginFilter(Object filter){
        if(mArcRender != null)
        {
            // The filter is passed as a plain Object, so this method does no type checking of its
            // own.
            return mArcRender.addPluginFilter(filter);
        }
        return -1;
    }
    /**
     * 去除第三方滤镜
     * @param filter
     */
    public void removePluginFilter(Object filter){
        if(mArcRender != null)
        {
            mArcRender.removePluginFilter(filter);
        }
    }

    /**
     * 渲染结果回调
     * @param listener
     */
    public void setRenderResultListener(OnRenderResultListener listener){
        if (mArcRender != null){
            // Only registers the listener on the render; when the render is null the listener is
            // dropped without notice.
            mArcRender.setRenderResultListener(listener);
        }
    }
    /**
     * 设置白平衡
     * @param red
     * @param green
     * @param blue
     */
    public void  setWhiteBalanceGainsWithRed(int red,int green,int blue){
        if (mArcRender != null){
            // Applies the three gains as separate red, green and blue calls in that order; with a
            // null render none of them is applied.
            mArcRender.setRed(red);
            mArcRender.setGreen(green);
            mArcRender.setBlue(blue);
        }
    }
    /**
     * 设置红色通道值
     * @param red
     */
    public void setRedEffectLevel(int red){
        if (mArcRender != null){
            // Calls the same setRed as the white balance method, so both methods drive one red
            // setting on the render.
            mArcRender.setRed(red);
        }
    }
    /**
     * 设置饱和度
     * @param satuation
     */
    public void setSaturationLevel(int satuation){
        if (mArcRender != null){
            mArcRender.setSaturation(satuation);
        }
    }
    /**
     * 设置对比度
     * @param contrast
     */
    public void setContrastLevel(int contrast){
        if (mArcRender != null){
            mArcRender.setContrast(contrast);
        }
    }
    /**
     * 设置曝光
     * @param exposureEx
     */
    public void setExposureExLevel(int exposureEx){
        if (mArcRender != null){
            mArcRender.setExposureEx(exposureEx);
        }
    }
    /**
     * 设置色温
     * @param temperature
     */
    public void setTemperatureLevel(int temperature){
        if (mArcRender != null){
            mArcRender.setTemperature(temperature);
        }
    }
    /**
     * 设置色调
     * @param tint
     */
    public void setTintLevel(int tint){
        if (mArcRender != null){
            mArcRender.setTint(tint);
        }
    }
    /**
     * 设置亮度
     * @param brightness
     */
    public void setBrightnessLevel(int brightness){
        if (mArcRender != null){
            mArcRender.setBrightness(brightness);
        }
    }
    /**
     * 设置锐化
     * @param sharpness
     */
    public void setSharpnessLevel(int sharpness){
        if (mArcRender != null){
            mArcRender.setSharpness(sharpness);
        }
    }

    /**
     * 设置红色通道值
     * @param curve
     */
    public void  setRedColorLevel(int curve){
        if (mArcRender != null){
            // Forwards to setRedColorLevel, a separate render call from the setRed used by the two
            // methods above.
            mArcRender.setRedColorLevel(curve);
        }
    }
    /**
     * 设置绿色通道值
     * @param curve
     */
    public void  setGreenColorLevel(int curve){
        if (mArcRender != null){
            mArcRender.setGreenColorLevel(curve);
        }
    }
    /**
     * 设置蓝色通道值
     * @param curve
     */
    public void  setBlueColorLevel(int curve){
        if (mArcRender != null){
            mArcRender.setBlueColorLevel(curve);
        }
    }
    /**
     * 设置颜色通道值
     * @param curve
     */
    public void  setColorLevelAdjust(int curve){
        if (mArcRender != null){
            // Passes one curve value to setColorLevelAdjust instead of setting the three channel
            // levels one by one.
            mArcRender.setColorLevelAdjust(curve);
        }
    }

    /**
     * 设置眼睛橡皮放大
     * @param level
     */
    public void  setEyeScale(int level){
        if (mArcRender != null){
            mArcRender.setEyeScale(level);
        }
    }
    /**
     * 设置脸橡皮放大
     * @param level
     */
    public void setFaceScale(int level){
        if (mArcRender != null){
            mArcRender.setFaceScale(level);
        }
    }
    /**
     * 设置2D贴纸路径
     * @param resPath
     */
    public void set2DStickerResPath(String resPath){
        if (mArcRender != null){
            // The path string is forwarded as given; no null or existence check happens here.
            mArcRender.set2DStickerResPath(resPath);
        }
    }
}
