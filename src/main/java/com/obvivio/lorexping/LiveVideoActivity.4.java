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
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.WrapMotionEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.util.EncodingUtils;

public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener {

  SeekBar volumeSeekBar;
  SeekBar volumeSeekBar2;
  int vvv;
  
  /**
   * Digital zoom factors indexed by current_zoom_index, which stays within 0..8.
   */
  final static float[] zoomValue ={1, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 5.5f, 6.0f};
  int current_zoom_index = 0;

  Button disconnect;
  LinearLayout portaitbutton;
  RelativeLayout landspacebutton;
  RelativeLayout buttonlayout;
  RelativeLayout SB_layout;
  RelativeLayout landspace_SB_layout;
  
  Bundle bundle;
  Intent intent;
  
  CameraData cd;
  
  int titleBarHeight = 0;
  
  int resultCode = RESULT_OK;
  
  int src_width = 0, src_height = 0;
  
  int optical_pic = 0;
  float rendered_width = 0, rendered_height = 0, x_shift = 0;
  float swipe_x_min_distance = 0.0f, swipe_y_min_distance = 0.0f;

  boolean end = false;
  boolean end_6666 = false;
  boolean video_digital_scaled = false;
  
  private NetworkStateReceiver networkStateReceiver;
  /**
   * Static, so the recording state is shared by every instance of this activity.
   */
  private static boolean isRecording = false;
  
  /* state for determining if current zoom state is in or not */
  boolean previous_zoom_state_in = true;
  /* skips one scale update right after switching from zooming in to zooming out */
  boolean skip_zoom_out_once = false;
  
  LinearLayout connectionInfoLayout = null;
  Handler mHandler = null;
  
  static int minBufferSize = 0;
  static AudioTrack audioPlayer = null;
  static int audio_recvdBytes = 0;
  int audio_command_control = -1;

  GestureDetector gestureDetector;
  
   //Touch mode of the screen: 0 = none, 1 = drag, 2 = zoom
   int mode = 0;  
   
   float oldDist = 1f;
   float down_e1_x = 0.0f, down_e1_y = 0.0f;  
   float e1_x = 0.0f, e1_y = 0.0f, e2_x = 0.0f, e2_y = 0.0f;
   float x_delta = 0.0f, y_delta =0.0f;
   float x_delta_abs = 0.0f, y_delta_abs = 0.0f;
   int direction = 0, OpticalZoom = 0, speed = 0;
   private long pressStartTime;

      @Override
      public boolean onTouchEvent(MotionEvent event)
      {
          WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(event);
              
          switch (wrapEvent.getAction() & MotionEvent.ACTION_MASK)
          {   
              //Below are for single point operation
              case MotionEvent.ACTION_DOWN  :  
            	  pressStartTime = System.currentTimeMillis();
            	  
            	  e1_x = wrapEvent.getX();
            	  e1_y = wrapEvent.getY();
            	  down_e1_x = e1_x;
            	  down_e1_y = e1_y;
            	  
                      // A touch in the top-left 190 x 80 px corner acts as disconnect: the camera
                      // data and source size are returned as the result before the stop request is
                      // sent.
                      if ((e1_x < 190f) && (e1_y < 80.0f))
                      {
                    	  if (disconnect.isClickable()) 
                    		  disconnect.setPressed(true);
                    	  
                    	  bundle= new Bundle();
                    	  intent = new Intent();
                    	  bundle.putSerializable("CameraData", cd);
                    	  bundle.putSerializable("width", src_width);
                    	  bundle.putSerializable("height", src_height);
                    	  intent.putExtras(bundle);
                    	  setResult(resultCode, intent);
                    	  stopConnection();
                      }
                  mode = 1;  //When user touch the screen, start the drag
                  Log.e("mCamView-LiveVideoActivity",String.format("ACTION_DOWN-- e1 = (%f, %f), onFling()", e1_x, e1_y));
                  break;  
                   
              case MotionEvent.ACTION_UP :  //At the time of out screen event   
                  mode = 0;   
                  
                  /* check the orientation status */
                  int orientation = getResources().getConfiguration().orientation;
                  if (  Configuration.ORIENTATION_LANDSCAPE == orientation  )
                  {
                	  long pressDuration = System.currentTimeMillis()-pressStartTime;
                	  /* The threshold of the pressDuration: 200ms can be tuned. 
                	     It can be eliminate noise of the wrong button triggered 
                	     when the user pass the disconnect button quickly.*/
                	  if ((pressDuration < 200) && (e1_x == down_e1_x)) {
                		  //Given up the time when the pressDuration exceeds 200. 
                		  Log.i("mCamView-LiveVideoActivity",String.format("pressDuration = %d", pressDuration));
                    
	                	  if (landspacebutton.getVisibility() == View.VISIBLE)
	               		  {
	                		  landspacebutton.setVisibility(View.INVISIBLE);
	               		  		
	               		  } else {
	               			
		                	  landspacebutton.setVisibility(View.VISIBLE);
	               		  }
                	  }	 
                  }
                  // Digital zoom mode ends only when a touch lifts with the index back at 0.
                  if (video_digital_scaled)
                  {
                      if  (current_zoom_index <= 0 )
                    	  	video_digital_scaled = false;
                  }
                  Log.e("mCamView-LiveVideoActivity",String.format("ACTION_UP-- e1 = (%f, %f); e2 = (%f, %f), onFling()", e1_x, e1_y, e2_x, e2_y));
                  break;  
                   //When it consisted of the bidirectional event for pinch (zooming) full screen ,use ACTION_POINTER_DOWN and ACTION_MOVE 
                  
              case MotionEvent.ACTION_POINTER_DOWN :  
            	  
            	  try {
		  	           oldDist = spacing(wrapEvent);    
            	  }
          	  catch (java.lang.ClassCastException ccex) {
          		 	Log.e("mCamView-LiveVideoActivity","motion event error!!!");
          	  }
                  // Pinch mode starts only when the fingers are more than 10 px apart; if the
                  // lookup fails, oldDist keeps its previous value.
                  if(oldDist > 10f){   
                      mode = 2;   
                      video_digital_scaled = true;
                  }
                  Log.e("mCamView-LiveVideoActivity",String.format("ACTION_POINTER_DOWN-- e1 = (%f, %f), onFling()", e1_x, e1_y));
                  break;
                   
              case MotionEvent.ACTION_POINTER_UP:   
                  mode = 0;
                  Log.e("mCamView-LiveVideoActivity",String.format("ACTION_POINTER_UP-- e1 = (%f, %f), onFling()", e1_x, e1_y));
                  break;  
               //The mode decides whether a move drags or zooms   
              case MotionEvent.ACTION_MOVE :  
            	  // Stays 0 if the pointer lookup fails, which reads as a zoom out in zoom mode.
            	  float newDist = 0.0f;
            	  try {
            		  newDist = spacing(wrapEvent);
            	  }
            	  catch (java.lang.ClassCastException ccex) {
            		  Log.e("mCamView-LiveVideoActivity","motion event error!!!");
            	  }
            	  // Drag panning works only while digitally zoomed; otherwise moves fall through
            	  // to the gesture detector.
            	  if( 1 == mode && video_digital_scaled)   
                  {  
            		  Log.e("mCamView-LiveVideoActivity","titleBarHeight = "+titleBarHeight);
                      
                      // The drag must start inside the rendered video: y within
                      // titleBarHeight..titleBarHeight+rendered_height and x within
                      // x_shift..x_shift+rendered_width. Returning false skips the gesture
                      // detector and the move log.
                      if (e1_y <  titleBarHeight)
                      {
                    	  Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f < titleBarHeight %d, ignore!", e1_y, titleBarHeight));
                    	  return false;
                      }
                      if (e1_y > titleBarHeight + rendered_height)
                      {
                    	  Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f > titleBarHeight %d + rendered_height %f, ignore!", e1_y, titleBarHeight, rendered_height));
                    	  return false;
                      }

                      if (e1_x < x_shift)
                      {
                    	  Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f < x_shift %f, ignore", e1_x, x_shift));
                    	  return false;
                      }
                      
                      if ( e1_x > (x_shift + rendered_width) )
                      {
                    	  Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f > x_shift %f + rendered_width %f, ignore", e1_x, x_shift, rendered_width));
                    	  return false;
                      }
                      
                      e2_x = wrapEvent.getX();
                      e2_y = wrapEvent.getY();
                      
                      
                      x_delta = e2_x - e1_x;
                      y_delta = e2_y - e1_y;
                      
                      
                      x_delta_abs = Math.abs(x_delta);
                      y_delta_abs = Math.abs(y_delta);
                      
                      // A move is dropped only when both axes are under their minimum; one long
                      // axis is enough.
                      if ((x_delta_abs < swipe_x_min_distance) && (y_delta_abs < swipe_y_min_distance))
                      {
                    	  Log.e("mCamView-LiveVideoActivity", "moved distance too small, ignore!");
                          return false;
                      }
                             
                      direction = 5;   // default 
                      speed = 1;
                      
                      if (x_delta_abs >= y_delta_abs)
                      {
	                      // A pan is divided by the current zoom factor: a 60 px drag at index 2
	                      // (2.0) moves 30. The view moves opposite to the finger's sign, along
	                      // the dominant axis only.
	                      float portion = x_delta_abs/zoomValue[current_zoom_index];
	                          if (0.0f < x_delta)
	                          {
	                        	  // left to right 
	                        	  direction = 8;
	                        	  NativeGSSc.native_gl_move(-portion, 0.0f);
	                        	  
	                          }  else {
	                        	  // right to left
	                        	  direction = 9;
	                        	  NativeGSSc.native_gl_move(portion, 0.0f);
	                          }
                      }  else {
	                      float portion = y_delta_abs/zoomValue[current_zoom_index];
	                          if (0.0f < y_delta)
	                          {
	                        	  // up to down 
	                        	  direction = 6;
	                        	  NativeGSSc.native_gl_move(0.0f, -portion);
	                        	  
	                          }  else {
	                        	  // down to up 
	                        	  direction = 7;
	                        	  NativeGSSc.native_gl_move(0.0f, portion );
	                          }
                      }
                    
                      // Moving the start point makes each pan step incremental from the last move
                      // rather than from the original touch.
                      e1_x = e2_x;  
                      e1_y = e2_y; 
                      
                  } else if( 2 == mode )   
                  {   
                   	  		  if (newDist >= oldDist)  // zoom in 
                   	  		  {
                   	  			  // For optical pictures every pinch move sends a camera zoom
                   	  			  // command, with no distance threshold.
                   	  			  if (1 == optical_pic)
                   	  			  {
                   	  				  OpticalZoom = 1;
                   	  				  panTiltZoomCamear(OpticalZoom);
                   	  				  Log.i("mCamView-LiveVideoActivity", "zoom in");
                   	  			  }
                   	  			   
                   	  			else if (30 < (newDist-oldDist))
                   	  			  {
	                   	  			current_zoom_index++;
	                   	  			previous_zoom_state_in = true;
	                   	  			skip_zoom_out_once = false;
	                   	  			
	                      	  	    // zoomValue has nine entries, so the index is clamped to 0..8
	                      	  	    // here and below.
	                      	  	    if (current_zoom_index > 8)
	                      	  	    	current_zoom_index = 8;
	                      	  			
	                      	  		video_digital_scaled = true;
	                      	  			
	                      	  		oldDist = newDist;
                   	  			  }
                   	  			  
                   	  		  }   else {   // zoom out
                   	  			  if (1 == optical_pic)
                   	  			  {
                   	  				  OpticalZoom = 0;
                   	  				  panTiltZoomCamear(OpticalZoom);
                   	  				  Log.i("mCamView-LiveVideoActivity", "zoom out");
                   	  			  }      			   
                   	  			 else if (30 < (oldDist-newDist))
                   	  			  {
	                   	  			  current_zoom_index--;
	                   	  			  skip_zoom_out_once = false;
	                   	  			  // The first zoom-out step after zooming in lowers the index
	                   	  			  // but is not drawn. At index 3 (2.5), closing 30 px gives
	                   	  			  // index 2 with the view still at 2.5; the next 30 px gives
	                   	  			  // index 1 and scales to 1.5.
	                   	  			  if (previous_zoom_state_in)
	                   	  				  skip_zoom_out_once = true;

	                   	  			  previous_zoom_state_in = false;
	                      	  		
	                      	  	  	  	if (current_zoom_index < 0)
	                       	  			{
	                       	  				current_zoom_index = 0;
	                       	  			}
	                      	  		
	                      	  	  		oldDist = newDist;
                   	  			   }

                   	  		  }
  
                   	  		// Also runs on moves below the 30 px step and in optical mode, so the
                   	  		// current digital scale is reapplied on every pinch move unless a skip
                   	  		// is pending.
                   	  		if (!skip_zoom_out_once) 
                   	  			NativeGSSc.native_gl_scale(zoomValue[current_zoom_index] );  
                   	  	} else  {   
                   		  							 // none  
                   		  	e2_x = wrapEvent.getX();
                   		  	e2_y = wrapEvent.getY();                	  
                   	    }  
                  
                  
                  Log.e("mCamView-LiveVideoActivity",String.format("ACTION_MOVE-- e1 = (%f, %f); e2 = (%f, %f), onFling()", e1_x, e1_y, e2_x, e2_y));
                  
                  break;  
                  
              case MotionEvent.ACTION_CANCEL:
            	  Log.e("mCamView-LiveVideoActivity",String.format("ACTION_CANCEL-- e1 = (%f, %f), onFling()", e1_x, e1_y));
            	  break;
              
              case MotionEvent.ACTION_OUTSIDE:
            	  Log.e("mCamView-LiveVideoActivity", "out side===");
            	  break;
              
              default:
            	  break;
                  
          } 
          
          boolean captured = false;
          // While digitally zoomed every touch is consumed here and the gesture detector never
          // sees it.
          if (video_digital_scaled)
        	  captured = true;
          else 
          {
        	  if (gestureDetector.onTouchEvent(event))
        		  captured = true; 
          }
          
          return captured;
          
      } 

      
      
      /** Determine the space between the first two fingers */  
      private float spacing(WrapMotionEvent event) {   
    	  float x = 0.0f, y = 0.0f;
    	  
      	  try {
      		  // With other than two pointers this returns the first pointer's distance from the
      		  // origin; a failed lookup returns 0.
      		  if (2 == event.getPointerCount())
      		  {
		           x = event.getX(0) - event.getX(1);   
		           y = event.getY(0) - event.getY(1);      		  
      		  } else {
      			   x = event.getX(0);
      			   y = event.getY(0);
      		  }
       }
   	   catch (java.lang.ClassCastException ccex) {
  		 	Log.e("mCamView-LiveVideoActivity","motion event error!!!");
   	   }   	  
   	  
          return FloatMath.sqrt(x * x + y * y);   
      }   
  
      
      @Override
      public void onConfigurationChanged(android.content.res.Configuration newConfig)  
      {

     	  Log.i("mCamView-LiveVideoActivity", "onConfigurationChanged");

     	  super.onConfigurationChanged(newConfig);  
          
     	   // Looked up once and reused on later orientation changes.
     	   if (connectionInfoLayout == null)
      	      connectionInfoLayout = (LinearLayout)findViewById(R.id.connectionInfoLayout);
     	   
	       /* Checks the orientation of the screen */  
	       if (  Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation  )
	       {   
	           connectionInfoLayout.setVisibility(View.INVISIBLE);
	         
	           buttonlayout = (RelativeLayout)findViewById(R.id.buttonlayout);
	           buttonlayout.setVisibility(View.GONE);
	           portaitbutton.setVisibility(View.INVISIBLE);
	           landspacebutton.setVisibility(View.VISIBLE);
	           landspace_SB_layout = (RelativeLayout)findViewById(R.id.seekbar2_Layout);
	           // With audio control on, only the landscape volume bar is shown. Otherwise both
	           // bars are hidden unless recording, in which case their visibility is left as it
	           // was.
	           if (audio_command_control == 1) {
	        	   landspace_SB_layout.setVisibility(View.VISIBLE);
	        	   SB_layout.setVisibility(View.INVISIBLE);
	           } else {
	        	   if(isRecording==false){  
	    	           SB_layout.setVisibility(View.INVISIBLE);
	    	           landspace_SB_layout.setVisibility(View.INVISIBLE);
	    	     	       // The bar uses ten steps per volume unit: vvv 5 shows as 50.
	    	     	       volumeSeekBar2.setProgress(vvv*10);
	        	   }
	           }
	       }    
	       else
	       {   
	           connectionInfoLayout.setVisibility(View.VISIBLE);
	           
	           if (audio_command_control == 1) {
	        	   SB_layout.setVisibility(View.VISIBLE);
	        	   landspace_SB_layout.setVisibility(View.INVISIBLE);
		    	       volumeSeekBar.setProgress(vvv*10);
	           } else {
	        	   if(isRecording==false){
			         SB_layout.setVisibility(View.INVISIBLE);
			         landspace_SB_layout.setVisibility(View.INVISIBLE);
	        	   }
	           }
	           
	           buttonlayout = (RelativeLayout)findViewById(R.id.buttonlayout);
	           buttonlayout.setVisibility(View.VISIBLE);
	           portaitbutton.setVisibility(View.VISIBLE);
	           landspacebutton.setVisibility(View.INVISIBLE);
	       }  
      }  
  
      
      
      private void stopConnection()
      {
    	  end_6666  = true;
    	  
	         DatagramSocket socket = null;
	         byte bytes[];
	         byte bytes_to_send[];
	         InetAddress host = null;
	         int port = 0;
	         DatagramPacket datagramPacket;
	         
	         
	         Log.i("mCamView-LiveVideoActivity", "stopConnection");
	         
	         // Stops the periodic connection-info updates before the stop request is sent.
	         if (mHandler != null)
	           	 mHandler.removeCallbacks(mUpdateConnectionInfoTask);
	         
	         try {
	        	
	         socket = new DatagramSocket();
	  		 // Only the first nine ASCII bytes of camId are copied into the packet, so the id must
	  		 // encode to at least nine bytes; a shorter one throws before anything is sent.
	  		 bytes = EncodingUtils.getAsciiBytes(cd.camId);
	  		 // The packet is always 25 bytes; byte 3 holds the length after the first four, 25 - 4
	  		 // = 21.
	  		 bytes_to_send = new byte[25];
	  	    	
	  	         bytes_to_send[0] = (byte)0xAB;
	  	         bytes_to_send[1] = (byte)0xCD;
	  	         
	  	         bytes_to_send[2] = (byte)0;
	  	         bytes_to_send[3] = (byte)(25-4);
	  	         
	  	         bytes_to_send[4] = (byte) 1;
	  	         bytes_to_send[5] = (byte)9;
	  	         bytes_to_send[6] = (byte)1; 
	  	         bytes_to_send[7] = (byte)1;   
	  	    
	  	         bytes_to_send[8] = (byte)0; 
	  	         bytes_to_send[9] = (byte)2; 
	  	         // 1 + 9 = 10.
	  	         bytes_to_send[10] = (byte)(1 + 9); 
	  	         
	  	         bytes_to_send[11] = bytes[0];
	  	         bytes_to_send[12] = bytes[1];
	  	         bytes_to_send[13] = bytes[2];
	  	         bytes_to_send[14] = bytes[3];
	  	         bytes_to_send[15] = bytes[4];
	  	         bytes_to_send[16] = bytes[5];
	  	         bytes_to_send[17] = bytes[6];
	  	         bytes_to_send[18] = bytes[7];
	  	         bytes_to_send[19] = bytes[8];
	  	         
	  	         bytes_to_send[20] = (byte)0;  
	  	         bytes_to_send[21] = (byte)3;
	  	         bytes_to_send[22] = (byte)1;  
	  	         bytes_to_send[23] = (byte)0;  
	  	         bytes_to_send[24] = (byte)0xFE;    // stop 
	        
	        try {
	        	
	        	host = InetAddress.getByName("127.0.0.1");
		           	port =  6037;
		           	
					datagramPacket = new DatagramPacket(bytes_to_send, bytes_to_send.length, host, port);
					try {
						// end is set and native_end runs only after a successful send; if sending
						// fails, neither happens.
						socket.send(datagramPacket);
						
						 end = true;
						
					    socket.close();
					    // Nulling the closed socket keeps the finally block from closing it a
					    // second time.
					    socket = null;
					    
					    Log.i("mCamView-LiveVideoActivity", "Stop request sent!");
					    
					    NativeGSSc.native_end();
					    
					}  catch (IOException ie) {
						Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
					}			
				}  catch (UnknownHostException uhe) {
					Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
				}
	        }  catch (SocketException se) {
		    	 Log.e("mCamView-LiveVideoActivity", "SocketException = " + se.toString() );
		     } finally { 
		    	        if (socket != null) 
		    	        	 socket.close();
		             }
      }   // private void stopConnection()
      
      
      @Override
      protected void onDestroy() {
    	  
    	  if (networkStateReceiver != null) 
  			unregisterReceiver(networkStateReceiver);
      	  
    	  // The flags are set again after the call because stopConnection sets end only when the
    	  // send succeeds.
    	  stopConnection();
    	  
      	  end_6666  = true;
    	  end = true;
    	  Log.i("mCamView-LiveVideoActivity", "onDestroy");
    	  super.onDestroy();
      }
      
      
      public static void create_audio()
  	  {
      	// Fewer than 2304 received bytes selects 8 kHz playback, otherwise 32 kHz;
      	// audio_recvdBytes must be set before this is called.
      	if (audio_recvdBytes < 2304)
       	{ 
      		minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
      		
      		audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                  AudioFormat.CHANNEL_CONFIGURATION_MONO,
                  AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2,
                  AudioTrack.MODE_STREAM);
      		
      		// 700 frames at 8000 Hz is 87.5 ms between position notifications.
      		audioPlayer.setPositionNotificationPeriod(700);
       	}  else {
       		minBufferSize = AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
      		
       		audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 32000,
                   AudioFormat.CHANNEL_CONFIGURATION_MONO,
                   AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2,
                   AudioTrack.MODE_STREAM);		
       		// 280 frames at 32000 Hz is 8.75 ms between position notifications.
       		audioPlayer.setPositionNotificationPeriod(280);
       	}
  	  }
      
}
