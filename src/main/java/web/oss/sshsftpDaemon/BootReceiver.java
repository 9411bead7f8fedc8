/*
 * Starts SSHDService on any broadcast this receiver gets, but only when the auto-start preference
 * is true; while the setting was never stored, nothing starts.
 */
package web.oss.sshsftpDaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/** Starts the server when the phone has booted and the auto-start setting is on. */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context cntx, Intent itnt) {
		if (PreferenceManager.getDefaultSharedPreferences(cntx).getBoolean(
				SettingsActivity.fAutoStart, false))
			cntx.startService(new Intent(cntx, SSHDService.class));
	}
}
