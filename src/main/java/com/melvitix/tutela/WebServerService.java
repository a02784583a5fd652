package com.melvitix.tutela;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

/**
 * Runs WebServerThread while Wi-Fi is on a network whose SSID contains "BBOX". Each accepted event
 * message drives a staged download-and-send sequence.
 */
public class WebServerService extends Service
{
	public final static String BROADCAST_ACTION = "com.melvitix.tutela.displayevent";
	public static final int EVENT_MESSAGE_RECEIVED = 2001;

	Intent mIntent;
	private WebServerThread server = null;
	private Thread downloadThread = null;
	private String frontFile = null;
	private String rearFile = null;
	private String aviFile = null;
	private String[] mmsData = null;
	// 이벤트 전송 간격
	private static final long EVENT_SEND_INTERVAL = 90 * 1000;
	/**
	 * Time in ms of the last accepted event. The value 0 lets the next event through at once, and
	 * it is reset to 0 when mail settings are missing.
	 */
	private long mPreviousTime = 0;
	// 메일 상태 제어
	private int mState;
	// WIFI 감시
	private WifiMonitor wifiReceiver;

	// 일반 변수 선언
	Intent parentIntent;
	private WifiManager wifi = null;

	// JSON에서 처리할 목록
	private String[] jsonName = {
			"event_seq", "accidentLevel", "front_jpg", "rear_jpg", "evt_video", "latitude", "longitude", "evt_time"
	};

	private MessageAnalysis mMessageControl;

	// 생성 함수
	@Override
	public void onCreate()
	{
		Log.d("Melvitix", "[WebService] Create");
		super.onCreate();

		// Gives eight slots, one per jsonName entry, until GetAccidentData replaces the array.
		// MessageReceive reads slots 0 to 3.
		mmsData = new String[jsonName.length];

		// 메세지 분석 클래스 초기화
		mMessageControl = new MessageAnalysis();
		// 브로드 캐스트 초기화
		parentIntent = new Intent(BROADCAST_ACTION);
		// WiFi 변경 검사 등록
		registerWifiMonitor(true);

	}

	// 시작 함수
	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.d("Melvitix", "[WebService] Start");

		super.onStart(intent, startId);
		mIntent = intent;

