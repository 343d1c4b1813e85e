/*
 * Displays planar YUV frames on a GLSurfaceView through a YuvDrawer, in either a flat view driven
 * by scale and pan offsets or, when displayMode is 1 and viewMode is 0, a perspective view driven
 * by field of view and pitch/yaw angles. A producer calls update to size the three planes and then
 * uploadYuv for each frame, which copies the bytes and requests a render. On the GL thread,
 * onDrawFrame uploads those buffers to the drawer, builds the model matrix, multiplies it with the
 * projection and draws. frameLock is shared by both sides so the buffers are never replaced or
 * refilled during a draw. The projection is rebuilt by onSurfaceChanged, updateMatrices and zoom,
 * and the touch helpers at the end adjust the offsets and angles of the renderer passed to them.
 */
package com.valbevan.vssmobile.view.opengl.yuv;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.valbevan.vssmobile.utils.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YuvFrameRenderer implements GLSurfaceView.Renderer {

    /** drawer for yuv data */
    public YuvDrawer yuvDrawer = new YuvDrawer(0);

    /** surface view this renderer draws on */
    private GLSurfaceView glView;

    /**
     * Current model scale used by the flat paths; onSurfaceChanged, updateMatrices and the gesture
     * helpers overwrite it.
     */
    public float scaleX = 0.6f;

    public float scaleY = 0.6f;

    public float defaultScale = 0.6f;

	public float minScale = 0.1f;

	public float xOffset, yOffset, zOffset;

    public float xAngle, yAngle;

	/**
	 * Reference scale that the clamp and touch helpers measure zoom against; onSurfaceChanged
	 * always ends by setting baseScaleX to ratio / 2.
	 */
	public float baseScaleX = 0.60f;

	public float baseScaleY = 1.0f;

	// 0 uses a perspective projection, 1 a flat one
	public int viewMode = 1;

	/**
	 * Background color, applied in onSurfaceCreated and again before each frame is cleared.
	 */
	private final float clearRed = 0.2509f;
    private final float clearGreen = 0.2705f;
    private final float clearBlue = 0.3059f;
    private final float clearAlpha = 1.0f;

	/**
	 * Model transforms are applied fresh in each onDrawFrame, and computeMvpMatrix resets this
	 * matrix to identity after using it, so transforms do not pile up from frame to frame.
	 */
	final float[] modelMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	final float[] mvpMatrix = new float[16];

    /**
     * Surface width divided by height; it stays 0 until the first onSurfaceChanged, and
     * updateMatrices skips the frustum while it is 0.
     */
    private float ratio;
    private int frameWidth;
    private int frameHeight;

    float fieldOfView = 0;

    /**
     * When true, onSurfaceChanged forces the half-height fit and a centered pan.
     */
    private boolean lockedView = false;

    public void setViewMode(int viewMode){
		this.viewMode = viewMode;
    }

    public int getViewMode(){
		return viewMode;
    }

    public void setLockedView(boolean lockedView){
    	this.lockedView = lockedView;
    }

    /**
     * viewMode is set to 1 before updateMatrices, so in display mode 1 the flat branch sets the
     * base scales to 1.0, and scaleX/scaleY then take those base values.
     */
    public void reset(){
		viewMode = 1;

		updateMatrices();
		scaleX = baseScaleX;
		scaleY = baseScaleY;
		xOffset = yOffset = 0.0f;
		zOffset = 0.0f;

		setLockedView(true);
    }

    /**
     * Value 1 enables the viewMode choice between perspective and flat; any other value uses the
     * flat path with pan offsets.
     */
    private int displayMode = 0;

    public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
    }

    public int getDisplayMode(){
		return displayMode;
    }

    /**
     * Must run once per frame after the model transforms, because it leaves the model matrix at
     * identity and a second call would drop them.
     */
    public float[] computeMvpMatrix(){
		// Calculate the projection and view transformation
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
		Matrix.setIdentityM(modelMatrix, 0);
		return mvpMatrix;

    }

    /**
     * Create this renderer for the specified surface view
     * @param glView the gl surface view to handle gl context
     */
    public YuvFrameRenderer(GLSurfaceView glView) {
        super();

        this.glView = glView;
    }


    /**
     * The guard keeps an already initialized drawer from being set up again when the surface is
     * recreated.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // initialize drawer at the view port
        if(!yuvDrawer.isInitialized()) {
            yuvDrawer.initialize();
            createTexture();
        }

        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
    }

    int surfaceWidth = 0;
    int surfaceHeight = 0;

    @SuppressLint("NewApi")
	@Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {

        GLES20.glViewport(0, 0, width, height);

		surfaceWidth = width;
		surfaceHeight = height;

		// For example, 1920x1080 gives ratio 1.778, so outside display mode 1 scaleY is 0.5 and
		// scaleX is 0.889.
		ratio = (float) width / height;
		if (displayMode != 1) {
			scaleY = 0.5f;
			scaleX = ratio * scaleY;
		} else{
			if(viewMode == 1){
				scaleX = 1.0f;
				scaleY = 1.0f;
				baseScaleX = scaleX;
				baseScaleY = scaleY;

				yOffset = xOffset = 0.0f;
				zOffset = 0.0f;

				Matrix.setLookAtM(projectionMatrix, 0, 0, 0, 0, 0, 0, -2, 0, 1, 0);
			}
		}

		if (lockedView) {
			scaleY = 0.5f;
			scaleX = ratio * scaleY;
			yOffset = xOffset = 0.0f;
			zOffset = 0.0f;
		}

		// With ratio 1.778 this gives 0.889, the same width the half-height fit uses.
		baseScaleX = ratio / 2f;
		baseScaleY = scaleY;

		// The horizontal extent of -ratio to ratio matches the surface aspect so the image is not
		// stretched.
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 80);

		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.setIdentityM(mvpMatrix, 0);

		fieldOfView = 80;
		// The projection becomes a frustum followed by a push of -2 along z and a 4x scale.
		// updateMatrices rebuilds it the same way; the perspective view keeps its perspective one.
		Matrix.translateM(projectionMatrix, 0, 0, 0, -2);
		Matrix.scaleM(projectionMatrix, 0, 4, 4, 4);
		// The perspective view replaces the whole projection with an 80 degree field of view, near
		// plane 0.1 and far plane 100.
		if (displayMode == 1 && viewMode == 0) {
			Matrix.perspectiveM(projectionMatrix, 0, fieldOfView, ratio, 0.1f, 100);
		}

		Log.i("GLFrameRenderer", "onSurfaceChanged()  ratio: " + ratio
				+ " width: " + surfaceWidth + " height: " + surfaceHeight);
    }

    int zoomInitialized = 0;
    float zTranslation = 0;
	@SuppressLint("NewApi")
	public void updateMatrices(){
		if(displayMode == 1){
			if(viewMode == 0){
				if (zoomInitialized == 0) {
					scaleX = scaleY = baseScaleX = 1.50f;
					zoomInitialized = 1;
				} else {
					scaleX = scaleY = baseScaleX = 1.50f;
				}

				yAngle = xAngle = 0.0f;
				fieldOfView = 80;
				zTranslation = 0.0f;

				Matrix.perspectiveM(projectionMatrix, 0, fieldOfView, (float) surfaceWidth / (float) surfaceHeight,
						0.1f, 100);
			} else if(viewMode == 1){
				scaleX = 1.0f;
				scaleY = 1.0f;
				baseScaleX = scaleX;
				baseScaleY = scaleY;

				yOffset = xOffset = 0.0f;
				zOffset = 0.0f;

				Matrix.setLookAtM(projectionMatrix, 0, 0, 0, 0, 0, 0, -2, 0, 1, 0);
			}
		} else if (displayMode != 1){
			scaleY = 0.5f;
			scaleX = ratio * scaleY;
			baseScaleX = scaleX;
			baseScaleY = scaleY;
			fieldOfView = 80;
			if(ratio != 0){
				Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 80);
			}
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.setIdentityM(mvpMatrix, 0);
			Matrix.translateM(projectionMatrix, 0, 0, 0, -2);
			Matrix.scaleM(projectionMatrix, 0, 4, 4, 4);
		}
	}

    @SuppressLint("NewApi")
	public void zoom(float bias){
		if(bias > 0 && fieldOfView > 3){
			// For example, a positive bias takes 80 to 76 (80 - 4). A negative bias takes 80 to
			// 85.33, and no step rounds to nothing, so a deep zoom in can be zoomed out again.
			fieldOfView -= fieldOfView/20.0f;
		} else if(bias < 0 && fieldOfView < 170){
			fieldOfView += fieldOfView/15.0f;
		}

		if (bias == -80) {
			yAngle = xAngle = 0.0f;
			fieldOfView = 110;
		}

		// Above 80 degrees the image is pushed back; 110 gives (80 - 110) / 50 = -0.6.
		if (fieldOfView < 80) {
			zTranslation = 0.0f;
		} else{
			zTranslation = (80 - fieldOfView)/50.0f;
		}

		Matrix.perspectiveM(projectionMatrix, 0, fieldOfView, (float) surfaceWidth / (float) surfaceHeight,
				0.1f, 100);
	}
    
    @Override
    public void onDrawFrame(GL10 unused) {
    	frameLock.lock();
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if(yBuffer == null || uBuffer == null || vBuffer == null){
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


        	frameLock.unlock();
        	return;
        }

        ((Buffer) yBuffer).position(0);
        ((Buffer) uBuffer).position(0);
        ((Buffer) vBuffer).position(0);

        yuvDrawer.upload(yBuffer, uBuffer, vBuffer, frameWidth, frameHeight);

        // A z scale of 0 flattens the quad in the flat paths; the perspective path pushes back by
        // zTranslation and then applies the negated angles.
        if (displayMode == 1) {
        	if (viewMode == 0) {
        		Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, zTranslation);
        		// 피치, 요 적용
        		Matrix.rotateM(modelMatrix, 0, -yAngle, 1.0f, 0.0f, 0.0f);
        		Matrix.rotateM(modelMatrix, 0, -xAngle, 0.0f, 1.0f, 0.0f);
        	} else{
        		Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 0.0f);
        	}
        } else{
			Matrix.translateM(modelMatrix, 0, xOffset, yOffset, zOffset);
			Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 0.0f);
        }

		// The matrix must be set before drawing; computeMvpMatrix also resets the model matrix for
		// the next frame.
		GLES20.glUniformMatrix4fv(yuvDrawer.mvpLocation, 1, false, computeMvpMatrix(), 0);
		// draw scene with current yuv byte buffer
		if(displayMode == 1 && viewMode == 0){
			yuvDrawer.drawPerspective();
		} else{
			yuvDrawer.draw();
		}

        frameLock.unlock();
    }
    
    /**
     * Shared by the GL thread and the frame producer; update, uploadYuv and stop swap or fill
     * buffers only while holding it.
     */
    private Lock frameLock = new ReentrantLock();
    
    private ByteBuffer yBuffer, uBuffer, vBuffer;
    
    /**
     * Reallocates only for positive sizes that differ from the current ones, so repeated calls
     * with the same size keep the buffers. For example, 640x480 gives a 307200-byte Y plane and
     * 76800 bytes each for U and V.
     */
    public void update(int width, int height) {
    	frameLock.lock();
    	if (width > 0 && height > 0 && (width != frameWidth || height != frameHeight)) {
    		try {
    			frameWidth = width;
    			frameHeight = height;
    			
    			int yFrameSize = width * height;
    			int uvFrameSize = yFrameSize / 4;
    			
    			yBuffer = ByteBuffer.allocate(yFrameSize);
    			uBuffer = ByteBuffer.allocate(uvFrameSize);
    			vBuffer = ByteBuffer.allocate(uvFrameSize);

    			ySize = yFrameSize;
    			uvSize = uvFrameSize;

    			
    		} catch (Exception e) {
    		}
    	}
    	frameLock.unlock();
    }

    private int ySize = 0, uvSize = 0;
    
    /**
     * Copies exactly ySize and uvSize bytes. If the arrays are shorter or the buffers have not
     * been allocated, the catch drops the frame and no render is requested.
     */
    public void uploadYuv(byte[] y, byte[] u, byte[] v) {
    	frameLock.lock();

    	try {
			((Buffer) yBuffer).clear();
			((Buffer) uBuffer).clear();
			((Buffer) vBuffer).clear();

			// blank the first and last rows of each plane
			if(displayMode == 1) {
				// This writes into the caller's arrays: the top and bottom Y rows become 0 and the
				// matching chroma rows become 0x80, with chroma rows frameWidth / 2 wide and
				// frameHeight / 2 rows tall.
				for (int i = 0; i < frameWidth; i++) {
					y[i] = 0;
					y[frameWidth * (frameHeight - 1) + i] = 0;
				}

				for (int i = 0; i < frameWidth / 2; i++) {
					u[i] = (byte) 0x80;
					u[(frameWidth / 2) * (frameHeight / 2 - 1) + i] = (byte) 0x80;

					v[i] = (byte) 0x80;
					v[(frameWidth / 2) * (frameHeight / 2 - 1) + i] = (byte) 0x80;
				}
			}

			yBuffer.put(y, 0, ySize);
			uBuffer.put(u, 0, uvSize);
			vBuffer.put(v, 0, uvSize);

			// Schedules onDrawFrame, which resets each buffer's position because these puts leave
			// it at the end.
			glView.requestRender();
    	} catch (Exception e) {
    	}
    	
    	frameLock.unlock();
    }

    /**
     * Resetting the size to 0 makes the next update reallocate even for the same dimensions. The
     * render request lets onDrawFrame show the background only.
     */
    public void stop() {
    	frameLock.lock();

		if (yBuffer != null) {
			((Buffer) yBuffer).clear();
		}
		if (uBuffer != null) {
			((Buffer) uBuffer).clear();
		}
		if (vBuffer != null) {
			((Buffer) vBuffer).clear();
		}
        yBuffer = null;
        uBuffer = null;
        vBuffer = null;

    	frameWidth = 0;
    	frameHeight = 0;
    	
    	glView.requestRender();
        
    	frameLock.unlock();
    }
    
    /**
     * Any exception from the render request is printed and ignored.
     */
    public void requestRedraw() {
    	try {
			glView.requestRender();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Creates one external texture with linear filtering and edge clamping, and returns its id;
     * onSurfaceCreated calls it once when the drawer is first initialized.
     */
    private int createTexture() {
        int[] texture = new int[1];

        GLES20.glGenTextures(1,texture, 0);
        final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);
        return texture[0];
    }
    

    /**
     * Clamps against the scale after vy is applied, then applies it. For example, scaleY 1.5, base
     * 1.0 and vy 0.1 give ratio 0.4, so offsets are limited to ±0.2 and both scales drop to 1.4.
     */
    public void clampTranslation(YuvFrameRenderer renderer, float vx, float vy) {
    	float ratio = ((renderer.scaleY - vy) - renderer.baseScaleY) / renderer.baseScaleY;
		if (renderer.xOffset > 0) {
			if (renderer.xOffset > ratio / 2)
				renderer.xOffset = ratio / 2;
		} else if (renderer.xOffset < 0) {
			if (renderer.xOffset < (-ratio / 2))
				renderer.xOffset = (-ratio / 2);
		}
		if (renderer.yOffset > 0) {
			if (renderer.yOffset > ratio / 2)
				renderer.yOffset = ratio / 2;
		} else if (renderer.yOffset < 0) {
			if (renderer.yOffset < (-ratio / 2))
				renderer.yOffset = (-ratio / 2);
		}
		
		renderer.scaleX -= vy;
		renderer.scaleY -= vy;
	}

	/**
	 * The x offset is limited by the absolute scale gain over the base, and the y offset by half
	 * the relative gain.
	 */
	public void clampPosition(YuvFrameRenderer renderer, float vx, float vy) {
		float ratio = (renderer.scaleY - renderer.baseScaleY) / renderer.baseScaleY;
	    float clamp = renderer.scaleX - renderer.baseScaleX;
		if (renderer.xOffset > 0) {
			if (renderer.xOffset > clamp)
				renderer.xOffset = clamp;
		} else if (renderer.xOffset < 0) {
			if (renderer.xOffset < -clamp)
				renderer.xOffset = -clamp;
		}
		if (renderer.yOffset > 0) {
			if (renderer.yOffset > ratio / 2)
				renderer.yOffset = ratio / 2;
		} else if (renderer.yOffset < 0) {
			if (renderer.yOffset < (-ratio / 2))
				renderer.yOffset = (-ratio / 2);
		}
	}

	public void applyTouchDelta(YuvFrameRenderer renderer, float vx, float vy) {
		// For example, scaleY 2 with base 1 gives ratio 1, so the pan stays within ±0.5. At the
		// base scale ratio is 0, any step crosses the limit, and the offset snaps to 0 while the
		// angle does not change.
		float ratio = (renderer.scaleY - renderer.baseScaleY) / renderer.baseScaleY;
		// Each touch unit moves the pan by 0.002 and the angle by 0.1. For example, vx = 100
		// adds 0.2 to xOffset and 10 to xAngle.
		float upShift = renderer.xOffset + vx * 0.002f;
		upShift = Math.abs(upShift);

		if (vx > 0) {
			// When the step would cross the limit, the pan snaps to the limit and the angle is not
			// increased.
			if (upShift > ratio / 2) {
				renderer.xOffset = ratio / 2;
			} else {
				renderer.xOffset += vx * 0.002f;
				renderer.xAngle += vx * 0.1f;
			}
		} else if (vx < 0) {
			if (upShift > ratio / 2) {
				renderer.xOffset = (-ratio / 2);
			} else {
				renderer.xOffset += vx * 0.002f;
				renderer.xAngle += vx * 0.1f;
			}
		}

		// The vertical axis is inverted: a positive vy lowers yOffset.
		upShift = renderer.yOffset - vy * 0.002f;
		upShift = Math.abs(upShift);

		if (vy > 0) {
			if (upShift > ratio / 2) {
				renderer.yOffset = (-ratio / 2);
			} else {
				renderer.yOffset -= vy * 0.002f;
				renderer.yAngle += vy * 0.1f;
			}
		}

		if (vy < 0) {
			if (upShift > ratio / 2) {
				renderer.yOffset = ratio / 2;
			} else {
				renderer.yOffset -= vy * 0.002f;
				renderer.yAngle += vy * 0.1f;
			}
		}
	}


	/**
	 * The offsets move by the given xOff and yOff, and vx and vy only pick the direction and drive
	 * the angles at 0.1 per unit. The limits are the unhalved scale gains over the base.
	 */
	public void applyRotationDelta(YuvFrameRenderer renderer, float vx, float vy, float xOff, float yOff) {
		float ratio = (renderer.scaleX - renderer.baseScaleX);
		// 현재 각도에서 회전할 각도 delta 만큼 더해준다.
		float upShift = renderer.xOffset + xOff;
		upShift = Math.abs(upShift);

		if (vx > 0) {
			if (upShift > ratio) {
				renderer.xOffset = ratio;
			} else {
                // This equals 2 - baseScaleY / baseScaleX; for example, 0.889 and 0.5 give 1.4375.
                // The limit check above uses the unscaled xOff.
                float scale = (renderer.baseScaleX - renderer.baseScaleY)/renderer.baseScaleX + 1;
				renderer.xOffset += scale * xOff;
				renderer.xAngle += vx * 0.1f;
			}
		} else if (vx < 0) {
			if (upShift > ratio) {
				renderer.xOffset = -ratio;
			} else {
				LogUtils.i("devlog_20170823", "renderer.xOffset + vx = " + renderer.xOffset +"+"+ xOff);
                float scale = (renderer.baseScaleX - renderer.baseScaleY)/renderer.baseScaleX + 1;
                renderer.xOffset += scale * xOff;
				LogUtils.i("devlog_20170823", "renderer.xOffset = " + renderer.xOffset);
				renderer.xAngle += vx * 0.1f;
			}
		}

		LogUtils.i("devlog_20170815", "xOffset " + renderer.xOffset);

		ratio = renderer.scaleY - renderer.baseScaleY;

		LogUtils.i("devlog_20170816", "yOffset " + renderer.yOffset);
		// The vertical axis is inverted, so the offset moves by -yOff, as in applyTouchDelta.
		upShift = Math.abs(renderer.yOffset - yOff);
		LogUtils.i("devlog_20170816", "upShift " + upShift + "|| " + ratio);

		if (vy > 0) {
			if (upShift > ratio) {
				renderer.yOffset = -ratio;
			} else {
				renderer.yOffset -= yOff;
				renderer.yAngle += vy * 0.1f;
			}
		}

		if (vy < 0) {
			if (upShift > ratio) {
				renderer.yOffset = ratio;
			} else {
				renderer.yOffset -= yOff;
				renderer.yAngle += vy * 0.1f;
			}
		}
		LogUtils.i("devlog_20170815", "(x,y,z) (" +renderer.xOffset+","+ renderer.yOffset+","+ renderer.zOffset+")");
	}

}
