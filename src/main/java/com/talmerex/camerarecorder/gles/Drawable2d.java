package com.talmerex.camerarecorder.gles;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for stuff we like to draw.
 */
public class Drawable2d {

	/**
	 * Bytes per float. Strides are counted in bytes, so 2 coords per vertex gives 2 * 4 = 8.
	 */
	private static final int SIZEOF_FLOAT = 4;
	
	public static final int SUORCE_TYPE_BYTEBUFFER = 101;
	public static final int SUORCE_TYPE_SURFACETEXTURE = 100;
	
	private int mSourceType = SUORCE_TYPE_BYTEBUFFER;

	
	////////////////////////////////////////////////////////////////////////////////////////////	
    /**
     * A "full" square, extending from -1 to +1 in both dimensions.  When the model/view/projection
     * matrix is identity, this will exactly cover the viewport.
     * <p>
     * The texture coordinates are Y-inverted relative to RECTANGLE.  (This seems to work out
     * right with external textures from SurfaceTexture.)
     */
	private static final float FULL_VERTEX_COORDS[] = {
		-1.0f, -1.0f,   // 0 bottom left
        1.0f, -1.0f,   // 1 bottom right
       -1.0f,  1.0f,   // 2 top left
        1.0f,  1.0f,   // 3 top right
    };

	/**
	 * Entry i here is the texture coordinate for vertex i of FULL_VERTEX_COORDS, so both arrays
	 * must keep the same vertex order.
	 */
	private static final float FULL_EXTTEX_COORDS[] = {
        0.0f, 0.0f,     // 0 bottom left
        1.0f, 0.0f,     // 1 bottom right
        0.0f, 1.0f,     // 2 top left
        1.0f, 1.0f      // 3 top right
    };
	
	
	/**
	 * Same values as RECTANGLE_TEX_COORDS. It is Y-inverted relative to FULL_EXTTEX_COORDS, so top
	 * left maps to (0,0). Being public, it can be handed to addTextureCoords.
	 */
	public static final float FULL_2DTEX_COORDS[] = {
        0.0f, 1.0f,     // 0 bottom left
        1.0f, 1.0f,     // 1 bottom right
        0.0f, 0.0f,     // 2 top left
        1.0f, 0.0f      // 3 top right
    };
	
    /**
     * Built once per class. Every instance made from the same prefab shares these buffers through
     * slot 0 of its lists, so they must not be modified.
     */
    private static final FloatBuffer FULL_VERTEX_BUF =
            GlUtil.createFloatBuffer(FULL_VERTEX_COORDS);
    private static final FloatBuffer FULL_EXTTEX_BUF =
            GlUtil.createFloatBuffer(FULL_EXTTEX_COORDS);
    private static final FloatBuffer FULL_2DTEX_BUF =
            GlUtil.createFloatBuffer(FULL_2DTEX_COORDS);

	
	
	
	
