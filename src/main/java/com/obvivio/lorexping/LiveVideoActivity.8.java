package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.Utility;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;

import org.apache.http.util.EncodingUtils;

public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener {
	CameraData cd;

	MsgDialog md;
	Intent intent;
	Bundle bundle;
	
	int modelID = -1;
	int resultCode = -1;
	int src_width = 0;
	int src_height = 0;
	boolean end = false;
	boolean end_6666 = false;
	
	String new_IPCPW  = null;

	Timer T = new Timer();
		
	/**
	 * This is shared by all retries. At 2 it allows two resends, so at most three attempts are
	 * made before the error dialog is shown.
	 */
	int resend_set_default_pw = 2; /* to resend set default password action */
	private class SetOtherSettingsAdminlogTask extends AsyncTask<String, Void, byte[]> {
		private final ProgressDialog dialog = new ProgressDialog(LiveVideoActivity.this);
		boolean cancelled = false;

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getString(R.string.settings_updated));
			this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode,
		            KeyEvent event) {
		        	// A repeat count of 0 limits this to the first press, so holding Back does not
		        	// run finish() repeatedly.
		        	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
		        		Log.d("xxxx", "recvd keycode_back, ignore it!");
		            	cancelled = true;
		            	dialog.dismiss();
		            	end = true;
		        		end_6666 = true;
		            	System.runFinalization();
		        		Runtime.getRuntime().gc();
		        		System.gc();
		        		finish();
		        		return true;
		        	}
		            return false;
		        }
		    });
		    if (!this.dialog.isShowing()) {
		    	this.dialog.show();
		    }
		}

		@Override
		protected byte[] doInBackground(String... args) {
			DatagramPacket p;
		    String camid = args[0];	//input parameters

			DatagramSocket sock = null;	//For UDP packets

        	try {
        		// For send and receive UDP packets
        		sock = new DatagramSocket();

        		// Set timeout value to sock.receive method. 10 * 1000 milliseconds
        		sock.setSoTimeout(10 * 1000);

        	    byte[] camid_array = EncodingUtils.getAsciiBytes(camid);
        	    byte[] account_array = EncodingUtils.getAsciiBytes("");
        	    byte[] password_array = EncodingUtils.getAsciiBytes("");
        	    // new_IPCPW is read here and again in onPostExecute, so it must hold the new
        	    // password before the task is started.
        	    byte[] new_ipc_password_array = EncodingUtils.getAsciiBytes(new_IPCPW);
        	    int account_array_len = account_array.length;
        	    int password_array_len = password_array.length;
        	    int new_ipc_password_array_len = new_ipc_password_array.length;
        	    // The packet is 31 fixed bytes plus the three ASCII strings. With empty account
        	    // and password and an 8-character new password, pkt_len = 0 + 31 + 0 + 8 = 39, so
        	    // the last index is 38.
        	    int pkt_len = account_array_len + 31 + password_array_len + new_ipc_password_array_len;
        	    byte[] msg = new byte[pkt_len];
        	    msg[0] = (byte)0xAB;	//magic id
        	    msg[1] = (byte)0xCD;	//magic id
        	    msg[2] = 0;				//Packet Length
        	    // msg[2] always stays 0, so the length field only holds pkt_len - 4 while that
        	    // fits in one byte. In the example above it holds 35.
        	    msg[3] = (byte)(pkt_len - 4);	//Packet Length - 4	
        	    msg[4] = (byte)0x01;	//Message format version
        	    msg[5] = (byte)0x7E;	//Message Type (126)
        	    
        	    msg[6] = 1;				//Public parameters - 1.Client User information
        	    msg[7] = 1;				//Item_Num	
        	    msg[8] = 1;				//Item_Size(Big Endian) 2Byte
        	    msg[9] = 2;				//Item_Size(Big Endian)
        	    
        	    msg[10] = 10;	//Variable Name: Login Tocken(10)
        	    // camid must give at least 9 ASCII bytes, or this throws. Any bytes past the ninth
        	    // are not sent. The token is always 9 bytes followed by a 0.
        	    msg[11] = camid_array[0];
        	    msg[12] = camid_array[1];
        	    msg[13] = camid_array[2];
        	    msg[14] = camid_array[3];
        	    msg[15] = camid_array[4];
        	    msg[16] = camid_array[5];
        	    msg[17] = camid_array[6];
        	    msg[18] = camid_array[7];
        	    msg[19] = camid_array[8];
        	    msg[20] = 0;
        	    	
        		msg[21] = (byte)0x0E;	//Variable Name: User Account(14)
        		msg[22] = (byte)(account_array.length + 1);
        	    	
        		//User Account
        		for(int i = 0; i < account_array.length; i++) {
        			msg[23 + i] = account_array[i];
        		}
        		msg[23 + account_array.length] = 0;
        	    	
        		//Variable Name: User Password(15)
        		msg[24 + account_array.length] = (byte)0x0F;
        		msg[25 + account_array.length] = (byte)(password_array.length + 1);	//User Password
        	    	
        		//User Password
        		for(int j = 0; j < password_array.length; j++) {
        			msg[26 + account_array.length + j] = password_array[j];
        		}
        		msg[26 + account_array_len + password_array_len] = 0;
        	    	
        		msg[27 + account_array_len + password_array_len] = (byte)0x03;	//Variable Name:User Default IPC Password(3)
        		msg[28 + account_array_len + password_array_len] = (byte)(new_ipc_password_array.length + 1);
        	    	
        		for(int k = 0; k < new_ipc_password_array.length; k++) {
        			msg[29 + account_array.length + password_array_len + k] = new_ipc_password_array[k];
        		}   	    	
        		msg[29 + account_array_len + password_array_len + new_ipc_password_array_len] = 0;
        	    	
        		// The 0xfe end marker lands on index pkt_len - 1, which is 30 + the three string
        		// lengths.
        		msg[30 + account_array_len + password_array_len + new_ipc_password_array_len] = (byte)0xfe;
        	    
            	try {
            		// Send UDP packets to CPP module
    				InetAddress serverHost = InetAddress.getByName("127.0.0.1");
    				int serverPort = 6037;
    				p = new DatagramPacket(msg, pkt_len, serverHost, serverPort);
    				try {
    					// Send UDP packets
    					sock.send(p);
				
    					// Receive UDP packets results
    					byte firstResult[] = new byte[1514];
    					DatagramPacket resultPacket = new DatagramPacket(firstResult, firstResult.length);
					
    					// Waiting for receiving UDP packets result
    					sock.receive(resultPacket);
    					// Close Socket
    					sock.close();
    					// The socket is nulled after closing so the finally block does not close
    					// it a second time.
    					sock = null;
    					// Got result so return result to onPostExecute.
    					return firstResult;
    				} catch (InterruptedIOException i) {//Timeout Exception
    					// A receive that gets no reply within the 10 second timeout ends here, and
    					// the task returns null, which counts as a failure.
    					Log.i("mCamView-LiveVideoActivity","sock.receive timeout!!!");
    				} catch (IOException ie) {//socket exception
    					Log.e("mCamView-LiveVideoActivity","IOException, ie = " + ie.toString());
    				}
            	} catch (UnknownHostException uhe) {
            		// Catch unknown host Exception
            		Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            	}
        	} catch (SocketException e) {
        		// Catch socket Exception
        		Log.e("mCamView-LiveVideoActivity", "SocketException = " + e.toString());
        	} finally {
        		if (sock != null)
        			sock.close();
        	}
        	// Failed to get the UDP packets operated. So return null to onPostExecute.
        	return null;
		}

		/*do after doInBackground*/
		@Override
		protected void onPostExecute(byte result[]) {
			// If the dialog was dismissed with Back, the activity is already finishing, so the
			// result is ignored.
			if (!cancelled) {
				if (result == null) {
					DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							System.runFinalization();
							Runtime.getRuntime().gc();
							System.gc();
							finish();
						}
					};
					MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.settings_updated_failed, R.string.null_string, false, R.string.ok, o);
					// A failed or unanswered attempt starts a fresh task with the same camera id.
					// The error dialog appears only once the retry budget is spent.
					if (resend_set_default_pw > 0) {
						new SetOtherSettingsAdminlogTask().execute(cd.camId);
						Log.i("mCamView-LiveVideoActivity","resend count = " + resend_set_default_pw);
						resend_set_default_pw--;
					}   				
					else {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						md.Show();
					}
				}
				else {
					// 0 means success. Negative values mean a bad header. Any other value is the
					// reply's failed reason.
					int failedReason = this.parseReply(result);
					if (failedReason == 0) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// The new password is stored in cd before cd is serialized into the
						// result, so the caller receives the updated credentials.
						cd.password = new_IPCPW;
						bundle = new Bundle();
						intent = new Intent();
						bundle.putSerializable("CameraData", cd);
						bundle.putString("change_default", "change_default");
						bundle.putSerializable("width", src_width);
						bundle.putSerializable("height", src_height);
						intent.putExtras(bundle);
						// resultCode starts at -1, which is Activity.RESULT_OK, unless it is
						// changed elsewhere.
						setResult(resultCode, intent);
						stopConnection();
						System.runFinalization();
						Runtime.getRuntime().gc();
						System.gc();
						finish();
					}
					else {
						int errId;
						switch(failedReason) {
							case 1: errId = R.string.lvideo_password_error; break;// Password Error.
							case 2: errId = R.string.lvideo_user_full; break;// The user is full.
							case 3: errId = R.string.lvideo_camera_offline; break;// The Camera is offline.
							case 7: errId = R.string.lvideo_reject; break;// Connect to cloud failed
							case 8: errId = R.string.error; break;//Internal Error
							case 15: errId = R.string.lvideo_access_denied; break;// Access denied
							case 4: errId = R.string.settings_updated_failed; break;
							case 5: errId = R.string.get_settings_failed; break;
							// Negative header errors and unlisted reasons all end up here.
							default: errId = R.string.setsettings_set_video_settings_failed; break;
						}

						Log.e("mCamView-LiveVideoActivity", "Faield reason = " + failedReason + ". errId = " + errId);
						
						DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								end = true;
								end_6666 = true;
								System.runFinalization();
								Runtime.getRuntime().gc();
								System.gc();
								finish();
							}
						};

						MsgDialog md = new MsgDialog (LiveVideoActivity.this, errId, R.string.null_string, false, R.string.ok, o);
						if (resend_set_default_pw > 0) {
							new SetOtherSettingsAdminlogTask().execute(cd.camId);
							Log.i("mCamView-LiveVideoActivity","resend count = " + resend_set_default_pw);
							resend_set_default_pw--;
						}
						else {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							md.Show();
						}
					}	            	
				}
			}
		}

	    int parseReply(byte[] pkt) {
	    	// Both start at 1, so a reply that lacks variable 9 or 10 is treated as a failure with
	    	// reason 1.
	    	byte responseCode = 1;
	    	byte failedReason = 1;
	    	byte modelID = 0;
	    	int msgLen, pktPtr, varLen;

	    	/*check magic_ID*/
	    	if ( (pkt[0] != (byte)0xab) || (pkt[1] != (byte)0xcd) ) {
	    		Log.e("mCamView-LiveVideoActivity",String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
	    		return -1;
	    	}

	    	/*check message format version*/
	    	if ( 1 != pkt[4] ) {
	    		 Log.e("mCamView-LiveVideoActivity",String.format("message format version %d incorrect", pkt[4]));
	    		return -2;
	    	}

	    	/*check message type*/
	    	if ( 127 != pkt[5] ) {
	    		Log.e("mCamView-LiveVideoActivity",String.format("message type %d isn't GSS_MSG_SET_ADMIN_LOGIN_INFO_REP(%d)",
	    				pkt[5], 127));
	    		return -3;
	    	}

	    	/*parse message*/
	    	msgLen = (pkt[2] << 8) + pkt[3];
	    	pktPtr = 6;

	    	// Each chunk is a name byte, a length byte, and then that many value bytes. The second
	    	// condition keeps pkt[pktPtr + 2] inside the buffer.
	    	while(pktPtr < msgLen && pktPtr + 2 < pkt.length) {
	    		switch(pkt[pktPtr]) {
	    		case 9:
	    			// Only the first value byte of a variable is read.
	    			responseCode = pkt[pktPtr + 2];
	    		break;
	    		case 10:
	    			failedReason = pkt[pktPtr + 2];
	    		break;
	    		case 40:
	    			modelID = pkt[pktPtr + 2];
	    		break;
	    		case 01:/*user login token, nothing to do*/
	    		break;
	    		default:
	    			Log.e("mCamView-LiveVideoActivity",String.format("unknown variable 0x%x", pkt[pktPtr]));
	    		break;
	    		}

	    		/*jump to next chunk*/
	    		pktPtr += 2;
	    		// The length is taken as unsigned, so a length byte of 0xff skips 255 bytes, not
	    		// -1.
	    		varLen = Utility.toUnsigned(pkt[pktPtr - 1]);
	    		pktPtr += varLen;
	    	}

	    	Log.d("mCamView-LiveVideoActivity","Parse done!");
	    	if ( 0 != responseCode ) {
	    		Log.e("mCamView-LiveVideoActivity",String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
	    		return failedReason;
	    	}
	    	else {
	    		Log.i("mCamView-LiveVideoActivity", String.format("Play success! modelID = %d", modelID));
	    	}

	    	return 0;
	    }
	}
	private class SetTestAlarmTask extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte[] doInBackground(String... args) {
			DatagramPacket p;
		    String camid = args[0];		//input parameters

			DatagramSocket sock = null;	// For UDP packets

        	try {
        		// For send UDP packets
        		sock = new DatagramSocket();

        		// Set socket timeout value. 20 * 1000 milliseconds
        		sock.setSoTimeout(20 * 1000);

        	    byte[] camid_array = EncodingUtils.getAsciiBytes(camid);
        	    // The fixed size is 23 header and token bytes, 4 value bytes and 1 end marker,
        	    // giving 28. msg[3] therefore holds 28 - 4 = 24.
        	    int pkt_len = 28;
        	    byte[] msg = new byte[pkt_len];
        	    msg[0] = (byte)0xAB;	//magic id
        	    msg[1] = (byte)0xCD;	//magic id
        	    msg[2] = 0;				//Packet Length
        	    msg[3] = (byte)24;		//Packet Length - 4	
        	    msg[4] = (byte)0x01;	//Message format version
        	    msg[5] = (byte)0x94;	//Set Alarm
        	    
        	    msg[6] = 1;				//Public parameters - 1.Client User information
        	    msg[7] = 1;				//Item_Num	
        	    msg[8] = 1;				//Item_Size(Big Endian) 2Byte
        	    msg[9] = 2;				//Item_Size(Big Endian)
        	    
        	    msg[10] = 10;	//Variable Name: Login Tocken(10)
        	    msg[11] = camid_array[0];
        	    msg[12] = camid_array[1];
        	    msg[13] = camid_array[2];
        	    msg[14] = camid_array[3];
        	    msg[15] = camid_array[4];
        	    msg[16] = camid_array[5];
        	    msg[17] = camid_array[6];
        	    msg[18] = camid_array[7];
        	    msg[19] = camid_array[8];
        	    msg[20] = 0;
        	    	
        		msg[21] = (byte)0xB7;	//Variable Name: Test Alarm
        		msg[22] = (byte)0x4;	//Length 
        	    
        		// toByteArray is expected to return at least 4 bytes. Indexes 0 to 3 are copied in
        		// order.
        		byte[] alarm_value = toByteArray(1);	// Alarm Value
        		msg[23] = alarm_value[0];	
        		msg[24] = alarm_value[1];
        		msg[25] = alarm_value[2];
        		msg[26] = alarm_value[3];
        		msg[27] = (byte)0xfe;
        	    
            	try {
            		// Send UDP packets to CPP module
    				InetAddress serverHost = InetAddress.getByName("127.0.0.1");
    				int serverPort = 6037;
    				p = new DatagramPacket(msg, pkt_len, serverHost, serverPort);
    				try {
    					// Send UDP packets
    					sock.send(p);
    					// Close Socket
    					sock.close();
    					sock = null;
    					// Nothing to return to onPostExecute.
    					return null;
    				} catch (InterruptedIOException i) {//Timeout Exception
    					Log.i("mCamView-LiveVideoActivity","sock.receive timeout!!!");
    				} catch (IOException ie) {//socket exception
    					Log.e("mCamView-LiveVideoActivity","IOException, ie = " + ie.toString());
    				}
            	} catch (UnknownHostException uhe) {
            		// Catch unknown host Exception
            		Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            	}
        	} catch (SocketException e) {
        		// Catch socket Exception
        		Log.e("mCamView-LiveVideoActivity", "SocketException = " + e.toString());
        	} finally {
        		if (sock != null)
        			sock.close();
        	}
        	return null;
		}	
	}
}
