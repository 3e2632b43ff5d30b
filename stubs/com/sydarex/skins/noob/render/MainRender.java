// Stand-in for the app's 3D skin renderer, which is not rebuilt here: it keeps the texture and
// the character's running state, and its drawing only clears the frame.
package com.sydarex.skins.noob.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainRender implements GLSurfaceView.Renderer {
    public final Character mCharacter = new Character();
    private Bitmap texture;

    public MainRender(Context context, int defaultTexture, boolean extras) {
    }

    public void updateTextureExtras(Bitmap bitmap) {
        texture = bitmap;
    }

    public Bitmap getTexture() {
        return texture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public static class Character {
        private boolean running;

        public void SetRunning(boolean running) {
            this.running = running;
        }

        public boolean isRunning() {
            return running;
        }
    }
}
