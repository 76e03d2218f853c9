/*
 * Watchdog service that, on a 30-second timer and on screen broadcasts, loads saved sleep ranges
 * and turns the screen off through Utils.suScreenOff whenever the current GMT+8 time falls inside
 * a range. onStartCommand requests root, resets state, registers the receiver, starts the LockTask
 * timer and loads the ranges. Each timer tick reloads them. Both the tick and the SCREEN_ON
 * handler spin on isModify until a reload finishes before they read sleepTimeList. The tick also
 * restarts the companion service named in Constant when it is not running, and onDestroy
 * unregisters the receiver and cancels the timer.
 */
package com.brivivia.sleep.demon.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brivivia.sleep.demon.entity.TimeItem;
import com.brivivia.sleep.demon.util.Constant;
import com.brivivia.sleep.demon.util.IOUtils;
import com.brivivia.sleep.demon.util.Utils;
import com.brivivia.sleep.entity.MainListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DemonService extends Service
{
    /**
     * Set true on SCREEN_OFF and after each suScreenOff call, and false on SCREEN_ON; it keeps the
     * screen-off command from being sent again while the screen is already off.
     */
    private boolean isLocking = false; //是否在deep sleep屏幕灰暗状态
    /**
     * Milliseconds slept before forcing the screen off, so the display stays lit briefly after it
     * turns on inside a range.
     */
    private final int LIGHT_TIME = 500; //点亮时间
    /**
     * Period of LockTask in milliseconds, so ranges are reloaded and checked every 30 seconds.
     */
    private final int TIMER_TIME = 30000;
    /**
     * Replaced as a whole by updateTimeData and never edited in place; volatile so the timer
     * thread and the main thread see the newest list.
     */
    private volatile List<TimeItem> sleepTimeList; //睡眠时间列表
    private Timer _timer;
    private Object lock = new Object();
    /**
     * True while updateTimeData is reading the file; readers busy-wait on it before iterating
     * sleepTimeList.
     */
    private volatile boolean isModify = false;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    isLocking = true;
                    break;
                case Intent.ACTION_SCREEN_ON: {
                    isLocking = false;
                    Calendar nowDate = Calendar.getInstance();
                    // The current time is read in the same fixed GMT+8 zone as the range bounds,
                    // so hours compare as GMT+8 wall-clock time whatever the device zone.
                    nowDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                    //判断数据获取是否完成
                    while(true){
                        if(!isModify){
                            break;
                        }
                    }

                    // The spin above returns only once updateTimeData is not mid-read; the loop
                    // then walks the list that reload published.
                    for (TimeItem timeItem : sleepTimeList) {
                        Calendar mStartDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        mStartDate
                                .setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        mStartDate.set(Calendar.HOUR_OF_DAY,
                                timeItem.getStartHours());
                        mStartDate.set(Calendar.MINUTE,
                                timeItem.getStartMinutes());
                        mStartDate.set(Calendar.SECOND, 0);
                        mStartDate.set(Calendar.MILLISECOND, 0);
                        Calendar mEndDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        mEndDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        mEndDate.set(Calendar.HOUR_OF_DAY,
                                timeItem.getEndHours());
                        mEndDate.set(Calendar.MINUTE, timeItem.getEndMinutes());
                        mEndDate.set(Calendar.SECOND, 0);
                        mEndDate.set(Calendar.MILLISECOND, 0);
                        // A range matches when start <= now < end, with both bounds on today's
                        // date; e.g. with a range of 22:00 to 23:30, turning the screen on at
                        // 22:15 matches, and after LIGHT_TIME the screen is forced off again.
                        if (nowDate.getTimeInMillis() >= mStartDate
                                .getTimeInMillis()
                                && nowDate.getTimeInMillis() < mEndDate
                                .getTimeInMillis()) {
                            try {
                                Thread.sleep(LIGHT_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Rechecked after the pause so that a screen-off already done by the
                            // timer task is not repeated; it also stops later matching ranges in
                            // this loop from repeating it.
                            if (!isLocking) {
                                Utils.suScreenOff();
                                isLocking = true;
                            }
                        }else if(nowDate.getTimeInMillis() > mEndDate
                                .getTimeInMillis()){
                        }
                    }
                    break;
                }
                // Forces the screen off at once; no range is checked, only isLocking.
                case Constant.ACTION_SCREEN_ON_NOW:
                    if (!isLocking) {
                        Utils.suScreenOff();
                        isLocking = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 刷新数据
     */
    private void updateTimeData() {
        // The list is built locally and published only in the finally block, so readers never see
        // it half filled. A null from readObjectExternal throws in the loop and leaves the list
        // empty.
        List<TimeItem> timeList = new ArrayList<TimeItem>();
        try {
            isModify = true;
            List<MainListItem> settingData = (List<MainListItem>) IOUtils.readObjectExternal(getApplicationContext(),
                    Constant.DATA_FILE_NAME);
            for (MainListItem mainListItem : settingData) {
                String start = mainListItem.getStartTime();
                String end = mainListItem.getEndTime();
                int tempStartTimeHours = 0;
                int tempStartTimeMinutes = 0;
                int tempEndTimeHours = 0;
                int tempEndTimeMinutes = 0;
                if (start != null) {
                    // Times are "H:M" text, e.g. "23:30" gives 23 and 30. A null start or end
                    // stays 0:00, and a malformed string throws, which keeps only the items parsed
                    // so far.
                    tempStartTimeHours = Integer.parseInt(start.split(":")[0]);
                    tempStartTimeMinutes = Integer
                            .parseInt(start.split(":")[1]);
                }
                if (end != null) {
                    tempEndTimeHours = Integer.parseInt(end.split(":")[0]);
                    tempEndTimeMinutes = Integer.parseInt(end.split(":")[1]);
                }
                TimeItem timeItem = new TimeItem(tempStartTimeHours,
                        tempStartTimeMinutes, tempEndTimeHours,
                        tempEndTimeMinutes);
                timeList.add(timeItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The list is published even after an exception, and isModify is cleared last so
            // spinning readers resume only once the new list is visible.
            sleepTimeList = timeList;
            isModify = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenReceiver);
        // Stops further LockTask runs; _timer is set in onStartCommand.
        _timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("--------------------->OnStart");
        Utils.reqRootPermission(getPackageCodePath());
        // Resetting to an empty list means ranges from a previous start are not used before the
        // reload at the end of this method.
        sleepTimeList = new ArrayList<TimeItem>();
        isLocking = false;
        regReceiver();
        // Cancels a timer from a previous start so repeated starts do not leave two LockTask
        // schedules running.
        if (_timer != null) {
            _timer.cancel();
        }
        _timer = new Timer();
        // The first run is immediate, then every TIMER_TIME ms on the timer's own thread, so it
        // can overlap the updateTimeData call just below; isModify coordinates the two.
        _timer.schedule(new LockTask(), 0, TIMER_TIME);
        updateTimeData();
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    private class LockTask extends TimerTask
    {
        @Override
        public void run() {

            //刷新时间数据
            updateTimeData();

            // Fixed once per tick, so every range is compared against the same moment.
            Calendar nowDate = Calendar.getInstance();
            nowDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // These are reused across items. While isLocking is true they are not reset and keep
            // the previous item's bounds or their creation time.
            Calendar mStartDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            Calendar mEndDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            log("----------------->demon LockTask:run");
            while (true) {
                if (!isModify) {
                    break;
                }
            }
            for (TimeItem timeItem : sleepTimeList) {
//				判断是否睡眠
                if (!isLocking) {
                    log("----------------->LockTask:not isLocking");
                    mStartDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    mStartDate.set(Calendar.HOUR_OF_DAY,
                            timeItem.getStartHours());
                    mStartDate.set(Calendar.MINUTE, timeItem.getStartMinutes());
                    mStartDate.set(Calendar.SECOND, 0);
                    mStartDate.set(Calendar.MILLISECOND, 0);

                    mEndDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    mEndDate.set(Calendar.HOUR_OF_DAY, timeItem.getEndHours());
                    mEndDate.set(Calendar.MINUTE, timeItem.getEndMinutes());
                    mEndDate.set(Calendar.SECOND, 0);
                    mEndDate.set(Calendar.MILLISECOND, 0);
                }
                //检查服务是否运行，如果没有运行重新启动
                boolean isRun = Utils.isServiceRunning(
                        DemonService.this, Constant.REMOTE_SERVICE_NAME);
                // The running check and restart happen once per item, so with an empty list the
                // companion service is not checked.
                if (!isRun) {
                    Intent restartIntent = new Intent();
                    ComponentName cn = new ComponentName(
                            Constant.REMOTE_PACKAGE_NAME,
                            Constant.REMOTE_SERVICE_NAME);
                    restartIntent.setComponent(cn);
                    DemonService.this.startService(restartIntent);
                }

                if (nowDate.getTimeInMillis() >= mStartDate.getTimeInMillis()
                        && nowDate.getTimeInMillis() < mEndDate
                        .getTimeInMillis()) {
                    System.out.println("--------------------->LockTask lock");
                    try {
                        Thread.sleep(LIGHT_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!isLocking) {
                        Utils.suScreenOff();
                        isLocking = true;
                    }
                }
            }
        }
    }

    /**
     * System screen on/off broadcasts and the custom ACTION_SCREEN_ON_NOW are all delivered to
     * mScreenReceiver.
     */
    private void regReceiver() {
        IntentFilter mServiceFilter = new IntentFilter();
        mServiceFilter.addAction(Intent.ACTION_SCREEN_ON);
        mServiceFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mServiceFilter.addAction(Constant.ACTION_SCREEN_ON_NOW);
        registerReceiver(mScreenReceiver, mServiceFilter);
    }

    public void log(String log){
        System.out.println(log);
    }
}
