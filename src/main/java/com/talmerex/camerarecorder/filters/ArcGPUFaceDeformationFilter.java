/*
 * Warps texture coordinates on the GPU to narrow a face and enlarge the eyes, then samples the
 * camera frame at the warped position. The four fragment shaders share the same two warp functions
 * and differ only in how they read colour: an external texture, a 2D texture, three I420 planes,
 * or a Y plane plus an interleaved VU plane. The constructor looks up uniform locations after the
 * base class builds the program. The scale setters turn the need flags on or off, and
 * updateFaceContour sends landmark-derived values to the shader only for the features whose flag
 * is 1, so each scale must be set before the matching contour data has any effect.
 */
package com.talmerex.camerarecorder.filters;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Keeps CPU copies of every warp parameter next to its uniform location so the values can be
 * derived from landmarks and handed to the base class's setFloat, setInteger, setFloatVec2 and
 * setFloatArray.
 */
public class ArcGPUFaceDeformationFilter extends ArcGPUBaseFilter{

	private static final String TAG = "FaceDeformationFilter";
	
	/**
	 * The shader first runs three contour pulls, each in both directions, then the two eye warps,
	 * and samples once at the final coordinate. In both warp functions, y becomes y*aspectRatio +
	 * 0.5 - 0.5*aspectRatio before the distance test, which scales y about 0.5 so circles stay
	 * round. With aspectRatio 0.5625 and y = 1.0 this gives 0.78125. Only six of the sixteen
	 * contour floats and three of the eight deltas are read.
	 */
	public static final String FRAGMENT_SHADER_EXT_FACE_DEFORMATION = 
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "\n"+
            "uniform mediump float eyeScaleRatio;\n"+
            "uniform mediump float radius;\n"+
            "uniform mediump vec2 leftEyePos;\n"+
            "uniform mediump vec2 rightEyePos;\n"+
            "uniform mediump float aspectRatio;\n"+
            "uniform mediump float radius2;\n"+
            "uniform mediump float leftContour[16];\n"+
            "uniform mediump float rightContour[16];\n"+
            "uniform mediump float deltaArray[8];\n"+
            "uniform int arraySize;\n"+
            "uniform int needFaceDeformation;\n"+
            "uniform int needEyeDeformation;\n"+
            "\n"+
            "vec2 warpPositionToUse(vec2 centerPostion, vec2 currentPosition, float radius, float eyeScaleRatio, float aspectRatio) {\n" +
            "\tvec2 positionToUse = currentPosition;\n" +
            "\tvec2 currentPositionToUse = vec2(currentPosition.x, currentPosition.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "\tvec2 centerPostionToUse = vec2(centerPostion.x, centerPostion.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "\tfloat r = distance(currentPositionToUse, centerPostionToUse);\n" +
            "\tif(r < radius) {\n" +
            "\t\tfloat alpha = 1.0 - eyeScaleRatio * (r/radius-1.0)*(r/radius-1.0);\n" +
            "\t\tpositionToUse = centerPostion + alpha * (currentPosition - centerPostion);\n" +
            "\t}\n" +
            "\treturn positionToUse;\n" +
            "}\n"+
            "vec2 warpPositionToUse2(vec2 currentPoint, vec2 contourPointA,  vec2 contourPointB, float radius, float delta, float aspectRatio) {\n" +
            "   vec2 positionToUse = currentPoint;\n" +
            "   vec2 currentPointToUse = vec2(currentPoint.x, currentPoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "   vec2 contourPointAToUse = vec2(contourPointA.x, contourPointA.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "   float r = distance(currentPointToUse, contourPointAToUse);\n" +
            "   if(r < radius) {\n" +
            "       vec2 dir = normalize(contourPointB - contourPointA);\n" +
            "       float dist = radius * radius - r * r;\n" +
            "       float alpha = dist / (dist + (r-delta) * (r-delta));\n" +
            "       alpha = alpha * alpha;\n" +
            "       positionToUse = positionToUse - alpha * delta * dir;\n" +
            "   }\n" +
            "   return positionToUse;\n" +
            "}\n"+
            "void main() {\n" +
            "\n"+
		    "\t vec2 positionToUse = vTextureCoord;\n" +
		    "\t if(needFaceDeformation==1){ \n" +
            "    \tfor(int i=0;i<3;i++){\n" +
		    "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(leftContour[i * 2], leftContour[i * 2 + 1]), vec2(rightContour[i * 2], rightContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
		    "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(rightContour[i * 2], rightContour[i * 2 + 1]), vec2(leftContour[i * 2], leftContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
	 		"\t \t} \n" +
		    "\t }\n" +
		    "\n"+
		    "\t if(needEyeDeformation==1){ \n" +
            "    \tpositionToUse = warpPositionToUse(leftEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
		    "\t \tpositionToUse = warpPositionToUse(rightEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
		    "\t }\n" +
		    "\n"+
            "    gl_FragColor = texture2D(sTexture, positionToUse);\n" +
            "}\n";

	/**
	 * Same warp and sampling logic as the external variant, but it reads from a sampler2D, such as
	 * a texture rendered in an earlier pass.
	 */
	public static final String FRAGMENT_SHADER_2D_FACE_DEFORMATION_FBO = 
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "\n"+
            "uniform mediump float eyeScaleRatio;\n"+
            "uniform mediump float radius;\n"+
            "uniform mediump vec2 leftEyePos;\n"+
            "uniform mediump vec2 rightEyePos;\n"+
            "uniform mediump float aspectRatio;\n"+
            "uniform mediump float radius2;\n"+
            "uniform mediump float leftContour[16];\n"+
            "uniform mediump float rightContour[16];\n"+
            "uniform mediump float deltaArray[8];\n"+
            "uniform int arraySize;\n"+
            "uniform int needFaceDeformation;\n"+
            "uniform int needEyeDeformation;\n"+
            "\n"+
            "vec2 warpPositionToUse(vec2 centerPostion, vec2 currentPosition, float radius, float eyeScaleRatio, float aspectRatio) {\n" +
            "\tvec2 positionToUse = currentPosition;\n" +
            "\tvec2 currentPositionToUse = vec2(currentPosition.x, currentPosition.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "\tvec2 centerPostionToUse = vec2(centerPostion.x, centerPostion.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "\tfloat r = distance(currentPositionToUse, centerPostionToUse);\n" +
            "\tif(r < radius) {\n" +
            "\t\tfloat alpha = 1.0 - eyeScaleRatio * (r/radius-1.0)*(r/radius-1.0);\n" +
            "\t\tpositionToUse = centerPostion + alpha * (currentPosition - centerPostion);\n" +
            "\t}\n" +
            "\treturn positionToUse;\n" +
            "}\n"+
            "vec2 warpPositionToUse2(vec2 currentPoint, vec2 contourPointA,  vec2 contourPointB, float radius, float delta, float aspectRatio) {\n" +
            "   vec2 positionToUse = currentPoint;\n" +
            "   vec2 currentPointToUse = vec2(currentPoint.x, currentPoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "   vec2 contourPointAToUse = vec2(contourPointA.x, contourPointA.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "   float r = distance(currentPointToUse, contourPointAToUse);\n" +
            "   if(r < radius) {\n" +
            "       vec2 dir = normalize(contourPointB - contourPointA);\n" +
            "       float dist = radius * radius - r * r;\n" +
            "       float alpha = dist / (dist + (r-delta) * (r-delta));\n" +
            "       alpha = alpha * alpha;\n" +
            "       positionToUse = positionToUse - alpha * delta * dir;\n" +
            "   }\n" +
            "   return positionToUse;\n" +
            "}\n"+
            "void main() {\n" +
            "\n"+
		    "\t vec2 positionToUse = vTextureCoord;\n" +
		    "\t if(needFaceDeformation==1){ \n" +
            "    \tfor(int i=0;i<3;i++){\n" +
		    "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(leftContour[i * 2], leftContour[i * 2 + 1]), vec2(rightContour[i * 2], rightContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
		    "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(rightContour[i * 2], rightContour[i * 2 + 1]), vec2(leftContour[i * 2], leftContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
	 		"\t \t} \n" +
		    "\t }\n" +
		    "\n"+
		    "\t if(needEyeDeformation==1){ \n" +
            "    \tpositionToUse = warpPositionToUse(leftEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
		    "\t \tpositionToUse = warpPositionToUse(rightEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
		    "\t }\n" +
		    "\n"+
            "    gl_FragColor = texture2D(sTexture, positionToUse);\n" +
            "}\n";
	
	/**
	 * Inside the eye radius, alpha = 1 - eyeScaleRatio*(r/radius - 1)^2. At the centre with a
	 * ratio of 0.2, alpha is 0.8, so the lookup moves 20% toward the eye centre and the eye looks
	 * larger; at r = radius, alpha is 1, so the warp meets the unwarped image without a seam. The
	 * interpolation uses the uncorrected coordinates, and only the distance test is
	 * aspect-corrected.
	 */
	public static final String FRAGMENT_SHADER_2D_FACE_DEFORMATION_I420 =
	        "precision mediump float;\n" +
	        "uniform sampler2D tex_y;\n" +
	        "uniform sampler2D tex_u;\n" +
	        "uniform sampler2D tex_v;\n" +
	        "varying vec2 vTextureCoord;\n" +
	        "\n" +
	        "uniform float eyeScaleRatio;\n"+
	        "uniform float radius;\n"+
	        "uniform vec2 leftEyePos;\n"+
	        "uniform vec2 rightEyePos;\n"+
            "uniform float aspectRatio;\n"+
	        "uniform float radius2;\n"+
	        "uniform float leftContour[16];\n"+
	        "uniform float rightContour[16];\n"+
	        "uniform float deltaArray[8];\n"+
	        "uniform int arraySize;\n"+
	        "uniform int needFaceDeformation;\n"+
            "uniform int needEyeDeformation;\n"+
	        "\n"+
            "vec2 warpPositionToUse(vec2 centerPostion, vec2 currentPosition, float radius, float eyeScaleRatio, float aspectRatio) {\n" +
            "\tvec2 positionToUse = currentPosition;\n" +
            "\tvec2 currentPositionToUse = vec2(currentPosition.x, currentPosition.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "\tvec2 centerPostionToUse = vec2(centerPostion.x, centerPostion.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "\tfloat r = distance(currentPositionToUse, centerPostionToUse);\n" +
            "\tif(r < radius) {\n" +
            "\t\tfloat alpha = 1.0 - eyeScaleRatio * (r/radius-1.0)*(r/radius-1.0);\n" +
            "\t\tpositionToUse = centerPostion + alpha * (currentPosition - centerPostion);\n" +
            "\t}\n" +
            "\treturn positionToUse;\n" +
            "}\n"+
            "vec2 warpPositionToUse2(vec2 currentPoint, vec2 contourPointA,  vec2 contourPointB, float radius, float delta, float aspectRatio) {\n" +
            "   vec2 positionToUse = currentPoint;\n" +
            "   vec2 currentPointToUse = vec2(currentPoint.x, currentPoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "   vec2 contourPointAToUse = vec2(contourPointA.x, contourPointA.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "   float r = distance(currentPointToUse, contourPointAToUse);\n" +
            "   if(r < radius) {\n" +
            "       vec2 dir = normalize(contourPointB - contourPointA);\n" +
            "       float dist = radius * radius - r * r;\n" +
            "       float alpha = dist / (dist + (r-delta) * (r-delta));\n" +
            "       alpha = alpha * alpha;\n" +
            "       positionToUse = positionToUse - alpha * delta * dir;\n" +
            "   }\n" +
            "   return positionToUse;\n" +
            "}\n"+
            "void main() {\n" +
            "    highp vec3 yuv;\n"+
            "    highp vec3 rgb; \n"+
            "\n"+
		    "\t vec2 positionToUse = vTextureCoord;\n" +
		    "\t if(needFaceDeformation==1){ \n" +
            "    \tfor(int i=0;i<3;i++){\n" +
		    "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(leftContour[i * 2], leftContour[i * 2 + 1]), vec2(rightContour[i * 2], rightContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
		    "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(rightContour[i * 2], rightContour[i * 2 + 1]), vec2(leftContour[i * 2], leftContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
	 		"\t \t} \n" +
		    "\t }\n" +
		    "\n"+
		    "\t if(needEyeDeformation==1){ \n" +
            "    \tpositionToUse = warpPositionToUse(leftEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
		    "\t \tpositionToUse = warpPositionToUse(rightEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
		    "\t }\n" +
		    "\n"+
            "    yuv.x = texture2D(tex_y, positionToUse).r;  \n"+
		    "    yuv.y = texture2D(tex_u, positionToUse).r-0.5;\n"+
		    "    yuv.z = texture2D(tex_v, positionToUse).r-0.5;\n"+
            "   rgb = mat3(1, 1, 1, 0, -0.346, 1.779, 1.407, -0.717, 0) * yuv;\n"+
            "   gl_FragColor = vec4(rgb, 1);\n"+
            "}\n";

	   /**
	    * U comes from the alpha channel and V from the red channel of tex_vu, each shifted by
	    * -0.5. Because GLSL mat3 fills columns first, R = Y + 1.403V, G = Y - 0.344U - 0.714V and
	    * B = Y + 1.770U; the I420 variant uses 1.407, 0.346, 0.717 and 1.779 in the same places.
	    */
	   public static final String FRAGMENT_SHADER_2D_FACE_DEFORMATION_Y_VU =
	            "precision mediump float;\n" +
	            "uniform sampler2D tex_y;\n" +
	            "uniform sampler2D tex_vu;\n" +
	            "varying vec2 vTextureCoord;\n" +
	            "\n" +
                "uniform float eyeScaleRatio;\n"+
                "uniform float radius;\n"+
                "uniform vec2 leftEyePos;\n"+
                "uniform vec2 rightEyePos;\n"+
                "uniform float aspectRatio;\n" +
                "uniform float radius2;\n"+
                "uniform float leftContour[16];\n"+
                "uniform float rightContour[16];\n"+
                "uniform float deltaArray[8];\n"+
                "uniform int arraySize;\n"+
                "uniform int needFaceDeformation;\n"+
                "uniform int needEyeDeformation;\n"+
                "\n"+
                "vec2 warpPositionToUse(vec2 centerPostion, vec2 currentPosition, float radius, float eyeScaleRatio, float aspectRatio) {\n"+
                "\tvec2 positionToUse = currentPosition;\n" +
                "\tvec2 currentPositionToUse = vec2(currentPosition.x, currentPosition.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
                "\tvec2 centerPostionToUse = vec2(centerPostion.x, centerPostion.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
                "\tfloat r = distance(currentPositionToUse, centerPostionToUse);\n" +
                "\tif(r < radius) {\n" +
                "\t\tfloat alpha = 1.0 - eyeScaleRatio * (r/radius-1.0)*(r/radius-1.0);\n" +
                "\t\tpositionToUse = centerPostion + alpha * (currentPosition - centerPostion);\n" +
                "\t}\n" +
                "\treturn positionToUse;\n" +
                "}\n"+
                "vec2 warpPositionToUse2(vec2 currentPoint, vec2 contourPointA,  vec2 contourPointB, float radius, float delta, float aspectRatio) {\n" +
                "   vec2 positionToUse = currentPoint;\n" +
                "   vec2 currentPointToUse = vec2(currentPoint.x, currentPoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
                "   vec2 contourPointAToUse = vec2(contourPointA.x, contourPointA.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
                "   float r = distance(currentPointToUse, contourPointAToUse);\n" +
                "   if(r < radius) {\n" +
                "       vec2 dir = normalize(contourPointB - contourPointA);\n" +
                "       float dist = radius * radius - r * r;\n" +
                "       float alpha = dist / (dist + (r-delta) * (r-delta));\n" +
                "       alpha = alpha * alpha;\n" +
                "       positionToUse = positionToUse - alpha * delta * dir;\n" +
                "   }\n" +
                "   return positionToUse;\n" +
                "}\n"+
                "void main()\n" +
                "{\n" +
                "    highp vec3 yuv;\n"+
                "    highp vec3 rgb; \n"+
                "\n"+
                "\t vec2 positionToUse = vTextureCoord;\n" +
                "\t if(needFaceDeformation==1){ \n" +
                "    \tfor(int i=0;i<3;i++){\n" +
                "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(leftContour[i * 2], leftContour[i * 2 + 1]), vec2(rightContour[i * 2], rightContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
                "\t\t\tpositionToUse = warpPositionToUse2(positionToUse, vec2(rightContour[i * 2], rightContour[i * 2 + 1]), vec2(leftContour[i * 2], leftContour[i * 2 + 1]), radius2, deltaArray[i], aspectRatio);\n" +
                "\t \t} \n" +
                "\t }\n" +
                "\n"+
                "\t if(needEyeDeformation==1){ \n" +
                "    \tpositionToUse = warpPositionToUse(leftEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
                "\t \tpositionToUse = warpPositionToUse(rightEyePos, positionToUse, radius, eyeScaleRatio, aspectRatio);\n" +
                "\t }\n" +
                "\n"+
                "    yuv.x = texture2D(tex_y, positionToUse).r;  \n"+
                "    yuv.y = texture2D(tex_vu, positionToUse).a-0.5;\n"+
                "    yuv.z = texture2D(tex_vu, positionToUse).r-0.5;\n"+
                "    rgb = mat3(      1,       1,       1,\n"+
                "                     0, -0.344, 1.770,\n"+
                "                     1.403, -0.714,  0) * yuv;\n"+
		        "\n"+
                "   gl_FragColor = vec4(rgb, 1);\n"+
                "\n"+
                "}\n";
	
	/**
	 * All uniform locations start at -1, the value glGetUniformLocation returns for a name that is
	 * not an active uniform, and they stay -1 if the program lacks that uniform.
	 */
	int iEyeScaleHandle = -1;
	int iAspectRatioHandle = -1;
	int iEyeRadiusHandle = -1;
	int iLeftEyeHandle = -1;
	int iRightEyeHandle = -1;

	int iFaceRadiusHandle = -1;
	int iLeftContourHandle = -1;
	int iRightContourHandle = -1;
	int iDeltaArrayHandle = -1;
	int iArraySizeHandle = -1;
	int iNeedFaceDeformHandle = -1;
    int iNeedEyeDeformHandle = -1;
	
	/**
	 * Both scales start at 0, which matches both need flags starting at 0.
	 */
	float eyeScale = 0.0f;
	float faceScale = 0.0f;

	/**
	 * Starting values, replaced by updateFaceContour once the matching flag is 1.
	 */
	float eyeRadius = 0.08f;
	float faceRadius = 0.01f;
    /**
     * 0.5625 is 9/16. This value reaches the shader only through setAspectRatio.
     */
    float aspectRatio = 0.5625f;
	float[] leftEyeCenterPos = new float[2];
	float[] rightEyeCenterPos = new float[2];
	
	/**
	 * Matches the shader's fixed loop of three pairs and sets the sizes of the contour arrays (two
	 * floats per point) and the delta array.
	 */
	final int faceContourSize = 3;
	
	/**
	 * Holds three (x,y) points from the tail of the face outline; rightFaceContour holds three
	 * points from its head.
	 */
	float[] leftFaceContour = new float[6];
	float[] rightFaceContour = new float[6];
	float[] deltaArray = new float[3];

	
	/**
	 * Mirrors the shader's int flags. 1 turns a warp on, and updateFaceContour also tests these
	 * before deriving and sending anything.
	 */
	int needFaceDeformation = 0;
    int needEyeDeformation = 0;
	
	/**
	 * Supplies a pass-through vertex and fragment shader. That fragment shader declares none of
	 * the deformation uniforms, so every location lookup in the next constructor returns -1.
	 */
	public ArcGPUFaceDeformationFilter(ProgramTextureType programType) {
	    this(programType,
	            "uniform mat4 uMVPMatrix;\n" +
	            "attribute vec4 aPosition;\n" +
	            "attribute vec4 aTextureCoord;\n" +
	            "varying vec2 vTextureCoord;\n" +
	            "void main() {\n" +
	            "    gl_Position = uMVPMatrix * aPosition;\n" +
	            "    vTextureCoord = (aTextureCoord).xy;\n" +
	            "}\n",
	            "precision mediump float;\n" +
	            "varying vec2 vTextureCoord;\n" +
	            "uniform sampler2D sTexture;\n" +
	            "void main() {\n" +
	            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
	            "}\n");
	}	
	
    public ArcGPUFaceDeformationFilter(ProgramTextureType programType,final String vertexShader, final String fragmentShader) {
        // The lookups below use mProgramHandle, so they must run after super has built the
        // program.
        super(programType, vertexShader, fragmentShader);

        iEyeScaleHandle = GLES20.glGetUniformLocation(mProgramHandle, "eyeScaleRatio");
        iAspectRatioHandle = GLES20.glGetUniformLocation(mProgramHandle, "aspectRatio");
        iEyeRadiusHandle = GLES20.glGetUniformLocation(mProgramHandle, "radius");
        iLeftEyeHandle = GLES20.glGetUniformLocation(mProgramHandle, "leftEyePos");
        iRightEyeHandle = GLES20.glGetUniformLocation(mProgramHandle, "rightEyePos");

        iFaceRadiusHandle = GLES20.glGetUniformLocation(mProgramHandle, "radius2");
        iLeftContourHandle = GLES20.glGetUniformLocation(mProgramHandle, "leftContour");
        iRightContourHandle = GLES20.glGetUniformLocation(mProgramHandle, "rightContour");
        iDeltaArrayHandle = GLES20.glGetUniformLocation(mProgramHandle, "deltaArray");
        iArraySizeHandle = GLES20.glGetUniformLocation(mProgramHandle, "arraySize");
        iNeedFaceDeformHandle = GLES20.glGetUniformLocation(mProgramHandle, "needFaceDeformation");
        iNeedEyeDeformHandle = GLES20.glGetUniformLocation(mProgramHandle, "needEyeDeformation");

        // Marked initialized only after every location lookup has run.
        mbIsInitialized = true;
    }

	
	/**
	 * Plain Euclidean distance between two points in the landmark coordinate space, with no aspect
	 * correction.
	 */
	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1-x2) * (x1-x2) + (y1-y2) * (y1-y2));
	}
	
	/**
	 * Stores the ratio and sends it at once, unlike the other shader parameters, which are sent
	 * only inside the setters or updateFaceContour.
	 */
	public void setAspectRatio(float aspectratio){
		aspectRatio = aspectratio;
		setFloat(iAspectRatioHandle, aspectratio);
	}
	
	/**
	 * A scale of exactly 0 turns the eye warp off; any other value, including a negative one,
	 * turns it on.
	 */
	public void setEyeScale(float eScale) {
	    Log.d(TAG,"setEyeScale in ");
	    
		eyeScale = eScale;	
		
		if(eyeScale == 0)
		    needEyeDeformation = 0;
		else
		    needEyeDeformation = 1;
		
	    // The flag is always sent, so turning the warp off works even though the ratio below is
	    // not sent.
	    setInteger(iNeedEyeDeformHandle, needEyeDeformation);
		
		// When the warp is off, the shader's eyeScaleRatio keeps its last value, but the flag
		// check skips the eye warp.
		if(needEyeDeformation == 1)
		   setFloat(iEyeScaleHandle, eyeScale);
	}
	
	/**
	 * faceScale is not sent to the shader directly. It reaches the GPU only as a factor inside
	 * deltaArray, so a new face scale takes effect on the next updateFaceContour call.
	 */
	public void setFaceScale(float fScale) {	    
	    Log.d(TAG,"setFaceScale in ");
	    
		faceScale = fScale;	
		
		if(faceScale == 0)
		    needFaceDeformation = 0;
		else
		    needFaceDeformation = 1;
		
		// When the flag is 0, the shader skips the contour loop, so stale contour data does no
		// harm.
		setInteger(iNeedFaceDeformHandle, needFaceDeformation);
	}

	/**
	 * Derives eye centres, eye radius, face radius, contour pairs and pull strengths from the
	 * landmark arrays, in the same normalized coordinates as the texture. Each array is read only
	 * when its flag is 1, so the other arrays may hold anything while their warp is off.
	 */
	public void updateFaceContour(float[] leftEye, float[] rightEye, float[] face) {
	    
		if(needEyeDeformation == 1){
			// Each eye array needs at least 16 floats. The pair at indices 0–1 is used as the
			// centre and the pair at 14–15 as a point on the rim.
			leftEyeCenterPos[0] = leftEye[0];
			leftEyeCenterPos[1] = leftEye[1];

			rightEyeCenterPos[0] = rightEye[0];
			rightEyeCenterPos[1] = rightEye[1];
			
			// Both eyes share the larger of the two centre-to-rim distances. For example, left
			// (0.40,0.50) to (0.46,0.50) is 0.06 and right is 0.05, so radius = 0.06.
			eyeRadius = Math.max(distance(leftEye[0], leftEye[1], leftEye[14], leftEye[15]), 
					             distance(rightEye[0], rightEye[1], rightEye[14], rightEye[15]));
			
			setFloat(iEyeRadiusHandle, eyeRadius);		
			setFloatVec2(iLeftEyeHandle, leftEyeCenterPos);
			setFloatVec2(iRightEyeHandle, rightEyeCenterPos);		
		}
		
		if(needFaceDeformation == 1){
			// fpc counts (x,y) points, and integer division drops an odd trailing float. The face
			// needs at least 3 points: with an empty array, (fpc - 1) * 2 is -2 and indexing
			// throws ArrayIndexOutOfBoundsException.
			int fpc = face.length/2;
			// Half the distance from the last point to the first. With first (0.3,0.6) and last
			// (0.7,0.6), faceRadius = 0.2, which the shader uses as radius2 around every contour
			// point.
			faceRadius = distance(face[(fpc - 1) * 2], face[(fpc-1) * 2 + 1], face[0], face[1])/2;

			// pair points from the end of the contour with points from its start
			for(int i = 0; i < faceContourSize; i++) {
				// For a 10-point outline, i = 0, 1, 2 pair points 9, 8, 7 with points 0, 1, 2.
				leftFaceContour[i * 2] = face[(fpc - 1 - i) * 2];
				leftFaceContour[i * 2 + 1] = face[(fpc - 1 - i) * 2 + 1];

				rightFaceContour[i * 2] = face[i * 2];
				rightFaceContour[i * 2 + 1] = face[i * 2 + 1];

				// The pull is 0.1 * faceScale * half the pair's span. A span of 0.4 with faceScale
				// 1 gives 0.02. In the shader, a lookup at r = 0 with radius 0.1 and delta 0.01
				// gets alpha about 0.98 and moves about 0.0098 away from the partner point, which
				// draws the outline toward its partner.
				deltaArray[i] = 0.1f * faceScale * distance(face[(fpc - 1 - i) * 2], face[(fpc - 1 - i) * 2 + 1], face[i * 2], face[i * 2 + 1])/2;

			}
			
			// The six-float contour arrays and three-float delta array go into the shader's larger
			// uniform arrays, whose first elements are the only ones the loop reads.
			setFloat(iFaceRadiusHandle, faceRadius);
			
			setFloatArray(iLeftContourHandle, leftFaceContour);
			setFloatArray(iRightContourHandle, rightFaceContour);
			setFloatArray(iDeltaArrayHandle, deltaArray);
		    // Sends the pair count, 3, to the arraySize uniform.
		    setInteger(iArraySizeHandle, faceContourSize);					
		}
	}	

	/**
	 * Adds nothing to the base release, since this class holds only uniform locations and plain
	 * values.
	 */
	@Override
	public void release() {
		super.release();
	}
}
