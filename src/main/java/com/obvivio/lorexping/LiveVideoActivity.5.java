package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import com.cydenex.GSSc.NativeGSSc;
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.Utility;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

public class LiveVideoActivity extends Activity implements
		NetworkStateReceiver.NetworkStateReceiverListener {
	static AudioTrack audioPlayer = null;
	static int audio_recvdBytes = 0;

	CameraData cd;
	
	Button disconnect;

	int modelID = -1;
	boolean end_6666 = false;
	
	boolean checkPtzStatusAgagin = false;

	boolean audioPlayStarted = false;
	
	int audio_supported_state = -1;
	
	Handler mHandler = null;	

	int audio_command_control = -1;
	
	Queue<Long> aduio_ptsms_Q = new LinkedList<Long>();

	DatagramSocket socket_6666 = null;
	int f_size = 0;
	
	/**
	 * Receives audio on UDP port 6666 in its own thread until end_6666 is set; each datagram is
	 * audio data followed by an 8-byte presentation time in ms.
	 */
	private void startAudioPlayback() {
		
		Thread recv6666 = new Thread() {
			public void run() {
				socket_6666 = null;
				boolean create_audio_first = true;
				int overallBytes = 0;
				int byte_number = 0;
				byte[] ptsms_byte = new byte[8];

				try {
					Log.i("mCamView-LiveVideoActivity", "Thread listen on 6666 start!");
					final int data_header_size = 8;
					
					// Created unbound so SO_REUSEADDR can be set before bind, letting a new thread
					// rebind 6666 while an earlier socket lingers.
					socket_6666 = new DatagramSocket(null);
					socket_6666.setReuseAddress(true);
					socket_6666.setBroadcast(false);
					socket_6666.bind(new InetSocketAddress(6666));
					byte[] buf = new byte[2400];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					
					// A receive blocks at most 300 ms, so end_6666 is rechecked at least that
					// often; the timeout lands in the InterruptedIOException catch below.
					socket_6666.setSoTimeout(300); // 300ms Receive Timeout
					while (true) {
						if (!end_6666) {
							try {
								socket_6666.receive(packet);
								audio_recvdBytes = packet.getLength();

								// The AudioTrack is created once, on the first datagram, not when
								// the thread starts.
								if(create_audio_first == true)
								{
									create_audio();
									create_audio_first = false;	
								}
								
								// Datagrams shorter than the 8-byte trailer carry no audio and are
								// dropped.
								if (audio_recvdBytes >= data_header_size) {
									int audio_len;
									
									// Packets under 2304 bytes count as 800 samples, larger ones
									// as 288; f_size adds that per packet.
									if (audio_recvdBytes < 2304) {
										audio_len = 800;
									} else {
										audio_len = 288;
									}
									
									// Only the audio part is written; the trailing 8 bytes are
									// kept out of the track.
									audioPlayer.write(buf, 0, audio_recvdBytes - data_header_size );

									if (audioPlayStarted == false) {
										
										overallBytes = overallBytes + audio_recvdBytes - data_header_size;
										audioPlayStarted = true;
										
										// When audio_command_control is 1, data is still written
										// but play() is not called here.
										if( audio_command_control != 1)
										{
											audioPlayer.play();
										}
										
										audio_supported_state = 1;
										
										audioPlayer.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
										{
										     public void onMarkerReached(AudioTrack track) {}
										     // Each periodic notification hands one queued
										     // timestamp to the native side; poll() returns null
										     // on an empty queue, so nothing is sent then.
										     public void onPeriodicNotification(AudioTrack track){
										    	 
										    	try{
											    	Long used_audio_ptsms = aduio_ptsms_Q.poll();
											    	if(used_audio_ptsms != null){
											    		NativeGSSc.native_to_gssc_audio_ptsms_time(used_audio_ptsms);
											    	}
										    	}catch(NoSuchElementException e1){
							    					aduio_ptsms_Q = new LinkedList<Long>((LinkedList<Long>)aduio_ptsms_Q);
							    				}

										     }
										});
									}
									
									final int mSamplePerFrame = audio_len;
									
									f_size += mSamplePerFrame;
									
									// the last 8 bytes of each packet carry the audio pts in ms
									if (audioPlayStarted) {
										// Copies the last 8 bytes into ptsms_byte; byte_number is
										// reset to 0 below so the next packet refills from index
										// 0.
										for(int j=audio_recvdBytes - data_header_size; j < audio_recvdBytes; j++){
											ptsms_byte[byte_number] = buf[j];
											byte_number++;
										}
										long read_audio_ptsms = byteArrayTolong(ptsms_byte);
										aduio_ptsms_Q.offer(read_audio_ptsms);
									}
									byte_number = 0;	
								}
							} catch (InterruptedIOException iioe) {
								// Receive timeout
								continue;
							}
						} else {
							audioPlayer.flush();
							audioPlayer.stop();
							audioPlayer.release();
							audioPlayer = null;
							break;
						}
					}
				} catch (Exception e) {
					Log.e("mCamView-LiveVideoActivity", "S audio: Error: " + e);
				} finally {
					if (audioPlayer != null) {
						try {
							audioPlayer.flush();
							audioPlayer.stop();
							audioPlayer.release();
							audioPlayer = null;
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}

					if (socket_6666 != null) {
						try {
							if (!socket_6666.isClosed()) {
								socket_6666.close();
							}
							if (socket_6666.isConnected()) {
								socket_6666.disconnect();
							}
						} catch (Exception e) {
						}
						socket_6666 = null;
					}
					Log.i("mCamView-LiveVideoActivity", "Thread listen on 6666 ended!");
				}
			}
		};
		recv6666.start(); 
	}
	
	@Override
	protected void onPause() {
		Log.i("mCamView-LiveVideoActivity", "onPause");
		
		if( disconnect.isClickable() == true ){
			disconnect.setPressed(true);
		}
		
		super.onPause(); 
	}

	@Override
	protected void onStop() {
		
		// The return value is ignored; the call exits ControlProcess when another package's
		// activity is on top.
		isApplicationSentToBackground(this);
		
		Log.i("mCamView-LiveVideoActivity", "onStop");
		
		super.onStop();
	}

	public static boolean isApplicationSentToBackground(final Context context) {
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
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
		
		// Removing first keeps at most one pending run of the task, so repeated resumes do not
		// stack updates. mHandler must be set before the first resume.
		mHandler.removeCallbacks(mUpdateConnectionInfoTask);
		mHandler.postDelayed(mUpdateConnectionInfoTask, 1000);
		
		super.onResume();
	}
	
	/**
	 * Returns 0 on success, -1 to -3 for a short, wrong-magic, wrong-version or wrong-type header,
	 * otherwise the reply's failed reason (1 if none is sent). Header: AB CD, 2-byte length,
	 * version, type; then type/length/value variables from offset 6.
	 */
	int parsePlayReply(byte[] pkt) {
		byte failedReason = 0;
		byte responseCode = 0;

		if (pkt == null || pkt.length < 6) {
			failedReason = -1;
			Log.e("mCamView-LiveVideoActivity", "reply too short");
			return failedReason;
		}

		if ((pkt[0] != (byte) 0xAB) || (pkt[1] != (byte) 0xCD)) {
			failedReason = -1;
			Log.e("mCamView-LiveVideoActivity", String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
			return failedReason;
		}

		/*
		 * message format version must be 1
		 * 
		 * length = 2 bytes, total length of message (including header)
		 * message type is 0x04 : GSS_MSG_PLAY_REP
		 */

		if (1 != pkt[4]) {
			failedReason = -2;
			Log.e("mCamView-LiveVideoActivity", String.format("message format version %d incorrect", pkt[4]));
			return failedReason;
		}

		if (4 != pkt[5]) {
			failedReason = -3;
			Log.e("mCamView-LiveVideoActivity", String.format("message type %d isn't GSS_MSG_PLAY_REP(%d)", pkt[5], 4));
			return failedReason;
		}

		// The declared length never exceeds the bytes received; e.g. pkt[2]=0, pkt[3]=20 in a
		// 30-byte array gives 20.
		int length = Math.min((pkt[2] << 8) + pkt[3], pkt.length);
		int offset = 6;
		int tmpInt;
		int ii = 0;
		int model_id = -1;
		// Starts non-zero so a reply without a response-code variable counts as failure.
		responseCode = 1;
		failedReason = 1;
		
		while (offset + 1 < length) {
			
			switch (pkt[offset]) {
			case -60: // GSS_VAR_FW_VERSION
				if (offset + 5 >= pkt.length)
					break;
				// Value bytes 2 and 3 form a big-endian number: 0x01, 0x02 gives 258.
				this.cd.firmware_version = (toUnsigned(pkt[offset + 4]) << 8)
						+ toUnsigned(pkt[offset + 5]);
				
				if (MCamView.Debug_only)
					Log.i("mCamView-LiveVideoActivity", "GSS_VAR_FW_VERSION ====== "
						+ this.cd.firmware_version);
				
				break;

			case -59: // GSS_VAR_CONFIG_VERSION
				if (offset + 5 >= pkt.length)
					break;
				// The four value bytes are summed: 1, 2, 3, 4 gives 10.
				this.cd.config_version = toUnsigned(pkt[offset + 2])
						+ toUnsigned(pkt[offset + 3]) + toUnsigned(pkt[offset + 4])
						+ toUnsigned(pkt[offset + 5]);
				if (MCamView.Debug_only)
					Log.i("mCamView-LiveVideoActivity", "GSS_VAR_CONFIG_VERSION ====== "
						+ this.cd.config_version);
				break;

			case -58: // GSS_VAR_CLIENT_MODEL_ID, a zero-terminated string
				tmpInt = offset + 2;
				ii = 0;
				while (tmpInt < pkt.length && pkt[tmpInt] != 0) {
					if (ii == 0) {
						try {
							cd.clientModelID = String.format("%c",
									pkt[tmpInt]);
						} catch (Exception e) {
							cd.clientModelID = "";
						}
					}

					else
						cd.clientModelID += (char) (pkt[tmpInt]);

					tmpInt++;
					ii++;
				}
				
				if (MCamView.Debug_only)
					Log.i("mCamView-LiveVideoActivity", "GSS_VAR_CLIENT_MODEL_ID ====== "
					+ this.cd.clientModelID);
				
				break;

			case 1:
				break;
			case 9: // response code
				if (offset + 2 < pkt.length)
					responseCode = pkt[offset + 2];
				break;
			case 10: // failed reason
				if (offset + 2 < pkt.length)
					failedReason = pkt[offset + 2];
				break;
			case 40: // model id
				if (offset + 2 < pkt.length)
					model_id = pkt[offset + 2];
				break;
			default:
				Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[offset]));
				break;
			}
			// Skips type byte, length byte and value: at offset 6 with length 3, the next variable
			// starts at 11.
			offset = offset + 1 + Utility.toUnsigned(pkt[offset + 1]) + 1;
		}

		Log.d("mCamView-LiveVideoActivity", "Parse done!");

		if (0 == responseCode) {
			// A non-positive model id leaves the earlier modelID in place.
			if (model_id > 0) {
				modelID = model_id;
			}

			if (PTZSupportedLevel() > 0)
				checkPtzStatusAgagin = true;

			Log.i("mCamView-LiveVideoActivity", String.format("Play success! model_id = %d", modelID));
			
			return 0;
		}

		Log.e("mCamView-LiveVideoActivity", String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));

		return failedReason;
	}

	int toUnsigned(byte data) {
		// Yields 0..255: for -1 this is 128 + 127 = 255.
		return (data & 0x80) + (data & 0x7f);
	}

	/**
	 * Returns 1 if the list starts with "*" or any MAC maps to cd.camId. The list must not be
	 * empty. Each of the last three octets is parsed as hex, incremented and zero-padded:
	 * "00:1b:c7:00:0a:ff" becomes "001011256".
	 */
	int convert_mac_to_camID(List address) {
		int check_camID_can_upgrade = 0;
		String[] mac_id;
		if (address.get(0).equals("*")) {
			check_camID_can_upgrade = 1;
		} else {
			for (int d = 0; d < address.size(); d++) {
				mac_id = address.get(d).toString().replaceAll("00:1b:c7:", "").split(":");

				int c1 = Integer.parseInt(mac_id[0], 16) ;
				int c2 = Integer.parseInt(mac_id[1], 16) ;
				int c3 = Integer.parseInt(mac_id[2], 16) ;
				String mac_convert_to_camid = String.format("%03d",  c1 + 1) + 
				String.format("%03d", c2 + 1) +
				String.format("%03d", c3 + 1);
				if (cd.camId.equals(mac_convert_to_camid)) {
					// the converted MAC matches this camera's id
					check_camID_can_upgrade = 1;
				}
				Log.i("mCamView-LiveVideoActivity", "mac_convert_to_camid = " + mac_convert_to_camid);
			}
		}
		return check_camID_can_upgrade;
	}

	int PTZSupportedLevel() {
		int supportedLevel = 0;

		switch (modelID) {
		case 5:
		case 6:
		case 25:
		case 26:
		case 131:
		case 132:
		case 0x97:
			supportedLevel = 1;
			break;

		case 7:
		case 10:
		case 11:
		case 12:
			supportedLevel = 2;
			break;

		// modelID stays -1 until a successful play reply supplies a positive id.
		case -1: // unknown
			supportedLevel = -1;
			break;
		}

		return supportedLevel;
	}

	void checkPtzStatus() {
		String server = "127.0.0.1";

		DatagramSocket sock = null;
		DatagramPacket p;
		int length;
		byte[] msg;

		try {
			sock = new DatagramSocket();

			length = 10;
			msg = new byte[length];
			msg[0] = (byte) 0xAB;
			msg[1] = (byte) 0xCD;
			msg[2] = 0;
			msg[3] = 6;
			msg[4] = 1;
			msg[5] = 86;
			msg[6] = 1;
			msg[7] = 1;
			msg[8] = 0;
			msg[9] = (byte) 0xFE;

			// Goes to port 6037 on the loopback address.
			p = new DatagramPacket(msg, length, InetAddress.getByName(server),
					6037);
			sock.send(p);
			sock.close();
			// Nulled after closing so the finally block only closes the socket when sending
			// failed.
			sock = null;
			Log.i("mCamView-LiveVideoActivity", "checkPtzStatus sent!");

		} catch (SocketException e) {
			Log.e("mCamView-LiveVideoActivity", "SocketException = " + e.toString());
		} catch (UnknownHostException uhe) {
			Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
		} catch (IOException ie) {
			Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
		} finally {
			if (sock != null)
				sock.close();
		}
	}
}
