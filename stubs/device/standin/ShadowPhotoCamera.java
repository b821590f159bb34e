/*
 * Stand-in for the camera device, which a JVM has not got: a Robolectric shadow of
 * android.hardware.Camera that sees one photo file. While previewing, a timer thread every 100 ms
 * posts an NV21 frame of that photo, scaled to the preview size, to the main looper, where the
 * camera was opened; there, as on Android, the preview callback set at that time gets it, unless by
 * then the preview was stopped or released or the callback was cleared. takePicture stops the
 * frames, as a device does, then calls the shutter callback and the jpeg callback with the photo
 * file's bytes. Its parameters list the colour effects, white balances and scene modes that the
 * scene dialog sets.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {

    /** The photo the camera sees; set by whoever plays Android's part. */
    public static File photo;

    @RealObject private Camera camera;
    private volatile Camera.PreviewCallback callback;
    /** The running preview's timer thread, or null. */
    private volatile Thread frames;

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("effect-values", "none,mono");
        parameters.set("whitebalance-values", "auto,daylight");
        parameters.set("scene-mode-values", "auto,night,party,candlelight");
        return parameters;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        callback = cb;
        super.setPreviewCallback(cb);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        stopFrames();
        Camera.Size size = getParameters().getPreviewSize();
        byte[] nv21 = frame(photo, size.width, size.height);
        Handler main = new Handler(Looper.getMainLooper());
        frames = new Thread(() -> {
            Thread self = Thread.currentThread();
            try {
                while (!Thread.interrupted()) {
                    main.post(() -> {
                        Camera.PreviewCallback cb = callback;
                        if (frames == self && cb != null) {
                            cb.onPreviewFrame(nv21, camera);
                        }
                    });
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        });
        frames.start();
    }

    @Implementation
    protected void stopPreview() {
        stopFrames();
        super.stopPreview();
    }

    @Implementation
    protected void release() {
        stopFrames();
        super.release();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        stopFrames();
        byte[] data;
        try {
            data = Files.readAllBytes(photo.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // A device calls back on one thread: taken under the preview callback's lock, the frame
        // that callback may still be handling is finished first.
        Object lock = callback == null ? this : callback;
        synchronized (lock) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, camera);
            }
        }
    }

    private void stopFrames() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
    }

    /**
     * The photo scaled to w x h as an NV21 frame: a full luminance plane, then V and U interleaved
     * at half size.
     */
    public static byte[] frame(File photo, int w, int h) {
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), w, h, true);
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 255;
                int g = (c >> 8) & 255;
                int b = c & 255;
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int vu = w * h + (y / 2) * w + x;
                    out[vu] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[vu + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }
}
