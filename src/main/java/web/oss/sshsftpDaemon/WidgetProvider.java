/*
 * Gives every widget id it is passed the same RemoteViews. The drawable is chosen by
 * SSHDService.isUp() at the moment of the update, so the art changes only when an update runs
 * again. The tap's PendingIntent uses request code 0 and no flags.
 */
package web.oss.sshsftpDaemon;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/** The home-screen widget: on/off art as the server is, and a tap sent to WidgetReceiver. */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context cntx, AppWidgetManager manager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(cntx.getPackageName(), R.layout.widget_layout);
		views.setInt(R.id.button3, "setBackgroundResource",
				SSHDService.isUp() ? R.drawable.widget_on : R.drawable.widget_off);
		views.setOnClickPendingIntent(R.id.button3, PendingIntent.getBroadcast(cntx, 0,
				new Intent(cntx, WidgetReceiver.class), 0));
		manager.updateAppWidget(appWidgetIds, views);
	}
}
