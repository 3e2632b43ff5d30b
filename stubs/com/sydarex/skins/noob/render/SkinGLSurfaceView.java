// Stand-in for the app's 3D skin renderer, which is not rebuilt here: the view only hands the
// renderer on to GLSurfaceView.
package com.sydarex.skins.noob.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class SkinGLSurfaceView extends GLSurfaceView {
    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer, float density) {
        super.setRenderer(renderer);
    }
}
