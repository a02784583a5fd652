/*
 * Shows a two-panel browser for the "MANUAL" category of recordings. onCreate fetches the
 * directory list through BlackBoxControl into the first panel. A directory tap fetches that
 * directory's files into the second panel and swaps the panels. A file tap either downloads the
 * file or opens dialogVod to choose front playback, rear playback or download. mCurrentDir is the
 * state shared by the two list handlers and the dialog buttons, and mDataType, read from the
 * parent activity's intent, decides whether playback is offered.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvitix.networklibrary.TCPClient;

import java.util.Arrays;

public class Manual extends Activity {
	
	/**
	 * Equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; it is the int passed to
	 * setRequestedOrientation in onCreate.
	 */
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1; 		// API Level 9
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6; 		// API Level 9
	
	/**
	 * layout1 holds the directory list and layout2 the file list; onCreate shows layout1, and the
	 * two click handlers swap them so exactly one is visible at a time.
	 */
	LinearLayout layout1;
	LinearLayout layout2;
	
	ControlListAdapter dirAdapter;
	ControlListAdapter vodAdapter;
	
	/**
	 * Created near the end of onCreate, after the listeners are attached; clicks are only
	 * delivered after onCreate returns, so the handlers always find it set.
	 */
	BlackBoxControl vControl;
	
	String[] dirNameList;
	String[] fileNameList;
	/**
	 * Set by the last directory tap and used as the second path part of every file, play and
	 * download URL request.
	 */
	String mCurrentDir;
	
	/**
	 * A value of 1 means download only; any other value, including the default 0 when the extra is
	 * absent, shows the play/download dialog.
	 */
	int mDataType = 0;

	String ipAddress = TCPClient.SERVER_IP;
	
	String dlgTitle;
	String dlgOk;
	String dlgNeutral;
	String dlgCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 9) {
		    setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
		}

		dlgTitle = getString(R.string.dialog_vod_action_title);
		dlgOk = getString(R.string.button_voddown);
		dlgNeutral = getString(R.string.button_vodrear);
		dlgCancel = getString(R.string.button_vodfront);
		
		// getParent() must return a parent activity, and the DataType extra is read from that
		// parent's intent, not from this activity's intent.
		mDataType = getParent().getIntent().getIntExtra("DataType", 0);
		
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manual);
		
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		
		ListView dirView = (ListView)findViewById(R.id.dirlist);
		ListView vodView = (ListView)findViewById(R.id.vodlist);
		
		dirNameList = new String[20];		// 디렉토리 명을 저장할 배열
		fileNameList = new String[50];		// vod파일명을 저장할 배열

		dirAdapter = new ControlListAdapter(getApplicationContext());
		dirView.setAdapter(dirAdapter);
		dirView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Control item = (Control) dirAdapter.getItem(position);
				
				mCurrentDir = item.getName();
				
				Arrays.fill(fileNameList, null);		// file배열 초기화
				
				// Manual 디렉터리 명에 대한 차량 내 vod문서들 받아옴
				// FileList-	0 : day 이동
				//				1~N : Vod파일
				fileNameList = vControl.getFileList("MANUAL", item.getName());
				vControl.FileDisplay(vodAdapter, fileNameList);
				
				layout1.setVisibility(View.INVISIBLE);		// day view 보이지 않게
				layout2.setVisibility(View.VISIBLE);		// vod view 보이게
				
			}
			
		});
		
		vodAdapter = new ControlListAdapter(getApplicationContext());
		vodView.setAdapter(vodAdapter);
		
		vodView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				String vodUrl;
				
				Control item = (Control) vodAdapter.getItem(position);
				
				// Tapping position 0 returns to the directory panel without any request to the
				// device; real files start at position 1.
				if( position == 0 ) {						// back item
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.INVISIBLE);
				}
				else {
					// In download-only mode, the URL is built from mCurrentDir and the file name,
					// and a null URL means nothing happens.
					if( mDataType == 1 ) {					// only download
						vodUrl = vControl.getDownloadURL("MANUAL", mCurrentDir, item.getName());
						if( vodUrl != null) {
							vControl.DownloadFile(Manual.this, vodUrl);
						}
					}
					else {									// download , play 다운로드, 재생 모두 허용하고 선택창을 보여줌
						dialogVod(item.getName());
					}
				}		
			}
			
		});
		
		// default view는 dir view
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.INVISIBLE);

		// The directory list is requested right after this, inside onCreate, and its result goes
		// straight to DirectoryDisplay to fill dirAdapter.
		vControl = new BlackBoxControl(ipAddress);
		
		Arrays.fill(dirNameList, null);		// dir배열 초기화

		dirNameList = vControl.getDirectoryList("MANUAL");
		vControl.DirectoryDisplay(dirAdapter, dirNameList);
		
	}

	/**
	 * Builds a three-button dialog for one file in mCurrentDir. The negative button plays camera
	 * "0", the neutral button plays camera "1", and the positive button downloads. Each button
	 * does nothing when BlackBoxControl returns a null URL. Unlike Normal.dialogVod, no message
	 * line names the file.
	 */
	public void dialogVod(String name) {
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(dlgTitle);
		// Labels come from the fields read in onCreate, so the front-camera label sits on the
		// negative slot; all three listeners capture the same name argument.
		ab.setNegativeButton(dlgCancel, new DialogInterface.OnClickListener() {		// 정면
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// camera
				// 정면:0 , 후방:1
				String url = vControl.getURL("MANUAL", mCurrentDir, "0", name);
				if( url != null ) 
					vControl.VodPlay(Manual.this, url);
			}
		});
		ab.setNeutralButton(dlgNeutral, new DialogInterface.OnClickListener() {		// 후방 
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// camera 
				// 정면:0 , 후방:1
				String url = vControl.getURL("MANUAL", mCurrentDir, "1", name);
				if( url != null ) 
					vControl.VodPlay(Manual.this, url);
			}
		});
		ab.setPositiveButton(dlgOk, new DialogInterface.OnClickListener() {			// 다운로드
			public void onClick(DialogInterface dialog, int whichButton) {
				// The download URL takes no camera index, unlike the two play URLs.
				String url = vControl.getDownloadURL("MANUAL", mCurrentDir, name);
				if( url != null ) 
					vControl.DownloadFile(Manual.this, url);
			}
		});
		ab.show();
	}

}
