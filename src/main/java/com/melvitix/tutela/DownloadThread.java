/*
 * Worker thread that copies one URL into downloadDir and reports to a Handler. It sends
 * MESSAGE_DOWNLOAD_STARTED with the size in KB and the file name, then MESSAGE_UPDATE_PROGRESS_BAR
 * with the KB read after each chunk, then MESSAGE_DOWNLOAD_COMPLETE. An interrupt ends the copy
 * before the next read and deletes the partial file, with no completion message. A failure sends
 * MESSAGE_ENCOUNTERED_ERROR with a fixed text.
 */
package com.melvitix.tutela;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread 
{
	/**
	 * Used both for the read array and for the output stream's buffer.
	 */
	private static final int DOWNLOAD_BUFFER_SIZE = 4096;
	
	/**
	 * Null arguments leave these empty strings; an empty URL makes new URL throw, which ends in
	 * the generic error message.
	 */
	private String downloadUrl = "";
	private String downloadDir = "";
	private Handler parentHandler;
		
	public DownloadThread(Handler iHandle, String inUrl, String inDir)
	{
		if (inUrl != null) {
			downloadUrl = inUrl;
		}
		
		if (inDir != null) {			
			downloadDir = inDir;
		}
		
		this.parentHandler = iHandle;
	}
	
	public void setUrl(String inUrl, String inDir)
	{
		if (inUrl != null) {
			downloadUrl = inUrl;
		}
		
		if (inDir != null) {			
			downloadDir = inDir;
		}
	}
	
	public void run()
	{
		try 
		{			
			URL url               = new URL( downloadUrl );
		    URLConnection conn    = url.openConnection();
		    conn.setUseCaches( false );
		    // getContentLength returns -1 when the server gives no length.
		    int fileSize          = conn.getContentLength();
		    String fileName = "file.bin"; 
		    
		    int index = url.toString().lastIndexOf('/'); 
		    if (index >= 0) {
		    	fileName = url.toString().substring(index + 1);
		    }
		    
		    if (fileName.equals("")) {
		    	fileName = "file.bin";
		    }	   

		    // Notify that the download has started, with the size in KB
		    int    maxValue = fileSize / 1024;
			Message msg = Message.obtain(parentHandler,  DownloadActivity.MESSAGE_DOWNLOAD_STARTED, 
			                             maxValue, 0, fileName);
			parentHandler.sendMessage( msg );
		    	    		    
		    BufferedInputStream inStream = new BufferedInputStream( conn.getInputStream() );		    	
		    // FileOutputStream replaces any existing file of the same name in the directory.
		    File outFile = new File( downloadDir + "/" + fileName );
		    
		    FileOutputStream fos = new FileOutputStream( outFile );
		    BufferedOutputStream outStream = new BufferedOutputStream( fos, DOWNLOAD_BUFFER_SIZE );
		    byte[] data = new byte[ DOWNLOAD_BUFFER_SIZE ];
		    int bytesRead = 0;
		    int totalRead = 0;
		    
		    // The interrupt flag is checked before each read; read returns -1 at end of stream,
		    // which ends the loop.
		    while( !isInterrupted() && (bytesRead = inStream.read( data, 0, data.length ) ) >= 0)
		    {
		        outStream.write(data, 0, bytesRead);
		        
		        // Update the progress bar
		        totalRead += bytesRead;
		        // Three full 4096-byte reads give totalRead 12288 and report 12 KB; one message is
		        // sent per chunk.
		        int totalReadInKB = totalRead/1024;
		        msg = Message.obtain(parentHandler,  DownloadActivity.MESSAGE_UPDATE_PROGRESS_BAR, 
			        			     totalReadInKB, 0);
		        parentHandler.sendMessage( msg );
		    }

		    // Close the file streams
		    outStream.close();
		    fos.close();
		    inStream.close();
		    
		    // isInterrupted does not clear the flag, so an interrupt that stopped the loop is
		    // still visible here.
		    if (isInterrupted())
		    {
		    	// The thread was interrupted somehow, so just delete the file
		    	outFile.delete();
		    }
		    else			 
		    {
				// Notify that the download is complete
				msg = Message.obtain(parentHandler,  DownloadActivity.MESSAGE_DOWNLOAD_COMPLETE );
				parentHandler.sendMessage( msg );
		    }
		}
		catch( FileNotFoundException e )
		{
			// Raised when the output file cannot be opened, or by the connection when the resource
			// is not found.
			Message msg = Message.obtain(parentHandler,  DownloadActivity.MESSAGE_ENCOUNTERED_ERROR, "Error: File not found!" );
			parentHandler.sendMessage( msg );	
		}
		catch( Exception e )
		{
			// Every other failure, including a malformed URL or a broken stream, gets the same
			// generic text.
			Message msg = Message.obtain(parentHandler,  DownloadActivity.MESSAGE_ENCOUNTERED_ERROR, "Error: Downloading File" );
			parentHandler.sendMessage( msg );	
			Log.d("Melvitix", "DownThread error" );
		}
		
		Log.d("Melvitix", "Thread Closed" ); 
	}


}
