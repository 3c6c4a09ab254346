/*
 * Static helpers for a camera preview on Android. They convert between dp and pixels, read the
 * screen size, rotate face rectangles and points between coordinate frames, draw those shapes on a
 * Canvas, and reorder or transform quad vertex arrays. No state is shared and no call order is
 * required. The rectangle and point rotations, the drawing methods on front-camera input, and the
 * vertex methods without the _Ex suffix all write into the object passed in and return that same
 * object. Callers that still need the original values must copy them first.
 */
package com.talmerex.camerarecorder.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

public class DisplayUtil 
{
	private static final String TAG = "DisplayUtil"; 
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input. For
	 * example, 10dp at density 2.0 gives 20.5, which becomes 20.
	 */
	public static int dip2px(Context context, float dipValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Rounds in the same way as dip2px. For example, 25px at density 2.0 gives 12.5 + 0.5, which
	 * becomes 13.
	 */
	public static int px2dip(Context context, float pxValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static Point getScreenMetrics(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		Log.i(TAG, "Screen---Width = " + w_screen + " Height = " + h_screen + " densityDpi = " + dm.densityDpi);
		return new Point(w_screen, h_screen);
	}
	
	/**
	 * Returns height divided by width, so a 1080x1920 portrait screen gives about 1.78. A zero
	 * width yields Infinity or NaN rather than an exception.
	 */
	public static float getScreenRate(Context context)
	{
		Point P = getScreenMetrics(context);
		float H = P.y;
		float W = P.x;
		return (H / W);
	}

	/**
	 * The abs calls keep the area positive even for a rect whose edges are inverted.
	 */
	public static int calculateRectArea(Rect rec)
	{
		int width = Math.abs(rec.right - rec.left);
		int height = Math.abs(rec.bottom - rec.top);
		
		return width*height;
	}
	
	// While Display Orientation Change, Need to re-Computing Face Locating Rect
	// Rotate By Clock
	public static Rect RotateDegree90(Rect rect, int width, int height)
	{
		// left is saved because rect.left is overwritten first, yet it is still needed for the new
		// top. The assignments must stay in this order, since rect.bottom reads rect.right before
		// rect.right changes. With height 100, the rect (10,20,30,60) becomes (40,10,80,30). The
		// width argument is not used.
		int left = rect.left;

		rect.left = height - rect.bottom;
        rect.bottom = rect.right;
        rect.right = height - rect.top;
        rect.top = left;
		
		return rect;
	}	
	public static Rect RotateDegree180(Rect rect, int width, int height)
	{
		// Both originals are saved because each pair overwrites a value its partner still needs.
		// With width 100 and height 200, the rect (10,20,30,60) becomes (70,140,90,180).
		int left = rect.left;
		int top = rect.top;
		
		rect.left = width - rect.right;
        rect.right = width - left;
        rect.top = height - rect.bottom;
        rect.bottom = height - top;		

        return rect;
	}
	public static Rect RotateDegree270(Rect rect, int width, int height)
	{
		// Only width is read here. With width 100, the rect (10,20,30,60) becomes (20,70,60,90).
		int left = rect.left;

        rect.left = rect.top;
        rect.top = width - rect.right;
        rect.right = rect.bottom;
        rect.bottom = width - left;
		
		return rect;
	}
	
	/**
	 * Maps (x,y) to (height - y, x), matching the rect version above. With height 100, the point
	 * (10,20) becomes (80,10).
	 */
	public static PointF RotateDegree90(PointF point, int width, int height)
	{
    	float x = point.x;

    	point.x = height - point.y;
    	point.y = x;
    	
    	return point;
	}
	public static PointF RotateDegree180(PointF point, int width, int height)
	{
		point.x = width - point.x;
		point.y = height - point.y;
	
		return point;
	}
	/**
	 * Maps (x,y) to (y, width - x). This is the same mapping that RotatePoint90 uses.
	 */
	public static PointF RotateDegree270(PointF point, int width, int height)
	{
    	float x = point.x;

    	point.x = point.y;
    	point.y = width - x;
    	
    	return point;
	}	

	/**
	 * Nothing happens on a null canvas. The stroke width is the shorter side divided by 240 with a
	 * floor of 2, so 1080x1920 gives 4 and 320x480 gives 2. For the front camera the rect is
	 * mirrored horizontally in place, and the caller's rect stays mirrored after the call.
	 */
	public static void drawFaceRectangle(Canvas canvas, Rect rect,int width,int height,boolean frontCamera)
	{
		if(null != canvas)
		{
			int line_bold = (width > height)?height:width;
			Paint Pnt = new Paint();
			Pnt.setColor(Color.rgb(0x39, 0x8a, 0xf3));
			line_bold = (line_bold/240 < 2)?2:(line_bold/240);
			Pnt.setStrokeWidth(line_bold);
			if (frontCamera) {
				int left = rect.left;
				rect.left = width - rect.right;
				rect.right = width - left;
			}
			Pnt.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, Pnt);
		}
	}	
	
	public static void drawFaceOutlinePoints(Canvas canvas, PointF[] PntF,int width,int height,boolean frontCamera)
	{
		if(null != canvas)
		{
			int point_bold = (width > height)?height:width;
			Paint Pnt = new Paint();
			Pnt.setColor(Color.rgb(0x39, 0x8a, 0xf3));
			point_bold = (point_bold/240 < 2)?2:(point_bold/240);
			Pnt.setStrokeWidth(point_bold);
			Pnt.setStyle(Paint.Style.STROKE);
			// Each point is mirrored in place for the front camera. Passing the same array twice
			// therefore flips it back to its original position.
			for (PointF point : PntF) {
				if (frontCamera) {
					point.x = width - point.x;
				}
				canvas.drawPoint(point.x, point.y, Pnt);
			}
			
		}
	}	
	
	//while the video buffer rotate, its texture coordinate need to update	
	public static float[] RotateVertexDegree90_Z(float[] origVertexCoords)
	{
		PointF pt1 = new PointF(origVertexCoords[0], origVertexCoords[1]);
		PointF pt2 = new PointF(origVertexCoords[2], origVertexCoords[3]);
		PointF pt3 = new PointF(origVertexCoords[4], origVertexCoords[5]);
		PointF pt4 = new PointF(origVertexCoords[6], origVertexCoords[7]);

		pt1 = SwapXY(pt1);
		pt2 = SwapXY(pt2);
		pt3 = SwapXY(pt3);
		pt4 = SwapXY(pt4);
		
		pt1.x = -pt1.x;
		pt2.x = -pt2.x;
		pt3.x = -pt3.x;
		pt4.x = -pt4.x;
		
		origVertexCoords[0] = pt3.x;
		origVertexCoords[1] = pt3.y;
		origVertexCoords[2] = pt1.x;
		origVertexCoords[3] = pt1.y;
		origVertexCoords[4] = pt4.x;
		origVertexCoords[5] = pt4.y;
		origVertexCoords[6] = pt2.x;
		origVertexCoords[7] = pt2.y;

		return origVertexCoords;
	}
	
	//while the video buffer rotate, its texture coordinate need to update	
	public static float[] RotateVertexDegree90_Z_Ex(float[] origVertexCoords)
	{
		float[] dstVertexCoords = new float[8];
		PointF pt1 = new PointF(origVertexCoords[0], origVertexCoords[1]);
		PointF pt2 = new PointF(origVertexCoords[2], origVertexCoords[3]);
		PointF pt3 = new PointF(origVertexCoords[4], origVertexCoords[5]);
		PointF pt4 = new PointF(origVertexCoords[6], origVertexCoords[7]);
		
		dstVertexCoords[0] = pt2.x;
		dstVertexCoords[1] = pt2.y;
		dstVertexCoords[2] = pt4.x;
		dstVertexCoords[3] = pt4.y;
		dstVertexCoords[4] = pt1.x;
		dstVertexCoords[5] = pt1.y;
		dstVertexCoords[6] = pt3.x;
		dstVertexCoords[7] = pt3.y;

		return dstVertexCoords;
	}	

	//while the video buffer rotate, its texture coordinate need to update	
	public static float[] RotateVertexDegree180_Z(float[] origVertexCoords)
	{
		PointF pt1 = new PointF(origVertexCoords[0], origVertexCoords[1]);
		PointF pt2 = new PointF(origVertexCoords[2], origVertexCoords[3]);
		PointF pt3 = new PointF(origVertexCoords[4], origVertexCoords[5]);
		PointF pt4 = new PointF(origVertexCoords[6], origVertexCoords[7]);

		pt1.x = -pt1.x;
		pt2.x = -pt2.x;
		pt3.x = -pt3.x;
		pt4.x = -pt4.x;
		
		pt1.y = -pt1.y;
		pt2.y = -pt2.y;
		pt3.y = -pt3.y;
		pt4.y = -pt4.y;
		
		origVertexCoords[0] = pt4.x;
		origVertexCoords[1] = pt4.y;
		origVertexCoords[2] = pt3.x;
		origVertexCoords[3] = pt3.y;
		origVertexCoords[4] = pt2.x;
		origVertexCoords[5] = pt2.y;
		origVertexCoords[6] = pt1.x;
		origVertexCoords[7] = pt1.y;

		return origVertexCoords;
	}
	
	//while the video buffer rotate, its texture coordinate need to update	
	public static float[] RotateVertexDegree180_Z_Ex(float[] origVertexCoords)
	{
		float[] dstVertexCoords = new float[8];
		PointF pt1 = new PointF(origVertexCoords[0], origVertexCoords[1]);
		PointF pt2 = new PointF(origVertexCoords[2], origVertexCoords[3]);
		PointF pt3 = new PointF(origVertexCoords[4], origVertexCoords[5]);
		PointF pt4 = new PointF(origVertexCoords[6], origVertexCoords[7]);
		
		dstVertexCoords[0] = pt4.x;
		dstVertexCoords[1] = pt4.y;
		dstVertexCoords[2] = pt3.x;
		dstVertexCoords[3] = pt3.y;
		dstVertexCoords[4] = pt2.x;
		dstVertexCoords[5] = pt2.y;
		dstVertexCoords[6] = pt1.x;
		dstVertexCoords[7] = pt1.y;
		
		return dstVertexCoords;
	}	

	//while the video buffer rotate, its texture coordinate need to update	
	public static float[] RotateVertexDegree270_Z(float[] origVertexCoords)
	{
		PointF pt1 = new PointF(origVertexCoords[0], origVertexCoords[1]);
		PointF pt2 = new PointF(origVertexCoords[2], origVertexCoords[3]);
		PointF pt3 = new PointF(origVertexCoords[4], origVertexCoords[5]);
		PointF pt4 = new PointF(origVertexCoords[6], origVertexCoords[7]);

		pt1 = SwapXY(pt1);
		pt2 = SwapXY(pt2);
		pt3 = SwapXY(pt3);
		pt4 = SwapXY(pt4);
		
		pt1.y = -pt1.y;
		pt2.y = -pt2.y;
		pt3.y = -pt3.y;
		pt4.y = -pt4.y;
		
		origVertexCoords[0] = pt2.x;
		origVertexCoords[1] = pt2.y;
		origVertexCoords[2] = pt4.x;
		origVertexCoords[3] = pt4.y;
		origVertexCoords[4] = pt1.x;
		origVertexCoords[5] = pt1.y;
		origVertexCoords[6] = pt3.x;
		origVertexCoords[7] = pt3.y;
		
		return origVertexCoords;
	}	

	//while the video buffer rotate, its texture coordinate need to update	
	public static float[] RotateVertexDegree270_Z_Ex(float[] origVertexCoords)
	{
		float[] dstVertexCoords = new float[8];
		PointF pt1 = new PointF(origVertexCoords[0], origVertexCoords[1]);
		PointF pt2 = new PointF(origVertexCoords[2], origVertexCoords[3]);
		PointF pt3 = new PointF(origVertexCoords[4], origVertexCoords[5]);
		PointF pt4 = new PointF(origVertexCoords[6], origVertexCoords[7]);
		
		dstVertexCoords[0] = pt3.x;
		dstVertexCoords[1] = pt3.y;
		dstVertexCoords[2] = pt1.x;
		dstVertexCoords[3] = pt1.y;
		dstVertexCoords[4] = pt4.x;
		dstVertexCoords[5] = pt4.y;
		dstVertexCoords[6] = pt2.x;
		dstVertexCoords[7] = pt2.y;
		
		return dstVertexCoords;
	}		

	//while the video buffer rotate, its texture coordinate need to update	
	public static float[] RotateVertexMirror_Y(float[] origVertexCoords)
	{
		PointF pt1 = new PointF(origVertexCoords[0], origVertexCoords[1]);
		PointF pt2 = new PointF(origVertexCoords[2], origVertexCoords[3]);
		PointF pt3 = new PointF(origVertexCoords[4], origVertexCoords[5]);
		PointF pt4 = new PointF(origVertexCoords[6], origVertexCoords[7]);

		pt1.x = -pt1.x;
		pt2.x = -pt2.x;
		pt3.x = -pt3.x;
		pt4.x = -pt4.x;

		origVertexCoords[0] = pt2.x;
		origVertexCoords[1] = pt2.y;
		origVertexCoords[2] = pt1.x;
		origVertexCoords[3] = pt1.y;
		origVertexCoords[4] = pt4.x;
		origVertexCoords[5] = pt4.y;
		origVertexCoords[6] = pt3.x;
		origVertexCoords[7] = pt3.y;

		return origVertexCoords;
	}	

	
	/**
	 * Swaps x and y on the given PointF and returns that same object, which is why the vertex
	 * methods can reassign their locals to the result.
	 */
	private static PointF SwapXY(PointF pt)
	{
		float t = pt.x;
		pt.x = pt.y;
		pt.y = t;
		return pt;
	}
    
    /**
     * Maps (x,y) to (y, width - x), the same as RotateDegree270 for points. The height argument is
     * not read.
     */
    public static PointF RotatePoint90(PointF point, int width, int height)
	{
    	float x = point.x;

    	point.x = point.y;
    	point.y = width - x;
    	
    	return point;
	}
	public static PointF RotatePoint180(PointF point, int width, int height)
	{
		point.x = width - point.x;
		point.y = height - point.y;
	
		return point;
	}    
	/**
	 * Maps (x,y) to (height - y, x), the same as RotateDegree90 for points.
	 */
	public static PointF RotatePoint270(PointF point, int width, int height)
	{
    	float x = point.x;

    	point.x = height - point.y;
    	point.y = x;
    	
    	return point;
	}

	/**
	 * Linear interpolation. A percentage of 25 between 10 and 50 gives 40 * 25 / 100 + 10 = 20.
	 * Percentages outside 0..100 extrapolate beyond the range.
	 */
	public static float range(int percentage, float start, float end)  {  
        return (end - start) * percentage / 100.0f + start;  
    }  
      
    /**
     * Integer division truncates toward zero. For example, 33 percent of 0..10 gives 330 / 100 =
     * 3.
     */
    public static int range(int percentage, int start, int end) {  
        return (end - start) * percentage / 100 + start;  
    }  
    
}
