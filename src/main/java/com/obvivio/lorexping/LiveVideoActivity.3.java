package com.obvivio.lorexping;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.Utility;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener {

	
	//Audio Setting.
	private static AudioRecord recorder = null;
	private static Thread recordingThread = null;
	private static boolean isRecording = false;
	
	int rs485_enabled;
	int volume;
	
	//Model ID 
	int modelID = -1;
	int ptz_controllable = -1;	
	int ptz_supported_level = 0;
	
	//Temperature Information
	int current_temperature = -1;
	int temperature_type = -1;
	int temperature_alarm = 0;

	boolean update_ptz_info = false;
	
	boolean mute = false;
	boolean play_music_file = false;
    
	private int bufferSize=0;
	
	/**
	 * This runs on the caller's thread. Capturing and sending happen on a separate thread, which
	 * runs until isRecording is cleared.
	 */
	private void startRecording() {
		
		try {
			isRecording = true;

			if (play_music_file) {
				try {
					read_mulaw();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
						8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);

				recorder.startRecording();

				isRecording = true;

				recordingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						writeAudioData();
					}
				}, "AudioRecorder Thread");

				recordingThread.start();
			}
		} catch (Exception e) {
			Log.e("mCamView-LiveVideoActivity", "Exception, keep trying.",e);
		}
	}

	private void writeAudioData() {

        // One read is 1600 bytes of 16-bit mono PCM, which is 800 samples and encodes to 800 u-law
        // bytes. At 8000 Hz each packet carries 100 ms of audio.
        byte data[] = new byte[1600];
        byte u_data[] = new byte[800];

        DatagramSocket send_audio_sock = null;
        
        // for loopback interface
        String strServerIP = "127.0.0.1";
        int serverPort = 6037;
        int pkt_len = 813;             // 13 + 800
        byte[] msg = new byte[pkt_len];

        // packet header
        msg[0] = (byte) (0x00ab & 0xFF);
        msg[1] = (byte) (0x00cd & 0xFF);

        // data length
        msg[2] = (byte) (0x0000 & 0xFF);
        // The length counts every byte after the first four, so 813 - 4 = 809 = 0x0329.
        msg[3] = (byte) (0x0329 & 0xFF);

        msg[4] = (byte) (0x01 & 0xFF);
        msg[5] = (byte) (0x90 & 0xFF);
        msg[6] = (byte) (0x01 & 0xFF);
        msg[7] = (byte) (0x01 & 0xFF);
        msg[8] = (byte) (0 & 0xFF);
        msg[9] = (byte) (0xb2 & 0xFF);
        msg[10] = (byte) (0x00 & 0xFF);
        
        msg[812] = (byte) (0xfe & 0xFF);                    //end sign
        
        try {
            send_audio_sock = new DatagramSocket();
        } catch (SocketException se) {
            Log.e("mCamView-LiveVideoActivity", "SocketException = " + se.toString());
        }

        if (send_audio_sock != null)
        {
            InetAddress local = null;
            try {
                local = InetAddress.getByName(strServerIP);
            }
            catch (UnknownHostException uhe) {
                Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            }
            
            while (isRecording) {

                // AudioRecord.read returns -3 (ERROR_INVALID_OPERATION) when the recorder is not
                // recording, so that chunk is skipped and the loop polls isRecording again.
                if (-3 != recorder.read(data, 0, 1600))
                {
                    // When muted, zero-filled payloads are still sent, so the packet stream keeps
                    // its pace.
                    if (mute) {
                        Arrays.fill(u_data, (byte) 0);
                    } else {
                         UlawEncoderInputStream.encode(data, 0, u_data, 0, 1600,
                         volume);

                        try {
                            send_audio_sock = new DatagramSocket();
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                    }

                    // The payload fills indices 11 to 810, index 811 stays 0, and index 812 holds
                    // the end sign. The header and trailer bytes are written once and reused for
                    // every packet.
                    System.arraycopy(u_data, 0, msg, 11, 800);

                    DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);

                    try {
                        send_audio_sock.send(p);
                    } catch (IOException ie) {
                        Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
                    }
                }
            }

            if (send_audio_sock != null) {
                send_audio_sock.close();
            }
        }
        else
            Log.e("mCamView-LiveVideoActivity", "send_audio_sock error");
	}

	/**
	 * isRecording is static, so this stops the sending loop of any instance. The flag is cleared
	 * before the recorder is released.
	 */
	public static void stopRecording() {
		if (null != recorder) {
			isRecording = false;
			recorder.stop();
			recorder.release();
			recorder = null;
			recordingThread = null;
		}
	}
	
    /**
     * This sends one packet built from the first 800 bytes of audio_data. An array shorter than
     * 800 bytes makes the copy throw.
     */
    private void testWriteAudioData (byte[] audio_data)
	{
	    Log.i ("mCamView-LiveVideoActivity", "Qoo~~ A");
	    byte u_data[] = audio_data;

	    DatagramSocket send_audio_sock = null;
        
        // for loopback interface
         String strServerIP = "127.0.0.1";
        int serverPort = 6037;
	    int pkt_len = 813;             // 13 + 800
	    byte[] msg = new byte[pkt_len];

	    // packet header
	    msg[0] = (byte) (0x00ab & 0xFF);
	    msg[1] = (byte) (0x00cd & 0xFF);

	    // data length
	    msg[2] = (byte) (0x0000 & 0xFF);
	    msg[3] = (byte) (0x0329 & 0xFF);

	    msg[4] = (byte) (0x01 & 0xFF);
	    msg[5] = (byte) (0x90 & 0xFF);
	    msg[6] = (byte) (0x01 & 0xFF);
	    msg[7] = (byte) (0x01 & 0xFF);
	    msg[8] = (byte) (0 & 0xFF);
	    msg[9] = (byte) (0xb2 & 0xFF);
	    msg[10] = (byte) (0x00 & 0xFF);	    
	    
	    msg[812] = (byte) (0xfe & 0xFF);					//end sign
	    
	    try {
			send_audio_sock = new DatagramSocket();
		} catch (SocketException se) {
			Log.e("mCamView-LiveVideoActivity", "SocketException = " + se.toString());
		}

	    if (send_audio_sock == null)
	    	Log.e("mCamView-LiveVideoActivity", "send_audio_sock error");
	    else {
	    	InetAddress local = null;
			try {
				local = InetAddress.getByName(strServerIP);
			} catch (UnknownHostException uhe) {
				Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
			}

			System.arraycopy (u_data, 0, msg, 11, 800);
			  
			DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
	        
			
			try {
                                    send_audio_sock.send(p);
			} catch (IOException ie) {
				Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
			}
	    }
	}
    
	int isMotorControllable (byte[] pkt, int msg_type)
	{
		int result = 0;
		int controllable = -1;
		int model_id = -1;
		int moving_speed = 0;
		
        // This is reset on every call, so a packet without tag 0x48 counts as RS485 not enabled.
        rs485_enabled = -1;
		// Bytes 2 and 3 give the big-endian length, and the loop scans only up to that value. A
		// packet shorter than 4 bytes yields 0, so nothing is parsed.
		int dataLen = pkt.length >= 4 ? (pkt[2] << 8) + pkt[3] : 0;
		int offset = 6;
		// Each entry is a tag byte, a length byte and then the value. Only the first value byte is
		// read, and both bounds checks stop the loop before it reads past the array.
		while (offset < dataLen && offset + 1 < pkt.length)
		{
			int valueLen = Utility.toUnsigned(pkt[offset + 1]);
			if (offset + 2 >= pkt.length) {
				break;
			}
			
			switch (pkt[offset])
			{
			    // Bytes 6 to 8 of the packets built below are tag 0x01, length 1, value 0. This
			    // case skips that entry so the real fields that follow are reached.
			    case 0x01:
			    	break;
			    
			    // Status of Controllable Motor
                case 0x2b:
                    controllable = pkt[offset + 2];
                    break;

                // Model ID
                case 0x28:
                    model_id = Utility.toUnsigned(pkt[offset + 2]);
                    break;
                    
                // Status of Moving Speed
                case 0x2a:
                	moving_speed = pkt[offset + 2];
                	break;
                
                // RS485 
                case 0x48:
                    rs485_enabled = pkt[offset + 2];
                    break;
                
				default:
					Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[offset]));
					break;
			}

			// The offset moves by tag + length + value. For example, tag 0x28 with length 1
			// advances it by 3.
			offset += 2 + valueLen;
		}

		// The model ID is taken only while none is known. Later packets cannot replace it.
		if (modelID <= 0) {
			modelID = model_id;
		}
		// For this message type the reported value is one above the stored one. It is applied only
		// once, and the method then returns 0.
		if (87 == msg_type) {
			if (ptz_controllable < 0 && controllable > 0) {
				ptz_controllable = controllable - 1;
				ptz_supported_level = PTZSupportedLevel();
				update_ptz_info = true;
			}
		} else {
			Log.d("mCamView-LiveVideoActivity", String.format("isMotorControllable Parse done. controllable = %d, model_id = %d, moving_speed = %d",
														controllable,
														model_id,
														moving_speed));
			
			if (model_id > 0) {
				ptz_supported_level = PTZSupportedLevel();
	            // Level 2 control is allowed only with RS485 enabled. Otherwise the motor is
	            // reported as not controllable.
	            if (ptz_supported_level == 2) {
	                if (rs485_enabled <= 0) {
	                    controllable = 0;
	                }
					update_ptz_info = true;
	            }					
			}
			
			// ptz_controllable is set only once, from the first packet that reports a value.
			if (ptz_controllable < 0 && controllable >= 0) {
				ptz_controllable = controllable;
				update_ptz_info = true;
			}
			result = controllable;
		}
		return result;
	}
	
	int isTemperatureInformation (byte[] pkt, int msg_type)
	{
		int dataLen = pkt.length >= 4 ? (pkt[2] << 8) + pkt[3] : 0;
        int offset = 6;

        while (offset < dataLen && offset + 1 < pkt.length)
        {
            int valueLen = Utility.toUnsigned(pkt[offset + 1]);
            if (offset + 2 >= pkt.length) {
                break;
            }

            switch (pkt[offset])
            {
                case 0x01:
                    break;
                // Current Temperature
                case (byte) 0xaa:
                    current_temperature = pkt[offset + 2];
                    if (MCamView.Debug_only)
						Log.i("mCamView-LiveVideoActivity", "current_temperature ====== " + current_temperature);
                    break;

                // Temperature Type
                case (byte) 0xad:
                    temperature_type = pkt[offset + 2];
                    if (MCamView.Debug_only)
						Log.i("mCamView-LiveVideoActivity", "temperature_type ====== " + temperature_type);
                    break;
                 
                // Temperature Alarm
                case (byte) 0xaf:
                	temperature_alarm = pkt[offset + 2];
                	if (MCamView.Debug_only)
						Log.i("mCamView-LiveVideoActivity", "temperature_alarm ====== " + temperature_alarm);
                	break;

                default:
                    Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[offset]));
                    break;
            }

            offset += 2 + valueLen;
        }			
        // This returns the offset where parsing stopped, not a status. Fields whose tag is missing
        // keep their previous values.
        return offset;
	}
	
    void panTiltZoomCamear (int OpticalZoom)
    {
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
        }
        catch (SocketException se) {
            Log.e("mCamView-LiveVideoActivity", "SocketException = " + se.toString());
        }
        
        if (sock != null)
        {
            int pkt_len = 16;  // 13 + 3           
            byte[] msg = new byte[pkt_len];
            msg[0] = (byte) (0x00ab & 0xFF);
            msg[1] = (byte) (0x00cd & 0xFF);

            msg[2] = (byte) (0x0000 & 0xFF);
            // 16 - 4 = 12 bytes follow the length field.
            msg[3] = (byte) (0x000c & 0xFF);			// message length

            msg[4] = (byte) (0x01 & 0xFF);
            msg[5] = (byte) (0x21 & 0xFF);
            msg[6] = (byte) (0x01 & 0xFF);
            msg[7] = (byte) (0x01 & 0xFF);
            msg[8] = (byte) (0x00 & 0xFF);
            msg[9] = (byte) (0x32 & 0xFF);

            msg[10] = (byte) (0x01 & 0xFF);

            // optical zoom  
            msg[11] = (byte) (0x09 & 0xFF);
            msg[12] = (byte) (0x52 & 0xFF);
            msg[13] = (byte) (0x01 & 0xFF);
            // Only the low byte is sent, so 300 becomes 44.
            msg[14] = (byte) (OpticalZoom & 0xFF);      // zoom value 

            // end sign
            msg[15] = (byte) (0xfe & 0xFF);

            try {
                InetAddress local = InetAddress.getByName("127.0.0.1"); // for loopback interface 
                int serverPort = 6037;
                DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);

                try {
                    sock.send(p);
                    // The socket is set to null after closing so the check below does not close it
                    // again. If send fails, that check closes it.
                    sock.close();
                    sock = null;
                } catch (IOException ie) {
                    Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
                }
            } catch (UnknownHostException uhe) {
                Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            }

            if (sock != null) {
                sock.close();
            }
        }
    }
    
    void panTiltCamear (int direction, int speed)
    {
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
        }
        catch (SocketException se) {
            Log.e("mCamView-LiveVideoActivity", "SocketException = " + se.toString());
        }
        
        if (sock != null)
        {
            int pkt_len = 16;
            byte[] msg = new byte[pkt_len];
            msg[0] = (byte) (0x00ab & 0xFF);
            msg[1] = (byte) (0x00cd & 0xFF);

            msg[2] = (byte) (0x0000 & 0xFF);
            msg[3] = (byte) (0x000c & 0xFF);			// message length

            msg[4] = (byte) (0x01 & 0xFF);
            msg[5] = (byte) (0x20 & 0xFF);
            msg[6] = (byte) (0x01 & 0xFF);
            msg[7] = (byte) (0x01 & 0xFF);
            msg[8] = (byte) (0x00 & 0xFF);
            msg[9] = (byte) (0x29 & 0xFF);

            msg[10] = (byte) (0x01 & 0xFF);

            // This is the value of tag 0x29 from msg[9]. It is followed by tag 0x2a, the same tag
            // isMotorControllable reads as moving speed.
            msg[11] = (byte) (direction & 0xFF);      // direction
            msg[12] = (byte) (0x2a & 0xFF);
            msg[13] = (byte) (0x01 & 0xFF);
            msg[14] = (byte) (speed & 0xFF);          // speed

            // end sign
            msg[15] = (byte) (0xfe & 0xFF);

            try {
                InetAddress local = InetAddress.getByName("127.0.0.1"); // for loopback interface 
                int serverPort = 6037;
                DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);

                try {
                    sock.send(p);
                    sock.close();
                    sock = null;
                    if (MCamView.Debug_only)
                        Log.i("mCamView-LiveVideoActivity", String.format ("Moving motor request sent! direction = %d, speed = %d", direction, speed));
                } catch (IOException ie) {

                    Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
                }
            } catch (UnknownHostException uhe) {
                Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            }

            if (null != sock) {
                sock.close();
            }
        }
    }
	

}
