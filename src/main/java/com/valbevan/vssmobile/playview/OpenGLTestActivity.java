/*
 * Test screen that hosts a GLSurfaceView drawn by GLRenderer. Rendering is set to on-demand, so
 * frames are drawn only when the back button calls requestRender; the button does not close the
 * screen. Orientation changes switch fullscreen and the detail panel, and the GL surface is paused
 * and resumed with the activity.
 */
package com.valbevan.vssmobile.playview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valbevan.vssmobile.R;

public class OpenGLTestActivity extends Activity implements OnClickListener {

    private Button backButton;
    LinearLayout detailView;
    private GLSurfaceView glSurfaceView;
    // OpenGL 渲染器
    private GLRenderer renderer;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opengltest);
        backButton = (Button) findViewById(R.id.btn_back_video);
        backButton.setOnClickListener(this);
        detailView = (LinearLayout) findViewById(R.id.realplayer_multi_detail_view02);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surfaceviewplay);
        renderer = new GLRenderer(this);
        // The renderer must be set before setRenderMode, because the render mode is applied to the
        // GL thread that setRenderer creates.
        glSurfaceView.setRenderer(renderer);
        // 仅在请求时重新渲染
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read from the resources' current configuration. Orientations other than landscape or
        // portrait leave the window unchanged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fullscreen in landscape; returning to portrait clears it.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            detailView.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            detailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView needs these lifecycle calls forwarded to pause and resume its GL thread.
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_video) {
            // With RENDERMODE_WHEN_DIRTY, this request is what causes a new frame to be drawn.
            glSurfaceView.requestRender();
        }
    }

}
