package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import com.cydenex.utility.Utility;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;

public class oldLiveVideoActivity extends Activity{
	Button disconnect;
	int modelID = -1;
	boolean end = false;
	boolean checkPtzStatusAgagin = false;
	boolean audioPlayStarted = false;
	int audio_supported_state = -1;			//-1: 还没开始尝试audio; 1: 开始尝试能支持
	Handler mHandler = null;
	Handler mmmHandler = null;
	Timer T = new Timer();
	int audio_command_control = -1;		//1: 停止播放收到的audio
	int f_size;

	static AudioTrack  audioPlayer= null;
	static int audio_recvdBytes = 0;
	static int minBufferSize = 0;
	private Runnable mUpdateConnectionInfoTask;
	
	private void startAudioPlayback() {
		new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[2400];
				DatagramSocket socket = null;
				boolean create_audio_first = true;
				DatagramPacket pkt = null;
				int audio_len = 0;
				int f = 0;
				
				Log.i("mCamView-LiveVideoActivity", "Thread listen on 6666 start!");
				try {
					socket = new DatagramSocket(6666);
					pkt = new DatagramPacket(buf, buf.length);
					// The 300 ms timeout makes receive return regularly, so the loop can see end
					// become true and exit.
					socket.setSoTimeout(300);
					
					while (!end) {
						try {
							socket.receive(pkt);
						} catch (InterruptedIOException iioe) {
							// 接收超时，重新检查是否结束
							continue;
						}
						
						audio_recvdBytes = pkt.getLength();
						// create_audio runs once, on the first datagram, before anything is
						// written to audioPlayer.
						if (create_audio_first == true) {
							create_audio();
							create_audio_first = false;
						}

						if (audio_recvdBytes > 0)
						{
							// Only 1600- and 2304-byte packets set audio_len (to 800 and 288). Any
							// other size adds the previous value again, or 0 if neither size has
							// arrived yet.
							if (audio_recvdBytes == 1600)
								audio_len = 800;
							else if (audio_recvdBytes == 2304)
								audio_len = 288;
							f_size += audio_len;
							
							// While audio_command_control is 1, packets are still counted in
							// f_size but never written.
							if (audio_command_control == 1) {
								continue;
							}
								
							audioPlayer.write(buf, 0, audio_recvdBytes);
							// Play starts once the bytes written reach minBufferSize. With a
							// minBufferSize of 3200 and 1600-byte packets, that happens after the
							// second packet.
							if (audioPlayStarted == false)
							{
								f += audio_recvdBytes;
				                if (f >= minBufferSize)
				                {
				                    audioPlayStarted = true;
				                    audioPlayer.play();
				                    audio_supported_state = 1;
				                }
							}
						}
					}
					// On a normal exit the player is released here. The finally block repeats this
					// only when an exception left it non-null.
					audioPlayer.flush();
					audioPlayer.stop();
					audioPlayer.release();
			        audioPlayer = null;
				} catch (Exception e) {
					Log.e("mCamView-LiveVideoActivity", "S audio: Error: " + e);
				} finally {
					if (audioPlayer != null) {
						audioPlayer.flush();
						audioPlayer.stop();
						audioPlayer.release();
				        audioPlayer = null;
					}
					if (socket != null)
						socket.close();
					Log.i("mCamView-LiveVideoActivity", "Thread listen on 6666 ended!");
				}
			}
		}.start();
	}
	
	@Override
	protected void onPause() {
		Log.i("mCamView-LiveVideoActivity", "onPause");
		if (disconnect.isClickable()) {
			disconnect.setPressed(true);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// This call may end the whole process, and its return value is not used.
		isApplicationSentToBackground(this);
		Log.i("mCamView-LiveVideoActivity", "onStop");
		super.onStop();
	}

	/**
	 * 方法描述：判断本应用是否已被切到后台，是则退出进程
	 * @param context   上下文
	 * @return true 表示最上层的Activity不属于本应用，false 表示仍在前台
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
	    // Only the top task is asked for, and an empty list counts as still in the foreground.
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            Log.i("mCamView-LiveVideoActivity", "true");
	            ControlProcess.getInstance().exit();
	            return true;
	        }
	    }
	    Log.i("mCamView-LiveVideoActivity", "false");
	    return false;
	}
	
	@Override
	protected void onResume() {
		Log.i("mCamView-LiveVideoActivity", "onResume");
		// Removing the task first keeps repeated resumes from queuing it more than once.
		mHandler.removeCallbacks(mUpdateConnectionInfoTask);
		mHandler.postDelayed(mUpdateConnectionInfoTask, 1000);
		super.onResume();
		
	}

	/**
	 * Returns 0 on success, -1 for a short packet or bad magic, -2 for a bad version, -3 for
	 * another message type, and otherwise the reply's failed reason.
	 */
	int parsePlayReply(byte[] pkt)
	{
		int code = 0;
		
		if (pkt.length < 6)
		{
			Log.e("mCamView-LiveVideoActivity", String.format("message too short, length = %d", pkt.length));
			code = -1;
		}
		else if (pkt[0] != (byte)(0xab) || pkt[1] != (byte)(0xcd))
		{
			Log.e("mCamView-LiveVideoActivity", String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
			code = -1;
		}
		else if (1 != pkt[4])
		{
			Log.e("mCamView-LiveVideoActivity", String.format("message format version %d incorrect", pkt[4]));
			code = -2;
		}
		else
		{
			if (4 == pkt[5])	//play reply
			{
				int model_id = -1;
				// Both start at 1, so a reply without a response code item counts as a failure
				// with reason 1.
				byte responseCode = 1;
				byte failedReason = 1;

				int dataLen = (pkt[2]<<8) + pkt[3];
				int i = 6;
		        // Items are code, length and data, starting at offset 6. Only the first data byte
		        // is read, and i is compared with dataLen as an offset from byte 0.
		        while (i < dataLen && i + 2 < pkt.length)
		        {
		        	switch (pkt[i]) {
					case 40:	//model id
						model_id = pkt[i + 2];
						break;

					case 9:		//response code
						responseCode = pkt[i + 2];
						break;

					case 10:	//failed reason
						failedReason = pkt[i + 2];
						break;

					case 1:
						break;

					default:
						Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[i]));
						break;
					}
		        	// The length is read unsigned, so 0xFF advances i by 257, not by 1.
		        	i += 2 + Utility.toUnsigned(pkt[i + 1]);
				}
		        Log.d("mCamView-LiveVideoActivity", "Parse done!");
		        if (responseCode == 0)
		        {
		        	// A success reply without a model item keeps the earlier modelID.
		        	if (model_id > 0)
		        	{
		        		modelID = model_id;
		        		if (PTZSupportedLevel() > 0) checkPtzStatusAgagin = true;
		        	}
		        	code = 0;
		        	Log.i("mCamView-LiveVideoActivity", String.format("Play success! model_id = %d", modelID));
		        }
		        else
		        {
		        	code = failedReason;
		        	Log.e("mCamView-LiveVideoActivity", String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
		        }
			}
			else
			{
				code = -3;
				Log.e("mCamView-LiveVideoActivity", String.format("message type %d isn't GSS_MSG_PLAY_REP(%d)", pkt[5], 4));
			}
		}
		
		return code;
	}

	int PTZSupportedLevel()
	{
		int ptzSpportedLeval = 0;
		switch (modelID)
		{
			// modelID starts at -1, which gives level -1.
			case -1:
				ptzSpportedLeval = -1;
				break;

			case 5:
			case 6:
			case 25:
			case 26:
			case 131:
			case 132:
				ptzSpportedLeval = 1;
				break;

			case 7:
			case 10:
			case 11:
			case 12:
				ptzSpportedLeval = 2;
				break;

			default:
				ptzSpportedLeval = 0;
				break;
		}
		return ptzSpportedLeval;
	}
	
	void checkPtzStatus()
	{
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			byte[] msg = new byte[10];

			//  message header
			msg[0] = (byte) 0xab;
			msg[1] = (byte) 0xcd;
			msg[2] = 0;		//data length (high byte)
			msg[3] = 6;		//data length (low byte)
			msg[4] = 1;	//message format version 1
			msg[5] = 86;	//message type

			//  payload: check ptz status
			msg[6] = 1;								//item code
			msg[7] = 1;								//item length
			msg[8] = 0;								//item data
			msg[9] = -2;							//item data

			InetAddress serverAddr = InetAddress.getByName("127.0.0.1");
			DatagramPacket p = new DatagramPacket(msg, msg.length, serverAddr, 6037);
			sock.send(p);
			// Closing and clearing here keeps the finally block from closing twice, so finally
			// closes only after an exception.
			sock.close();
			sock = null;
			Log.i("mCamView-LiveVideoActivity", "checkPtzStatus sent!");
		} catch (SocketException e) {
			Log.e("mCamView-LiveVideoActivity", "SocketException = " + e.toString());
		} catch (UnknownHostException uhe) {
			Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
		} catch (IOException ie)
		{
			Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
		} finally {
			if (sock != null)
				sock.close();
		}
	}

	int isMicControl(byte[] pkt, int msg_type)
	{
		int audio_command = -1;	//audio_control

		// Bytes 2 and 3 hold the data length, so shorter packets return -1 at once.
		if (pkt.length < 4)
			return audio_command;

		int dataLen = (pkt[2]<<8) + pkt[3];
		int i = 6;
        while (i < dataLen && i + 2 < pkt.length)
        {
        	switch (pkt[i]) {
        	case -79:	//audio control
        		// Each audio control item posts its command to mmmHandler, and the last one found
        		// is returned.
        		audio_command = pkt[i + 2];						//Audio streaming commands
				Message msg = mmmHandler.obtainMessage();
				msg.what = audio_command;
				msg.sendToTarget();
        		break;

        	default:
				Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[i]));
        		break;
        	}
        	i += 2 + Utility.toUnsigned(pkt[i + 1]);
		}

		return audio_command;
	}
}
