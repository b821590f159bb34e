/*
 * Opens PreviewActivity the way the camera screen's gallery button does, over three copies of one
 * photo whose modification times lie a minute apart, then pages, deletes and shares through it.
 * Each test checks the "position/count" label, the gallery's selection, the files left or the
 * intents started. idle runs the main looper in 10 ms steps of simulated time, so the hide timer
 * and the gallery's fling animation proceed as on a device. The last test drives AsyncImageLoader
 * directly to check its downscaling and that it starts again after stopping.
 */
package com.cyrilin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrilin.camera.view.SingleStepGallery;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import standin.ShadowPhotoCamera;
import standin.ShadowScreenSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPhotoCamera.class, ShadowScreenSurfaceView.class}, qualifiers = "w800dp-h480dp-land-mdpi")
public class PreviewActivityTest {
    // The folder the camera saves pictures in and the gallery lists.
    private final File folder = new File(Environment.getExternalStorageDirectory(), Constant.PIC_FOLDER);
    private PreviewActivity activity;

    // Mounted storage with free space lets the camera screen in openGallery start normally; c.jpg,
    // modified last, must come first in a newest-first gallery.
    @Before
    public void savePictures() throws Exception {
        ShadowPhotoCamera.photo = new File("src/test/resources/face_swapped.jpg");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        folder.mkdirs();
        String[] names = {"a.jpg", "b.jpg", "c.jpg"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            Files.copy(ShadowPhotoCamera.photo.toPath(), file.toPath());
            // a, b and c get 1000000000000 ms plus 0, 60000 and 120000, so c is newest and a
            // oldest.
            file.setLastModified(1000000000000L + i * 60000);
        }
    }

    @After
    public void stopLoader() {
        if (activity != null) {
            activity.finish();
        }
    }

    /** Opens the gallery the way the camera screen's gallery button does. */
    private void openGallery() {
        ActivityController<HalloweenCamera> camera = Robolectric.buildActivity(HalloweenCamera.class).setup();
        // Clicking preview starts PreviewActivity and finishes the camera screen; that intent is
        // then used to build PreviewActivity.
        camera.get().findViewById(R.id.preview).performClick();
        Intent intent = shadowOf(camera.get()).getNextStartedActivity();
        assertTrue(camera.get().isFinishing());
        camera.pause();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idle();
    }

    private void idle() {
        idle(1);
    }

    /** Simulated seconds, the clock moving on after each task: the gallery's fling reposts itself. */
    private void idle(int seconds) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 100 steps per second, each running at most one due task and then moving the clock 10 ms,
        // so idle(6) is 600 steps and 6 s of simulated time; a task posted for later waits until
        // the clock reaches it.
        for (int i = 0; i < 100 * seconds; i++) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.image_pos)).getText().toString();
    }

    private SingleStepGallery gallery() {
        return activity.findViewById(R.id.gallery);
    }

    private void fling(float velocityX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0);
        // The up event lies velocityX / 50 pixels from the down, e.g. 400 - 8000 / 50 = 240 for
        // -8000. SingleStepGallery turns a negative velocity into DPAD_RIGHT, the next picture,
        // and a positive one into the previous.
        MotionEvent up = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 400 + velocityX / 50, 240, 0);
        gallery().onFling(down, up, velocityX, 0);
        // One second lets the gallery's step animation and the label update finish.
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void galleryPagesNewestFirst() throws Exception {
        openGallery();
        View footer = activity.findViewById(R.id.footer_organize);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Newest first: c.jpg holds position 0, and the label counts from 1.
        assertEquals("1/3", label());
        assertEquals("c.jpg", ((ImageAdapter) gallery().getAdapter()).mPath.get(0));
        ImageView image = gallery().getSelectedView().findViewById(R.id.image);
        ProgressBar bar = gallery().getSelectedView().findViewById(R.id.progress_large);
        // Waits for the background loader: the image shows and the progress bar goes once the
        // picture is decoded.
        for (int i = 0; i < 100 && image.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        fling(-8000);
        assertEquals("2/3", label());
        fling(8000);
        assertEquals("1/3", label());
        click(R.id.image_last);
        assertEquals("3/3", label());
        click(R.id.image_first);
        assertEquals("1/3", label());

        // Six untouched seconds hide the footer; a tap on the gallery shows it, it is still there
        // four seconds later, and the close button hides it.
        idle(6);
        assertEquals(View.GONE, footer.getVisibility());
        long now = SystemClock.uptimeMillis();
        gallery().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
        gallery().onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 400, 240, 0));
        assertEquals(View.VISIBLE, footer.getVisibility());
        idle(4);
        assertEquals(View.VISIBLE, footer.getVisibility());
        click(R.id.button_close);
        assertEquals(View.GONE, footer.getVisibility());

        // Back returns to the camera screen with an explicit intent.
        activity.onBackPressed();
        assertEquals(HalloweenCamera.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesShownPicture() {
        openGallery();
        // The shown picture, c.jpg, leaves both the disk and the adapter, and the label then shows
        // the next picture as 1/2.
        click(R.id.button_delete);
        assertFalse(new File(folder, "c.jpg").exists());
        assertEquals(2, gallery().getCount());
        assertEquals("1/2", label());
        click(R.id.button_delete);
        assertEquals("1/1", label());
        click(R.id.button_delete);
        assertEquals("0/0", label());
        assertEquals(0, folder.list().length);
        // A delete with nothing left changes nothing, and the label stays 0/0.
        click(R.id.button_delete);
        assertEquals("0/0", label());
    }

    @Test
    public void selectionAfterDelete() {
        openGallery();
        fling(-8000);
        // b is selected at position 1 of [c, b, a]; after its deletion a sits at position 1 of [c,
        // a].
        click(R.id.button_delete);
        // A middle picture, reached moving forward: the next one takes its place.
        assertFalse(new File(folder, "b.jpg").exists());
        assertEquals("2/2", label());
        assertEquals(1, gallery().getSelectedItemPosition());
        click(R.id.button_delete);
        // The last picture: the selection moves back one.
        assertFalse(new File(folder, "a.jpg").exists());
        assertEquals("1/1", label());
        assertEquals(0, gallery().getSelectedItemPosition());
    }

    @Test
    public void shareStartsChooserWithPicture() {
        openGallery();
        click(R.id.button_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent for a JPEG, with a stream Uri for the picture.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void loaderDownscalesByPowersOfTwo() throws Exception {
        openGallery();
        String path = new File(folder, "a.jpg").getPath();
        ImageView image = new ImageView(activity);
        image.setTag(path);
        AsyncImageLoader loader = new AsyncImageLoader(100, 255, false);
        loader.DisplayImage(path, activity, image, new ProgressBar(activity));
        // Polls up to 100 times, 20 ms apart, running the main looper each time, until the
        // drawable is set.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        loader.stopThread();
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // 320 wide: halving to 160 stays at 100 or more, halving again would not.
        assertEquals(160, bitmap.getWidth());

        // A request after the loader has stopped starts it again.
        loader.imageLoaderThread.join(2000);
        // The thread has ended, up to 2 s after stopThread, before this second request, which must
        // still bring a drawable.
        ImageView again = new ImageView(activity);
        again.setTag(path);
        loader.DisplayImage(path, activity, again, new ProgressBar(activity));
        for (int i = 0; i < 100 && again.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        loader.stopThread();
        assertNotNull(again.getDrawable());
    }
}
