/*
 * Checks MainActivity as Robolectric builds it fresh for each test, with empty preferences and no
 * running services, so every test starts as a first run with the server down. Faking a running
 * SSHDService in the ActivityManager and then building a new activity shows that the screen reads
 * the server state when it is created.
 */
package web.oss.sshsftpDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.widget.TextView;

import java.util.Collections;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import web.oss.sshsftpDaemon.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void mainScreenShowsStartArtWhenStoppedAndLoginLinesWhenRunning() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.start, shadowOf(main.findViewById(R.id.mnStart).getBackground()).getCreatedFromResId());
		assertEquals("", ((TextView) main.findViewById(R.id.mnIP)).getText().toString());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(main, SSHDService.class);
		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(running));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(R.drawable.stop, shadowOf(main.findViewById(R.id.mnStart).getBackground()).getCreatedFromResId());
		StringBuilder lines = new StringBuilder();
		// One line per non-loopback IPv4 address, each starting with a newline and " ssh root@",
		// so two addresses give two lines; with none, the text stays empty.
		for (Iterator<String> ips = Utils.getIpAddresses(); ips.hasNext();)
			lines.append("\n ssh root@" + ips.next());
		assertEquals(lines.toString(), ((TextView) main.findViewById(R.id.mnIP)).getText().toString());
	}

	@Test
	public void firstRunDialogShowsOnFirstStartOnlyAndAgainFromAbout() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog first = ShadowDialog.getLatestDialog();
		assertNotNull(first);
		assertTrue(first.isShowing());
		assertNotNull(first.findViewById(R.id.dSprUsr));
		first.findViewById(R.id.dOK).performClick();
		assertFalse(first.isShowing());

		// The second activity gets no dialog, so dismissing it in the first one is remembered;
		// menu item 2 still opens it on demand.
		ShadowDialog.reset();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(again).clickMenuItem(2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsOpenFromButtonAndMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mnSettings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes what it returns, so this check sees only the start caused
		// by clicking menu item 3.
		shadowOf(main).clickMenuItem(3);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
