package com.obvivio.lorexping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.cydenex.utility.MsgDialog;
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

public class oldLiveVideoActivity extends Activity {
	
	/**
	 * ptz_controllable starts at -1, which counts as controllable in onFling; only 0 disables
	 * swipes.
	 */
	int ptz_controllable = -1, ptz_supported_level = 0, titleBarHeight = 0;
	int percentage, status, use_auto_upgrade, config_open=0;
	float rendered_width=0, rendered_height=0, x_shift=0, swipe_x_min_distance=0, swipe_y_min_distance=0;
	boolean start_rendering = false, end=false;
	private int mProgress;
	CameraData  cd;
	int upgrade_responseCode, upgrade_failedReason=-1;
	private ProgressDialog mProgressDialog;
	ProgressDialog mDialog2;
	private Handler mProgressHandler;
	MsgDialog md;
	String[] Admin_data = new String[2];
	Timer T = new Timer();
	
	
	@Override                                                                                                                                                                                                
	protected Dialog onCreateDialog(int id) {                                                                                                                                                              

		final EditText admin_account, admin_pw;
		
		switch (id) {
			case 2:
	        	 LayoutInflater factory = LayoutInflater.from(this);
	             final View textEntryView = factory.inflate(R.layout.authentication_dialog, null);
	             admin_account = (EditText)textEntryView.findViewById(R.id.username_edit);
				 admin_pw = (EditText)textEntryView.findViewById(R.id.password_edit);
				 
	                 return new AlertDialog.Builder(this)
	                 .setTitle(R.string.authentication)
	                 .setView(textEntryView)
	                 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                    	 stopConnection();
	              			 Admin_data[0] = admin_account.getText().toString();
	              			 Admin_data[1] = admin_pw.getText().toString();
	              			 
	              			 // An empty account name does not start the upgrade. It warns, then
	              			 // reopens this dialog.
	              			 if(!Admin_data[0].equals("")){	              			
		              			 // showDialog(5) must come before the progress calls. The first
		              			 // showDialog(5) runs onCreateDialog, which assigns
		              			 // mProgressDialog; calling it earlier could hit null.
		              			 new SetUpgradeTask().execute(cd.camId);	              			 
		              			 showDialog(5);
		              			 mProgress = percentage;
			    				// Set the progress status zero on each button click
			    				 mProgressDialog.setProgress(0);
			    				 // Start the lengthy operation in a background thread
			    				 mProgressHandler.sendEmptyMessage(0);
	              			 }else{
	              				MsgDialog md = new MsgDialog(oldLiveVideoActivity.this, R.string.warning, R.string.authnotnull, false, R.string.ok, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id) {
									showDialog(2);
								}});
	              				md.Show();
							}
	              			 
