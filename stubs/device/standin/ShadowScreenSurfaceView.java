/*
 * Stand-in for the screen behind a SurfaceView, which Robolectric has not got: a shadow whose
 * holder has a Surface and a Canvas over a Bitmap of the view's size, which one thread at a time
 * holds from lockCanvas to unlockCanvasAndPost, as on Android, keeps the last frame posted,
 * and calls surfaceCreated and surfaceChanged with that size once the view is laid out, as Android
 * does. It follows the view's activity as Android does: when the activity stops (its window is
 * hidden) the holder calls surfaceDestroyed and gives no Canvas until the activity starts again,
 * then surfaceCreated and surfaceChanged with the view's size. Robolectric leaves the window's
 * visibility alone on stop, so the activity's lifecycle callbacks tell it.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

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
            ((Activity) view.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityStarted(Activity activity) {
                    holder.show(view.getWidth(), view.getHeight());
                }

                public void onActivityStopped(Activity activity) {
                    holder.hide();
                }

                public void onActivityCreated(Activity activity, Bundle state) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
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
        private boolean hidden;
        /** Held from lockCanvas to unlockCanvasAndPost, as Android's surface lock is. */
        private final ReentrantLock surfaceLock = new ReentrantLock();

        void hide() {
            hidden = true;
            if (drawing != null) {
                for (Callback callback : getCallbacks().toArray(new Callback[0])) {
                    callback.surfaceDestroyed(this);
                }
                surfaceLock.lock();
                drawing = null;
                surfaceLock.unlock();
            }
        }

        void show(int w, int h) {
            hidden = false;
            resize(w, h);
        }

        void resize(int w, int h) {
            if (hidden || w <= 0 || h <= 0 || drawing != null && drawing.getWidth() == w && drawing.getHeight() == h) {
                return;
            }
            boolean created = drawing != null;
            surfaceLock.lock();
            drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            surfaceLock.unlock();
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
        public Canvas lockCanvas() {
            surfaceLock.lock();
            if (drawing == null) {
                surfaceLock.unlock();
                return null;
            }
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
            surfaceLock.unlock();
        }
    }
}
