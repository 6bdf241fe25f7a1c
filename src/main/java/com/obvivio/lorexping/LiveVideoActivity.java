package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydenex.GSSc.NativeGSSc;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.Snapshot;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener{
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = 2; 
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; 
	
	static final String _TAG = "mCamView-LiveVideoActivity";

  private static final int set_password_dialog = 1;
	private static final int set_auto_upgrade_dialog = 2;
  private static final int CONFIG_YES_NO_MESSAGE = 4;
  private static final int DIALOG_PROGRESS = 5;
	private static final int DIALOG2_KEY = 6;
	private static final int FW_YES_NO_MESSAGE = 3;
		
	public static Activity LiveVideoActivity_2;
	public static String now_play_camID;
	
	boolean change_network_show_disconnect = false;
	
  
  /**
   * Nine zoom factors; zoomMaxLevels is the last valid index, 8.
   */
  final static float[] zoomValue= { 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 5.5f, 6.0f };
	final static int zoomMaxLevels = 8;
  int record_status = 0;
	int volume;
	int vvv;
	int check_push;
	int rs485_enabled;
	int status;
  int current_zoom_index = 0;
  int rendered_pics = 0;
  int current_width = 0;
  int current_height = 0;
  int current_sessionID = 0;
  int fps = 0;
	int kbps = 0;
  int prev_rendered_pics = 0;	
  int modelID = -1;
	int ptz_controllable = -1;
	int ptz_supported_level = 0;
	int titleBarHeight = 0;
	int play_time_ms = 0;
	int i_mute_value;
	int resultCode = -1;
	int src_width = 0;
	int src_height = 0;
	int optical_pic = 0;
	int config_open = 0;
	int cd_firmware = 0;
	int cd_config_version = 0;
	int gen_config_version = 0;
	int gen_firmware = 0;
	int current_temperature = -1;
	int temperature_type = -1;
	int temperature_alarm = 0;
	int mute_status = -1;
	int buffer_status = 1;
	
	float rendered_width = 0;
	float rendered_height = 0;
	float x_shift = 0; 
	float y_shift = 0; 
	float swipe_x_min_distance = 0;
	float swipe_y_min_distance = 0;
	static int sessionID = 0;
	
	boolean start_rendering = false;
	boolean update_ptz_info = false;
	boolean resolution_updated = false;
	boolean end = false;
	boolean end_6666 = false;
	boolean landscape = false;
  boolean checkPtzStatusAgagin = false;
	boolean external_storage_available = false;
	boolean video_digital_scaled = false;
	boolean previous_zoom_state_in = true;
	boolean skip_zoom_out_once = false;
	boolean audioPlayStarted = false;
	boolean mute = false;
	boolean upgrade_syn = false;
	boolean support_temperature = false;
	boolean support_alarm_two_way = false;
	boolean show_buffer_progress = true;
	boolean push;
	boolean record_close_status = false;
	boolean play_music_file = false; 
	boolean support_http_auto_upgrade = false;
	boolean use_http_auto_upgrade = false;
	
	int upgrade_responseCode;
	int use_auto_upgrade;
	int upgrade_failedReason = -1;
	
	static final int FPS_UPDATE_TIME = 2;
	static final int FPS_UPDATE_TIME_MS = 1000;
	String path;
	String snapshotPath = null;
	String new_IPCPW = null;
	String account_L = null;
	String pw_L = null;
	String new_IPCPW_confirm = null;
	String push_play_status;
	String nat_info;
	String db_path;

	Intent intent;
	Bundle bundle;	
	RelativeLayout buttonlayout;
	RelativeLayout landspacebutton;
	LinearLayout portaitbutton;
	RelativeLayout SB_layout;
	RelativeLayout landspace_SB_layout;
	CameraData cd;
	
	ImageView iv;
	ImageView iv2;
	ImageView imute;
	ImageView imute2;
	ImageView iz;
	ImageView iz2;
	ImageView irecord;
	ImageView irecord2;
	ImageView imic;
	ImageView imic2;
	ImageView ialarm;
	ImageView ialarm2;
	
	GLSurfaceView  mGLView = null;
	VideoRenderer mRenderer = null;
	
	MsgDialog md;
	ProgressDialog mDialog2;
	
	LinearLayout connectionInfoLayout = null;
	TextView video_fps = null;
	
	String[] Admin_data = new String[2];
	String title;
	String cd_clientModelID;
	String gen_clientModeID;
	
	Handler gen_handler;
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	TextView camname;
	int audio_supported_state = -1;
	Handler mHandler = null;
	Handler mmHandler = null;
	Handler mmmHandler = null;
	BroadcastReceiver liveReceiver = null;
  Timer T = new Timer();
	ImageView anim_pan_tilt;
	AudioManager audioManager;
  TextView debug_nat;
  Button disconnect;
  Button landsapce_disconnect;
	private int bufferSize = 0;	
	
	int audio_command_control = -1;
	int button_status = 1;
  int recorder_status = -1;

	byte [] test_data = new byte [800];
	
	SeekBar volumeSeekBar; 
	SeekBar volumeSeekBar2; 
	
  private static AudioRecord recorder = null;
  private static Thread recordingThread = null;
  private static boolean isRecording = false;
  static int minBufferSize = 0;
  static int audio_recvdBytes = 0;
  
  static AudioTrack audioPlayer = null;	
	private ProgressDialog dialog;
	int percentage;
	boolean volumeSeekBarBeingAdjusted = false;
	boolean mute_open = false;
	int reconnect_count = 0;
  Queue<Long> aduio_ptsms_Q = new LinkedList<Long>( );
  int resend_set_default_pw = 2;
  boolean show_change_pw = false;
  boolean show_disconnect_dialog = false;
	DatagramSocket socket_6666 = null;
	boolean is_upgrade = false;

	int mode = 0;
	float oldDist = 1.0f;
	float down_e1_x = 0;
	float down_e1_y = 0;
	float e1_x = 0;
	float e1_y = 0;
	float e2_x = 0;
	float e2_y = 0;
	float x_delta = 0;
	float y_delta = 0;
	float x_delta_abs = 0;
	float y_delta_abs = 0;
	int direction = 0;
	int OpticalZoom = 0;
	int speed = 0;
	float oneThirdOf_renderedWidth = 0;
	float oneThirdOf_renderedHeight = 0;
	int f_size = 0;
	int lastAudioSupportedState = -1;

	private long pressStartTime;

	private static final int MAX_CLICK_DISTANCE = 15;
	private static final int MAX_PROGRESS = 100;

	static final int PTZ_NONE = 0;
	static final int PT_ONLY = 1;
	static final int PTZ_ALL = 2;

	private int mProgress;
	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler;
	private NetworkStateReceiver networkStateReceiver;
	
	// Periodic task that refreshes the connection info shown on screen.
	private Runnable mUpdateConnectionInfoTask = new Runnable() {
		@Override
		public void run() {

			// Returning here also skips the repost at the bottom, which is what stops the loop.
			if (end) return;  //If true, no display data.
			
			play_time_ms++;
			// The first tick has no earlier sample, so fps comes from the local frame count; after
			// that the native jitter figure is used.
			if(  prev_rendered_pics > 0 ) {
				fps = NativeGSSc.native_get_jitter_debug_fps();
			} else {
				// The count is halved by FPS_UPDATE_TIME, e.g. 30 rendered pictures gives 15 fps.
				fps = rendered_pics / FPS_UPDATE_TIME;
			}
			
			if( fps < 0 )
				fps = 0;
			
			
			if(1 == audio_supported_state) {
				// f_size is shifted right by 7 (divided by 128) and halved, e.g. 32000 gives 250
				// then 125; it is cleared so each tick counts only new audio bytes.
				kbps = (f_size>>7) / FPS_UPDATE_TIME;
				f_size=0;
			}
			if (lastAudioSupportedState != audio_supported_state) {
				lastAudioSupportedState = audio_supported_state;
				if (audio_supported_state != 0) {					
					if( 1 == audio_supported_state ) {
						kbps = f_size>>8;
						f_size=0;
					}
				}
			}
				
			
			// Resolution is read once, only after frames are arriving, since the native size is
			// not known before the stream decodes.
			if( !resolution_updated && fps > 0 ) {
			  src_width = NativeGSSc.native_get_width();
		    src_height = NativeGSSc.native_get_height();
		    TextView tv = (TextView) findViewById(R.id.resolution_liveVideo);
		    tv.setText( getString(R.string.resolution) + " : " + src_width + " x " + src_height );
				resolution_updated = true;
			}

			TextView temp_tv = (TextView) findViewById(R.id.TemperatureSupport_liveVideo);

			if (support_temperature) {

				if (temperature_alarm != 0) {
					temp_tv.setTextColor(getResources().getColor(R.color.red));
				} else {
					temp_tv.setTextColor(getResources().getColor(R.color.white));
				}
				String temp_show;

				if(temperature_type == 0)
				temp_show = String.valueOf(current_temperature) + getResources().getString(R.string.c);
				else
					temp_show = String.valueOf(current_temperature) + getResources().getString(R.string.f);
				
				temp_tv.setText(getString(R.string.current_temperature) + " : " + temp_show);

			} else {
				temp_tv.setText(getString(R.string.temperature) + " : " + getString(R.string.lvideo_not_supported));
			}
			
			// While the model is unknown, this asks for the camera's status and copies any nonzero
			// model_id found for the same camId in MCamView.camDataArray, again on every tick
			// until it is set.
			if ( cd.model_id <= 0) {
				sendCheckOneCamIDsOnlineStatusRequst(cd.camId);
				for(int c=0; c < MCamView.camDataArray.size(); c++) {
					if (MCamView.camDataArray.get(c).camId.equals(cd.camId)) {
						int check_modelID = Integer.valueOf(MCamView.camDataArray.get(c).model_id);
						if (check_modelID != 0) {
							cd.model_id = check_modelID;
						}
					}
				}
				Log.i(_TAG,"check_modelID =" +cd.model_id);
			}
			// The support_alarm_two_way flag makes this visibility switch happen only once; the
			// zoom icons are hidden in favour of mic and alarm.
			if (support_alarm_two_way == false && (cd.support_speaker == 1 || cd.model_id == 23 || cd.model_id == 24 || cd.model_id == 131 || cd.model_id == 151 || cd.model_id == 132 || cd.model_id == 141 || cd.model_id == 142 || cd.model_id == 111 || cd.model_id == 112 || cd.model_id == 110)) {
				
				imic.setVisibility(View.VISIBLE);
				ialarm.setVisibility(View.VISIBLE);
				iz.setVisibility(View.GONE);
				imic2.setVisibility(View.VISIBLE);
				ialarm2.setVisibility(View.VISIBLE);
				iz2.setVisibility(View.GONE);
				support_alarm_two_way = true;
			}

			
			//update ptz info
			if(update_ptz_info) {
				// The PTZ result is used once; clearing checkPtzStatusAgagin also ends the retry
				// below.
				update_ptz_info = false;
        checkPtzStatusAgagin = false;
				TextView tv = (TextView) findViewById(R.id.panTiltSupport_liveVideo);
				if( PT_ONLY == ptz_supported_level ) {
					if( 1 == ptz_controllable ) {
						tv.setText( getString(R.string.pan_tilt) + " : " + getString(R.string.yes));
					} else {
						tv.setText( getString(R.string.pan_tilt) + " : " + getString(R.string.no));						
					}
				} else if( PTZ_ALL == ptz_supported_level ) {
					if( 1 == ptz_controllable ) {
						tv.setText( getString(R.string.pan_tilt_zoom) + " : " + getString(R.string.yes));
						iz.setVisibility(View.VISIBLE);
						iz2.setVisibility(View.VISIBLE);
						if(1 == rs485_enabled) {
							iz.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_selected));
							iz2.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_selected));
						}
					} else {
						tv.setText( getString(R.string.pan_tilt_zoom) + " : " + getString(R.string.no));						
					}
				}
			}
			
			
			
      // Without a PTZ reply, the request is sent again on every tick.
      if (checkPtzStatusAgagin) {
        Log.i(_TAG, "CheckPtzStatus 3s now!");
        checkPtzStatus();
      }
			
			// Saved after the fps step, so from the next tick on the native fps is used.
			prev_rendered_pics = rendered_pics;
			video_fps.setText( String.format("%s / %s" + " : %d fps / %d kbps", getString(R.string.video), getString(R.string.audio), fps, kbps));
			
			buffer_status = NativeGSSc.native_get_jitter_decode_status();
			
			// Once dismissed, the loading dialog is shown again only on the tick where the
			// countdown hits zero, about five ticks later, and only if the decoder reports
			// buffering or video has stopped while audio still flows.
			if (show_buffer_progress) {
	      if( dialog.isShowing() ) {
	        if (buffer_status == 0 && rendered_pics != 0 && (fps != 0 || kbps != 0) ) {
	          dialog.dismiss();
	          no_data_count = 5;
	        }
	      }else{
	        no_data_count--;
					// Showing a dialog on a finishing activity would fail in the window manager.
					if( no_data_count == 0 && (1==buffer_status || (fps == 0 && kbps != 0 )) && !LiveVideoActivity_2.isFinishing()) {
	          dialog.setMessage(getString(R.string.lvideo_loadingVideo));
	          dialog.show();
	          no_data_count = 5;
	        }
	      }
			}
				
			mHandler.postDelayed(mUpdateConnectionInfoTask,
					 FPS_UPDATE_TIME_MS);
		}
	};
	/**
	 * Ticks to wait after dismissal before the loading dialog may reappear.
	 */
	int no_data_count = 5; 
	
	
	
	
	
	private int takeSnapshot(String dstPath, int dstWidth, int dstHeight,
			Bitmap.CompressFormat format, int quality) {
		if( src_width == 0 || src_height == 0 ) {
			src_width = NativeGSSc.native_get_width();
			src_height = NativeGSSc.native_get_height();
		}
		if( src_width != 0 && src_height != 0 ) {
			// A zero target size means the snapshot keeps the source resolution.
			if( dstWidth == 0 || dstHeight == 0 ) {
				dstWidth = src_width;
				dstHeight = src_height;
			}
      // The frame is first dumped as raw RGB565 to this file, then converted to the requested
      // format.
      String picPath = cd.path + "/pic.rgb565"; 
			int rgb565_pic_size = NativeGSSc.saveRGB565ToDisk(picPath);
			if( rgb565_pic_size > 0 ) {
				Snapshot.RGB565ToImage(
						picPath,
						src_width, src_height, rgb565_pic_size,
						dstPath,
						dstWidth, dstHeight,
						format, quality);
				return 0;
			}
			return -2;
		}
		return -1;
	}
	
  
 
  @Override
  public void onBackPressed() {
		// Back is ignored while record_close_status is set.
		if (record_close_status == true)
			return;
		if ( button_status == 0 ){
			// Set before the task starts so it sends the "off" command and two-way audio is closed
			// before leaving.
			audio_command_control = 0;
			String camId = cd.camId;
			new support_two_way().execute(camId);
		}
		if ( 1 == record_status ) {
			// Cleared before the task runs, so the recording task sees recording as stopped.
			record_status = 0;
			String camId  = cd.camId;
			
			path = getFileStreamPath(camId).toString();
			new support_recording().execute(camId);
		}
    stopRecording();
		bundle = new Bundle();
		intent = new Intent();
	
		// setResult has to come before super.onBackPressed, which finishes the activity and sends
		// this result to the caller.
		bundle.putSerializable("CameraData", cd);
		bundle.putSerializable("width", src_width);
		bundle.putSerializable("height", src_height);
		intent.putExtras(bundle);	  
		setResult(resultCode, intent);	
		stopConnection();
		if ( push_play_status != null && push_play_status.equals("open") ) {
			end_6666 = true;
      end = true;
			Log.e(_TAG , "Screen turns ON!");
		}
		if ( gen_handler != null ) {
    	gen_handler.removeCallbacksAndMessages(null);
		}
		 
		try {
			if(audioPlayer!=null) {
				audioPlayer.flush();
				audioPlayer.stop();     
				audioPlayer.release();
				audioPlayer = null;
			}
			// Closed first, then disconnected if it is still connected; any exception is only
			// logged so that leaving still goes ahead.
			if ( socket_6666 != null ) {
				if ( !socket_6666.isClosed() ) {
					socket_6666.close();
				}
				if ( socket_6666.isConnected() ) {
					socket_6666.disconnect();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		socket_6666 = null;
		super.onBackPressed();
		Log.i(_TAG, "onBackPressed");
  }
	
	
	
	/**
	 * The first int of the file is only logged; the rest is sent in 800-byte blocks, 90 ms apart,
	 * to pace playback. Any failure is logged and swallowed.
	 */
	public void read_mulaw()throws IOException{
		Log.i(_TAG,"read_mulaw");//read mulaw data from a file and write it as test audio
		try {
			InputStream is = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/aaa.wav");
			DataInputStream dis = new DataInputStream(is);
			Log.i(_TAG,"file len = " +  dis.readInt());
			
			while( dis.read(test_data, 0, 800) > 0 ) {			
				testWriteAudioData(test_data);
				SystemClock.sleep(90);
			}
			Log.i(_TAG,"file end = " +  dis.available());
			dis.close();
		}catch(Throwable t) {
			Log.e("AudioTrack", "Playback Failed");
		}	
		
	}
	
	
	
}
