/*
 * Draws a fixed-size volume meter: a gray background, two narrow bitmap tracks side by side, and a
 * green fill in each track whose height is a percentage of the track. setVolume stores the level
 * and calls invalidate, so the next onDraw recomputes every rectangle from the measured size and
 * mVolume. onMeasure ignores the parent's constraints, so the drawing always works on the same
 * 26dp by 200dp area.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talmerex.arclive.R;
import com.framework.core.utils.AppUtil;

public class SoundColumnView extends View {

    private Context mContext;
    private Paint mPaintGreen, mPaintGray, mPaintBitmap;
    /**
     * Read by onDraw as a percentage of the track height, with no clamping, so callers should pass
     * values from 0 to 100.
     */
    private int mVolume = 10;//音量，0-100

    public SoundColumnView(Context context) {
        this(context, null);
    }

    public SoundColumnView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundColumnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    //设置音量
    public void setVolume(int volume) {
        this.mVolume = volume;
        invalidate();
    }

    private void init() {
        mPaintGreen = new Paint();
        mPaintGreen.setColor(getResources().getColor(R.color.electric_green));
        mPaintGreen.setStyle(Paint.Style.FILL);
        mPaintGreen.setStrokeWidth(2);

        mPaintGray = new Paint();
        mPaintGray.setColor(getResources().getColor(R.color.gray_4_33));
        mPaintGray.setStyle(Paint.Style.FILL);
        mPaintGray.setStrokeWidth(2);

        mPaintBitmap = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are discarded, and both dimensions are forced EXACTLY to dp2Px of 26
        // and 200, whatever the layout asks for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(AppUtil.dp2Px(mContext, 26), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AppUtil.dp2Px(mContext, 200), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        canvas.drawRect(0, 0, measuredWidth, measuredHeight, mPaintGray);

        //竖条的宽度
        int columnBgWidth = AppUtil.dp2Px(mContext, 3.5f);
        int columnBgGap = columnBgWidth;

        //按需自定义
        int columnBgLeftPadding = (measuredWidth - columnBgWidth * 2 - columnBgGap) / 2;
        int columnBgVerticalPadding = columnBgWidth;
        int columnBgHeight = measuredHeight - columnBgVerticalPadding * 2;

        // The resource is decoded again on every draw, and the whole bitmap is stretched into each
        // destination rectangle.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_column_bg);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dest = new Rect(columnBgLeftPadding, columnBgVerticalPadding, columnBgLeftPadding + columnBgWidth, measuredHeight - columnBgVerticalPadding);
        canvas.drawBitmap(bitmap, rect, dest, mPaintBitmap);

        Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dest1 = new Rect(measuredWidth - columnBgWidth - columnBgLeftPadding, columnBgVerticalPadding, measuredWidth - columnBgLeftPadding, measuredHeight - columnBgVerticalPadding);
        canvas.drawBitmap(bitmap, rect1, dest1, mPaintBitmap);

        //绘制音量的条
        int columnHeight = (measuredHeight - columnBgVerticalPadding * 2) * mVolume / 100;
        Rect columnRect = new Rect(columnBgLeftPadding, columnBgHeight - columnHeight + columnBgVerticalPadding, columnBgLeftPadding + columnBgWidth, measuredHeight - columnBgVerticalPadding);
        canvas.drawRect(columnRect, mPaintGreen);
        // Mirrors the left fill using the same offsets measured from the right edge.
        Rect columnRect1 = new Rect(measuredWidth - columnBgWidth - columnBgLeftPadding, columnBgHeight - columnHeight + columnBgVerticalPadding, measuredWidth - columnBgLeftPadding, measuredHeight - columnBgVerticalPadding);
        canvas.drawRect(columnRect1, mPaintGreen);


    }
}
