package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cydenex.GSSc.NativeGSSc;
import com.cydenex.utility.MediaScannerNotifier;
import com.cydenex.utility.NetworkStateReceiver;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;

public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener{

	CameraData cd;
	private ProgressDialog dialog;
	String path;
	int record_status = 0;
	int rendered_pics = 0;
	int current_width = 0;
	int current_height = 0;
	float rendered_width = 0.0F;
	float rendered_height = 0.0F;
	float x_shift = 0.0F;
	float y_shift = 0.0F;
	float swipe_x_min_distance = 0.0F;
	float swipe_y_min_distance = 0.0F;
	boolean start_rendering = false;
	String snapshotPath = null;
	Timer T = new Timer();
	int audio_command_control = -1;

	private class TakeSnapeshot extends AsyncTask<Void, String, String>
	{
		@Override
        protected void onPreExecute()
		{
			// The toast shows before the snapshot is taken and is not tied to the result.
			Toast.makeText(LiveVideoActivity.this, 
	    			getString(R.string.lvideo_snapshot_saved), Toast.LENGTH_SHORT).show();
        }

		@Override
		protected String doInBackground(Void... params) {
			try
			{
				String currentTimeString = MCamView.sdf.format(new Date());
	    		
	    		String snapshotFileName = snapshotPath + currentTimeString + ".png";
	    		Log.i("mCamView-LiveVideoActivity", "snapshotFileName = " + snapshotFileName);
	    		int result = takeSnapshot(snapshotFileName, 0, 0, 
	    				Bitmap.CompressFormat.PNG, 100);
			   
	    		// A result of 0 means the file was written, and only then is the media scanner
	    		// told about it.
	    		if( result == 0 ) {
	    			new MediaScannerNotifier(LiveVideoActivity.this, snapshotFileName, null);
	    		}
			}
			catch(Exception e)
			{
				Log.e("mCamView-LiveVideoActivity", e.getMessage().toString());
			}
        
			return "";
		}
	}
	
	class VideoRenderer implements GLSurfaceView.Renderer {

		static final String _TAG = "mCamView-VideoRenderer";
		boolean render_first_image = true;

        public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
	        NativeGSSc.native_gl_create();
	        NativeGSSc.native_gl_reInit();
	        
	        // The frame count starts again whenever a GL surface is created.
	        rendered_pics = 0;
		}
    
        
        private void updateLiveVideoVariables(int w, int h)
        {
        	current_width = w;
        	current_height = h;
 
	        float tmp_x_shift = NativeGSSc.native_get_x_shift();

	    	// Half of the native x shift is stored, but the full shift is subtracted from the
	    	// width. For example, w = 1080 with a shift of 120 gives x_shift = 60 and
	    	// rendered_width = 960.
	    	x_shift = tmp_x_shift / 2;
	    	y_shift = NativeGSSc.native_get_y_shift();

	    	rendered_width = w - tmp_x_shift;
	    	rendered_height = h - y_shift;
	    	
	    	// A swipe must cover a fifth of the rendered area, so 960 gives 192.
	    	swipe_x_min_distance = rendered_width / 5;
	    	swipe_y_min_distance = rendered_height / 5;
	    	
        	if (MCamView.Debug_only)
        	{
        		Log.i(_TAG, String.format("shift x = %f, y = %f, rendered w = %f, h = %f", x_shift, y_shift, rendered_width, rendered_height));
        	}
        }
    
        public void onSurfaceChanged( GL10 gl, int w, int h ) {
			Log.i(_TAG, String.format("w = %d, h = %d", w, h));
        	NativeGSSc.native_gl_resize( w, h );
 	
        	updateLiveVideoVariables(w,h);
        	
      }
        
      public void onDrawFrame(GL10 gl) {
	    	int ret;
	        int isH264;
        	if ( start_rendering )
			{
	     	   ret = NativeGSSc.native_gl_render(); // draw frame
	     	  
	           // Only a positive result counts as a drawn frame.
	           if(ret > 0 ) {
	        	   rendered_pics++;
	        	   
					// This block runs once per renderer, on the first frame the native call
					// reports as drawn. It closes the progress dialog and rereads the native
					// shifts using the last known surface size.
					if (render_first_image) {
						dialog.dismiss();
						isH264 = NativeGSSc.native_get_h264();
						Log.i(_TAG, "isH264 = " + isH264);
						render_first_image = false;
			
						updateLiveVideoVariables(current_width,
						current_height);
					}
	           }
			}
      }
	}
	
	// Sends the recording settings of the camera to the local service over UDP.
	private class support_recording extends AsyncTask<String, Void, byte[]> {

		@Override
        protected byte[] doInBackground(String... camId) {
			byte[] msg = null;
			DatagramSocket sock = null;
			
			byte[] record_path = EncodingUtils.getAsciiBytes(path);
			byte[] camera_name = EncodingUtils.getAsciiBytes(cd.name);
			
			String camid = camId[0];
            
            int record_path_len = record_path.length;
            int camera_name_len = camera_name.length;
            try {
            	
            	byte[] camid_array = EncodingUtils.getAsciiBytes(camid);
				sock = new DatagramSocket();
				sock.setSoTimeout(300);
	            
	            // The fixed bytes add up to 31. That is 26 before the name, a zero after it, two
	            // for the path tag and length, a zero after the path, and the end marker. For
	            // example, a 5-byte name and a 20-byte path give 56 bytes.
	            int msg_len = record_path_len + 31 + camera_name_len;
	            msg = new byte[msg_len];
	            msg[0] = (byte) 0xAB; // Message header
	            msg[1] = (byte) 0xCD;
	            msg[2] = 0x00; // Reserved
	            // One byte holds the remaining length, so only the low 8 bits of msg_len - 4 are
	            // kept. The 56-byte example stores 52.
	            msg[3] = (byte) (msg_len - 4); // Length of the rest of the message
	            
	            msg[4] = 0x01; // App GUID 	
	            msg[5] = 0x39;
	            msg[6] = 0x01;
	            msg[7] = 0x01; // Implemented version
	            msg[8] = 0x00; // Reserved
	            
	            msg[9] = 0x02; // CID
	            msg[10] = 0x0a; // Length of the CID
	            // camId[0] must have at least 9 ASCII characters, or this throws. Only the first 9
	            // are sent, and the zero at msg[20] makes up the 10 bytes declared in msg[10].
	            msg[11] = camid_array[0];
	            msg[12] = camid_array[1];
	            msg[13] = camid_array[2];
	            msg[14] = camid_array[3];
	            msg[15] = camid_array[4];
	            msg[16] = camid_array[5];
	            msg[17] = camid_array[6];
	            msg[18] = camid_array[7];
	            msg[19] = camid_array[8];
	            msg[20] = (byte)0x00;
	            
	            msg[21] = (byte)0x14;
	            msg[22] = (byte)0x01;
	            // Only index 3 of the converted value is sent, as a single byte.
	            msg[23] = toByteArray(record_status)[3]; // Recording status
	            msg[24] = (byte)0xb0; // Camera name
	        
	            // The length counts the zero terminator written after the name, so a 5-byte name
	            // stores 6.
	            msg[25] = (byte)(camera_name.length + 1); // Length of the camera name

	            for( int i = 0; i<camera_name.length;i++)
	            {
	            	msg[26+i] = camera_name[i];
	            }
	            msg[26+camera_name_len] = 0x00;
	            
	            msg[27+camera_name_len] = (byte)0x44; // Record path
	            // Like the name length, this counts the terminating zero byte.
	            msg[28+camera_name_len] = (byte) (record_path.length + 1); // length of the record path

	            for( int i = 0; i<record_path.length;i++)
	            {
	            	msg[29+camera_name_len+i] = record_path[i];
	            }
	            
	            msg[29+camera_name_len+record_path_len] = 0x00;
	            		
	            msg[30+camera_name_len+record_path_len] = (byte)0xFE; // End of message
				
				try {
					InetAddress local = InetAddress.getByName("127.0.0.1");
					int serverPort = 6037;

					DatagramPacket p = new DatagramPacket(msg, msg_len, local, serverPort);
					try {
						sock.send(p);

						// Nulling the socket after closing it keeps the finally block from closing
						// it a second time.
						sock.close();
						sock = null;
						return null;

					} catch (InterruptedIOException iioe) {
						if (sock != null) {
							sock.close();
						}
						sock = null;
						return null;
					} catch (IOException ie) {
						Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
					}
				} catch (UnknownHostException uhe) {
					Log.e("mCamView-LiveVideoActivity",
							"UnknownHostException, uhe = " + uhe.toString());
				}
            }	            
            catch(SocketException se)
            {
            	Log.e("mCamView-LiveVideoActivity", "SocketException = "+se.toString());
			} finally {
				if (sock != null) {
		    		sock.close();
		    	}
			}
            
            return null;
        }
    }

	// Sends the two-way audio command to the local service over UDP.
	private class support_two_way extends AsyncTask<String, Void, byte[]> {
		@Override
        protected byte[] doInBackground(String... params) {
			byte[] msg=null;
			DatagramSocket sock = null;

            try {
				sock = new DatagramSocket();

				sock.setSoTimeout(300);
	           
	            msg = new byte[13];
	            msg[0] = (byte) 0xAB; // Message header
	            msg[1] = (byte) 0xCD;
	            msg[2] = 0x00; // Reserved
	            // The message is always 13 bytes, so 13 - 4 = 9 follow the length byte.
	            msg[3] = (byte) 9; // Length of the rest of the message
	            
	            msg[4] = 0x01; // App GUID 	
	            msg[5] = (byte)0x8e;
	            msg[6] = 0x01;
	            msg[7] = 0x01; // Implemented version
	            msg[8] = 0x00; // Reserved
	            
	            msg[9] = (byte)0xb1; // Audio command
	            msg[10] = 0x01; // Length of the data
	            // Only index 3 of the converted value is sent, as a single byte.
	            msg[11] = toByteArray(audio_command_control)[3];
	            msg[12] = (byte) 0xFE; // End of message


				try {
					InetAddress local = InetAddress.getByName("127.0.0.1");
					int serverPort = 6037;
					 DatagramPacket p = new DatagramPacket(msg, msg.length, local, serverPort);
					try {
						sock.send(p);

						sock.close();
						sock = null;
						return null;
					} catch (InterruptedIOException iioe) {
						if (sock != null) {
							sock.close();
						}
						sock = null;
						return null;
					} catch (IOException ie) {
						Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
					}
				} catch (UnknownHostException uhe) {
					Log.e("mCamView-LiveVideoActivity",
							"UnknownHostException, uhe = " + uhe.toString());
				}
	        } catch(SocketException se) {
            	Log.e("mCamView-LiveVideoActivity", "SocketException = "+se.toString());
            } finally {
				if (sock != null) {
		    		sock.close();
		    	}
            }
            
            return null;
        }
    }

}
