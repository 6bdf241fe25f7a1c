package com.obvivio.lorexping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.Utility;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener{

	static private final int set_password_dialog = 1;

	int status, percentage;//for upgrade status
	int config_open = 0;
	int use_auto_upgrade;
	int upgrade_responseCode;
	/**
	 * -1 means no failure reason received. showupgrade relies on this starting value.
	 */
	int upgrade_failedReason = -1;
	
	private ProgressDialog dialog;
	MsgDialog md;
	String new_IPCPW = null;
	String new_IPCPW_confirm = null;

	CameraData cd;

	String[] Admin_data= new String[2];

	boolean start_rendering = false;
	boolean end = false;
	boolean end_6666 = false;
	boolean show_buffer_progress = true;
	boolean use_http_auto_upgrade = false;
	Handler mmmHandler = null;
	
    private ProgressDialog mProgressDialog;
    private int mProgress;
    private Handler mProgressHandler;
    
    ProgressDialog mDialog2;

	/**
	 * Returns -1 only for a bad camid. Send failures are logged and still return 0.
	 */
	public static int sendCheckOneCamIDsOnlineStatusRequst(String camid) {
		int ret = 0;
		// Exactly 9 characters are required because 9 bytes are copied into msg[11..19].
		if ((null != camid) && (9 == camid.length())) {
		    DatagramSocket sock = null;
		    try {
		        sock = new DatagramSocket();

		        byte[] msg = new byte[22];
		        msg[0] = (byte) 0xAB;
		        msg[1] = (byte) 0xCD;
		        msg[2] = (byte) 0x00;

		        msg[3] = (byte) 18; // total length
		        msg[4] = (byte) 1;
		        msg[5] = (byte) 19;
		        msg[6] = (byte) 1;
		        msg[7] = (byte) 1;
		        msg[8] = (byte) 1;

		        msg[9] = (byte) 2; // var:IP CamID Setup-TCP
		        msg[10] = (byte) 0x0A; // var len

		        byte[] var_ip_CamID = camid.getBytes();
		        System.arraycopy(var_ip_CamID, 0, //
		                msg, 11, 9);

		        msg[20] = (byte) 0x00; // var: returned port
		        msg[21] = (byte) 0xFE;

		        InetAddress address = InetAddress.getByName("127.0.0.1");
		        DatagramPacket p = new DatagramPacket(msg, msg.length, //
		                address, 6037);
		        sock.send(p);
		        sock.close();
		        // Nulling after close keeps the finally block from closing it a second time. On an
		        // exception, finally does the close.
		        sock = null;
		        if (MCamView.Debug_only)
		        	Log.i("mCamView-LiveVideoActivity", String.format("Get CamID %s online status request sent!", camid));
		    }
		    catch (SocketException ex) {
		        Log.e("mCamView-LiveVideoActivity", "SocketException = "+ex.toString());
		    }
		    catch (UnknownHostException uhe) {
		    	Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = "+uhe.toString());
		    }
		    catch (IOException ie) {
		    	Log.e("mCamView-LiveVideoActivity", "IOException, ie = "+ie.toString());
		    }
		    finally {
		        if (null != sock) {
		            sock.close();
		        }
		    }
		} else {	
			ret = -1;
			Log.e("mCamView-LiveVideoActivity", "sendCheckOneCamIDsOnlineStatusRequst - camid is either null or len isn't 9");
		}
		return ret;
	}	
	
	int isMicControl(byte[] pkt,final int msg_type) {

		int control_status = -1;	
		if (pkt == null || pkt.length < 4)
			return control_status;
		// Length is big-endian in bytes 2 and 3, e.g. 0x01, 0x04 gives 256 + 4 = 260.
		int data_len = (pkt[2]<<8) + pkt[3];

        // Walks type-length-value entries from offset 6: a type byte, a length byte, then the
        // value, so each step is 2 plus the unsigned length. The loop stops at data_len or when
        // the value byte would fall past the array.
        for (int m_offset = 6 ; m_offset < data_len && m_offset + 2 < pkt.length ; m_offset+=2+Utility.toUnsigned(pkt[m_offset+1])) {
            switch (pkt[m_offset]) {
				
				// -79 is 0xB1 as a signed byte. Every such entry posts its value as msg.what, so
				// mmmHandler must be set before a packet carrying it arrives.
				case -79: // audio status control
					control_status = pkt[m_offset+2];
					Message msg = mmmHandler.obtainMessage();
					msg.what = control_status;
					msg.sendToTarget();
					break;					

				default:
					Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[m_offset]));
					break;
			}
		}
		
		// The last 0xB1 value in the packet wins. -1 means none was found or the packet was under
		// 4 bytes.
		return control_status;
	}	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// this.dialog must already exist here, or this throws. Any dialog built here also stops
		// the buffer progress display.
		if(this.dialog.isShowing()) // close the progress dialog before showing another dialog
			this.dialog.dismiss();
		show_buffer_progress = false;	
		switch (id) {
			case set_password_dialog: 
			{
				//initialize element on dialog
				View view = LayoutInflater.from(this).inflate(R.layout.set_password_dialog, null);
				final EditText ipcam_pw = (EditText) view.findViewById(R.id.set_ipcam_password);
				final EditText ipcam_pw_confirm = (EditText) view.findViewById(R.id.set_ipcam_password_confirm);
					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.authentication)
						.setView(view)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								new_IPCPW = ipcam_pw.getText().toString();
								new_IPCPW_confirm =  ipcam_pw_confirm.getText().toString();
								
								// Every warning below reopens dialog 1 when acknowledged, so the
								// user stays in the password loop until it succeeds or cancels.
								if(new_IPCPW.length() == 0){
									MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.warning,
											R.string.admin_video_pw_not_empty, false, R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													showDialog(1);
												}
									});
									md.Show();			
								} 
								else if(new_IPCPW.equals(new_IPCPW_confirm) 
											&& !new_IPCPW.equals("lorex") && !new_IPCPW.equals("yescam")){	
									new SetOtherSettingsAdminlogTask().execute(cd.camId);	
								}
								else if(new_IPCPW.equals("lorex"))
								{
									MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.warning,
											R.string.lorex_please_change_password_to_something_other_tnan, false, R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													showDialog(1);
												}
									});
									md.Show();																		
								}
								else{
									MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.warning,
											R.string.admin_login_pwConfirm_error, false, R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													showDialog(1);
												}
									});
									md.Show();				
								}
								//hide keyboard
								InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(ipcam_pw.getWindowToken(), 0);
							}
			    				})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {	
									System.runFinalization();
									Runtime.getRuntime().gc();
									System.gc();
									finish();
								}	
								})
							.create();			
				break;
			}
			case 2:{
				final EditText admin_account;
				final EditText admin_pw;
				View textEntryView = LayoutInflater.from(this).inflate(R.layout.authentication_dialog, null);
				admin_account = (EditText) textEntryView.findViewById(R.id.username_edit);
				admin_pw = (EditText) textEntryView.findViewById(R.id.password_edit);
					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.authentication)
						.setView(textEntryView)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Admin_data[0] = admin_account.getText().toString();
								Admin_data[1] = admin_pw.getText().toString();	
								// Only the account name must be non-empty. An empty password is
								// passed on.
								if( !(Admin_data[0].equals("")) ){
									new SetUpgradeTask().execute(cd.camId);
									// showDialog(5) must come first: on first use it builds
									// mProgressDialog, which the next line dereferences.
									showDialog(5);
									mProgress = percentage;
									mProgressDialog.setProgress(0);
									mProgressHandler.sendEmptyMessage(0);
								}
								else {
									MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.warning,R.string.authnotnull, false, R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													showDialog(2);
												}
									});
									md.Show();	
								}					
								//hide keyboard
								InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(admin_account.getWindowToken(), 0);
							}
				    				})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {	
									System.runFinalization();
									Runtime.getRuntime().gc();
									System.gc();
									finish();
								}
								
								})
							.create();	
				break;
			}
			case 3: {
				String String_dialog = "";				
				if(use_http_auto_upgrade){
					// The HTTP list shows its version with a " v.0" prefix, the other list with "
					// v.".
					String_dialog += getResources().getString(R.string.lvideo_for_gen_fm_need_upgrade) + " v.0"+CameraList.auto_upgrade_list_http.get(use_auto_upgrade).version + " "
						+ getResources().getString(R.string.lvideo_for_gen_upgrade_msg);
				} else {
					String_dialog += getResources().getString(R.string.lvideo_for_gen_fm_need_upgrade) +" v."+ CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version + " "
						+ getResources().getString(R.string.lvideo_for_gen_upgrade_msg);
				}
					dialog = new AlertDialog.Builder(this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(String_dialog)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// Without a stored admin account, the login dialog is shown
									// first and starts the upgrade itself.
									if(cd.admin_account == null){
										showDialog(2);
									}
									else{
										new SetUpgradeTask().execute(cd.camId);
										showDialog(5);
										mProgress = percentage;
										mProgressDialog.setProgress(0);
										mProgressHandler.sendEmptyMessage(0);										
									}
								}
								})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Cancelling resumes rendering and clears the pending
									// firmware-upgrade flag.
									start_rendering = true;
									end = false;	
									MCamView.upgrade_fm_status = false;
								}
								})
							.create();
				break;
			}
			case 4: {
				String String_config = getString(R.string.lvideo_for_gen_config_need_upgrade)+" v."+ CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version+" "+getString(R.string.lvideo_for_gen_upgrade_msg);
					dialog = new AlertDialog.Builder(this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(String_config)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if(cd.admin_account == null){
										showDialog(2);
										// Set on both paths, so it marks that the config prompt
										// was accepted even before login completes.
										config_open = 1;
									}
									else{
										new SetUpgradeTask().execute(cd.camId);
										showDialog(5);	
										mProgress = percentage;
										mProgressDialog.setProgress(0);
										mProgressHandler.sendEmptyMessage(0);
										config_open = 1;
									}
								
								}
								})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									start_rendering = true;
									end = false;
									MCamView.upgrade_config_status = false;
								}
								})
							.create();	
				break;
			}
			case 5: {
					mProgressDialog = new ProgressDialog(this);
					// Not cancelable, so the user cannot dismiss it mid-upgrade.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setTitle(R.string.upgrade_in_progress_please_do_not_close);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMax(100);
					dialog = mProgressDialog;
				break;
			}
			case 6:{ // wait for the camera to reboot, then leave

				mDialog2 = new ProgressDialog(this);
				mDialog2.setCancelable(false);
				mDialog2.setMessage(getText(R.string.admin_reboot));
				
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() { 
		             public void run() { 		
		 				mDialog2.dismiss();
		 				end_6666 = true;
		 				end = true;
		 				/* for releasing memory */
		 				System.runFinalization();
		 				Runtime.getRuntime().gc();
		 				System.gc();
		 				finish();
		             } 
		        }, 45000); 

		        dialog = mDialog2;
				break;
			}
		}
		return dialog;
	}

	/**
	 * Big-endian, most significant byte first, e.g. 0x01020304 gives {1, 2, 3, 4} and -1 gives
	 * {-1, -1, -1, -1}.
	 */
	public byte[] toByteArray(int number) {
        int temp = number;
        byte[] ba = new byte[4];

        for (int i = ba.length-1; i>-1; i--) {
            ba[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return ba;
    }	
	
	/**
	 * Reads the same type-length-value layout as isMicControl and updates the upgrade fields as a
	 * side effect. Entries are applied in packet order, so a 0x0A before a 0x1E changes how that
	 * 0x1E is read.
	 */
	int showupgrade(byte[] pkt, final int msg_type) {
		// Reset on every call, so a packet with no 0x1E entry reports 0.
		status = 0;
		
		if (pkt == null || pkt.length < 4)
			return status;
		// Big-endian length, e.g. 0x00, 0x14 gives 20.
		int data_len = (pkt[2]<<8) + pkt[3];
		
        for (int m_offset = 6 ; m_offset < data_len && m_offset + 2 < pkt.length ; m_offset+=2+Utility.toUnsigned(pkt[m_offset+1])) {

			switch (pkt[m_offset]) {
				case 9: //0x09: response code for HTTP file transfer, 0: success
					upgrade_responseCode = pkt[m_offset+2];
					Log.i("mCamView-LiveVideoActivity", "upgrade_responseCode == " + upgrade_responseCode);
					break;
				case 10: //0x0A: failed reason for HTTP file transfer
					upgrade_failedReason = pkt[m_offset+2];
					Log.i("mCamView-LiveVideoActivity", "upgrade_failedReason == " + upgrade_failedReason);
					break;					
				case 30: //0x1E: upgrade status
					// -1 means no failure reason has been received yet. The first status seen then
					// collapses to 0 or 5, and setting the reason to 1 sends every later status to
					// the raw branch below.
					if(-1 == upgrade_failedReason){
						status = pkt[m_offset+2];
						/* [Upgrade status] value 0 means no error */
						if(0 == status) // no error
							; // do nothing
						else
							status = 5; // any other status is treated as a failure
						upgrade_failedReason = 1;
					}
					else{
						// -1 marks the transfer percentage as no longer valid.
						percentage = -1;
						status = pkt[m_offset+2];
					}
					Log.i("mCamView-LiveVideoActivity", "upgrade_status == " + status);
					break;
				case 31: //0x1F: transfer percentage
					percentage = pkt[m_offset+2];
					Log.i("mCamView-LiveVideoActivity", "percentage == " + percentage);
					break;					
				default:
					break;
			}
		}
		
		Log.i("mCamView-LiveVideoActivity", "upgrade status = " + status);
		return status;
	}


	/**
	 * Reads the first 8 bytes as little-endian, e.g. {1, 0, 0, 0, 0, 0, 0, 0} gives 1. Fewer than
	 * 8 bytes throws BufferUnderflowException.
	 */
	public static long byteArrayTolong(byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getLong();  
	}	

}
