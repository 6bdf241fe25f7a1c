package com.obvivio.lorexping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydenex.GSSc.NativeGSSc;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.Snapshot;
import java.util.Timer;

public class oldLiveVideoActivity extends Activity {

	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;


	static final String _TAG = "mCamView-LiveVideoActivity";
	static final String DATABASE_FILE_NAME = "mCamView.db";
	static final int FPS_UPDATE_TIME_MS = 1000;
	static final int FPS_UPDATE_TIME = 2;

	static final int zoomMaxLevels = 8;
	/**
	 * There are nine zoom factors, so valid indexes run from 0 to 8.
	 */
	static final float[] zoomValue = { (float) 1.0, (float) 1.5, (float) 2.0, (float) 2.5, (float) 3.0, (float) 3.5, (float) 4.0, (float) 5.5, (float) 6.0 };
	static int sessionID = 0;
	MsgDialog md;
	int record_status = 0;
	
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
	int resultCode = RESULT_OK;
	int src_width = 0;
	int src_height = 0;
	int optical_pic = 0;
	int config_open = 0;

	RelativeLayout SB_layout; 
	
	static final int PT_ONLY = 1;
	static final int PTZ_ALL = 2;
	static final int PTZ_NONE = 0;

	int status;
	int percentage;
	int volume;
	String gen_clientModeID;
	int cd_firmware = 0;
	int cd_config_version = 0;
	int gen_config_version = 0;
	int gen_firmware=0;
	
	boolean external_storage_available = false;

	boolean video_digital_scaled = false;
 
	boolean previous_zoom_state_in = true;	
	boolean skip_zoom_out_once = false;
	
	boolean audioPlayStarted = false ;
	boolean mute = false;
	
	private int mProgress;
	private Handler mProgressHandler;
	private ProgressDialog mProgressDialog;
	
	static int minBufferSize = 0;
	static AudioTrack audioPlayer = null;
	static int audio_recvdBytes = 0;
	private static final int set_password_dialog = 1;
	private static final int set_auto_upgrade_dialog = 2;
	private static final int FW_YES_NO_MESSAGE = 3;
	private static final int CONFIG_YES_NO_MESSAGE = 4;
	int vvv;
	
	private static final int MAX_PROGRESS = 100;
	
	int use_auto_upgrade;
	
	Bundle bundle;
	Intent intent;
	
	private static final int DIALOG_PROGRESS = 5;
	private static final int DIALOG2_KEY = 6;
	ProgressDialog mDialog2;
	boolean upgrade_syn = false;
	
	boolean support_temperature = false;
	int current_temperature = -1;
	int temperature_type = -1;
	int temperature_alarm = 0; // 0: alarm off, non-zero: alarm on
	
	boolean support_alarm_two_way = false;
	
	int rs485_enabled;
	
	public static final String[] camEntryFieldsInDB = 
		{"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId", "f_push_trigger",
			"f_support_sdCard", "f_support_speaker", "f_speaker_volume"};
	public static String[][] v1_fieldNames = 
		{
			{"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId", "f_push_trigger"}
		};
	public static String[][] v2_fieldNames = 
		{
			{"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_push_trigger"}
		};
	public static String[][] v3_fieldNames = 
		{
			{"f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon"}
		};

	String cd_clientModelID;

	CameraData cd;
	
	RelativeLayout buttonlayout ;
	LinearLayout portaitbutton;
	RelativeLayout  landspacebutton;
	Button disconnect;
	ImageView irecord;
	ImageView imic;
	ImageView ialarm;
	ImageView iz;
	ImageView irecord2;
	ImageView imic2;
	ImageView ialarm2;
	ImageView iz2;
	ImageView iv;
	ImageView iv2;
	SeekBar volumeSeekBar;
	
	boolean landscape = false;
	boolean update_ptz_info = false;
	
	int upgrade_responseCode;
	int check_push;
	boolean push;
	boolean resolution_updated = false;
	Handler mmHandler = null;
	Handler gen_handler;

	boolean end = false;
	
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	boolean checkPtzStatusAgagin = false;
	String path;
	String title;
	
	String snapshotPath = null;
	Handler mmmHandler = null;
	
	String push_play_status;
	String new_IPCPW = null;
	String account_L = null;
	String pw_L = null;
	String new_IPCPW_confirm = null;
	
	int upgrade_failedReason = -1;

	GLSurfaceView mGLView = null;
	VideoRenderer mRenderer = null;
	LinearLayout connectionInfoLayout = null;
	String[] Admin_data = new String[2];
	Timer T = new Timer();
	
