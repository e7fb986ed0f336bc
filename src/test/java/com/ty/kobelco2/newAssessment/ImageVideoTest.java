/*
 * Shared helpers and tests for the assessment screen's photo and video tab, driven through
 * Robolectric. BaseInfoAndAssessItemsTest also uses start, tapPlan, idle and clickDialog. A test
 * logs in, opens a plan, switches to the tab, taps slots, answers permission requests and hands
 * activity results back to the assessment by hand. Camera, album, viewer and recorder screens are
 * either followed through AppDriver or built from the intent the assessment started. Stored paths
 * are read straight from picture_video_table for the open plan.
 */
package com.ty.kobelco2.newAssessment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.newAssessment.imageVideo.acitivty.MyCameraActivity;
import com.ty.kobelco2.newAssessment.imageVideo.acitivty.MyVideo1;
import com.ty.kobelco2.newAssessment.imageVideo.acitivty.MyVideoPlayerActivity;
import com.ty.kobelco2.newAssessment.newAassessment.activity.NewAssessmentActivity;
import com.ty.kobelco2.newAssessment.utils.ImageShowActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.imageSelect.imageloader.ImageSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** J9: the 27 photo slots (camera, album, viewer, delete) and the video slot. */
@RunWith(RobolectricTestRunner.class)
public class ImageVideoTest {

    @Before
    public void setUp() {
        // Each test here also begins from AppDriver.reset(), which start() builds on with a splash
        // and login.
        AppDriver.reset();
    }

    /** The splash (permissions granted: it makes the tables), the login, the main screen. */
    static MainActivity start() throws Exception {
        AppDriver.splash();
        return AppDriver.login("zhangsan", "123456");
    }

