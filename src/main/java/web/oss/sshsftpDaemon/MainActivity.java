/*
 * The activity is the control screen for an SSH/SFTP daemon. It installs bundled dropbear binaries
 * into /data/dropbear, starts and stops SSHDService, and lists an ssh login line for each local IP
 * address. The buttons, the first-run dialog and the options menu all go through the same checks
 * (isRooted, isItInstalled, isRunning, isNetworkAvailable) before calling toggleServer or the
 * InstallDropBear task. The running state is never stored; it is read each time from the system's
 * list of running services, and setStatus redraws the button and address text from it on resume,
 * on restart and after each action. A first-run flag in shared preferences decides whether the
 * help dialog opens on start.
 */
package web.oss.sshsftpDaemon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.Iterator;

import web.oss.sshsftpDaemon.utils.Utils;

/**
 * Besides being the screen, the activity is the click listener for its own two buttons and for the
 * three first-run dialog buttons, and onClick tells them apart by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the first-run dialog so that the dialog's OK button can cancel it in onClick; it is
     * null until onFirstRun has run.
     */
    private Dialog dialog;
    private Button mnStart;
    private Button mnSettings;
    /**
     * Assigned in onStart and again in setStatus; the MENU_ABOUT branch writes through it and so
     * relies on onStart having run first.
     */
    private SharedPreferences myprefs;
    /**
     * Package id of the store app to open, shared by the market URI and the web fallback URI built
     * from it.
     */
    private String appName;
    /**
     * Item ids matched by the switch in onOptionsItemSelected, so each value must stay distinct.
     */
    private static final int MENU_ABOUT = 2;
    private static final int MENU_SETTINGS = 3;
    private static final int MENU_START = 4;
    private static final int MENU_STOP = 5;
    private static final int MENU_RESCAN = 6;
    private static final int MENU_REINSTALL = 7;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mnStart = (Button) findViewById(R.id.mnStart);
        mnStart.setOnClickListener(this);
        mnSettings = (Button) findViewById(R.id.mnSettings);
        mnSettings.setOnClickListener(this);

        // Must come after the findViewById calls above, because setStatus changes the background
        // of mnStart.
        setStatus();
    }

    /** ---------------- */
    /** Build the MENU */
    /** ---------------- */
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ABOUT, 0, getString(R.string.about));
        menu.add(0, MENU_SETTINGS, 0, getString(R.string.hellos));
        menu.add(0, MENU_START, 0, getString(R.string.startSvr));
        menu.add(0, MENU_STOP, 0, getString(R.string.stopSvr));
        menu.add(0, MENU_RESCAN, 0, getString(R.string.scan3));
        menu.add(0, MENU_REINSTALL, 0, getString(R.string.note10));
        
        return (super.onCreateOptionsMenu(menu));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ABOUT:
            // About reopens the first-run dialog; onFirstRun returns false, so the stored flag
            // stays false and the dialog will not open on its own at the next start.
            myprefs.edit().putBoolean("web.oss.sshsftpDaemon.FirstTimeIn",
                    onFirstRun()).commit();
            break;
        case MENU_SETTINGS:
            Intent intent = new Intent(MainActivity.this,
                    SettingsActivity.class);
            startActivity(intent);
            break;
        case MENU_START:
            // Unlike the main button, the menu start skips the root and busybox check; if the
            // dropbear binary is missing it runs the installer, whose success path starts the
            // server itself.
            if (isItInstalled()){
              if(!isRunning()){
                  if(isNetworkAvailable()){
                      startService(new Intent(this, SSHDService.class)); 
                    }
                }
              // The status is refreshed even when the start was skipped because the server was
              // already running or no network was active.
              setStatus();
            }else{
               new InstallDropBear().execute();
            }
            
            break;
        case MENU_STOP:
            if (isRunning()) {
                stopService(new Intent(this, SSHDService.class));
            }
            setStatus();
            break;
        case MENU_RESCAN:
            rescanSdcard();
            break;
        case MENU_REINSTALL:
            if (isRunning()) {
                // The service is stopped before the installer deletes and rewrites /data/dropbear;
                // after a successful install, toggleServer starts the service again once isRunning
                // reports it stopped.
                stopService(new Intent(this, SSHDService.class));
            }
            new InstallDropBear().execute();
            break;
        }
        return (super.onOptionsItemSelected(item));
    }
    
    /** ---------------- */
    /** End of MENU Code */
    /** ---------------- */
    

    @Override
    public void onStart() {
        super.onStart();

        // Loaded on every start, before the flag is read; the default of true means a fresh
        // install shows the dialog.
        myprefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Show the first-run dialog on the first start of the app
        if (myprefs.getBoolean("web.oss.sshsftpDaemon.FirstTimeIn", true)) {
            // onFirstRun always returns false, so after the dialog has been shown once the flag is
            // stored as false.
            myprefs.edit().putBoolean("web.oss.sshsftpDaemon.FirstTimeIn",
                    onFirstRun()).commit();
        }
    }

    /** Show the first-run dialog and check for root and busybox */
    private boolean onFirstRun() {
        // The OK, superuser and busybox buttons of this dialog use the activity as their listener
        // and are handled by the dR ids in onClick.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog);
        dialog.setTitle(R.string.stt1);
        Button OK = (Button) dialog.findViewById(R.id.dOK);
        OK.setOnClickListener(this);
        Button su = (Button) dialog.findViewById(R.id.dSprUsr);
        su.setOnClickListener(this);
        Button bb = (Button) dialog.findViewById(R.id.dBB);
        bb.setOnClickListener(this);
        dialog.show();

        // The result is ignored; the call is made only so that its alert appears above the dialog
        // when root or busybox is missing.
        isRooted();
 
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatus();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        setStatus();
    }

    /**
     * Decides by isRunning at call time. Starting also needs an active network; without one,
     * isNetworkAvailable shows its own alert and no service is started.
     */
    public void toggleServer() {

        if (!isRunning()) {
            if (isNetworkAvailable()){
                startService(new Intent(this, SSHDService.class));
            }
        } else {
            stopService(new Intent(this, SSHDService.class));
        }
        setStatus();
    }

   /** Show the start/stop button state and the ssh login lines */
   private void setStatus() {

       // When stopped, the address text is cleared and the start image is shown, returning before
       // preferences or addresses are read.
       if (!isRunning()) {
            ((TextView) findViewById(R.id.mnIP)).setText("");
            mnStart.setBackgroundResource(R.drawable.start);
            return;
        }

       myprefs = PreferenceManager.getDefaultSharedPreferences(this);
       // The login name comes from the settings screen and defaults to root when it has never been
       // set.
       String login = myprefs.getString(SettingsActivity.fLogin,
        "root");

       mnStart.setBackgroundResource(R.drawable.stop);
       Iterator<String> ips = Utils.getIpAddresses();
       StringBuffer ip = new StringBuffer();
        while (ips.hasNext()) {
            ip.append("\n ssh " + login + "@" + ips.next());
        }
        ((TextView) findViewById(R.id.mnIP)).setText(ip.toString());
        ((TextView) findViewById(R.id.mnIP)).invalidate();
    }
    
  
   /** Check if the user is already rooted */
   private boolean isRooted(){
     // Returns true only when root and busybox are both reported available. Otherwise it shows the
     // no-root alert (loser1) or the no-busybox alert (loser2), and an exception from either check
     // shows the no-root alert.
     boolean isRooted = false;
     
     try{
           if (!RootTools.isRootAvailable()){
               AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                     dlgAlert.setMessage(R.string.loser1);
                     dlgAlert.setTitle(R.string.loser3);
                     dlgAlert.setPositiveButton("OK", null);
                     dlgAlert.setCancelable(true);
                     dlgAlert.create().show();
           }else{
                if(!RootTools.isBusyboxAvailable()){
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                     dlgAlert.setMessage(R.string.loser2);
                     dlgAlert.setTitle(R.string.loser3);
                     dlgAlert.setPositiveButton("OK", null);
                     dlgAlert.setCancelable(true);
                     dlgAlert.create().show();
                }else{
                      isRooted = true;
                }
           }
     }catch(Exception e){
           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
           dlgAlert.setMessage(R.string.loser1);
           dlgAlert.setTitle(R.string.loser3);
           dlgAlert.setPositiveButton("OK", null);
           dlgAlert.setCancelable(true);
           dlgAlert.create().show();
     }
  
     return isRooted;
   }
   
   /** Check if the app is already installed or not */
   private boolean isItInstalled(){
     boolean isInstalled = false;
     // Installation is judged only by whether the dropbear binary exists; the other tools and the
     // host keys are not checked.
     File d = new File("/data/dropbear/dropbear"); 
 
     if(d.exists()) {
         isInstalled = true;
     }
  
      return isInstalled;
   }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dBB:
           appName = "stericson.busybox";
           // The market: URI is tried first; if no app can handle it, ActivityNotFoundException
           // leads to the web store page for the same package.
           try {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appName)));
            } catch (ActivityNotFoundException e) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + appName)));
            }
           break;
        case R.id.dSprUsr:
            // Su shell application required
            appName = "com.noshufou.android.su";
            try {
               startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appName)));
            } catch (ActivityNotFoundException e) {
               startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + appName)));
            }
            break;
        case R.id.dOK:
            dialog.cancel();
            break;
        case R.id.mnStart:
            // The main button checks root and busybox on every press, which can show an alert each
            // time; if the binaries are missing it installs them, and the installer starts the
            // server on success.
            if (isRooted()){
              if (isItInstalled()){
                  toggleServer();
               }else{
                  new InstallDropBear().execute();
               }
            }
            break;
        case R.id.mnSettings:
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
            break;
        }
    }

    /** Rescan the external (SD) storage card */
    private void rescanSdcard() {

        // Asks the media scanner to rescan by sending a scan broadcast for the external storage
        // root.
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /** Check if wifi/network is on before we start or not */
    private boolean isNetworkAvailable() {

        // Starts true and becomes false only when there is no active network; this method shows
        // the alert itself, so callers only skip the start.
        boolean avail = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.app_name));
            ad.setMessage(getString(R.string.no_net));
            ad.setPositiveButton("OK", null);
            ad.setCancelable(true);
            ad.create().show();
            avail = false;
        }

        return avail;
    }
    
   /** Check if the service is running or not */
   private boolean isRunning() {
      
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is made by class name
        // against SSHDService.SERVICE_ID, so that constant must equal the service's class name.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (SSHDService.SERVICE_ID.equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
   }
   
   /** Install DropBear and blocker for the GUI */
   private class InstallDropBear extends AsyncTask<String, Void, Void> {
       private ProgressDialog pd;
       boolean success = true;
       /**
        * This handler is replaced in onPreExecute, which runs on the UI thread, so that
        * doInBackground can post empty messages and have the progress bar advanced on the UI
        * thread.
        */
       private Handler pdHandler = new Handler();

       @Override
       protected void onPreExecute() {
           // show dialog
           pd = new ProgressDialog(MainActivity.this);
           // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
           pd.setCancelable(false);    
           pd.setMessage(getString(R.string.note9));
           pd.setTitle(getString(R.string.app_name));
           pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
           pd.setProgress(0);
           // The bar's maximum is 20 steps, and each message from doInBackground adds one step.
           pd.setMax(20);
           pd.show(); 

           pdHandler = new Handler() {
               @Override
               public void handleMessage(Message msg) {
                   super.handleMessage(msg);

               pd.incrementProgressBy(1);
               }
           };
       }

       @Override
       protected Void doInBackground(String... args) {
           // Ends with a slash, so each file name below is appended directly, for example
           // /data/dropbear/dropbear.
           final String DBDIR = "/data/dropbear/";
           
           // Removes any earlier install first so that every file is written fresh; its result
           // does not affect success.
           Utils.rmRecursive(DBDIR);
            
// Each step runs only while success is still true, so the first failure skips all later steps. The
// progress messages are still sent, so the bar keeps moving to the end.
if (success) success = Utils.mkdir(DBDIR);
if (success) success = Utils.chmod(DBDIR, "755");
pdHandler.sendMessage(pdHandler.obtainMessage());         
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.dbclient, DBDIR+"dbclient");
if (success) success = Utils.chmod(DBDIR+"dbclient", "755");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.dropbear, DBDIR+"dropbear");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.chmod(DBDIR+"dropbear", "755");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.dropbearkey, DBDIR+"dropbearkey");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.chmod(DBDIR+"dropbearkey", "755");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.sftp, DBDIR+"sftp-server");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.chmod(DBDIR+"sftp-server", "755");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.scp, DBDIR+"scp");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.chmod(DBDIR+"scp", "755");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.ssh, DBDIR+"ssh");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.chmod(DBDIR+"ssh", "755");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.dropbearmulti, DBDIR+"dropbearmulti");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.chmod(DBDIR+"dropbearmulti", "755");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.copyRawFile(getBaseContext(), R.raw.banner, DBDIR+"banner");
pdHandler.sendMessage(pdHandler.obtainMessage());  
if (success) success = Utils.chmod(DBDIR+"banner", "644");
pdHandler.sendMessage(pdHandler.obtainMessage());     
// Host keys are generated with the dropbearkey binary copied and made executable above, so these
// steps must come after its chmod.
if (success) success = Utils.execute(DBDIR + "dropbearkey -t rsa -f " + DBDIR + "rsa");
pdHandler.sendMessage(pdHandler.obtainMessage()); 
if (success) success = Utils.execute(DBDIR + "dropbearkey -t dss -f " + DBDIR + "dss");
pdHandler.sendMessage(pdHandler.obtainMessage());    
if (success) success = Utils.touch(DBDIR+"key");
pdHandler.sendMessage(pdHandler.obtainMessage()); 
// The two private key files are made readable by their owner only, and the key file is made
// readable by everyone.
if (success) success = Utils.chmod(DBDIR+"rsa", "600");
if (success) success = Utils.chmod(DBDIR+"dss", "600");
if (success) success = Utils.chmod(DBDIR+"key", "644");
pdHandler.sendMessage(pdHandler.obtainMessage());
// Ownership of every file in the directory is set to user 0 and group 0; the result is not
// assigned to success, so a chown failure still counts as a successful install.
if (success) Utils.chown(DBDIR+"*", "0:0");
pdHandler.sendMessage(pdHandler.obtainMessage());
               
          return null;
        }
           

   @Override
   protected void onPostExecute(Void unused) {
           // close dialog
            if (pd.isShowing()){
            pd.dismiss();
              if (success){
                 // Success - start the server
                 Toast.makeText(MainActivity.this, getString(R.string.note4) ,Toast.LENGTH_LONG).show();    
                 // toggleServer starts the service only when it is not running, and stops
                 // it otherwise.
                 toggleServer();
              } else{
                 // something went wrong - show the user...
                 Toast.makeText(MainActivity.this, getString(R.string.note5) ,Toast.LENGTH_LONG).show();                
               }
            }
         }
      }
}
