/*
 * Each test starts with StandInServer and app statics reset, the launcher opened so the tables
 * exist, and zhangsan logged in to the main screen. Test steps chain helpers in a fixed order:
 * newRecord opens a record's screen and stores it in controller, upload presses OK on that same
 * screen, and interrupt stops the server part way through. Results are checked on both sides: in
 * the app's database through MyApplication.db, in the queue screen and notices, and in the
 * server's state through StandInServer.snapshot.
 */
package com.ty.kobelco2.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.activity.UpDataActivity;
import com.ty.kobelco2.assessment.search.ReportSearchActivity;
import com.ty.kobelco2.assessment.search.SearchResultsActivity;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.main.activity.WebViewActivity;
import com.ty.kobelco2.newAssessment.newAassessment.activity.NewAssessmentActivity;
import com.ty.kobelco2.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.StandInServer;

/**
 * J12 upload, J13 upload queue screen, J14 reports and search, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    /** The photo slots NewAssessmentActivity requires before an upload. */
    private static final String[] SLOTS = {"data_plate", "work_time", "cab1", "cab2", "machine_right", "engine",
            "rotary_motor", "pumping"};
    /** Every photo slot, as a full assessment fills them. */
    private static final String[] ALL = {"data_plate", "work_time", "cab1", "cab2", "cab3", "machine", "machine_right",
            "machine_left", "track_left", "track_right", "chain_link", "x_frame", "bucket_anterior", "bucket_backside",
            "bucket_link", "swing_arm", "hydraulic_fluid_chamber", "cab4", "engine_cover", "engine", "engine_left",
            "radiator", "rotary_motor", "air_filter", "pumping", "pumping_regulating", "other"};

    /**
     * The main screen from setUp; every test step starts from it.
     */
    private MainActivity main;
    /**
     * Set by newRecord and used by the next upload, so only one record's screen is open at a time.
     */
    private ActivityController<NewAssessmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Order matters: the reset must come before the launcher creates tables, and login runs
        // the services the launcher asked for.
        AppDriver.reset();
        AppDriver.splash();
        main = AppDriver.login("zhangsan", "123456");
    }

    /** J12: "上传" on a complete record: the server makes one report with every picture once. */
    @Test
    public void uploadMakesOneReportWithEveryPicture() throws Exception {
        // Position 0 is the first plan in the main screen's list.
        int id = newRecord(0, SLOTS);
        ContentValues remark = new ContentValues();
        // The embedded quotes check that the remark arrives at the server as the same text.
        remark.put("remarks", "斗齿\"已换\"");
        MyApplication.db.update("remarks_table", remark, "main_id", "" + id);
        String code = upload(id);
        // The record's row leaving main_table marks the end of a successful upload.
        assertTrue(AppDriver.waitFor(() -> count("main_table", "id", id) == 0));
        assertEquals(0, count("picture_video_table", "main_id", id));
        assertEquals("评估计划上传成功！", notice());
        assertEquals("斗齿\"已换\"", StandInServer.snapshot().getAsJsonObject("uploads").getAsJsonObject(code).get("remarks").getAsString());
        JsonObject report = report(code);
        assertEquals(sorted(SLOTS), pictureNames(report));
        // The count comes back as the string "8", one per entry of SLOTS.
        assertEquals("8", report.get("prictureCount").getAsString());
        for (JsonElement p : report.getAsJsonArray("pictures")) {
            // the compressed copies (.jpg) from Kobelco2/UpImg, not the .png originals
            assertTrue(p.getAsJsonObject().get("path").getAsString().endsWith(".jpg"));
        }
        // listFiles is not null here because the compressed copies were written into this folder
        // during the upload.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Kobelco2/UpImg").listFiles().length);
        // The refreshed report list must start with the new report's device number.
        assertTrue(AppDriver.waitFor(() -> !MyApplication.temporaryData.reportListData.isEmpty()
                && MyApplication.temporaryData.reportListData.get(0).getDev_number().equals(report.get("dev_number").getAsString())));
    }

    /**
     * J12 failure and resend: the record becomes 重传 with its progress; tapped after another record went
     * up, it resumes under its own code and ends in one report holding every picture once.
     */
    @Test
    public void interruptedUploadResentEndsInOneCompleteReport() throws Exception {
        int id = newRecord(0, SLOTS);
        String code = upload(id);
        interrupt(id);
        // The record's coordinates must be filled, each within 0.01 of the expected value, before
        // the server comes back.
        assertTrue(AppDriver.waitFor(() -> near(value(id, "lat"), 34.7466) && near(value(id, "lon"), 113.6253))); // MapUtils
        // The server is started again so the second upload and the resend can reach it.
        StandInServer.start();
        // Plan 1 gives a second record with an upload code of its own.
        int other = newRecord(1, SLOTS);
        String otherCode = upload(other);
        assertTrue(AppDriver.waitFor(() -> count("main_table", "id", other) == 0));
        UpDataActivity queue = openQueue();
        // Only the interrupted record is left in the queue, labelled 重传.
        assertEquals(Collections.singletonList("重传"), labels(queue));
        tap(queue, 0);
        assertTrue(AppDriver.waitFor(() -> count("main_table", "id", id) == 0));
        // Pictures sent before the stop are not counted twice: the report holds each slot exactly
        // once.
        assertEquals(sorted(SLOTS), pictureNames(report(code)));
        assertEquals(sorted(SLOTS), pictureNames(report(otherCode)));
        assertEquals("评估计划上传成功！", notice());
    }

    /** J13: a second record waits (待上传) while the first uploads (N% 上传中), then follows; the icon goes. */
    @Test
    public void queueScreenFollowsWaitingAndUploadingRecords() throws Exception {
        // ALL has 27 slots, so this upload is still running when the server is held.
        int first = newRecord(0, ALL); // a full record: every photo slot
        String firstCode = upload(first);
        // While held, the first upload stops part way and the second record has to wait.
        StandInServer.hold(true); // the first upload waits part way while the second is queued
        int second = newRecord(1, SLOTS);
        String secondCode = upload(second);
        UpDataActivity queue = openQueue();
        List<String> labels = labels(queue);
        // The first row shows a percentage; the second waits behind it.
        assertTrue(labels.toString(), labels.get(0).matches("\\d+% 上传中") && labels.get(1).equals("待上传"));
        StandInServer.hold(false);
        // Once released, only one row remains, and its label must be a two-digit percentage from
        // 10 to 99.
        assertTrue(AppDriver.waitFor(() -> labels(queue).size() == 1 && labels(queue).get(0).matches("[1-9]\\d% 上传中")));
        assertTrue(AppDriver.waitFor(() -> labels(queue).isEmpty()));
        // The upload icon on the main screen goes away once the queue is empty.
        assertTrue(AppDriver.waitFor(() -> !main.findViewById(R.id.iv_updata).isShown()));
        assertEquals(sorted(ALL), pictureNames(report(firstCode)));
        assertEquals(sorted(SLOTS), pictureNames(report(secondCode)));
    }

    /** J14: the new report heads the list (photo count, thumbnail), pages, opens, and is found by search. */
    @Test
    public void reportsListAndSearchShowTheNewReport() throws Exception {
        int id = newRecord(0, SLOTS);
        String dev = devNumber(id);
        upload(id);
        assertTrue(AppDriver.waitFor(() -> count("main_table", "id", id) == 0));
        main.findViewById(R.id.bottom_tab_assessment).performClick();
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.rb_report) != null));
        main.findViewById(R.id.rb_report).performClick();
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.lv_report) != null));
        ListView list = main.findViewById(R.id.lv_report);
        // The first page holds 20 reports.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(dev, devAt(list, 0));
        // tv_number shows the report's eight pictures.
        assertEquals("8", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.iv_draft);
        assertTrue(AppDriver.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable));
        View pull = main.findViewById(R.id.msrl_report);
        ScrollView scroll = main.findViewById(R.id.sv_report);
        // At the list's end the ScrollView cannot scroll further down but can scroll back up,
        // which is what canLoad in MySwipeRefreshLayout needs before a drag upward past the touch
        // slop calls onLoad.
        scroll.scrollTo(0, list.getHeight()); // to the list's end
        AppDriver.drag(pull, -500); // pull-up: rows 21-23 join rows 1-20
        // 20 rows from page 1 plus the 3 rows of page 2 give 23.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 23));
        assertEquals(dev, devAt(list, 0));
        scroll.scrollTo(0, 0);
        // Back at the top, a downward drag starts a refresh, which reloads only the first 20.
        AppDriver.drag(pull, 800); // pull-down: page 1 again
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 20));
        // Opens the report for row 0, using the row view built before the refresh.
        list.performItemClick(row, 0, 0);
        WebViewActivity page = AppDriver.follow(WebViewActivity.class);
        String url = page.getIntent().getStringExtra("url");
        // Fetching the page's URL and finding the device number shows it belongs to the new
        // report.
        assertTrue(new HttpTool().httpGetData(url).contains(dev));
        // Closed so that the next screen followed is the search screen.
        page.finish();
        main.findViewById(R.id.ll_search).performClick();
        ReportSearchActivity search = AppDriver.follow(ReportSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_keyword)).setText(dev);
        search.findViewById(R.id.tv_search).performClick();
        SearchResultsActivity results = AppDriver.follow(SearchResultsActivity.class);
        ListView found = results.findViewById(R.id.lv_results);
        assertTrue(AppDriver.waitFor(() -> found.getAdapter() != null));
        // Searching for the full device number must give exactly one report.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(dev, devAt(found, 0));
    }

    /** J12 duplicate: a resent record the server already reported (8) is removed with its notice. */
    @Test
    public void duplicateUploadIsRemovedWithItsNotice() throws Exception {
        int id = newRecord(0, SLOTS);
        String code = upload(id);
        interrupt(id);
        StandInServer.start();
        // the server finished this upload while the app did not hear the reply
        JsonObject root = new JsonObject();
        root.addProperty("userid", MyApplication.loginMessage.getUserid());
        root.addProperty("token", MyApplication.loginMessage.getToken());
        root.addProperty("upload_code", code);
        JsonObject json = new JsonObject();
        json.addProperty("root", root.toString());
        // Tells the server this upload finished, so the server holds the report while the app
        // still holds the record.
        new HttpTool().httpGet(MyApplication.urlData.uploadComplete, json.toString());
        UpDataActivity queue = openQueue();
        tap(queue, 0);
        assertTrue(AppDriver.waitFor(() -> count("main_table", "id", id) == 0));
        assertEquals("不能重复上传评估信息,该信息已删除", notice());
        // report asserts there is exactly one report for this code, so the resend added none.
        report(code); // still the one report
    }

    /** J14 errors: an empty keyword and a keyword without a match give their toasts. */
    @Test
    public void searchWithoutKeywordOrMatchGivesItsToast() throws Exception {
        // Opened directly; the login from setUp still holds.
        ReportSearchActivity search = Robolectric.buildActivity(ReportSearchActivity.class).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索关键字！", ShadowToast.getTextOfLatestToast());
        // With an empty keyword no results screen is started.
        assertNull(AppDriver.nextScreen());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("XX9999");
        search.findViewById(R.id.tv_search).performClick();
        SearchResultsActivity results = AppDriver.follow(SearchResultsActivity.class);
        // With no match the results screen closes itself after its toast.
        assertTrue(AppDriver.waitFor(results::isFinishing));
        assertEquals("未搜索到对应报告！", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- the user's steps

    /** Taps a plan, then fills what the upload check needs as the assessment screens store it. */
    private int newRecord(int position, String[] slots) throws Exception {
        ListView plans = main.findViewById(R.id.lv_plan);
        assertTrue(AppDriver.waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > position));
        // Tapping a plan asks the app to start the record's screen; nextScreen picks up that
        // request.
        plans.performItemClick(plans.getAdapter().getView(position, null, plans), position, position);
        Intent intent = AppDriver.nextScreen();
        controller = Robolectric.buildActivity(NewAssessmentActivity.class, intent).setup();
        // main_id is read right after the screen is created, so it belongs to this record.
        int id = MyApplication.main_id;
        ContentValues marks = new ContentValues();
        // capability1 to capability11 are all set to 1.
        for (int i = 1; i <= 11; i++) {
            marks.put("capability" + i, 1);
        }
        MyApplication.db.update("modify_record_table", marks, "main_id", "" + id);
        File dir = new File(Environment.getExternalStorageDirectory(), "Kobelco2/Images");
        dir.mkdirs();
        for (String slot : slots) {
            // Each picture is a small PNG named after the record id and its slot.
            File file = new File(dir, id + "_" + slot + ".png");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // The colour comes from the slot name's hash with the alpha forced to 0xff, so every
            // picture is opaque and slots get different colours.
            bitmap.eraseColor(0xff000000 | slot.hashCode());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues values = new ContentValues();
            values.put("path", file.getAbsolutePath());
            // Updates the row already kept for this record and slot, setting only its path.
            MyApplication.db.updates("picture_video_table", values, "main_id=? and item_name =?", new String[]{"" + id, slot});
        }
        return id;
    }

    /** OK → "上传" in the record's screen, which then closes; returns the record's upload code. */
    private String upload(int id) {
        // Read before pressing OK, because the record's row is deleted once the upload succeeds.
        String code = value(id, "upload_code");
        controller.get().findViewById(R.id.tv_ok).performClick();
        // The negative button is the dialog's "上传" choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppDriver.waitFor(controller.get()::isFinishing));
        // Takes the closed screen through the rest of its lifecycle before the next newRecord
        // replaces controller.
        controller.pause().stop().destroy();
        return code;
    }

    /** Stops the server part way through the pictures; the record turns 重传 and keeps its progress. */
    private void interrupt(int id) {
        // At least three pictures must have gone up, so the stop falls part way through.
        assertTrue(AppDriver.waitFor(() -> number(id, "upload_progress") >= 3));
        // Hold goes on before the stop and off after it, so the stop comes mid-upload and later
        // starts run unheld.
        StandInServer.hold(true);
        StandInServer.stop();
        StandInServer.hold(false);
        // Status 1 is the failed state shown as 重传.
        assertTrue(AppDriver.waitFor(() -> number(id, "status") == 1));
        int progress = number(id, "upload_progress");
        // Progress stays from 3 up to 8, so some pictures are still missing.
        assertTrue("progress " + progress, progress >= 3 && progress < 9);
        assertEquals("上传失败请稍后重试！", notice());
    }

    /** The upload icon on the assessment tab opens the queue screen. */
    private UpDataActivity openQueue() {
        main.findViewById(R.id.bottom_tab_assessment).performClick();
        // The upload icon is waited for until it is shown, which happens only while the queue
        // holds records.
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.iv_updata) != null && main.findViewById(R.id.iv_updata).isShown()));
        main.findViewById(R.id.iv_updata).performClick();
        return AppDriver.follow(UpDataActivity.class);
    }

    private static List<String> labels(UpDataActivity queue) {
        ListView list = queue.findViewById(R.id.lv_updata);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call builds a fresh row from a null convertView and reads its tv_up label, in
            // list order.
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_up)).getText().toString());
        }
        return labels;
    }

    private static void tap(UpDataActivity queue, int position) {
        ListView list = queue.findViewById(R.id.lv_updata);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // ---------------------------------------------------------------- what the user would see

    private static String notice() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every upload notice uses id 0, so this is the latest one.
        return shadowOf(manager).getNotification(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
    }

    /** The server's one report of the upload. */
    private static JsonObject report(String code) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandInServer.snapshot().getAsJsonArray("reports")) {
            // Reports without an upload_code are passed over.
            if (e.getAsJsonObject().has("upload_code") && code.equals(e.getAsJsonObject().get("upload_code").getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        // Exactly one match, so a duplicated report fails the test.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static List<String> pictureNames(JsonObject report) {
        List<String> names = new ArrayList<>();
        for (JsonElement p : report.getAsJsonArray("pictures")) {
            names.add(p.getAsJsonObject().get("name").getAsString());
        }
        // Sorted so the order in which pictures arrived does not matter when compared with
        // sorted(...).
        Collections.sort(names);
        return names;
    }

    private static List<String> sorted(String[] names) {
        // Copied first: sorting the list from Arrays.asList would also reorder SLOTS or ALL
        // themselves.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private static int count(String table, String column, int id) {
        Cursor c = MyApplication.db.findDatas(table, column + " = ?", new String[]{"" + id});
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String value(int id, String column) {
        Cursor c = MyApplication.db.findDatas("main_table", "id = ?", new String[]{"" + id});
        assertTrue(c.moveToFirst());
        // A NULL column comes back as null.
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        return value;
    }

    private static int number(int id, String column) {
        String value = value(id, column);
        // null counts as 0, as for a record with no progress yet.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static boolean near(String value, double expected) {
        // A missing value is never near; otherwise the difference must be below 0.01.
        return value != null && Math.abs(Double.parseDouble(value) - expected) < 0.01;
    }

    private static String devAt(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_dev_number)).getText().toString();
    }

    private static String devNumber(int id) {
        // The device number is read from the record's base_info_table row.
        Cursor c = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{"" + id});
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndex("dev_number"));
    }
}
