/*
 * Each check only seeks the named executable in PATH directories.
 */
package com.stericson.RootTools;

import java.io.File;

/**
 * Stand-in for the RootTools library on a rooted device (no registry here serves it): only the two
 * checks that MainActivity calls, each true when an executable of that name is in a directory of
 * PATH.
 */
public class RootTools {

	public static boolean isRootAvailable() {
		return isOnPath("su");
	}

	public static boolean isBusyboxAvailable() {
		return isOnPath("busybox");
	}

	private static boolean isOnPath(String name) {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, name).canExecute())
				return true;
		}
		return false;
	}
}
