// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the render layer. addView puts a TextureView,
// sized by GSYVideoType's show type and the video size, into the container and hands its surface to the
// surface listener. GL effects, matrices and custom renderers are not drawn here.
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

public class GSYRenderView {
    public void addView(Context context, ViewGroup textureViewContainer, int rotate,
                        IGSYSurfaceListener surfaceListener,
                        MeasureHelper.MeasureFormVideoParamsListener videoParamsListener,
                        Object effectFilter, float[] transform, Object customRender, int renderMode) {
        TextureView view = new TextureView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
                int vw = videoParamsListener.getCurrentVideoWidth(), vh = videoParamsListener.getCurrentVideoHeight();
                int type = GSYVideoType.getShowType();
                // The library also has show types such as 4:3 and 18:9; here any type other than
                // these four fits the whole video at its own aspect.
                if (type == GSYVideoType.SCREEN_TYPE_16_9) {
                    vw = 16;
                    vh = 9;
                }
                if (type != GSYVideoType.SCREEN_MATCH_FULL && vw > 0 && vh > 0 && w > 0 && h > 0) {
                    // A video wider than the box fits by width, or fills (SCREEN_TYPE_FULL) by height.
                    if (((long) vw * h > (long) vh * w) != (type == GSYVideoType.SCREEN_TYPE_FULL)) h = (int) ((long) w * vh / vw);
                    else w = (int) ((long) h * vw / vh);
                }
                setMeasuredDimension(w, h);
            }
        };
        view.setRotation(rotate);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface mSurface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mSurface = new Surface(texture);
                surfaceListener.onSurfaceAvailable(mSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                surfaceListener.onSurfaceDestroyed(mSurface);
                mSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
        });
        textureViewContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
