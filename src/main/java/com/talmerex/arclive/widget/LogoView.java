/*
 * Shows a logo image inside a container whose RelativeLayout margins give its position and whose
 * width and height give its size. setLogo decodes a bitmap from a file path or from one of two
 * bundled images, chosen by type. setLogoImageView then sizes the container to the bitmap, and
 * initLocation places it at the top right, inset by a 40dp margin and the offsets. The placement
 * runs only while mIsNeedInitLocation is set, which happens at start and whenever the view is set
 * GONE. moveX and scale later change the margin and size, kept inside the window width less the
 * offsets, and mRate keeps scaling in proportion.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmerex.arclive.R;
import com.framework.core.utils.AppUtil;

/**
 * <pre>
 *     desc   : Logo 视图
 * </pre>
 */
public class LogoView extends RelativeLayout {

    /**
     * Log tag used for every debug message in this view.
     */
    private static final String TAG = "ARC_LIVE";

    @BindView(R.id.iv_logo)
    ImageView mIvLogo;
    @BindView(R.id.rl_logo_bg)
    RelativeLayout mRlLogoBg;
    /**
     * Every placement method reads and writes this container's LayoutParams; changes show only
     * after setLayoutParams is called again.
     */
    @BindView(R.id.rl_logo)
    RelativeLayout mRlLogo;

    private Context mContext;
    private String mPath;
    /**
     * Width divided by height of the last non-null bitmap; stays 0 until setLogoImageView gets
     * one, and scale uses it to derive width from height.
     */
    private float mRate;
    /** 当前logo */
    private Bitmap mBitmap;
    /**
     * Stays -1 until setLogo or setType is called.
     */
    private int mType = -1;
    /** 是否需要初始化位置  */
    private boolean mIsNeedInitLocation = true;

