/*
 * Drives HalloweenCamera under Robolectric on an 800x480 mdpi landscape screen, with
 * ShadowPhotoCamera posting a photo file's frames to the main looper every 100 ms and
 * ShadowScreenSurfaceView keeping the last frame the view posts. Each test calls start to pick the
 * photo and storage state and build the activity. It then clicks buttons, chooses dialog rows or
 * taps, and checks visibility, toasts, static effect state, camera parameters, saved files or
 * pixels of drawn frames. nextFrame, workers and tap let the drawing thread and posted tasks catch
 * up before any assertion.
 */
package com.cyrilin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowPhotoCamera;
import standin.ShadowScreenSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPhotoCamera.class, ShadowScreenSurfaceView.class}, qualifiers = "w800dp-h480dp-land-mdpi")
public class HalloweenCameraTest {
    // A pixel counts as masked when it matches one of these five colours within the given
    // tolerance per channel; alpha is not compared.
    static final int[] MASKS = {0xFF808080, 0xFFFF8000, 0xFF202020, 0xFF2040FF, 0xFF20C020};

    // Replaced by each start, and set to null once a test has destroyed its activity so
    // closeCamera leaves it alone.
    private ActivityController<HalloweenCamera> controller;
    private HalloweenCamera activity;
    private CameraView view;

    // Two clicks of head_size go from 0.1 back to this 0.3 in headSizeTogglesSingleAndGroup, so
    // every test begins in single-face mode.
    @Before
    public void freshProcess() {
        // A new process starts with the static state that onBackPressed's exit tears down.
        HalloweenCamera.mMinFaceSize = 0.3f;
        HalloweenCamera.isPressed = false;
    }

    @After
    public void closeCamera() {
        if (controller != null) {
            controller.pause();
        }
    }

