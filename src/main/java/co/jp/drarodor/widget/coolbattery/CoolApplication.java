/*
 * A watchdog that restarts the widget service. It registers for ACTION_TIME_TICK, which arrives
 * each minute. On each tick it looks for ClockService by class name among the running services and
 * starts it if absent.
 */
package co.jp.drarodor.widget.coolbattery;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

public class CoolApplication extends Application {

	boolean isServiceRunning = false;

	@Override
	public void onCreate() {
		// １分ごとにサービスの起動を確認する
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, filter);

		super.onCreate();

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<RunningServiceInfo> services = am
						.getRunningServices(Integer.MAX_VALUE);
				// Reset on every tick so a service seen at an earlier tick does not count.
				isServiceRunning = false;
				for (ActivityManager.RunningServiceInfo info : services) {
					if ("co.jp.drarodor.widget.coolbattery.ClockService"
							.equals(info.service.getClassName())) {
						isServiceRunning = true;
					}
				}
				if (isServiceRunning == false) {

					 Intent i = new Intent(context, ClockService.class);
					 context.startService(i);

				}
			}
		}
	};
}
