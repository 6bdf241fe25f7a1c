package com.obvivio.lorexping;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cydenex.GSSc.NativeGSSc;
import com.cydenex.utility.WrapMotionEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.util.EncodingUtils;

public class oldLiveVideoActivity extends Activity {
    
    static final float zoomValue[] = {1.0f, 1.5f ,2.0f ,2.5f ,3.0f ,3.5f ,4.0f ,5.5f ,6.0f};
    static int minBufferSize = 0;
	static AudioTrack audioPlayer = null;
    static int audio_recvdBytes = 0;
    int current_zoom_index = 0;    
    int titleBarHeight = 0;
    
	int resultCode = RESULT_OK;  //if press the disconnect button it will be use
    Button disconnect;
	CameraData cd;
    Intent intent;
	Bundle bundle;
	GestureDetector gestureDetector;
	
	int src_width  = 0;
	int src_height = 0;

    //zoom in / out between optical and digital
	int optical_pic = 0;
	//digital zoom
	// touch screen related
	int mode;
	float oldDist;
	float e1_x, e1_y, e2_x, e2_y, x_delta, y_delta;
	float x_delta_abs, y_delta_abs;
	float rendered_width=0.0f, rendered_height=0.0f, x_shift=0.0f;	
	float swipe_x_min_distance = 0.0f, swipe_y_min_distance= 0.0f;
	int direction, speed;
	int OpticalZoom;
	
	boolean end = false;
	boolean video_digital_scaled = false;
	boolean previous_zoom_state_in = true;
	boolean skip_zoom_out_once = false;	

	LinearLayout connectionInfoLayout = null;
	
	RelativeLayout SB_layout;
    SeekBar volumeSeekBar ;
    RelativeLayout buttonlayout;
    LinearLayout portaitbutton;
    RelativeLayout landspacebutton;
    
    Handler mHandler = null;
    private Runnable mUpdateConnectionInfoTask;
    
    int vvv;
    int audio_command_control = -1;
    

