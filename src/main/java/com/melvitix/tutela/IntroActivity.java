/*
 * Main menu screen for a recording device reached over Wi‑Fi through BlackBoxControl at
 * TCPClient.SERVER_IP. onCreate loads the UI strings, fills a nine-item list, and then checks the
 * device firmware version and whether the event-notification service should run. Clicks on the
 * first seven items go ahead only after a Wi‑Fi check and a recording check, each of which shows
 * its own dialog when it fails. A receiver, registered from onResume to onPause, turns
 * WebServerService broadcasts into a status bar that hides itself after five seconds. The settings
 * screen is started for a result, and on return the stored event_notify_use flag is compared with
 * eventState to start or stop that service.
 */
package com.melvitix.tutela;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitix.networklibrary.TCPClient;

import java.util.Timer;

public class IntroActivity extends Activity {
	/**
	 * Set only by CheckBlackBoxVersion, and only when the firmware passes Utils.isMinimumVersion;
	 * the upgrade and restart items refuse to act while it is false.
	 */
	boolean mBBVersion = false;
	/**
	 * Dotted decimal firmware version such as "1.10.3"; it stays null until a version check
	 * passes, and while it is null the info item does nothing.
	 */
	String mBBVersionName = null;
	/**
	 * Config bytes read in SettingActivity() and handed to the settings screen as the "config"
	 * extra.
	 */
	byte [] configData;
    String ipAddress = TCPClient.SERVER_IP;
    ControlListAdapter adapter;
    BlackBoxControl vControl;
    String mainTitle, dlgTitle, dlgOk, dlgCancel;
    String msgAppInfo,msgFirmwareInfo,msgHomeInfo,msgCallInfo,infoTitle ;
    String msgNotifyUpgrade, msgRestart, msgRearCamera,msgExit,msgWifiEnable,msgWifiConnect ;
    String dlgPrivacyOk, dlgPrivacyCancel, dlgPrivacyMsg;
    /**
     * These values equal the platform's portrait and sensor-landscape orientation codes; only
     * portrait is applied.
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT =   1;
    public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE=   6;
    /**
     * State of the event_notify_use preference as this activity last saw it, captured before the
     * settings screen opens so that onActivityResult can detect a change.
     */
    private boolean eventState = false; //WiFi Event Use
	private Timer mStatusTimer;
	
	ActionBar actionBar = null;
	TextView mStatusTextView;
	/**
	 * Set only when this activity starts the service itself, not when it finds the service already
	 * running.
	 */
	boolean mWebService= false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainTitle = getString(R.string.main_title);
        

