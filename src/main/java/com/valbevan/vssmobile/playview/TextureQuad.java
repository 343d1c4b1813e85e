/*
 * Draws a square covering the whole viewport, textured from a Bitmap, using OpenGL ES 1.0 calls.
 * The constructor copies the vertex and texture-coordinate arrays into direct buffers. loadTexture
 * uploads a bitmap into texture textureId[0], and draw binds that texture and renders the four
 * vertices as a triangle strip. Both methods take the GL10 handed to the renderer, and loadTexture
 * has to run before draw has a texture to bind.
 */
package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureQuad {

    /**
     * 存放纹理ID
     */
    private int[] textureId = new int[1];

    /**
     * 顶点坐标
     */
    private float[] vertices = new float[]{-1.0f, -1.0f, 0,
            -1.0f, 1.0f, 0,
            1.0f, -1.0f, 0,
            1.0f, 1.0f, 0};

    /**
     * 对应的纹理坐标
     */
    private float[] textureCoords = new float[]{0.0f, 1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 0.0f};

    /**
     * 顶点缓冲
     */
    private FloatBuffer vertexBuffer;

    /**
     * 纹理缓冲
     */
    private FloatBuffer texCoordBuffer;

    public TextureQuad() {

        // Four bytes per float: the 12 vertex floats need 48 bytes. GL reads the buffers through
        // native memory, hence a direct buffer in native byte order.
        ByteBuffer iBuffer = ByteBuffer.allocateDirect(vertices.length * 4);

        iBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = iBuffer.asFloatBuffer();

        vertexBuffer.put(vertices);
        // The position is reset to 0 so GL reads from the first coordinate instead of the end left
        // by put.
        vertexBuffer.position(0);

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(textureCoords);
        texCoordBuffer.position(0);
    }

    /**
     * 载入纹理（从Bitmap）
     */
    public void loadTexture(GL10 gl, Bitmap bitmap, int index) {
        // 生成纹理
        gl.glGenTextures(1, textureId, 0);

        // 绑定纹理
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

        // 设定纹理参数
        // 缩小时取最近点，放大时线性插值
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        // 根据位图生成纹理
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // Each call generates a new texture name into textureId[0], and the bitmap is recycled
        // after upload, so the caller cannot draw with it afterwards. The texture coordinates map
        // bottom-left vertex (-1,-1) to (0,1), matching a bitmap whose top row is at t 0.
        bitmap.recycle();
    }

    /**
     * 绘制方形
     */
    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Clockwise winding marks front faces for this quad.
        gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        // Four strip vertices form two triangles, (0,1,2) and (1,2,3), which together cover the
        // square from -1 to 1 on both axes.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // The client arrays are turned off again so later draw calls do not read these buffers.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
