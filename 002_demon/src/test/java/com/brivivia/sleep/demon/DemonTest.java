package com.brivivia.sleep.demon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivivia.sleep.demon.service.DemonService;
import com.brivivia.sleep.demon.util.Constant;
import com.brivivia.sleep.demon.util.IOUtils;
import com.brivivia.sleep.entity.MainListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DemonTest {

    static final File LOG = new File(System.getenv("SU_LOG"));
    static final String SCREEN_OFF = "input keyevent 26";

    final Application app = RuntimeEnvironment.getApplication();

    /** Nothing may reach the machine's real su: the first su on the PATH must be stubs/su. */
    @BeforeClass
    public static void suIsTheStandIn() throws Exception {
        File su = Stream.of(System.getenv("PATH").split(":")).map(dir -> new File(dir, "su")).filter(File::canExecute).findFirst().get();
        assertEquals(new File("../stubs/su").getCanonicalFile(), su.getCanonicalFile());
    }

    @Before
    public void clearLog() {
        LOG.delete();
    }

    static String log() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath())) : "";
    }

    static int screenOffs() throws Exception {
        return log().split(SCREEN_OFF, -1).length - 1;
    }

    static void awaitScreenOffs(int count) throws Exception {
        for (int i = 0; i < 100 && screenOffs() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    /** Saves one range the way the sleep app does, to the external file that the demon reads. */
    static void saveRange(String start, String end) throws Exception {
        save(new ArrayList<>(List.of(new MainListItem(start, end, "无"))));
    }

    static void save(Object data) throws Exception {
        File dir = new File(Constant.EXTERNAL_DATA_PATH);
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, Constant.DATA_FILE_NAME)))) {
            out.writeObject(data);
        }
    }

    /** A range that holds now in GMT+8, waiting out the day's last minutes, which none can hold. */
    static void saveRangeHoldingNow() throws Exception {
        while (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY) == 23
                && Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.MINUTE) >= 58) {
            Thread.sleep(1000);
        }
        saveRange("00:00", "23:59");
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsDemonService() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, launch).setup();

        assertEquals(DemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void insideRangeTurnsScreenOffAndRestartsBgService() throws Exception {
        saveRangeHoldingNow();
        ServiceController<DemonService> service = Robolectric.buildService(DemonService.class).create().startCommand(0, 0);
        try {
            awaitScreenOffs(1);
            assertTrue(log().contains("chmod 777 "));
            assertEquals(1, screenOffs());
            assertEquals(Constant.REMOTE_SERVICE_NAME, shadowOf(app).getNextStartedService().getComponent().getClassName());

            broadcast(Intent.ACTION_SCREEN_ON);
            assertEquals(2, screenOffs());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void outsideRangeLeavesScreenUntilAskedAndLockedScreenStays() throws Exception {
        saveRange("00:00", "00:00");
        ServiceController<DemonService> service = Robolectric.buildService(DemonService.class).create().startCommand(0, 0);
        try {
            for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) {
                Thread.sleep(50);
            }
            assertEquals(Constant.REMOTE_SERVICE_NAME, shadowOf(app).peekNextStartedService().getComponent().getClassName());
            Thread.sleep(1000);
            broadcast(Intent.ACTION_SCREEN_ON);
            assertFalse(log().contains(SCREEN_OFF));

            broadcast(Constant.ACTION_SCREEN_ON_NOW);
            assertEquals(1, screenOffs());

            broadcast(Intent.ACTION_SCREEN_OFF);
            broadcast(Constant.ACTION_SCREEN_ON_NOW);
            assertEquals(1, screenOffs());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void sharedDataFileReadsOnlyTheSavedList() throws Exception {
        saveRange("00:00", "00:00");
        assertEquals(1, ((List<?>) IOUtils.readObjectExternal(app, Constant.DATA_FILE_NAME)).size());

        save(new Date(0));
        assertNull(IOUtils.readObjectExternal(app, Constant.DATA_FILE_NAME));
    }

    @Test
    public void secondStartCancelsTheFirstTimer() throws Exception {
        saveRange("00:00", "00:00");
        ServiceController<DemonService> service = Robolectric.buildService(DemonService.class).create().startCommand(0, 0);
        try {
            Field timer = DemonService.class.getDeclaredField("_timer");
            timer.setAccessible(true);
            Timer first = (Timer) timer.get(service.get());
            service.startCommand(0, 0);
            assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
        } finally {
            service.destroy();
        }
    }
}
