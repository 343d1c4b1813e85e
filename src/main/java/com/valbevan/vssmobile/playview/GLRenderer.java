/*
 * Draws one textured quad through the GL ES 1.x interface. On surface creation it clears to opaque
 * black, enables 2D texturing and loads a bitmap decoded from a drawable into the quad. Each size
 * change sets the viewport to the whole surface, and each frame clears the colour buffer and draws
 * the quad.
 */
package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.valbevan.vssmobile.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a TextureQuad holding a picture from the app's resources.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    private Context context;
    private TextureQuad quad = new TextureQuad();

    public GLRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // GLSurfaceView calls this on its GL thread for every new context, so the bitmap is
        // decoded and the texture reloaded whenever the context is recreated.
        quad.loadTexture(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.gl_texture), 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        quad.draw(gl);
    }
}
