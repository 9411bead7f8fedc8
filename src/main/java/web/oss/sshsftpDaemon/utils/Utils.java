/*
 * Runs shell commands in a root shell and reports success as that shell's exit status. The file
 * helpers build on execute. setBanner and setPrompt pass user text through quote, so it reaches
 * the file unchanged. getIpAddresses uses plain Java networking and needs no root.
 */
package web.oss.sshsftpDaemon.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Root shell helpers: everything under /data needs root, so commands run in a `su` shell. */
public class Utils {

	/** Runs the command in a root shell; true when that shell exits 0. */
	public static boolean execute(String command) {
		try {
			// The output is not read: a command that leaves a daemon running would keep it open.
			Process su = new ProcessBuilder("su")
					.redirectOutput(new File("/dev/null"))
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			OutputStream in = su.getOutputStream();
			in.write((command + "\n").getBytes());
			// Closing stdin after the one line gives the shell end of input, so it exits after the
			// command; left open, waitFor would block. The exit status is the last command's, so
			// "exit 3" gives false.
			in.close();
			return su.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}

	public static boolean rmRecursive(String path) {
		return execute("rm -rf " + path);
	}

	public static boolean mkdir(String path) {
		return execute("mkdir -p " + path);
	}

	public static boolean chmod(String path, String mode) {
		return execute("chmod " + mode + " " + path);
	}

	public static boolean chown(String path, String owner) {
		return execute("chown " + owner + " " + path);
	}

	public static boolean touch(String path) {
		return execute("touch " + path);
	}

	public static boolean killall(String name) {
		return execute("killall " + name);
	}

	/** Copies a raw resource to dest through a file in the app's own folder, as dest is root's. */
	public static boolean copyRawFile(Context ctx, int rawId, String dest) {
		File tmp = new File(ctx.getFilesDir(), "raw.tmp");
		try (InputStream in = ctx.getResources().openRawResource(rawId);
				OutputStream out = new FileOutputStream(tmp)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} catch (IOException e) {
			return false;
		}
		// The streams close at the end of the try, so the temp file is complete before the root
		// shell reads it; it is deleted whether or not cat succeeds.
		boolean copied = execute("cat " + tmp.getAbsolutePath() + " > " + dest);
		tmp.delete();
		return copied;
	}

	/**
	 * Checked with the app's own rights, not through su, so a path the app cannot see gives false
	 * here and in isDir.
	 */
	public static boolean isFile(String path) {
		return new File(path).isFile();
	}

	public static boolean isDir(String path) {
		return new File(path).isDirectory();
	}

	/** Writes the banner text as typed; an empty text keeps the banner that the installer put there. */
	public static void setBanner(String text, String path) {
		if (!text.equals(""))
			write(text, path);
	}

	/** Writes a shell profile that sets the login shell's prompt to the text. */
	public static void setPrompt(String text, String path) {
		write("PS1=" + quote(text) + "\nexport PS1\n", path);
	}

	private static boolean write(String text, String path) {
		// printf '%s' prints its one argument as is, so backslashes and % signs in the text are
		// not read as escapes or formats.
		return execute("printf '%s' " + quote(text) + " > " + path);
	}

	/** The text in single quotes for the shell, so that nothing in it is expanded. */
	public static String quote(String text) {
		// Each ' becomes '\'' (close the quote, an escaped quote, reopen), so it's gives
		// 'it'\''s'.
		return "'" + text.replace("'", "'\\''") + "'";
	}

	/** The device's non-loopback IPv4 addresses. */
	public static Iterator<String> getIpAddresses() {
		List<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						ips.add(address.getHostAddress());
				}
			}
		} catch (SocketException e) {
			// no interfaces: no addresses
		}
		return ips.iterator();
	}
}
