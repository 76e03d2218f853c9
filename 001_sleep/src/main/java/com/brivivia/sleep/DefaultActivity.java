/*
 * Owns the shared state the dialog listeners change (items, adapter, hintView, timeSlots). It also
 * provides the helpers they call back into: showAddDialog, showConfirmDialog, showToast and
 * sendUpdateBroadcast. onCreate runs initialize once, which loads the saved list under
 * "item_data", wires the adapter and long-press listener, then runs the setup checks driven by the
 * "data" prefs. The menu opens the about dialog, the add dialog and a code-guarded uninstall
 * dialog.
 */
package com.brivivia.sleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivia.sleep.adapter.TimeRecordAdapter;
import com.brivivia.sleep.entity.MainListItem;
import com.brivivia.sleep.service.BgService;
import com.brivivia.sleep.util.RootChecker;
import com.brivivia.sleep.util.SerialUtils;
import com.brivivia.sleep.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: lists the saved sleep time ranges and, on each launch, checks root, the
 * "com.brivivia.sleep.demon" package and the prefs flags before starting BgService.
 */
public class DefaultActivity extends Activity {

    /**
     * A single Toast is reused, so a new message replaces the visible one instead of queueing
     * behind it.
     */
    private Toast toast;
    private ListView listView;
    /**
     * Raw List of MainListItem. AddTimeClickListener and DeleteClickListener change it directly, so
     * the adapter must be notified after each change.
     */
    List items;
    TimeRecordAdapter adapter;
    TextView hintView;
    private SharedPreferences prefs;
    /**
     * Checks shape only, one or two digits on each side of a colon. Hour and minute ranges are
     * checked in AddTimeClickListener.
     */
    final String timePattern = "\\d{1,2}:\\d{1,2}";
    /**
     * Length of the verification code generated for both the delete and the uninstall dialogs.
     */
    final int passwordLength = 32;

    /**
     * Prefs flag read with default true, so a missing key triggers the daemon-update prompt once.
     */
    private final String demonKey = "isNeedUpdateDemon0";

    public DefaultActivity() {
    }


    /**
     * Start, end and comment shown in the add dialog. AddTimeClickListener overwrites them on
     * every confirm, so they carry the last entry forward.
     */
    String[] timeSlots = new String[]{"00:00", "06:00", ""};


    /**
     * 初始化
     */
    private void initialize() {
        listView = findViewById(R.id.main_list_view);
        hintView = findViewById(R.id.tv_add_hint);

        // A null result, as on first run, gets a fresh list. Otherwise the stored list is used
        // directly as the adapter's backing list.
        ArrayList itemList = (ArrayList) SerialUtils.read(getApplicationContext(), "item_data");
        if (itemList == null) {
            items = new ArrayList<MainListItem>();
        } else {
            items = itemList;
        }
        // The hint is cleared only for a non-empty list, so an empty list keeps the layout's own
        // text.
        if (items.size() > 0) {
            hintView.setText("");
        }
        adapter = new TimeRecordAdapter(DefaultActivity.this, items);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new ItemLongClickListener(DefaultActivity.this));

        prefs = getSharedPreferences("data", MODE_PRIVATE);

        // Defaults to true, so the about dialog shows on each launch until the first-run branch
        // below stores false.
        if (prefs.getBoolean("isShowHelp", true)) {
            showAboutDialog();
        }

        // 没有root权限，无法使用
        if (!RootChecker.isRooted()) {
            // Only a dialog is shown here. Setup below still runs, and the activity finishes only
            // when the user confirms.
            new AlertDialog.Builder(DefaultActivity.this).setMessage("没有检测到root权限，请先root手机，才能使用本软件").setPositiveButton("确定", new FinishClickListener(DefaultActivity.this)).create().show();
        }

