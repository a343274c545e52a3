package co.jp.drarodor.widget.coolbattery;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The widget's provider. ClockService draws every widget, so this only starts it, and tells it
 * each removed widget id under Utils.onDeleted.
 */
public class ClockWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		context.startService(new Intent(context, ClockService.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			Intent intent = new Intent(context, ClockService.class);
			intent.putExtra(Utils.onDeleted, appWidgetIds[i]);
			context.startService(intent);
		}
	}
}
