/*
 * Toggles the SSH service on each broadcast, using SSHDService.isUp to decide: a stopped server is
 * started only when a network is active, and a running one is stopped.
 */
package web.oss.sshsftpDaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class WidgetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context cntx, Intent itnt) {

		Intent service = new Intent(cntx, SSHDService.class);
        if (!SSHDService.isUp()) {
        	if (isNetworkAvailable(cntx))
        		cntx.startService(service);
        }else {
        	cntx.stopService(service);
        }

	}

	private boolean isNetworkAvailable(Context c) {
	    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // Any active network counts; with none, a toast tells the user and false keeps the service
	    // from starting.
	    if (activeNetwork == null) {
	    	Toast.makeText(c, c.getString(R.string.no_net), Toast.LENGTH_LONG).show();
	    	return false;
	    }
	    
	    return true;
	}
}
