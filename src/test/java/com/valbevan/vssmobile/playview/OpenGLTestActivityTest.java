/*
 * Drives OpenGLTestActivity under Robolectric. A click on the back-video button must request a
 * render from the GL surface. Switching to landscape and back must keep the same activity while
 * hiding and then restoring the detail view and setting fullscreen in landscape. The activity's
 * renderer, fed a recording GL10, must generate a texture before it draws.
 */
package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.valbevan.vssmobile.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OpenGLTestActivityTest {

    @Test
    public void clickRotateAndRendererDrawQuad() {
        ActivityController<OpenGLTestActivity> controller =
                Robolectric.buildActivity(OpenGLTestActivity.class).setup();
        OpenGLTestActivity activity = controller.get();
        GLSurfaceView glView = activity.findViewById(R.id.gl_surfaceviewplay);
        View detail = activity.findViewById(R.id.realplayer_multi_detail_view02);

        // The GL thread waits for a surface that never comes here, so its request flag shows the click.
        Object glThread = ReflectionHelpers.getField(glView, "mGLThread");
        // Cleared first so that only the click can set it back to true.
        ReflectionHelpers.setField(glThread, "mRequestRender", false);
        activity.findViewById(R.id.btn_back_video).performClick();
        assertTrue((Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"));
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, glView.getRenderMode());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Getting the same instance after the change shows that the activity is not recreated for
        // an orientation change.
        assertEquals(activity, controller.get());
        assertEquals(View.GONE, detail.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, detail.getVisibility());

        // No GLES here: a recording GL10 shows the renderer's calls reaching TextureQuad.
        List<String> calls = new ArrayList<>();
        // A dynamic proxy logs the name of each GL10 method called and returns null, so the
        // renderer can run without a GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        GLRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        // Called in the order the GL thread uses: created, resized to 480 x 800, then one frame
        // drawn.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        renderer.onDrawFrame(gl);
        assertTrue(calls.containsAll(Arrays.asList("glGenTextures", "glViewport", "glClear", "glDrawArrays")));
        // Texture generation must happen before the first draw.
        assertTrue(calls.indexOf("glGenTextures") < calls.indexOf("glDrawArrays"));
    }
}
