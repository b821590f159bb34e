/*
 * The start: plays Android's part and no more. It mounts external storage with free space, shows
 * the camera stand-in the photo named by -Dcamera.photo, launches HalloweenCamera on an 800x480
 * landscape screen, lets the preview run until frames have been drawn, and writes the screen (the
 * surface's last frame under the activity's views) to target/screen.png.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cyrilin.camera.HalloweenCamera;
import com.cyrilin.camera.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPhotoCamera.class, ShadowScreenSurfaceView.class}, qualifiers = "w800dp-h480dp-land-mdpi")
public class StartCamera {

    @Test
    public void start() throws Exception {
        ShadowPhotoCamera.photo = new File(System.getProperty("camera.photo"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        HalloweenCamera activity = Robolectric.setupActivity(HalloweenCamera.class);
        View camera = activity.findViewById(R.id.camera);
        ShadowScreenSurfaceView screen = Shadow.extract(camera);
        for (int i = 0; i < 30 && screen.lastFrame() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Thread.sleep(500);

        View content = activity.findViewById(android.R.id.content);
        Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        content.draw(canvas);
        Paint under = new Paint();
        under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(screen.lastFrame(), camera.getLeft(), camera.getTop(), under);
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER);
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out);
    }
}
