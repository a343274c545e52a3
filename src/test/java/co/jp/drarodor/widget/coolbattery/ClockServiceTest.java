/*
 * Drives ClockWidget and ClockService end to end under Robolectric. Each test places widgets by
 * writing their per-id preferences and broadcasting APPWIDGET_UPDATE, then runs the service starts
 * the provider queued. It then sends sticky battery broadcasts and inspects the bitmaps set on
 * each widget's background view and the posted notifications. ClockService keeps its widget list
 * and map in static fields, so they outlive a test and setUp clears them first. The tests always
 * call place, then runServices, then battery.
 */
package co.jp.drarodor.widget.coolbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The widget, service and notification jobs, with Robolectric doing the system's part. */
@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {
	Application app;
	AppWidgetManager manager;
	ComponentName provider;
	NotificationManager notifications;
	ServiceController<ClockService> service;

	@Before
	public void setUp() {
		// Without this, ids left from an earlier test would still be registered and the exact list
		// check in the removal test would fail.
		ClockService.mWidgets.clear();
		ClockService.mWidgetMap.clear();
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		provider = new ComponentName(app, ClockWidget.class);
		// Registers ClockWidget as an installed provider so that place can bind widget ids to it.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		shadowOf(manager).addInstalledProvider(info);
	}

	/**
	 * Runs everything posted to the main looper, so broadcast receivers and their follow-up work
	 * finish before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher binds the widget, the system sends APPWIDGET_UPDATE. */
	void place(int id, int design, int icon, boolean iconOn) {
		// The preference file is "cool" plus the widget id; choose holds the design, icon_select
		// the notification icon and icon_on_off whether a notification is posted. commit writes
		// synchronously, so the values exist before the update arrives.
		app.getSharedPreferences("cool" + id, 0).edit().putInt(Utils.choose, design)
				.putInt(Utils.icon_select, icon).putBoolean(Utils.icon_on_off, iconOn).commit();
		shadowOf(manager).bindAppWidgetId(id, provider);
		// The explicit component routes the update to ClockWidget, whose onUpdate only queues a
		// ClockService start for runServices to run.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		idle();
	}

	/** The system runs every start that was asked for on one service instance. */
	void runServices() {
		Intent intent;
		// Pops queued starts until none remain; the service is created once from the first intent
		// and reused, so later starts reach the same instance and its state.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(ClockService.class.getName(), intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(ClockService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
			idle();
		}
	}

	void battery(int level, int voltage) {
		// Sticky, so receivers registered later still get it; temperature is in tenths of a degree
		// and voltage in millivolts, e.g. 312 and 4005 become "31.2" and "4.005v" in the
		// notification.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("temperature", 312).putExtra("voltage", voltage).putExtra("status", 2));
		idle();
	}

	ImageView widgetView(int id) {
		// widget_bg is the ImageView that carries the drawn bitmap.
		View view = shadowOf(manager).getViewFor(id);
		return (ImageView) view.findViewById(R.id.widget_bg);
	}

	Bitmap drawn(int id) {
		// Tests compare these Bitmap objects by identity: a different object means the widget was
		// drawn again.
		return ((BitmapDrawable) widgetView(id).getDrawable()).getBitmap();
	}

	String notifyText(int id) {
		// The notification id is the widget id.
		Notification n = shadowOf(notifications).getNotification(id);
		View view = n.contentView.apply(app, null);
		return ((TextView) view.findViewById(R.id.notice_board_text_info)).getText().toString();
	}

	@Test
	public void placedWidgetsAreDrawnInTheirOwnDesignAndOpenSettings() {
		place(11, 0, 0, true);
		place(12, 2, 0, true);
		runServices();
		battery(57, 4005);

		for (int id : new int[] {11, 12}) {
			// Every widget is drawn on a 144 by 144 bitmap.
			assertEquals(144, drawn(id).getWidth());
			assertEquals(144, drawn(id).getHeight());
		}
		// the translucent rounded background of the widget drawn last
		ShadowCanvas.RoundRectPaintHistoryEvent bg = shadowOf(
				(Canvas) ReflectionHelpers.getField(service.get(), "can")).getDrawnRoundRect(0);
		// Black at half alpha, as MathUtil.ColorToAlpha gives for black; the rectangle spans the
		// full 144 width with corner radius 14.
		assertEquals(0x80000000, bg.paint.getColor());
		assertEquals(144f, bg.right, 0f);
		assertEquals(14f, bg.rx, 0f);
		// gauge bar of level 5 in each design's colour
		assertEquals(0xFFE53935, drawn(11).getPixel(72, 100));
		// Design 2 paints the same pixel in another colour than design 0.
		assertEquals(0xFF1E88E5, drawn(12).getPixel(72, 100));

		// The click fires the pending intent set on the background; it opens MainActivity with the
		// widget id as its data, the same form MainActivityTest uses with "42".
		widgetView(12).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("12", opened.getData().toString());
	}

	@Test
	public void eachWidgetPostsOrCancelsItsOngoingNotification() {
		place(21, 0, 2, true);
		place(22, 1, 0, false);
		runServices();
		battery(57, 4005);

		Notification n = shadowOf(notifications).getNotification(21);
		// The icon is status_level_list01 offset by the icon_select value 2, and iconLevel carries
		// the battery level.
		assertEquals(R.drawable.status_level_list01 + 2, n.icon);
		assertEquals(57, n.iconLevel);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View view = n.contentView.apply(app, null);
		assertEquals(app.getString(R.string.app_name),
				((TextView) view.findViewById(R.id.notice_board_text_app)).getText().toString());
		assertEquals("power: 57%   T: 31.2\u2103    vol: 4.005v ", notifyText(21));
		// Widget 22 was placed with icon_on_off false, so nothing is posted for it.
		assertNull(shadowOf(notifications).getNotification(22));
	}

	@Test
	public void removedWidgetIsForgottenAndTheOtherStillRedraws() {
		place(31, 0, 0, true);
		place(32, 0, 0, true);
		runServices();
		battery(40, 4005);
		assertNotNull(shadowOf(notifications).getNotification(31));

		// the launcher unbinds the widget, then the system tells the provider
		Map<Integer, ?> infos = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
		// Dropping the id from the shadow's map stands for the launcher unbinding it;
		// ClockWidget.onDeleted then queues one start carrying Utils.onDeleted with that id.
		infos.remove(31);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31));
		idle();
		runServices();

		// Exact equality shows 31 is gone and 32 is kept once.
		assertEquals(Collections.singletonList(32), ClockService.mWidgets);
		assertFalse(ClockService.mWidgetMap.containsKey(31));
		assertNull(shadowOf(notifications).getNotification(31));
		Bitmap before = drawn(32);
		battery(41, 4005);
		assertNotSame(before, drawn(32));
	}

	@Test
	public void screenAndStartsRedrawWithTheLastReadings() {
		place(41, 0, 0, true);
		place(42, 3, 0, true);
		runServices();
		battery(57, 4005);

		Bitmap a = drawn(41), b = drawn(42);
		// Screen off and screen on each redraw both widgets with no new battery broadcast, and the
		// notification still shows the last reading of 57%.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNotSame(a, drawn(41));
		assertNotSame(b, drawn(42));
		a = drawn(41);
		b = drawn(42);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertNotSame(a, drawn(41));
		assertNotSame(b, drawn(42));
		assertEquals("power: 57%   T: 31.2\u2103    vol: 4.005v ", notifyText(42));

		// a start naming one widget, as the settings screen sends it, redraws that one alone
		a = drawn(41);
		b = drawn(42);
		// A start with nWidgetID redraws only that widget; assertSame on 41 proves it was left
		// alone.
		app.startService(new Intent(app, ClockService.class).putExtra(Utils.nWidgetID, 42));
		runServices();
		assertSame(a, drawn(41));
		assertNotSame(b, drawn(42));

		// a restart with no intent redraws every widget
		b = drawn(42);
		// A null intent redraws every widget; 9 is the start id.
		service.get().onStartCommand(null, 0, 9);
		idle();
		assertNotSame(a, drawn(41));
		assertNotSame(b, drawn(42));

		// an id never registered is skipped, and the service goes on
		a = drawn(41);
		b = drawn(42);
		// Id 999 was never placed, so nothing redraws, and the battery broadcast after it shows
		// the service still works.
		app.startService(new Intent(app, ClockService.class).putExtra(Utils.nWidgetID, 999));
		runServices();
		assertSame(a, drawn(41));
		assertSame(b, drawn(42));
		battery(58, 4005);
		assertNotSame(a, drawn(41));
	}

	@Test
	public void timeTickStartsTheServiceOnlyWhenItIsNotRunning() {
		ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName("com.example", "com.example.OtherService");
		ActivityManager.RunningServiceInfo clock = new ActivityManager.RunningServiceInfo();
		clock.service = new ComponentName(app, ClockService.class);
		// The running-services list contains ClockService, so the tick queues no start.
		shadowOf(am).setServices(Arrays.asList(other, clock));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertNull(shadowOf(app).getNextStartedService());

		// the system stopped it: the next tick starts it again
		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		// With an empty list the tick queues exactly one start, and the final check rules out a
		// second.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ClockService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void voltageFractionIsPaddedToThreeDigits() {
		place(51, 0, 0, true);
		runServices();
		battery(57, 4005);
		assertTrue(notifyText(51).endsWith("vol: 4.005v "));
		// The part after the thousands is zero-padded to three digits: 4050 gives "4.050" and 4200
		// gives "4.200".
		battery(57, 4050);
		assertTrue(notifyText(51).endsWith("vol: 4.050v "));
		battery(57, 4200);
		assertTrue(notifyText(51).endsWith("vol: 4.200v "));
	}

	@Test
	public void levelDigitsTakeOneTwoOrThreeGlyphs() {
		place(61, 0, 0, true);
		runServices();
		// The level digits and the '%' sign are drawn in white.
		int glyph = Color.WHITE;
		// the digit glyphs stand at x 101.5, 85 and 67 from the right; '%' at 16
		battery(5, 4005);
		// Level 5 fills only the first digit slot, while the '%' sign is always drawn.
		assertEquals(glyph, drawn(61).getPixel(103, 111));
		assertNotEquals(glyph, drawn(61).getPixel(87, 111));
		assertEquals(glyph, drawn(61).getPixel(17, 107));
		// Level 57 fills two digit slots and leaves the third empty; level 100 fills all three.
		battery(57, 4005);
		assertEquals(glyph, drawn(61).getPixel(103, 111));
		assertEquals(glyph, drawn(61).getPixel(87, 111));
		assertNotEquals(glyph, drawn(61).getPixel(69, 111));
		battery(100, 4005);
		assertEquals(glyph, drawn(61).getPixel(103, 111));
		assertEquals(glyph, drawn(61).getPixel(87, 111));
		assertEquals(glyph, drawn(61).getPixel(69, 111));
		// the full gauge of level 100
		assertEquals(0xFFE53935, drawn(61).getPixel(72, 10));
	}

	@Test
	public void putWidgetKeepsTheFirstModeOfAnId() {
		// Built without a start command so putWidget can be called directly.
		ClockService s = Robolectric.buildService(ClockService.class).create().get();
		// The second call appends 72 with mode 3 but neither re-adds 71 nor changes its mode from
		// 2.
		s.putWidget(new int[] {71}, 2);
		s.putWidget(new int[] {71, 72}, 3);
		assertEquals(Arrays.asList(71, 72), ClockService.mWidgets);
		assertEquals(Integer.valueOf(2), ClockService.mWidgetMap.get(71));
		assertEquals(Integer.valueOf(3), ClockService.mWidgetMap.get(72));
	}

	@Test
	public void paintTextCentresAndMeasuresByGlyphWidths() {
		Bitmap[] glyphs = new Bitmap[11];
		for (int i = 0; i < glyphs.length; i++) {
			// Glyph i is 10 + i wide, so index 10 ('%') is 20 wide.
			glyphs[i] = Bitmap.createBitmap(10 + i, 24, Bitmap.Config.ARGB_8888);
		}
		PaintText text = new PaintText();
		// '5' is 15 wide, '7' 17 and '%' 20
		assertEquals(52f, text.getNumIconWidth("57%", glyphs), 0f);
		Canvas can = new Canvas(Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888));
		// The text is centred: (144 - 52) / 2 = 46.
		assertEquals(46f, text.getStartX(can, "57%", glyphs), 0f);
	}
}
