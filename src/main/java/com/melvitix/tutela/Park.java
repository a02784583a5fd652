/*
 * An Android screen for browsing a black box's "PARK" recordings in two steps, with one panel for
 * directories and one for files. At startup it fetches the directory list into the first panel.
 * Picking a directory fetches that directory's files, shows them in the second panel and hides the
 * first. Picking a file either downloads it at once or opens a dialog offering download or
 * playback, depending on an integer extra. mCurrentDir holds the chosen directory so the file
 * handlers and the dialog can build URLs for it.
 */
package com.melvitix.tutela;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvitix.networklibrary.TCPClient;

import java.util.Arrays;

public class Park extends Activity {
	
	/**
	 * Shared by every handler. It is created at the end of onCreate, and clicks only reach the
	 * handlers after onCreate returns.
	 */
	BlackBoxControl vControl;
	ControlListAdapter dirAdapter;
	ControlListAdapter vodAdapter;
	LinearLayout layout1;
	LinearLayout layout2;
	int mDataType = 0; // 1 - download directly, others - choose in a dialog
	String mCurrentDir;
	String[] dirNameList;
	String dlgTitle;
	String dlgOk;
	String dlgNeutral;
	String dlgCancel;
	String[] fileNameList;
	
	/**
	 * Integer orientation values handed to setRequestedOrientation.
	 */
	public static final int SCREEN_ORIENTATION_PORTRAIT     = 1;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE    = 6;
	
	String ipAddress = TCPClient.SERVER_IP; //default address of the black box
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 9) {
			setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
		}

		dlgTitle = this.getString(R.string.dialog_vod_action_title);
		dlgOk = this.getString(R.string.button_voddown);
		dlgNeutral = this.getString(R.string.button_vodrear);
		dlgCancel = this.getString(R.string.button_vodfront);

		// Reads the extra from the parent activity's intent, so this screen expects to run inside
		// a parent activity. A missing extra yields 0, which selects the dialog path.
		mDataType =  getParent().getIntent().getIntExtra("DataType", 0);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_park);
        
        layout1 = (LinearLayout)findViewById(R.id.layout1);
        layout2 = (LinearLayout)findViewById(R.id.layout2);

        final ListView dirView = (ListView)findViewById(R.id.dirlist);
        final ListView vodView = (ListView)findViewById(R.id.vodlist);
        
        dirNameList = new String[20];
        fileNameList = new String[50];
        
        //create and initialize the adapter for the directory list view
        dirAdapter = new ControlListAdapter(getApplicationContext());
        dirView.setAdapter(dirAdapter);
        
        dirView.setOnItemClickListener(new OnItemClickListener() {
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            	Control dir = (Control) dirAdapter.getItem(position);
            	mCurrentDir = dir.getName();
            	Arrays.fill(fileNameList, null);
            	// The returned array replaces the preallocated one, and the adapter is then filled
            	// from it before the panels swap.
            	fileNameList = vControl.getFileList("PARK", dir.getName());
            	vControl.FileDisplay(vodAdapter, fileNameList);
            	layout1.setVisibility(View.INVISIBLE);
            	layout2.setVisibility(View.VISIBLE);
            }	
        });
        
        //create and initialize the adapter for the file list view
        vodAdapter = new ControlListAdapter(getApplicationContext());
        vodView.setAdapter(vodAdapter);
        
        vodView.setOnItemClickListener(new OnItemClickListener() {
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            	Control vod = (Control) vodAdapter.getItem(position);
            	// Row 0 of the file list acts as a back entry and restores the directory panel
            	// instead of opening a file.
            	if (position == 0) {
            		layout1.setVisibility(View.VISIBLE);
                	layout2.setVisibility(View.INVISIBLE);            		
            	} else if (mDataType == 1) {
            		String url = vControl.getDownloadURL("PARK", mCurrentDir, vod.getName());
    				// A null URL means the click does nothing.
    				if (url != null) {
    					vControl.DownloadFile(Park.this, url);	
    				}
            	} else {
            		dialogVod(vod.getName());
            	}
            }	
        });
        
        // Start on the directory panel, with the file panel hidden until a directory is chosen.
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.INVISIBLE);
        
        vControl = new BlackBoxControl(ipAddress);
        Arrays.fill(dirNameList, null);
        dirNameList = vControl.getDirectoryList("PARK");
        vControl.DirectoryDisplay(dirAdapter, dirNameList);
    }
    
    /**
     * Builds a three-button dialog for one file in mCurrentDir. The negative and neutral buttons
     * request playback, passing "0" or "1" to getURL. The positive button downloads. Each button
     * does nothing when its URL comes back null. name is final so the listeners can capture it.
     */
    public void dialogVod(final String name) {
    	AlertDialog.Builder ab = new AlertDialog.Builder(Park.this);
		ab.setTitle(dlgTitle);
		ab.setNegativeButton(dlgCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = vControl.getURL("PARK", mCurrentDir, "0", name);
				if (url != null) {
					vControl.VodPlay(Park.this, url);	
				}
			}
		});
		ab.setNeutralButton(dlgNeutral, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = vControl.getURL("PARK", mCurrentDir, "1", name);
				if (url != null) {
					vControl.VodPlay(Park.this, url);	
				}
			}
		});
		ab.setPositiveButton(dlgOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = vControl.getDownloadURL("PARK", mCurrentDir, name);
				if (url != null) {
					vControl.DownloadFile(Park.this, url);	
				}
			}
		});
		ab.show();
    }
    
}
