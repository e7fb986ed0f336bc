/*
 * Robolectric tests of the plan tab on MainActivity, each starting from a reset app past the
 * splash screen. Plan rows come in pages: 20 after login, 22 after dragging past the end, and 20
 * again after a pull to refresh or the plans prefetch broadcast. Opening a plan creates a local
 * record whose base_info_table row carries that plan's device data, and reopening the plan after
 * saving returns to the same record. A manager login also gets the notices tab, where a notice is
 * dispatched to a servicer and then appears as that servicer's only plan.
 */
package com.ty.kobelco2.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.newAssessment.newAassessment.activity.NewAssessmentActivity;
import com.ty.kobelco2.plan.activity.SelectServicerIdActivity;
import com.ty.kobelco2.plan.activity.StorageActivity;
import com.ty.kobelco2.service.TemporaryBaseService;
import com.ty.kobelco2.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J5 my plans, J6 stock notices and dispatch, and the list prefetch of J4, on the plan tab. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    @Before
    public void setUp() {
        AppDriver.reset();
        AppDriver.splash();
    }

    @Test
    public void plansFillPageByPageAndOpenTheirLocalRecord() throws Exception {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        // This login is not a manager, so the notices tab button stays hidden.
        assertFalse(main.findViewById(R.id.rb_storage).isShown());
        ListView list = main.findViewById(R.id.lv_plan);
        // The first page is 20 rows; the drag of -5000 pulls the list past its end, and 22 means a
        // second page of two rows was appended, with index 21 the last.
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 20));
        assertEquals("PA1777", text(list, 0, R.id.tv_dev_number));
        // Three fields are joined into one string, so one assertion covers the year, the hours and
        // the plan time of the first row.
        assertEquals("2011年|9873小时2025-10-22 11:30", text(list, 0, R.id.tv_work_time1)
                + text(list, 0, R.id.tv_work_time2) + text(list, 0, R.id.tv_time));
        View swipe = main.findViewById(R.id.msrl_plan);
        AppDriver.drag(swipe, -5000);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 22));
        assertEquals("PA1000", text(list, 21, R.id.tv_dev_number));
        // The refresh drops back to the first page, and a second drag adds the same two rows
        // again, so paging starts over after a refresh.
        AppDriver.pullToRefresh(swipe);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 20));
        AppDriver.drag(swipe, -5000);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 22));
        // the plans prefetch refreshes the plan list with page 1
        AppDriver.app().sendBroadcast(new Intent("com.ty.kobelco2.service.temporary").putExtra("params", TemporaryBaseService.MYPLAN));
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 20));

        // The second plan opens NewAssessmentActivity, and the new record's base_info_table row
        // holds that plan's device number and model.
        list.performItemClick(row(list, 1), 1, 1);
        NewAssessmentActivity assessment = AppDriver.follow(NewAssessmentActivity.class);
        int record = MyApplication.main_id;
        Cursor base = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{"" + record});
        assertTrue(base.moveToFirst());
        assertEquals("PA1740", base.getString(base.getColumnIndex("dev_number")));
        assertEquals("M-200", base.getString(base.getColumnIndex("model")));
        // OK and then the neutral button save the record and close the screen, so the next click
        // on the same row finds it again: main_id is unchanged and table_status is 2.
        assessment.findViewById(R.id.tv_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        list.performItemClick(row(list, 1), 1, 1);
        AppDriver.follow(NewAssessmentActivity.class);
        assertEquals(record, MyApplication.main_id);
        assertEquals(2, MyApplication.table_status);
    }

    @Test
    public void planTabLeftSurvivesRecreationAndKeepsItsRowsAfterAnEmptyRefresh() throws Exception {
        AppDriver.login("zhangsan", "123456");
        // A second MainActivity is built through its own controller so the test can recreate it
        // while the me tab is selected; the plan tab must still fill after switching back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.bottom_tab_me).performClick();
        // Idling the main looper runs the work posted by the tab click before recreate.
        shadowOf(Looper.getMainLooper()).idle();
        main.recreate();
        main.get().findViewById(R.id.bottom_tab_plan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.get().findViewById(R.id.lv_plan);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 20));
        // the server has no plans for the login any more
        MyApplication.loginMessage.setUserid("1004");
        MyApplication.loginMessage.setToken(AppDriver.loginElsewhere("zhaoliu", "123456"));
        AppDriver.pullToRefresh(main.get().findViewById(R.id.msrl_plan));
        assertTrue(AppDriver.waitFor(() -> list.getVisibility() == View.GONE));
        // Pausing and resuming must not bring back a visible empty list: either the list stays
        // hidden or it has rows.
        main.pause().resume();
        assertTrue("no empty list shown", list.getVisibility() == View.GONE || list.getAdapter().getCount() > 0);
    }

    @Test
    public void managerDispatchesANoticeToAServicer() throws Exception {
        ListView notices = notices();
        // The drag is made on the swipe layout found through the list's root view and loads the
        // second page, up to 22 notices.
        AppDriver.drag(notices.getRootView().findViewById(R.id.msrl_plan), -5000);
        assertTrue(AppDriver.waitFor(() -> notices.getCount() == 22));
        StorageActivity storage = open(notices, 1);
        assertEquals("NS1481", ((TextView) storage.findViewById(R.id.tv_dev_number)).getText().toString());
        assertEquals("以旧换新", ((TextView) storage.findViewById(R.id.tv_dev_status)).getText().toString());
        assertEquals("贰拾柒万柒仟伍佰元整", ((TextView) storage.findViewById(R.id.tv_sale_price)).getText().toString());

        // DatePicker months count from 0, so month 2 becomes 3 in the plan time the servicer sees
        // later; hour 8 with minute 5 reads 08:05.
        storage.findViewById(R.id.ll_assess_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.new_act_date_picker)).updateDate(2026, 2, 9);
        ((TimePicker) picker.findViewById(R.id.new_act_time_picker)).setHour(8);
        ((TimePicker) picker.findViewById(R.id.new_act_time_picker)).setMinute(5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        storage.findViewById(R.id.ll_storage_servicer).performClick();
        SelectServicerIdActivity select = AppDriver.follow(SelectServicerIdActivity.class);
        ListView servicers = select.findViewById(R.id.lv_select_servicer);
        assertTrue(AppDriver.waitFor(() -> servicers.getCount() == 3));
        // The last of the three listed servicers is picked; its name then shows on the storage
        // screen.
        servicers.performItemClick(row(servicers, 2), 2, 2);
        // Robolectric does not deliver a finished activity's result back by itself, so the select
        // screen's result code and intent are handed to storage with receiveResult.
        shadowOf(storage).receiveResult(new Intent(storage, SelectServicerIdActivity.class), shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        assertEquals("赵六", ((TextView) storage.findViewById(R.id.tv_servicer)).getText().toString());
        storage.findViewById(R.id.tv_ok).performClick();
        // The dispatch outcome is polled for through its toast; by then the storage screen has
        // finished.
        assertTrue(AppDriver.waitFor(() -> "已成功派工！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(storage.isFinishing());
        // text() gives null while row 1 is not laid out, and the equals check on null keeps the
        // poll waiting instead of failing.
        assertTrue(AppDriver.waitFor(() -> "已执行".equals(text(notices, 1, R.id.tv_execute_status))));

        // Logging in as the chosen servicer shows exactly one plan: the dispatched notice's device
        // at the picked time.
        ListView plans = AppDriver.login("zhaoliu", "123456").findViewById(R.id.lv_plan);
        assertTrue(AppDriver.waitFor(() -> plans.getCount() == 1));
        assertEquals("NS1481", text(plans, 0, R.id.tv_dev_number));
        assertEquals("2026-3-9 08:05", text(plans, 0, R.id.tv_time));
    }

    @Test
    public void noticeOfLastStatusOpensAndOkWithoutServicerIsRefused() throws Exception {
        StorageActivity storage = open(notices(), 3);
        assertEquals("其他", ((TextView) storage.findViewById(R.id.tv_dev_status)).getText().toString());
        // Pressing OK with no servicer chosen only shows the toast and keeps the screen open.
        storage.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择评估人员！", ShadowToast.getTextOfLatestToast());
        assertFalse(storage.isFinishing());
    }

    /** The manager's notices tab, filled from the prefetch. */
    private static ListView notices() throws Exception {
        // The manager login shows rb_storage; clicking it and idling the looper switches lv_plan
        // to the notices, whose first page is 20 rows.
        MainActivity main = AppDriver.login("lisi", "123456");
        assertTrue(main.findViewById(R.id.rb_storage).isShown());
        main.findViewById(R.id.rb_storage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lv_plan);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 20));
        return list;
    }

    private static StorageActivity open(ListView notices, int position) {
        notices.performItemClick(row(notices, position), position, position);
        return AppDriver.follow(StorageActivity.class);
    }

    private static View row(ListView list, int position) {
        // Child views exist only for laid-out rows, so the adapter position is shifted by the
        // first visible one; a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