	@Override
	public boolean onTouchEvent(MotionEvent rawEvent) {
        WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // Digital Zoom (Pinch)
			case MotionEvent.ACTION_POINTER_DOWN:
				try {
					oldDist = spacing(event);
				} catch (ClassCastException cce) {
					Log.e("mCamView-LiveVideoActivity","motion event error!!!");
				}
				// A spread of 10 px or less does not enter pinch mode. mode is 1 for pan, 2 for
				// pinch and 0 for none.
				if (oldDist > 10f) {
					mode = 2;
					// Enter digital zoom mode
					video_digital_scaled = true;
				}
				Log.e("mCamView-LiveVideoActivity", String.format("ACTION_POINTER_DOWN-- e1 = (%f, %f), onFling()", e1_x, e1_y));
				break;

			case MotionEvent.ACTION_POINTER_UP:
				mode = 0;
				Log.e("mCamView-LiveVideoActivity", String.format("ACTION_POINTER_UP-- e1 = (%f, %f), onFling()", e1_x, e1_y));
				break;
			
			case MotionEvent.ACTION_OUTSIDE:
				Log.e("mCamView-LiveVideoActivity", "out side===");
				break;               
        // Digital Panning
				
			case MotionEvent.ACTION_DOWN:
				e1_x = event.getX(); e1_y = event.getY();
				
				// The top-left 190x80 area acts as the disconnect button. The result is set before
				// stopConnection so the caller gets CameraData and the source size.
				if(e1_x < 190 && e1_y < 80)
				{
					if(disconnect.isClickable())
					{
						disconnect.setPressed(true);
					}
					bundle = new Bundle();
					intent = new Intent();
					bundle.putSerializable("CameraData", cd);
					bundle.putSerializable("width", src_width);
					bundle.putSerializable("height", src_height);
					intent.putExtras(bundle);
					setResult(resultCode, intent);
					
					stopConnection();
					
				}
				mode = 1;
				Log.e("mCamView-LiveVideoActivity", String.format("ACTION_DOWN-- e1 = (%f, %f), onFling()", e1_x, e1_y));
				break;

			case MotionEvent.ACTION_UP: {				
				// Digital scaling ends only once the zoom is back at index 0, so taps while zoomed
				// never reach the gesture detector.
				if ((video_digital_scaled) && (current_zoom_index <= 0))
					video_digital_scaled = false;
				
				mode = 0;
				Log.e("mCamView-LiveVideoActivity", String.format("ACTION_UP-- e1 = (%f, %f); e2 = (%f, %f), onFling()", e1_x, e1_y, e2_x, e2_y));
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float newDist = 0.0f;
				try {
					newDist = spacing(event);
				} catch (ClassCastException cce) {
					Log.e("mCamView-LiveVideoActivity","motion event error!!!");
				}
				if ((1 == mode)&&(video_digital_scaled)) {
					Log.e("mCamView-LiveVideoActivity", "titleBarHeight = " + titleBarHeight);
					// Panning only starts from a touch-down inside the rendered video, offset by
					// titleBarHeight and x_shift. Returning false here also skips the gesture
					// detector.
					if ( e1_y < titleBarHeight) {
						Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f < titleBarHeight %d, ignore!", e1_y, titleBarHeight));
						return false;
					}	
					if ( e1_y > (rendered_height + titleBarHeight) ) {
						Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f > titleBarHeight %d + rendered_height %f, ignore!", e1_y, titleBarHeight, rendered_height));
						return false;
					}	
					
					if ( e1_x < x_shift) {
						Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f < x_shift %f, ignore", e1_x, x_shift));
						return false;
					}
					
					if ( e1_x > (rendered_width + x_shift) ) {
						Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f > x_shift %f + rendered_width %f, ignore", e1_x, x_shift, rendered_width));
						return false;
					}
					
					e2_x = event.getX(); e2_y = event.getY();
					x_delta = e2_x - e1_x; y_delta = e2_y - e1_y;					
					x_delta_abs = Math.abs(x_delta);
					y_delta_abs = Math.abs(y_delta);
										
					if ((x_delta_abs < swipe_x_min_distance) && (y_delta_abs < swipe_y_min_distance)) {
						Log.e("mCamView-LiveVideoActivity", "moved distance too small, ignore!");	
						return false;
					}
					else {
						direction = 5; speed = 1;
						
						if (x_delta_abs >= y_delta_abs) {
							// The finger distance is divided by the zoom factor so panning tracks
							// the image. A 60 px drag at index 2 (2.0x) moves 30. Moving the
							// finger right sends a negative x.
							float movement = x_delta_abs/zoomValue[current_zoom_index];
							if (0 < x_delta) {
								direction = 8;
								NativeGSSc.native_gl_move(-movement, 0);
							}
							else
							{
								direction = 9;
								NativeGSSc.native_gl_move(movement, 0);
							}
						}
						else
						{
							float movement = y_delta_abs/zoomValue[current_zoom_index];
							if (0 < y_delta) {
								direction = 6;
								NativeGSSc.native_gl_move(0, -movement);
							}
							else
							{
								direction = 7;
								NativeGSSc.native_gl_move(0, movement);
							}
						}
						
						// Move the anchor to the current point so the next move is measured from
						// here, not from the touch-down point.
						e1_x = e2_x; 
						e1_y = e2_y;
					}
				} 
				else if (2 == mode) {
					if (newDist >= oldDist) {   //digtal and optical zoom in operation
						// In optical mode every move event sends a PTZ command, with no 30 px
						// threshold.
						if (1 == optical_pic) {
							OpticalZoom = 1;
							panTiltZoomCamear(OpticalZoom);
							Log.i("mCamView-LiveVideoActivity", "zoom in");
						} 
						else 
						{
							float delta_Dist = newDist - oldDist;
							
							if (delta_Dist > 30f) {
								current_zoom_index++;
								previous_zoom_state_in = true;						
								skip_zoom_out_once = false;
								
								// Clamp to the last index of zoomValue, which has 9 entries.
								if (current_zoom_index > 8)
								{
									current_zoom_index = 8;
								}
								
								video_digital_scaled = true;
				
								// Rebase so each further 30 px of spread gives one more step. For
								// example, a spread from 100 to 135 steps once, and the next step
								// needs more than 165.
								oldDist = newDist;
							} 
						}
					} 
					else {  //digtal and optical zoom out operation
						if (1 == optical_pic) {
							OpticalZoom = 0;
							panTiltZoomCamear(OpticalZoom);
							Log.i("mCamView-LiveVideoActivity", "zoom out");
						} 
						else 
						{
							float delta_Dist = oldDist - newDist;
							
							if (delta_Dist > 30f) {
								current_zoom_index--;
								skip_zoom_out_once = false;
								
								// The first zoom-out step right after a zoom-in leaves the GL
								// scale unchanged. The flag then also blocks native_gl_scale on
								// smaller moves until the next step of more than 30 px clears it.
								if (true == previous_zoom_state_in)
								{
									skip_zoom_out_once = true;
								}
								previous_zoom_state_in = false;	
								
								if (current_zoom_index < 0)
								{
									current_zoom_index = 0;
								}
								
								oldDist = newDist;
							} 	
						}
					}					
					// This runs on every pinch move, not only on a step. Without a step it
					// reapplies the current factor.
					if (!skip_zoom_out_once) {
						NativeGSSc.native_gl_scale(zoomValue[current_zoom_index]);
					}
				} 
				else {
					e2_x = event.getX(); e2_y = event.getY();
				}
				
				Log.e("mCamView-LiveVideoActivity", String.format("ACTION_MOVE-- e1 = (%f, %f); e2 = (%f, %f), onFling()", e1_x, e1_y, e2_x, e2_y));
				break;
			}
		}		
		    
		
		boolean retVal = true;

