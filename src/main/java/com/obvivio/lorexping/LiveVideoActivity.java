package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.cydenex.GSSc.NativeGSSc;
import com.cydenex.utility.ByteArrayList;
import com.cydenex.utility.MediaScannerNotifier;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.Snapshot;
import com.cydenex.utility.Utility;
import com.cydenex.utility.WrapMotionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.apache.http.util.EncodingUtils;

public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener{
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO; 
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
	int volume_level;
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
  private static volatile boolean isRecording = false;
  static int minBufferSize = 0;
  static int audio_recvdBytes = 0;
  
  static AudioTrack audioPlayer = null;	
	private ProgressDialog dialog;
	int percentage;
	boolean volumeSeekBarBeingAdjusted = false;
	boolean mute_open = false;
	int reconnect_count = 0;
  Queue<Long> aduio_ptsms_Q = new ConcurrentLinkedQueue<Long>( );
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
						int check_modelID = MCamView.camDataArray.get(c).model_id;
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
			
			// Once dismissed, the loading dialog is shown again only once the countdown has hit
			// zero, about five ticks later, and only if the decoder reports buffering or video has
			// stopped while audio still flows.
			if (show_buffer_progress) {
	      if( dialog.isShowing() ) {
	        if (buffer_status == 0 && rendered_pics != 0 && (fps != 0 || kbps != 0) ) {
	          dialog.dismiss();
	          no_data_count = 5;
	        }
	      }else{
	        no_data_count--;
					// Showing a dialog on a finishing activity would fail in the window manager.
					if( no_data_count <= 0 && (1==buffer_status || (fps == 0 && kbps != 0 )) && !LiveVideoActivity_2.isFinishing()) {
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
			new support_two_way().execute(cd.camId);
		}
		if ( 1 == record_status ) {
			// Cleared before the task runs, so the recording task sees recording as stopped.
			record_status = 0;
			path = getFileStreamPath(cd.camId).toString();
			new support_recording().execute(cd.camId);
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
	
	
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (MessageReceivedActivity.CamID_message != null) {
			Bundle bundle = getIntent().getExtras();
			push_play_status = (String) bundle.getSerializable("push_status");
		}

		Log.i("mCamView-LiveVideoActivity", "onCreate");

		if (1 == CameraList.view_forward) {
			if (push_play_status != null) {
				if (1 == CameraList.playvideo) {
					
				}
			}
		} else {
			Log.i("mCamView-LiveVideoActivity", "in background play");
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		new Thread() {
			@Override
			public void run() {
				DatagramSocket ds = null;

				try {
					Log.i("mCamView-LiveVideoActivity",
							"Thread listen on 6038 start!");

					ds = new DatagramSocket(6038);

					byte[] buf = new byte[1514];
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					ds.setSoTimeout(100);

					while (!end) {
						try {
							ds.receive(dp);
							int msg_type = Utility.toUnsigned(buf[5]);

							Message msg = null;

							if (MCamView.Debug_only) {
								Log.d("mCamView-LiveVideoActivity", String
										.format("msg_type = 0x%x", msg_type));
							}

							switch (msg_type) {
							case 0x1a:
							case 0x1b:
								showupgrade(buf, msg_type);
								break;

							case 0xe0:
							case 0xe1:
							case 0xe2:
							case 0xe4:
								msg = mmHandler.obtainMessage();
								msg.what = msg_type;
								msg.sendToTarget();
								if (MCamView.Debug_only) {
									Log.d("mCamView-LiveVideoActivity", String
											.format("ss______msg_type = 0x%x",
													msg_type));
								}
								break;

							case 0x1f:
							case 0x57:
							case 0x3e:
								isMotorControllable(buf, msg_type);
								break;

							case 0x8f:
								if (MCamView.Debug_only) {
									Log.d("mCamView-LiveVideoActivity", String
											.format("mic______msg_type = 0x%x",
													msg_type));
								}
								isMicControl(buf, msg_type);
								break;

							case 0x9a:
								isTemperatureInformation(buf, msg_type);
								support_temperature = true;
								if (MCamView.Debug_only) {
									Log.d("mCamView-LiveVideoActivity", String
											.format("TEMP______msg_type = 0x%x",
													msg_type));
								}

								break;

							case 0xF2:
								if (!is_upgrade) {
									msg = mmHandler.obtainMessage();
									msg.what = msg_type;
									msg.sendToTarget();
								}
								break;

							case 0xe8:
								msg = mmHandler.obtainMessage();
								msg.what = msg_type;
								msg.sendToTarget();
								break;

							default:
								break;
							}

						} catch (InterruptedIOException e) {
							// receive timed out, check the end flag again
						}
					}
				} catch (Exception e) {
					Log.e("mCamView-LiveVideoActivity", "S: Error: " + e);
				} finally {
					if (ds != null)
						ds.close();

					Log.i("mCamView-LiveVideoActivity",
							"Thread listen on 6038 ended!");
				}
			}
		}.start();
		titleBarHeight = CameraList.statusBarHeight;
		current_sessionID = ++sessionID;

		super.onCreate(savedInstanceState);

		LiveVideoActivity_2 = this;
		ControlProcess.getInstance().addActivity(LiveVideoActivity_2);

		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		Display display = getWindowManager().getDefaultDisplay();
		current_width = display.getWidth();
		current_height = display.getHeight();

		setContentView(R.layout.live_video);
		if (!SplashScreen.disable_chash_handle) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}

		try {
			networkStateReceiver = new NetworkStateReceiver();
			networkStateReceiver.addListener(this);
			this.registerReceiver(networkStateReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			Log.i("mCamView-LiveVideoActivity", "NetworkStateReceiver crash");
		}

		dialog = new ProgressDialog(this);
		landspacebutton = (RelativeLayout) findViewById(R.id.landbuttonlayout);
		portaitbutton = (LinearLayout) findViewById(R.id.snapshotRecordingLayout);
		volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
		volumeSeekBar2 = (SeekBar) findViewById(R.id.volumeSeekBar2);

		mRenderer = new VideoRenderer();
		mGLView = (GLSurfaceView) findViewById(R.id.myCustomSurface);
		mGLView.setRenderer(mRenderer);
		gestureDetector = new GestureDetector(new MyGestureDetector());

		cd = (CameraData) getIntent().getExtras().getSerializable("CameraData");

		Admin_data[0] = cd.save_account;
		Admin_data[1] = cd.save_password;

		if (MCamView.Debug_only) {
			Log.i("mCamView-LiveVideoActivity",
					"CAMID   ====" + cd.camId);
			Log.i("mCamView-LiveVideoActivity", "model_id = "
					+ cd.model_id);
		}

		now_play_camID = cd.camId;

		title = String.format("%s / %s", cd.name, cd.camId);
		setTitle(title);

		landspace_SB_layout = (RelativeLayout) findViewById(R.id.seekbar2_Layout);
		SB_layout = (RelativeLayout) findViewById(R.id.seekbarLayout);

		if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {

			if (connectionInfoLayout == null) {
				connectionInfoLayout = (LinearLayout) findViewById(R.id.connectionInfoLayout);
			}

			portaitbutton = (LinearLayout) findViewById(R.id.snapshotRecordingLayout);
			buttonlayout = (RelativeLayout) findViewById(R.id.buttonlayout);

			portaitbutton.setVisibility(View.INVISIBLE);

			landspacebutton.setVisibility(View.VISIBLE);
			buttonlayout.setVisibility(View.GONE);
			connectionInfoLayout.setVisibility(View.INVISIBLE);

			SB_layout.setVisibility(View.INVISIBLE);
			landspace_SB_layout.setVisibility(View.INVISIBLE);

		} else {
			portaitbutton.setVisibility(View.VISIBLE);
			landspacebutton.setVisibility(View.INVISIBLE);

		}

		camname = (TextView) findViewById(R.id.camname);
		camname.setSelected(true);
		camname.setText(cd.name);

		TextView landspace_camname = (TextView) findViewById(R.id.landspace_camname);
		landspace_camname.setSelected(true);
		landspace_camname.setText(cd.name);

		TextView tv = (TextView) findViewById(R.id.videoFps_liveVideo);
		tv.setText(getString(R.string.video) + " : 0 fps /  0 kbps");
		video_fps = tv;

		TextView tv1 = (TextView) findViewById(R.id.TemperatureSupport_liveVideo);
		tv1.setText(getString(R.string.current_temperature) + " : "+ "0");

		TextView tv2 = (TextView) findViewById(R.id.panTiltSupport_liveVideo);
		tv2.setText(getString(R.string.pan_tilt) + " : "
				+ getString(R.string.lvideo_not_supported));

		TextView tv3 = (TextView) findViewById(R.id.resolution_liveVideo);
		tv3.setText(getString(R.string.resolution) + " : ");

		external_storage_available = Utility.isExternalStorageAvailable();
		debug_nat = (TextView) findViewById(R.id.debug_txt);
		debug_nat.setVisibility(View.INVISIBLE);
		if (MCamView.Debug_only) {
			nat_info = String.format("v - %d, v upnp - %d, c - %d",
					NativeGSSc.native_get_viewer_nat_type(),
					NativeGSSc.native_get_viewer_upnp_status(),
					NativeGSSc.native_get_camera_nat_type());
			camname.setSelected(true);
			camname.setText(nat_info);
			debug_nat.setVisibility(View.VISIBLE);
		}

		if (external_storage_available == true) {
			StringBuilder sb = new StringBuilder();

			sb.append(Environment.getExternalStorageDirectory().getPath())
					.append("/").append("DCIM").append("/")
					.append(MCamView.app_name).append("/")
					.append(cd.name).append("/");

			snapshotPath = sb.toString();

			File f = new File(snapshotPath);

			// make dir
			f.mkdirs();
		}

		disconnect = (Button) findViewById(R.id.disconnect);
		disconnect.setSelected(true);
		disconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!record_close_status) {
					if (0 == button_status) {
						audio_command_control = 0;
						(new support_two_way()).execute(cd.camId);
					}
					if (1 == record_status) {
						record_status = 0;
						path = getFileStreamPath(cd.camId).toString();
						(new support_recording()).execute(cd.camId);
					}

					disconnect.setPressed(true);
					stopRecording();
					end_6666 = true;
					end = true;

					bundle = new Bundle();
					intent = new Intent();
					bundle.putSerializable("CameraData", cd);
					bundle.putSerializable("width", src_width);
					bundle.putSerializable("height", src_height);
					intent.putExtras(bundle);
					setResult(resultCode, intent);

					stopConnection();

					if (push_play_status != null) {
						if (push_play_status.equals("open")) {
							Log.e("mCamView-LiveVideoActivity", "Screen turns ON!");
						}
					}
					if (gen_handler != null) {
						gen_handler.removeCallbacksAndMessages(null);
					}
					System.runFinalization();
					Runtime.getRuntime().gc();
					System.gc();
					
					try{
						if(null != audioPlayer){
							audioPlayer.flush();
							audioPlayer.stop();
							audioPlayer.release();
							audioPlayer = null;
						}
						
						if(null != socket_6666){
							if(!socket_6666.isClosed()){
								socket_6666.close();
							}
							if(socket_6666.isConnected()){
								socket_6666.disconnect();
							}
						}
					}catch(IllegalStateException ise){
						ise.printStackTrace();
					}catch(Exception e){
						
					}
					socket_6666 = null;
					
					finish();
				}
			}
		});

		landsapce_disconnect = (Button) findViewById(R.id.landspace_back_bt);
		landsapce_disconnect.setSelected(true);
		landsapce_disconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!record_close_status) {
					if (0 == button_status) {
						audio_command_control = 0;
						(new support_two_way()).execute(cd.camId);
					}

					landsapce_disconnect.setPressed(true);
					stopRecording();
					end = true;
					bundle = new Bundle();
					intent = new Intent();
					bundle.putSerializable("CameraData", cd);
					bundle.putSerializable("width", src_width);
					bundle.putSerializable("height", src_height);
					intent.putExtras(bundle);
					setResult(resultCode, intent);

					stopConnection();
					
					if (push_play_status != null) {
						if (push_play_status.equals("open")) {
							Log.e("mCamView-LiveVideoActivity", "Screen turns ON!");
						}
					}
					if (gen_handler != null) {
						gen_handler.removeCallbacksAndMessages(null);
					}
					System.runFinalization();
					Runtime.getRuntime().gc();
					System.gc();

					
					finish();
				}
			}

		});

		iv = (ImageView) findViewById(R.id.snapshot_liveVideo);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (external_storage_available == false) {
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.please_insert_an_sd_card),
							Toast.LENGTH_SHORT).show();
				} else {
					iv.setClickable(false);
					iv2.setClickable(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							(new TakeSnapeshot()).execute();
							iv.setClickable(true);
							iv2.setClickable(true);
						}
					}, 500);
				}
			}
		});

		irecord = (ImageView) findViewById(R.id.recording_normal);
		irecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (0 == record_status) {
					record_close_status = true;
					irecord.setClickable(false);
					irecord2.setClickable(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							record_close_status = false;
							irecord.setClickable(true);
							irecord2.setClickable(true);
						}
					}, 3000);

					irecord.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_recording_selected));
					irecord2.setImageDrawable(getResources().getDrawable(
							R.drawable.record_selete));
					record_status = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.schedule_disable_record),
							Toast.LENGTH_LONG).show();

				} else {
					irecord.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_recording));
					irecord2.setImageDrawable(getResources().getDrawable(
							R.drawable.record_unselete));
					record_status = 0;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.schedule_stop_record),
							Toast.LENGTH_LONG).show();
				}

				(new support_recording()).execute(cd.camId);
			}
		});

		irecord2 = (ImageView) findViewById(R.id.recording_normal_vertical);
		irecord2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (0 == record_status) {
					record_close_status = true;
					irecord.setClickable(false);
					irecord2.setClickable(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							record_close_status = false;
							irecord.setClickable(true);
							irecord2.setClickable(true);
						}
					}, 3000);

					irecord.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_recording_selected));
					irecord2.setImageDrawable(getResources().getDrawable(
							R.drawable.record_selete));
					record_status = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.schedule_disable_record),
							Toast.LENGTH_SHORT).show();

				} else {
					irecord.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_recording));
					irecord2.setImageDrawable(getResources().getDrawable(
							R.drawable.record_unselete));
					record_status = 0;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.schedule_stop_record),
							Toast.LENGTH_SHORT).show();
				}
				path = getFileStreamPath(cd.camId).toString();
				if (MCamView.Debug_only) {
					Log.i("mCamView-LiveVideoActivity",
							" recording path ===" + path);
				}
				(new support_recording()).execute(cd.camId);
			}
		});

		iz = (ImageView) findViewById(R.id.optical_liveVideo);
		iz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (0 == optical_pic) {
					iz.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_optical));
					optical_pic = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_Optical),
							Toast.LENGTH_SHORT).show();
					
				} else {
					iz.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_digitalzoom_normal));
					optical_pic = 0;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_digical),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		imic = (ImageView) findViewById(R.id.mic);
		ialarm = (ImageView) findViewById(R.id.alarm);

		imic2 = (ImageView) findViewById(R.id.mic2);
		ialarm2 = (ImageView) findViewById(R.id.alarm2);
		iz2 = (ImageView) findViewById(R.id.optical_liveVideo2);

		Log.i("mCamView-LiveVideoActivity",
				"support speaker  ====" + cd.support_speaker);
		
		if(cd.model_id == 151){
			anim_pan_tilt = (ImageView)findViewById(R.id.anim_pan_tilt);
			anim_pan_tilt.setVisibility(View.VISIBLE);
			anim_pan_tilt.setBackgroundResource(R.anim.anim_pan_tilt);
			final AnimationDrawable an = (AnimationDrawable)anim_pan_tilt.getBackground();
			an.start();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					an.stop();
					anim_pan_tilt.setVisibility(View.INVISIBLE);
				}
			}, 10000);
		}

		if (cd.support_speaker == 1 || cd.model_id == 23
				|| cd.model_id == 24 || cd.model_id == 131
				|| cd.model_id == 151 || cd.model_id == 151
				|| cd.model_id == 132 || cd.model_id == 141
				|| cd.model_id == 142 || cd.model_id == 111
				|| cd.model_id == 112 || cd.model_id == 110
				|| cd.model_id == 151) {

			imic.setVisibility(View.VISIBLE);
			ialarm.setVisibility(View.VISIBLE);
			iz.setVisibility(View.GONE);

			imic2.setVisibility(View.VISIBLE);
			ialarm2.setVisibility(View.VISIBLE);
			iz2.setVisibility(View.GONE);
			support_alarm_two_way = true;
		} else {
			if (cd.model_id != 12) {
				iz.setVisibility(View.GONE);
				iz2.setVisibility(View.GONE);
			}
			imic.setVisibility(View.GONE);
			ialarm.setVisibility(View.GONE);
			imic2.setVisibility(View.GONE);
			ialarm2.setVisibility(View.GONE);
			support_alarm_two_way = false;
		}

		imic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imic.setClickable(false);
				imic2.setClickable(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						imic.setClickable(true);
						imic2.setClickable(true);
					}
				}, 2000);
				if (1 == button_status) {

					if (!play_music_file) {
						bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT);
						if (bufferSize > 800) {
							int mod = bufferSize % 800;
							if (mod > 0) // round up to a multiple of 800, then double
							{
								bufferSize = (bufferSize - mod + 800) * 2;
							}
						} else { // at least 800, doubled
							bufferSize = 1600;
						}

						if (MCamView.Debug_only) {
							Log.i("mCamView-LiveVideoActivity", "bufferSize = "
									+ bufferSize);
						}
					}

					imic.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mic_connecting));
					imic2.setImageDrawable(getResources().getDrawable(
							R.drawable.speaker_connect));
					
					audio_command_control = button_status;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_check_audio),
							Toast.LENGTH_SHORT).show();
					button_status = 0;
				} else {

					SB_layout.setVisibility(RelativeLayout.INVISIBLE);
					landspace_SB_layout.setVisibility(RelativeLayout.INVISIBLE);

					imic.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mic_disable));
					imic2.setImageDrawable(getResources().getDrawable(
							R.drawable.speaker_unselete));
					audio_command_control = button_status;
					cd.speaker_volume = volume_level * 10;
					isRecording = false;
					stopRecording();
					button_status = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_stop_audio),
							Toast.LENGTH_SHORT).show();
				}
				(new support_two_way()).execute(cd.camId);
			}
		});

		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ialarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SplashScreen.is_LorexPing) {
					ab.setCancelable(false);

					ab.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									ialarm.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.icon_alarm_on));
									ialarm2.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.alarm_selete));
									(new SetTestAlarmTask())
											.execute(cd.camId);
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											ialarm.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.icon_alarm_off));
											ialarm2.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.alarm_unselete));
										}
									}, 3500);
								}
							});
					ab.setNegativeButton(R.string.no, null);
					AlertDialog alert = ab.create();
					alert.setTitle(R.string.lvideo_for_lorex_alarm_tip);
					alert.show();
				} else {
					ialarm.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_alarm_on));
					ialarm2.setImageDrawable(getResources().getDrawable(
							R.drawable.alarm_selete));
					(new SetTestAlarmTask()).execute(cd.camId);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ialarm.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_alarm_off));
							ialarm2.setImageDrawable(getResources()
									.getDrawable(R.drawable.alarm_unselete));
						}
					}, 3500);
				}
			}
		});

		iv2 = (ImageView) findViewById(R.id.snapshot_liveVideo2);
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (external_storage_available == false) {
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.please_insert_an_sd_card),
							Toast.LENGTH_SHORT).show();
				} else {
					iv.setClickable(false);
					iv2.setClickable(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							(new TakeSnapeshot()).execute();
							iv.setClickable(true);
							iv2.setClickable(true);
						}
					}, 500);
				}
			}
		});

		iz2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (0 == optical_pic) {
					iz2.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_optical));
					optical_pic = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_Optical),
							Toast.LENGTH_SHORT).show();
					
				} else {
					iz2.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_digitalzoom_normal));
					optical_pic = 0;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_digical),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		Log.i("mCamView-LiveVideoActivity",
				"support speaker  ====" + cd.support_speaker);

		imic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imic.setClickable(false);
				imic2.setClickable(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						imic.setClickable(true);
						imic2.setClickable(true);
					}
				}, 2000);

				if (1 == button_status) {
					bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					if (bufferSize > 800) {
						int mod = bufferSize % 800;
						if (mod > 0) // round up to a multiple of 800, then double
						{
							bufferSize = (bufferSize - mod + 800) * 2;
						}
					} else { // at least 800, doubled
						bufferSize = 1600;
					}

					if (MCamView.Debug_only) {
						Log.i("mCamView-LiveVideoActivity", "bufferSize = "
								+ bufferSize);
					}
					imic2.setImageDrawable(getResources().getDrawable(
							R.drawable.speaker_connect));
					imic.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mic_connecting));
					
					audio_command_control = button_status;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_check_audio),
							Toast.LENGTH_SHORT).show();
					button_status = 0;
				} else {
					SB_layout.setVisibility(View.INVISIBLE);
					landspace_SB_layout.setVisibility(RelativeLayout.INVISIBLE);
					imic2.setImageDrawable(getResources().getDrawable(
							R.drawable.speaker_unselete));
					imic.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mic_disable));
					audio_command_control = button_status;
					cd.speaker_volume = volume_level * 10;
					isRecording = false;
					stopRecording();
					
					button_status = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_stop_audio),
							Toast.LENGTH_SHORT).show();
				}

				(new support_two_way()).execute(cd.camId);
			}
		});

		ialarm2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SplashScreen.is_LorexPing) {
					ab.setCancelable(false);

					ab.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									ialarm.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.icon_alarm_on));
									ialarm2.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.alarm_selete));
									(new SetTestAlarmTask())
											.execute(cd.camId);
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											ialarm.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.icon_alarm_off));
											ialarm2.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.alarm_unselete));
										}
									}, 3500);
								}
							});
					ab.setNegativeButton(R.string.no, null);
					AlertDialog alert = ab.create();
					alert.setTitle(R.string.lvideo_for_lorex_alarm_tip);
					alert.show();
				} else {
					ialarm.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_alarm_on));
					ialarm2.setImageDrawable(getResources().getDrawable(
							R.drawable.alarm_selete));
					(new SetTestAlarmTask()).execute(cd.camId);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ialarm.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_alarm_off));
							ialarm2.setImageDrawable(getResources()
									.getDrawable(R.drawable.alarm_unselete));
						}
					}, 3500);
				}

			}
		});

		imute = (ImageView) findViewById(R.id.mute);
		if (!SplashScreen.is_LorexPing) {
			imute.setVisibility(View.GONE);
		}
		imute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mute_status == 0) {
					i_mute_value = 0;
					mute_open = true;
					cd.mute_status = 1;
					imute.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_open));
					imute2.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_open2));
					mute_status = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_for_lorex_mute_on),
							Toast.LENGTH_SHORT).show();
				} else {
					i_mute_value = (audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
					mute_open = false;
					cd.mute_status = 0;
					imute.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_off));
					imute2.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_off2));
					mute_status = 0;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_for_lorex_mute_off),
							Toast.LENGTH_SHORT).show();
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						i_mute_value, AudioManager.FLAG_PLAY_SOUND);
			}
		});

		imute2 = (ImageView) findViewById(R.id.mute2);
		imute2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mute_status == 0) {
					i_mute_value = 0;
					mute_open = true;
					cd.mute_status = 1;
					imute.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_open));
					imute2.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_open2));
					mute_status = 1;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_for_lorex_mute_on),
							Toast.LENGTH_SHORT).show();
				} else {
					i_mute_value = (audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
					mute_open = false;
					cd.mute_status = 0;
					imute.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_off));
					imute2.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mute_off2));
					mute_status = 0;
					Toast.makeText(LiveVideoActivity.this,
							getString(R.string.lvideo_for_lorex_mute_off),
							Toast.LENGTH_SHORT).show();
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						i_mute_value, AudioManager.FLAG_PLAY_SOUND);
			}
		});

		if (cd.mute_status == 0) {
			i_mute_value = (audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
			mute_open = false;
			mute_status = 0;
			imute.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_mute_off));
			imute2.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_mute_off2));
		} else {
			i_mute_value = 0;
			mute_open = true;
			mute_status = 1;
			imute.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_mute_open));
			imute2.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_mute_open2));
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i_mute_value,
				AudioManager.FLAG_PLAY_SOUND);

		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				volume_level = progress / 10;

				if (MCamView.Debug_only) {
					Log.i("mCamView-LiveVideoActivity",
							"voice value ===" + volume_level);
				}
				mute = false;
				switch (volume_level) {
				case 0:
					mute = true;
					break;

				case 1:
					volume = 400000;
					break;
				case 2:
					volume = 131000;
					break;
				case 3:
					volume = 121000;
					break;
				case 4:
					volume = 111000;
					break;
				case 5:
					volume = 101000;
					break;
				case 6:
					volume = 91000;
					break;
				case 7:
					volume = 81000;
					break;
				case 8:
					volume = 71000;
					break;
				case 9:
					volume = 61000;
					break;
				case 10:
					volume = 51000;
					break;
				case 11:
					volume = 41000;
					break;
				case 12:
					volume = 31000;
					break;
				case 13:
					volume = 21000;
					break;
				case 14:
					volume = 11000;
					break;
				case 15:
					volume = 5000;
					break;
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				volumeSeekBarBeingAdjusted = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				volumeSeekBarBeingAdjusted = false;
			}
		});

		volumeSeekBar2
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						volume_level = progress / 10;
						if (MCamView.Debug_only) {
							Log.i("mCamView-LiveVideoActivity",
									"voice value ===" + volume_level);
						}
						mute = false;
						switch (volume_level) {
						case 0:
							mute = true;
							break;

						case 1:
							volume = 400000;
							break;
						case 2:
							volume = 131000;
							break;
						case 3:
							volume = 121000;
							break;
						case 4:
							volume = 111000;
							break;
						case 5:
							volume = 101000;
							break;
						case 6:
							volume = 91000;
							break;
						case 7:
							volume = 81000;
							break;
						case 8:
							volume = 71000;
							break;
						case 9:
							volume = 61000;
							break;
						case 10:
							volume = 51000;
							break;
						case 11:
							volume = 41000;
							break;
						case 12:
							volume = 31000;
							break;
						case 13:
							volume = 21000;
							break;
						case 14:
							volume = 11000;
							break;
						case 15:
							volume = 5000;
							break;
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						volumeSeekBarBeingAdjusted = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						volumeSeekBarBeingAdjusted = false;
					}
				});

		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (mProgress < MAX_PROGRESS) {

					if (1 == status) {// downloading
						mProgressDialog.setTitle(getResources().getString(
								R.string.upgrade_in_progress_please_do_not_close)
								+ ","
								+ getResources().getString(
										R.string.admin_downloading));
					}

					if (2 == status) {// erasing flash
						mProgressDialog.setTitle(getResources().getString(
								R.string.upgrade_in_progress_please_do_not_close)
								+ ","
								+ getResources().getString(
										R.string.admin_erasingFlash));
					}

					if (3 == status) {// writing flash
						mProgressDialog.setTitle(getResources().getString(
								R.string.upgrade_in_progress_please_do_not_close)
								+ ","
								+ getResources().getString(
										R.string.admin_writingFlash));
					}

					if (4 == status) {
						// finished
						Log.i("mCamView-LiveVideoActivity",
								"upgrade_syn in upgrade finished");
						if (!upgrade_syn) {
							mProgressDialog.setProgress(MAX_PROGRESS);
							if (100 == percentage) {
								mProgressDialog.dismiss();
								showDialog(DIALOG2_KEY);
								return;
							} else {
								mProgressDialog.dismiss();
								showDialog(DIALOG2_KEY);
								return;
							}
						} else {
							upgrade_syn = false;
							mProgress = 0;
							status = 1;
							config_open = 0;
							(new SetUpgradeTask()).execute(cd.camId);
						}
					}
					if (status == -31) {
						mProgressDialog.dismiss();
					}

					if (5 == status) {// failed
						mProgressDialog.setTitle(R.string.admin_failed);
					}

					if (6 == status) {// file error
						mProgressDialog.setTitle(R.string.admin_fileError);
					}

					if (7 == status) {// model error
						mProgressDialog.setTitle(R.string.admin_modelError);
					}

					if (8 == status) {// flash error
						mProgressDialog.setTitle(R.string.admin_flashError);
					}
					if (9 == status) {// download error
						mProgressDialog.setTitle(R.string.admin_downloadError);
					}
					if (10 == status) {// memory error
						mProgressDialog.setTitle(R.string.admin_memoryError);
					}

					if (percentage == -1) {
						if (1 == config_open) {
							end_6666 = true;
							end = true;
							mProgressDialog.dismiss();

							MsgDialog md = new MsgDialog(LiveVideoActivity.this,
									R.string.warning, R.string.admin_upgrade_tip,
									false, R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											System.runFinalization();
											Runtime.getRuntime().gc();
											System.gc();
											finish();
										}
									});
							md.Show();
						}
					} else {
						mProgressDialog.setProgress(percentage);
						mProgressHandler.sendEmptyMessageDelayed(0, 800);
					}

				}
			}

		};

		mmmHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// two-way audio confirmed: show the volume bar and start sending
					if (1 == audio_command_control) {
						imic.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_mic_enable));
						imic2.setImageDrawable(getResources().getDrawable(
								R.drawable.speaker_selete));

						if (!isRecording) {

							if (Configuration.ORIENTATION_LANDSCAPE == LiveVideoActivity.this
									.getResources().getConfiguration().orientation) {
								SB_layout.setVisibility(RelativeLayout.INVISIBLE);
								landspace_SB_layout
										.setVisibility(RelativeLayout.VISIBLE);

							} else {
								SB_layout.setVisibility(RelativeLayout.VISIBLE);
								landspace_SB_layout.setVisibility(RelativeLayout.INVISIBLE);
							}

							if (cd.speaker_volume == -1) {
								volumeSeekBar.setProgress(50);
								volumeSeekBar2.setProgress(50);
							} else {
								volumeSeekBar.setProgress(cd.speaker_volume);
								volumeSeekBar2.setProgress(cd.speaker_volume);
							}

							startRecording();
						}
					}
					break;
				case 0:
					// two-way audio stopped
					imic.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_mic_disable));
					imic2.setImageDrawable(getResources().getDrawable(
							R.drawable.speaker_unselete));

					if (isRecording) {
						stopRecording();
						button_status = 1;
						SB_layout.setVisibility(RelativeLayout.INVISIBLE);
						landspace_SB_layout
								.setVisibility(RelativeLayout.INVISIBLE);
						audio_command_control = 0;
					}
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							i_mute_value, AudioManager.FLAG_PLAY_SOUND);

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 242:
					if (!show_change_pw && !show_disconnect_dialog) {
						md = new MsgDialog(LiveVideoActivity.this, -1,
								R.string.lvideo_disconnected, false, R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										end_6666 = true;
										end = true;
										stopConnection();
									}
								});
						md.Show();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		path = getFileStreamPath(cd.camId).toString();
		NativeGSSc.native_live_temp_path(path, cd.camId);
		if (MCamView.Debug_only) {
			Log.i("mCamView-LiveVideoActivity", " recording path ===" + path);
		}

		(new SetupConnectionTask()).execute(cd);
	}
	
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
						RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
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
        msg[2] = (byte) ((0x0329 >> 8) & 0xFF);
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

                // AudioRecord.read returns ERROR_INVALID_OPERATION when the recorder is not
                // recording, so that chunk is skipped and the loop polls isRecording again.
                if (AudioRecord.ERROR_INVALID_OPERATION != recorder.read(data, 0, 1600))
                {
                    // When muted, zero-filled payloads are still sent, so the packet stream keeps
                    // its pace.
                    if (mute) {
                        Arrays.fill(u_data, (byte) 0);
                    } else {
                         UlawEncoderInputStream.encode(data, 0, u_data, 0, 1600,
                         volume);

                        try {
                            send_audio_sock.close();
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
	 * isRecording is static, so this stops the sending loop of any instance. The flag is cleared,
	 * and the sending loop has ended, before the recorder is released.
	 */
	public static void stopRecording() {
		if (null != recorder) {
			isRecording = false;
			try {
				if (recordingThread != null)
					recordingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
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
	    msg[2] = (byte) ((0x0329 >> 8) & 0xFF);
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

			System.arraycopy (audio_data, 0, msg, 11, 800);
			  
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
		int dataLen = pkt.length >= 4 ? (Utility.toUnsigned(pkt[2]) << 8) + Utility.toUnsigned(pkt[3]) : 0;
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
	            if (ptz_supported_level == PTZ_ALL) {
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
		int dataLen = pkt.length >= 4 ? (Utility.toUnsigned(pkt[2]) << 8) + Utility.toUnsigned(pkt[3]) : 0;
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
	                      	  	    if (current_zoom_index > zoomMaxLevels)
	                      	  	    	current_zoom_index = zoomMaxLevels;
	                      	  			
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
	        	   volumeSeekBar2.setProgress(volume_level*10);
	           } else {
	        	   if(isRecording==false){  
	    	           SB_layout.setVisibility(View.INVISIBLE);
	    	           landspace_SB_layout.setVisibility(View.INVISIBLE);
	    	     	       // The bar uses ten steps per volume unit: volume_level 5 shows as 50.
	    	     	       volumeSeekBar2.setProgress(volume_level*10);
	        	   }
	           }
	       }    
	       else
	       {   
	           connectionInfoLayout.setVisibility(View.VISIBLE);
	           
	           if (audio_command_control == 1) {
	        	   SB_layout.setVisibility(View.VISIBLE);
	        	   landspace_SB_layout.setVisibility(View.INVISIBLE);
		    	       volumeSeekBar.setProgress(volume_level*10);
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
							    					aduio_ptsms_Q = new ConcurrentLinkedQueue<Long>(aduio_ptsms_Q);
							    				}

										     }
										});
									}
									
									f_size += audio_len;
									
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
		mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
		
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
		int length = Math.min((toUnsigned(pkt[2]) << 8) + toUnsigned(pkt[3]), pkt.length);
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
		int supportedLevel = PTZ_NONE;

		switch (modelID) {
		case 5:
		case 6:
		case 25:
		case 26:
		case 131:
		case 132:
		case 0x97:
			supportedLevel = PT_ONLY;
			break;

		case 7:
		case 10:
		case 11:
		case 12:
			supportedLevel = PTZ_ALL;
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
		int data_len = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);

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
													showDialog(set_password_dialog);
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
													showDialog(set_password_dialog);
												}
									});
									md.Show();																		
								}
								else{
									MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.warning,
											R.string.admin_login_pwConfirm_error, false, R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													showDialog(set_password_dialog);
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
			case set_auto_upgrade_dialog:{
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
									// showDialog(DIALOG_PROGRESS) must come first: on first use it builds
									// mProgressDialog, which the next line dereferences.
									showDialog(DIALOG_PROGRESS);
									mProgress = percentage;
									mProgressDialog.setProgress(0);
									mProgressHandler.sendEmptyMessage(0);
								}
								else {
									MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.warning,R.string.authnotnull, false, R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													showDialog(set_auto_upgrade_dialog);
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
			case FW_YES_NO_MESSAGE: {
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
										showDialog(set_auto_upgrade_dialog);
									}
									else{
										new SetUpgradeTask().execute(cd.camId);
										showDialog(DIALOG_PROGRESS);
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
			case CONFIG_YES_NO_MESSAGE: {
				String String_config = getString(R.string.lvideo_for_gen_config_need_upgrade)+" v."+ CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version+" "+getString(R.string.lvideo_for_gen_upgrade_msg);
					dialog = new AlertDialog.Builder(this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(String_config)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if(cd.admin_account == null){
										showDialog(set_auto_upgrade_dialog);
										// Set on both paths, so it marks that the config prompt
										// was accepted even before login completes.
										config_open = 1;
									}
									else{
										new SetUpgradeTask().execute(cd.camId);
										showDialog(DIALOG_PROGRESS);	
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
			case DIALOG_PROGRESS: {
					mProgressDialog = new ProgressDialog(this);
					// Not cancelable, so the user cannot dismiss it mid-upgrade.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setTitle(R.string.upgrade_in_progress_please_do_not_close);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMax(MAX_PROGRESS);
					dialog = mProgressDialog;
				break;
			}
			case DIALOG2_KEY:{ // wait for the camera to reboot, then leave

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
		int data_len = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);
		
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

	/**
	 * Receives network change callbacks. Both callbacks show the same disconnect dialog, but only
	 * while video is rendering.
	 */

    @Override
    public void networkAvailable() {
        change_network_show_disconnect = false;

        if ((!change_network_show_disconnect) && start_rendering)
        {
            // Clearing start_rendering first means that once the dialog is built, later network
            // callbacks skip this block until rendering starts again, so only one disconnect
            // dialog is raised.
            start_rendering = false;
            change_network_show_disconnect = true;

            // Close the progress dialog so it is not left open behind the disconnect dialog.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.disconnect, R.string.null_string, false, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // When record_close_status is true, pressing OK does nothing here: the dialog
                    // closes and the activity stays open.
                    if(! record_close_status) {

                        // support two way
                        if (button_status == 0) {
                            audio_command_control = 0;
                            (new support_two_way()).execute(cd.camId);
                        }

                        // cancel recording
                        if (1 == record_status) {
                            record_status = 0;

                            // The path is a file in the app's private files directory, named after
                            // the camera id. It is set before the recording task starts.
                            path = getFileStreamPath(cd.camId).toString();

                            (new support_recording()).execute(cd.camId);
                        }

                        disconnect.setPressed(true);

                        LiveVideoActivity.stopRecording();

                        end_6666 = true;
                        end = true;

                        // The result carries the camera data and the source video size back to the
                        // caller. setResult has to run before finish() to be delivered.
                        bundle = new Bundle();
                        intent = new Intent();
                        bundle.putSerializable("CameraData", cd);
                        bundle.putSerializable("width", src_width);
                        bundle.putSerializable("height", src_height);
                        intent.putExtras(bundle);
                        setResult(resultCode, intent);

                        // stop connection and finish()
                        stopConnection();

                        if(push_play_status != null && push_play_status.equals("open")) {
                            Log.e("mCamView-LiveVideoActivity", "Screen turns ON!");
                        }

                        // A null token removes every pending callback and message, so no queued
                        // handler work runs after finish().
                        if(gen_handler != null) {
                            gen_handler.removeCallbacksAndMessages(null);
                        }

                        System.runFinalization();
                        Runtime.getRuntime().gc();
                        System.gc();
                        finish();

                    }

                }
            } );

            // The check uses the static LiveVideoActivity_2, not this instance. Showing a dialog
            // on a finishing activity can fail because its window is going away.
            if (! LiveVideoActivity_2.isFinishing())
            {
                show_disconnect_dialog = true;

                md.Show();
            }

            Log.d("mCamView-LiveVideoActivity", "Check network again!!  " + NetworkStateReceiver.connetced_name);

        }

    }


    @Override
    public void networkUnavailable() {

        change_network_show_disconnect = false;

        if ((!change_network_show_disconnect) && start_rendering)
        {
            start_rendering = false;
            change_network_show_disconnect = true;

            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            MsgDialog md = new MsgDialog(LiveVideoActivity.this, R.string.disconnect, R.string.null_string, false, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    if(! record_close_status) {

                        // support two way
                        if (button_status == 0) {
                            audio_command_control = 0;
                            (new support_two_way()).execute(cd.camId);
                        }

                        // cancel recording
                        if (1 == record_status) {
                            record_status = 0;

                            path = getFileStreamPath(cd.camId).toString();

                            (new support_recording()).execute(cd.camId);
                        }

                        disconnect.setPressed(true);

                        LiveVideoActivity.stopRecording();

                        end_6666 = true;
                        end = true;

                        bundle = new Bundle();
                        intent = new Intent();
                        bundle.putSerializable("CameraData", cd);
                        bundle.putSerializable("width", src_width);
                        bundle.putSerializable("height", src_height);
                        intent.putExtras(bundle);
                        setResult(resultCode, intent);

                        // stop connection and finish()
                        stopConnection();

                        if(push_play_status != null && push_play_status.equals("open")) {
                            Log.e("mCamView-LiveVideoActivity", "Screen turns ON!");
                        }

                        if(gen_handler != null) {
                            gen_handler.removeCallbacksAndMessages(null);
                        }

                        System.runFinalization();
                        Runtime.getRuntime().gc();
                        System.gc();
                        finish();

                    }

                }
            } );

            if (! LiveVideoActivity_2.isFinishing())
            {
                show_disconnect_dialog = true;

                md.Show();
            }

        }

        // This is logged on every call, whether or not the dialog was shown.
        Log.d("mCamView-LiveVideoActivity", "network is disconnected");

    }

    /**
     * Turns a fling over the rendered video into one pan/tilt command with a direction and a
     * speed.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        float e1_x = 0.0f, e1_y = 0.0f;
        float e2_x = 0.0f, e2_y = 0.0f;
        float x_delta = 0.0f, y_delta = 0.0f;
        float x_delta_abs = 0.0f, y_delta_abs = 0.0f;

        int direction = 0;
        int speed = 0;

        float oneThirdOf_renderedWidth = 0.0f;
        float oneThirdOf_renderedHeight = 0.0f;

        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("mCamView-LiveVideoActivity", "onFling");

            // only send pan/tilt commands when the camera supports PTZ and is controllable
            if (ptz_supported_level == PTZ_NONE || ptz_controllable == 0) {
                Log.e("mCamView-LiveVideoActivity", "Camera doesn't support PTZ or not controllable");
                return false;
            }

            try {

                e1_x = e1.getX();
                e1_y = e1.getY();

                Log.e("mCamView-LiveVideoActivity", "titleBarHeight = " + titleBarHeight);

                // make sure e1.x & e1.y are within the rendered video area
                if(e1_y < titleBarHeight) {
                    Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f < titleBarHeight %d, ignore!", e1_y, titleBarHeight));
                }
                else if(e1_y > (rendered_height + titleBarHeight)) {
                    Log.e("mCamView-LiveVideoActivity", String.format("e1_y %f > titleBarHeight %d + rendered_height %f, ignore!", e1_y, titleBarHeight, rendered_height));
                }
                else if(e1_x < x_shift) {
                    Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f < x_shift %f, ignore", e1_x, x_shift));
                }
                else if(e1_x > (rendered_width + x_shift)) {
                    Log.e("mCamView-LiveVideoActivity", String.format("e1_x %f > x_shift %f + rendered_width %f, ignore", e1_x, x_shift, rendered_width));
                }
                else {

                    e2_x = e2.getX();
                    e2_y = e2.getY();
                    Log.e("mCamView-LiveVideoActivity", String.format("onFling()-- e1 = (%f, %f); e2 = (%f, %f)", e1_x, e1_y, e2_x, e2_y));

                    // calculate 2 points' distances on x axis & y axis
                    x_delta = e2_x - e1_x;
                    y_delta = e2_y - e1_y;
                    x_delta_abs = Math.abs(x_delta);
                    y_delta_abs = Math.abs(y_delta);

                    // A fling is dropped only when both axes fall short of their minimum. Enough
                    // movement on one axis is sufficient.
                    if(x_delta_abs < swipe_x_min_distance && y_delta_abs < swipe_y_min_distance) { // too short moving
                        Log.e("mCamView-LiveVideoActivity", "moved distance too small, ignore!");
                    }
                    else {

                        // Every branch below overwrites these defaults, so 5 and 1 never reach
                        // panTiltCamear.
                        direction = 5;
                        speed = 1;

                        /**set direction & speed**/
                        if(x_delta_abs >= y_delta_abs) {
                            if(0.0f < x_delta) {
                                direction = 8;
                            }
                            else {	// < 0
                                direction = 9;
                            }

                            // Speed comes from the share of the rendered size covered. With
                            // rendered_width 900, a third is 300: a 250 swipe gives 0, 450 gives
                            // 1, and 700 or more gives 2.
                            oneThirdOf_renderedWidth = rendered_width/3.0f;
                            if(x_delta_abs < oneThirdOf_renderedWidth)	{	// move short
                                speed = 0;
                            }
                            else if(x_delta_abs < oneThirdOf_renderedWidth*2.0f)	{	// move decent length
                                speed = 1;
                            }
                            else {	// move long
                                speed = 2;
                            }

                        }
                        else {	// y_delta_abs > x_delta_abs
                            if(0.0f < y_delta) {
                                direction = 6;
                            }
                            else {	// < 0
                                direction = 7;
                            }

                            oneThirdOf_renderedHeight = rendered_height/3.0f;
                            if(y_delta_abs < oneThirdOf_renderedHeight) { // move short
                                speed = 0;
                            }
                            else if(y_delta_abs < oneThirdOf_renderedHeight*2.0f) {	// move decent length
                                speed = 1;
                            }
                            else {	// move long
                                speed = 2;
                            }

                        }

                        panTiltCamear(direction, speed);
                    }

                }
            }
            catch(Exception e) {}
            // This always returns false, even after a command is sent. Any exception is swallowed,
            // and if it happens before panTiltCamear, no command is sent.
            return false;
        }

    } /* to resend set default password action */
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
	    	msgLen = (Utility.toUnsigned(pkt[2]) << 8) + Utility.toUnsigned(pkt[3]);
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

	private class SetupConnectionTask extends
			AsyncTask<CameraData, String, byte[]> {

		boolean cancelled = false;

		@Override
		protected void onPreExecute() {
			dialog.setCanceledOnTouchOutside(false);

			mmHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 232:
						reconnect_count++;
						debug_nat.setText(String.format("reconnect count = %d",
								reconnect_count));
						break;
					case 226:
						dialog.setMessage(getString(R.string.disconnect));
						break;
					case 242:
						dialog.setMessage(getString(R.string.disconnect));
						end = true;
						end_6666 = true;
						dialog.dismiss();
						stopConnection();
						if (!show_change_pw && !show_disconnect_dialog) {
							md = new MsgDialog(LiveVideoActivity.this,
									-1,
									R.string.lvideo_disconnected, false,
									R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											System.runFinalization();
											Runtime.getRuntime().gc();
											System.gc();

											finish();
										}
									});
							md.Show();
						}
						break;
					case 224:
						dialog.setMessage(getString(R.string.lvideo_handshaking));
						break;
					case 225:
						dialog.setMessage(getString(R.string.lvideo_handshaking2));
						break;
					}

					super.handleMessage(msg);
				}
			};

			if (!end && !dialog.isShowing()) {
				dialog.show();
			}

			dialog.setMessage(getString(R.string.lvideo_locating));
			dialog.setButton(getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							cancelled = true;
							end_6666 = true;
							end = true;
							System.runFinalization();
							Runtime.getRuntime().gc();
							System.gc();

							finish();
						}
					});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == keyCode
							&& 0 == event.getRepeatCount()) {
						Log.d("xxxx", "recvd keycode_back, ignore it!");
						cancelled = true;
						end_6666 = true;
						end = true;
						stopConnection();
						if (gen_handler != null)
							gen_handler.removeCallbacksAndMessages(null);
						System.runFinalization();
						Runtime.getRuntime().gc();
						System.gc();
						finish();
					}
					return false;
				}
			});

		}

		@Override
		protected byte[] doInBackground(CameraData... params) {
			DatagramSocket sock = null;

			CameraData cd = params[0];

			try {
				int serverPort = 6037;
				int timeout = 60000;

				try {
					sock = new DatagramSocket();
					sock.setSoTimeout(timeout);

					ByteArrayList.list = new ArrayList<>();
					ByteArrayList.list.add((byte) 0xAB);
					ByteArrayList.list.add((byte) 0xCD);
					// length placeholder, filled in below
					ByteArrayList.list.add((byte) 0);
					ByteArrayList.list.add((byte) 0);
					ByteArrayList.list.add((byte) 1);
					ByteArrayList.list.add((byte) 3);
					ByteArrayList.list.add((byte) 1);
					ByteArrayList.list.add((byte) 1);
					ByteArrayList.list.add((byte) 0);
					ByteArrayList.add(2, cd.camId);
					ByteArrayList.add(3, cd.password);

					ByteArrayList.list.add((byte) 0xD1);
					ByteArrayList.list.add((byte) 0x01);
					if (cd.streamingType == 0)
						ByteArrayList.list.add((byte) 0x01);
					else
						ByteArrayList.list.add((byte) 0x00);

					path = getFileStreamPath(cd.camId).toString();
					ByteArrayList.add(68, path);
					ByteArrayList.list.add((byte) 0xFE);
					int pkt_len = ByteArrayList.list.size();
					int length = pkt_len - 4;
					ByteArrayList.list.set(2, (byte) (length & 0xff));
					ByteArrayList.list.set(3, (byte) (length >> 8));

					byte[] buffer = ByteArrayList.getByteArray();
					try {
						InetAddress serverAddr = InetAddress
								.getByName("127.0.0.1");
						DatagramPacket p = new DatagramPacket(buffer,
								pkt_len, serverAddr, serverPort);

						try {
							byte[] receiveData = new byte[1514];
							DatagramPacket rxPacket = new DatagramPacket(
									receiveData, receiveData.length);

							sock.send(p);
							sock.receive(rxPacket);
							sock.close();
							sock = null;
							Log.i("mCamView-LiveVideoActivity", "Recv play reply!");
							return receiveData;
						} catch (InterruptedIOException iioe) {
							Log.i("mCamView-LiveVideoActivity", "sock.receive timeout!!!");
						} catch (IOException ie) {
							Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
						}
					} catch (UnknownHostException uhe) {
						Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = "
								+ uhe.toString());
					}
				} catch (SocketException e1) {
					Log.e("mCamView-LiveVideoActivity", "SocketException = " + e1.toString());
				}
			} finally {
				if (sock != null)
					sock.close();
			}
			return null;
		}

	// The connection-setup task handles the camera's reply, shows error or change-password
	// dialogs, and checks firmware and auto-upgrade availability.

    /**
     * Handles the camera's reply to the play request. A null byte[] means no reply was received.
     */
        @Override
        protected void onPostExecute(byte[] rxMsg) {
            // A newer setup attempt has changed the static sessionID, or this task was cancelled,
            // so the reply is stale. It only raises the end flags and resets the progress text. It
            // must not touch icons, audio or dialogs that belong to the current attempt.
            if (current_sessionID != sessionID || cancelled) {
                end_6666 = true;
                end = true;
                dialog.setMessage(getString(R.string.lvideo_loadingVideo));
                return;
            }

            // A null reply means the camera gave no answer. It always ends in the generic
            // connection-failed dialog.
            if (rxMsg == null) {
                // The null check keeps a second failure dialog from stacking on one already shown.
                if (md == null) {
                    md = new MsgDialog(LiveVideoActivity.this, R.string.lvideo_connection_failed, R.string.null_string, false, R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            end_6666 = true;
                            end = true;
                            dialog.dismiss();
                            System.runFinalization();
                            Runtime.getRuntime().gc();
                            System.gc();
                            finish();
                        }
                    });
                    md.Show();
                }
                return;
            }

            // A return of 0 means success. Any other value is a failure code mapped to a message
            // in the switch below.
            int failedReason = parsePlayReply(rxMsg);

            if (failedReason == 0) {
				/* Success */
                Log.i("mCamView-LiveVideoActivity", "MODELID == " + modelID);
                // A stored model_id above 0 is kept. modelID from the reply only fills in an
                // unknown one.
                if (cd.model_id <= 0)
                    cd.model_id = modelID;

                // Speaker-capable cameras show the mic and alarm icons and hide iz and iz2. The
                // else branch leaves iz and iz2 as they were.
                if (cd.support_speaker == 1 || cd.model_id == 23 || cd.model_id == 24 || cd.model_id == 131 || cd.model_id == 151 || cd.model_id == 132 || cd.model_id == 141 || cd.model_id == 142 || cd.model_id == 111 || cd.model_id == 112 || cd.model_id == 110)
                {
                    imic.setVisibility(View.VISIBLE);
                    ialarm.setVisibility(View.VISIBLE);
                    iz.setVisibility(View.GONE);
                    imic2.setVisibility(View.VISIBLE);
                    ialarm2.setVisibility(View.VISIBLE);
                    iz2.setVisibility(View.GONE);
                } else {
                    imic.setVisibility(View.GONE);
                    ialarm.setVisibility(View.GONE);
                    imic2.setVisibility(View.GONE);
                    ialarm2.setVisibility(View.GONE);
                }

                if (cd.model_id == 131 || cd.model_id == 132 || cd.model_id == 141 || cd.model_id == 142 || cd.model_id == 111) {
                    support_temperature = true;
                }


                start_rendering = true;

                // Streaming type 1 keeps its type and marks audio as supported. Listed models and
                // speaker-capable cameras are forced to type 0. This must be settled before
                // startAudioPlayback reads it.
                if (1 == cd.streamingType) {
                    audio_supported_state = 0;
                } else if (cd.model_id == 101 || cd.model_id == 102 || cd.model_id == 26 || cd.model_id == 26 || cd.model_id == 25
                        || cd.model_id == 24 || cd.model_id == 23 || cd.model_id == 132 || cd.model_id == 131 || cd.model_id == 151 ||
                        cd.model_id == 142 || cd.model_id == 141 || cd.model_id == 111 || cd.model_id == 112 || cd.model_id == 121 || cd.model_id == 110) {
                    audio_supported_state = 0;
                    cd.streamingType = 0;
                } else if (cd.support_speaker == 1)
                {
                    audio_supported_state = 0;
                    cd.streamingType = 0;
                } else {
                    audio_supported_state = -1;
                }

                // Start audio playback.
                startAudioPlayback();

                Log.i("mCamView-LiveVideoActivity", "Streaming type === " + cd.streamingType);

                // A value of 1 marks a successful connection. The failure path sets a negative
                // code instead.
                resultCode = 1;

                video_fps = (TextView) findViewById(R.id.videoFps_liveVideo);

                // Firmware 30605 and above is checked against auto_upgrade_list_http. Lower
                // versions use auto_upgrade_list.
                if (cd.firmware_version >= 30605) {
                    support_http_auto_upgrade = true;
                }

                // A password equal to this literal shows the change-password prompt. Because of
                // the else-if chain, the firmware and config checks are then skipped. OK opens
                // dialog 1 and pauses video and audio.
                if (cd.password.equals("lorex")) {
                    MsgDialog md = new MsgDialog(
                            LiveVideoActivity.this,
                            R.string.lvideo_for_lorex_change_pw_title,
                            R.string.lvideo_for_lorex_change_pw,
                            false,
                            R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    show_change_pw = true;
                                    showDialog(set_password_dialog);
                                    mGLView.onPause();
                                    if (audioPlayer != null) {
                                        audioPlayer.pause();

                                    }
                                }
                            }
                    );
                    md.Show();
                } else if (SplashScreen.is_YesView) {
                    if (cd.password.equals("yescam")) {
                        MsgDialog md = new MsgDialog(
                                LiveVideoActivity.this,
                                R.string.lvideo_for_gen_change_pw_title,
                                R.string.lvideo_for_gen_change_pw,
                                false,
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        showDialog(set_password_dialog);
                                        mGLView.onPause();
                                        if (audioPlayer != null) {
                                            audioPlayer.pause();

                                        }
                                    }
                                }
                        );
                        md.Show();
                    }
                } else {
                    // check firmware version
                    cd_firmware = cd.firmware_version;
                    Log.i("mCamView-LiveVideoActivity", "sssss cd_firmware =" + cd_firmware);

                    cd_config_version = cd.config_version;

                    if (!support_http_auto_upgrade && CameraList.auto_upgrade_list != null) {

                        int auto_upgrade_size = CameraList.auto_upgrade_list.size();
                        // The last entry whose auto_upgrade_model equals cd.model_id wins. If none
                        // matches, use_auto_upgrade keeps its previous value, which is 0 on a new
                        // instance.
                        for (int a = 0; a < auto_upgrade_size; a++) {
                            if (CameraList.auto_upgrade_list.get(a).auto_upgrade_model == cd.model_id)
                                use_auto_upgrade = a;
                        }

                        // An empty list or a null FW_version returns early. That skips the upgrade
                        // prompt and also skips scheduling mUpdateConnectionInfoTask below.
                        if (auto_upgrade_size != 0) {
                            if (CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version != null) {
                                gen_firmware = Integer
                                        .valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version);
                                gen_config_version = Integer
                                        .valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version);
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }

                        Log.i("mCamView-LiveVideoActivity",
                                "sssss cd_clientModelID ="
                                        + cd.clientModelID);

                        // Only the first two characters are compared, or the whole ID if it is
                        // shorter. For example, "AB123" becomes "AB".
                        if (cd.clientModelID != null) {
                            if (cd.clientModelID.length() < 2)
                                cd_clientModelID = cd.clientModelID;
                            else
                                cd_clientModelID = cd.clientModelID
                                        .substring(0, 2);

                            gen_clientModeID = CameraList.auto_upgrade_list
                                    .get(use_auto_upgrade).clientModelID;

                            Log.i("mCamView-LiveVideoActivity", "sssss cd_clientModelID ="
                                    + cd_clientModelID + "cd.clientModelID +"
                                    + gen_clientModeID);

                            if (cd_clientModelID.equals(gen_clientModeID)) {
                                gen_handler = new Handler();
                                // The 2 s delay lets the stream start before any upgrade dialog
                                // appears.
                                gen_handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // This comparison runs 2 s later and reads the fields as
                                        // they are then. A cd_firmware of 0 never triggers the
                                        // firmware dialog. For example, cd 30500 against gen
                                        // 30600, with config 2 against 3, shows dialog 3 and sets
                                        // upgrade_syn. Same firmware with an older config shows
                                        // dialog 4 instead.
                                        if (cd_firmware < gen_firmware
                                                && cd_firmware != 0) {
                                            if (MCamView.upgrade_fm_status) {

                                                if (cd_config_version < gen_config_version) {
                                                    Log.i("mCamView-LiveVideoActivity",
                                                            " upgrade_syn in first");
                                                    upgrade_syn = true;
                                                }
                                                if (SplashScreen.is_LorexPing) {
                                                    if (!cd.password.equals("lorex")) {
                                                        showDialog(FW_YES_NO_MESSAGE);
                                                    }
                                                } else {
                                                    showDialog(FW_YES_NO_MESSAGE);
                                                }

                                            }
                                        } else if (cd_firmware == gen_firmware
                                                && cd_config_version < gen_config_version) {
                                            if (MCamView.upgrade_config_status) {
                                                if (SplashScreen.is_LorexPing) {
                                                    if (!cd.password.equals("lorex")) {
                                                        showDialog(CONFIG_YES_NO_MESSAGE);
                                                    }
                                                } else {
                                                    showDialog(CONFIG_YES_NO_MESSAGE);
                                                }
                                            }
                                        } else if (cd_firmware > gen_firmware
                                                && cd_config_version < gen_config_version) {
                                            if (MCamView.upgrade_config_status) {
                                                if (SplashScreen.is_LorexPing) {
                                                    if (!cd.password.equals("lorex")) {
                                                        showDialog(CONFIG_YES_NO_MESSAGE);
                                                    }
                                                } else {
                                                    showDialog(CONFIG_YES_NO_MESSAGE);
                                                }
                                            }
                                        }

                                        if (MCamView.Debug_only) {
                                            Log.i("mCamView-LiveVideoActivity", "cd.firmware_version  ="
                                                    + cd_firmware
                                                    + "MCamView.FW_version = "
                                                    + gen_firmware
                                                    + "cd_config_version ="
                                                    + cd_config_version
                                                    + "gen_config_version ="
                                                    + gen_config_version);
                                        }

                                    }

                                }, 2000);


                                // Removing first keeps at most one pending
                                // mUpdateConnectionInfoTask, which then runs after 1 s.
                                mHandler.removeCallbacks(mUpdateConnectionInfoTask);
                                mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
                            }

                        } else {
                            return;
                        }

                    } else if (support_http_auto_upgrade && CameraList.auto_upgrade_list_http != null) {
                        // Entries match when their model equals the client model prefix. A later
                        // match overwrites gen_firmware and use_auto_upgrade. The source and
                        // device checks run only when the offered version is newer than
                        // cd_firmware.
                        int can_upgrade;
                        int source_count = 0;
                        for (int p = 0; p < CameraList.auto_upgrade_list_http.size(); p++) {
                            if (cd.clientModelID != null) {
                                if (cd.clientModelID.length() < 2)
                                    cd_clientModelID = cd.clientModelID
                                            .substring(0, 1);
                                else
                                    cd_clientModelID = cd.clientModelID
                                            .substring(0, 2);

                                gen_clientModeID = CameraList.auto_upgrade_list_http
                                        .get(p).model;

                                if (cd_clientModelID.equals(gen_clientModeID)) {
                                    gen_firmware = CameraList.auto_upgrade_list_http
                                            .get(p).version;
                                    use_auto_upgrade = p;
                                    if (gen_firmware > cd_firmware) {


                                        if (CameraList.auto_upgrade_list_http.get(p).source != null) {
                                            source_count = CameraList.auto_upgrade_list_http.get(p).source.size();
                                        }

                                        // A null or empty devices list means every camera of this
                                        // model qualifies. Otherwise convert_mac_to_camID decides,
                                        // and only a result of 1 allows the upgrade.
                                        if (CameraList.auto_upgrade_list_http.get(p).devices != null) {
                                            if (CameraList.auto_upgrade_list_http.get(p).devices.size() > 0) {
                                                can_upgrade = convert_mac_to_camID(CameraList.auto_upgrade_list_http.get(p).devices);
                                            } else {
                                                can_upgrade = 1;
                                            }
                                        } else {
                                            can_upgrade = 1;
                                        }

                                        // When can_upgrade is 1, the loop stops at the first
                                        // source entry. A 0 there allows any installed firmware;
                                        // any other value must equal cd_firmware. For example,
                                        // source [30500] with cd_firmware 30500 enables the
                                        // upgrade.
                                        for (int s = 0; s < source_count; s++) {
                                            if (CameraList.auto_upgrade_list_http.get(p).source.get(s) == 0) {
                                                if (1 == can_upgrade) {
                                                    use_http_auto_upgrade = true;
                                                    break;
                                                }
                                            } else {
                                                if (1 == can_upgrade) {
                                                    if (cd_firmware == CameraList.auto_upgrade_list_http.get(p).source.get(s)) {
                                                        use_http_auto_upgrade = true;
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        // An empty or null source list puts no limit on the
                                        // installed firmware, so only the device check decides.
                                        if (source_count == 0) {

                                            if (1 == can_upgrade) {
                                                use_http_auto_upgrade = true;
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        if (use_http_auto_upgrade) {
                            gen_handler = new Handler();
                            gen_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (MCamView.upgrade_fm_status) {
                                        showDialog(FW_YES_NO_MESSAGE);
                                    }
                                }
                            }, 2000);
                            // As in the older-list path, the single pending info update is reset
                            // to 1 s.
                            mHandler.removeCallbacks(mUpdateConnectionInfoTask);
                            mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
                        }
                    } else {
                        return;
                    }

                }
            } else {
                int errId;
                // Failure codes map to result codes as follows: 3 gives -3 (offline), 1 gives -2
                // (password), 2 gives -4 (user full), 7 gives -5 (reject), 15 and 27 give -6
                // (access denied), and anything else gives -1.
                switch (failedReason) {
                    case 3:
                        errId = R.string.lvideo_camera_offline;
                        resultCode = -3;
                        break;
                    case 1:
                        errId = R.string.lvideo_password_error;
                        resultCode = -2;
                        break;
                    case 2:
                        errId = R.string.lvideo_user_full;
                        resultCode = -4;
                        break;
                    case 7:
                        errId = R.string.lvideo_reject;
                        resultCode = -5;
                        break;
                    case 27:
                        errId = R.string.lvideo_access_denied;
                        resultCode = -6;
                        break;
                    case 15:
                        errId = R.string.lvideo_access_denied;
                        resultCode = -6;
                        break;
                    default:
                        errId = R.string.lvideo_connection_failed;
                        resultCode = -1;
                        break;
                }
                Log.e("mCamView-LiveVideoActivity", "Faield reason = " + failedReason + ". errId = " + errId);
                // This replaces any earlier md. OK raises the end flags, requests finalization and
                // GC, then finishes the activity.
                md = new MsgDialog(LiveVideoActivity.this, errId, R.string.null_string, false, R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        end_6666 = true;
                        end = true;
                        System.runFinalization();
                        Runtime.getRuntime().gc();
                        System.gc();
                        finish();
                    }
                });
                md.Show();
            }
        }
	}

	private class SetUpgradeTask extends AsyncTask<String, Void, byte[]> {

		@Override
		protected byte[] doInBackground(String... params) {
			DatagramSocket sock = null;

			String camid = params[0];
			is_upgrade = true;

			try {
				int serverPort = 6037;
				int timeout = 150000;

				try {
					sock = new DatagramSocket();
					sock.setSoTimeout(timeout);
					String filename_array = null;
					Log.i("mCamView-LiveVideoActivity", "upgrade_syn funtion =" + upgrade_syn);
					if (!use_http_auto_upgrade) {
						if (upgrade_syn) {
							filename_array = CameraList.auto_upgrade_list
									.get(use_auto_upgrade).Config_filename;
							config_open = 1;

						} else if (config_open == 0) {
							filename_array = CameraList.auto_upgrade_list
									.get(use_auto_upgrade).FW_filename;
						} else {
							filename_array = CameraList.auto_upgrade_list
									.get(use_auto_upgrade).Config_filename;

						}

					}

					ByteArrayList.list = new ArrayList<>();
					ByteArrayList.list.add((byte) 0xAB);
					ByteArrayList.list.add((byte) 0xCD);
					// length placeholder, filled in below
					ByteArrayList.list.add((byte) 0);
					ByteArrayList.list.add((byte) 0);
					ByteArrayList.list.add((byte) 1);
					ByteArrayList.list.add((byte) 25);
					ByteArrayList.add(1, 0);

					ByteArrayList.add(2, camid);

					ByteArrayList.add(14, Admin_data[0]);
					ByteArrayList.add(15, Admin_data[1]);

					int status = 0;
					int change_to_h = 1;
					char http_used = '\u0001';

					if (!use_http_auto_upgrade) {
						ByteArrayList.add(26, CameraList.ftp_server);
						ByteArrayList.add(27, CameraList.ftp_username);
						ByteArrayList.add(28, CameraList.ftp_password);
						ByteArrayList.add(29, filename_array);

						ByteArrayList.add(247, 0);
					} else {
						// upgrade by http
						ByteArrayList
								.add(246,
										CameraList.auto_upgrade_list_http
												.get(use_auto_upgrade).http_url);
						ByteArrayList.add(247, http_used, true);
						Log.i("mCamView-LiveVideoActivity",
								"used url = "
										+ CameraList.auto_upgrade_list_http
												.get(use_auto_upgrade).http_url);
					}

					ByteArrayList.add(30, status);
					if (upgrade_syn) {
						ByteArrayList.add(32, change_to_h, change_to_h);
					}
					ByteArrayList.list.add((byte) 0xFE);
					int pkt_len = ByteArrayList.list.size();
					ByteArrayList.list.set(3, (byte) (pkt_len - 4));
					byte[] buffer = ByteArrayList.getByteArray();

					try {
						String ip = "127.0.0.1";
						InetAddress serverAddr = InetAddress.getByName(ip);
						DatagramPacket p = new DatagramPacket(buffer, pkt_len,
								serverAddr, serverPort);

						try {
							sock.send(p);
							sock.close();
							sock = null;
						} catch (InterruptedIOException iioe) {
							Log.i("mCamView-LiveVideoActivity", "sock.receive timeout!!!");
						} catch (IOException ie) {
							Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
						}
					} catch (UnknownHostException uhe) {
						Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = "
								+ uhe.toString());
					}

				} catch (SocketException e1) {
					Log.e("mCamView-LiveVideoActivity", "SocketException = " + e1.toString());
				}
			} finally {
				if (sock != null)
					sock.close();
			}
			return null;
		}
	}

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
				Log.e("mCamView-LiveVideoActivity", e.toString());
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
