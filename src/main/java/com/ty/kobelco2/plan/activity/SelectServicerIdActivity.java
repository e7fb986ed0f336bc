/*
 * Lets the user pick a service person from a list fetched from the server. onCreate builds the
 * progress dialog and the list, then calls getData. getData sends the logged-in user's id and
 * token on a background thread and passes the raw reply to the Handler. On the main thread, the
 * Handler parses the reply with Gson and either fills the list or closes the screen. Tapping a row
 * puts that person's name and id into the result intent and finishes.
 */
package com.ty.kobelco2.plan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.plan.adapter.SelectServicerIdAdapter;
import com.ty.kobelco2.plan.model.GetServicerListModel;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;

import java.util.List;

/**
 * 功能描述：选择服务人员
 */

public class SelectServicerIdActivity extends BaseActivity {
    private ProgressDialog dialog;
    private ListView lvSelectServicer;
    private SelectServicerIdAdapter mAdapter;
    /**
     * Set only when the server answers with status 2. The click listener reads it by row position,
     * and the list has no rows before then.
     */
    private List<GetServicerListModel.ServicerId> mdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_servicer_id);
        initView();
        getData();
    }

    private void initView() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍等片刻...");
        dialog.setMessage("正在连接服务器...");
        dialog.setIndeterminate(true);
        // The user can dismiss the wait dialog with Back while the request runs.
        dialog.setCancelable(true);
        lvSelectServicer = (ListView) findViewById(R.id.lv_select_servicer);
        lvSelectServicer.setOnItemClickListener(myListener);
    }

    AdapterView.OnItemClickListener myListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // StorageActivity only names the intent's target; the intent is returned through
            // setResult and is never started here.
            Intent intent=new Intent(SelectServicerIdActivity.this,StorageActivity.class);
            intent.putExtra("serverName",mdata.get(position).getServicer_name());
            intent.putExtra("serverId",mdata.get(position).getServicer_id());
            // RESULT_CANCELED even on a pick, so the caller has to read the extras instead
            // of trusting the code.
            SelectServicerIdActivity.this.setResult(RESULT_CANCELED,intent);
            SelectServicerIdActivity.this.finish();
        }
    };

    public void getData() {
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The credentials are nested as a JSON string, so the body looks like
                    // {"root":"{\"userid\":\"…\",\"token\":\"…\"}"}.
                    JsonObject postData = new JsonObject();
                    JsonObject upload = new JsonObject();
                    upload.addProperty("userid", MyApplication.loginMessage.getUserid());
                    upload.addProperty("token", MyApplication.loginMessage.getToken());
                    postData.addProperty("root", upload.toString());
                    String result = new HttpTool().httpGet(MyApplication.urlData.getServicerList, postData.toString());
                    // The Handler is created with the activity on the main thread, so the reply is
                    // parsed and shown on the UI thread.
                    Message msg = handle.obtainMessage();
                    msg.obj = result;
                    Log.e("获取服务人员列表==..result.=", "" + result);
                    handle.sendMessage(msg);
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed whether the request succeeded or threw. On an
                    // exception no message is sent, so the list stays empty and the screen stays
                    // open.
                    dialog.dismiss();
                }
            }
        }.start();
    }

    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A null or unreadable reply throws here and is handled as a failed request.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    Gson gson = new Gson();
                    GetServicerListModel getServicerListModel = gson.fromJson(msg.obj.toString(), GetServicerListModel.class);
                    GetServicerListModel.Root root = getServicerListModel.getRoot();
                    // Status 2 fills the list and 4 shows the session-stop dialog. Any other code
                    // shows the failure toast and closes the screen.
                    switch (root.getStatus_code()) {
                        case 2:
                            mAdapter = new SelectServicerIdAdapter(SelectServicerIdActivity.this, root.getServicer_list());
                            mdata = root.getServicer_list();
                            lvSelectServicer.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 4:
                            Overdue.showStopDailog(SelectServicerIdActivity.this);
                            break;
                        default:
                            Toast.makeText(SelectServicerIdActivity.this, "获取服务人员列表失败！请稍后重试。", Toast.LENGTH_SHORT).show();
                            SelectServicerIdActivity.this.finish();
                    }
                }
            } catch (Exception e) {
                // Parsing or display errors end the same way as an unknown status code: a toast,
                // then finish.
                Toast.makeText(SelectServicerIdActivity.this, "获取服务人员列表失败！请稍后重试。", Toast.LENGTH_SHORT).show();
                SelectServicerIdActivity.this.finish();
            }

        }
    };

}
