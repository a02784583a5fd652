/*
 * Runs a single-file download screen for the URL passed in the Intent's "URL" extra and shows the
 * target directory and the URL's last path segment. The start button launches a DownloadThread
 * that posts MESSAGE_* codes to activityHandler, and activityHandler turns them into a progress
 * dialog, progress updates and toasts on the UI thread. The cancel button, backing out of a
 * progress dialog and onDestroy all interrupt that thread. progressDialog holds the only dialog
 * shown, and every new dialog first dismisses the previous one. openFile opens a chooser for AVI
 * files, and onActivityResult toasts the chosen path.
 */
package com.melvitix.tutela;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class DownloadActivity extends Activity 
{	
	/**
	 * Codes carried in Message.what between DownloadThread and activityHandler; they must stay
	 * distinct because the handler switches on them.
	 */
	public final static int MESSAGE_DOWNLOAD_STARTED    = 1000;
	public final static int MESSAGE_DOWNLOAD_COMPLETE   = 1001;
	public final static int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
	public final static int MESSAGE_DOWNLOAD_CANCELED 	= 1003;
	public final static int MESSAGE_CONNECTING_STARTED  = 1004;
	public final static int MESSAGE_ENCOUNTERED_ERROR   = 1005;
	public final static int MESSAGE_SEND_COMPLETE       = 1006;
	public final static int MESSAGE_SEND_ERROR          = 1007;

    /**
     * Set once in onCreate; downFile is the text after the URL's last '/'.
     */
    String downloadURL;
    String downloadDir;  
    String downFile;
	/**
	 * Lets the anonymous listeners and the handler reach the activity as a Context.
	 */
	private DownloadActivity thisActivity;
	private ProgressDialog  progressDialog;
	/**
	 * Null until the first start; each start replaces it with a new worker, and the cancel paths
	 * interrupt whichever one it holds.
	 */
	private Thread  		downloadThread;

    Button button1;
    Button button2;
    Button button3;
    Button button4;

    Button avifile;
    
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        // Assigned before any listener or handler message can use it.
        thisActivity = this;             
        downloadThread = null;
        progressDialog = null;       
        
        setContentView(R.layout.activity_download);

        String mainTitle = this.getString(R.string.main_title);
		this.setTitle(mainTitle);
		
		downloadURL = getIntent().getStringExtra("URL");
		downloadDir = Utils.getDownloadDirectory(this);
        
        TextView textView = (TextView)this.findViewById( R.id.textView1    );
        String title = thisActivity.getString( R.string.title_file_download );
        textView.setText( title );
        
        TextView textView2 = (TextView)this.findViewById( R.id.textView2    );
        textView2.setText( downloadDir );

        // File name is the last path segment of the URL
        String filename = downloadURL;
        int iindex = filename.lastIndexOf( "/"  );
        EditText editview1  = (EditText)this.findViewById(  R.id.editView1  );
        editview1.setText( filename.substring( iindex + 1 )  );
        downFile = filename.substring( iindex + 1 ); 
        
        
        // ## Layout 5
        button1 = (Button) this.findViewById( R.id.button1);
        String text1 = thisActivity.getString( R.string.button_download_start );
        button1.setText( text1 );
        button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A download that is still running is not started a second time.
				if (downloadThread != null && downloadThread.isAlive()) {
					return;
				}
				// The worker derives its own file name from the URL and uses the directory read in
				// onCreate.
				downloadThread = new DownloadThread(thisActivity.activityHandler,  downloadURL,  downloadDir );
				downloadThread.start();
			}
        	
        });
        
        button2 = (Button) this.findViewById( R.id.button2);
        String text2 = thisActivity.getString( R.string.button_download_cancel );
        button2.setText( text2 );
        button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (downloadThread != null) {
					// Sets the flag the worker's copy loop checks before each read; when it stops,
					// the worker deletes the partial file and sends no completion.
					downloadThread.interrupt();
				}
			}
        	
        });
	
        // Starts with the download controls in layout5 shown and layout6 removed.
        DownloadExtraView( false );
	}

	@Override
	protected void onDestroy() {
		// A download still running when the screen goes is stopped, and its partial file deleted.
		if (downloadThread != null) {
			downloadThread.interrupt();
		}
		super.onDestroy();
	}
      
    
    /* Handler for messages coming from the download thread */
	public Handler activityHandler = new Handler() 
	{		
		// This will be run when a message is sent or received
		public void handleMessage(Message msg) 
		{						
		    // arg1 carries kilobyte counts and obj carries text; the handler is created on the
		    // thread that builds the activity, so these cases run on the UI thread.
		    switch (msg.what) 
		    {
		    case MESSAGE_DOWNLOAD_STARTED:
		    {
		    	// Only a String file name is accepted; any other payload leaves the current dialog
		    	// as it is.
		    	if (msg.obj == null || !(msg.obj instanceof String)) {
		    		break;
		    	}

		    	// Total size in KB from the worker; an unknown length of -1 gives -1/1024 = 0 with
		    	// integer division, so the bar's maximum is 0.
		    	int    maxValue = msg.arg1;		    	
		    	String fileName = (String)msg.obj; 
		    	String pdTitle   = DownloadActivity.this.thisActivity.getString( R.string.progress_dialog_title_downloading);
		    	String pdMsg     = DownloadActivity.this.thisActivity.getString( R.string.progress_dialog_message_prefix_downloading );
		    	pdMsg += " " + fileName;		    	
		    	// Closes the connecting spinner, if any, so only one dialog is shown and
		    	// progressDialog refers to it.
		    	dismissCurrentProgressDialog();	
		    	
		    	progressDialog = new ProgressDialog( DownloadActivity.this.thisActivity );
				progressDialog.setTitle(pdTitle);
				progressDialog.setMessage(pdMsg);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);				
				progressDialog.setMax( maxValue );
				
				// Backing out of the dialog sends this message back to the same handler, so it
				// reaches the MESSAGE_DOWNLOAD_CANCELED case and interrupts the worker.
				Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
				progressDialog.setCancelMessage(newMsg);
				
				progressDialog.setCancelable( true );
				progressDialog.show();

		    }
		    break;
		    	    
		    case MESSAGE_DOWNLOAD_COMPLETE:
		    	dismissCurrentProgressDialog();
		    	displayMessage( getString( R.string.user_message_download_complete) );
		    	break;
		    case MESSAGE_DOWNLOAD_CANCELED:				
				// Handles both the dialog cancel and any other source of this code in the same
				// way: stop the worker, close the dialog, tell the user.
				if (downloadThread != null) 
				{
					downloadThread.interrupt();
				}
				dismissCurrentProgressDialog();
				displayMessage( getString( R.string.user_message_download_canceled) );
		    	break;
		    case MESSAGE_UPDATE_PROGRESS_BAR:		    
		    	// Updates can still arrive after the dialog was dismissed by a cancel, so they are
		    	// dropped when no dialog exists; arg1 is the KB read so far, the same unit as the
		    	// maximum.
		    	if (progressDialog != null) 
		    	{
		    		int currentProgress = msg.arg1;
		    		progressDialog.setProgress( currentProgress );
		    	}

		    	break;		  		    	
		    case MESSAGE_CONNECTING_STARTED:
		    {
		    	if (msg.obj == null || !(msg.obj instanceof String)) {
		    		break;
		    	}
		    	
		    	String url = (String)msg.obj;
		    	// URLs longer than 16 characters keep their first 15 plus "..." (a 40-character
		    	// URL shows as 18 characters); a 16-character URL is shown whole.
		    	if (url.length() > 16) {
		    		url = url.substring(0, 15);
		    		url += "...";
		    	}
		        String pdTitle   = thisActivity.getString( R.string.progress_dialog_title_connecting );
		    	String pdMsg     = thisActivity.getString( R.string.progress_dialog_message_prefix_connecting );		    	
		    	pdMsg += " " + url;		    	
		    	dismissCurrentProgressDialog();		    	
		    	progressDialog = new ProgressDialog( DownloadActivity.this.thisActivity );
				progressDialog.setTitle(pdTitle);
				progressDialog.setMessage(pdMsg);
				// A spinner with no known maximum, because the size is not yet known while
				// connecting.
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.setProgressDrawable( DownloadActivity.this.getResources().getDrawable( R.drawable.progress_bar_item ) );
				
				Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
				progressDialog.setCancelMessage(newMsg);
				
		    	progressDialog.show();
		    }	
		    	break;		    
		    case MESSAGE_ENCOUNTERED_ERROR:
		    {
		    	if (msg.obj == null || !(msg.obj instanceof String)) {
		    		break;
		    	}
		    		    	
		    	// The worker's error text replaces the dialog with a toast.
		    	String errorMessage = (String)msg.obj;		    	
		    	dismissCurrentProgressDialog();
		    	displayMessage( errorMessage );
		    }	
		    	break;
		    // These two codes are accepted and ignored.
		    case MESSAGE_SEND_COMPLETE:
		    	break;
		    case MESSAGE_SEND_ERROR:
		    	break;	    		    		    		    		    
		    }
		    
		    
		}
	};
    
    /**
     * Dismisses the currently shown progress dialog.
     */
    public void dismissCurrentProgressDialog()
    {
    	// Nulling the field afterwards lets the progress case detect that no dialog is open.
    	if (progressDialog != null) 
    	{
    	    progressDialog.hide();
    	    progressDialog.dismiss();
    	    progressDialog = null;
    	}    	
    }
    
    /**
     * A null message shows nothing.
     */
    public void displayMessage(String message)
    {
	    if (message != null) {		    		    	
	    	Toast.makeText(thisActivity, message, Toast.LENGTH_SHORT).show();
	    }

    }  
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Receives the result of openFile's chooser; the request code is not checked, and the path
        // stays empty when no "output_file_object" File is returned.
        if (resultCode == RESULT_OK)
        {

        	String downFilePath = "";
	        Bundle bundle = data.getExtras();
	
	        if (bundle != null)
	        {
	            File   file = (File) bundle.get("output_file_object");
	            if (file != null)
	            	downFilePath = file.getAbsolutePath(); 
	        }

	        String message = "DownFile Search ";
	        message += " : " + downFilePath;
	               
	        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
	        toast.show();

        }
    }  
    
    
    // ## Layout Edit Dynamic
    public void DownloadExtraView( boolean bChk ) 
    {
    	// true shows layout6 and hides layout5 while keeping its space (INVISIBLE); false shows
    	// layout5 and removes layout6 from the layout (GONE).
    	if( bChk ) //Layout 6 View
    	{
    		LinearLayout lv5 = (LinearLayout)findViewById( R.id.layout5 );
    		lv5.setVisibility( View.INVISIBLE ); //Layout 5 InVisible
    		
    		LinearLayout lv6 = (LinearLayout)findViewById( R.id.layout6 );
    		lv6.setVisibility( View.VISIBLE ); //Layout 6 Visible
    	}
    	else     //Download Layout 5 View
    	{
    		LinearLayout lv5 = (LinearLayout)findViewById( R.id.layout5 );
    		lv5.setVisibility( View.VISIBLE ); //Layout 5 Visible
    		
    		LinearLayout lv6 = (LinearLayout)findViewById( R.id.layout6 );
    		lv6.setVisibility( View.GONE ); //Layout 6 Gone
    	}
    }
    
     
    /**
     * Builds a generic ACTION_GET_CONTENT intent for AVI files. When the custom pick action in
     * sIntent resolves to an installed activity, the chooser offers it first and lists the generic
     * intent as an extra initial option. Otherwise only the generic intent is offered.
     */
    public void openFile() {
        String mimeType = "video/x-msvideo";

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType( mimeType  );
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        sIntent.putExtra("CONTENT_TYPE", mimeType);
        sIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent chooserIntent;

        if (getPackageManager().resolveActivity(sIntent, 0) != null){
            chooserIntent = Intent.createChooser(sIntent, "Open file");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent});
        }
        else {
            chooserIntent = Intent.createChooser(intent, "Open file");
        }

        // startActivityForResult throws ActivityNotFoundException when no activity can handle the
        // chooser; this shows a toast instead of crashing.
        try{
            startActivityForResult(chooserIntent, 0);
        }
        catch (ActivityNotFoundException ex){
            Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
           }
    }


}
