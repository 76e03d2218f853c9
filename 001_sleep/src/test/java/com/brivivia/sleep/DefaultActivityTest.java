package com.brivivia.sleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivia.sleep.demon.service.DemonService;
import com.brivivia.sleep.demon.util.Constant;
import com.brivivia.sleep.entity.MainListItem;
import com.brivivia.sleep.service.BgService;
import com.brivivia.sleep.util.SerialUtils;
import com.brivivia.sleep.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

    static final File LOG = new File(System.getenv("SU_LOG"));
    static final String HINT = "点击右上角的+添加任务";

    final Application app = RuntimeEnvironment.getApplication();
    final File external = new File(StoragePaths.path, "item_data");

    /** Nothing may reach the machine's real su: the first su on the PATH must be stubs/su. */
    @BeforeClass
    public static void suIsTheStandIn() throws Exception {
        File su = Stream.of(System.getenv("PATH").split(":")).map(dir -> new File(dir, "su")).filter(File::canExecute).findFirst().get();
        assertEquals(new File("../stubs/su").getCanonicalFile(), su.getCanonicalFile());
    }

    @Before
    public void grantRoot() {
        LOG.delete();
        new File(LOG + ".refuse").delete();
        external.delete();
    }

    static String log() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath())) : "";
    }

    void save(String start, String end) {
        SerialUtils.writeObject(app, new ArrayList<>(List.of(new MainListItem(start, end, "早睡"))), "item_data");
    }

    void installDemon() {
        PackageInfo demon = new PackageInfo();
        demon.packageName = "com.brivivia.sleep.demon";
        shadowOf(app.getPackageManager()).installPackage(demon);
    }

    static DefaultActivity launch() {
        return Robolectric.buildActivity(DefaultActivity.class).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest code dialog: the shown code when typed is null. */
    static void confirmCode(String typed) {
        AlertDialog dialog = dialog();
        String code = ((TextView) dialog.findViewById(R.id.tv_verify)).getText().toString();
        assertEquals(32, code.length());
        ((EditText) dialog.findViewById(R.id.edit_input_verify)).setText(typed == null ? code.toLowerCase() : typed);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static void add(DefaultActivity activity, String start, String end, String comment) {
        shadowOf(activity).clickMenuItem(R.id.add_item);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.add_tv_start_time)).setText(start);
        ((EditText) dialog.findViewById(R.id.add_tv_end_time)).setText(end);
        ((EditText) dialog.findViewById(R.id.add_tv_comment)).setText(comment);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static Object read(File file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        shadowOf(app).getBroadcastIntents().forEach(intent -> actions.add(intent.getAction()));
        return actions;
    }

    @Test
    public void launchListsSavedRangesAndShowsAbout() {
        save("22:00", "23:30");
        DefaultActivity activity = launch();

        ListView list = activity.findViewById(R.id.main_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("22:00 - 23:30    早睡", row(list, 0));
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_add_hint)).getText().toString());
        assertEquals(app.getString(R.string.about), message((AlertDialog) ShadowAlertDialog.getShownDialogs().get(0)));
    }

    @Test
    public void refusedRootSaysSoAndClosesScreen() throws Exception {
        new File(LOG + ".refuse").createNewFile();
        DefaultActivity activity = launch();

        assertEquals("获取root权限失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("没有检测到root权限，请先root手机，才能使用本软件", message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunInstallsDemonThroughRootThenReboots() throws Exception {
        launch();

        File apk = new File(app.getCacheDir(), "demon.apk");
        assertArrayEquals(Files.readAllBytes(new File("../002_demon/target/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertTrue(log().contains("cp " + apk.getPath() + " /system/app/SleepDemon/SleepDemon.apk\n"));
        assertEquals("初始化完成，重启生效，是否立即重启？", message(dialog()));
        assertFalse(log().contains("reboot"));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(log().endsWith("reboot\nexit\n"));
    }

    @Test
    public void installedDemonIsOpenedOnceUpdatedOnceAndBgServiceStartsEachLaunch() throws Exception {
        installDemon();
        DefaultActivity activity = launch();

        assertEquals("com.brivivia.sleep.demon.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BgService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(log().contains("/system/app/SleepDemon/SleepDemon.apk"));
        assertEquals("更新守护程序完成，重启生效，是否立即重启？", message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(log().endsWith("reboot\nexit\n"));

        ShadowAlertDialog.reset();
        LOG.delete();
        activity = launch();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(BgService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNull(dialog());
        assertFalse(log().contains("SleepDemon"));
    }

    @Test
    public void addedRangeIsListedSavedAndBroadcast() throws Exception {
        DefaultActivity activity = launch();
        TextView hint = activity.findViewById(R.id.tv_add_hint);
        assertEquals(HINT, hint.getText().toString());

        add(activity, "7:5", "08:00", "");

        ListView list = activity.findViewById(R.id.main_list_view);
        assertEquals("7:5 - 08:00    无", row(list, 0));
        assertEquals("", hint.getText().toString());
        for (Object saved : new Object[] {SerialUtils.read(app, "item_data"), read(external)}) {
            assertEquals("08:00", ((List<MainListItem>) saved).get(0).getEndTime());
        }
        assertTrue(broadcasts().contains("preference_update"));
    }

    @Test
    public void badRangesReopenTheAddDialogWithTheInput() {
        DefaultActivity activity = launch();
        String[][] cases = {
                {"2200", "23:00", "时间格式不正确，请检查"},
                {"23:00", "22:00", "开始时间不得晚于结束时间"},
                {"25:00", "26:00", "时间输入错误"},
        };
        for (String[] bad : cases) {
            add(activity, bad[0], bad[1], "x");
            assertEquals(bad[2], ShadowToast.getTextOfLatestToast());
            assertEquals(bad[0], ((EditText) dialog().findViewById(R.id.add_tv_start_time)).getText().toString());
            assertTrue(dialog().isShowing());
        }
        assertEquals(0, ((ListView) activity.findViewById(R.id.main_list_view)).getAdapter().getCount());
        assertFalse(broadcasts().contains("preference_update"));
    }

    @Test
    public void rightCodeDeletesRange() throws Exception {
        save("22:00", "23:30");
        DefaultActivity activity = launch();
        ListView list = activity.findViewById(R.id.main_list_view);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmCode(null);

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(HINT, ((TextView) activity.findViewById(R.id.tv_add_hint)).getText().toString());
        assertEquals(List.of(), SerialUtils.read(app, "item_data"));
        assertEquals(List.of(), read(external));
        assertTrue(broadcasts().contains("preference_update"));
    }

    @Test
    public void rightCodeUninstallsDemonAndDeletesExternalData() throws Exception {
        DefaultActivity activity = launch();
        add(activity, "22:00", "23:30", "");
        assertTrue(external.exists());

        shadowOf(activity).clickMenuItem(R.id.uninstall_item);
        confirmCode(null);

        assertTrue(log().contains("rm -r /system/app/SleepDemon\n"));
        assertFalse(external.exists());
        assertEquals("卸载成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeDeletesAndUninstallsNothing() throws Exception {
        save("22:00", "23:30");
        DefaultActivity activity = launch();
        ListView list = activity.findViewById(R.id.main_list_view);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        String shown = ((TextView) dialog().findViewById(R.id.tv_verify)).getText().toString();
        confirmCode("");
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNotEquals(shown, ((TextView) dialog().findViewById(R.id.tv_verify)).getText().toString());
        confirmCode(shown);
        assertEquals(1, list.getAdapter().getCount());

        LOG.delete();
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.uninstall_item);
        confirmCode(shown);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(LOG.exists());
    }

    @Test
    public void aboutDialogFeedbackOpensGroupLinkOrToasts() {
        DefaultActivity activity = launch();
        shadowOf(activity).getNextStartedActivity();

        shadowOf(activity).clickMenuItem(R.id.about_item);
        assertEquals(app.getString(R.string.about), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));

        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.about_item);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("您未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donationOpensPaymentLinkOrToasts() {
        DefaultActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.donation_item);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("alipayqr://platformapi/startapp?"));

        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.donation_item);
        assertEquals("您未安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bgServiceHasDemonTurnScreenOffInsideRangesReloadedOnUpdate() throws Exception {
        while (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY) == 23
                && Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.MINUTE) >= 58) {
            Thread.sleep(1000);
        }
        save("00:00", "23:59");
        ServiceController<BgService> bg = Robolectric.buildService(BgService.class).create().startCommand(0, 0);
        ServiceController<DemonService> demon = Robolectric.buildService(DemonService.class).create().startCommand(0, 0);
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(broadcasts().contains(Constant.ACTION_SCREEN_ON_NOW));
            assertTrue(log().contains("input keyevent 26"));

            save("00:00", "00:00");
            app.sendBroadcast(new Intent("preference_update"));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, broadcasts().stream().filter(Constant.ACTION_SCREEN_ON_NOW::equals).count());
        } finally {
            demon.destroy();
            bg.destroy();
        }
    }
}
