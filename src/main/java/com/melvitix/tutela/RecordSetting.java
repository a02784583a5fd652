/*
 * Shows the recording settings as a preference screen built from the activity_record resource,
 * with a default button and a save button from setting_buttons placed below the list. The
 * preference list is moved into a vertical layout so that it and the buttons share the screen. The
 * screen is rebuilt on resume and after defaults are restored, so it shows the values currently
 * stored. Saving goes through Utils.SaveConfigFile, and on success the user may confirm a reboot
 * through BlackBoxControl, which also closes the activity.
 */
package com.melvitix.tutela;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class RecordSetting extends PreferenceActivity 
{
	ControlListAdapter localAdapter;
	/**
	 * Raw bytes from the caller's "config" intent extra; null when the extra is absent.
	 */
	byte[] configData;
    LinearLayout layout1;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		addPreferencesFromResource(R.layout.activity_record);

		Intent myIntent = getIntent();
		configData = myIntent.getByteArrayExtra("config");

		getListView().setItemsCanFocus(true);
		
	    // The list is detached from its framework parent so it can be re-hosted in a layout that
	    // also holds the buttons.
	    ListView lv = getListView();
		((ViewGroup)lv.getParent()).removeView(lv);

        LinearLayout ll = new LinearLayout(this); 
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT); 
        // Weight 1 with a wrap-content height lets the list take only the space the buttons leave,
        // so the buttons stay visible below a long list.
        lp.weight = 1;
        ll.addView(lv,lp);
          
	    int linearid = R.layout.setting_buttons;
        LayoutInflater inflater = LayoutInflater.from(this);
        // With ll as root, the inflated buttons are attached to ll and ll is returned, so the
        // buttons are looked up inside it.
        View view = inflater.inflate(linearid, ll);
		
		Button b = (Button) view.findViewById(R.id.setting_default);
		b.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				onSetDefault();
			}
		});
		
		Button b1 = (Button) view.findViewById(R.id.setting_save);
		b1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				onSaveResult();
			}
		});
		
		setContentView(ll);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The screen is cleared first because adding from a resource merges into the existing
		// screen and would add each preference twice.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.layout.activity_record);
	}
	
	protected void onSetDefault()
	{
		// Utils writes the default values, then the screen is rebuilt as in onResume so the
		// defaults appear.
		Utils.defaultConfigFile(this);
		setPreferenceScreen(null);
		addPreferencesFromResource(R.layout.activity_record);
	}
	
	protected void onSaveResult()
	{
		String dlgTitle = getString(R.string.dialog_title_notify);
		String dlgOk = getString(R.string.button_ok);
		String dlgCancel = getString(R.string.button_cancel);

		String settingOk = getString(R.string.setting_user_message_restart);
		String settingFail = getString(R.string.setting_user_message_fail);
		boolean bResult = Utils.SaveConfigFile(this);
		
		if(bResult == true) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(dlgTitle);
			ab.setMessage(settingOk);
			ab.setPositiveButton(dlgOk, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// The reboot runs only after the user confirms; Cancel keeps the saved
					// settings and leaves the activity open.
					BlackBoxControl vControl = new BlackBoxControl();
					vControl.BlackBoxReboot();
					finish();
				}
			});
			
			ab.setNegativeButton(dlgCancel, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			ab.show();
		}
		else {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(dlgTitle);
			ab.setMessage(settingFail);
			ab.setPositiveButton(dlgOk, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			});
			
			ab.show();
		}
	}
	
	/**
	 * These equal the ActivityInfo constants of the same names; onCreate uses ActivityInfo
	 * directly.
	 */
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
}
