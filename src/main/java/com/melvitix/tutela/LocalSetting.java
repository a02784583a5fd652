/*
 * Preference screen loaded from R.layout.activity_local whose list is re-hosted in a vertical
 * LinearLayout. Clicking "key_download_directory" opens FileChooserActivity in folder mode at the
 * current download directory. onActivityResult saves the chosen folder through
 * Utils.saveDownloadDirectory, using the external storage root when the path is empty, and toasts
 * it.
 */
package com.melvitix.tutela;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserActivity;

import java.io.File;

public class LocalSetting extends PreferenceActivity
{
    public static final int SCREEN_ORIENTATION_PORTRAIT  = 0x00000001;
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 0x00000006;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate( savedInstanceState );
		
        if (Build.VERSION.SDK_INT >= 9) 
        {
			setRequestedOrientation( SCREEN_ORIENTATION_PORTRAIT );
		}

        
        addPreferencesFromResource(R.layout.activity_local);        
        // Lets focusable widgets inside preference rows take focus.
        getListView().setItemsCanFocus(true);
        
        
        // Move the preference list into a vertical LinearLayout
        ListView lv = getListView();
        ((ViewGroup) lv.getParent()).removeView(lv);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT );
        // Weight 1 lets the list take the remaining vertical space of the new layout.
        lp.weight = 1;

        ll.addView(lv, lp);
        setContentView( ll );
        
 
        // DOWNLOAD
        Preference button = (Preference)findPreference("key_download_directory");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    
            public boolean onPreferenceClick(Preference arg0) {
 
            	
                Intent intent = new Intent(LocalSetting.this, FileChooserActivity.class);               
 
                String dir = Utils.getDownloadDirectory( getApplicationContext() );                
                // Extras read by the chooser library: pick folders, start in the saved directory,
                // confirm before selecting, and show only selectable entries.
                intent.putExtra("input_folder_mode",         true    );
                intent.putExtra("input_start_folder",  		dir    );
                intent.putExtra("input_show_confirmation_on_select",	true);
                intent.putExtra("input_show_only_selectable",			true);  
                
                // Request code 0; onActivityResult handles any successful result without checking
                // it.
                startActivityForResult(intent, 0);
                return true;
            }
 
        });       

    }
	
	public void saveDownloadDirectory(String sDirectory)
	{
		Utils.saveDownloadDirectory( this, sDirectory );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (resultCode == RESULT_OK)
	    {	    	

	        String dirPath = "";
	        Bundle bundle = data.getExtras();
	
	        if (bundle != null)
	        {
	            // The chooser returns the selected folder as a File under "output_file_object".
	            File   file = (File) bundle.get("output_file_object");
	            dirPath = file.getAbsolutePath(); 
	        }

	        if ( dirPath.length() == 0 ) 
	        {
	        	// Appending the File turns it into its path string, giving the external storage
	        	// root when nothing was chosen.
	        	dirPath += Environment.getExternalStorageDirectory();
	        }

	        // Stores the folder through Utils, the same helper that supplies the start folder
	        // above.
	        saveDownloadDirectory( dirPath );

	        String message = this.getString( R.string.msg_download_directory );
	        message += " : " + dirPath;
	               
	        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
	        toast.show();
	        
	    }

	}

}