        // setRequestedOrientation is used only on API level 9 and above.
        if (Build.VERSION.SDK_INT >=9) IntroActivity.this.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);


        // Before API 11 a custom title layout is used; requestWindowFeature must come before
        // setContentView and setFeatureInt after it, or the title bar is not applied.
        if (Build.VERSION.SDK_INT < 11){
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.activity_intro);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        	
            TextView mtitle = (TextView)findViewById(R.id.title);
            mtitle.setText(mainTitle);    
            
        	Utils.setWindowTitleBar(this ,false);        	
        }
        else
        {
            setContentView(R.layout.activity_intro);
        	setTitle(mainTitle);
        }
        
        // The static resources field is read by eventMessageDisplay, so it has to be set here,
        // before onResume registers the receiver.
        resources = getResources();
        dlgTitle = getString(R.string.dialog_title_notify);
        dlgOk = getString(R.string.button_ok);
        dlgCancel = getString(R.string.button_cancel);
        infoTitle = getString(R.string.dialog_title_infomation);
        msgRestart = getString(R.string.user_message_restart);    
        msgRearCamera = getString(R.string.error_message_connect_rearcamera);
        msgExit = getString(R.string.user_message_exit);
        msgWifiEnable = getString(R.string.error_message_wifi_enable);
        msgWifiConnect = getString(R.string.error_message_wifi_connect);
        msgNotifyUpgrade = getString(R.string.notify_version_upgrade);    
        msgAppInfo = getString(R.string.user_message_app_version);
        msgFirmwareInfo = getString(R.string.user_message_firmware_version);
        msgHomeInfo = getString(R.string.user_message_service_page);
        msgCallInfo = getString(R.string.user_message_service_call);
        dlgPrivacyOk = getString(R.string.button_privacy_ok);
        dlgPrivacyCancel = getString(R.string.button_privacy_cancel);
        dlgPrivacyMsg = getString(R.string.user_message_privacy_policy);
        
        // One controller object serves every menu action and every status check in this activity.
        vControl = new BlackBoxControl(ipAddress);
        
        ListView listView1 = (ListView) findViewById(R.id.listView1);
        adapter =new ControlListAdapter(getApplicationContext());
        
        listView1.setAdapter( adapter);        
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        		String vodLiveUrl = null;
        		// Items from the info entry on work without a connected black box
        		if (position >= 7 || isWiFi()==true && isRecording()==true) {
        			
	            	switch (position) {
	            	case 0 : // F Preview
						// getLiveURL(0) is the front stream; a null URL quietly skips playback.
						vodLiveUrl = vControl.getLiveURL(0);
	                    if (vodLiveUrl != null){
	                    	vControl.VodPlay(IntroActivity.this, vodLiveUrl);
	                    }
	            		break;
	            	case 1 : // R Preview
            			// is2Ch shows its own rear-camera dialog when it returns false.
            			if (is2Ch()) {
    						vodLiveUrl = vControl.getLiveURL(1);
    	                    if (vodLiveUrl != null)
    	                    	vControl.VodPlay(IntroActivity.this, vodLiveUrl);	            				
	                	}
						break;
	            	case 2 : // Play Vod
	            		Intent intent = new Intent(getApplicationContext(), VodActivity.class) ;
	            		// VodActivity serves both playback (DataType 0) and download (DataType 1,
	            		// see StartDownActivity).
	            		intent.putExtra("DataType",0);
	            		startActivity(intent) ;
	            		break;
	            	case 3 : // Download
	            		StartDownActivity() ;
			            break;
	            	case 4 : // Setup
	                    // The privacy text is shown until the user accepts it once; after that,
	                    // Setup opens straight away.
	                    Boolean bFlag = Utils.ReadCheckBox(getApplicationContext(), "privacy_check", false);
	                    if (bFlag == false) {
			            	AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
			            	ab.setTitle(R.string.dialog_title_notify);
			            	ab.setMessage(dlgPrivacyMsg);
			            	ab.setPositiveButton(dlgPrivacyOk,new DialogInterface.OnClickListener() {
			            		public void onClick(DialogInterface dialog, int whichButton) {
			            			// The flag is saved before the settings screen opens, so the
			            			// privacy dialog does not come back on later taps.
			            			Utils.WriteCheckBox( getApplicationContext(), "privacy_check", true);
	    	                    	SettingActivity() ;
			            		}
			            	});
			            	ab.setNegativeButton(dlgPrivacyCancel, null);
	    					((TextView)ab.show().findViewById(android.R.id.message)).setTextSize(14);
	                    }else
	                    {
	                    	SettingActivity() ;
	                    }
	                	break;
	            	case 5: // F/W Upgrade
		            	if (mBBVersion) {
		            		Intent intent5 = new Intent(getApplicationContext(), UpgradeActivity.class);
		            		intent5.putExtra("BBVersionName",mBBVersionName) ;
			    			startActivity(intent5) ;
		            	}
		            	else {
		            		Toast.makeText(getApplicationContext(), msgNotifyUpgrade, Toast.LENGTH_SHORT).show() ;
		            	}
		            	break;
	            	case 6: //System Restart
		               	if (mBBVersion) {
		            		AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
		            		ab.setTitle(dlgTitle);
		            		ab.setIcon(android.R.drawable.ic_dialog_alert);
		            		ab.setMessage(msgRestart);
		            		ab.setPositiveButton(dlgOk,new DialogInterface.OnClickListener() {
		            			public void onClick(DialogInterface dialog, int whichButton) {
		            				// Sends the reboot command only after the user confirms.
		            				vControl.BlackBoxReboot();
		            			}
		            		});
		            		ab.setNegativeButton(dlgCancel, null);
		            		ab.show();
		            	}
		            	else {
		            		Toast.makeText(getApplicationContext(), msgNotifyUpgrade, Toast.LENGTH_SHORT).show() ;
		            	}
	            		break;
	            	case 7: // Version Info
			            	String vName = Utils.getVersionName(getApplicationContext());
			            	// With no known firmware version, tapping Info shows nothing.
			            	if (mBBVersionName != null) {
				            	String msgInfo = msgFirmwareInfo+" : "+mBBVersionName + "\n";
				            	msgInfo = msgInfo + msgAppInfo+" : "+vName+"\n";
				            	msgInfo = msgInfo + msgHomeInfo+" : "+"www.service.example \n"+msgCallInfo+" : 555-0100";
				            	AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
				            	ab.setTitle(infoTitle);
				            	ab.setMessage(msgInfo);
				            	ab.setIcon(android.R.drawable.ic_dialog_alert);
				            	ab.setPositiveButton(dlgOk,new DialogInterface.OnClickListener() {
				            		public void onClick(DialogInterface dialog, int whichButton) {
				            		}
				            	});
				            	ab.show();
			            	}
	            		break;
	            	case 8: //App Exit
		            	AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
		            	ab.setTitle(dlgTitle);
		            	ab.setMessage(msgExit);
		            	ab.setPositiveButton(dlgOk,new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
			    	        	ExitProgram();
		            		}
		            	});
		            	ab.setNegativeButton(dlgCancel, null);
		            	ab.show();
		            	break;
	            	}
				}
        	}
        });

        // Entries here and in images must stay in the same order as the switch cases above,
        // because a click is dispatched by list position.
        String [] names = new String [9];

        String menu1 = getString(R.string.program_menu_front_preview);
        String menu2 = getString(R.string.program_menu_rear_preview);
        String menu3 = getString(R.string.program_menu_vod);
        String menu4 = getString(R.string.program_menu_download);
        String menu5 = getString(R.string.program_menu_setup);
        String menu6 = getString(R.string.program_menu_blackbox_upgrade);
        String menu7 = getString(R.string.program_menu_blackbox_restart);
        String menu8 = getString(R.string.program_menu_blackbox_info);
        String menu9 = getString(R.string.program_menu_program_exit);

        names[0] = menu1;
        names[1] = menu2;
        names[2] = menu3;
        names[3] = menu4;
        names[4] = menu5;
        names[5] = menu6;     
        names[6] = menu7;
        names[7] = menu8;
        names[8] = menu9;

        int [] images = {
		R.drawable.f_preview, R.drawable.r_preview, R.drawable.vod, R.drawable.download, R.drawable.setup,R.drawable.upgrade, R.drawable.reboot, R.drawable.info, R.drawable.exit
	    };
        
        // Adds one Control per menu slot; both arrays hold exactly nine entries.
        for (int i = 0; i < 9; i++) {
        	Control item =new Control(names[i], images[i]);
        	adapter.addItem(item);
        }
        
        LinearLayout ll = (LinearLayout)findViewById(R.id.statusBar);
        // The status bar stays hidden until an event message or showStatusMsg shows it.
        ll.setVisibility(View.GONE);

        
        // Both checks can open dialogs while the activity is still being created; the version
        // check goes first.
        CheckBlackBoxVersion() ; 
        CheckNotifyEvent() ;
    }

	/**
	 * Returns whether Wi‑Fi is connected. A dialog offering Wi‑Fi settings appears only when Wi‑Fi
	 * is neither connected nor connecting, so while it is still connecting the method returns
	 * false with no dialog.
	 */
	public boolean isWiFi() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	boolean isWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting(); 
    	if (isWifi == false) {
    		AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
    		ab.setTitle(dlgTitle);
    		ab.setMessage(msgWifiEnable);
    		ab.setPositiveButton(dlgOk,new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
        			Intent intent = new Intent("android.settings.WIFI_SETTINGS") ;
        			startActivity(intent);
    			}
    		});
    		ab.show();
    	}

    	return nInfo.isConnected();
	}

	/**
	 * Back asks for confirmation and returns true, so the default back handling that would finish
	 * the activity never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_BACK:
        	new AlertDialog.Builder(this)
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.setTitle(dlgTitle)
	        	.setMessage(msgExit)
	        	.setPositiveButton(dlgOk, new  DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog,
	        				int which) {
        	        	ExitProgram();
	        		}})
	        	.setNegativeButton(dlgCancel, null).show();;
	        	return true;
    	}
    	return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume(){
		super.onResume() ;
		// Service events reach this screen only while it is in the foreground, from onResume until
		// onPause.
		registerReceiver(broadcastReceiver, new IntentFilter(
				WebServerService.BROADCAST_ACTION));
	}
	
	@Override
	public void onPause(){
		super.onPause() ;
		// ExitProgram unregisters the receiver and nulls it, so the onPause that follows finish()
		// skips a second unregister.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// The result code and request code are ignored. Example: eventState false before Setup,
		// user turns notification on, bFlag true differs, so the service starts and eventState
		// becomes true.
		boolean bFlag = Utils.ReadCheckBox(getApplicationContext(), "event_notify_use", false); 
		if (eventState != bFlag) {
			if (bFlag) {
				WebServerStart();
			}
			else {
				WebServerStop();
			}
			eventState = bFlag;
		}
	}   

    private boolean isRecording() {
    	// On failure the user sees the Wi‑Fi-connect message, which is why isWiFi and this check
    	// together gate the menu.
    	boolean rOK = vControl.CheckVideoRecording() ;
    	if (rOK == false) {
			AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
			ab.setTitle(dlgTitle);
			ab.setMessage(msgWifiConnect);
			ab.setPositiveButton(dlgOk,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			ab.show();    		
    	}
    	return rOK ;
    }
    
    private boolean is2Ch() {
    	// Returns whether the device reports a second (rear) channel; on false, the rear-camera
    	// dialog is shown.
    	boolean b2Ch = vControl.Check2Ch() ;
    	if (b2Ch == false) {
			AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
			ab.setTitle(dlgTitle);
			ab.setMessage(msgRearCamera);
			ab.setPositiveButton(dlgOk,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			ab.show();
    	}
    	return b2Ch ;
    }

    public void StartDownActivity() {
    	  Intent intent = new Intent(getApplicationContext(), VodActivity.class);
    	  // DataType 1 opens VodActivity in download mode.
    	  intent.putExtra("DataType",1);
    	  startActivity(intent); 	
    }

    public void SettingActivity() {
  	 	// Stores the preference state before the settings screen can change it; onActivityResult
  	 	// compares against this.
  	 	eventState = Utils.ReadCheckBox(getApplicationContext(), "event_notify_use", false); 
        configData = Utils.GetConfigData();
        
		// Bytes are decoded with the default charset. The file is accepted only if one of the two
		// names starts at offset 16; regionMatches returns false when the string is too short,
		// which also leads to the error toast.
		String configString = new String(configData);
		if (configString.regionMatches(16,"Tutela", 0, 6) ||
			configString.regionMatches(16,"HawkEye", 0, 7)) {
			// Passes the config bytes to Utils.SetConfigData before the settings screen starts.
			Utils.SetConfigData(this, configData);
			Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
			intent.putExtra("config",configData);
			// Request code 1 brings control back to onActivityResult when Settings closes.
			startActivityForResult(intent, 1);		
		}
		else {
			String msg = getString(R.string.error_message_get_file);
			Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show() ;
		}
    }
          
    public void CheckBlackBoxVersion() {
    	// The version is read only when both gate checks pass; otherwise all version state keeps
    	// its defaults.
    	if (this.isWiFi() && this.isRecording()){
	        String vBuf = vControl.getBlackBoxVersion();
	        if (vBuf != null) {
	        	// Characters 0, 1 and 3 are read as single hex digits and character 2 is skipped,
	        	// so at least four characters are expected. Example: "1A.3" gives 1, 10 and 3,
	        	// named "1.10.3".
	        	String vName1 = vBuf.substring(0,1);
	        	String vName2 = vBuf.substring(1,2);
	        	String vName3 = vBuf.substring(3,4);
	    		int vCode1 = Integer.parseInt(vName1, 16);
	    		int vCode2 = Integer.parseInt(vName2, 16);
	    		int vCode3 = Integer.parseInt(vName3, 16);
	    		mBBVersion = Utils.isMinimumVersion(vCode1,vCode2,vCode3);
	    		if (mBBVersion) {
					mBBVersion  = true ;
					mBBVersionName = String.valueOf(vCode1)+ "." +String.valueOf(vCode2)+ "." +String.valueOf(vCode3);
					Log.d("Melvitix",	"Version = " + mBBVersionName) ;
	    		}
	        }
	        // Covers a null reply as well as a version below the minimum, and prompts for an
	        // upgrade in both cases.
	        if (mBBVersion == false) {
	    		AlertDialog.Builder ab = new AlertDialog.Builder(IntroActivity.this);
	    		ab.setTitle(dlgTitle);
	    		ab.setMessage(msgNotifyUpgrade);
	    		ab.setPositiveButton(dlgOk,new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		});
	    		ab.show();    			
	        }
    	}
    }
    
    /**
     * The service starts only when the preference is on, the recording check passes, and the
     * device has an MMS network entry that is not marked failover; in every other case a toast or
     * the recording dialog is shown.
     */
    public void  CheckNotifyEvent(){

		boolean bFlag = Utils.ReadCheckBox(getApplicationContext(), "event_notify_use", false); 
		if (bFlag) {
    		Log.d("Melvitix","Start EventNotify Service") ;
        	if (isRecording()) {
        		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
        		if (ni != null) {
            		if (ni.isFailover()) {
            			Toast.makeText(this, "You can't use MMS Service!!", Toast.LENGTH_SHORT).show();
            		} else {
            			WebServerStart();
            		}
        		} else {
        			Toast.makeText(this, "You can't use MMS Service!!", Toast.LENGTH_SHORT).show();
        		}
        	}
        }
    }

    private Thread t;
     /**
      * Runs on the main thread, so eventMessageDisplay can touch views directly.
      */
     private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) { 
        	eventMessageDisplay(intent);
         }
     } ;
     
     private void eventMessageDisplay(Intent intent) {
    	 
    	    final String msgType = intent.getStringExtra("eventtype") ;
    	    final String msg = intent.getStringExtra("eventmsg") ;
    	    String textmsg = null;
    	    int msgNo = 0;
    	    // Broadcasts without an eventtype are ignored.
    	    if (msgType == null) {
    	    	return;
    	    }
    	    // "state" events only switch the action-bar indicator: on for "WebServiceOn", off for
    	    // anything else.
    	    if (msgType.compareTo("state")==0) {
	    	    if ("WebServiceOn".equals(msg)) {
	    			Utils.setActionBar(this, true);
	    	    }
	    	    else {
	    			Utils.setActionBar(this, false);
	    	    }    	    	
    	    }
    	    else {
    	        // Numeric event codes sent by the web server service
    	        try {
    	        	// Every other type must be a numeric DownloadActivity code; non-numeric types
    	        	// are dropped.
    	        	msgNo = Integer.parseInt(msgType);
    	        } catch (NumberFormatException e) {
    	        	return;
    	        }
    	    	switch (msgNo) {
        	    // For the codes that carry one, the eventmsg extra is appended to the localized
        	    // text.
        	    case DownloadActivity.MESSAGE_DOWNLOAD_STARTED:
        	    	textmsg = resources.getString(R.string.event_file_sending);
        	    	break;
        	    case DownloadActivity.MESSAGE_DOWNLOAD_COMPLETE:
        	    	textmsg = resources.getString(R.string.user_message_download_complete)+msg;
        	    	break;
    	    	case DownloadActivity.MESSAGE_UPDATE_PROGRESS_BAR:
    	    		textmsg = resources.getString(R.string.event_file_sending);
    	    		break;
    	    	case DownloadActivity.MESSAGE_DOWNLOAD_CANCELED:
    	    		textmsg = resources.getString(R.string.user_message_download_canceled)+msg;
    	    		break;
        	    case DownloadActivity.MESSAGE_CONNECTING_STARTED:
        	    	textmsg = resources.getString(R.string.progress_dialog_message_prefix_connecting)+msg;
        	    	break;
        	    case DownloadActivity.MESSAGE_ENCOUNTERED_ERROR:
        	    	textmsg = resources.getString(R.string.user_message_download_error)+msg;
    	    		break;
        	    case DownloadActivity.MESSAGE_SEND_COMPLETE:
        	    	textmsg = resources.getString(R.string.user_message_send_complete)+msg;
        	    	break;
        	    case DownloadActivity.MESSAGE_SEND_ERROR:
        	    	textmsg = resources.getString(R.string.user_message_send_error)+msg;
        	    	break;
    	    	}
    	        final TextView status = (TextView)this.findViewById(R.id.statusMsg);
    	        showStatusBar(true);
    	        status.setText(textmsg);
    			// Each event schedules its own hide, so the bar closes five seconds after the
    			// earliest pending event, even when a newer message is showing.
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable() {
    			    public void run() {
        	        	showStatusBar(false);
    			    }
    			}, 5000);
    	    }
     }
     
    /**
     * Shows the bar with the text and sets no hide timer; updateStateMessage's thread handles the
     * hiding.
     */
    public void showStatusMsg(String msg) {	
        TextView status = (TextView)this.findViewById(R.id.statusMsg);
        showStatusBar(true);
        status.setText(msg);
    }
    
    public void showStatusBar(boolean bShow) {
        LinearLayout stateBar = (LinearLayout)this.findViewById(R.id.statusBar);
        if (bShow) {
        	stateBar.setVisibility(View.VISIBLE);
        }
        else {
            // Hiding also clears the text, so the next show never shows a stale message.
            TextView status = (TextView)this.findViewById(R.id.statusMsg);
            status.setText("");
            stateBar.setVisibility(View.GONE);
        }
    }
    
    private Intent webServerService;
    /**
     * Starts the service if no instance is running. Otherwise, if the phone is on the device's
     * Wi‑Fi, it turns the action-bar indicator on, because no "state" broadcast will arrive for a
     * service that was already running.
     */
    void WebServerStart() {
    	Log.d("Melvitix", "[WebServer] Start");
		if(!isServiceRunning(WebServerService.class)) {
				webServerService = new Intent(this, WebServerService.class);
				startService(webServerService);
				mWebService = true;
		}
		else {
			Log.d("Melvitix", "Server is running already");
			// checkSSID does not use the intent it is given.
			boolean bSSID = checkSSID(getApplicationContext(), getIntent());
			if (bSSID == true) {
				Utils.setActionBar(this, true);
			}
		}

    }
    
    void WebServerStop() {
    	Log.d("Melvitix", "[WebServer] Stop");
		// stopService is called whether or not the service is running, and the indicator is turned
		// off regardless.
		Intent webServerService = new Intent(IntroActivity.this, WebServerService.class);
		stopService(webServerService);
		Utils.setActionBar(this, false);
    }
    
	/**
	 * Matches on the fully qualified class name across every running service the ActivityManager
	 * reports.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;

            }

        }
        return false;
    }
    
    /**
     * True only when Wi‑Fi is connected or connecting and the current SSID contains the device's
     * network marker.
     */
    public boolean checkSSID(Context context, Intent intent){
    	boolean bFlag = false;
    	
    	ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean isWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    	if(isWifi){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  // 와이파이 정보를 가져오기 위해 사용됩니다.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); //연결된 wifi정보를 가져옵니다.
    	if(wifiInfo.getSSID().contains("BBOX")){  // 설정한 와이파이 모듈의 SSID를 검색하여 내포되있는지 구분합니다.
    		bFlag = true;
    		}

    	}
    	return bFlag;
    }
    
    /**
     * WiMAX is looked at only when a mobile network entry exists; with no mobile entry the result
     * is false.
     */
    public static boolean isDataNetworkConnected(Context ctx){
        boolean bCheck = false;
        ConnectivityManager connectivityMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wimax = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        if(mobile != null){
        	Log.d("Melvitix", "Data1");
            if(mobile.isConnected() || (wimax != null && wimax.isConnected())) {
            	Log.d("Melvitix", "Data2");
                bCheck = true;
            }
        }
        return bCheck;
    }
    /**
     * Logs the state of each network type to help with diagnosis; types the device does not report
     * come back null and are skipped, except Wi‑Fi.
     */
    public void CheckNetwork(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (ni != null) {
        Log.d("Melvitix","TYPE_MOBILE isAvailable="+ni.isAvailable());
        Log.d("Melvitix","TYPE_MOBILE isConnected="+ni.isConnected());
        Log.d("Melvitix","TYPE_MOBILE isConnectedOrdConnecting="+ni.isConnectedOrConnecting());
        Log.d("Melvitix","TYPE_MOBILE isFailover="+ni.isFailover());
        Log.d("Melvitix","TYPE_MOBILE isRoaming="+ni.isRoaming());
        
       Log.d("Melvitix","TYPE_MOBILE isState="+ni.isRoaming());
        
        // The active network, whichever type it is, decides the Connect/disConnect log line.
        boolean mobileConnected = cm.getActiveNetworkInfo().isConnected();
        
        if (mobileConnected)
        	Log.d("Melvitix","Connect");
        else
        	Log.d("Melvitix","disConnect"+ni.getReason());
        }
        
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.d("Melvitix","TYPE_WIFI isAvailable="+ni.isAvailable());
        Log.d("Melvitix","TYPE_WIFI isConnected="+ni.isConnected());
        Log.d("Melvitix","TYPE_WIFI isConnectedOrdConnecting="+ni.isConnectedOrConnecting());
        Log.d("Melvitix","TYPE_WIFI isFailover="+ni.isFailover());
        Log.d("Melvitix","TYPE_WIFI isRoaming="+ni.isRoaming());
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
        if (ni != null){
        Log.d("Melvitix","TYPE_MOBILE_DUN isAvailable="+ni.isAvailable());
        Log.d("Melvitix","TYPE_MOBILE_DUN isConnected="+ni.isConnected());
        Log.d("Melvitix","TYPE_MOBILE_DUN isConnectedOrdConnecting="+ni.isConnectedOrConnecting());
        Log.d("Melvitix","TYPE_MOBILE_DUN isFailover="+ni.isFailover());
        Log.d("Melvitix","TYPE_MOBILE_DUN isRoaming="+ni.isRoaming());
        }
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
        if (ni != null){
        Log.d("Melvitix","TYPE_MOBILE_HIPRI isAvailable="+ni.isAvailable());
        Log.d("Melvitix","TYPE_MOBILE_HIPRI isConnected="+ni.isConnected());
        Log.d("Melvitix","TYPE_MOBILE_HIPRI isConnectedOrdConnecting="+ni.isConnectedOrConnecting());
        Log.d("Melvitix","TYPE_MOBILE_HIPRI isFailover="+ni.isFailover());
        Log.d("Melvitix","TYPE_MOBILE_HIPRI isRoaming="+ni.isRoaming());
        }
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
        if (ni != null){
        Log.d("Melvitix","TYPE_MOBILE_MMS isAvailable="+ni.isAvailable());
        Log.d("Melvitix","TYPE_MOBILE_MMS isConnected="+ni.isConnected());
        Log.d("Melvitix","TYPE_MOBILE_MMS isConnectedOrdConnecting="+ni.isConnectedOrConnecting());
        Log.d("Melvitix","TYPE_MOBILE_MMS isFailover="+ni.isFailover());
        Log.d("Melvitix","TYPE_MOBILE_MMS isRoaming="+ni.isRoaming());        
        }
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
        if (ni != null) {
        Log.d("Melvitix","TYPE_MOBILE_SUPL isAvailable="+ni.isAvailable());
        Log.d("Melvitix","TYPE_MOBILE_SUPL isConnected="+ni.isConnected());
        Log.d("Melvitix","TYPE_MOBILE_SUPL isConnectedOrdConnecting="+ni.isConnectedOrConnecting());
        Log.d("Melvitix","TYPE_MOBILE_SUPL isFailover="+ni.isFailover());
        Log.d("Melvitix","TYPE_MOBILE_SUPL isRoaming="+ni.isRoaming());
        }
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (ni != null) {
        Log.d("Melvitix","TYPE_WIMAX isAvailable="+ni.isAvailable());
        Log.d("Melvitix","TYPE_WIMAX isConnected="+ni.isConnected());
        Log.d("Melvitix","TYPE_WIMAX isConnectedOrdConnecting="+ni.isConnectedOrConnecting());
        Log.d("Melvitix","TYPE_WIMAX isFailover="+ni.isFailover());
        Log.d("Melvitix","TYPE_WfIMAX isRoaming="+ni.isRoaming());
        }
       
    }
    
	/**
	 * Static, so it holds whatever value the most recent onCreate assigned.
	 */
	public static Resources resources;
	/**
	 * Unregisters and nulls the receiver before finishing, so the later onPause does not
	 * unregister it again.
	 */
	public void ExitProgram() {
	    unregisterReceiver(broadcastReceiver);
	    broadcastReceiver = null ;
	    finish() ;
	}
	
	/**
	 * Only one status thread is kept: the previous one is interrupted, then a new one shows msg
	 * every five seconds until it is interrupted and hides the bar.
	 */
	public void updateStateMessage(final String msg) {
        if (t != null) {
        	t.interrupt();
        }
        
        t = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					IntroActivity.this.runOnUiThread(new Runnable() {
						public void run() {
				        	showStatusMsg(msg);
						}
					});
					// The wait is on this thread, not the UI thread; an interrupt ends the loop.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// Catching InterruptedException clears the thread's interrupt flag;
						// setting it again lets the while condition see it and end the loop.
						interrupt();
					}
				}
				IntroActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						showStatusBar(false);
					}
				});
				// A newer status thread may have replaced this one already.
				if (t == this) {
					t = null;
				}
			}
	    };

        // The new thread is started only after it has been stored in t, so the next call can
        // interrupt it.
        t.start();
	}
}
