/*
 * Lets the user pick a firmware file, uploads it over SFTP on a background thread to the box at
 * ipAddress, and shows progress in dialogs and a status line. The upload thread reports back only
 * through activityHandler, whose messages open, advance and dismiss the single progressDialog, and
 * re-enable button1 when the upload ends, fails or is canceled. onCreate must run before any
 * message arrives, since the handler uses thisActivity and the views that onCreate sets up. After
 * a .zip upload completes, a prompt offers to start the upgrade on the box.
 */
package com.melvitix.tutela;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserActivity;

import com.melvitix.networklibrary.SFtpUploadThread;
import com.melvitix.networklibrary.TCPClient;

import java.io.File;

public class UpgradeActivity extends Activity {

	String ipAddress;
	String uploadURL;
	String uploadDir;

	/**
	 * Codes the upload thread sends in msg.what; arg1 carries the size or progress, and obj
	 * carries a file name, a URL or error text.
	 */
	public static final int MESSAGE_UPLOAD_STARTED = 1000;
	public static final int MESSAGE_UPLOAD_COMPLETE = 1001;
	public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
	public static final int MESSAGE_UPLOAD_CANCELED = 1003;
	public static final int MESSAGE_CONNECTING_STARTED = 1004;
	public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;
	public static final int MESSAGE_UPZIP_STARTED = 1006;
	public static final int MESSAGE_UPZIP_COMPLETE = 1007;
	
	/**
	 * At most one dialog is open at a time, because each case that opens a new one dismisses the
	 * old one first.
	 */
	private ProgressDialog progressDialog;

	private UpgradeActivity thisActivity;
	private Thread uploadThread;
	
	/**
	 * Set when the chosen file ends in .zip, and decides whether completion offers the upgrade.
	 */
	boolean bCompressed = false;
	
	EditText editText1;
	ImageView notifyImage;
	TextView statusView;	

	
	/**
	 * The box's address, the blackbox.ip setting, serves both the upload and the upgrade command.
	 */
	public UpgradeActivity () {		
		ipAddress = TCPClient.SERVER_IP;	
	}

	
	/**
	 * Created on the thread that constructs the activity, so messages are handled on the UI thread
	 * and may touch views.
	 */
	public Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPLOAD_STARTED:
				if ((msg.obj != null) && (msg.obj instanceof String)) {
					// arg1 becomes the dialog's maximum, so later progress values in arg1 are
					// measured against it.
					int maxValue = msg.arg1;
					String fileName = (String) msg.obj;
					
					String pdTitle = thisActivity.getString(R.string.progress_dialog_title_uploading);
					String pdMsg = thisActivity.getString(R.string.progress_dialog_message_prefix_uploading);

					pdMsg = pdMsg + " " + fileName;
					
					dismissCurrentProgressDialog();
			
					progressDialog = new ProgressDialog(thisActivity);
					progressDialog.setTitle(pdTitle);
					progressDialog.setMessage(pdMsg);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgress(0);
					progressDialog.setMax(maxValue);
					
					// Cancelling the dialog, for example with the back key, posts
					// MESSAGE_UPLOAD_CANCELED to this handler, which interrupts the upload.
					Message newMsg = Message.obtain(this,
							MESSAGE_UPLOAD_CANCELED);
					progressDialog.setCancelMessage(newMsg);
					progressDialog.setCancelable(true);
					progressDialog.show();
				}
			break;
			case MESSAGE_UPDATE_PROGRESS_BAR:
				// Progress that arrives after the dialog was dismissed is dropped.
				if (progressDialog != null) {
					int currentProgress = msg.arg1;
					progressDialog.setProgress(currentProgress);
				}
				break;
			case MESSAGE_UPLOAD_COMPLETE:
				dismissCurrentProgressDialog();				
				findViewById(R.id.button1).setEnabled(true);
				
				displayMessage(getString(R.string.user_message_upload_complete));
				