    // What the activity reads while it is set up comes first: ShadowPhotoCamera builds its frames
    // from photo in startPreview, and the toasts in storageHints depend on the mounted state and
    // on freeBlocks out of 100000 total blocks (100 brings not_enough_space). A second call in one
    // test pauses the earlier activity before building the next.
    private void start(String photo, String storage, int freeBlocks) {
        ShadowPhotoCamera.photo = new File("src/test/resources/" + photo);
        ShadowEnvironment.setExternalStorageState(storage);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeBlocks, freeBlocks);
        if (controller != null) {
            controller.pause();
        }
        controller = Robolectric.buildActivity(HalloweenCamera.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.camera);
    }

    private void start(String photo) {
        start(photo, Environment.MEDIA_MOUNTED, 100000);
    }

    /** A frame drawn wholly after the call. */
    private Bitmap nextFrame() throws Exception {
        // Waits for two new posted frames in turn: the first may come from a camera frame that
        // arrived before the call, so only the second is surely drawn wholly afterwards. Each wait
        // runs the main looper, where preview frames are delivered, and sleeps 20 ms, up to 200
        // times (about four seconds); lastFrame holds a new copy per post, so a changed reference
        // means a new frame.
        ShadowScreenSurfaceView screen = Shadow.extract(view);
        for (int n = 0; n < 2; n++) {
            Bitmap old = screen.lastFrame();
            for (int i = 0; i < 200 && (screen.lastFrame() == old); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotSame(old, screen.lastFrame());
        }
        return screen.lastFrame();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean near(int pixel, int color, int tolerance) {
        // Each of red, green and blue must lie within tolerance; for example 0xFF867C80 is near
        // 0xFF808080 at 8 (differences 6, 4 and 0), while a red difference of 9 already fails.
        return Math.abs(Color.red(pixel) - Color.red(color)) <= tolerance
                && Math.abs(Color.green(pixel) - Color.green(color)) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= tolerance;
    }

    static boolean isMask(int pixel, int tolerance) {
        for (int mask : MASKS) {
            if (near(pixel, mask, tolerance)) {
                return true;
            }
        }
        return false;
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the screen centre (400, 240), then 400 ms of simulated time
        // so the tasks the tap posts have run.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 400, 240, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The threads that wait for the view's frames or its lock, once that count is reached. */
    private int workers(int expected) throws InterruptedException {
        // Starts at -1 so the loop polls at least once even when expected is 0.
        int n = -1;
        for (int i = 0; i < 100 && n != expected; i++) {
            Thread.sleep(20);
            n = 0;
            // Counts threads whose blocking lock is the view's monitor, waiting in view.wait() or
            // blocked entering a block synchronized on view. Polls every 20 ms, at most 100 times,
            // and returns the last count, so a mismatch shows in the caller's assertion.
            for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
                LockInfo lock = info.getLockInfo();
                n += lock != null && lock.getIdentityHashCode() == System.identityHashCode(view) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void startShowsQuarterButtonsThatHide() {
        start("face_swapped.jpg");
        // Each row is a button id and its expected left and top; at mdpi on 800x480 each quarter
        // is 400x240 pixels.
        int[][] quarters = {{R.id.head_size, 0, 0}, {R.id.scene_model, 0, 240}, {R.id.style, 400, 0}, {R.id.preview, 400, 240}};
        for (int[] q : quarters) {
            View button = activity.findViewById(q[0]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(400, button.getWidth());
            assertEquals(240, button.getHeight());
            assertEquals(q[1], button.getLeft());
            assertEquals(q[2], button.getTop());
        }
        // Five seconds without a touch hide all four buttons; a tap shows them again and three
        // more seconds hide them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        for (int[] q : quarters) {
            assertEquals(View.GONE, activity.findViewById(q[0]).getVisibility());
        }
        tap();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.style).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, activity.findViewById(R.id.style).getVisibility());
    }

    @Test
    public void storageHints() {
        // Each start reads the storage state anew, so a removed card and one still being checked
        // give different toasts.
        start("face_swapped.jpg", Environment.MEDIA_REMOVED, 100000);
        assertEquals(activity.getString(R.string.no_storage), ShadowToast.getTextOfLatestToast());
        start("face_swapped.jpg", Environment.MEDIA_CHECKING, 100000);
        assertEquals(activity.getString(R.string.preparing_sd), ShadowToast.getTextOfLatestToast());

        start("face_swapped.jpg", Environment.MEDIA_MOUNTED, 100);
        assertEquals(activity.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.take_picture);
        assertEquals(activity.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), Constant.PIC_FOLDER).list().length);
    }

    @Test
    public void previewDrawsMaskOverFace() throws Exception {
        start("face_swapped.jpg");
        Bitmap frame = nextFrame();
        assertEquals(640, frame.getWidth());
        assertEquals(480, frame.getHeight());
        // A 640x480 preview centred on the 800-wide screen leaves (800 - 640) / 2 = 80 pixels on
        // its left.
        assertEquals(80, view.getLeft());
        // (312, 205) lies on the face of face_swapped.jpg; (20, 460), near the bottom-left corner,
        // does not.
        assertTrue(isMask(frame.getPixel(312, 205), 8));
        assertFalse(isMask(frame.getPixel(20, 460), 8));
    }

    @Test
    public void stoppedAndStartedAgainDrawsNewFrames() throws Exception {
        start("face_swapped.jpg");
        nextFrame();
        controller.pause().stop();
        // Lets the timer and drawing threads run while the surface is gone.
        Thread.sleep(200);
        controller.restart().start().resume();
        Bitmap frame = nextFrame();
        assertTrue(isMask(frame.getPixel(312, 205), 8));

        // One drawing thread however often the preview restarts, and none once the screen is gone.
        controller.pause().resume();
        // Reports the size the surface already has, as a second change while the preview runs;
        // this must not add a drawing thread.
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        nextFrame();
        controller.pause();
        // After pause exactly one thread waits on or for the view's lock; after destroy none does.
        assertEquals(1, workers(1));
        controller.stop().destroy();
        controller = null;
        assertEquals(0, workers(0));
    }

    @Test
    public void processFrameFindsFacesOnly() throws Exception {
        start("face_swapped.jpg");
        nextFrame();
        File photo = ShadowPhotoCamera.photo;
        ImageFace image;
        ImageFace none;
        // Under the view's lock, as run() calls it, so the drawing thread leaves the buffers alone.
        synchronized (view) {
            // ShadowPhotoCamera.frame gives the 640x480 NV21 layout a preview callback receives,
            // so processFrame sees what the camera would deliver.
            image = view.processFrame(ShadowPhotoCamera.frame(photo, 640, 480));
            none = view.processFrame(ShadowPhotoCamera.frame(new File("src/test/resources/no_face.jpg"), 640, 480));
        }
        assertEquals(640, image.getBitmap().getWidth());
        assertEquals(480, image.getBitmap().getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), 640, 480, true);
        // Colour decoded from NV21 differs from the scaled photo by rounding and by the half-size
        // chroma, hence a tolerance of 12 per channel.
        assertTrue(near(image.getBitmap().getPixel(312, 205), scaled.getPixel(312, 205), 12));
        assertEquals(1, image.getFaces().size());
        assertTrue(image.getFaces().get(0).contains(new Point(312, 205)));

        // no_face.jpg yields an ImageFace with an empty face list rather than null.
        assertTrue(none.getFaces().isEmpty());
    }

    @Test
    public void headSizeTogglesSingleAndGroup() {
        start("face_swapped.jpg");
        View head = activity.findViewById(R.id.head_size);
        // The first click switches to group mode (0.1 and the group icon), the second back to
        // single (0.3 and the single icon).
        click(R.id.head_size);
        assertEquals(0.1f, HalloweenCamera.mMinFaceSize, 0f);
        assertEquals(R.drawable.group_icon, shadowOf(head.getBackground()).getCreatedFromResId());
        click(R.id.head_size);
        assertEquals(0.3f, HalloweenCamera.mMinFaceSize, 0f);
        assertEquals(R.drawable.single_icon, shadowOf(head.getBackground()).getCreatedFromResId());
    }

    @Test
    public void singleMasksFirstFaceGroupMasksEvery() throws Exception {
        start("facereg.jpg");
        // Centres of the four faces in facereg.jpg, in the 640x480 frame's coordinates.
        int[][] centres = {{157, 108}, {488, 108}, {166, 342}, {467, 336}};
        Bitmap single = nextFrame();
        // OpenCV's detection runs in parallel, so which face comes first varies.
        int masked = 0;
        for (int[] c : centres) {
            masked += isMask(single.getPixel(c[0], c[1]), 8) ? 1 : 0;
        }
        // Single mode masks exactly one of the four; group mode masks all of them.
        assertEquals(1, masked);
        click(R.id.head_size);
        Bitmap group = nextFrame();
        for (int[] c : centres) {
            assertTrue(isMask(group.getPixel(c[0], c[1]), 8));
        }
    }

    @Test
    public void farAwaySkipsCosmeticsOnFacesWiderThanFortyPercent() throws Exception {
        start("face_close.jpg");
        click(R.id.style);
        choose(EffectDialog.FRAME);
        // The centre pixel of face_close.jpg with the frame effect serves as the bare face to
        // compare the cosmetics effect against.
        int bare = nextFrame().getPixel(320, 240);
        click(R.id.style);
        choose(EffectDialog.FACE);
        int near = nextFrame().getPixel(320, 240);
        click(R.id.head_size);
        int far = nextFrame().getPixel(320, 240);
        // In single mode cosmetics change the face by more than 20 in some channel; after the
        // switch to group mode the close face stays within 2 of bare.
        assertFalse(near(near, bare, 20));
        assertTrue(near(far, bare, 2));
    }

    @Test
    public void effectDialogLoadsOverlaysAndFrame() {
        start("face_swapped.jpg");
        click(R.id.style);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Rows 0 to 3 in order, each checked for its label and for the drawable resource behind
        // its icon.
        String[] names = {"Masks", "Cosmetics", "Ghosts", "Frame"};
        int[] icons = {R.drawable.mask_icon, R.drawable.face_icon, R.drawable.ghost_icon, R.drawable.house_icon};
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.effect_des)).getText().toString());
            assertEquals(icons[i], shadowOf(row.findViewById(R.id.effect_icon).getBackground()).getCreatedFromResId());
        }
        ImageView frame = activity.findViewById(R.id.frame);
        choose(EffectDialog.FRAME);
        assertEquals(View.VISIBLE, frame.getVisibility());
        Bitmap house = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        assertEquals(640, house.getWidth());
        assertEquals(480, house.getHeight());
        // One frame overlay is loaded, and its bitmap matches the 640x480 preview.
        assertEquals(1, CameraViewBase.frames.size());

        click(R.id.style);
        choose(EffectDialog.MASK);
        // Choosing masks hides the frame view again, sets mode 0 and loads five masks.
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, CameraViewBase.mMode);
        assertEquals(5, CameraViewBase.masks.size());
        click(R.id.style);
        choose(EffectDialog.FACE);
        assertEquals(5, CameraViewBase.fakeFaces.size());
        click(R.id.style);
        choose(EffectDialog.BODY);
        assertEquals(3, CameraViewBase.ghosts.size());
        assertTrue(CameraViewBase.idStart < 3);
    }

    @Test
    public void sceneDialogSetsCameraParameters() {
        start("face_swapped.jpg");
        click(R.id.scene_model);
        choose(SceneDialog.SCENE_BLACK_WHITE);
        // Read once and checked again after the night scene, so the second choice must show in
        // this same object; its allowed values come from ShadowPhotoCamera's lists.
        Camera.Parameters parameters = view.mCamera.getParameters();
        assertEquals(Camera.Parameters.EFFECT_MONO, parameters.getColorEffect());
        click(R.id.scene_model);
        choose(SceneDialog.SCENE_NIGHT);
        assertEquals(Camera.Parameters.SCENE_MODE_NIGHT, parameters.getSceneMode());
        assertEquals(Camera.Parameters.EFFECT_NONE, parameters.getColorEffect());
    }

    @Test
    public void takePictureSavesMaskedPicture() throws Exception {
        start("face_swapped.jpg");
        nextFrame();
        // ShadowPhotoCamera.takePicture stops the frames and hands the photo's bytes to the jpeg
        // callback, which writes one file under Constant.PIC_FOLDER.
        click(R.id.take_picture);
        File[] saved = new File(Environment.getExternalStorageDirectory(), Constant.PIC_FOLDER).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // 312 * 160 / 640 = 78 and 205 * 160 / 480 = 68.3 give the pixel checked next; a tolerance
        // of 40 allows for JPEG loss.
        assertEquals(160, picture.getWidth());
        // The face centre (312, 205) of the 640x480 preview, mapped to the 160x160 picture.
        assertTrue(isMask(picture.getPixel(78, 68), 40));
        assertFalse(isMask(picture.getPixel(5, 155), 40));
        assertTrue(shadowOf(view.mCamera).isPreviewing());
    }
}
