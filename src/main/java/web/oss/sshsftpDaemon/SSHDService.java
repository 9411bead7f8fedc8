/*
 * Runs the dropbear SSH server as a foreground Android service. onCreate reads the saved settings,
 * builds the dropbear command line and posts an ongoing notification with one login@address line
 * per local IP. onStart then runs that command, sets the static up flag, switches the home-screen
 * widget to on and can take wake and Wi-Fi locks. onDestroy undoes all of this: it kills dropbear,
 * switches the widget off, can rescan storage, clears notifications and releases the locks.
 * Settings are read only in onCreate, so edits take effect the next time the service is created.
 */
package web.oss.sshsftpDaemon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Iterator;

import web.oss.sshsftpDaemon.utils.Utils;

public class SSHDService extends Service {

	public static final String SERVICE_ID = "web.oss.sshsftpDaemon.SSHDService";

	private SharedPreferences myprefs;

	/**
	 * Static so that WidgetReceiver can ask through isUp whether the server runs. It is set true
	 * only after the start command succeeds, and false on failure or destroy. It lasts as long as
	 * the process, not the service instance.
	 */
	private static boolean up = false;

	/**
	 * Default value only: onCreate always replaces it with a command built from preferences before
	 * onStart runs it.
	 */
	private String start = "/data/dropbear/dropbear -A -N root -C changeme -r /data/dropbear/rsa -d /data/dropbear/dss -R /data/dropbear/key";

	private String banner = "/data/dropbear/banner";

	private String prompt = "/sdcard/.profile";

	private String stop = "pkill dropbear";

	private boolean scan;

	private static final int ID_ROOT = 0; // UID and GID for 'root'
	private static final int UID_SHELL = 2000; // UID and GID for 'shell'
	private static final int GID_SDCARD_RW = 1015; // GID for 'sdcard_rw'

	private String port;

	private String pssWrd;

	private String otherParms;

	private String rsaPath = "/data/dropbear/rsa";

	private String dssPath = "/data/dropbear/dss";

	private String keyPath = "/data/dropbear/key";

	private NotificationManager nm;

	private String login;

	private boolean wifiWake;

	private WifiManager.WifiLock lock = null;

	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate() {
		super.onCreate();

		myprefs = PreferenceManager.getDefaultSharedPreferences(this);

		port = myprefs.getString(SettingsActivity.fPort, "22");
		pssWrd = myprefs.getString(SettingsActivity.fPssWrd, "abc123");
		login = myprefs.getString(SettingsActivity.fLogin, "root");

		otherParms = myprefs.getString(SettingsActivity.fOtherParms, "");

		scan = myprefs.getBoolean(SettingsActivity.fScan, false);
		wifiWake = myprefs.getBoolean(SettingsActivity.fWakeLock, false);

		rsaPath = myprefs.getString(SettingsActivity.rsaPath, "/data/dropbear/rsa");
		dssPath = myprefs.getString(SettingsActivity.dssPath, "/data/dropbear/dss");
		keyPath = myprefs.getString(SettingsActivity.keyPath, "/data/dropbear/key");

		// A stored key path that is not an existing file falls back to the default location, so an
		// empty or stale preference never reaches the command line.
		if (!Utils.isFile(rsaPath))
			rsaPath = "/data/dropbear/rsa";
		if (!Utils.isFile(dssPath))
			dssPath = "/data/dropbear/dss";
		if (!Utils.isFile(keyPath))
			keyPath = "/data/dropbear/key";

		// Hands the banner text and prompt text, with their target paths, to Utils; the prompt
		// gets a trailing space, e.g. "$" becomes "$ ".
		Utils.setBanner(myprefs.getString(SettingsActivity.fBanner, ""), banner);
		Utils.setPrompt(myprefs.getString(SettingsActivity.fPrompt, "$") + " ", prompt);

		// With defaults this gives dropbear with -r, -d and -R at the default key paths, -A -N
		// root, -C with the password passed through Utils.quote, and -p 22, followed by the
		// options appended below.
		start = "/data/dropbear/dropbear  -r " + rsaPath + " -d " + dssPath
				+ " -R " + keyPath + " -A" + " -N " + login + " -C " + Utils.quote(pssWrd)
				+ " -p " + port;

		// banner only ever holds the fixed path, so -b is always added.
		if (!banner.equals("")) {
			start += " -b " + banner;
		}
		// Only a root login has uid and gid 0 passed through -U and -G.
		if (login.equals("root")) {
			start += " -U " + ID_ROOT + " -G " + ID_ROOT;
		}

		// Extra user options go last, trimmed, after two spaces; null or empty adds nothing.
		if (otherParms != null && !otherParms.equals("")) {
			start += "  " + otherParms.trim();
		}

		// Overrides the field default; onDestroy runs this and then also calls Utils.killall on
		// dropbear.
		stop = "killall dropbear";

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification statusBarNotification = new Notification(
				R.drawable.icon_service, getString(R.string.app_name),
				System.currentTimeMillis());
		statusBarNotification.flags = Notification.FLAG_ONGOING_EVENT;

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				this, 0, intent, 0);

		// One line per address, e.g. two addresses give two "SSH root@<address>" lines; with no
		// address the text is empty.
		Iterator<String> ips = Utils.getIpAddresses();
		StringBuffer ip = new StringBuffer();
		while (ips.hasNext()) {
			ip.append("\n SSH " + login + "@" + ips.next());
		}

		statusBarNotification.setLatestEventInfo(this,
				getString(R.string.app_name), ip.toString(),
				pendingNotificationIntent);
		statusBarNotification.flags |= Notification.FLAG_NO_CLEAR;
		// Foreground start needs a notification; cancelAll in onDestroy removes it again.
		startForeground(1337, statusBarNotification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// The boolean from Utils.execute decides the outcome. On success the service sets up,
		// shows a toast and switches the widget button image to on. On failure it clears up and
		// stops itself, which leads to onDestroy.
		if (Utils.execute(start)) {
			up = true;
			Toast.makeText(this, getString(R.string.note6), Toast.LENGTH_LONG)
					.show();
			RemoteViews views = new RemoteViews(getPackageName(),
					R.layout.widget_layout);
			views.setInt(R.id.button3, "setBackgroundResource",
					R.drawable.widget_on);
			ComponentName thisWidget = new ComponentName(this,
					WidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, views);

			// The wakeLock == null check keeps a repeated onStart from taking a second pair of
			// locks; both locks are taken together and released in onDestroy only if still held.
			if (wifiWake && wakeLock == null) { // 启用WIFI锁防止进入休眠
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"SSHDService_pm");
				wakeLock.acquire();

				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
						"SSHDService_wifi");
				lock.acquire();

			}
		}
		else {
			up = false;
			Toast.makeText(this, getString(R.string.note3), Toast.LENGTH_LONG)
					.show();
			this.stopSelf();
		}
	}

	@Override
	public void onDestroy() {

		// Also runs after a failed start, because stopSelf in onStart leads here.
		Utils.execute(stop);
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.widget_layout);
		views.setInt(R.id.button3, "setBackgroundResource", R.drawable.widget_off);
		ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, views);
		Toast.makeText(this, getString(R.string.note7), Toast.LENGTH_LONG)
				.show();

		if (scan)
			rescanSdcard();

		if (nm != null)
			nm.cancelAll();

		if (lock != null && lock.isHeld())
			lock.release();

		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();

		up = false;
		// A second kill of dropbear by name, after the stop command.
		Utils.killall("dropbear");

		super.onDestroy();
	}

	private void rescanSdcard() {
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean isUp() {
		return up;
	}

}
