/*
 * Shows the recorder settings as a preference screen with Default and Save buttons under the list.
 * onCreate moves the preference ListView into a vertical LinearLayout and inflates the buttons
 * beneath it. The preference hierarchy is rebuilt from the resource on resume and after restoring
 * defaults, so it reflects values changed since the last inflation. Saving calls
 * Utils.SaveConfigFile and, on success, offers to reboot the recorder so the new settings apply.
 */
package com.melvitix.tutela;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

@SuppressWarnings("deprecation")
public class DeviceSetting extends PreferenceActivity{
	
    // Screen orientation constants.
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
	
	byte[] configData;
	Handler handler;
	ControlListAdapter localAdapter;
	LinearLayout layout1;

	Utils util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (Build.VERSION.SDK_INT >= 9)
        {
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }	
		addPreferencesFromResource(R.layout.activity_device);
		// Holds null if the starting intent carries no config extra.
		configData  = getIntent().getByteArrayExtra("config");

		getListView().setItemsCanFocus(true);
		ListView lv = getListView(); 
		// The list must be detached from its parent before it goes into the new layout, because a
		// view can have only one parent. Weight 1 lets it fill the space the buttons leave.
		ViewGroup vg = (ViewGroup) lv.getParent();
		vg.removeView(lv); 
		LinearLayout ll = new LinearLayout(this); 
		ll.setOrientation(LinearLayout.VERTICAL); 
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT, 
		LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		ll.addView(lv,lp);
		// Passing ll as the root attaches the inflated buttons to it and returns ll itself, so the
		// button lookups search the whole layout.
		View v = LayoutInflater.from(this).inflate(R.layout.setting_buttons, ll);
		
		Button b = (Button) v.findViewById(R.id.setting_default);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSetDefault();
			}
		});
		Button b1 = (Button) v.findViewById(R.id.setting_save);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveResult();
			}
		});

		setContentView(ll);
	   
	}

    protected void onResume() {
        super.onResume();
        //recreate preference menu whenever it becomes visible
        setPreferenceScreen(null);
        addPreferencesFromResource(R.layout.activity_device);
    }
    
    protected void onSetDefault() {
    	Utils.defaultConfigFile(this);
        // Clearing the screen first keeps the re-added preferences from being merged into the
        // existing hierarchy.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.layout.activity_device);
    }

    protected void onSaveResult() {
    	String dlgTitle = getString(R.string.dialog_title_notify);
    	String dlgOk = getString(R.string.button_ok);
    	String dlgCancel = getString(R.string.button_cancel);
    	String settingOk = getString(R.string.setting_user_message_restart);
    	String settingFail = getString(R.string.setting_user_message_fail);
    	
    	boolean bResult = false;
    	
    	// The reboot is offered only after a successful save. OK reboots through a new
    	// BlackBoxControl at its default address and closes the activity; Cancel only dismisses
    	// the dialog. A failed save shows a message with a single button that does nothing.
    	bResult = Utils.SaveConfigFile(this);
    	if(bResult == true) {
	    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
	        ab.setTitle(dlgTitle);
	        ab.setMessage(settingOk);
	 
	        ab.setPositiveButton(dlgOk,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int whichButton) {
	                    	BlackBoxControl vControl = new BlackBoxControl();
	                    	vControl.BlackBoxReboot();
	                    	finish();
	                    }
	                });
	 
	        ab.setNegativeButton(dlgCancel,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                });
	        ab.show();
    	} else {
	    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
	        ab.setTitle(dlgTitle);
	        ab.setMessage(settingFail);
	 
	        ab.setPositiveButton(dlgOk,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int whichButton) {
	                    }
	                });
	 
	        ab.show();
    	}
    }    
}