	              			 InputMethodManager mgr;	    		     mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);    		     mgr.hideSoftInputFromWindow(admin_account.getWindowToken(), 0);
	                     }
	                 })
	                 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                    	 finish();
	                     }
	                 })
	                 .create();
				
			case 3:
                // showDialog caches each dialog, so this title is built only once, from the
                // version at use_auto_upgrade at that moment. That index must be valid in
                // CameraList.auto_upgrade_list.
                return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.lvideo_for_gen_fm_need_upgrade) + " v."+ CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version + " " + getString(R.string.lvideo_for_gen_upgrade_msg))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	                 public void onClick(DialogInterface dialog, int whichButton){
	                	 
	                	 // With no stored admin account, the credential dialog (2) is shown first
	                	 // and starts the upgrade from its OK button.
	                	 if(cd.admin_account == null){
	 	            		  /**
	 	            		   * 彈出管理者帳號、密碼視窗
	 	            		   */
	                		 showDialog(2);
	 	            	  }else{
	 	            		  //否則卻取得了管理者帳號，則直接執行升級工作
	 	            		  new SetUpgradeTask().execute(cd.camId);
	 	            		  
	 	            		  showDialog(5);
		              			 mProgress = percentage;
			    				// Set the progress status zero on each button click
			    				 mProgressDialog.setProgress(0);
	 	            		  
	 	            		  // Start the lengthy operation in a background thread
			    				 mProgressHandler.sendEmptyMessage(0);
	 	            	  }	                	 

	                 }
	            }
	            ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            	// Cancel resumes rendering and clears the pending firmware flag. It does not
	            	// finish the activity.
	            	public void onClick(DialogInterface dialog, int whichButton) {/* User clicked Cancel */
	            		//resume rendering
	            		start_rendering = true;
	            		end = false;
	            		MCamView.upgrade_fm_status = false;
	            	}
	            }).create();


			case 4:
                return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.lvideo_for_gen_config_need_upgrade) + " v." + CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version + " " + getString(R.string.lvideo_for_gen_upgrade_msg))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	                 public void onClick(DialogInterface dialog, int whichButton){
	                	 
	                	 if(cd.admin_account == null) {
	 	            		  /**
	 	            		   * 彈出管理者帳號、密碼視窗
	 	            		   */
	                		 showDialog(2);
		            		 // config_open is set on both paths, so it is already 1 while the
		            		 // credential dialog is open.
		            		 config_open = 1;
	 	            	  }else{
	 	            		  //否則卻取得了管理者帳號，則直接執行升級工作
	 	            		  new SetUpgradeTask().execute(cd.camId);
	 	            		  showDialog(5);
		              			 mProgress = percentage;
			    				 mProgressDialog.setProgress(0);
			    				 mProgressHandler.sendEmptyMessage(0);
			    				 config_open = 1;
	 	            	  }	                	 

	                 }
	            }
	            ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int whichButton) {/* User clicked Cancel */
	            		//resume rendering
	            		start_rendering = true;
	            		end = false;
	            		MCamView.upgrade_config_status = false;
	            	}
	            }).create();
			case 5:
				
				// Dialogs are cached, so the idle title is applied only if status is 0 when this
				// dialog is first created.
				mProgressDialog = new ProgressDialog(this);
				if(status == 0) mProgressDialog.setTitle(R.string.admin_idle);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(100);
                mProgressDialog.setButton(getText(R.string.admin_dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Dismissing the progress dialog ends the activity; the upgrade task is
                    	// not cancelled here.
                    	finish();
                    }
                });
                return mProgressDialog;

			case 6:
				
				mDialog2 = new ProgressDialog(this);
				mDialog2.setMessage(getText(R.string.admin_reboot));
				
				// After 45000 ms (45 s) the reboot dialog closes, end is set and the activity
				// finishes, whatever the camera state.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
	            {
					@Override
	                public void run() {
	                   
	                	mDialog2.dismiss();
	                	end=true;
	                	finish();
	                }
	            }, 45000);
				return mDialog2;               

		}                                                                                                                                                                                                    
		return null;                                                                                                                                                                                           
	}  
	
	
	/**
	 * Big-endian split, most significant byte first: 1 gives {0,0,0,1} and 0x01020304 gives
	 * {1,2,3,4}. The shift is arithmetic, so -1 gives four 0xff bytes.
	 */
	public byte[] toByteArray(int number) { 
		  int temp = number ; 
		   byte[] ba = new byte[4] ; 
		   for(int i = 3 ; i > -1 ; i--) { 
		           ba[i] = new Integer (temp & 0xff).byteValue() ; 
		           temp = temp >> 8; 
		   } 
		   return ba ; 
	 }
	
	/**
	 * Reads an upgrade reply as type/length/value entries after a 6-byte header and returns the
	 * resulting status, reset to 0 on each call. A null packet or one shorter than 4 bytes returns
	 * 0 without touching the other fields.
	 */
	int showupgrade(byte[] pkt, int msg_type){
		status = 0;
		int type;
		int major;
		
		if(pkt == null || pkt.length < 4)
			return status;
		
		// Bytes 2-3 give the big-endian length to scan. It is capped at pkt.length so the loop
		// cannot run past the buffer.
		major = (pkt[2] << 8) + pkt[3];
		if(major > pkt.length)
			major = pkt.length;
		// Each entry is a type byte, a length byte and a value starting at i+1. Example: type 31
		// at 6, length 1 at 7, value at 8; i becomes 7+1=8 below, and the loop's i++ moves to the
		// next type at 9.
		for(int i=6; i<major; i++){
			type = pkt[i];
			i++;
			// Stops when the value byte would be outside the packet.
			if(i + 1 >= pkt.length)
				break;
			if(type==30){
				// The first type-30 entry, while upgrade_failedReason is still -1, folds any
				// nonzero status into 5 and moves the field off -1. Later type-30 entries keep the
				// raw status and set percentage to -1.
				if(-1 == upgrade_failedReason){
					status = pkt[i+1];
					if(status != 0)
						status = 5;
					upgrade_failedReason = 1;	//dummy
				}
				else{	//TODO: little endian, big endian?
					percentage = -1;
					status = pkt[i+1];
				}
				Log.i("mCamView-LiveVideoActivity", "upgrade_status == "+status);
			}
			else if(type==31){
				percentage = pkt[i+1];
				Log.i("mCamView-LiveVideoActivity", "percentage == "+percentage);
			}
			else if(type==9){
				upgrade_responseCode = pkt[i+1];
				Log.i("mCamView-LiveVideoActivity", "upgrade_responseCode == "+upgrade_responseCode);
			}
			else if(type==10){
				upgrade_failedReason = pkt[i+1];
				Log.i("mCamView-LiveVideoActivity", "upgrade_failedReason == "+upgrade_failedReason);
			}
			
			// The length byte is read as unsigned, so a byte of 0xC8 skips 200 rather than moving
			// i backwards.
			i += Utility.toUnsigned(pkt[i]);
		}
		Log.i("mCamView-LiveVideoActivity", "upgrade status = "+status);
		return status;
	}
	
