/*
 * Drives the assessment screen through Robolectric as a user would. Each test logs in with
 * ImageVideoTest's start, opens the first plan with tapPlan, taps and types, then checks views,
 * the left list's done marks and database rows. Saving goes through the confirm dialog's neutral
 * button. A second tapPlan call then builds a fresh screen, which must show what was saved. Views
 * are found only on the pages the pager currently holds, so a page must be shown before its views
 * are touched. Photo results are handed back by hand, with the screen paused while another
 * activity is in front.
 */
package com.ty.kobelco2.newAssessment;

import static com.ty.kobelco2.newAssessment.ImageVideoTest.clickDialog;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.idle;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.start;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.tapPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.main.activity.MainActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** J7 base info and J8 the assessment pages, then the price pattern, a rotation and a damaged item's photo rule. */
@RunWith(RobolectricTestRunner.class)
public class BaseInfoAndAssessItemsTest {

    /**
     * Runs before every test, so each one begins from the state AppDriver.reset() leaves rather
     * than from the previous test's screens and data.
     */
    @Before
    public void setUp() {
        AppDriver.reset();
    }

    private static String text(Activity activity, int id) {
        // EditText extends TextView, so this also reads typed field values.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types key by key, as the keyboard does. */
    private static void type(EditText field, String keys) {
        // Appending one character at a time makes the field's filters and text watchers see each
        // partial value, such as 1, 12, 12. and 12.5, as real key presses would; setText would
        // hand them the whole string at once.
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    private static void saveDraft(NewAssessmentActivity assessment) {
        // The neutral button saves, and the screen must close; tests then reopen the plan to check
        // what was stored.
        assessment.findViewById(R.id.tv_ok).performClick();
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(assessment.isFinishing());
    }

    private static String stored(String column) {
        // Reads the base-info row of the plan that is open (MyApplication.main_id); the row must
        // exist, because moveToFirst's result is not checked before getString.
        Cursor cursor = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{"" + MyApplication.main_id});
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    /** The assessment pager's page that holds the given view. */
    private static View page(NewAssessmentActivity assessment, int id) {
        // Idling first lets the ViewPager finish adding pages after a tab switch or jump. Only
        // pages it currently keeps as children are searched, and the error names the id's resource
        // entry.
        idle();
        ViewGroup pager = assessment.findViewById(R.id.vp_assess);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown with " + assessment.getResources().getResourceEntryName(id));
    }

    /** A choice on the page shown that holds it. */
    private static CompoundButton choice(NewAssessmentActivity assessment, int id) {
        return (CompoundButton) page(assessment, id).findViewById(id);
    }

    private static void assessTab(NewAssessmentActivity assessment) {
        assessment.findViewById(R.id.rb_asseaa).performClick();
        idle();
    }

    /** Whether the left list marks item n (1-based) as done. */
    private static boolean done(NewAssessmentActivity assessment, int n) {
        // Resolves rb_assess1, rb_assess2 and so on by name, so n=5 looks up rb_assess5. The mark
        // is read from the drawable resource the button's background was created from.
        int id = assessment.getResources().getIdentifier("rb_assess" + n, "id", assessment.getPackageName());
        return shadowOf(assessment.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.sel_assess_modify;
    }

    /** The remark photo strip's tiles: the thumbnails, then the add tile. */
    private static ImageView tile(View page, int index) {
        // Each child of ll_image is a container whose first view is the image. With no photos,
        // index 0 is the add tile; once a photo exists, index 0 is its thumbnail.
        return (ImageView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.ll_image)).getChildAt(index)).getChildAt(0);
    }

    private static int tiles(View page) {
        // The count includes the add tile, so 1 means no photos and 2 means one photo.
        return ((ViewGroup) page.findViewById(R.id.ll_image)).getChildCount();
    }

    /** A photo in the device's media store, its file written where the store puts it. */
    private static String devicePhoto() throws Exception {
        ContentResolver resolver = AppDriver.app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pump.jpg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Reads back the file path the store recorded for the new row; folders are made and a real
        // JPEG is written there so the album can list and decode it.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 by 300 bitmap compressed at quality 90 gives a decodable JPEG, so a
            // thumbnail built from it has a real bitmap.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper's clock past the long-press timeout plus the tap timeout, with
        // 100 ms to spare. That lets the view's delayed long-press check run while the finger is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /**
     * Plan 0 opens with its stored base info. After a price is typed, a date picked and the
     * appraise switch toggled with a cause, saving and reopening must show the same values.
     */
    @Test
    public void baseInfoIsStoredAndShownOnReopening() throws Exception {
        MainActivity main = start();
        NewAssessmentActivity assessment = tapPlan(main, 0).get();
        assertEquals("M-210LC", text(assessment, R.id.tv_model));
        assertEquals("PA1777", text(assessment, R.id.et_dev_number));
        assertEquals("2011年10月22日", text(assessment, R.id.tv_make_time));
        assertEquals("债权车", text(assessment, R.id.tv_dev_status));

        EditText price = assessment.findViewById(R.id.et_sale_price);
        price.setText("");
        type(price, "12.5");
        assertEquals("12.5", price.getText().toString());
        // The price is in units of ten thousand yuan: 12.5 is shown in capital numerals as 125,000
        // yuan.
        assertEquals("壹拾贰万伍仟元整", text(assessment, R.id.tv_sale_price));
        assessment.findViewById(R.id.ll_assess_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePickerDialog months start at 0, so month 1 is February. The label pads the month to
        // 02 but not the day, which gives 2024年02月5日.
        picker.updateDate(2024, 1, 5);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2024年02月5日", text(assessment, R.id.tv_assess_time));
        CompoundButton appraisable = assessment.findViewById(R.id.swi_unappraise);
        EditText cause = assessment.findViewById(R.id.et_unappraise_cause);
        assertEquals(View.GONE, cause.getVisibility());
        // One click toggles the switch and turns the cause field from GONE to VISIBLE. The
        // reopened screen must restore the unchecked switch, the cause text and its visibility.
        appraisable.performClick();
        assertEquals(View.VISIBLE, cause.getVisibility());
        type(cause, "机器已封存");
        saveDraft(assessment);

        assessment = tapPlan(main, 0).get();
        assertEquals("12.5", text(assessment, R.id.et_sale_price));
        assertEquals("壹拾贰万伍仟元整", text(assessment, R.id.tv_sale_price));
        assertEquals("2024年02月5日", text(assessment, R.id.tv_assess_time));
        assertFalse(((CompoundButton) assessment.findViewById(R.id.swi_unappraise)).isChecked());
        assertEquals("机器已封存", text(assessment, R.id.et_unappraise_cause));
        // isShown also requires every parent to be visible, so the cause field must really be on
        // screen after reloading.
        assertTrue(assessment.findViewById(R.id.et_unappraise_cause).isShown());
    }

    /**
     * Answers items 1, 2 and 5. Item 5, holding a damage answer, stays unmarked until a remark
     * photo comes from the album. The test then saves, reopens and deletes that photo by long
     * press.
     */
    @Test
    public void choicesAndRemarkPhotosAreStoredMarkedAndReloaded() throws Exception {
        MainActivity main = start();
        ActivityController<NewAssessmentActivity> screen = tapPlan(main, 0);
        NewAssessmentActivity assessment = screen.get();
        assessTab(assessment);
        choice(assessment, R.id.rb_year_3).performClick();
        ViewPager pager = assessment.findViewById(R.id.vp_assess);
        // Moving the pager must move the left list too: pager item 1 checks rb_assess2.
        pager.setCurrentItem(1);
        idle();
        assertTrue(((CompoundButton) assessment.findViewById(R.id.rb_assess2)).isChecked());
        choice(assessment, R.id.rb_time_2).performClick();
        assessment.findViewById(R.id.rb_assess5).performClick();
        // Tapping the fifth left-list entry moves the pager to its zero-based item 4.
        assertEquals(4, pager.getCurrentItem());
        View upper = page(assessment, R.id.rg_adistortion);
        // rb_adistortion_1 is the only non-zero answer here, so item 5 is fully answered but still
        // lacks the photo its damage needs.
        for (int choice : new int[]{R.id.rb_adistortion_1, R.id.rb_broken_0, R.id.rb_rust_0, R.id.rb_drip_0, R.id.rb_miss_0}) {
            upper.findViewById(choice).performClick();
        }
        assertTrue(done(assessment, 1) && done(assessment, 2));
        assertFalse("a damage needs its photo", done(assessment, 5));
        // Leaving for the base-info tab and returning must keep both the marks and the chosen
        // answer.
        assessment.findViewById(R.id.rb_base_info).performClick();
        idle();
        assessTab(assessment);
        assertTrue(done(assessment, 1) && done(assessment, 2));
        assessment.findViewById(R.id.rb_assess5).performClick();
        assertTrue(choice(assessment, R.id.rb_adistortion_1).isChecked());
        upper = page(assessment, R.id.rg_adistortion);

        // One tile is only the add tile, so the click opens the upload-method dialog, where the
        // negative button picks the album.
        assertEquals(1, tiles(upper));
        tile(upper, 0).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        Intent pick = AppDriver.nextScreen();
        // The assessment is paused while the album is in front, as on a device, and is resumed
        // only after the result arrives.
        screen.pause();
        String photo = devicePhoto();
        // The album is built from the intent the assessment started; picking position 0 must
        // finish it with a result.
        ImageSelectActivity album = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        GridView photos = album.findViewById(R.id.gv_image_select);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        assertTrue(album.isFinishing());
        // The album's own result code and intent are passed back under the assessment's request,
        // as the system would do.
        shadowOf(assessment).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        screen.resume();
        upper = page(assessment, R.id.rg_adistortion);
        // Two tiles: the thumbnail at index 0, then the add tile. The thumbnail must hold a
        // decoded bitmap, and the photo marks item 5 done.
        assertEquals(2, tiles(upper));
        assertNotNull(((BitmapDrawable) tile(upper, 0).getDrawable()).getBitmap());
        assertTrue(done(assessment, 5));
        tile(upper, 0).performClick();
        ImageShowActivity viewer = AppDriver.follow(ImageShowActivity.class);
        // The viewer shows position over count, 1/1 for a single photo, and its path list carries
        // the file devicePhoto wrote.
        assertEquals("1/1", text(viewer, R.id.show_page));
        assertEquals(photo, viewer.getIntent().getStringArrayListExtra("photosPath").get(0));
        EditText remark = upper.findViewById(R.id.et_parts_description);
        type(remark, "锈蚀");
        // Typing and then clearing checks that an emptied remark is saved empty rather than as the
        // last typed text.
        remark.getText().clear();
        saveDraft(assessment);

        assessment = tapPlan(main, 0).get();
        assessTab(assessment);
        assertTrue(choice(assessment, R.id.rb_year_3).isChecked());
        assertTrue(done(assessment, 1) && done(assessment, 2) && done(assessment, 5));
        // Item 3 was never answered, so it stays unmarked after reloading.
        assertFalse(done(assessment, 3));
        assessment.findViewById(R.id.rb_assess5).performClick();
        assertTrue(choice(assessment, R.id.rb_adistortion_1).isChecked());
        upper = page(assessment, R.id.rg_adistortion);
        assertEquals("a cleared remark stays cleared", "", ((TextView) upper.findViewById(R.id.et_parts_description)).getText().toString());
        assertEquals(2, tiles(upper));
        // A long press must open the delete dialog without also opening the viewer. Confirming
        // leaves only the add tile and clears item 5's mark.
        longPress(tile(upper, 0));
        assertEquals("删除该照片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull("a long-press opens no viewer", AppDriver.nextScreen());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, tiles(upper));
        assertFalse(done(assessment, 5));
    }

    /**
     * The assertions expect key-by-key typing of 1234.567 to give 123.56: the fourth whole digit 4
     * and the third decimal 7 are dropped. The stored price column must match the field.
     */
    @Test
    public void pricePatternDropsWhatDoesNotFit() throws Exception {
        NewAssessmentActivity assessment = tapPlan(start(), 0).get();
        EditText price = assessment.findViewById(R.id.et_sale_price);
        price.setText("");
        type(price, "1234.567");
        assertEquals("123.56", price.getText().toString());
        // 123.56 ten-thousands is 1,235,600 yuan in capital numerals.
        assertEquals("壹佰贰拾叁万伍仟陆佰元整", text(assessment, R.id.tv_sale_price));
        assertEquals("123.56", stored("price"));
        // Clearing the field empties both the label and the stored price; no zero is put in their
        // place.
        price.setText("");
        assertEquals("", text(assessment, R.id.tv_sale_price));
        assertEquals("", stored("price"));
    }

    /**
     * recreate destroys and rebuilds the activity as a configuration change would. Idling lets the
     * rebuilt pager lay out before the mark is read from the new instance that screen.get()
     * returns.
     */
    @Test
    public void aRotationKeepsTheAssessPagesAndTheirMarks() throws Exception {
        ActivityController<NewAssessmentActivity> screen = tapPlan(start(), 0);
        assessTab(screen.get());
        screen.get().findViewById(R.id.rb_assess12).performClick();
        type(page(screen.get(), R.id.et_parts_description).findViewById(R.id.et_parts_description), "原厂漆");
        screen.recreate();
        idle();
        assertTrue(done(screen.get(), 11));
    }

    /**
     * The camera is denied up front, so choosing it needs a request. Answering PERMISSION_DENIED
     * must start no activity.
     */
    @Test
    public void aDeniedCameraOpensNothing() throws Exception {
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        NewAssessmentActivity assessment = tapPlan(start(), 0).get();
        assessTab(assessment);
        assessment.findViewById(R.id.rb_assess6).performClick();
        View wear = page(assessment, R.id.rg_abrasion);
        wear.findViewById(R.id.rb_abrasion_2).performClick();
        tile(wear, 0).performClick();
        // Answer rb_abrasion_2 shows the photo strip; its only tile is the add tile, and the
        // dialog's positive button picks the camera.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(assessment).getLastRequestedPermission();
        assessment.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(AppDriver.nextScreen());
    }

    /**
     * A damage answer leaves item 6 unmarked until a camera shot arrives. Answer 0 hides the photo
     * area and marks the item. Answer 1 then finds the photo gone.
     */
    @Test
    public void damageNeedsACameraPhotoAndNormalDropsIt() throws Exception {
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<NewAssessmentActivity> screen = tapPlan(start(), 0);
        NewAssessmentActivity assessment = screen.get();
        assessTab(assessment);
        assessment.findViewById(R.id.rb_assess6).performClick();
        View wear = page(assessment, R.id.rg_abrasion);
        wear.findViewById(R.id.rb_abrasion_2).performClick();
        assertFalse(done(assessment, 6));
        tile(wear, 0).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(assessment).getLastRequestedPermission();
        // Granting in the shadow application first keeps any later permission check in line with
        // the result delivered next.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        assessment.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent camera = AppDriver.nextScreen();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        screen.pause();
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The shot comes back as the data extra, the small bitmap an ACTION_IMAGE_CAPTURE result
        // carries.
        shadowOf(assessment).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        screen.resume();
        wear = page(assessment, R.id.rg_abrasion);
        assertEquals(2, tiles(wear));
        assertTrue(done(assessment, 6));

        wear.findViewById(R.id.rb_abrasion_0).performClick();
        assertFalse(wear.findViewById(R.id.ll_paizhao).isShown());
        assertTrue("no damage needs no photo", done(assessment, 6));
        wear.findViewById(R.id.rb_abrasion_1).performClick();
        // Answer 1 shows the strip again but with only the add tile, so item 6 is unmarked once
        // more.
        assertEquals("the photos went with the damage", 1, tiles(wear));
        assertFalse(done(assessment, 6));
    }
}
