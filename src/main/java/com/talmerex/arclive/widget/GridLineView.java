/*
 * Draws a guide overlay: two white lines at each third of the width and of the height split the
 * view into a 3x3 grid, and a red rectangle inset from the edges marks a safe layout area. Both
 * paints are built once in init and reused on every onDraw pass. All positions come from the
 * measured size, so the overlay follows the view when it is resized.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talmerex.arclive.R;
import com.framework.core.utils.AppUtil;

// 参考线
public class GridLineView extends View {
    /**
     * Kept only for the AppUtil.dp2Px calls in onDraw.
     */
    private Context mContext;
    private Paint mPaintWhite;
    private Paint mPaintRed;

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mPaintWhite = new Paint();
        mPaintWhite.setColor(Color.WHITE);
        mPaintWhite.setStyle(Paint.Style.FILL);
        mPaintWhite.setStrokeWidth(2);

        mPaintRed = new Paint();
        mPaintRed.setColor(getResources().getColor(R.color.carmine));
        mPaintRed.setStyle(Paint.Style.FILL);
        mPaintRed.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth(); // 当前控件的宽
        int height = getMeasuredHeight();// 当前控件的高

        // 画九宫格
        canvas.drawLine(width/3, 0, width/3, height, mPaintWhite);
        // Integer division runs before the multiply, so the second line sits at twice the
        // rounded-down third: a width of 1000 gives 333, then 666.
        canvas.drawLine(width/3*2, 0, width/3*2, height, mPaintWhite);

        canvas.drawLine(0, height/3, width, height/3, mPaintWhite);
        canvas.drawLine(0, height/3*2, width, height/3*2, mPaintWhite);

        // 画安全布局
        //  top: 80dp, buttom: 80dp, left: 50dp, right: 50dp
        int top = AppUtil.dp2Px(mContext, 80);
        // The top inset is reused for the bottom edge and the left inset for the right edge, so
        // the red box is symmetric. If the insets come to 240 and 150 px on a 1080x1920 view, it
        // spans x 150..930 and y 240..1680.
        int left = AppUtil.dp2Px(mContext, 50);

        canvas.drawLine(left, top, width-left, top, mPaintRed);
        canvas.drawLine(left, height-top, width-left, height-top, mPaintRed);
        canvas.drawLine(left, top, left, height-top, mPaintRed);
        canvas.drawLine(width-left, top, width-left, height-top, mPaintRed);
    }
}
