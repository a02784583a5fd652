/*
 * Two-level browser of the "EVENT" area on a remote device reached at TCPClient.SERVER_IP through
 * BlackBoxControl. onCreate loads the directory list into layout1. Tapping a directory stores it
 * in mCurrentDir, loads its files and switches to layout2. In the file list, row 0 goes back, and
 * other rows either download directly when the hosting activity's Intent has DataType 1, or open
 * dialogVod with two play options and a download option.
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

public class Event extends Activity 
{
    public static final int SCREEN_ORIENTATION_PORTRAIT  = 0x00000001;
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 0x00000006;

    LinearLayout layout1;
    LinearLayout layout2;
	
	/**
	 * Created at the end of onCreate; the click listeners use it only after onCreate has returned.
	 */
	BlackBoxControl vControl;
	String[] dirNameList;
	String[] fileNameList;
	String   mCurrentDir;
	ControlListAdapter dirAdapter;
	ControlListAdapter vodAdapter;
	
    String dlgTitle;
    String dlgOk;
    String dlgNeutral;
    String dlgCancel;
    String ipAddress = TCPClient.SERVER_IP;
    /**
     * Read in onCreate from the parent activity's Intent, so this activity expects to be hosted
     * inside another; defaults to 0.
     */
    int mDataType = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate( savedInstanceState );
		
        // Locks the screen to portrait on API level 9 and above.
        if (Build.VERSION.SDK_INT >= 9) 
        {
			setRequestedOrientation( SCREEN_ORIENTATION_PORTRAIT );
		}

		dlgTitle = getString( R.string.dialog_vod_action_title );
        dlgOk = getString( R.string.button_voddown );
        dlgNeutral = getString( R.string.button_vodrear );
        dlgCancel = getString( R.string.button_vodfront );
        
        // getParent() is the hosting activity; its "DataType" extra selects direct download (1) or
        // the action dialog.
        mDataType = getParent().getIntent().getIntExtra("DataType", 0);

        // requestWindowFeature must come before setContentView or the platform rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.activity_event );
      
        layout1  = (LinearLayout)findViewById( R.id.layout1 );
        layout2  = (LinearLayout)findViewById( R.id.layout2 );
        
        ListView dirView = (ListView)findViewById(R.id.dirlist);
        ListView vodView = (ListView)findViewById(R.id.vodlist);
      
        	// Replaced by the arrays returned from vControl when the lists are loaded.
        	dirNameList = new String[20];  
        	fileNameList = new String[50];

        dirAdapter = new ControlListAdapter( this.getApplicationContext() );
        dirView.setAdapter(dirAdapter);

        dirView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	        	Control item = (Control) dirAdapter.getItem( position );
	        	// Recorded so that later file clicks and dialogVod build paths under this
	        	// directory.
	        	mCurrentDir = item.getName(); 
	        	Arrays.fill( fileNameList, null );
	            fileNameList = vControl.getFileList( "EVENT", item.getName() )  ;
	            vControl.FileDisplay( vodAdapter,  fileNameList );
	            // Swaps which list is shown; INVISIBLE keeps the hidden list's space in the
	            // layout.
	            layout1.setVisibility(View.INVISIBLE);
	            layout2.setVisibility( View.VISIBLE );
	        }  
        }); 
 
        vodAdapter = new ControlListAdapter( this.getApplicationContext() );
        vodView.setAdapter( vodAdapter );

        vodView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	        	Control item = (Control) vodAdapter.getItem(position);
	        	// Row 0 acts as a back entry that returns to the directory list.
	        	if(position == 0) {
	        		layout1.setVisibility(View.VISIBLE);
	        		layout2.setVisibility( View.INVISIBLE );
	        	}
	        	else
	        	{
	        		// With DataType 1 a tapped file is downloaded at once; otherwise the user
	        		// chooses in dialogVod.
	        		if ( mDataType == 1 )
	        		{	
	        			String pathName = vControl.getDownloadURL( "EVENT", mCurrentDir, item.getName() );
	        			if ( pathName != null )
	        				vControl.DownloadFile(Event.this, pathName);
	        		}
	        		else
	        		{
	        			dialogVod( item.getName() );      
	        		}
	        	}
	        }  
        });   
      
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.INVISIBLE);
		      
      
        // Built after the listeners are set but before the first list load, which needs it.
        vControl = new BlackBoxControl( ipAddress );
        Arrays.fill( dirNameList, null );
        dirNameList = vControl.getDirectoryList( "EVENT" );
        vControl.DirectoryDisplay( dirAdapter,  dirNameList );  
	}
	
	/**
	 * name is final because the button callbacks capture it; every button builds its path from
	 * mCurrentDir, and a null path does nothing.
	 */
	public void dialogVod( final String name )
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);  
		ab.setTitle( dlgTitle );
		ab.setNegativeButton(dlgCancel,  new DialogInterface.OnClickListener()
		    {
		    	public void onClick( DialogInterface dialog, int whichButton )
		    	{
		    		// The negative button passes "0" and the neutral button passes "1" to getURL.
		    		String pathName = vControl.getURL( "EVENT", mCurrentDir, "0", name );
		    		if ( pathName != null )
		    			vControl.VodPlay( Event.this, pathName);
		    	}
		    });
		    
		ab.setNeutralButton( dlgNeutral, new DialogInterface.OnClickListener()
		    {
		    	public void onClick( DialogInterface dialog, int whichButton )
		    	{
		    		String pathName = vControl.getURL( "EVENT", mCurrentDir, "1", name );
		    		if ( pathName != null )
		    			vControl.VodPlay( Event.this, pathName);
		    	}
		    });
		
		ab.setPositiveButton( dlgOk, new DialogInterface.OnClickListener()
		    {
		    	public void onClick(DialogInterface dialog, int whichButton)
		    	{
		    		// The positive button downloads the file instead of playing it.
		    		String pathName = vControl.getDownloadURL( "EVENT", mCurrentDir, name );
		    		if ( pathName != null )
		    			vControl.DownloadFile( Event.this, pathName );
		    	};
		    
		    });
		
		ab.show();
	}
}