        // 第一次运行或卸载了守护程序，需要初始化守护程序
        if (!ServiceUtils.isInstalled(DefaultActivity.this, "com.brivivia.sleep.demon")) {
            // In this branch isFirstRun is set true and demonKey false. On a later launch with the
            // package present, its activity is opened once and the update prompt is skipped.
            // BgService is not started in this branch.
            if (ServiceUtils.requestRoot(getApplicationContext())) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isFirstRun", true);
                editor.putBoolean(demonKey, false);
                editor.apply();
                AlertDialog dialog = new AlertDialog.Builder(DefaultActivity.this).setMessage("初始化完成，重启生效，是否立即重启？").setPositiveButton("确定", new RebootClickListener(DefaultActivity.this)).setNegativeButton("取消", null).create();
                dialog.show();
            } else {
                showToast("获取root权限失败！");
            }
        } else {
            // 守护程序已安装
            if (prefs.getBoolean("isFirstRun", true)) {
                // Any exception from launching the other package is ignored so the flags below are
                // still cleared.
                try {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName("com.brivivia.sleep.demon", "com.brivivia.sleep.demon.MainActivity");
                    intent.setComponent(cn);
                    startActivity(intent);
                } catch (Exception e) {
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isShowHelp", false);
                editor.putBoolean("isFirstRun", false);
                editor.apply();
            }

            // Started on every launch where the package is installed, after any first-run
            // handling.
            startService(new Intent(DefaultActivity.this, BgService.class));

            if (prefs.getBoolean(demonKey, true)) {
                if (ServiceUtils.requestRoot(getApplicationContext())) {
                    AlertDialog dialog = new AlertDialog.Builder(DefaultActivity.this).setMessage("更新守护程序完成，重启生效，是否立即重启？").setPositiveButton("确定", new UpdateRebootClickListener(DefaultActivity.this)).setNegativeButton("取消", null).create();
                    dialog.show();
                } else {
                    showToast("获取root权限失败！");
                }
                // The flag is cleared whether or not root was granted, so this prompt appears only
                // once per true value of the key.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(demonKey, false);
                editor.apply();
            }

            Log.d("wocsleep", "init: call");

        }
    }

    /**
     * The negative button has a null listener, so it only dismisses the dialog.
     */
    final void showConfirmDialog(View setView, String title, String positiveButton, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(DefaultActivity.this).setTitle(title).setView(setView).setPositiveButton(positiveButton, listener).setNegativeButton("取消", null).create();
        dialog.show();
    }

    final void showToast(CharSequence content) {
        if (toast == null) {
            toast = Toast.makeText(DefaultActivity.this, content, Toast.LENGTH_LONG);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    /**
     * Sent after every add and delete so receivers of "preference_update" can pick up the changed
     * list.
     */
    final void sendUpdateBroadcast() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("preference_update");
        sendBroadcast(updateIntent);
    }

    final void showAddDialog() {
        // A new view and listener are built on every call, so reopening after a failed validation
        // gets fresh fields prefilled from timeSlots.
        View addView = LayoutInflater.from(DefaultActivity.this).inflate(R.layout.add_dialog_layout, null);

        final EditText etStartTime = addView.findViewById(R.id.add_tv_start_time);
        etStartTime.setText(timeSlots[0]);
        final EditText etEndTime = addView.findViewById(R.id.add_tv_end_time);
        etEndTime.setText(timeSlots[1]);

        final EditText etComment = addView.findViewById(R.id.add_tv_comment);
        etComment.setText(timeSlots[2]);
        AlertDialog dialog = new AlertDialog.Builder(DefaultActivity.this).setTitle("添加时间(以下时间以24小时计)").setView(addView).setPositiveButton("确定", new AddTimeClickListener(DefaultActivity.this, etStartTime, etEndTime, etComment)).setNegativeButton("取消", null).create();
        dialog.show();

    }

    private void showAboutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(DefaultActivity.this).setTitle("关于").setPositiveButton("确定", null).setNegativeButton("加群反馈", new FeedbackClickListener(DefaultActivity.this)).setMessage(getString(R.string.about)).create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.about_item) {
            showAboutDialog();
        } else if (itemId == R.id.add_item) {
            showAddDialog();
        } else if (itemId == R.id.uninstall_item) {
            View view = LayoutInflater.from(DefaultActivity.this).inflate(R.layout.password_dialog_layout, null);
            // A fresh code is generated each time. UninstallClickListener compares
            // ServiceUtils.encode of the typed text against it.
            String password = ServiceUtils.generateCode(passwordLength);
            ((TextView) view.findViewById(R.id.tv_verify)).setText(password);
            final EditText editText = view.findViewById(R.id.edit_input_verify);
            showConfirmDialog(view, "卸载守护程序", "卸载", new UninstallClickListener(DefaultActivity.this, editText, password));
        } else if (itemId == R.id.donation_item) {
            // If no installed app handles this URI, startActivity throws and only a toast is
            // shown.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode= https://qr.alipay.com/YOUR_QR_CODE"));
                startActivity(intent);
            } catch (Exception e) {
                showToast("您未安装支付宝");
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
