/*
 * Controls a networked recorder over HTTP. setControlCommand builds endpoint URLs from the device
 * address into static fields. Request methods append URL-encoded parameters to those URLs and
 * fetch the reply through getHttpData, which blocks until an HttpGetData task finishes. Replies
 * are XML; SearchValue extracts the first value element, and success checks compare it with OK.
 * Shell commands go through the cmd.cgi endpoint, and the display methods turn line-split listings
 * into list items. Recording status uses a raw socket request instead.
 */
package com.melvitix.tutela;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melvitix.networklibrary.HttpGetData;
import com.melvitix.networklibrary.TCPClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BlackBoxControl {
	
	/**
	 * Static and shared by all instances, so each call to setControlCommand from any instance
	 * rewrites them with that instance's address.
	 */
	public static String CMD_URL;
	public static String RTSP_PORT_URL;
	public static String SET_VOD_PATH;
	public static String SET_VOD_CHANNEL;
	public static String SET_VOD_PROTOCOL;
	public static String GET_VOD_URL;
	public static String SET_FRONT_PREVIEW;
	public static String SET_REAR_PREVIEW;
	public static String GET_RTSP_LIVE_URL;
	public static String SET_BLACKBOX_START;      
	public static String SET_BLACKBOX_STOP;
	public static String SET_BLACKBOX_REBOOT;
	public static String CHECK_VIDEO_RECORDING;
	public static String SET_DOWNLOAD_FILE;
	public static String SET_BLACKBOX_UPGRADE;
		

	private static final int SOCKET_TIMEOUT = 50 * 1000;
	private static final int CONNECTION_TIMEOUT = 5 * 1000;
    private final static long MCC_TIMEOUT = 50 * 1000;
	
	/**
	 * Reused by every request method. Each one clears it before adding its single parameter, so
	 * the encoded query holds only that pair.
	 */
	private List<NameValuePair> nameValuePairs;
	/**
	 * An instance field that starts false, so each constructor calls setControlCommand. That call
	 * also creates nameValuePairs, which every request method needs.
	 */
	private boolean setCommand = false;
	Socket socket; 
	
	/**
	 * Default device address. The String constructor and setIpAddress replace it only when given a
	 * non-null value.
	 */
	String ipAddress= TCPClient.SERVER_IP;
	
	public BlackBoxControl() {
		if(!setCommand) {
			setControlCommand();
		}
	}
	
	public BlackBoxControl(String ip) {
		if(ip != null) 
			ipAddress = ip;
		if(!setCommand) {
			setControlCommand();
		}
	}
	
	public void setControlCommand() {
		nameValuePairs = new ArrayList<NameValuePair>();	
		CMD_URL = "http://" + ipAddress + "/cgi-bin/cmd.cgi?";
		RTSP_PORT_URL = "http://" + ipAddress + "/getRTSPPort?";
		SET_VOD_PATH = "http://" + ipAddress + "/setVODPath?";
		SET_VOD_CHANNEL = "http://" + ipAddress + "/setVodChannel?";
		SET_VOD_PROTOCOL = "http://" + ipAddress + "/setProtocol?";
		GET_VOD_URL = "http://" + ipAddress + "/getRTSPVodUrl?";
		SET_FRONT_PREVIEW = "http://" + ipAddress + "/setFrontPreview?";
		SET_REAR_PREVIEW = "http://" + ipAddress + "/setRearPreview?";
		GET_RTSP_LIVE_URL = "http://" + ipAddress + "/getRTSPLiveUrl?";
		
		SET_BLACKBOX_START = "http://" + ipAddress + "/setDvrStart?";      
		SET_BLACKBOX_STOP = "http://" + ipAddress + "/setDvrStop?";
		SET_BLACKBOX_REBOOT = "http://" + ipAddress + "/Reset_BlackBox?";
		
		CHECK_VIDEO_RECORDING = "http://" + ipAddress + "/cgi-bin/cmd.cgi?cmd=ps+-e+%7C+grep+-m1+cldvr";
		SET_DOWNLOAD_FILE = "http://" + ipAddress + "/cgi-bin/cmd.cgi?cmd=ln+-s+";
	
		SET_BLACKBOX_UPGRADE = "http://" + ipAddress + "/Notify_FwUpgrade?";
		setCommand = true;
	}
	
	public void setIpAddress(String ip) {
		if(ip != null) 
			ipAddress = ip;
		setControlCommand();
	}

	/**
	 * Runs ls -1p on the device, which prints one entry per line and marks directories with a
	 * trailing slash. If the fetch fails, the result is the 20-slot array of nulls. Otherwise it
	 * has one element per line; trailing empty lines are dropped by split.
	 */
	public String[] getDirectoryList(String type)  {
		String urlStr = BlackBoxControl.CMD_URL;
		String cmd = "ls -1p " + shellQuote("/mnt/mmc/"+type);
		String[] dirs = new String[20];

		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("cmd", cmd));
		String parameters = URLEncodedUtils.format(nameValuePairs, "utf-8");

        String dataFromAsync = getHttpData(urlStr+parameters);
        if(dataFromAsync != null) {
        	Arrays.fill(dirs, null);
        	dirs = dataFromAsync.split("\n");
        }
		
        return dirs;
	}
	
	/**
	 * Works like getDirectoryList for one directory's contents. A failed fetch yields 50 nulls.
	 */
	public String[] getFileList(String type, String fname) {
		String urlStr = BlackBoxControl.CMD_URL;
		String cmd = "ls -1p " + shellQuote("/mnt/mmc/"+type+"/"+fname);
		String[] files = new String[50];

		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("cmd", cmd));
		String parameters = URLEncodedUtils.format(nameValuePairs, "utf-8");

        String dataFromAsync = getHttpData(urlStr+parameters);
        if(dataFromAsync != null) {
        	Arrays.fill(files, null);
        	files = dataFromAsync.split("\n");
		}
 
        return files;
	}

	/**
	 * Wraps s in single quotes for the device shell and turns each embedded quote into '\''
	 * (close, escaped quote, reopen). For example, it's becomes 'it'\''s'. A null input becomes
	 * the text null.
	 */
	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	/**
	 * cmd is URL-encoded but not shell-quoted, so callers pass paths through shellQuote first.
	 * Returns the raw reply, or null if the fetch fails.
	 */
	public String SetCommand(String cmd) {
		String urlStr = CMD_URL;
		
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("cmd", cmd));
		String parameters = URLEncodedUtils.format(nameValuePairs, "utf-8");

		return getHttpData(urlStr+parameters);
	}

	/**
	 * Sends Value=<encoded value> to an endpoint URL that already ends in ?. A null value sends
	 * nothing and returns null.
	 */
	public String SetValue(String cmd, String value) {
		String urlStr = cmd;
		String rvalue = null;

		if(value != null) {
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("Value", value));
			String parameters = URLEncodedUtils.format(nameValuePairs, "utf-8");

			rvalue = getHttpData(urlStr+parameters);
		}
		return rvalue;

	}
	
	public String GetValue(String cmd) {
		String urlStr = cmd;
		return getHttpData(urlStr);

	}
	
	/**
	 * Returns the first value element's content, which must contain no whitespace. With no match
	 * it returns an empty string, never null, so callers can call equals or length on the result.
	 */
	public String SearchValue(String inputStream) {
		String valueString = "";
		Pattern p = Pattern.compile("<value>(\\S+)</value>");
		Matcher m = p.matcher(inputStream);
		if(m.find()) {
			valueString = m.group(1);
		}
		return valueString;
	}

	// Returns false for video files (.avi/.mp4), true otherwise
	public boolean isFile(String vfile) {
		boolean result = true;
		
		if(vfile == null || (!vfile.endsWith(".avi") && !vfile.endsWith(".mp4")))
			result = true;
		else 
			result = false;

		return result;
	}
	
	// Returns false for directory entries (ending with "/"), true otherwise
	public boolean isDirectory(String dir) {
		boolean result = true;
		
		if(dir != null && dir.endsWith("/"))
			result = false;
		else 
			result = true;

		return result;
	}

	
    /**
     * The get() call makes the caller wait for the task. Interruption or a failure inside the task
     * is printed and becomes a null result.
     */
    public String getHttpData( String url) {
    	
    	HttpGetData getData = new HttpGetData();
    	
    	try {
			return getData.execute(url).get();
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return null;
	}	

	public String getURL(String type, String dir, String ch, String vFile) {
		String resultUrl = null;
		
		String getXml = SetValue(BlackBoxControl.SET_VOD_PATH,"/mnt/mmc/"+type+"/"+dir+"/"+vFile);
		if(getXml != null) {
			if(SearchValue(getXml).equals("OK")){
				getXml = SetValue(BlackBoxControl.SET_VOD_CHANNEL,ch);
				if(getXml != null) { 
					if(SearchValue(getXml).equals("OK")){
						getXml = SetValue(BlackBoxControl.SET_VOD_PROTOCOL,"RTSPVOD");
						if(getXml != null) {
							if(SearchValue(getXml).equals("OK")){
								getXml = GetValue(BlackBoxControl.GET_VOD_URL);
								if(getXml != null) {
									String cmd = SearchValue(getXml);
									if(cmd.length() > 0) {
										resultUrl = "rtsp://"+ipAddress+":554/" + cmd;
									}
								}
							}    
						}
					}
				}
    		}
		}
		return resultUrl;
	}
	
	/**
	 * Symlinks the recording into the device web root and returns the HTTP URL for the link name.
	 * The link command's reply is ignored, so the URL is returned even if linking failed.
	 */
	public String getDownloadURL(String  type, String dir, String vFile) {
		String res_url;
		
		Log.d("Melvitix", "DownURL = "+dir +" " + vFile);
		
		String cmd = "ln -s " + shellQuote("/mnt/mmc/"+type+"/"+dir+"/"+vFile) + " " + shellQuote("/www/" + vFile);
		SetCommand(cmd); 
		
		res_url = "http://"+ipAddress+"/"+vFile;

		return res_url;
	}
	
	public String getDownloadURL(String dir, String vFile) {
		String res_url;
		
		String cmd = "ln -s " + shellQuote("/mnt/mmc/"+dir) + " " + shellQuote("/www/" + vFile);
		SetCommand(cmd); 
		
		res_url = "http://"+ipAddress+"/"+vFile;

		return res_url;
	}

	/**
	 * Index 0 selects the front preview and any other index the rear one. The preview must answer
	 * OK before the live stream path is requested.
	 */
	public String getLiveURL(int index) {
		String resultUrl = null;
		String preview;
		if(index == 0)
			preview = BlackBoxControl.SET_FRONT_PREVIEW;
		else
			preview = BlackBoxControl.SET_REAR_PREVIEW;
			
		String getXml = GetValue(preview);
		if(getXml != null) {
			if(SearchValue(getXml).equals("OK")){
				getXml = GetValue(BlackBoxControl.GET_RTSP_LIVE_URL);
				if(getXml != null) {
					String cmd = SearchValue(getXml);
					if(cmd.length() > 0) {
						resultUrl = "rtsp://"+ipAddress+":554/" + cmd;
					}
				}
			}
		}
		return resultUrl;
	}
	
	/**
	 * The second request relies on the link made by the first; the reply to the link command is
	 * not checked.
	 */
	public String getSetupConfig() {
		
		String cmd = "ln -s /mnt/mmc/usetup.cfg /www/usetup.cfg";
		SetCommand(cmd);
		String url = "http://"+ipAddress+"/usetup.cfg";
		return getHttpData(url);	
	}

	public boolean CheckVideoRecording() {
		return isRecording();
	}

	/**
	 * Returns 1 only when a reply arrives without OK. A failed fetch (null) returns 0.
	 * BlackBoxStop and BlackBoxReboot use the same rule.
	 */
	public int BlackBoxStart() {
		int vresult = 0;
		
		String getXml = GetValue(SET_BLACKBOX_START);
		if(getXml != null) {
			if(!SearchValue(getXml).equals("OK")) 
				vresult = 1;
		}

		return vresult;
	}

	public int BlackBoxStop() {
		int vresult = 0;
		
		String getXml = GetValue(SET_BLACKBOX_STOP);
		if(getXml != null) {
			if(!SearchValue(getXml).equals("OK")) 
				vresult = 1;
		}

		return vresult;
	}

	public int BlackBoxReboot() {
		int vresult = 0;
		
		String getXml = GetValue(SET_BLACKBOX_REBOOT);
		if(getXml != null) {
			if(!SearchValue(getXml).equals("OK")) 
				vresult = 1;
		}

		return vresult;
	}
	
	/**
	 * Unlike the start, stop and reboot methods, this one also treats a null reply as failure. On
	 * OK it unpacks the archive, deletes it and reboots, ignores the replies to those steps, and
	 * returns 0.
	 */
	public int BlackBoxUpgrade() {
		int vresult = 0;
		
		String getXml = GetValue(SET_BLACKBOX_UPGRADE);
		if(getXml == null || !SearchValue(getXml).equals("OK")) 
			vresult = 1;
		else {
			String cmd = "unzip /mnt/mmc/bbox_fw.zip /mnt/mmc/*";
			SetCommand(cmd); 
			cmd = "rm /mnt/mmc/bbox_fw.zip";
			SetCommand(cmd);
			BlackBoxReboot();
		} 

		return vresult;
	}
	
	/**
	 * Blocks on the task's get(). Any exception leaves the result false.
	 */
	public boolean isRecording() {
		Boolean rvalue = false;
		 
		try {
			rvalue = new ProcessRecordingTask().execute(null,null,null).get();
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		
		return rvalue;
	}
	
	/**
	 * Sends a hand-written GET for the same process query as CHECK_VIDEO_RECORDING. It scans the
	 * body only if the status line contains 200, and stops at the first line naming the recorder
	 * process. Connection and read errors are logged and leave false. Connecting and each read are
	 * limited to 10 seconds.
	 */
	private class ProcessRecordingTask extends AsyncTask<Void, Void, Boolean> {
		 
		  @Override
		  protected Boolean doInBackground(Void... voids) {
			String serverIP = ipAddress;
			int serverPort = 80;
			boolean rvalue = false;
			
	        try{
		        socket = new Socket();
		        SocketAddress sAddress = new InetSocketAddress(serverIP,serverPort);

		        socket.connect(sAddress,10000);
		        socket.setSoTimeout(10000);
		        
		        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);
		        
	        	out.println("GET /cgi-bin/cmd.cgi?cmd=ps+-e+%7C+grep+-m1+cldvr HTTP/1.1");
	            out.println("Host: "+ipAddress);
	            out.println("Connection:Keep-Alive");
	            out.println("");
	            out.flush();

	        	BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	        	
	            if(in != null){
	                String line = in.readLine();
	                if(line.contains("200")){
	                    while ((line = in.readLine()) != null) {
	                        if(line.contains("cldvr")) {
	                        	rvalue = true;
	                        	break;
	                        }
	                    }
	                }
                	in.close();
	            }
	        } catch (Exception e) {
	            Log.d("Melvitix", e.toString());
	        } finally {
	            try {
	                socket.close();
	            } catch (Exception e) {
	                Log.d("Melvitix", e.toString());
	            }
	        }
			return rvalue;
		  }
	
	}

	/**
	 * Lists NORMAL and requires a directory entry, then lists the entry on the last line and
	 * requires a video file. It returns true only when that listing's last line contains _I2.avi.
	 * isDirectory and isFile return false on a match, hence the negations.
	 */
	public boolean Check2Ch() {
		boolean b2Ch = false;
		boolean bDir = false;
		boolean bFile = false;
		String[] DirName = new String[20];
		String[] FileName = new String[50];
		
		String dir = SetCommand("ls -1p /mnt/mmc/NORMAL");
		if(dir != null) {
        	Arrays.fill(DirName, null);
        	DirName = dir.split("\n");
        	for(int i=0;i<DirName.length;i++) {
        		if(!isDirectory(DirName[i])){
        			bDir = true;
        			break;
        		}
        	} 
        }
		if(bDir == true) {
			String files = SetCommand("ls -1p " + shellQuote("/mnt/mmc/NORMAL/"+DirName[DirName.length - 1]));
			if(files != null) {
	        	Arrays.fill(FileName, null);
	        	FileName = files.split("\n");
	        	for(int i=0;i<FileName.length;i++)
	    			if(!isFile(FileName[i])) {
	    				bFile = true;
	    				break;
	    			}
			}
		}
		if(bFile == true) {
			if(FileName[FileName.length - 1].contains("_I2.avi")) 
				b2Ch = true;
			else
				b2Ch = false;
		}
		
		return b2Ch;
	}
				
	/**
	 * Stops at the first null or non-directory entry, because isDirectory returns true for those.
	 * A listing whose first line is a file shows nothing.
	 */
	public void DirectoryDisplay(ControlListAdapter dAdapter, String[] dirs) {
		
		dAdapter.clear();

		for(int i=0;i<dirs.length;i++) {
			
			if(dirs[i]==null || isDirectory(dirs[i]))
				break;
			Control item = new Control(dirs[i], R.drawable.directory);
			dAdapter.addItem(item);
		} 		
		dAdapter.notifyDataSetChanged();
	}

	/**
	 * Always adds a .. entry first, then adds video files until the first null or non-video entry.
	 */
	public void FileDisplay(ControlListAdapter vAdapter, String[] files) {
		vAdapter.clear();

		Control item = new Control("..", R.drawable.directory);
		vAdapter.addItem(item);
		
		for(int i=0;i<files.length;i++) {
			if(files[i]==null || isFile(files[i]))
				break;
			Control item1 = new Control(files[i], R.drawable.file);
			vAdapter.addItem(item1);		
		} 

		vAdapter.notifyDataSetChanged();
	}

	public void VodPlay(Activity activity, String url) {
		Uri uri = Uri.parse(url);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	
	/**
	 * The URL travels under the extra key URL, which the receiving activity must read with the
	 * same key.
	 */
	public void DownloadFile(Activity activity, String url) {
		Intent intent = new Intent(activity.getApplicationContext(), DownloadActivity.class);

		intent.putExtra("URL", url);

		activity.startActivity(intent);		
	}
	
	public String getBlackBoxVersion() {
		String cmd = "ln -s /mnt/userdata/bbox_version /www/bbox_version";
		SetCommand(cmd);
		String url = "http://"+ipAddress+"/bbox_version";
		return getHttpData(url);	
	}
	
	/**
	 * Scrapes the store page for the text after softwareVersion"> up to the next <, trimmed. It
	 * returns null when the fetch fails or the marker is absent. The version must end within the
	 * 100-character window taken first.
	 */
	public String getMarketVersion(String packageName) {
		String rVersion = getHttpData("https://play.google.com/store/apps/details?id="+packageName); 
		String mVer = null;
		String startToken = "softwareVersion\">";
		String endToken = "<";
	
		if(rVersion == null)
			mVer = null;
		else {	
			int index = rVersion.indexOf(startToken);

			if(index != -1){
				mVer = rVersion.substring(index + startToken.length(), index + startToken.length() + 100);
				mVer = mVer.substring(0, mVer.indexOf(endToken)).trim();
			}
		}
		
		return mVer;
	}
	
}