	// Refreshes the connection info once per second while the video is playing
	private Runnable mUpdateConnectionInfoTask = new Runnable() {
		@Override
		public void run() {
			if (end == false) {
			
				play_time_ms ++;
				
				
				// On the first tick prev_rendered_pics is still 0, so the whole count so far is
				// used. The divisor is FPS_UPDATE_TIME (2), not the 1000 ms tick period.
				if (prev_rendered_pics > 0) {
					fps = (rendered_pics - prev_rendered_pics) / FPS_UPDATE_TIME;
				} else {
					fps = rendered_pics / FPS_UPDATE_TIME;
				}
				
				// Clamps to 0 when rendered_pics drops below the previous sample.
				if (fps < 0) {
					fps = 0;
				}
				
				if(1 == audio_supported_state)
				{
					// f_size>>7 divides by 128, then the result is halved. For example, 32000
					// gives 250 and then 125. f_size is zeroed so the next tick counts from
					// scratch.
					kbps = (f_size>>7)/FPS_UPDATE_TIME;
					f_size = 0;
				}
				
				if (lastAudioSupportedState!=audio_supported_state)
				{
					lastAudioSupportedState = audio_supported_state;
					
					if (1 == audio_supported_state)
					{
						// >>8 matches the >>7 plus halving above. This runs only on the tick where
						// audio_supported_state changes.
						kbps = f_size>>8;
						f_size = 0;

					}
				}
								
				// The resolution is read once, and only after frames have been rendered.
				// resolution_updated keeps this from repeating.
				if (resolution_updated == false && fps > 0) {
					src_width = NativeGSSc.native_get_width();
					src_height = NativeGSSc.native_get_height();
                    TextView tv = (TextView)findViewById(R.id.resolution_liveVideo);
					tv.setText(getString(R.string.resolution) + " : " + src_width + " x " + src_height);
					resolution_updated = true;
				}
								
				TextView temp_tv = (TextView)findViewById(R.id.TemperatureSupport_liveVideo);
				if (support_temperature==true) {
					String temp_show;
					if (temperature_alarm != 0) {
						temp_tv.setTextColor(getResources().getColor(R.color.red));
					} else {
						temp_tv.setTextColor(getResources().getColor(R.color.white));
					}
					// A temperature_type of 0 is shown as Celsius. Any other value, including the
					// initial -1, is shown as Fahrenheit.
					if (temperature_type == 0) { //celsius
						temp_show = String.valueOf(current_temperature) + getResources().getString(R.string.c);	
					} else { //fahrenheit
						temp_show = String.valueOf(current_temperature) + getResources().getString(R.string.f);	
					}
					temp_tv.setText(getString(R.string.current_temperature) + " : " + temp_show);	
				} else {
					temp_tv.setText(getString(R.string.temperature) + " : " + getString(R.string.lvideo_not_supported));
				}
				
				
				// A negative model_id means it is not known yet. The shared camDataArray is
				// searched by camId, and the first non-zero id found starts audio playback. The
				// check repeats every tick until model_id becomes non-negative.
				if (cd.model_id < 0){
					for (int c=0; c<MCamView.camDataArray.size(); c++)
					{
						if (MCamView.camDataArray.get(c).camId.equals(cd.camId))
						{
							int x = Integer.valueOf(MCamView.camDataArray.get(c).model_id) ;
							if ( x != 0)
							{
								cd.model_id = x; 
								startAudioPlayback();
							}
						}
					}
					Log.i(_TAG, "check_modelID ="+cd.model_id);
				}
				
				// support_alarm_two_way is set inside this block, so the icons are switched only
				// once per activity.
				if (support_alarm_two_way == false && (cd.support_speaker ==1 ||cd.model_id == 23
						||	cd.model_id == 24 || cd.model_id == 131 
						|| cd.model_id == 132 || cd.model_id == 141
						||	cd.model_id == 142 || cd.model_id == 111 
						|| cd.model_id == 110 )){
					imic.setVisibility(View.VISIBLE);
					ialarm.setVisibility(View.VISIBLE);
					iz.setVisibility(View.GONE);
					imic2.setVisibility(View.VISIBLE);
					ialarm2.setVisibility(View.VISIBLE);
					iz2.setVisibility(View.GONE);
					support_alarm_two_way = true;
							
				}
				
				
				// update_ptz_info is consumed here. Clearing checkPtzStatusAgagin also stops the
				// polling below.
				if (update_ptz_info == true) {
					update_ptz_info = false;
					checkPtzStatusAgagin = false;
	                TextView tv = (TextView)findViewById(R.id.panTiltSupport_liveVideo);
					if (PT_ONLY == ptz_supported_level) {
						if (1 == ptz_controllable) {
							tv.setText(getString(R.string.pan_tilt) + " : " + getString(R.string.yes));
						} else {
							tv.setText(getString(R.string.pan_tilt) + " : " + getString(R.string.no));
						}
					} else if (PTZ_ALL == ptz_supported_level) {
						if (1 == ptz_controllable) {
							tv.setText(getString(R.string.pan_tilt_zoom) + " : " + getString(R.string.yes));
							
							iz.setVisibility(View.VISIBLE);
							iz2.setVisibility(View.VISIBLE);
									
							if (1 == rs485_enabled) {
								iz.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_selected));
								iz2.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_selected));
							}
						} else {							
							tv.setText(getString(R.string.pan_tilt_zoom) + " : " + getString(R.string.no));
						}
					}
				}
				
				// play_time_ms goes up by one per tick, not per millisecond, so this calls
				// checkPtzStatus every third tick.
				if (checkPtzStatusAgagin == true && play_time_ms%3 == 0) {
					Log.i(_TAG, "CheckPtzStatus 3s now!");
					checkPtzStatus();
				}
				
				// This must come after the fps calculation so that the next tick measures only
				// this interval.
				prev_rendered_pics = rendered_pics;
                video_fps.setText(String.format("%s / %s : %d fps / %d kbps", getString(R.string.video), getString(R.string.audio), fps, kbps));
                // The task reschedules itself only while end is false. Setting end stops the loop
                // after the current run.
                mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
	
			} // if (end == false) {
		} // public void run() {
	}; // private Runnable mUpdateConnectionInfoTask = new Runnable() {
	
	int OpticalZoom;
	
		public oldLiveVideoActivity() {
		}

	/**
	 * Updates the row whose f_camId equals oldCamId, so the camera id itself can be changed. It
	 * then mirrors the change into the cached CameraData.
	 */
	private boolean updateCamera2DB(String oldCamId, CameraData newCD) {
		boolean result = false;
		long rowid = 0;
   
		// These values must stay in the same order and count (13) as camEntryFieldsInDB.
		String[] v = { newCD.camId, newCD.name, newCD.password, Integer.toString(newCD.streamingType), Integer.toString(newCD.updateIcon), Integer.toString(newCD.save_admin), newCD.save_account, newCD.save_password,newCD.registerId,Integer.toString(newCD.push_event),
				Integer.toString(newCD.support_sdCard),Integer.toString(newCD.support_speaker), Integer.toString(newCD.speaker_volume)};
		
		String[] whereValue = {oldCamId};
		try {
			rowid = dbHelper.update(tables[0], camEntryFieldsInDB, v, "f_camId=?", whereValue);
		} catch (SQLException sex) {
			Log.e(_TAG, "Exception, " + sex.toString());
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(R.string.addcam_camid_already_exists);
			ab.setCancelable(false);
			ab.setPositiveButton(R.string.ok, null /* listener */);
			AlertDialog alert = ab.create();
			alert.setTitle(R.string.error);
			alert.show();
			return false;
		}
		if (0 > rowid) {
			Log.e(_TAG, "addCamera2DB, insert failed");
		
			Toast.makeText(this, R.string.editcam_update_camera_failed,
					Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			CameraData cd = null;
			try {
				// Even when no cached entry is found, the method still returns true because the
				// database update succeeded.
				cd = MCamView.actionOnCameraDataByCamID(oldCamId, 0);
			} catch (Exception e) {
				Log.e(_TAG, e.toString());
			}
			if (cd != null) {
				cd.name = newCD.name;
				cd.camId = newCD.camId;
				cd.password = newCD.password;
				cd.streamingType = newCD.streamingType;
				cd.updateIcon = newCD.updateIcon;
				cd.save_admin = newCD.save_admin;
				cd.save_account = newCD.save_account;
				cd.save_password = newCD.save_password;
				// registerId and speaker_volume come from MCamView.registrationId and vvv*10, not
				// from newCD. For example, vvv 5 stores 50.
				cd.registerId = MCamView.registrationId;
				cd.speaker_volume = vvv*10;
				Toast.makeText(this, R.string.editcam_update_camera_success,
						Toast.LENGTH_SHORT).show();
			} else{
				Log.e(_TAG, "updateCamera2DB, findCameraDataByCamID failed! cd = null");
			}
			result = true;
		}
	
		return result;
	}
	
	/**
	 * Returns -1 if the source size is still unknown, -2 if the native side wrote no RGB565 data,
	 * and 0 otherwise. A dstWidth or dstHeight of 0 means the source size is used.
	 */
	private int takeSnapshot(String dstPath, int dstWidth, int dstHeight, Bitmap.CompressFormat format, int quality) {
		// The native size is queried again only when no cached size exists yet.
		if (src_width == 0 || src_height == 0) {
			src_width = NativeGSSc.native_get_width();
			src_height = NativeGSSc.native_get_height();
		}
		
		if (src_width == 0 || src_height == 0) {
			return -1;
		} else {
			if (dstWidth == 0 || dstHeight == 0) {
				dstWidth = src_width;
				dstHeight = src_height;
			}
		}

		// The raw frame is first written to this file under cd.path, then converted into dstPath.
		String picPath = cd.path + "/pic.rgb565";

		int rgb565_pic_size = NativeGSSc.saveRGB565ToDisk(picPath);
		if (rgb565_pic_size > 0) {
			Snapshot.RGB565ToImage(picPath, src_width, src_height, rgb565_pic_size, dstPath, dstWidth, dstHeight, format, quality);
		} else {
			return -2;
		}

		return 0;
	}

	@Override
	public void onBackPressed() {
		// When button_status is 0, support_two_way is started with command 0 before teardown.
		if (button_status == 0) {
			audio_command_control = 0;
			new support_two_way().execute(new String[] { cd.camId });
		}
		stopRecording();
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// will not receive it.
		bundle = new Bundle();
		intent = new Intent();
		bundle.putSerializable("CameraData", cd);
		bundle.putSerializable("width", src_width);
		bundle.putSerializable("height", src_height);
		intent.putExtras(bundle);
		setResult(resultCode, intent);
		stopConnection();
		if (push_play_status != null && push_play_status.equals("open")) {
			end = true;
			Log.e(_TAG, "Screen turns ON!");
		}
		// Drops pending gen_handler work so that nothing runs after the activity is left.
		if (gen_handler != null) {
			gen_handler.removeCallbacksAndMessages(null);
		}
		super.onBackPressed();
		Log.i(_TAG, "onBackPressed");
	}

	Handler mHandler = null;



	private Thread recordingThread = null;
	
    BroadcastReceiver liveReceiver = null;
    
    int audio_command_control = -1;
    
    int button_status=1;
    int recorder_status = -1;
    
    boolean volumeSeekBarBeingAdjusted = false;
    
	
	
	/* database */

	private MySQLiteOpenHelper dbHelper = null;
	/**
	 * The database version number is passed along with the table definitions below.
	 */
	private final int version = 3;	/* DB version */
	private final String[] tables = { "camList" };
	/**
	 * fieldNames and fieldTypes are parallel arrays of 13 entries each. The first column, f_camId,
	 * is the text primary key.
	 */
	private final String[][] fieldNames = 
	{
		{"f_camId", "f_camName", "f_password", "f_streamingType","f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId", "f_push_trigger","f_support_sdCard", "f_support_speaker", "f_speaker_volume"}		
	};
	
	private final String[][] fieldTypes = 
	{
		{"text PRIMARY KEY", "text", "text", "integer default 0","integer default 1", "integer default 0", "text","text", "text", "integer", "integer", "integer", "integer"}
	};
	
	
	int mode = 0;
	float oldDist = 1f;
	float e1_x  = 0f;
	float e1_y  = 0f;
	float e2_x  = 0f;
	float e2_y  = 0f;
	float x_delta  = 0f;
	float y_delta  = 0f;
	float x_delta_abs  = 0f;
	float y_delta_abs  = 0f;
	int direction = 0;
	int speed = 0;
	float swipe_x_min_distance = 0f;
	float swipe_y_min_distance = 0f;
	
	
	
	boolean start_rendering = false;
	float rendered_width = 0f;
	float rendered_height = 0f;
	float x_shift = 0f;
	float y_shift = 0f;
	float oneThirdOf_renderedWidth = 0f;
	float oneThirdOf_renderedHeight = 0f;

	int f_size = 0;
	int lastAudioSupportedState = -1; 
	
	// 0 : no, 1 : yes, -1 : unknown
	int audio_supported_state = -1;

	private AudioRecord recorder = null;
	
	private int bufferSize = 0;
	
	private boolean isRecording = false; 
	
	TextView video_fps = null;

}
