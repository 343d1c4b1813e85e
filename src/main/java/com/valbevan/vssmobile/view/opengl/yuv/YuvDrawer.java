/*
 * initialize must run once on the GL thread with a current context; it builds the program and
 * three textures on units textureUnit to textureUnit+2. For each frame, upload sends the planes
 * and leaves the program in use. The caller then sets the matrix through mvpLocation and calls
 * draw for the flat quad or drawPerspective for the one at z=-1. All calls share the same program,
 * attribute locations and textures.
 */
package com.valbevan.vssmobile.view.opengl.yuv;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES20程序: Y, U, V三个平面作为三张亮度纹理贴在一个四边形上, 片元着色器转成RGB, 顶点乘mvp矩阵
 */
public class YuvDrawer {

	private static final String VERTEX_SHADER = "uniform mat4 uMvp;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMvp * aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	/**
	 * Y has an offset of 0.0625 removed and is scaled by 1.164, and chroma is centred by
	 * subtracting 0.5. A pixel with Y 0.0625 and U = V = 0.5 gives y = u = v = 0, so it draws
	 * black, and equal U and V of 0.5 always give a grey.
	 */
	private static final String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "uniform sampler2D yTex;\n"
			+ "uniform sampler2D uTex;\n"
			+ "uniform sampler2D vTex;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(yTex, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
			+ "}\n";

	// 三角形带; 平面投影用z=0的四边形, 透视投影用眼前z=-1的
	private final FloatBuffer quad = floats(-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0);
	private final FloatBuffer perspectiveQuad = floats(-1, -1, -1, 1, -1, -1, -1, 1, -1, 1, 1, -1);
	// 图像第一行在上
	private final FloatBuffer texCoords = floats(0, 1, 1, 1, 0, 0, 1, 0);

	/** Y, U, V用textureUnit起的三个纹理单元 */
	private final int textureUnit;
	/**
	 * Index 0 holds Y, 1 holds U and 2 holds V, matching the sampler order in initialize.
	 */
	private final int[] textures = new int[3];
	private int program;
	private int positionLocation;
	private int texCoordLocation;
	/**
	 * Public so the renderer can set the matrix uniform; valid only after initialize.
	 */
	public int mvpLocation;
	private boolean initialized = false;

	public YuvDrawer(int textureUnit) {
		this.textureUnit = textureUnit;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void initialize() {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		// glUniform1i below applies to the program in use, so the program is bound first.
		GLES20.glUseProgram(program);
		positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
		mvpLocation = GLES20.glGetUniformLocation(program, "uMvp");
		String[] samplers = { "yTex", "uTex", "vTex" };
		GLES20.glGenTextures(3, textures, 0);
		for (int i = 0; i < 3; i++) {
			// Example: textureUnit 0 binds yTex, uTex and vTex to units 0, 1 and 2.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), textureUnit + i);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// GLES 2.0 samples non-power-of-two textures only with clamp-to-edge and no mipmaps,
			// and video sizes are often not powers of two.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		initialized = true;
	}

	/**
	 * 4:2:0的三个平面: Y为width x height, U和V各为一半宽高
	 */
	public void upload(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
		// 渲染器随后设置mvp, 程序须已在使用中
		GLES20.glUseProgram(program);
		// Plane rows are tightly packed bytes. The default alignment of 4 would misread rows whose
		// width is not a multiple of 4, such as 90-byte chroma rows of a 180-wide frame.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		ByteBuffer[] planes = { y, u, v };
		for (int i = 0; i < 3; i++) {
			// Example: 640x480 gives Y 640x480 and U and V 320x240 each. An odd width such as 641
			// gives chroma 320.
			int w = i == 0 ? width : width / 2;
			int h = i == 0 ? height : height / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			// glTexImage2D reallocates the texture storage on every call, so size changes need no
			// other handling here.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, planes[i]);
		}
	}

	public void draw() {
		drawQuad(quad);
	}

	public void drawPerspective() {
		drawQuad(perspectiveQuad);
	}

	private void drawQuad(FloatBuffer vertices) {
		GLES20.glUseProgram(program);
		// Three floats per vertex with stride 0, read from the buffer's current position, which
		// floats set to 0.
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		// The strip order (-1,-1), (1,-1), (-1,1), (1,1) makes two triangles covering the square.
		// Texture coordinates run in parallel, so the bottom corners take t = 1.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Disabling the arrays again keeps them from affecting other drawing in the same context.
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer floats(float... values) {
		// GL pointer calls need a direct buffer in native byte order, 4 bytes per float. The
		// position is reset to 0 so GL reads from the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
