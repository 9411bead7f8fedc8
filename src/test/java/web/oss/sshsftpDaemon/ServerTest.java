/*
 * Runs the real installer and server on a machine with root, so these tests change /data/dropbear/
 * and bind real ports. The helpers install once and leave the binaries for later tests, pick a
 * free port per test and poll until the server greets. Each test that starts SSHDService destroys
 * it in a finally block, so no server outlives it. Toasts are reset after installing so later
 * checks see only the service's messages.
 */
package web.oss.sshsftpDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import web.oss.sshsftpDaemon.utils.Utils;

/** Install, start and stop of the server, as root on a machine with su, busybox and dropbear. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	static final String DBDIR = "/data/dropbear/";

	/** Presses the start button on a machine without the server and waits for the installer. */
	static void installFromStartButton() throws InterruptedException {
		// Removing the folder sends the start button down the install path even when an earlier
		// test already installed.
		Utils.rmRecursive(DBDIR);
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mnStart).performClick();
		// Polls up to 1200 times at 50 ms, about 60 s, idling the main looper so the installer's
		// posted results run. On timeout it returns quietly, and the caller's toast check fails
		// instead.
		for (int i = 0; i < 1200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void installIfMissing() throws InterruptedException {
		if (!new File(DBDIR + "dropbear").exists())
			installFromStartButton();
		ShadowToast.reset();
	}

	static int freePort() throws IOException {
		// The socket closes on return, which frees the port for the server to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static String serverGreeting(int port) throws Exception {
		// Connecting may fail while the server is still starting, so this tries 51 times 100 ms
		// apart, about 5 s, then rethrows the last error. The first line the server sends is its
		// version string.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			} catch (IOException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	private static String mode(String name) throws IOException {
		// Permissions as rwx text; mode 755, for example, gives rwxr-xr-x.
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(DBDIR + name).toPath()));
	}

	@Test
	public void startButtonInstallsTheServerAndStartsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installFromStartButton();

		assertEquals(app.getString(R.string.note4), ShadowToast.getTextOfLatestToast());
		for (String tool : new String[] { "dropbear", "dropbearkey", "dbclient", "scp", "ssh", "sftp-server", "dropbearmulti" })
			assertEquals(tool, "rwxr-xr-x", mode(tool));
		assertEquals("rw-r--r--", mode("banner"));
		assertEquals("rw-------", mode("rsa"));
		assertEquals("rw-------", mode("dss"));
		// ISO-8859-1 maps every byte to a char, so the binary key file reads without decoding
		// errors.
		assertTrue(Files.readString(new File(DBDIR + "rsa").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("ssh-rsa"));
		assertTrue(new File(DBDIR + "dss").length() > 0);
		assertTrue(new File(DBDIR + "key").exists());
		assertEquals(SSHDService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void serviceRunsTheServerFromTheSettingsAndStopsIt() throws Exception {
		installIfMissing();
		Application app = RuntimeEnvironment.getApplication();
		int port = freePort();
		// Quotes, $HOME and a newline prove the banner reaches the file literally; the password's
		// apostrophe and space must survive as well.
		String banner = "Hi \"you\", it's $HOME\nsecond line";
		// Host keys set to missing files: the server starts only with the /data/dropbear/ ones.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(SettingsActivity.fPort, "" + port)
				.putString(SettingsActivity.fLogin, "tester")
				.putString(SettingsActivity.fPssWrd, "it's two words")
				.putString(SettingsActivity.fBanner, banner)
				.putString(SettingsActivity.rsaPath, "/missing/rsa")
				.putString(SettingsActivity.dssPath, "/missing/dss")
				.putBoolean(SettingsActivity.fScan, true).commit();

		ServiceController<SSHDService> service = Robolectric.buildService(SSHDService.class).create().startCommand(0, 1);
		try {
			assertTrue(SSHDService.isUp());
			assertEquals(app.getString(R.string.note6), ShadowToast.getTextOfLatestToast());
			assertTrue(serverGreeting(port).startsWith("SSH-2.0-"));
			assertEquals(banner, Files.readString(new File(DBDIR + "banner").toPath()));
			StringBuilder lines = new StringBuilder();
			for (Iterator<String> ips = Utils.getIpAddresses(); ips.hasNext();)
				lines.append("\n SSH tester@" + ips.next());
			Notification notification = shadowOf(service.get()).getLastForegroundNotification();
			assertEquals(lines.toString(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			service.destroy();
		}

		assertFalse(SSHDService.isUp());
		assertEquals(app.getString(R.string.note7), ShadowToast.getTextOfLatestToast());
		// Connecting must now fail: a socket that opens means the server outlived the service.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			throw new AssertionError("the server still answers");
		} catch (IOException expected) {
		}
		boolean rescanned = false;
		// With fScan true, stopping sends a media scanner broadcast; the test passes if any one of
		// the sent intents has that action.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			rescanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction());
		assertTrue(rescanned);
	}

	@Test
	public void serviceStopsItselfWhenTheServerRefusesItsOptions() throws Exception {
		installIfMissing();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(SettingsActivity.fPort, "" + freePort())
				.putString(SettingsActivity.fOtherParms, "-Z").commit();

		SSHDService service = Robolectric.buildService(SSHDService.class).create().startCommand(0, 1).get();

		assertFalse(SSHDService.isUp());
		assertEquals(app.getString(R.string.note3), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void rootShellRules() throws Exception {
		assertFalse(Utils.execute("exit 3"));
		assertTrue(Utils.execute("true"));

		File file = File.createTempFile("banner", null);
		// Single and double quotes, $HOME, backticks and a newline are written byte for byte:
		// nothing is expanded or run.
		String typed = "it's \"$HOME\" `id`\nline two";
		Utils.setBanner(typed, file.getPath());
		assertEquals(typed, Files.readString(file.toPath()));
		Utils.setBanner("", file.getPath());
		assertEquals(typed, Files.readString(file.toPath()));

		Utils.setPrompt("$HOME's> ", file.getPath());
		// Sourcing the profile in a plain sh and printing $PS1 shows that the prompt kept its $
		// and its apostrophe.
		Process shell = new ProcessBuilder("sh", "-c", ". " + file.getPath() + "; printf %s \"$PS1\"").start();
		assertEquals("$HOME's> ", new String(shell.getInputStream().readAllBytes()));
		file.delete();
	}
}
