/*
 * Robolectric tests that open an assessment from a plan on the main screen and drive its upload
 * check, its unappraisable switch and its draft list through the real views and dialogs. The
 * upload helper presses OK and picks the dialog's negative button. It then checks one of two
 * outcomes: the missing-items toast, or main_table status "3", a service broadcast carrying the
 * record id, and the row later vanishing. The app and the tests share the static
 * MyApplication.main_id and MyApplication.db, so the helpers read and write rows by the record the
 * last opened plan set. Before each test, setUp resets the app through AppDriver and grants the
 * camera permission that the photo steps use.
 */
package com.ty.kobelco2.newAssessment;

import static com.ty.kobelco2.newAssessment.ImageVideoTest.clickDialog;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.closeCamera;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.idle;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.openCamera;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.photoTab;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.shoot;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.start;
import static com.ty.kobelco2.newAssessment.ImageVideoTest.tapPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.newAssessment.imageVideo.acitivty.MyCameraActivity;
import com.ty.kobelco2.newAssessment.newAassessment.activity.NewAssessmentActivity;
import com.ty.kobelco2.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 save or upload, J11 drafts, and the upload check's required marks, photos and cause. */
@RunWith(RobolectricTestRunner.class)
public class SaveDraftTest {

    @Before
    public void setUp() {
        AppDriver.reset();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** OK → "上传": true when the record was queued (the screen closes), else the missing-items toast. */
    private static boolean upload(NewAssessmentActivity assessment) {
        // Cleared first so the toast read below can only come from this press of OK, not from an
        // earlier upload attempt in the same test.
        ShadowToast.reset();
        assessment.findViewById(R.id.tv_ok).performClick();
        assertEquals("是否上传？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After the negative button, a screen that is still open means the check refused the
        // record; a finishing screen means it was accepted.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        if (!assessment.isFinishing()) {
            assertEquals("您还有必填项未填写！", ShadowToast.getTextOfLatestToast());
            return false;
        }
        // Status "3" is read straight after the click, while the row still exists and before the
        // upload completes.
        assertEquals("3", mainRow(MyApplication.main_id, "status"));
        // The flag is OR-ed over every broadcast recorded so far, so one intent with the service
        // action and params equal to the record id is enough, whatever else was sent.
        boolean told = false;
        for (Intent sent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            told |= "com.ty.kobelco2.service".equals(sent.getAction()) && sent.getIntExtra("params", -1) == MyApplication.main_id;
        }
        assertTrue("the upload service is given the record", told);
        int id = MyApplication.main_id; // the upload ends here, not in the next test on its fresh database
        // Passes once mainRow finds no main_table row for the record, that is, once the upload has
        // removed it.
        assertTrue("the upload ends", AppDriver.waitFor(() -> mainRow(id, "status") == null));
        return true;
    }

    /** The mark an assessment page leaves for its item (AssessItemsFragment.setModifyRecord's own call). */
    private static void mark(int item, int done) {
        // The column name is built from the item number, so item 11 writes capability11; done is 1
        // for a finished page and 0 to clear it again.
        ContentValues values = new ContentValues();
        values.put("capability" + item, done);
        MyApplication.db.update("modify_record_table", values, "main_id", "" + MyApplication.main_id);
    }

    /**
     * Returns the column of the main_table row with that id as text, or null when there is no row;
     * both the upload wait and the delete check rely on that null. The cursor is closed before
     * returning so repeated polling leaves none open.
     */
    private static String mainRow(int id, String column) {
        Cursor cursor = MyApplication.db.findDatas("main_table", "id = ?", new String[]{"" + id});
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadQueuesOnlyWithEveryMarkAndRequiredPhoto() throws Exception {
        NewAssessmentActivity assessment = tapPlan(start(), 0).get();
        Cursor marks = MyApplication.db.findDatas("modify_record_table", "main_id = ?", new String[]{"" + MyApplication.main_id});
        // The record opened from the plan already has its single marks row, which mark() then
        // updates rather than inserts.
        assertEquals("one row of marks per record", 1, marks.getCount());
        marks.close();
        assertFalse(upload(assessment));
        for (int item = 1; item <= 11; item++) {
            mark(item, 1);
        }
        GridView grid = photoTab(assessment);
        // The required (*) photos but the last one, 液压泵, taken in one camera session.
        MyCameraActivity camera = openCamera(grid, 0);
        // Each tab click selects a photo slot before shoot(), so the seven shots fill seven
        // different required slots in one camera session.
        for (int tab : new int[]{R.id.tv_data_plate, R.id.tv_work_time, R.id.tv_cab1, R.id.tv_cab2, R.id.tv_machine_right, R.id.tv_engine, R.id.tv_rotary_motor}) {
            camera.findViewById(tab).performClick();
            shoot(camera);
        }
        closeCamera(assessment, camera);
        assertFalse("液压泵 photo missing", upload(assessment));

        camera = openCamera(grid, 24);
        shoot(camera);
        closeCamera(assessment, camera);
        // Clearing a single mark after every photo is present shows that each mark is still
        // checked on its own.
        mark(11, 0);
        assertFalse("mark 11 missing", upload(assessment));
        mark(11, 1);
        assertTrue(upload(assessment));
    }

    @Test
    public void unappraisableRecordNeedsOnlyItsCause() throws Exception {
        NewAssessmentActivity assessment = tapPlan(start(), 0).get();
        // No marks or photos are set in this test, yet once the cause is typed the upload goes
        // through, so the switch leaves the cause as the only requirement.
        assessment.findViewById(R.id.swi_unappraise).performClick();
        idle();
        assertFalse(upload(assessment));
        ((EditText) assessment.findViewById(R.id.et_unappraise_cause)).setText("机器不在现场");
        assertTrue(upload(assessment));
    }

    @Test
    public void draftIsListedReopenedAndDeleted() throws Exception {
        MainActivity main = start();
        // The first plan becomes the draft; its record id is kept because opening the second plan
        // changes MyApplication.main_id.
        ActivityController<NewAssessmentActivity> draft = tapPlan(main, 0);
        int draftId = MyApplication.main_id;
        // One photo, at grid position 6, gives the draft a picture that later replaces the
        // placeholder thumbnail in the draft list.
        MyCameraActivity camera = openCamera(photoTab(draft.get()), 6);
        shoot(camera);
        closeCamera(draft.get(), camera);

        // Back is consumed by the activity (dispatchKeyEvent returns true) and asks for
        // confirmation; the negative button keeps the screen open.
        assertTrue(draft.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("即将退出评估", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(draft.get().isFinishing());
        // OK followed by the neutral button closes the screen without uploading and leaves
        // main_table status "0" for the draft.
        draft.get().findViewById(R.id.tv_ok).performClick();
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(draft.get().isFinishing());
        draft.pause().stop().destroy();
        assertEquals("0", mainRow(draftId, "status"));

        // A second plan left with Back (after confirming) is no draft.
        ActivityController<NewAssessmentActivity> left = tapPlan(main, 1);
        left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();

        main.findViewById(R.id.bottom_tab_assessment).performClick();
        // The draft list view exists only once the assessment tab has been built, so its lookup is
        // polled before use.
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.lv_draft) != null));
        ListView drafts = main.findViewById(R.id.lv_draft);
        assertTrue(AppDriver.waitFor(() -> drafts.getChildCount() > 0));
        assertEquals(1, drafts.getAdapter().getCount());
        View row = drafts.getChildAt(0);
        assertEquals("M-210LC", text(row, R.id.tv_model));
        assertEquals("PA1777", text(row, R.id.tv_dev_number));
        assertEquals("1", text(row, R.id.tv_number));
        // The time shows year-month-day, then a dash, then hour:minute.
        assertTrue(text(row, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d"));
        ImageView thumbnail = row.findViewById(R.id.iv_draft);
        // Passes once the row shows a drawable that is not the img_avatar placeholder, that is,
        // the draft's own photo.
        assertTrue(AppDriver.waitFor(() -> thumbnail.getDrawable() != null
                && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.img_avatar));

        // Tapping the row reopens the same record: main_id returns to the draft's id, and the
        // saved device number is back in the form.
        drafts.performItemClick(row, 0, 0);
        NewAssessmentActivity reopened = AppDriver.follow(NewAssessmentActivity.class);
        assertEquals(draftId, MyApplication.main_id);
        assertEquals("PA1777", ((EditText) reopened.findViewById(R.id.et_dev_number)).getText().toString());

        // queued for upload: a refresh lists no draft, then back to a draft
        setStatus(draftId, 2);
        // The count drops to 0 with status 2 and returns to 1 with status 0, so each refresh lists
        // the rows by the status stored at that moment.
        AppDriver.pullToRefresh(main.findViewById(R.id.msrl_draft));
        assertEquals("the list is told of the cleared rows", 0, drafts.getCount());
        setStatus(draftId, 0);
        AppDriver.pullToRefresh(main.findViewById(R.id.msrl_draft));
        assertEquals(1, drafts.getCount());

        // The long-press listener is called directly for the first row; the positive button of the
        // delete question removes the main_table row, empties the adapter and shows the ll_isnull
        // view beside the list.
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, drafts.getChildAt(0), 0, 0);
        assertEquals("请问是否要删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(mainRow(draftId, "status"));
        assertEquals(0, drafts.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) drafts.getParent()).findViewById(R.id.ll_isnull).getVisibility());
    }

    /**
     * Writes status straight into the record's main_table row, so the draft can be moved in and
     * out of the list without the app's own upload.
     */
    private static void setStatus(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        MyApplication.db.update("main_table", values, "id", "" + id);
    }
}
