/*
 * Stand-in for the screen behind a SurfaceView, which Robolectric has not got: a shadow whose
 * holder has a Surface and a Canvas over a Bitmap of the view's size, keeps the last frame posted,
 * and calls surfaceCreated and surfaceChanged with that size once the view is laid out, as Android
 * does.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {

    @RealObject private SurfaceView view;
    private ScreenHolder holder;

    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new ScreenHolder();
            view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> holder.resize(r - l, b - t));
        }
        return holder;
    }

    /** The last frame posted to the surface, or null before the first. */
    public Bitmap lastFrame() {
        return holder == null ? null : holder.posted;
    }

    private static class ScreenHolder extends FakeSurfaceHolder {
        private final Surface surface = ReflectionHelpers.callConstructor(Surface.class);
        private Bitmap drawing;
        private volatile Bitmap posted;

        void resize(int w, int h) {
            if (w <= 0 || h <= 0 || drawing != null && drawing.getWidth() == w && drawing.getHeight() == h) {
                return;
            }
            boolean created = drawing != null;
            synchronized (this) {
                drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            for (Callback callback : getCallbacks().toArray(new Callback[0])) {
                if (!created) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
            }
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public synchronized Canvas lockCanvas() {
            return drawing == null ? null : new Canvas(drawing);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