private class SetTestAlarmTask extends AsyncTask<String, Void, byte[]> {
		
        @Override
        protected byte[] doInBackground(String... args) {
        	
        	DatagramSocket sock = null;
        	String camid = args[0];
        	
        	try {
				sock = new DatagramSocket();
				sock.setSoTimeout(20000);
				
				byte[] camid_array = EncodingUtils.getAsciiBytes(camid);
				
				// Bytes 2-3 carry 24, which is pkt_len minus the four leading bytes. Both must
				// change together if the packet grows.
				int pkt_len = 28;
				byte[] msg = new byte[pkt_len];
				msg[0] = (byte)0xab;
				msg[1] = (byte)0xcd;
				msg[2] = 0;
				msg[3] = 24;
				msg[4] = 1;//version
				msg[5] = (byte)0x94;// major
				msg[6] = 1;// auth. type
				msg[7] = 1;
				msg[8] = 1;
				msg[9] = 0x02;//protocol
				//minor
				msg[10] = 0x0a;//camid_len
				// Only the first nine camid bytes are copied. A camid shorter than nine characters
				// throws out of this task, though the finally block still closes the socket.
				msg[11] = camid_array[0];
				msg[12] = camid_array[1];
				msg[13] = camid_array[2];
				msg[14] = camid_array[3];
				msg[15] = camid_array[4];
				msg[16] = camid_array[5];
				msg[17] = camid_array[6];
				msg[18] = camid_array[7];
				msg[19] = camid_array[8];
				
				//major
				msg[20] = 0;
				//minor
				msg[21] = (byte)0xb7;
				msg[22] = 4;					//data length
				// The value is 1, sent as the four big-endian bytes 0,0,0,1.
				byte[] alarm_value = toByteArray(1);		//1 => on
				
				msg[23] = alarm_value[0];
				msg[24] = alarm_value[1];
				msg[25] = alarm_value[2];
				msg[26] = alarm_value[3];
				msg[27] = (byte)0xfe;		//tailer
				
				// Define host and port.
				InetAddress local = InetAddress.getByName("127.0.0.1");
				int serverPort = 6037;
				DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
				try {
					sock.send(p);
					sock.close();
					sock = null;
				} catch (InterruptedIOException e) {
					Log.i("mCamView-LiveVideoActivity", "sock.receive timeout!!!");
					if(sock != null)
						sock.close();
				} catch (IOException ie) {
					Log.e("mCamView-LiveVideoActivity", "IOException, ie = "+ie.toString());
				}
			}catch(UnknownHostException uhe){
				Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = "+uhe.toString());
			} 
			catch (SocketException e1) {
				Log.e("mCamView-LiveVideoActivity", "SocketException = "+ e1.toString());
			}finally{
				// The socket is closed on every path, including exceptions not caught above.
				if(sock != null)
					sock.close();
			}
			
            return null;
        }
}
	
	// Detects the user swiping the screen to do camera PTZ control.
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		float e1_x = 0, e1_y = 0, e2_x = 0, e2_y = 0, x_delta = 0, y_delta = 0, x_delta_abs = 0, y_delta_abs = 0;
		int direction = 0, speed = 0;
		float oneThirdOf_renderedWidth=0, oneThirdOf_renderedHeight=0;
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
		
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	
        	Log.i("mCamView-LiveVideoActivity", "onFling");
        	
        	try {
        		
        		// PTZ swipes act only if both values are nonzero.
        		if(ptz_supported_level != 0 && ptz_controllable != 0){        			
        			
        			// Get the start and end points of the touch.
            		e1_x = e1.getX();
            		e1_y = e1.getY();
            		
            		Log.e("mCamView-LiveVideoActivity", "titleBarHeight = "+titleBarHeight);
            		
            		// Do NOT allow the finger to touch the title bar, ex: App title, system battery status, Sound volume.
            		if(e1_y < titleBarHeight){
            			
            			Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f < titleBarHeight %d, ignore!", e1_y, titleBarHeight));
            			return false;	//ignore this event.
            		}
            		else if(e1_y > titleBarHeight + rendered_height){
            			
            			Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f > titleBarHeight %d + rendered_height %f, ignore!", e1_y, titleBarHeight, rendered_height));
            			return false;//ignore this event.
            		}
            		else if(e1_x < x_shift){
            			
            			Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f < x_shift %f, ignore", e1_x, x_shift));
            			return false;//ignore this event.
            		}
            		else if(e1_x > x_shift + rendered_width){
            			
            			Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f > x_shift %f + rendered_width %f, ignore", e1_x, x_shift, rendered_width));
            			return false;//ignore this event.
            		}
            		else{//part of the screen client area.
            			
            			e2_x = e2.getX();
                		e2_y = e2.getY();
                		
                		Log.e("mCamView-LiveVideoActivity", String.format("onFling()-- e1 = (%f, %f); e2 = (%f, %f)", e1_x, e1_y, e2_x, e2_y));
                		
                		x_delta = e2_x - e1_x;
                		y_delta = e2_y - e1_y;
                		x_delta_abs = Math.abs(x_delta);
                		y_delta_abs = Math.abs(y_delta);
                		
                		// Since slight finger shaking may happen for most users while using the touch screen, we have to be robust for this situation
                		if((x_delta_abs < swipe_x_min_distance) && (y_delta_abs < swipe_y_min_distance)){//if the finger moved distance is less than the specified mininum distance, we shall ignore this "move".
                			Log.e("mCamView-LiveVideoActivity", "moved distance too small, ignore!");
                			return false;
                		}
            			
            			// A tie goes to pan. A positive x_delta gives 8, otherwise 9.
            			if(x_delta_abs >= y_delta_abs){//The finger moves horizontally only.
            				//PAN immediately
            				direction = (0 < x_delta) ? 8 : 9;
            				
            				// Speed comes from the share of the rendered width covered. With a
            				// width of 600, a move under 200 gives 0, 200-399 gives 1 and 400 or
            				// more gives 2.
            				oneThirdOf_renderedWidth = rendered_width / 3.0f;
            				if(x_delta_abs < oneThirdOf_renderedWidth)//finger moved too small(less than 1/3 of rendered width), we shall give it a minimum speed
            					speed = 0;
            				else if(x_delta_abs < (2 * oneThirdOf_renderedWidth))//finger moved middle(from 1/3 to 2/3 of rendered width)
            					speed = 1;
            				else//finger moved long(at least equals to 2/3 of rendered width)
            					speed = 2;
            			}
            			else{//The finger moves vertically only.
            				//TILT immediately
            				direction = (0 < y_delta) ? 6 : 7;
            				
            				oneThirdOf_renderedHeight = rendered_height / 3.0f;
            				if(y_delta_abs < oneThirdOf_renderedHeight)//finger moved too small(less than 1/3 of rendered height), we shall give it a minimum speed
            					speed = 0;
            				else if(y_delta_abs < (2 * oneThirdOf_renderedHeight))//finger moved middle(from 1/3 to 2/3 of rendered height)
            					speed = 1;
            				else//finger moved long(at least equals to 2/3 of rendered height)
            					speed = 2;
            			}
            			
            			panTiltCamear(direction, speed);            			
            		}
        		}else{//camera doesn't support PTZ or not controllable, ignore this event.
        			Log.e("mCamView-LiveVideoActivity", "Camera doesn't support PTZ or not controllable");
        		}
        	}
        	catch (Exception e) {}    		
            return false;
        }
	}
	
}
