/*
 * Opens MainActivity the way a widget tap does, with data "42", and checks its readings, memory
 * figures, battery-life estimates, both selection grids, the OK and back handling and the link
 * buttons. Choices go to the "cool42" preference file, the per-id file that ClockServiceTest's
 * place also writes. Each time the screen opens or commits a change, it queues a ClockService
 * start naming widget 42, and startedService pops and checks it. Tests that need those starts
 * acted on build the service from the popped intent themselves. Readings come as sticky
 * broadcasts, so one sent before open still reaches the screen.
 */
package co.jp.drarodor.widget.coolbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.drarodor.model.MyGridView;
import co.jp.drarodor.model.StaticBitmap;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The settings screen as a widget tap opens it, for widget 42. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application app;
	MainActivity activity;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("cool42", 0);
	}

	/**
	 * Health drives the estimates; temperature is in tenths of a degree and voltage in millivolts.
	 */
	void battery(int level, int health, int temperature, int voltage) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("health", health).putExtra("temperature", temperature)
				.putExtra("voltage", voltage));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void open() {
		// setup runs create, start and resume; the data "42" tells the screen which widget it
		// edits.
		activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).setData(Uri.parse("42"))).setup().get();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int shownResource(View item, int id) {
		// getCreatedFromResId reports the resource the drawable was loaded from, showing which
		// image each grid item displays.
		return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void click(int grid, int position) {
		MyGridView view = (MyGridView) activity.findViewById(grid);
		view.performItemClick(view.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	View item(int grid, int position) {
		MyGridView view = (MyGridView) activity.findViewById(grid);
		// Builds a fresh item view from the adapter, so it reflects the adapter's state after a
		// click rather than the old child.
		return view.getAdapter().getView(position, null, view);
	}

	/** The next start of ClockService; it must name the widget that the screen edits. */
	Intent startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(ClockService.class.getName(), intent.getComponent().getClassName());
		// The -1 default makes a start without the extra fail.
		assertEquals(42, intent.getIntExtra(Utils.nWidgetID, -1));
		return intent;
	}

	@Test
	public void opensWithReadingsMemoryAndEstimates() throws Exception {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Available memory is fixed at 1,500,000,000 bytes; used memory is expected as total minus
		// this.
		memory.availMem = 1500000000L;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		open();
		battery(50, BatteryManager.BATTERY_HEALTH_GOOD, 287, 4050);

		assertEquals("50", text(R.id.battery_surplus));
		assertEquals("28.7", text(R.id.temperature0));
		assertEquals("4.050", text(R.id.voltage));
		ImageView preview = (ImageView) activity.findViewById(R.id.basic_icon_show);
		// At level 50 the preview is bitmap 5 of design 0; level 57 also shows index 5.
		assertSame(StaticBitmap.bitmap_list.get(0)[5], ((BitmapDrawable) preview.getDrawable()).getBitmap());
		// Estimates are hours:minutes; good health at level 50 gives 240:00 standby.
		assertEquals("240:00", text(R.id.text_standby));
		assertEquals("50:50", text(R.id.text_note));
		assertEquals("26:40", text(R.id.text_bee));
		assertEquals("51:40", text(R.id.text_heart));
		assertEquals("25:00", text(R.id.text_flower));

		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		// The expected total uses the first line of the host's /proc/meminfo, its value in kB
		// times 1024, so it matches whatever machine runs the test.
		long total = Long.parseLong(reader.readLine().split("\\s+")[1]) * 1024L;
		reader.close();
		assertEquals(Formatter.formatFileSize(activity, total - 1500000000L), text(R.id.memory0));
		assertEquals(Formatter.formatFileSize(activity, 1500000000L), text(R.id.memory1));
		assertEquals(app.getString(R.string.memory) + "  " + Formatter.formatFileSize(activity, total),
				text(R.id.all_memory));
		// Opening the screen queues one start for widget 42.
		startedService();
	}

	@Test
	public void choosingADesignMarksAndPreviewsIt() {
		battery(57, BatteryManager.BATTERY_HEALTH_GOOD, 300, 4000);
		open();
		click(R.id.widget, 3);

		assertEquals(3, prefs.getInt(Utils.choose, -1));
		for (int i = 0; i < 8; i++) {
			// Only the chosen design's "widget_i" flag is true.
			assertEquals(i == 3, prefs.getBoolean("widget_" + i, false));
			// The expected ids assume each design's normal icon lies 13 resource ids after the
			// previous one.
			int expected = i == 3 ? R.drawable.widget_icon_04_select
					: R.drawable.widget_icon_01_normal + 13 * i;
			assertEquals(expected, shownResource(item(R.id.widget, i), R.id.widget_ima));
		}
		ImageView preview = (ImageView) activity.findViewById(R.id.basic_icon_show);
		assertSame(StaticBitmap.bitmap_list.get(3)[5], ((BitmapDrawable) preview.getDrawable()).getBitmap());
	}

	@Test
	public void choosingTheNotificationIconReachesTheNotification() {
		// Clears the static service state and binds widget 42 so the service has a widget to draw
		// and notify for.
		ClockService.mWidgetMap.clear();
		ClockService.mWidgets.clear();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, ClockWidget.class);
		shadowOf(manager).addInstalledProvider(info);
		shadowOf(manager).bindAppWidgetId(42, info.provider);
		battery(57, BatteryManager.BATTERY_HEALTH_GOOD, 300, 4000);
		open();
		// The service is built from the start that opening queued.
		ServiceController<ClockService> service = Robolectric.buildService(ClockService.class,
				startedService()).create().startCommand(0, 1);
		click(R.id.Grid_notify, 2);

		assertEquals(2, prefs.getInt(Utils.icon_select, -1));
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 2, prefs.getBoolean("notice_" + i, false));
			assertEquals(i == 2 ? R.drawable.select_sel : R.drawable.select_nor,
					shownResource(item(R.id.Grid_notify, i), R.id.select_ima));
		}
		// The grid click queues a second start; handling it posts a notification with
		// status_level_list03, two past list01 as in ClockServiceTest.
		service.withIntent(startedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Application.NOTIFICATION_SERVICE);
		assertEquals(R.drawable.status_level_list03, shadowOf(notifications).getNotification(42).icon);
	}

	@Test
	public void okKeepsTheChoicesAndBackRestoresThem() {
		open();
		// Pops the opening start so the next popped start is the one from OK.
		startedService();
		click(R.id.widget, 5);
		// OK queues a start, finishes the screen and keeps design 5.
		activity.findViewById(R.id.ok).performClick();
		startedService();
		assertTrue(activity.isFinishing());
		assertEquals(5, prefs.getInt(Utils.choose, -1));

		open();
		startedService();
		click(R.id.widget, 1);
		click(R.id.Grid_notify, 4);
		// Back, sent as key down then up, puts every choice back to what OK saved: design 5 and
		// icon 0, with their flags. It still queues a start and finishes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(5, prefs.getInt(Utils.choose, -1));
		assertTrue(prefs.getBoolean("widget_5", false));
		assertEquals(false, prefs.getBoolean("widget_1", true));
		assertEquals(0, prefs.getInt(Utils.icon_select, -1));
		assertTrue(prefs.getBoolean("notice_0", false));
		assertEquals(false, prefs.getBoolean("notice_4", true));
		startedService();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOpenTheirPagesInANewTask() {
		open();
		int[] waves = {R.id.wave01, R.id.wave02, R.id.wave03, R.id.wave04};
		// Each link button opens its page with ACTION_VIEW in a new task.
		String[] pages = {"https://market.android.com/details?id=co.jp.drarodor.effect.fishlite",
				"https://market.android.com/details?id=co.jp.drarodor.effect.flowerlite",
				"https://market.android.com/details?id=co.jp.drarodor.widget.aquabattery",
				"https://market.android.com/search?q=kitty+%26+fish+live+wallpaper&c=apps"};
		for (int i = 0; i < waves.length; i++) {
			activity.findViewById(waves[i]).performClick();
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
			assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void getTimePadsMinutes() {
		open();
		// Minutes are zero-padded to two digits: 125 gives "2:05" and 150 gives "2:30".
		assertEquals("2:05", activity.getTime(125));
		assertEquals("2:30", activity.getTime(150));
	}

	@Test
	public void unknownHealthKeepsTheLastFactor() {
		battery(50, BatteryManager.BATTERY_HEALTH_UNKNOWN, 287, 4050);
		open();
		// With unknown health as the first reading, standby is 0:00; dead then gives 120:00, half
		// the good-health 240:00, and cold keeps 120:00.
		assertEquals("0:00", text(R.id.text_standby));
		battery(50, BatteryManager.BATTERY_HEALTH_DEAD, 287, 4050);
		assertEquals("120:00", text(R.id.text_standby));
		battery(50, BatteryManager.BATTERY_HEALTH_COLD, 287, 4050);
		assertEquals("120:00", text(R.id.text_standby));
	}

	@Test
	public void temperatureAndVoltageTexts() {
		battery(50, BatteryManager.BATTERY_HEALTH_GOOD, 305, 4005);
		open();
		assertEquals("30.5", text(R.id.temperature0));
		assertEquals("4.005", text(R.id.voltage));
		// A reading sent after opening updates the shown texts: 287 gives "28.7" and 4200 gives
		// "4.200".
		battery(50, BatteryManager.BATTERY_HEALTH_GOOD, 287, 4200);
		assertEquals("28.7", text(R.id.temperature0));
		assertEquals("4.200", text(R.id.voltage));
	}
}