		// While the video is digitally scaled, the gesture detector sees no events, so its
		// gestures cannot fire over panning or pinching.
		if (!video_digital_scaled) {
			retVal = gestureDetector.onTouchEvent(rawEvent);
		}

		return retVal;
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(WrapMotionEvent event) {
		float x = 0.0f;
		float y = 0.0f;
		
		try {				
			// With two pointers this is the distance between them. Otherwise it is the first
			// pointer's distance from the origin. For example, (100,100) and (130,140) give
			// sqrt(900+1600) = 50.
			if (2 == event.getPointerCount()) {
				x = event.getX(0) - event.getX(1);
				y = event.getY(0) - event.getY(1);
			}
			else {
				x = event.getX(0);
				y = event.getY(0);
			}
		} catch (ClassCastException cce) {
			Log.e("mCamView-LiveVideoActivity","motion event error!!!");
		}
		
		return FloatMath.sqrt(x * x + y * y);
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("mCamView-LiveVideoActivity","onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		
		//Checks the orientation of the screen  
	    if (connectionInfoLayout == null)
	    	connectionInfoLayout = (LinearLayout) findViewById(R.id.connectionInfoLayout);
	    // SB_layout, portaitbutton, landspacebutton and volumeSeekBar must already be assigned
	    // before a rotation arrives. Only connectionInfoLayout is looked up lazily.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			connectionInfoLayout.setVisibility(View.INVISIBLE);
			
			buttonlayout = (RelativeLayout) findViewById(R.id.buttonlayout);
			buttonlayout.setVisibility(RelativeLayout.GONE);
			
			SB_layout.setVisibility(View.INVISIBLE);
			
			portaitbutton.setVisibility(View.INVISIBLE);
			landspacebutton.setVisibility(View.VISIBLE);
	    }  
	    else {
			connectionInfoLayout.setVisibility(View.VISIBLE);
			if (audio_command_control != 1)
				SB_layout.setVisibility(View.INVISIBLE);
			else
			{
				SB_layout.setVisibility(View.VISIBLE);
				// The volume seek bar scale is ten times vvv.
				volumeSeekBar.setProgress(vvv*10);
			}
			RelativeLayout buttonlayout = (RelativeLayout) findViewById(R.id.buttonlayout);
			buttonlayout.setVisibility(RelativeLayout.VISIBLE);
			
			portaitbutton.setVisibility(View.VISIBLE);
			landspacebutton.setVisibility(View.INVISIBLE);
	    }
	}
	
