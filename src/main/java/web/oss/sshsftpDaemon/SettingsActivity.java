/*
 * Preference screen for the daemon; its key constants are the preference names SSHDService reads
 * in onCreate. Each of the three key-file entries (rsa, dss, key) is a DirPreference row with a
 * button that opens an external file picker. The picked path comes back through onActivityResult
 * into the matching row. Whenever one of the three rows changes, onPreferenceChange writes all
 * three current texts to the default shared preferences. If no picker app handles the request, the
 * user is sent to the file manager's store page.
 */
package web.oss.sshsftpDaemon;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import web.oss.sshsftpDaemon.utils.Utils;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private SharedPreferences myprefs;
	private SharedPreferences.Editor updater;

	private DirPreference rsaDir;
	private DirPreference dssDir;
	private DirPreference keyDir;

	/*
	 * These have to be names of the preferences
	 */
	public static final String fPort = "web.oss.sshsftpDaemon.Port";
	public static final String fPssWrd = "web.oss.sshsftpDaemon.PssWrd";
	public static final String fLogin = "web.oss.sshsftpDaemon.Login";
	public static final String fOtherParms = "web.oss.sshsftpDaemon.OthrParms";
	public static final String fScan = "web.oss.sshsftpDaemon.Scan";
	public static final String fWakeLock = "web.oss.sshsftpDaemon.WakeLock";
	public static final String fAutoStart = "web.oss.sshsftpDaemon.AutoStart";

	/**
	 * These also serve as keys of the DirPreference rows found in onCreate and as the keyCode
	 * extra that routes a picker result back to its row.
	 */
	public static final String rsaPath = "web.oss.sshsftpDaemon.rsaPath";
	public static final String dssPath = "web.oss.sshsftpDaemon.dssPath";
	public static final String keyPath = "web.oss.sshsftpDaemon.keyPath";

	public static final String fPrompt = "web.oss.sshsftpDaemon.Prompt";
	public static final String fBanner = "web.oss.sshsftpDaemon.Banner";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);
		getListView().setBackgroundResource(R.drawable.gradp);
		getListView().setCacheColorHint(0);

		myprefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Each row shows the saved path, or empty text when none is stored, and gets the change
		// listener plus a button that opens the picker for that row.
		rsaDir = (DirPreference) findPreference(rsaPath);
		rsaDir.setOnPreferenceChangeListener(this);
		rsaDir.setText(myprefs.getString(rsaPath, ""));
		rsaDir.setCompoundButtonText("");
		rsaDir.setCompoundButtonListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickAFile(rsaDir);
			}
		});

		dssDir = (DirPreference) findPreference(dssPath);
		dssDir.setOnPreferenceChangeListener(this);
		dssDir.setText(myprefs.getString(dssPath, ""));
		dssDir.setCompoundButtonText("");
		dssDir.setCompoundButtonListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickAFile(dssDir);
			}
		});

		keyDir = (DirPreference) findPreference(keyPath);
		keyDir.setOnPreferenceChangeListener(this);
		keyDir.setText(myprefs.getString(keyPath, ""));
		keyDir.setCompoundButtonText("");
		keyDir.setCompoundButtonListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickAFile(keyDir);
			}
		});

	}

	/**
	 * ======================================== REQUEST PICK A FILE
	 * 
	 */
	private void pickAFile(DirPreference pref) {
		String data = pref.getText().toString();

		Intent i = new Intent("org.openintents.action.PICK_FILE");
		if (Utils.isFile(data) || Utils.isDir(data)) {
			i.setData(Uri.parse("file://" + data));
		} else {
			i.setData(Uri.parse("file://"));
		}
		i.putExtra("org.openintents.extra.TITLE", "Settings");
		i.putExtra("org.openintents.extra.BUTTON_TEXT", "ok");
		// The row's key goes into the request so onActivityResult can tell which row to fill; this
		// works only if the picker returns the extra.
		i.putExtra("keyCode", pref.getKey());

		try {
			// Request code 1 is the only case onActivityResult handles.
			startActivityForResult(i, 1);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "not found", Toast.LENGTH_LONG).show();
			String appName = "org.openintents.filemanager";
			try {
				// With no picker installed, it tries the store app first, and if nothing handles
				// market URIs, the web store page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ appName)));
			}
		}
	}

	/**
	 * ======================================== REQUEST PICK A FILE Result
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				String filename = data.getDataString();
				if (filename != null) {
					if (filename.startsWith("file://")) {
						filename = filename.substring(7);
					}
					// Without the keyCode extra the path cannot be matched to a row and is
					// dropped.
					if (data.getStringExtra("keyCode") == null)
						break;
					if (data.getStringExtra("keyCode").equals(rsaPath)) {
						rsaDir.setText(filename);
					} else if (data.getStringExtra("keyCode").equals(dssPath)) {
						dssDir.setText(filename);
					} else if (data.getStringExtra("keyCode").equals(keyPath)) {
						keyDir.setText(filename);
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// newValue is ignored: all three paths are rewritten from the rows' current text, and
		// commit saves them synchronously. Returning true lets the changed preference store its
		// own new value as well.
		updater = myprefs.edit();
		updater.putString(rsaPath, rsaDir.getText().toString());
		updater.putString(dssPath, dssDir.getText().toString());
		updater.putString(keyPath, keyDir.getText().toString());
		updater.commit(); // must commit !!

		return true;
	}
}