				// Only a .zip upload is followed by the upgrade prompt, and Cancel just closes the
				// prompt.
				if (bCompressed == true) {
					String dlgTitle = getString(R.string.dialog_title_notify);
					String dlgOk = getString(R.string.button_ok);
					String dlgCancel = getString(R.string.button_cancel);

					String msgUnpack = getString(R.string.user_message_upgrade);

					AlertDialog.Builder ab = new AlertDialog.Builder(UpgradeActivity.this);
					ab.setTitle(dlgTitle);
					ab.setIcon(android.R.drawable.ic_dialog_alert);
					ab.setMessage(msgUnpack);
					ab.setPositiveButton(dlgOk,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								
									// Tell the black box to start the upgrade from the uploaded archive
									BlackBoxControl vControl = new BlackBoxControl(ipAddress);
									vControl.BlackBoxUpgrade();
									dismissCurrentProgressDialog();									
									displayMessage(getString(R.string.user_message_upgrade_waiting));
									
								}
							});
					ab.setNegativeButton(dlgCancel, null)
							.show();
				}				
				break;
			case MESSAGE_UPZIP_COMPLETE:

				break;
			case MESSAGE_CONNECTING_STARTED:
				if ((msg.obj != null) && (msg.obj instanceof String)) {
					String url = (String) msg.obj;
					// Long URLs are cut for the dialog: a 20-character URL keeps its first 15
					// characters plus "...", while one of exactly 16 is shown whole.
					if (url.length() > 16) {
						url = url.substring(0, 15);
						url = url + "...";
					}

					String pdTitle = thisActivity.getString(R.string.progress_dialog_title_connecting);
					String pdMsg = thisActivity.getString(R.string.progress_dialog_message_prefix_connecting);

					pdMsg = pdMsg + " " + url;
					
					dismissCurrentProgressDialog();
										
					progressDialog = new ProgressDialog(thisActivity);
					progressDialog.setTitle(pdTitle);
					progressDialog.setMessage(pdMsg);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Connecting has no known length, so the dialog uses an indeterminate spinner.
					progressDialog.setIndeterminate(true);

					Message newMsg = Message.obtain(this,
							MESSAGE_UPLOAD_CANCELED);
					progressDialog.setCancelMessage(newMsg);
					progressDialog.show();
				}
				break;
			case MESSAGE_UPLOAD_CANCELED:
				// interrupt only asks the thread to stop; the UI is reset at once without waiting
				// for the thread.
				if (uploadThread != null) {
					uploadThread.interrupt();
				}
				
				dismissCurrentProgressDialog();				
				findViewById(R.id.button1).setEnabled(true);
				displayMessage(getString(R.string.user_message_upload_canceled));
				
				break;
			case MESSAGE_ENCOUNTERED_ERROR:
				// The error text in obj is not shown; only the general upload error string is.
				if ((msg.obj != null) && (msg.obj instanceof String)) { 
					dismissCurrentProgressDialog();				
					findViewById(R.id.button1).setEnabled(true);
					displayMessage(getString(R.string.error_message_upload_general));
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the handler, where this refers to the Handler and not to the activity.
		thisActivity = this;
		uploadThread = null;
		progressDialog = null;
		
		setContentView(R.layout.activity_upgrade);
		
		String mainTitle = this.getString(R.string.main_title);
		this.setTitle(mainTitle);
		
		String menu1 = this.getString(R.string.upgrade_title);
		String menu2 = this.getString(R.string.upgrade_file_select);
		this.getString(R.string.upgrade_version_no);
		String menu4 = this.getString(R.string.upgrade_button_ok);		
		String menu5 = this.getString(R.string.upgrade_button_cancel);

		TextView title = (TextView) this.findViewById(R.id.textView1);
		title.setText(menu1);
		
		TextView tv = (TextView)findViewById(R.id.textView2);
	
		statusView = (TextView)findViewById(R.id.textView3);
		notifyImage = (ImageView)findViewById(R.id.imageView2);
		
		// Version text from the launching intent; without it the label keeps its layout text.
		String vData = getIntent().getStringExtra("BBVersionName");
		
		if (vData != null) {
			tv.setText(vData);
		}		
				
		Button button1 = (Button)findViewById(R.id.button1);
		button1.setText(menu4);
		
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String inFile = editText1.getText().toString();
				
				// Field text that still starts with "Choose" counts as no file selected.
				if ( (inFile != null) && (!inFile.startsWith("Choose")) ) {
					String outFile = null;
					
					// Only .zip files get a fixed remote name and mark the upload as compressed;
					// other files pass a null outFile.
					if (inFile.endsWith(".zip")) {
						bCompressed = true;
						outFile = "bbox_fw.zip";
					}

					// Disabled so a second tap cannot start another upload thread; the end of the
					// upload enables it again.
					button1.setEnabled(false);
					uploadThread = new SFtpUploadThread(activityHandler, ipAddress, inFile, outFile);
					uploadThread.start();
				}
				else {					
					displayMessage(getString(R.string.error_message_file_not_found));
				}

			}
		});

		Button button2 = (Button)findViewById(R.id.button2);
		button2.setText(menu5);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops any running upload before the activity closes.
				if (uploadThread != null) {
					uploadThread.interrupt();
				}
				UpgradeActivity.this.finish();
			}
		});
		
		ImageView imgView1 = (ImageView)findViewById(R.id.imageView1);
		imgView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(UpgradeActivity.this, FileChooserActivity.class);
				// Asks the chooser for one file rather than a folder, starting in the Download
				// folder of external storage and confirming the pick.
				intent.putExtra("input_folder_mode", false);
				intent.putExtra("input_start_folder", Environment.getExternalStorageDirectory()
						+ "/Download/");
				intent.putExtra("input_show_confirmation_on_select", true);
				intent.putExtra("input_show_only_selectable", true);
				startActivityForResult(intent, 0);				
			}
		});
		
		editText1 = (EditText)findViewById(R.id.editText1);
		editText1.setText(menu2);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick changes the field; a result without extras leaves fname empty.
		if (resultCode == RESULT_OK) {
			String fname = "";
			Bundle bundle = data.getExtras();
			if (bundle != null) {				
				// The chooser returns the picked File under the output_file_object key.
				File file = (File)bundle.get("output_file_object");								
				fname = file.getAbsolutePath();
			}
			editText1.setText(fname);
			Toast toast = Toast.makeText(getApplicationContext(), fname,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public void dismissCurrentProgressDialog() {
		if (progressDialog != null) {
			// The field is set to null afterwards, so later calls and progress updates find no
			// dialog.
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void displayMessage(String message) {
		if (message != null) {
			// Shows the notice icon together with the text; a null message changes nothing.
			notifyImage.setVisibility(View.VISIBLE);					
			statusView.setText(message);
		}		
	}
}