    /**
     * Insets from the window edges: initLocation and setRlLogoParam add them to the margins, and
     * moveX and scale use them as clamp bounds.
     */
    private int mTopOffset;
    private int mBottomOffset;
    private int mLeftOffset;
    private int mRightOffset;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_logo, this, true);
        ButterKnife.bind(this, view);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Going GONE arms the default placement again, so the next initLocation puts the logo back
        // in its corner.
        if (visibility == GONE) {
            mIsNeedInitLocation = true;
        }
    }

    /**
     * 设置上和左偏移量
     * @param topOffset 离顶部偏移量
     * @param leftOffset 离左边偏移量
     */
    public void setTopAndLeftOffset(int topOffset, int leftOffset) {
        Log.d(TAG, "setTopAndLeftOffset topOffset=" + topOffset + ", leftOffset=" + leftOffset);
        mTopOffset = topOffset;
        // Bottom and right copy top and left, so the insets are symmetric; the right inset is the
        // one initLocation, moveX and scale use.
        mBottomOffset = topOffset;
        mLeftOffset = leftOffset;
        mRightOffset = leftOffset;
    }

    /**
     * 初始化logo位置
     */
    private void initLocation() {
        int windowWidth = AppUtil.getWindowWidth(mContext);
        // The height is only logged; placement uses the width alone.
        int windowHeight = AppUtil.getWindowHeight(mContext);

        RelativeLayout.LayoutParams lp = (LayoutParams) mRlLogo.getLayoutParams();
        // Skipped once placed, so a logo the user has moved keeps its position when setLogo swaps
        // the image.
        if (mIsNeedInitLocation) {
            // Worked case: 40dp is 120 px at density 3; with window width 1080, logo width 200 and
            // right offset 20, the left margin is 1080-120-200-20 = 740.
            int dpMargin = getDpMargin();
            // 顶部为默认的 dpMargin + mTopOffset
            lp.topMargin = mTopOffset + dpMargin;
            // 左边由于是根据宽度，所以需要减right偏移量
            lp.leftMargin = windowWidth - dpMargin - lp.width - mRightOffset;
            mRlLogo.setLayoutParams(lp);
            // Cleared only after a placement; setVisibility(GONE) is what sets it again.
            mIsNeedInitLocation = false;
        }

        Log.d(TAG, "initLocation() lp.topMargin=" + lp.topMargin + ", lp.leftMargin=" + lp.leftMargin
                + ", windowWidth=" + windowWidth
                + ", windowHeight=" + windowHeight);
    }

    public int getDpMargin() {
        // 40dp converted to pixels for the current screen.
        return AppUtil.dp2Px(mContext, 40.0F);
    }

    public int getInitTop() {
        return getDpMargin();
    }

    /**
     * Left margin of the default spot for a given window width, from the container's current width
     * less twice the top offset; e.g. 1080-120-200-2*10 = 740.
     */
    public int getInitLeft(int windowWidth) {
        AppUtil.getWindowWidth(mContext);
        int dpMargin = getDpMargin();
        RelativeLayout.LayoutParams lp = (LayoutParams) mRlLogo.getLayoutParams();
        // 和左边的宽度
        return windowWidth - dpMargin - lp.width - mTopOffset * 2;
    }

    /**
     * dX is a horizontal drag delta; only the left margin changes, clamped between the left inset
     * and a right edge at windowWidth - mRightOffset.
     */
    public void moveX(float dX) {
        int windowWidth = AppUtil.getWindowWidth(mContext);

        RelativeLayout.LayoutParams lp = (LayoutParams) mRlLogo.getLayoutParams();
        // E.g. window 1080, width 200, right offset 20, margin 850, dX 20: 850+20+200 = 1070 >=
        // 1060, so the margin becomes 1080-20-200 = 860.
        if (lp.leftMargin + dX <= mLeftOffset) {
            // 限制logo离左的位置
            lp.leftMargin = mLeftOffset;
        } else if (lp.leftMargin + dX + lp.width >= windowWidth - mRightOffset) {
            // 限制Logo离右的位置
            lp.leftMargin = windowWidth - mRightOffset - lp.width;
        } else {
            // The cast drops fractions of the sum, so 100 + 0.6 stays 100.
            lp.leftMargin = (int) (lp.leftMargin + dX);
        }
        mRlLogo.setLayoutParams(lp);

    }

    /**
     * @param scaleRate 缩放比例
     */
    public void scale(float scaleRate) {
        // scaleRate multiplies the current height, so 1.1 grows the logo and 0.9 shrinks it; the
        // margins stay, so size changes pivot on the top-left corner.
        int windowWidth = AppUtil.getWindowWidth(mContext);

        RelativeLayout.LayoutParams lp = (LayoutParams) mRlLogo.getLayoutParams();

        float minSize = 10;
        // A step that would bring the height to 10 px or less is dropped; e.g. height 11 at 0.9
        // gives 9.9, so nothing changes.
        if ((lp.height * scaleRate) <= minSize) {
            // 到达最小尺寸：最小宽度，最小高度
            return ;
        }

        // 根据高度来缩放
        int moveHeight = (int) (lp.height * scaleRate);
        // Width comes from the new height times mRate, keeping the aspect ratio; e.g. height 200
        // at 1.1 is 220, and with mRate 2 the width is 440.
        int moveWidth = (int) (moveHeight * mRate);
        // If the grown width would pass the right limit, the whole step is dropped rather than
        // clamped.
        if (lp.leftMargin + moveWidth <= windowWidth - mRightOffset) {
            // 控制不要超过屏幕右边
            lp.height = moveHeight;
            lp.width = moveWidth;
            mRlLogo.setLayoutParams(lp);
        }
    }

    public MarginLayoutParams getRlLogoParam() {
        // Returns the live params object; edits to it show only after they are set back on the
        // container.
        return (MarginLayoutParams) mRlLogo.getLayoutParams();
    }

    /**
     * Restores a saved size and position; the given margins are relative to the insets, which are
     * added here.
     */
    public void setRlLogoParam(int width, int height, int topMargin, int leftMargin) {
        LayoutParams lp = (LayoutParams) mRlLogo.getLayoutParams();
        lp.topMargin = topMargin + mTopOffset;
        lp.leftMargin = leftMargin + mLeftOffset;
        lp.width = width;
        lp.height = height;
        mRlLogo.setLayoutParams(lp);

        // initLocation then moves the logo only if mIsNeedInitLocation is still set.
        if (topMargin < 0
                || leftMargin < 0) {
            // 为负数，表明还没有进行设置过初始位置，需要进行初始化位置设置
            initLocation();
        }
    }

    /**
     * 根据 bitmap 设置 imageview
     */
    private void setLogoImageView(Bitmap bitmap) {
        Log.d(TAG, "setLogoImageView() ");
        mIvLogo.setImageBitmap(bitmap);
        // A null bitmap clears the image and mBitmap but keeps the container size and mRate from
        // before.
        if (bitmap == null) {
            mBitmap = null;
            return;
        }
        // 计算宽高
        float defaultSize = 200;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // E.g. an 800x400 image gives mRate 2.
        mRate = width / height;
        float minSize = Math.min(width, height);
        // Only shrinks: if the shorter side is over 200 px, it becomes 200 and the other side
        // follows mRate; 800x400 becomes 400x200, while 150x100 keeps its size.
        if (minSize > defaultSize) {
            if (minSize == width) {
                width = defaultSize;
                height = (int) (defaultSize / mRate);
            } else {
                height = defaultSize;
                width = (int) (defaultSize * mRate);
            }
        }

        MarginLayoutParams mlp = getRlLogoParam();
        mlp.height = (int) height;
        mlp.width = (int) width;
        mRlLogo.setLayoutParams(mlp);

        // Stored only after sizing, so getBitmap returns null when no image could be decoded.
        mBitmap = bitmap;
    }

    /**
     * 设置 logo
     */
    public void setLogo(int type, String path) {

        Log.d(TAG, "LogoView setLogo() path=" + path);
        // Type and path are kept even when decoding fails, so getType and getPath reflect the
        // request, not what is shown.
        mType = type;
        mPath = path;
        Bitmap bitmap = null;

        // For any other type, or a file that cannot be decoded, the bitmap stays null and the view
        // shows no logo.
        switch (type) {
            case LogoSettingLayout.LogoBean.TYPE_CUSTOM:// logo 文件
                // decodeFile gives null when the path cannot be read or decoded.
                bitmap = BitmapFactory.decodeFile(path);
                break;
            case LogoSettingLayout.LogoBean.TYPE_ZB:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_zb);
                break;
            case LogoSettingLayout.LogoBean.TYPE_LIVE:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_live);
                break;
            default:
                break;
        }

        setLogoImageView(bitmap);
        // Runs after sizing, so the default left margin uses the new bitmap's width.
        initLocation();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getTopOffset() {
        return mTopOffset;
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
    }

    public int getLeftOffset() {
        return mLeftOffset;
    }

    public void setLeftOffset(int leftOffset) {
        mLeftOffset = leftOffset;
    }
}
