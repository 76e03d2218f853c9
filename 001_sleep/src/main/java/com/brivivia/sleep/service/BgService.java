package com.brivivia.sleep.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brivivia.sleep.demon.util.Constant;
import com.brivivia.sleep.entity.MainListItem;
import com.brivivia.sleep.util.SerialUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Keeps the saved ranges, reloaded on each "preference_update". When the screen comes on inside a
 * range, it has the demon turn the screen off by broadcasting Constant.ACTION_SCREEN_ON_NOW.
 */
public class BgService extends Service {

    private List<MainListItem> items;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                loadItems();
            } else if (isSleepTime()) {
                sendBroadcast(new Intent(Constant.ACTION_SCREEN_ON_NOW));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        loadItems();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction("preference_update");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void loadItems() {
        Object saved = SerialUtils.read(this, "item_data");
        items = saved == null ? new ArrayList<MainListItem>() : (List<MainListItem>) saved;
    }

    /**
     * DemonService's rule: start &lt;= now &lt; end, today in GMT+8.
     */
    private boolean isSleepTime() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (MainListItem item : items) {
            if (minutes >= toMinutes(item.getStartTime()) && minutes < toMinutes(item.getEndTime())) {
                return true;
            }
        }
        return false;
    }

    private static int toMinutes(String time) {
        String[] split = time.split(":");
        return Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
    }
}
