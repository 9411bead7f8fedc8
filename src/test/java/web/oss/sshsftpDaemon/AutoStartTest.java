/*
 * Sends the boot broadcast twice, first with the auto-start preference unset and then set to true,
 * and expects SSHDService to start only the second time. Idling the main looper delivers each
 * queued broadcast before the check. Robolectric gives each test fresh preferences, so the first
 * send sees the false default.
 */
package web.oss.sshsftpDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

	@Test
	public void bootStartsTheServerOnlyWhenAutoStartIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.fAutoStart, true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SSHDService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