		// 블랙 박스 SSID 확인
		if(checkSSID(getApplicationContext(), mIntent) == true)
		{
			// 웹 서버 실행
			serviceControl(true);
		}
	}

	// 소멸 함수
	@Override
	public void onDestroy()
	{
		Log.d("Melvitix", "[WebService] Stop");
		if (downloadThread != null)
		{
			downloadThread.interrupt();
		}
		if (server != null)
		{
			server.stopServer();
		}
		server = null;
		// WiFi 변경 검사 해지
        registerWifiMonitor(false);
        super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Created on the service's main thread, so every code below runs there. Codes 1001, 1006 and
	 * 1007 each end a stage: they advance mState and call SendSchedule to run the next stage.
	 */
	public Handler activityHandler = new Handler()
	{
		String fileName;
		int maxValue;
		int currentProgress;
		String header;

		// message type based branching
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case EVENT_MESSAGE_RECEIVED:
				{
					if (msg.obj != null && msg.obj instanceof String)
					{
						// 수신한 데이터 복사
						String rData = new String((String) msg.obj);
						// 수신한 데이터 처리
						MessageReceive(rData);
					}
					break;
				}

				// Keeps the total so later progress reads " : 120/500". Here the start reads " :
				// 0 /500" for a total of 500.
				case DownloadActivity.MESSAGE_DOWNLOAD_STARTED:
				{
					if (msg.obj != null && msg.obj instanceof String)
					{
						maxValue = msg.arg1;
						fileName = (String) msg.obj;

						String pdMsg = " :    0 /" + maxValue;
						displayMessage(Integer.toString(DownloadActivity.MESSAGE_DOWNLOAD_STARTED), pdMsg);
					}
					break;
				}

				case DownloadActivity.MESSAGE_DOWNLOAD_COMPLETE:
				{
					displayMessage(Integer.toString(DownloadActivity.MESSAGE_DOWNLOAD_COMPLETE), "");
					mState++;
					SendSchedule();
					break;
				}

				case DownloadActivity.MESSAGE_UPDATE_PROGRESS_BAR:
				{
					currentProgress = msg.arg1;
					String pdMsg = " : " + msg.arg1 + "/" + maxValue;
					displayMessage(Integer.toString(DownloadActivity.MESSAGE_UPDATE_PROGRESS_BAR), pdMsg);
					break;
				}

				case DownloadActivity.MESSAGE_DOWNLOAD_CANCELED:
				{
					if (downloadThread != null)
					{
						downloadThread.interrupt();
					}
					displayMessage(Integer.toString(DownloadActivity.MESSAGE_DOWNLOAD_CANCELED), "");
					break;
				}

				case DownloadActivity.MESSAGE_CONNECTING_STARTED:
				{
					if (msg.obj != null && msg.obj instanceof String)
					{
						String url = (String) msg.obj;
						// 긴 주소는 줄여서 표시
						if (url.length() > 16)
						{
							url = url.substring(0, 15) + "...";
						}
						String pdMsg = " " + url;
						displayMessage(Integer.toString(DownloadActivity.MESSAGE_CONNECTING_STARTED), pdMsg);
					}
					break;
				}

				case DownloadActivity.MESSAGE_ENCOUNTERED_ERROR:
				{
					if (msg.obj != null && msg.obj instanceof String)
					{
						displayMessage(Integer.toString(DownloadActivity.MESSAGE_ENCOUNTERED_ERROR), "");
						// This delay holds the handler thread for one second.
						Utils.Delayed(1000);
					}
					break;
				}

				case DownloadActivity.MESSAGE_SEND_COMPLETE:
				{
					displayMessage(Integer.toString(DownloadActivity.MESSAGE_SEND_COMPLETE), "");
					mState++;
					SendSchedule();
					break;
				}

				case DownloadActivity.MESSAGE_SEND_ERROR:
				{
					displayMessage(Integer.toString(DownloadActivity.MESSAGE_SEND_ERROR), "");
					mState++;
					SendSchedule();
					break;
				}

				default:
					break;
			}
		}
	};

	// http 전송으로 받은 데이터 처리
	public void MessageReceive(String msg)
	{
		Log.d("Melvitix", "[Event] Notify!!");

		// 이벤트 전송 간격 체크
		long nowTime = new Date().getTime();
		// Events arriving within 90 000 ms (90 s) of the last accepted one are dropped without
		// changing any state.
		if (nowTime - mPreviousTime >= EVENT_SEND_INTERVAL)
		{
			// 마지막 이벤트 전송 시간 갱신
			mPreviousTime = nowTime;

			// Http Post Message 분석
			String[] data = mMessageControl.GetAccidentData(this, msg);
			if (data == null)
			{
				// Not an event: it is dropped and does not hold off the next one.
				mPreviousTime = 0;
				return;
			}
			mmsData = data;

			// 전송 할 파일 명 추출
			int index;
			frontFile = null;
			rearFile = null;
			aviFile = null;

			// An empty slot means no attachment. If there is no "/", lastIndexOf gives -1 and
			// substring(0) keeps the whole string, so "/a/b/front.jpg" gives "front.jpg".
			if(mmsData[1].length() > 0)
			{
				index = mmsData[1].lastIndexOf("/");
				frontFile = mmsData[1].substring(index + 1);
			}

			if(mmsData[2].length() > 0)
			{
				index = mmsData[2].lastIndexOf("/");
				rearFile = mmsData[2].substring(index + 1);
			}

			if(mmsData[3].length() > 0)
			{
				index = mmsData[3].lastIndexOf("/");
				aviFile = mmsData[3].substring(index + 1);
			}

			// Every accepted event restarts the sequence at stage 0, even if an earlier one is
			// still running.
			mState = 0;
			SendSchedule();
		}
	}


	// 차량정보 전송 스케쥴
	private void SendSchedule()
	{
		// MMS 정보 설정
		if(mState == 0)
		{
			// SMS 전송 정보 유무 확인
			if(checkMMSInfo() == false)
			{
				// With no phone number, both MMS stages are skipped and the sequence goes straight
				// to the mail stage.
				mState = 3;
			}
			else
			{
				// 첨부 1 파일이 존재하면 다운로드 (전면 영상)
				if (frontFile != null)
				{
					// 첨부 파일 다운로드
					DownFile(mmsData[1], frontFile);
				}
				else
				{
					mState ++;
				}
			}
		}

		// These are plain ifs, not else-ifs, so a skipped stage falls through to the next one in
		// the same call. A stage that starts a download or send leaves mState unchanged and waits
		// for the handler to advance it.
		if(mState == 1)
		{
			// 첨부 2 파일이 존재하면 다운로드
			if (rearFile != null)
			{
				// 첨부 파일 다운로드
				DownFile(mmsData[2], rearFile);
			}
			else
			{
				mState ++;
			}
		}

		if(mState == 2)
		{
			// SMS 전송 정보 유무 확인
			if(checkMMSInfo() == false)
			{
				mState = 3;
			}
			else
			{
				// 첨부 파일 개수 구하기
				String[] sendFiles = {null, null};
				// Front goes first. With only a rear file, it lands in slot 0 and slot 1 stays
				// null.
				int fCnt = 0;
				// 이벤트 MMS 전송
				if (frontFile != null)
				{
					sendFiles[fCnt] = frontFile;
					fCnt++;
				}
				if (rearFile != null)
				{
					sendFiles[fCnt] = rearFile;
					fCnt++;
				}

				if (fCnt > 0)
				{
					// 첨부 파일 전송 시작
					SendEventData(2, mmsData[0], sendFiles);
				}
				else
				{
					mState ++;
				}
			}
		}

		// E-mail 정보 설정
		if(mState == 3)
		{
			// E-mail 전송 정보 유무 확인
			if(checkMailInfo() == false)
			{
				// Clearing the interval gate lets the next event be accepted at once.
				mPreviousTime = 0;
				mState = 5;
			}
			else
			{
				// 첨부 3 파일이 존재하면 다운로드
				if (aviFile != null)
				{
					// 첨부 파일 다운로드
					DownFile(mmsData[3], aviFile);
				}
				else
				{
					// With no video, state 4 is skipped entirely.
					mState = 5;
				}
			}
		}

		// Sends a single image name, front preferred over rear, as type 5. This stage runs only
		// when aviFile is set.
		if(mState == 4)
		{
			// 첨부 파일 개수 구하기
			String[] sendFiles = {null};
			int fCnt = 0;

			// E-mail 전송 정보 유무 확인
			if(checkMailInfo() == false)
			{
				mPreviousTime = 0;
				mState = 5;
			}
			else
			{
				// 이벤트 동영상 첨부
				if (aviFile != null)
				{
					// 전면 영상 우선 첨부
					if (frontFile != null)
					{
						sendFiles[fCnt] = frontFile;
						fCnt++;
						// 첨부 파일 전송 시작
						SendEventData(5, mmsData[0], sendFiles);
					}
					else if (rearFile != null)
					{
						sendFiles[fCnt] = rearFile;
						fCnt++;
						// 첨부 파일 전송 시작
						SendEventData(5, mmsData[0], sendFiles);
					}
					else
					{
						mState ++;
					}
				}
				else
				{
					mState ++;
				}
			}
		}

		// 이벤트 종료 상태
		if(mState == 5)
		{
			// 이벤트 수신을 위한 기본 상태로 전환
			mState = 0;
		}
	}

	// 파일 다운로드
	private void DownFile(String srcFile, String dstFile)
	{
		// 다운로드 url 생성
		String downloadDir = Utils.getDownloadDirectory(this);
		BlackBoxControl vControl = new BlackBoxControl();
		String downloadURL = vControl.getDownloadURL(srcFile, dstFile);
		Log.d("Melvitix", "srcFile = " + srcFile + " Down =" + downloadURL + " Dir =" + downloadDir);

		// 다운로드 쓰레드가 이미 동작중이라면 먼저 종료
		if (downloadThread != null)
		{
			// Only one download runs at a time. The old one is interrupted and given one second
			// before it is replaced.
			downloadThread.interrupt();
			Utils.Delayed(1000);
			downloadThread = null;
		}

		// 다운로드 쓰레드 생성 및 실행
		downloadThread = new DownloadThread(activityHandler, downloadURL, downloadDir);
		// Progress and completion arrive through activityHandler as codes 1000 to 1005.
		downloadThread.start();
	}


	// 이벤트 정보 전송
	protected void SendEventData(int Type, String tel, String[] dFile)
	{
		// Android 5.0.0 이상
		if ((Type == 5) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
		{
			// On API 21 and up, type 5 holds an acquired network for the send. Other types and
			// older devices use SendManager.
			SendManagerUpdate mMsgMgr = new SendManagerUpdate(this, activityHandler, Type);
			if (mMsgMgr != null)
			{
				try
				{
					// acquireNetwork is outside the inner try, so if it throws, releaseNetwork is
					// not called.
					mMsgMgr.acquireNetwork();
					try
					{
						mMsgMgr.Send(tel, dFile);
					}
					finally
					{
						// The network stays held for 70 000 ms after Send returns, even if it throws,
						// and is then released without holding this thread.
						activityHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								// release network
								mMsgMgr.releaseNetwork();
								Log.d("Melvitix", "released Network");
							}
						}, 70 * 1000);
					}
				}
				catch (UserNetworkException e)
				{
					Log.e("Melvitix", "NetworkRequest: Network acquiring"+" failure", e);
				}
				catch (Exception e)
				{
					Log.d("Melvitix", "NetworkRequest: Unexpected failure", e);
				}
			}
		}
		else
		{
			SendManager mMsgMgr = new SendManager(this, activityHandler);
			if (mMsgMgr != null)
			{
				// 전송 시작
				mMsgMgr.Send(Type, tel, dFile);
			}
		}
	}

	// SMS 전송
	private void SendSMS(String phonenumber, String message)
	{
		SmsManager smsManager = SmsManager.getDefault();
		final String sendTo = phonenumber;
		// Long text is split into SMS-sized parts and sent as one multipart message.
		final ArrayList<String> partMessage = smsManager.divideMessage(message);
		smsManager.sendMultipartTextMessage(sendTo, null, partMessage, null, null);
	}

	// 메일 테스트
	public void sendGMail()
	{
		SendGMail m = new SendGMail("MAIL_USER_PLACEHOLDER", "MAIL_PASSWORD_PLACEHOLDER");

		String[] toArr = {"receiver@mail.example"};
		m.setTo(toArr);
		m.setFrom("sender@mail.example");
		m.setSubject("\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd !!");
		m.setBody("5.0 API \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd");

		try
		{
			if(m.send())
			{
				Toast.makeText(WebServerService.this, "Email was sent successfully.", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(WebServerService.this, "Email was not sent.", Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e)
		{
			Log.e("MailApp", "Could not send email", e);
		}
	}

	// 서비스 제어
	public void serviceControl(boolean bFlag)
	{
		// 설정에서 사용으로 되어 있으면 시작
		if(bFlag == true)
		{
			// 이전에 가동중인 웹 서버 정지
			if (server != null)
			{
				// Any running server is stopped and given three seconds before a new one starts,
				// so each matching Wi-Fi change restarts it.
				server.stopServer();
				Utils.Delayed(3000);
			}

			// 이벤트 통보 설정이 되어 있다면 시작
			if (Utils.ReadCheckBox(getApplicationContext(), "event_notify_use", false) == true)
			{
				Log.d("Melvitix", "[WebService] Thread Start");
				displayMessage("state", "WebServiceOn");

				// 웹 서버 시작
				server = new WebServerThread(this, activityHandler);
				server.startServer();
			}
		}
		else
		{
			// 서버가 구동중이 아니면 리턴
			if (server != null)
			{
				Log.d("Melvitix", "[WebService] Thread Stop");
				// 쓰레드 정지
				server.stopServer();
				displayMessage("state", "WebServiceOff");
				server = null;
			}
		}
	}

	// 메세지 출력
	public void displayMessage(String type, String message)
	{
		if (message != null)
		{
			// The single parentIntent is reused, so each broadcast overwrites both extras. A null
			// message sends nothing, but an empty string still broadcasts.
			parentIntent.putExtra("eventtype", type);
			parentIntent.putExtra("eventmsg", message);
			sendBroadcast(parentIntent);
		}
	}

	// WiFi 변경 반영
	public class WifiMonitor extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only NETWORK_STATE_CHANGED_ACTION is acted on. A match starts or restarts the
			// server, and leaving the network never stops it here.
			if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				Log.d("Melvitix", "[WebService] WIFI Changed");
				// SSID 값 검색
				if(checkSSID(context, intent) == true)
				{
					// 웹 서버 연결
					serviceControl(true);
				}
			}
		}
	}

	private void registerWifiMonitor(boolean bFlag)
	{
		if(bFlag == true)
		{
			wifiReceiver = new WifiMonitor();
			Log.d("Melvitix", "[WebService] Register");
			// 이벤트 등록
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(wifiReceiver, intentFilter);
		}
		else
		{
			Log.d("Melvitix", "[WebService] Unregister");
			// 이벤트 해지
            unregisterReceiver(wifiReceiver);
		}
	}

	public boolean checkSSID(Context context, Intent intent)
	{
		boolean bFlag = false;
		String ssid = "";

		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		if(isWifi == true)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ssid = wifiInfo.getSSID();
			if(ssid != null)
			{
				// getSSID may return the name wrapped in quotes, so contains matches either form.
				if(ssid.contains("BBOX") == true)
				{
					bFlag = true;
				}
			}
		}
		return bFlag;
	}

	public static String byteArrayToHex(byte[] a)
	{
		// Each byte becomes two lowercase hex digits, with a newline after every 10 bytes. For
		// example, {0x0a, 0xff} gives "0aff", and 12 bytes give 20 digits, "\n", then 4 digits.
		StringBuilder sb = new StringBuilder(a.length * 2);
		int index = 0;
		for (byte b : a)
		{
			sb.append(String.format("%02x", b & 0xff));
			if(++index == 10)
			{
				index = 0;
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	// 이벤트 통보 설정이 되어 있는지 확인
	public boolean checkMMSInfo()
	{
		boolean rOk = false;
		String mTelNo = Utils.ReadString(getApplicationContext(), "event_telno1");
		if(mTelNo.length() > 0)
		{
			rOk = true;
		}
		return rOk;
	}

	// 메일 설정 확인
	public boolean checkMailInfo()
	{
		String id = Utils.ReadString(getApplicationContext(), "event_mail_id");
		String pw = Utils.ReadString(getApplicationContext(), "event_mail_pw");
		String to = Utils.ReadString(getApplicationContext(), "event_mail_address");

		// All three settings must be non-empty for mail to be sent.
		if (id.length() == 0 || pw.length()== 0 || to.length()== 0 )
			return false;
		return true;
	}

	// 이동통신망 연결 여부 확인
	public static boolean isDataNetworkConnected(Context ctx)
	{
		boolean bm = false;
		boolean bx = false;

		ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wimax = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		if (mobile != null)
			bm = mobile.isConnected();
		if (wimax != null)
			bx = wimax.isConnected();

		// A missing network type counts as not connected. Either mobile or WiMAX being connected
		// is enough.
		return (bm || bx);
	}
}