    ////////////////////////////////////////////////////////////////////////////////////////////	
    /**
     * A triangle with the apex at top center (using OpenGL centered-square metrics).
     * The bottom face is parallel to the X axis.
     */
    private static final float TRIANGLE_COORDS[] = {
            0.0f,  0.577350269f,        // 0 top
            -0.5f, -0.288675135f,       // 1 bottom left
            0.5f, -0.288675135f         // 2 bottom right
    };
    /**
     * The vertex coordinates above form an equilateral triangle of side 1, centered on its
     * centroid. Its height of about 0.866 splits into 0.577 above the centroid and 0.289 below.
     * The texture coordinates follow the same vertex order, with the apex at t = 0.
     */
    private static final float TRIANGLE_TEX_COORDS[] = {
            0.5f, 0.0f,                 // 0 top center
            0.0f, 1.0f,                 // 1 bottom left
            1.0f, 1.0f                  // 2 bottom right
    };
    private static final FloatBuffer TRIANGLE_BUF =
            GlUtil.createFloatBuffer(TRIANGLE_COORDS);
    private static final FloatBuffer TRIANGLE_TEX_BUF =
            GlUtil.createFloatBuffer(TRIANGLE_TEX_COORDS);
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * A rectangle extending from -0.5 to +0.5 in both dimensions.
     * <p>
     * The texture coordinates are Y-inverted relative to FULL_EXTTEX_COORDS, so the
     * top left vertex (V2) has texture coordinates (0,0).
     */
    private static final float RECTANGLE_COORDS[] = {
            -0.5f, -0.5f,   // 0 bottom left
            0.5f, -0.5f,   // 1 bottom right
            -0.5f,  0.5f,   // 2 top left
            0.5f,  0.5f    // 3 top right
    };
    private static final float RECTANGLE_TEX_COORDS[] = {
            0.0f, 1.0f,     // 0 bottom left   (in approx. Android coords)
            1.0f, 1.0f,     // 1 bottom right
            0.0f, 0.0f,     // 2 top left
            1.0f, 0.0f      // 3 top right
    };
    private static final FloatBuffer RECTANGLE_BUF =
            GlUtil.createFloatBuffer(RECTANGLE_COORDS);
    private static final FloatBuffer RECTANGLE_TEX_BUF =
            GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS);
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Enum values for constructor
     */
    public enum Prefab {
        TRIANGLE, RECTANGLE, FULL_RECTANGLE, 
        FULL_2D_RECTANGLE,  
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////
	//顶点个数，一般为3个或者4个，可以看上面的**_COORDS
    private int mVertexCount;
    //每个顶点的大小，一般为2个float：(x, y)
    private int mCoordsPerVertex;
    //顶点之间的间距
    private int mVertexStride;
    //Texture纹理坐标的间距
    private int mTexCoordStride;
    
    /**
     * Slot read by both getVertexArray and getTexCoordArray; the texture list falls back to slot 0
     * where it has no such slot. Slot 0 always holds the prefab buffer, so it is also the fallback.
     */
    private int _current_vertice_buffer_index = 0;
    private FloatBuffer mVertexArray0 = null;
    private FloatBuffer mVertexArray1 = null;
    private int _current_texCoord_buffer_index = 0;
    private FloatBuffer mTexCoordArray0 = null;
    private FloatBuffer mTexCoordArray1 = null;
    
    /**
     * Slot 0 holds the prefab buffer added by initParams. Extra buffers live at slot 1 and up.
     */
    private List<FloatBuffer> mVertexArrBufferList = null;
    
    private List<FloatBuffer> mTexCoordArrBufferList = null;
    
    //当前形状，见Prefab枚举类
    private Prefab mPrefab;
    
    
    /**
     * Creates a drawable from the spec.
     *
     * @param shape Shape to use.
     */
    public Drawable2d(Prefab shape) {
    	
    	// The lists must exist before initParams, which appends slot 0 to each.
    	mVertexArrBufferList = new ArrayList<FloatBuffer>();
    	mTexCoordArrBufferList = new ArrayList<FloatBuffer>();
    	
    	initParams(shape);
    	
        mPrefab = shape;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    private void initParams(Prefab shape) {
    	switch (shape) {
        case TRIANGLE:
        	mVertexArray0 = TRIANGLE_BUF;
        	mTexCoordArray0 = TRIANGLE_TEX_BUF;
            mCoordsPerVertex = 2;
            mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
            // Float count divided by coords per vertex: 6 / 2 = 3 here, and 8 / 2 = 4 for the
            // rectangles.
            mVertexCount = TRIANGLE_COORDS.length / mCoordsPerVertex;
            break;
        case RECTANGLE:
        	mVertexArray0 = RECTANGLE_BUF;
        	mTexCoordArray0 = RECTANGLE_TEX_BUF;
            mCoordsPerVertex = 2;
            mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
            mVertexCount = RECTANGLE_COORDS.length / mCoordsPerVertex;
            break;
        case FULL_RECTANGLE:
        case FULL_2D_RECTANGLE:
        	mVertexArray0 = FULL_VERTEX_BUF;
        	mTexCoordArray0 = shape == Prefab.FULL_2D_RECTANGLE ? FULL_2DTEX_BUF : FULL_EXTTEX_BUF;
            mCoordsPerVertex = 2;
            mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
            mVertexCount = FULL_VERTEX_COORDS.length / mCoordsPerVertex;
            break;
        default:
            throw new RuntimeException("Unknown shape " + shape);
    	}
    	

        // Texture coordinates are always (s, t) pairs, so the stride is 8 bytes whatever the
        // shape.
        mTexCoordStride = 2 * SIZEOF_FLOAT;
        
        //初始化
        mVertexArrBufferList.add(mVertexArray0);
        mTexCoordArrBufferList.add(mTexCoordArray0);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 添加坐标
     * @param vert
     * @param index 
     * 	<p>index小于1时返回-1</p>
     */
    public int addVertexCorrds(float[] vert, int index){
    	// Slot 0 is kept for the prefab, so an index below 1 changes nothing and returns -1. An
    	// index inside the list replaces that slot. Any larger index appends, so the returned slot
    	// can differ from the one asked for: with only slot 0 present, asking for 5 returns 1.
    	int resIndex = -1;
    	
    	if (index >= 1) {
    		// The float count is not checked against getVertexCount, which stays the prefab's.
    		FloatBuffer tmpBuferBuffer = GlUtil.createFloatBuffer(vert);
    		
			if (index < mVertexArrBufferList.size()) {
				// Removing and then inserting at the same index replaces in place, leaving the
				// other slots' indexes unchanged.
				mVertexArrBufferList.remove(index);
				mVertexArrBufferList.add(index, tmpBuferBuffer);
				resIndex = index;
			}else {
				mVertexArrBufferList.add(tmpBuferBuffer);
				resIndex = mVertexArrBufferList.size() - 1;
			}
		}
    	
    	return resIndex;
    }
    
    /**
     * Zero, negative or past-the-end indexes fall back to slot 0 instead of failing.
     */
    public void bindCoordsBuffer(int index){
    	if (index > 0) {
			if (index < mVertexArrBufferList.size()) {
				_current_vertice_buffer_index = index;
			}else {
				_current_vertice_buffer_index = 0;
			}
		}else {
			_current_vertice_buffer_index = 0;
		}
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    public int addTextureCoords(float[] vert, int index){
    	// Same slot rules as addVertexCorrds, applied to the texture coordinate list, which grows
    	// on its own.
    	int resIndex = -1;
    	
    	if (index >= 1) {
    		FloatBuffer tmpBuferBuffer = GlUtil.createFloatBuffer(vert);
    		
			if (index < mTexCoordArrBufferList.size()) {
				mTexCoordArrBufferList.remove(index);
				mTexCoordArrBufferList.add(index, tmpBuferBuffer);
				resIndex = index;
			}else {
				mTexCoordArrBufferList.add(tmpBuferBuffer);
				resIndex = mTexCoordArrBufferList.size() - 1;
			}
		}
    	
    	return resIndex;
    }

    /**
     * Returns the array of vertices.
     * <p>
     * To avoid allocations, this returns internal state.  The caller must not modify it.
     */
    public FloatBuffer getVertexArray() {
		return mVertexArrBufferList.get(_current_vertice_buffer_index);
    }

    /**
     * Returns the array of texture coordinates.
     * <p>
     * To avoid allocations, this returns internal state.  The caller must not modify it.
     */
    public FloatBuffer getTexCoordArray() {
		_current_texCoord_buffer_index = _current_vertice_buffer_index < mTexCoordArrBufferList.size()
				? _current_vertice_buffer_index : 0;
		return mTexCoordArrBufferList.get(_current_texCoord_buffer_index);
    }

    /**
     * Returns the number of vertices stored in the vertex array.
     */
    public int getVertexCount() {
        // Fixed by the prefab; binding another buffer does not change it.
        return mVertexCount;
    }

    /**
     * Returns the width, in bytes, of the data for each vertex.
     */
    public int getVertexStride() {
        return mVertexStride;
    }

    /**
     * Returns the width, in bytes, of the data for each texture coordinate.
     */
    public int getTexCoordStride() {
        return mTexCoordStride;
    }

    /**
     * Returns the number of position coordinate values per vertex.
     */
    public int getCoordsPerVertex() {
        return mCoordsPerVertex;
    }

    @Override
    public String toString() {
        return (mPrefab != null ? "[Drawable2d: " + mPrefab + "]" : "[Drawable2d: ...]");
    }
}
