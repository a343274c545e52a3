/*
 * Keeps battery home-screen widgets and one status notification per widget up to date. onCreate
 * loads the bitmaps and gathers the placed widget ids into the static mWidgets list and
 * mWidgetMap. It also builds a filter for screen, battery and activity-changed broadcasts and
 * registers the receiver. Each battery broadcast stores level, temperature, voltage and charging
 * state in fields shared by all widgets. The receiver then redraws the widget named in the intent,
 * or every listed widget, with paint, and updates its notification with startNotify. paint loads
 * the widget's settings through getinitData, so startNotify must run after it.
 */
package co.jp.drarodor.widget.coolbattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import co.jp.drarodor.model.BitmapManager;
import co.jp.drarodor.model.StaticBitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockService extends Service {

	private Bitmap widget_map;
	private Canvas can;
	private AppWidgetManager appWidgetManager;
	/**
	 * Last battery level received; paint and startNotify treat it as 0 to 100 and use level / 10
	 * as a bitmap index.
	 */
	int battery_surplus;
	private Intent mIntent;
	private IntentFilter mIntentFilter;
	private NotificationManager mNotificationManager;
	private RemoteViews contentView;
	private PendingIntent mPendingIntent;
	private Notification mNotification;
	private SharedPreferences sh;
	private SharedPreferences.Editor edit;
	private PaintText paintText = new PaintText();
	private PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint paint = new Paint();
	RemoteViews v = null;

	/**
	 * icon_Id, select_flag and widget_sel_id hold the settings of whichever widget getinitData
	 * loaded last.
	 */
	int icon_Id = 0;
	int text_color;
	int bg_color;
	String change_bat;
	boolean select_flag = false;
	boolean battery_flag;
	String Temperature;
	int Temperature_text;
	String voltage;
	int widget_sel_id = 0;

	public final static String TAG = "ClockService";

	private boolean receiverFlag = false;
	/**
	 * Static, so the list outlives a single service instance; mWidgetMap maps each widget id to
	 * its mode.
	 */
	public static ArrayList<Integer> mWidgets = new ArrayList<Integer>();
	public static HashMap<Integer, Integer> mWidgetMap = new HashMap<Integer, Integer>();

	public static String INTENT_WIDGET_ID = Utils.nWidgetID;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int WidgetID = -1;

		// A restarted service can receive a null intent, so getIntExtra would throw here; the
		// catch keeps the id at -1, meaning "all widgets".
		try {
			WidgetID = intent.getIntExtra(INTENT_WIDGET_ID, -1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// A deleted widget's id comes in this extra; it is removed from both collections and
			// its notification, keyed by the same id, is cancelled.
			int deleted = intent.getIntExtra(Utils.onDeleted, -1);
			if (deleted != -1) {
				if (mWidgets != null) {
					// Boxing the id makes this call remove(Object) rather than remove(int index).
					mWidgets.remove(new Integer(deleted));
					mWidgetMap.remove(new Integer(deleted));

				}
				if (mNotificationManager != null) {
					mNotificationManager.cancel(deleted);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 配置済みウィジェットを登録
		CheckWindowsWidgets();

		// 受診機を登録または更新し、Activityの反映対象を指示
		if (receiverFlag == false) {
			registerReceiver(broadcastReceiver, mIntentFilter);
			receiverFlag = true;

		}else{
			Intent i = new Intent();
			// Without an id, the receiver redraws every listed widget on this broadcast, which its
			// filter includes.
			if(WidgetID!=-1){
				i.putExtra(INTENT_WIDGET_ID, WidgetID);
			}
			i.setAction(Utils.ACTION_ACTIVITY_CHANGED);
			sendBroadcast(i);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public void getinitData(int mID) {

		// Each widget has its own preference file, e.g. id 42 reads "cool42"; defaults are icon 0,
		// notification on, design 0.
		sh = this.getSharedPreferences("cool" + mID, Context.MODE_PRIVATE);
		edit = sh.edit();

		icon_Id = sh.getInt(Utils.icon_select, 0);

		select_flag = sh.getBoolean(Utils.icon_on_off, true);

		widget_sel_id = sh.getInt(Utils.choose, 0);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 画像関連の初期化
		BitmapManager.init(getResources());

		// クラス変数のbitmapを初期化
		StaticBitmap.initBitmap();
		// ウィンドウウィジェット関連
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// appWidgetManager must be assigned first, since CheckWindowsWidgets uses it.
		CheckWindowsWidgets();

		// ウィジェットがタップされたときのインテント
		mIntent = new Intent(this, MainActivity.class);

		// フィルター
		mIntentFilter = new IntentFilter();
		// Screen and activity-changed broadcasts carry no battery data, so they redraw with the
		// last stored values.
		mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mIntentFilter.addAction(Utils.ACTION_ACTIVITY_CHANGED);

		// 通知ボードの基本内容設定
		DefaultNotify();

		// 受診機を登録
		if (receiverFlag == false) {
			registerReceiver(broadcastReceiver, mIntentFilter);
			receiverFlag = true;
		}

	}

	/**
	 * Asks the system for every id bound to the ClockWidget provider and registers any new ones
	 * with mode 1.
	 */
	public void CheckWindowsWidgets() {

		ComponentName provider = new ComponentName(getApplicationContext(),
				ClockWidget.class);

		int[] WidgetIds = appWidgetManager.getAppWidgetIds(provider);

		putWidget(WidgetIds, 1);

	}

	/**
	 * Linear scan per id; an id already in mWidgets keeps its earlier mode instead of taking the
	 * new one.
	 */
	public void putWidget(int[] mWidgetIds, int mode) {
		for (int i = 0; i < mWidgetIds.length; i++) {
			boolean lock = true;
			for (int j = 0; j < mWidgets.size(); j++) {
				if (mWidgets.get(j).intValue() == mWidgetIds[i]) {
					lock = false;
					break;
				}
			}

			if (lock) {
				mWidgets.add(mWidgetIds[i]);
				mWidgetMap.put(mWidgetIds[i], mode);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (receiverFlag == true) {
			unregisterReceiver(broadcastReceiver);

		}
	}

	// BroadcastReceiver
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only this action updates the stored battery fields.
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) { // 電池残量を取得

				battery_surplus = intent.getIntExtra("level", 0);

				// The temperature extra is in tenths of a degree, e.g. 315 gives "31.5".
				Temperature = Integer.toString(intent.getIntExtra("temperature",
						0) / 10)
						+ "."
						+ Integer.toString(intent.getIntExtra("temperature", 0) % 10);

				Temperature_text = intent.getIntExtra("temperature", 0) / 10;

				// Voltage arrives in millivolts; the fraction is zero-padded to three digits, e.g.
				// 4005 gives "4.005", 4050 gives "4.050" and 4200 gives "4.200".
				if (intent.getIntExtra("voltage", 0) % 1000 < 10) {
					voltage = intent.getIntExtra("voltage", 0) / 1000
							+ ".00" + intent.getIntExtra("voltage", 0) % 1000;
				} else if (intent.getIntExtra("voltage", 0) % 1000 < 100) {

					voltage = intent.getIntExtra("voltage", 0) / 1000 + ".0"
							+ intent.getIntExtra("voltage", 0) % 1000;
				} else {
					voltage = intent.getIntExtra("voltage", 0) / 1000
							+ "."
							+ intent.getIntExtra("voltage", 0)
									% 1000;
				}

				// 充電中かどうか
				switch (intent.getIntExtra("status", 0)) {
				// Every other status counts as not charging.
				case BatteryManager.BATTERY_STATUS_CHARGING:
					battery_flag = true;
					break;
				default:
					battery_flag = false;
				}
			}

			int mWidgetID = -1;
			try {
				mWidgetID = intent.getIntExtra(INTENT_WIDGET_ID, -1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// mWidgetMap.get returns null for an unknown id, and unboxing it throws; the catch
			// skips that redraw.
			if (mWidgetID != -1) {
				try {
					paint(mWidgetID, mWidgetMap.get(mWidgetID));
					startNotify(mWidgetID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				for (int i = 0; i < mWidgets.size(); i++) {
					try {
						int mId = mWidgets.get(i);
						int mMode = mWidgetMap.get(mId);
						// A null info means the id is no longer bound, so it is skipped but left
						// in the list.
						if (appWidgetManager.getAppWidgetInfo(mId) != null) {
							paint(mId, mMode);
							startNotify(mWidgets.get(i));
						}
					} catch (Exception e1) {
						 e1.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Draws a 144x144 bitmap: cleared canvas, rounded background, the gauge image for the level's
	 * tens digit from design widget_sel_id, then the percent sign and right-aligned digits. For
	 * level 57 it uses gauge index 5, with '5' at 69 and '7' at 85.5.
	 */
	public void paint(int WidgetID, int mMode) {

		getinitData(WidgetID);

		// 表示用Bitmapの初期化及び
		widget_map = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);

		// 二次元平面を初期化
		can = new Canvas(widget_map);

		// Canvasのセットアップ処理
		can.setDrawFilter(filter);
		can.drawColor(0, PorterDuff.Mode.CLEAR);

		// 背景描画処理
		paint.setColor(MathUtil.ColorToAlpha(bg_color));
		paintText.paintRectR(can, paint);

		change_bat = Integer.toString(battery_surplus);

		// Levels 0–9 use index 0 and 100 uses index 10.
		can.drawBitmap(StaticBitmap.bitmap_list.get(widget_sel_id)[battery_surplus / 10],0,0,null);

		paintText.paintVertical(can, "%", 0, 106, StaticBitmap.widget_num_icon);

		// 残量が10%未満の場合の描画処理
		if (battery_surplus < 10) {
			paintText.paintVertical(can, change_bat, 85.5f, 110.0f,
					StaticBitmap.widget_num_icon);

			// 残量10~99%の場合
		} else if (battery_surplus >= 10 && battery_surplus < 100) {

			paintText.paintVertical(can, change_bat.substring(0, 1), 69.0f,
					110.0f, StaticBitmap.widget_num_icon);
			paintText.paintVertical(can, change_bat.substring(1, 2), 85.5f,
					110.0f, StaticBitmap.widget_num_icon);

		} else { // 残量100%の場合

			paintText.paintVertical(can, change_bat.substring(0, 1), 51.0f,
					110.0f, StaticBitmap.widget_num_icon);
			paintText.paintVertical(can, change_bat.substring(1, 2), 69.0f,
					110.0f, StaticBitmap.widget_num_icon);
			paintText.paintVertical(can, change_bat.substring(2, 3), 85.5f,
					110.0f, StaticBitmap.widget_num_icon);
		}

		// A different data URI per widget keeps each widget's PendingIntent distinct despite the
		// shared request code 0.
		Uri data = Uri.parse(String.valueOf(WidgetID));
		mIntent.setData(data);
		mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);

		v = new RemoteViews(this.getPackageName(), R.layout.widget_main);

		v.setOnClickPendingIntent(R.id.widget_bg, mPendingIntent);
		v.setImageViewBitmap(R.id.widget_bg, widget_map);

		appWidgetManager.updateAppWidget(WidgetID, v);
	}

	public void DefaultNotify() {

		// 基本通知ボードの設定
		mNotification = new Notification();
		mNotification.icon = R.drawable.menu_icon_01;
		mNotification.tickerText = this.getResources().getText(
				R.string.app_name);
		mNotification.when = System.currentTimeMillis();
		// An ongoing notification cannot be cleared by the user.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		// ボードレイアウトの設定
		contentView = new RemoteViews(this.getPackageName(),
				R.layout.notify);
		contentView
				.setTextViewText(R.id.notice_board_text_app, this
						.getResources().getText(R.string.app_name));

		// ボードのインスタンス取得
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void startNotify(int WidgetID) {

		// select_flag was loaded by paint for this widget; when it is off, only that widget's
		// notification is removed.
		if (select_flag == false) {

			mNotificationManager.cancel(WidgetID);

		} else {
			try {

				// ボードレイアウトの設定
				contentView = new RemoteViews(this.getPackageName(),
						R.layout.notify);
				contentView.setTextViewText(R.id.notice_board_text_app, this
						.getResources().getText(R.string.app_name));
				contentView.setImageViewBitmap(
						R.id.Notice_Board,
						StaticBitmap.bitmap_list.get(widget_sel_id)[battery_surplus / 10]);
				mNotification.contentView = contentView;

				// iconLevel picks an entry from the level-list icon according to the battery
				// level.
				mNotification.iconLevel = battery_surplus;
				// 通知アイコンの先頭リソースIDに選択番号を加える
				mNotification.icon = R.drawable.status_level_list01 + icon_Id;
				contentView.setTextViewText(R.id.notice_board_text_app, this
						.getResources().getText(R.string.app_name));
				contentView
						.setTextViewText(R.id.notice_board_text_info, "power: "
								+ battery_surplus + "%" + "   T: " + Temperature
								+ "\u2103" + "    vol: " + voltage + "v ");

				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, mIntent, 0);
				mNotification.contentIntent = contentIntent;

				// 通知ボードを実行
				mNotificationManager.notify(WidgetID, mNotification);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}
}
