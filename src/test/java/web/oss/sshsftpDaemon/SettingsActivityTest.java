/*
 * Exercises the path rows of SettingsActivity through Robolectric. The browse button asks a
 * file-picker activity for a path, and typing in a row's dialog stores the path under that row's
 * preference key. The picker's result names the row by its keyCode extra, so a result without that
 * extra changes nothing.
 */
package web.oss.sshsftpDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void browsePicksAFileAndStoresItsPath() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListAdapter rows = settings.getListView().getAdapter();
		// Twelve rows in the list adapter as laid out now; adding or removing a setting changes
		// this count.
		assertEquals(12, rows.getCount());
		DirPreference rsa = (DirPreference) settings.findPreference(SettingsActivity.rsaPath);
		// getView binds the row, so the button carries the label and listener that
		// SettingsActivity gave it.
		rsa.getView(null, settings.getListView()).findViewById(R.id.button).performClick();

		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("org.openintents.action.PICK_FILE", pick.getAction());
		assertEquals(SettingsActivity.rsaPath, pick.getStringExtra("keyCode"));

		Intent noKey = new Intent().setData(Uri.parse("file:///elsewhere/key"));
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, noKey);
		// The row is picked from the result's keyCode extra, not from the request, so this result
		// leaves the path empty.
		assertEquals("", rsa.getText());

		Intent picked = new Intent().setData(Uri.parse("file:///some/dir/host_rsa")).putExtra("keyCode", SettingsActivity.rsaPath);
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, picked);
		// The stored path is the URI's path part, without the file scheme.
		assertEquals("/some/dir/host_rsa", rsa.getText());
		assertEquals("/some/dir/host_rsa", PreferenceManager.getDefaultSharedPreferences(settings).getString(SettingsActivity.rsaPath, null));
	}

	@Test
	public void pathTypedIntoARowIsStoredUnderItsKey() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		DirPreference key = (DirPreference) settings.findPreference(SettingsActivity.keyPath);
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// The row's position is found by identity, and clicking that position opens the row's
			// edit dialog.
			if (rows.getItem(i) == key)
				settings.getListView().performItemClick(null, i, i);
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		key.getEditText().setText("/typed/authorized_keys");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("/typed/authorized_keys", prefs.getString(SettingsActivity.keyPath, null));
	}
}