    /** Taps a plan in the plan list and opens the assessment screen it starts. */
    static ActivityController<NewAssessmentActivity> tapPlan(MainActivity main, int position) {
        ListView plans = main.findViewById(R.id.lv_plan);
        // The plan list may have no rows yet when the main screen appears, so this waits for a row
        // at the position. The click's intent must target the assessment screen.
        assertTrue(AppDriver.waitFor(() -> plans.getChildCount() > position));
        plans.performItemClick(plans.getChildAt(position), position, position);
        Intent intent = AppDriver.nextScreen();
        assertEquals(NewAssessmentActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and the visible step. Each call builds a new
        // instance, which is how tests reopen a saved plan.
        return Robolectric.buildActivity(NewAssessmentActivity.class, intent).setup();
    }

    static GridView photoTab(NewAssessmentActivity assessment) {
        // Idling lets the tab switch finish before gv_video, the photo grid, is looked up.
        assessment.findViewById(R.id.rb_img_vid).performClick();
        idle();
        return assessment.findViewById(R.id.gv_video);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work lands before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(int button) {
        // Acts on the most recently shown dialog only, so the dialog meant must be the last one
        // opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The user allows what the screen asked for; the system answers the request. */
    static void allow(Activity activity, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must name exactly these permissions in this order, for example CAMERA then
        // RECORD_AUDIO for the video slot.
        assertArrayEquals(permissions, request.requestedPermissions);
        // Granting in the shadow application too means checks the screen makes after the callback
        // agree with the answer sent here.
        shadowOf(AppDriver.app()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, permissions, granted);
    }

    /** Taps an empty slot and picks "拍照". */
    static void tapCamera(GridView grid, int slot) {
        grid.performItemClick(grid.getChildAt(slot), slot, slot);
        // An empty slot opens the upload-method chooser; its positive button is the camera and its
        // negative button the album.
        assertEquals("请选择上传方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    static MyCameraActivity openCamera(GridView grid, int slot) {
        tapCamera(grid, slot);
        return camera();
    }

    /** Opens the started camera with its surface ready, as the device would. */
    static MyCameraActivity camera() {
        MyCameraActivity camera = AppDriver.follow(MyCameraActivity.class);
        // Following the camera takes its start intent, so a second screen started by the same tap
        // would still be queued here.
        assertNull("one tap opens one camera", AppDriver.nextScreen());
        SurfaceView surface = camera.findViewById(R.id.sv_surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Each callback registered on the fake holder is told the surface exists and is 480 by
        // 640, as a device reports when the preview appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        return camera;
    }

    static void shoot(MyCameraActivity camera) {
        camera.findViewById(R.id.bt_takephoto).performClick();
        idle();
        // A failed write shows a different toast, as aPhotoThatCannotBeWrittenIsNotStored checks.
        assertEquals("拍照完成", ShadowToast.getTextOfLatestToast());
    }

    /** Leaves the camera with its back button; the system answers the fragment's request. */
    static void closeCamera(NewAssessmentActivity assessment, MyCameraActivity camera) {
        camera.findViewById(R.id.iv_back).performClick();
        assertTrue(camera.isFinishing());
        // Passes the cancel the system would send to the assessment once the camera closes; idling
        // runs whatever the assessment posts in reply.
        shadowOf(assessment).receiveResult(camera.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
    }

    static String path(String item) {
        // Keeps the path of the last matching row. Null means no row; an empty string means a row
        // with no path, which is what a cleared photo slot reads as.
        Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name=?",
                new String[]{"" + MyApplication.main_id, item});
        String path = null;
        while (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
        return path;
    }

    private static int shownResource(GridView grid, int slot) {
        ImageView photo = grid.getChildAt(slot).findViewById(R.id.iv_photo);
        // Returns the drawable resource the slot image was built from, so a placeholder such as
        // img_3 can be told from a loaded photo.
        return shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    /**
     * Slot 2 fills from the camera and slot 5 from the album with the same file. Slot 5 opens in
     * the viewer; slot 2 is deleted by long press while slot 5 keeps its path.
     */
    @Test
    public void photoSlotsFillFromCameraAndAlbumOpenAndDelete() throws Exception {
        NewAssessmentActivity assessment = tapPlan(start(), 0).get();
        GridView grid = photoTab(assessment);
        // The slots start on numbered placeholders: img_1 for slot 0 and img_27 for slot 26.
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals(R.drawable.img_1, shownResource(grid, 0));
        assertEquals(R.drawable.img_27, shownResource(grid, 26));

        tapCamera(grid, 2);
        allow(assessment, Manifest.permission.CAMERA);
        MyCameraActivity camera = camera();
        // Slot 2 is stored as item cab1, and the camera title names that slot's part.
        assertEquals("*电脑板工作时间", ((TextView) camera.findViewById(R.id.tv_title)).getText().toString());
        shoot(camera);
        closeCamera(assessment, camera);
        String photo = path("cab1");
        assertTrue(new File(photo).isFile());
        // The thumbnail is not there at once, so the test waits until slot 2 leaves its
        // placeholder img_3.
        assertTrue(AppDriver.waitFor(() -> shownResource(grid, 2) != R.drawable.img_3));
        // Slot 0, item data_plate, was never filled and reads as an empty path.
        assertEquals("", path("data_plate"));

        grid.performItemClick(grid.getChildAt(5), 5, 5);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        Intent album = AppDriver.nextScreen();
        assertEquals(ImageSelectActivity.class.getName(), album.getComponent().getClassName());
        // The album returns its path in the pic_return extra; here it is the camera photo, so two
        // items share one file.
        shadowOf(assessment).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("pic_return", photo));
        assertEquals(photo, path("machine"));
        assertTrue(AppDriver.waitFor(() -> shownResource(grid, 5) != R.drawable.img_6));

        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Intent viewer = AppDriver.nextScreen();
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the whole path list plus the tapped position, and the entry at that
        // position must be the photo.
        assertEquals(photo, viewer.getStringArrayListExtra("photosPath").get(viewer.getIntExtra("position", -1)));

        // Calls the grid's long-click listener directly instead of simulating a touch.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        assertEquals("删除该图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", path("cab1"));
        assertEquals(R.drawable.img_3, shownResource(grid, 2));
        // Deleting cab1 leaves machine's row pointing at the shared file.
        assertEquals(photo, path("machine"));
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsNotStored() throws Exception {
        NewAssessmentActivity assessment = tapPlan(start(), 0).get();
        // With the camera granted up front, openCamera can follow the camera without answering a
        // request.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        // Storage that takes no photo: a file stands where the photo folder goes.
        File images = new File(Environment.getExternalStorageDirectory(), "Kobelco2/Images");
        // The folder must already exist, since listFiles returns null for a path that is not a
        // directory. Emptying it lets delete succeed, and createNewFile then puts a file of the
        // same name in its place.
        for (File file : images.listFiles()) {
            file.delete();
        }
        assertTrue(images.delete() && images.createNewFile());
        MyCameraActivity camera = openCamera(photoTab(assessment), 0);
        camera.findViewById(R.id.bt_takephoto).performClick();
        idle();
        assertEquals("拍照失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Slot 0 still reads as an empty path after the failed shot.
        assertEquals("", path("data_plate"));
    }

    /**
     * Records one clip from the video slot, checks it is stored and plays on tap, then deletes it
     * by long press.
     */
    @Test
    public void videoSlotRecordsOncePlaysAndLongPressOnlyDeletes() throws Exception {
        NewAssessmentActivity assessment = tapPlan(start(), 0).get();
        photoTab(assessment);
        ImageView slot = assessment.findViewById(R.id.imgVedio);
        slot.performClick();
        // The video slot asks for the camera and the microphone together, in that order.
        allow(assessment, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<MyVideo1> recorderScreen = Robolectric.buildActivity(MyVideo1.class, AppDriver.nextScreen()).setup();
        MyVideo1 video = recorderScreen.get();
        assertNull("one tap starts one recorder", AppDriver.nextScreen());

        video.findViewById(R.id.button_start).performClick();
        // The recorder is read from the screen's private field; its 60000 ms limit caps a clip at
        // one minute.
        MediaRecorder recorder = ReflectionHelpers.getField(video, "mMediaRecorder");
        assertEquals(60000, shadowOf(recorder).getMaxDuration());
        // The device's recorder writes the clip; its media framework reads its size, length and frames.
        String clip = shadowOf(recorder).getOutputPath();
        // Eight bytes that start an MP4 ftyp box are written to the recorder's output path, so a
        // file exists there.
        Files.write(Paths.get(clip), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers what the retriever reports for this path: 640 by 480 pixels and a 4000 ms
        // length.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // The frame is keyed at 2000000 microseconds, 2 seconds, half the clip's 4000 ms length.
        ShadowMediaMetadataRetriever.addFrame(clip, 2000000L, frame);
        video.findViewById(R.id.button_stop).performClick();
        assertTrue(video.isFinishing());
        // Drives the finished screen through pause, stop and destroy, so the wake-lock check sees
        // its teardown.
        recorderScreen.pause().stop().destroy();
        assertFalse("the screen's wake lock goes with it", ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(assessment).receiveResult(video.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        // The clip is stored under unit_video, and video_test has no row at all.
        assertEquals(clip, path("unit_video"));
        assertNull(path("video_test"));
        // The slot now shows something other than its placeholder.
        assertNotEquals(R.drawable.image_asseaament_shipin, shadowOf(slot.getDrawable()).getCreatedFromResId());

        slot.performClick();
        MyVideoPlayerActivity player = AppDriver.follow(MyVideoPlayerActivity.class);
        // A tap on a recorded slot opens the player with the clip's path.
        assertEquals(clip, player.getIntent().getStringExtra("path"));

        // performLongClick returns true only when a listener consumes it, and the long press must
        // start no activity.
        assertTrue("long-press is consumed", slot.performLongClick());
        assertNull("long-press does not play", AppDriver.nextScreen());
        assertEquals("是否删除录像", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Unlike a cleared photo slot, the deleted video's row is gone, so path reads null, and
        // the placeholder is back.
        assertNull(path("unit_video"));
        assertEquals(R.drawable.image_asseaament_shipin, shadowOf(slot.getDrawable()).getCreatedFromResId());
    }
}