	 private void stopConnection() {
		 Log.i("mCamView-LiveVideoActivity","stopConnection");
		// Cancel the pending connection-info updates first so they do not run after teardown.
		if(mHandler != null) {
			mHandler.removeCallbacks(mUpdateConnectionInfoTask);
		}
		
		 DatagramPacket txPkt = null;
		 DatagramSocket txSocket = null;
	
		int pseudoDataLen = 3;
		int stopPktLen = 25;
	
		try {
			txSocket = new DatagramSocket();
			byte[] stopPktData = new byte[stopPktLen];
	
			// camId must encode to at least nine ASCII bytes, because indexes 0 to 8 are copied
			// below. A shorter id throws ArrayIndexOutOfBoundsException, which none of the catches
			// here handle.
			byte[] camIdData = EncodingUtils.getAsciiBytes(cd.camId);
	
			stopPktData[0] = (byte) 0xAB;
			stopPktData[1] = (byte) 0xCD;
	
			// Packet Length
			stopPktData[2] = (byte) 0x00;
			// Length counts the bytes after this four-byte header: 25 total minus 4 gives 21.
			stopPktData[3] = (byte) 21;
	
			// STOP Command
			stopPktData[4] = (byte) 0x01; // Class = Command
			stopPktData[5] = (byte) 0x09; // Opcode = STOP
			stopPktData[6] = (byte) 0x01; // CSeq
			stopPktData[7] = (byte) 0x01; // CSeq
	
			// Camera ID
			stopPktData[8] = (byte) 0x00; // Length
			stopPktData[9] = (byte) 0x02; // Length
			stopPktData[10] = (byte) 0x0A; // Type
			stopPktData[11] = camIdData[0]; // Value
			stopPktData[12] = camIdData[1]; // Value
			stopPktData[13] = camIdData[2]; // Value
			stopPktData[14] = camIdData[3]; // Value
			stopPktData[15] = camIdData[4]; // Value
			stopPktData[16] = camIdData[5]; // Value
			stopPktData[17] = camIdData[6]; // Value
			stopPktData[18] = camIdData[7]; // Value
			stopPktData[19] = camIdData[8]; // Value
	
			// Pseudo Payload
			stopPktData[20] = (byte) 0x00; // Length
			// Payload length is 3, covering bytes 22 to 24 that follow.
			stopPktData[21] = (byte) pseudoDataLen;
			stopPktData[22] = (byte) 0x01; // Length
			stopPktData[23] = (byte) 0x00; // Value
			stopPktData[24] = (byte) 0xFE; // Value
			
			try {
				// IP and Port
				final InetAddress txAddress = (InetAddress) InetAddress.getByName("127.0.0.1");
				final int port = 6037;
	
				txPkt = new DatagramPacket(stopPktData, stopPktLen, txAddress, port);
				
				txSocket.send(txPkt);
				txSocket.close();
				txSocket = null;
	
				Log.i("mCamView-LiveVideoActivity", "Stop request sent!");
				
				// The native side is ended only after the stop packet was sent. If send throws,
				// native_end is skipped and the finally block closes the socket.
				NativeGSSc.native_end();
				
			} catch (UnknownHostException uhe) {
				Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
			} catch (IOException ie) {
				Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
			}		
	
		} catch (SocketException se) {
			Log.e("mCamView-LiveVideoActivity", "SocketException = " + se.toString());
		} finally {
			if (null != txSocket) {
				txSocket.close();
			}
		}	
	}

	 
	 
	@Override
	protected void onDestroy()
	{
		end = true;	
		 Log.i("mCamView-LiveVideoActivity","onDestroy");
		super.onDestroy();
	}
 
	public static void create_audio ( )
	{
		// A 1600-byte receive selects 8000 Hz; any other size selects 32000 Hz. Both are mono
		// 16-bit.
		if(audio_recvdBytes == 1600)
		{
			
		    minBufferSize = AudioTrack.getMinBufferSize(8000,
		                AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                AudioFormat.ENCODING_PCM_16BIT);
		    audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 
		                                       8000,
		                                       AudioFormat.CHANNEL_CONFIGURATION_MONO,  
		                                       AudioFormat.ENCODING_PCM_16BIT, 
		                                       minBufferSize<<2, 
		                                       AudioTrack.MODE_STREAM);	
		}
		else
		{
			
			minBufferSize = AudioTrack.getMinBufferSize(32000,
			                AudioFormat.CHANNEL_CONFIGURATION_MONO,
			                AudioFormat.ENCODING_PCM_16BIT);
			audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 
			                                       32000,
			                                       AudioFormat.CHANNEL_CONFIGURATION_MONO,  
			                                       AudioFormat.ENCODING_PCM_16BIT, 
			                                       minBufferSize<<2, 
			                                       AudioTrack.MODE_STREAM);	
		}
	}	
	

	

}
