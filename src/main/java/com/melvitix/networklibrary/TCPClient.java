/*
 * Maintains a TCP link to a fixed server address and port, reading length-prefixed frames and
 * passing them to an OnMessageReceived listener. run() blocks its caller: it reconnects in a loop
 * until mRetryCount reaches MAX_RETRY_COUNT, and on each connection it reads a 5-byte header and
 * then the body. A Timer started in the constructor fires every 3 seconds and, once run() has
 * connected, writes a watchdog frame. If no frames matching the watchdog byte arrive for nine
 * ticks, the timer closes the socket through restartClient(), which makes run() reconnect.
 * stopClient() forces both the loop and the timer to end.
 */
package com.melvitix.networklibrary;

import android.text.format.Time;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Client that connects to a server using TCP
 *
 */
public class TCPClient {

    private final static String TAG = "Melvitix";

    /**
     * Address and port of the server
     */
    public static final String SERVER_IP = System.getProperty("blackbox.ip", "192.168.2.1");
    public static final int SERVER_PORT = 9001;

    private OnMessageReceived mMessageListener = null;
    /**
     * mRun ends the read loop and mTimerRun gates the watchdog; both are volatile because the
     * timer thread and the run() thread read and write them.
     */
    private volatile boolean mRun = false;
    volatile boolean mTimerRun = false;
    private DataInputStream inStream;
    private OutputStream outStream;
    Socket socket = null;

    private byte[] mOBDData = new byte[1024];
    private byte[] mWatchDogMsg = new byte[8];
    private byte[] mAckMsg = new byte[8];
    private byte[] mNakMsg = new byte[8];

    private Timer mTimer = null;
    private WatchDogTimerTask mTask = null;

    /**
     * Counters shared with the timer thread: frames sent and matching frames received since the
     * last reset.
     */
    int mTxPacket = 0;
    int mRxPacket = 0;
    volatile int mRetryCount = 0;
    int MAX_RETRY_COUNT = 10;

    /**
     * Constructor of the class
     *
     * @param listener listens for the messages
     */

    public TCPClient(OnMessageReceived listener)
    {
        mMessageListener = listener;

        // These three fixed eight-byte frames are used as stored: the watchdog frame is written to
        // the socket, while the ACK and NAK frames are only handed to the listener to mark connect
        // and disconnect.
        mWatchDogMsg[0] = 0x02;
        mWatchDogMsg[1] = 0x21;
        mWatchDogMsg[2] = 0x41;
        mWatchDogMsg[3] = 0x00;
        mWatchDogMsg[4] = 0x01;
        mWatchDogMsg[5] = (byte)0xb0;
        mWatchDogMsg[6] = (byte)0xf1;
        mWatchDogMsg[7] = 0x03;

        mAckMsg[0] = 0x02;
        mAckMsg[1] = 0x41;
        mAckMsg[2] = 0x21;
        mAckMsg[3] = 0x00;
        mAckMsg[4] = 0x01;
        mAckMsg[5] = 0x06;
        mAckMsg[6] = 0x47;
        mAckMsg[7] = 0x03;

        mNakMsg[0] = 0x02;
        mNakMsg[1] = 0x41;
        mNakMsg[2] = 0x21;
        mNakMsg[3] = 0x00;
        mNakMsg[4] = 0x01;
        mNakMsg[5] = 0x15;
        mNakMsg[6] = 0x54;
        mNakMsg[7] = 0x03;

        mTxPacket = 0;
        mRxPacket = 0;
        mRetryCount = 0;

        // The timer starts here but stays idle until run() sets mTimerRun after a successful
        // connect.
        mTask = new WatchDogTimerTask();
        mTimerRun = false;
        startTimer();
    }

    /**
     * Runs on the timer thread; a write failure is only logged, and detecting the dead link is
     * left to the missing-reply count.
     */
    public void sendWatchDog() {
        try {
            outStream.write(mWatchDogMsg);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopClient(){
        // Pushing mRetryCount past the limit stops both the run() loop and further watchdog
        // restarts, and closing the socket unblocks a readFully waiting in run().
        mRetryCount = MAX_RETRY_COUNT+1;
        stopTimer();
        if(mTask!=null)
            mTask.cancel();
        mRun = false;
        mMessageListener = null;
        if (socket != null) {
            if (socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "[Event] All Closed");
    }

    /**
     * Called from the timer thread: closing the socket makes readFully in run() throw, which ends
     * that connection and lets the outer loop reconnect; the 10-second sleep also holds back later
     * timer ticks.
     */
    public void restartClient(){
        mRun = false;
        mTimerRun = false;
        if(socket.isConnected()) {
            Log.d(TAG, "[Event] TCP Closed...");
            try {
                inStream.close();
                outStream.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Delayed(10000);
    }

    /**
     * Blocks until the retry limit is reached; returns false if the last connection attempt or
     * session ended with an exception.
     */
    public boolean run() {
        byte[] rxdata = new byte[1024];
        boolean rOk = true;
        int rLen;
        int msgLen;
        while(mRetryCount<MAX_RETRY_COUNT) {
            mRun = true;
            try {
                rOk = true;
                InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
                socket = new Socket(serverAddr, SERVER_PORT);
                try {
                    inStream = new DataInputStream(socket.getInputStream());
                    outStream = socket.getOutputStream();

                    mTimerRun = true;
                    // The ACK frame is passed to the listener on every successful connect, and the
                    // NAK frame in finally on every disconnect.
                    mMessageListener.messageReceived(mAckMsg);
                    while (mRun){
                        Arrays.fill(rxdata, (byte)0);
                        msgLen = 0;
                        // readFully waits for the parts of a frame that TCP splits, and its
                        // EOFException ends this connection when the box closes it.
                        inStream.readFully(rxdata, 0, 5);
                        // Bytes 3 and 4 of the header hold the body length, for example 0x00 0x0A
                        // gives 10, and then 12 more bytes are read, so the whole frame is 17
                        // bytes.
                        msgLen = byte2Short(rxdata[3], rxdata[4]);
                        if(msgLen > 0) {
                            // The cap keeps the read inside the 1024-byte buffer: at most 1024 - 5
                            // = 1019 body bytes.
                            rLen = Math.min(msgLen + 2, rxdata.length - 5);
                            inStream.readFully(rxdata, 5, rLen);
                            if(rLen > 0) {
                                if(mMessageListener!=null) {
                                    // Frames whose sixth byte equals byte 5 of the watchdog frame
                                    // only feed the counter the timer checks; every other frame
                                    // goes to the listener.
                                    if ((rxdata[5] & 0xff) == 0xb0) {
                                        mRxPacket++;
                                    } else {
                                        // A clone is passed because rxdata is zeroed and refilled
                                        // for the next frame.
                                        mOBDData = rxdata.clone();
                                        mMessageListener.messageReceived(mOBDData);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    rOk = false;
                    Log.d(TAG, "[Event] TCP : Error = "+e);
                } finally {
                    inStream.close();
                    outStream.close();
                    socket.close();
                    if(mMessageListener!=null)
                        mMessageListener.messageReceived(mNakMsg);
                    Log.d(TAG, "[Event] TCP Closed");
                }
            } catch (Exception e) {
                rOk = false;
                // Only failures to connect, or exceptions from the closes in finally, count here;
                // sessions ended by the watchdog are counted by the timer task instead.
                mRetryCount++;
                Log.d(TAG, "[Event] TCP : Connect Error = "+e);
            }
        }
        return rOk;
    }

    public static int byte2Short(byte b1, byte b2)
    {
        // Masking stops sign extension, so 0xFF counts as 255, not -1; 0x01 and 0x2C give 256 + 44
        // = 300, and the result is never negative.
        int s1 = b1 & 0xFF;
        int s2 = b2 & 0xFF;
        return ( (s1 << 8) + (s2 << 0) );
    }

    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        // Each byte becomes two lowercase hex digits, so {0x02, (byte)0xb0} gives "02b0".
        for(byte b: a)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static String getTimeStamp(){
        Time myTime = new Time();
        myTime.setToNow();
        // Gives year, month, day, hour, minute and second joined by underscores.
        String sTime = myTime.format("%Y_%m_%d_%H_%M_%S");
        return sTime;
    }

    public void startTimer(){
        Log.d(TAG, "[Event] Timer Start");
        mTimer = new java.util.Timer();
        // One TimerTask instance is scheduled; the first tick comes 3 seconds after start and then
        // every 3 seconds.
        mTimer.scheduleAtFixedRate(mTask, 3000, 3000);
    }

    public void stopTimer(){
        Log.d(TAG, "[Event] Timer Stop");
        mTimerRun = false;
        if (mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    class WatchDogTimerTask extends TimerTask {

        public void run()
        {
            // Each tick sends a watchdog frame; if no matching frame has arrived since the last
            // reset, the ninth tick (mTxPacket reaches 9, about 27 seconds) restarts the link, and
            // any received frame resets both counters.
            if(mTimerRun) {
                sendWatchDog();
                mTxPacket++;
                if (mRxPacket == 0) {
                    if (mTxPacket > 8) {
                        if(mRetryCount<MAX_RETRY_COUNT) {
                            mTimerRun = false;
                            Log.d(TAG, "[Event] Retry : " + mRetryCount);
                            // The counters are reset after the restart returns, so ticks during
                            // the 10-second sleep do not build up toward another restart.
                            restartClient();
                            mTxPacket = 0;
                            mRxPacket = 0;
                            mRetryCount++;
                        }
                        else{
                            stopTimer();
                        }
                    }
                } else {
                    mTxPacket = 0;
                    mRxPacket = 0;
                }
            }
        }
    }

    /**
     * Sleeps the calling thread; an interrupt ends the sleep early and is only logged.
     */
    protected void Delayed(int msec){
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Called on the thread running run() with data frames, the ACK frame on connect and the NAK
     * frame on disconnect.
     */
    public interface OnMessageReceived {
        public void messageReceived(byte[] message);
    }
}
