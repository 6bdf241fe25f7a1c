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
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.cydenex.utility.MediaScannerNotifier;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.Snapshot;
import com.cydenex.utility.Utility;
import com.cydenex.utility.WrapMotionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.apache.http.util.EncodingUtils;

public class oldLiveVideoActivity extends Activity {

	/**
	 * Microphone capture is 8000 Hz, 16-bit mono, so each 1600-byte read in writeAudioData holds
	 * 800 samples, which is 100 ms of sound.
	 */
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;


	static final String _TAG = "mCamView-LiveVideoActivity";
	static final String DATABASE_FILE_NAME = "mCamView.db";
	/**
	 * mUpdateConnectionInfoTask reposts itself every FPS_UPDATE_TIME_MS, but divides the frame and
	 * byte counts by FPS_UPDATE_TIME. For example, 30 new frames in one tick show as 15 fps.
	 */
	static final int FPS_UPDATE_TIME_MS = 1000;
	static final int FPS_UPDATE_TIME = 2;

	/**
	 * current_zoom_index runs from 0 to zoomMaxLevels and indexes zoomValue, so all nine entries
	 * can be used. Index 0 is the unscaled 1.0 and index 8 gives 6.0.
	 */
	static final int zoomMaxLevels = 8;
	static final float[] zoomValue = { 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 5.5f, 6.0f };
	/**
	 * Static, so it counts every instance created in the process. Each onCreate stores the new
	 * value in current_sessionID, and SetupConnectionTask.onPostExecute acts on its reply only
	 * while the two still match.
	 */
	static int sessionID = 0;
	MsgDialog md;
	/**
	 * 0 or 1. The two record buttons toggle it, stopRecording resets it, and support_recording
	 * sends its low byte to the server.
	 */
	int record_status = 0;
	
	/**
	 * Index into zoomValue for digital pinch zoom; ACTION_UP leaves digital-scaled mode only once
	 * this is back at 0.
	 */
	int current_zoom_index = 0;
	/**
	 * Incremented on the GL thread for every frame that native_gl_render reports as drawn;
	 * onSurfaceCreated resets it to 0.
	 */
	int rendered_pics = 0;
	int current_width = 0;
	int current_height = 0;
	int current_sessionID = 0;
	int fps = 0;
	int kbps = 0;
	int prev_rendered_pics = 0;
	/**
	 * -1 until a play reply or a motor status packet gives a positive model id; PTZSupportedLevel
	 * switches on it.
	 */
	int modelID = -1;
	/**
	 * -1 means unknown. isMotorControllable sets it only while it is still negative, so the first
	 * status seen wins; 1 means controllable.
	 */
	int ptz_controllable = -1;
	/**
	 * One of PTZ_NONE, PT_ONLY or PTZ_ALL, or -1 when PTZSupportedLevel runs while modelID is
	 * still unknown.
	 */
	int ptz_supported_level = 0;
	/**
	 * Copied from CameraList.statusBarHeight; touches that start above this y value are ignored
	 * for panning and flings.
	 */
	int titleBarHeight = 0;
	/**
	 * Increases by one on each tick of mUpdateConnectionInfoTask; the PTZ recheck runs when it is
	 * a multiple of 3.
	 */
	int play_time_ms = 0;
	/**
	 * Sent back with setResult. It becomes 1 after a successful play reply and a negative code
	 * chosen from the failure reason otherwise.
	 */
	int resultCode = RESULT_OK;
	/**
	 * Source picture size from NativeGSSc, 0 until known; returned to the caller and used as the
	 * default snapshot size.
	 */
	int src_width = 0;
	int src_height = 0;
	/**
	 * 0 makes a pinch do digital zoom on screen; 1 makes every pinch move send an optical zoom
	 * packet through panTiltZoomCamear.
	 */
	int optical_pic = 0;
	/**
	 * 1 while a config upgrade is chosen. SetUpgradeTask then sends the config file name, and a
	 * percentage of -1 ends the screen with a tip dialog.
	 */
	int config_open = 0;

	RelativeLayout SB_layout; 
	
	static final int PT_ONLY = 1;
	static final int PTZ_ALL = 2;
	static final int PTZ_NONE = 0;

	/**
	 * Upgrade state written by showupgrade on the listener thread and read by mProgressHandler. 1
	 * to 4 are phases, 5 to 10 pick an error title and -31 closes the dialog.
	 */
	int status;
	/**
	 * Upgrade progress 0 to 100 for the progress bar. showupgrade sets it to -1 on later status
	 * items, which stops the polling.
	 */
	int percentage;
	/**
	 * Passed as the last argument of UlawEncoderInputStream.encode; the seek bar listener sets it
	 * from a fixed table.
	 */
	int volume;
	String gen_clientModeID;
	/**
	 * Versions compared in the delayed upgrade check: the cd_ values come from the camera entry
	 * and the gen_ values from CameraList.auto_upgrade_list.
	 */
	int cd_firmware = 0;
	int cd_config_version = 0;
	int gen_config_version = 0;
	int gen_firmware=0;
	
	/**
	 * Checked once in onCreate; snapshot taps only show a toast while it is false.
	 */
	boolean external_storage_available = false;

	/**
	 * True while the picture is digitally zoomed or a pinch is in progress. While true,
	 * onTouchEvent skips the gesture detector, so flings send no pan or tilt.
	 */
	boolean video_digital_scaled = false;
 
	/**
	 * Together these drop the first scale step after a zoom-in. For example, at index 2 a pinch-in
	 * lowers the index to 1 but keeps the 2.0 scale; the next step goes to 0 and applies 1.0.
	 */
	boolean previous_zoom_state_in = true;	
	boolean skip_zoom_out_once = false;
	
	/**
	 * Set once playback has buffered minBufferSize bytes and AudioTrack.play has been called.
	 */
	boolean audioPlayStarted = false ;
	/**
	 * Set when the seek bar level is 0; writeAudioData then sends 800 zero bytes instead of
	 * encoded samples.
	 */
	boolean mute = false;
	
	private int mProgress;
	private Handler mProgressHandler;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Static state shared by create_audio and the playback thread: create_audio picks the sample
	 * rate from audio_recvdBytes and stores the player here.
	 */
	static int minBufferSize = 0;
	static AudioTrack audioPlayer = null;
	static int audio_recvdBytes = 0;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; each must be unique among the
	 * dialog ids.
	 */
	private static final int set_password_dialog = 1;
	private static final int set_auto_upgrade_dialog = 2;
	private static final int FW_YES_NO_MESSAGE = 3;
	private static final int CONFIG_YES_NO_MESSAGE = 4;
	int volume_level;
	
	/**
	 * The progress dialog's maximum. mProgressHandler keeps polling only while mProgress is below
	 * it.
	 */
	private static final int MAX_PROGRESS = 100;
	
	/**
	 * Index into CameraList.auto_upgrade_list of the entry whose model matches cd.model_id. It
	 * stays 0 when no entry matches.
	 */
	int use_auto_upgrade;
	
	Bundle bundle;
	Intent intent;
	
	private static final int DIALOG_PROGRESS = 5;
	private static final int DIALOG2_KEY = 6;
	ProgressDialog mDialog2;
	/**
	 * True when both firmware and config are older than the offered ones. SetUpgradeTask first
	 * sends the config file with an extra item; on status 4 the handler clears this flag and runs
	 * the firmware pass.
	 */
	boolean upgrade_syn = false;
	
	/**
	 * Written by the listener thread and by the play reply, and shown by the tick task. A
	 * temperature_type of 0 shows the Celsius suffix; any other value shows Fahrenheit.
	 */
	boolean support_temperature = false;
	int current_temperature = -1;
	int temperature_type = -1;
	int temperature_alarm = 0; // 0: alarm off, non-zero: alarm on
	
	/**
	 * Guards the one-time switch to mic and alarm buttons in the tick task once the speaker flag
	 * or model id is known.
	 */
	boolean support_alarm_two_way = false;
	
	/**
	 * Reset to -1 at the start of every isMotorControllable call and set from item 0x48. With
	 * PTZ_ALL, a value of 0 or less forces controllable to 0, and 1 selects the digital zoom icon.
	 */
	int rs485_enabled;
	
	/**
	 * Column order must match the value array built in updateCamera2DB, which has the same 13
	 * entries in the same order.
	 */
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
	/**
	 * Set by isMotorControllable on the listener thread; the tick task redraws the PTZ label, then
	 * clears this flag and checkPtzStatusAgagin.
	 */
	boolean update_ptz_info = false;
	
	int upgrade_responseCode;
	int check_push;
	boolean push;
	boolean resolution_updated = false;
	/**
	 * Created in SetupConnectionTask.onPreExecute; the listener thread posts packet types 224,
	 * 225, 226, 228 and 242 to it.
	 */
	Handler mmHandler = null;
	/**
	 * Runs the delayed upgrade check; back, disconnect and the dialog's back key clear its queue
	 * so no prompt appears after leaving.
	 */
	Handler gen_handler;

	/**
	 * Stop flag read by the listener loop, the audio playback loop and the tick task. Each loop
	 * exits on its next check after this becomes true.
	 */
	boolean end = false;
	
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Set when the play reply names a PTZ-capable model; the tick task then sends checkPtzStatus
	 * every third tick until a motor status sets update_ptz_info.
	 */
	boolean checkPtzStatusAgagin = false;
	String path;
	String title;
	
	/**
	 * Ends with "/" and is set only when external storage is available. Snapshots are named by
	 * MCamView.sdf time plus ".png".
	 */
	String snapshotPath = null;
	Handler mmmHandler = null;
	
	/**
	 * Read from the "push_status" extra only when MessageReceivedActivity.CamID_message is
	 * non-null; "open" makes back set end.
	 */
	String push_play_status;
	String new_IPCPW = null;
	String account_L = null;
	String pw_L = null;
	String new_IPCPW_confirm = null;
	
	/**
	 * -1 means no failure item has been seen. In showupgrade, the first type-30 item is read
	 * differently while it is -1.
	 */
	int upgrade_failedReason = -1;

	GLSurfaceView mGLView = null;
	VideoRenderer mRenderer = null;
	LinearLayout connectionInfoLayout = null;
	/**
	 * Account at index 0 and password at index 1, filled from the camera entry, overwritten by the
	 * authentication dialog and sent by SetUpgradeTask.
	 */
	String[] Admin_data = new String[2];
	Timer T = new Timer();
	
	// Refreshes the connection info once per second while the video is playing
	private Runnable mUpdateConnectionInfoTask = new Runnable() {
		@Override
		public void run() {
			// The task reposts itself only on this branch, so setting end stops it after the
			// current tick; stopConnection also removes any pending copy.
			if (end == false) {
			
				play_time_ms ++;
				
				
				// Frames drawn since the last tick divided by FPS_UPDATE_TIME. For example, 90 now
				// and 60 before gives 15; with no earlier count, the whole count is used.
				if (prev_rendered_pics > 0) {
					fps = (rendered_pics - prev_rendered_pics) / FPS_UPDATE_TIME;
				} else {
					fps = rendered_pics / FPS_UPDATE_TIME;
				}
				
				// The difference goes negative when onSurfaceCreated resets rendered_pics between
				// ticks; it is shown as 0.
				if (fps < 0) {
					fps = 0;
				}
				
				// f_size holds audio payload bytes counted by the playback thread since the last
				// tick. For example, 8000 bytes gives 8000>>7 = 62, then 62/2 = 31 kbps, and the
				// counter restarts.
				if(1 == audio_supported_state)
				{
					kbps = (f_size>>7)/FPS_UPDATE_TIME;
					f_size = 0;
				}
				
				// Remembers the last state so this branch runs once per change in
				// audio_supported_state.
				if (lastAudioSupportedState!=audio_supported_state)
				{
					lastAudioSupportedState = audio_supported_state;
					
					if (1 == audio_supported_state)
					{
						kbps = f_size>>8;
						f_size = 0;

					}
				}
								
				// The native size is read once, on the first tick that saw frames, so the
				// resolution label is set a single time.
				if (resolution_updated == false && fps > 0) {
					src_width = NativeGSSc.native_get_width();
					src_height = NativeGSSc.native_get_height();
                    TextView tv = (TextView)findViewById(R.id.resolution_liveVideo);
					tv.setText(getString(R.string.resolution) + " : " + src_width + " x " + src_height);
					resolution_updated = true;
				}
								
				// Rewritten every tick: red while temperature_alarm is non-zero and white
				// otherwise, followed by the value and unit suffix.
				TextView temp_tv = (TextView)findViewById(R.id.TemperatureSupport_liveVideo);
				if (support_temperature==true) {
					String temp_show;
					if (temperature_alarm != 0) {
						temp_tv.setTextColor(getResources().getColor(R.color.red));
					} else {
						temp_tv.setTextColor(getResources().getColor(R.color.white));
					}
					if (temperature_type == 0) { //celsius
						temp_show = String.valueOf(current_temperature) + getResources().getString(R.string.c);	
					} else { //fahrenheit
						temp_show = String.valueOf(current_temperature) + getResources().getString(R.string.f);	
					}
					temp_tv.setText(getString(R.string.current_temperature) + " : " + temp_show);	
				} else {
					temp_tv.setText(getString(R.string.temperature) + " : " + getString(R.string.lvideo_not_supported));
				}
				
				
				// While the model id is unknown, searches MCamView.camDataArray for the same
				// camId. A non-zero model id found there is copied and starts audio playback.
				if (cd.model_id < 0){
					for (int c=0; c<MCamView.camDataArray.size(); c++)
					{
						if (MCamView.camDataArray.get(c).camId.equals(cd.camId))
						{
							int check_modelID = MCamView.camDataArray.get(c).model_id;
							if ( check_modelID != 0)
							{
								cd.model_id = check_modelID; 
								startAudioPlayback();
							}
						}
					}
					Log.i(_TAG, "check_modelID ="+cd.model_id);
				}
				
				// Same speaker and model-id rule as onCreate. Once met, mic and alarm buttons
				// replace the zoom toggle in both layouts.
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
				
				
				// For PT_ONLY and PTZ_ALL, the label reads yes only when ptz_controllable is 1.
				// Only the PTZ_ALL yes case shows the zoom toggles.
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
									
							// rs485_enabled as last parsed by isMotorControllable selects the
							// digital zoom icon for both toggles.
							if (1 == rs485_enabled) {
								iz.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_selected));
								iz2.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_selected));
							}
						} else {							
							tv.setText(getString(R.string.pan_tilt_zoom) + " : " + getString(R.string.no));
						}
					}
				}
				
				// play_time_ms rises by one per tick, so the request goes out on ticks 3, 6, 9 and
				// so on.
				if (checkPtzStatusAgagin == true && play_time_ms%3 == 0) {
					Log.i(_TAG, "CheckPtzStatus 3s now!");
					checkPtzStatus();
				}
				
				// Kept for the next tick's frame difference.
				prev_rendered_pics = rendered_pics;
                video_fps.setText(String.format("%s / %s : %d fps / %d kbps", getString(R.string.video), getString(R.string.audio), fps, kbps));
                // Same handler and delay that onResume and onPostExecute use, each of which
                // removes a pending copy first.
                mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
	
			} // if (end == false) {
		} // public void run() {
	}; // private Runnable mUpdateConnectionInfoTask = new Runnable() {
	
	int OpticalZoom;
	
		public oldLiveVideoActivity() {
		}

	/**
	 * Writes all 13 columns of the row whose f_camId equals oldCamId, then mirrors the fields into
	 * the in-memory entry. It returns false on SQLException or a negative update result, and true
	 * otherwise, even when the in-memory entry is not found.
	 */
	private boolean updateCamera2DB(String oldCamId, CameraData newCD) {
		boolean result = false;
		long rowid = 0;
   
		// Order must follow camEntryFieldsInDB; numbers are stored as their decimal strings.
		String[] v = { newCD.camId, newCD.name, newCD.password, Integer.toString(newCD.streamingType), Integer.toString(newCD.updateIcon), Integer.toString(newCD.save_admin), newCD.save_account, newCD.save_password,newCD.registerId,Integer.toString(newCD.push_event),
				Integer.toString(newCD.support_sdCard),Integer.toString(newCD.support_speaker), Integer.toString(newCD.speaker_volume)};
		
		String[] whereValue = {oldCamId};
		// An SQLException here shows the "camera id already exists" dialog and returns false
		// without touching memory.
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
		// A negative result from dbHelper.update is treated as failure, with only a toast.
		if (0 > rowid) {
			Log.e(_TAG, "addCamera2DB, insert failed");
		
			Toast.makeText(this, R.string.editcam_update_camera_failed,
					Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			// Lookup by the old id, because the row key itself may have been changed to
			// newCD.camId.
			CameraData cd = null;
			try {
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
				// registerId and speaker_volume come from MCamView.registrationId and volume_level*10,
				// not from newCD. For example, volume_level 5 stores 50.
				cd.registerId = MCamView.registrationId;
				cd.speaker_volume = volume_level*10;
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
	 * Saves the current frame as an image file. Returns -1 while the source size is unknown and -2
	 * when the native RGB565 dump wrote nothing; otherwise converts and returns 0. A destination
	 * size of 0 means the source size.
	 */
	private int takeSnapshot(String dstPath, int dstWidth, int dstHeight, Bitmap.CompressFormat format, int quality) {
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

		// Intermediate raw frame file inside cd.path, reused by every snapshot.
		String picPath = cd.path + "/pic.rgb565";

		// The returned byte count is passed on so the converter knows how much of the file to
		// read.
		int rgb565_pic_size = NativeGSSc.saveRGB565ToDisk(picPath);
		if (rgb565_pic_size > 0) {
			Snapshot.RGB565ToImage(picPath, src_width, src_height, rgb565_pic_size, dstPath, dstWidth, dstHeight, format, quality);
		} else {
			return -2;
		}

		return 0;
	}

	/**
	 * Leaves the screen: turns two-way audio off if it is on, stops recording, hands the result to
	 * the caller and sends STOP before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		// A button_status of 0 means the mic was switched on, so a two-way packet with value 0 is
		// sent first.
		if (button_status == 0) {
			audio_command_control = 0;
			new support_two_way().execute(cd.camId);
		}
		stopRecording();
		bundle = new Bundle();
		intent = new Intent();
		bundle.putSerializable("CameraData", cd);
		bundle.putSerializable("width", src_width);
		bundle.putSerializable("height", src_height);
		intent.putExtras(bundle);
		// Must happen before super.onBackPressed finishes the activity, or the caller gets no
		// extras.
		setResult(resultCode, intent);
		stopConnection();
		// Only the push-opened case sets end here; otherwise onDestroy sets it.
		if (push_play_status != null && push_play_status.equals("open")) {
			end = true;
			Log.e(_TAG, "Screen turns ON!");
		}
		// Drops a pending upgrade prompt so no dialog appears on a finishing activity.
		if (gen_handler != null) {
			gen_handler.removeCallbacksAndMessages(null);
		}
		super.onBackPressed();
		Log.i(_TAG, "onBackPressed");
	}

	Handler mHandler = null;



	/**
	 * Runs writeAudioData while isRecording is true; stopRecording joins it before releasing the
	 * recorder.
	 */
	private Thread recordingThread = null;
	
    BroadcastReceiver liveReceiver = null;
    
    /**
     * Value sent in the two-way packet's byte 11: 1 when the mic is requested and 0 when it stops.
     * While it is 1, playback drops incoming audio, and mmmHandler starts capture only then.
     */
    int audio_command_control = -1;
    
    /**
     * 1 means the next mic tap starts talking; 0 means talking was requested or is active.
     */
    int button_status=1;
    int recorder_status = -1;
    
    /**
     * True from start to end of a touch on the volume seek bar.
     */
    boolean volumeSeekBarBeingAdjusted = false;
    
	
	
	/* database */

	private MySQLiteOpenHelper dbHelper = null;
	/**
	 * Version handed to MySQLiteOpenHelper along with tables, fieldNames and fieldTypes, which
	 * must stay parallel.
	 */
	private final int version = 3;	/* DB version */
	private final String[] tables = { "camList" };
	/**
	 * Thirteen names matching the thirteen types below by position; f_camId is the primary key.
	 */
	private final String[][] fieldNames = 
	{
		{"f_camId", "f_camName", "f_password", "f_streamingType","f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId", "f_push_trigger","f_support_sdCard", "f_support_speaker", "f_speaker_volume"}		
	};
	
	/**
	 * Declarations for each column in fieldNames, in the same order.
	 */
	private final String[][] fieldTypes = 
	{
		{"text PRIMARY KEY", "text", "text", "integer default 0","integer default 1", "integer default 0", "text","text", "text", "integer", "integer", "integer", "integer"}
	};
	
	
	/**
	 * Touch mode: 0 idle, 1 one finger down for panning, 2 two-finger pinch.
	 */
	int mode = 0;
	/**
	 * Finger distance at pointer-down or at the last zoom step; later pinch distances are compared
	 * to it.
	 */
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
	/**
	 * A fifth of the rendered size, set in updateLiveVideoVariables; smaller moves are ignored by
	 * panning and by onFling.
	 */
	float swipe_x_min_distance = 0f;
	float swipe_y_min_distance = 0f;
	
	
	
	/**
	 * Gate for onDrawFrame: set on a successful play reply or when an upgrade prompt is cancelled.
	 */
	boolean start_rendering = false;
	/**
	 * Picture size without the native shifts; touch checks use it with x_shift and titleBarHeight
	 * to tell if a touch landed on the video.
	 */
	float rendered_width = 0f;
	float rendered_height = 0f;
	float x_shift = 0f;
	float y_shift = 0f;
	float oneThirdOf_renderedWidth = 0f;
	float oneThirdOf_renderedHeight = 0f;

	/**
	 * Audio payload bytes counted by the playback thread; the tick task turns it into kbps and
	 * zeroes it.
	 */
	int f_size = 0;
	int lastAudioSupportedState = -1; 
	
	// 0 : no, 1 : yes, -1 : unknown
	int audio_supported_state = -1;

	/**
	 * Created by startRecording and released only by stopRecording; null means no capture is
	 * running.
	 */
	private AudioRecord recorder = null;
	
	/**
	 * Computed in the mic click handlers before capture starts; startRecording passes it to
	 * AudioRecord.
	 */
	private int bufferSize = 0;
	
	/**
	 * Volatile because the UI thread clears it while the sending thread loops on it.
	 */
	private volatile boolean isRecording = false; 
	
	/**
	 * The fps/kbps label; onPostExecute looks it up again after a successful play.
	 */
	TextView video_fps = null;


	
	/**
	 * Builds the whole screen and starts the session. It opens the database helper, starts the
	 * 6038 listener thread, sets window flags and layout, reads the camera entry, wires every
	 * button, creates the handlers and finally runs SetupConnectionTask.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 
		 * listen on UDP port 6038 for status packets from the camera
		 * */
		
		dbHelper=new MySQLiteOpenHelper(oldLiveVideoActivity.this,
				DATABASE_FILE_NAME,null,version,tables,fieldNames,fieldTypes);
		// getExtras is read only when a push message is pending, so push_play_status stays null
		// for normal launches.
		if(null != MessageReceivedActivity.CamID_message)
			push_play_status = (String)getIntent().getExtras().getSerializable("push_status");
		
        Log.i("mCamView-LiveVideoActivity", "onCreate");
		if(1 == CameraList.view_forward){
			if(null != push_play_status){
				int playvideo = CameraList.playvideo;
			}
		}else{
			 Log.i("mCamView-LiveVideoActivity", "in background play");			
		}        
		
		// One receive buffer of 1514 bytes is reused, and each parser runs on this thread, so it
		// finishes before the next packet overwrites the buffer.
		Thread t = new Thread() {
				public void run() {
					
				    DatagramSocket broadcast_sock = null;
					try{
						Log.i("mCamView-LiveVideoActivity", "Thread listen on 6038 start!");
						// Bound to the fixed port 6038. If the bind fails, the exception ends the
						// thread at once and no status packets are handled.
						broadcast_sock = new DatagramSocket(6038);
						byte[] buf = new byte[1514];
				        DatagramPacket dp = new DatagramPacket(buf, buf.length);

						// The 100 ms timeout lets the loop notice end within about a tenth of a
						// second even when no packets arrive.
						broadcast_sock.setSoTimeout(100);

						// Only end stops this loop; the finally block then closes the socket.
						while(!end){
							try{
								broadcast_sock.receive(dp);
								int msg_type = Utility.toUnsigned(buf[5]);
								Log.d("mCamView-LiveVideoActivity", String.format("msg_type = 0x%x", msg_type));
								// The type is the unsigned value of byte 5; for example, a byte of
								// -32 gives 224.
								switch(Utility.toUnsigned(buf[5]) )
								{
									
									// These connection-progress types only change the connecting
									// dialog's message through mmHandler.
									case 224:								
									case 225:
									case 226:
									case 228:
			                        	Message msg = mmHandler.obtainMessage();
			                        	msg.what = msg_type;
			                        	msg.sendToTarget();
										Log.d("mCamView-LiveVideoActivity", String.format("ss______msg_type = 0x%x", msg_type));
										break;
									// Type 242 also goes to mmHandler, whose handler ends the
									// session and shows the disconnected dialog.
									case 242:
										Message ms = mmHandler.obtainMessage();
										ms.what = msg_type;
			                        	ms.sendToTarget();
			                        	break;
									case 26:
									case 27:
										showupgrade(buf, msg_type);
										// falls through: upgrade packets also run the temperature handling
									case 154:
										isTemperatureInformation(buf, msg_type);
										support_temperature = true;
										Log.d("mCamView-LiveVideoActivity", String.format("TEMP______msg_type = 0x%x", msg_type));
										break;
									// Motor status packets; isMotorControllable reads 87
									// differently from 31 and 62.
									case 31:
									case 62:
									case 87:
										isMotorControllable(buf, msg_type);
										break;
									// The mic item in this packet decides, through mmmHandler,
									// whether capture starts or stops.
									case 143:
										//for mic
										Log.d("mCamView-LiveVideoActivity", String.format("mic______msg_type = 0x%x", msg_type));
										isMicControl(buf, msg_type);
										break;
								}
							}catch(InterruptedIOException iioe){
								// receive timed out, check the end flag again
							}							
						}

					}catch(Exception e){
						// Any other error, such as a failed bind, is only logged; the thread then
						// ends.
						Log.e("mCamView-LiveVideoActivity", "S: Error: " + e);
					}finally{
						if(broadcast_sock != null){
							broadcast_sock.close();							
						}
							
						Log.i("mCamView-LiveVideoActivity", "Thread listen on 6038 ended!");
					}
				}

		};
			
		t.start();
		
		// Height of the system bar above the content; touches above it are ignored.
		titleBarHeight = CameraList.statusBarHeight;
		// Taken before the task starts, so a reply can be checked against the newest instance.
		current_sessionID = ++sessionID;
		super.onCreate(savedInstanceState);
		ControlProcess.getInstance ().addActivity (this);
		// Keeps the screen on and lets the video appear over the lock screen and wake the display.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		/* turn the screen on when shown */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Initial size only; onSurfaceChanged replaces current_width and current_height with the
		// real surface size.
		Display display = getWindowManager().getDefaultDisplay();
		current_width = display.getWidth();
		current_height = display.getHeight();
		setContentView(R.layout.old_live_video);
		// Installs CrashHandler as the default handler for every thread unless
		// SplashScreen.disable_chash_handle is set.
		if(!SplashScreen.disable_chash_handle)
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		landspacebutton = (RelativeLayout) findViewById(R.id.landbuttonlayout);
		portaitbutton = (LinearLayout) findViewById(R.id.snapshotRecordingLayout);
		SB_layout = (RelativeLayout) findViewById(R.id.seekbarLayout);		
		volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
		// setRenderer must run before the view draws; VideoRenderer drives all native GL calls.
		mRenderer = new VideoRenderer();
		mGLView = (GLSurfaceView) findViewById(R.id.myCustomSurface);
		mGLView.setRenderer(mRenderer);		
		//set up the gesture detector for swipe
		gestureDetector = new GestureDetector( new MyGestureDetector() );		
  		Intent myIntent = getIntent();
		Bundle myBundle = myIntent.getExtras();
		// The CameraData extra must be present; later code reads its fields without null checks.
		cd= (CameraData)myBundle.getSerializable("CameraData");
		// Default upgrade credentials come from the saved account and password of this entry.
		Admin_data[0] = cd.save_account;
		Admin_data[1] = cd.save_password;
		if(MCamView.Debug_only){
			Log.i("mCamView-LiveVideoActivity","CAMID   ===="+cd.camId);
			Log.i("mCamView-LiveVideoActivity", "model_id = " + cd.model_id);
		}
		this.setTitle(title = String.format("%s / %s", cd.name, cd.camId));
		// Landscape hides the portrait button bar, the info panel and the seek bar, and shows the
		// landscape bar, as onConfigurationChanged does.
		if ( Configuration.ORIENTATION_LANDSCAPE == this.getResources ().getConfiguration ().orientation ) {
			
			if ( null == connectionInfoLayout)
				connectionInfoLayout = (LinearLayout) findViewById(R.id.connectionInfoLayout);
			SB_layout = (RelativeLayout)findViewById(R.id.seekbarLayout);
			landspacebutton = (RelativeLayout) findViewById(R.id.landbuttonlayout);
			portaitbutton = (LinearLayout) findViewById(R.id.snapshotRecordingLayout);
			buttonlayout = (RelativeLayout) findViewById(R.id.buttonlayout);
			portaitbutton.setVisibility(View.INVISIBLE);
			landspacebutton.setVisibility(View.VISIBLE);
			buttonlayout.setVisibility(View.GONE);
			connectionInfoLayout.setVisibility(View.INVISIBLE);
			SB_layout.setVisibility(View.INVISIBLE);
		}else{
			portaitbutton.setVisibility(View.VISIBLE);
			landspacebutton.setVisibility(View.INVISIBLE);
		}
		
		TextView camname = (TextView) findViewById(R.id.camname);
		camname.setText(cd.name);
		camname.setSelected(true);
		TextView tv = (TextView) findViewById(R.id.videoFps_liveVideo);
		tv.setText(getString(R.string.video) + " : 0 fps /  0 kbps");
		video_fps = tv;
		
		TextView tv1 = (TextView) findViewById(R.id.TemperatureSupport_liveVideo);
		tv1.setText(getString(R.string.current_temperature) + " : " + "0");
		
		TextView tv2 = (TextView) findViewById(R.id.panTiltSupport_liveVideo);
		tv2.setText(getString(R.string.pan_tilt)+" : "+getString(R.string.lvideo_not_supported));
		
		TextView tv3 = (TextView) findViewById(R.id.resolution_liveVideo);
		tv3.setText(getString(R.string.resolution) + " : ");
		
		// The snapshot folder is DCIM/<app_name>/<camera name>/ on external storage; mkdirs is
		// harmless if it already exists.
		external_storage_available = Utility.isExternalStorageAvailable();
		//checking SDCard is available or not
		if(external_storage_available){
			// The path ends with "/" so the timestamped file name can be appended directly.
			StringBuilder sb = new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().getPath()).append("/DCIM/").append(MCamView.app_name).append("/");
			sb.append(cd.name).append("/");			
			snapshotPath = sb.toString();
			File f = new File(snapshotPath);
			f.mkdirs();
		}

		disconnect = (Button) findViewById(R.id.disconnect);
		disconnect.setSelected(true);
		
		// Same steps as onBackPressed, but it also sets end and calls finish itself.
		disconnect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {			
				
				// Turns two-way audio off first when the mic is on.
				if(button_status==0){
					audio_command_control = 0;
					new support_two_way().execute(cd.camId);
				}
				disconnect.setPressed(true);
				stopRecording();	
				// end is set before stopConnection so the threads stop along with the stream.
				end = true;
				bundle = new Bundle();
				intent = new Intent();
				bundle.putSerializable("CameraData",cd);
				bundle.putSerializable("width", src_width);
				bundle.putSerializable("height", src_height);
				intent.putExtras(bundle);				
				setResult(resultCode, intent);
				stopConnection();
				if(null != push_play_status){
					if(push_play_status.equals("open")){						
						Log.e("mCamView-LiveVideoActivity","Screen turns ON!");  
					}
				}
				if (null != gen_handler)
					gen_handler.removeCallbacksAndMessages(null);
			
				   finish();
			}
		});
		
		iv = (ImageView) findViewById(R.id.snapshot_liveVideo);
		iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				// Without external storage there is no snapshotPath, so the tap only shows a
				// toast.
				if(!external_storage_available){
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.please_insert_an_sd_card), Toast.LENGTH_SHORT).show();
					return;
				}else{
					// The name is the current time formatted by MCamView.sdf plus ".png"; a width
					// and height of 0 keep the source size.
					String currentTimeString = MCamView.sdf.format(new Date());
					String snapshotFileName = snapshotPath + currentTimeString + ".png";
					Log.i("mCamView-LiveVideoActivity", "snapshotFileName = " + snapshotFileName);
					takeSnapshot(snapshotFileName, 0, 0, Bitmap.CompressFormat.PNG, 100);
					
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.lvideo_snapshot_saved),Toast.LENGTH_SHORT).show();
					
					// tell the media scanner about the new file so that it is
					// immediately available to the user.  
					new MediaScannerNotifier(oldLiveVideoActivity.this, snapshotFileName, null);
				}
			}
		});
		irecord = (ImageView) findViewById(R.id.recording_normal);		
		// Toggles video recording. Starting disables both record buttons for 3000 ms; both buttons
		// share record_status and update both icons.
		irecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(record_status==0){
					// Blocks a second tap while the start packet is still being handled.
					irecord.setClickable(false);
					irecord2.setClickable(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							irecord.setClickable(true);
							irecord2.setClickable(true);
						}
					}, 3000);
					irecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected));
					irecord2.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected));
					record_status=1;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.schedule_disable_record),Toast.LENGTH_LONG).show();
				}else{
					irecord.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
					irecord2.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
					record_status=0;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.schedule_stop_record),Toast.LENGTH_LONG).show();
				}

				// The recording path is the app's private file for cd.camId; support_recording
				// reads this field when it runs.
				path = getFileStreamPath(cd.camId).toString();
				if(MCamView.Debug_only){
					Log.i("mCamView-LiveVideoActivity", " recording path ===" + path);
				}
				// Sends the new record_status, so the packet always carries the state just chosen.
				new support_recording().execute(cd.camId);

			}

		});
		irecord2 = (ImageView) findViewById(R.id.recording_normal_vertical);		
		// Vertical-layout twin of the record button with the same logic; only the toast length
		// differs.
		irecord2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(record_status==0){
					irecord.setClickable(false);
					irecord2.setClickable(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							irecord.setClickable(true);
							irecord2.setClickable(true);
						}
					}, 3000);
					irecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected));
					irecord2.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected));
					record_status=1;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.schedule_disable_record),Toast.LENGTH_SHORT).show();
				}else{
					irecord.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
					irecord2.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
					record_status=0;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.schedule_stop_record),Toast.LENGTH_SHORT).show();
				}

				path = getFileStreamPath(cd.camId).toString();
				if(MCamView.Debug_only){
					Log.i("mCamView-LiveVideoActivity", " recording path ===" + path);
				}
				new support_recording().execute(cd.camId);
			}

		});
		iz = (ImageView) findViewById(R.id.optical_liveVideo);		
		// Switches pinch between digital zoom (0) and optical zoom packets (1); only this button's
		// icon changes.
		iz.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(optical_pic==0){
					iz.setImageDrawable(getResources().getDrawable(R.drawable.icon_optical));
					optical_pic=1;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.lvideo_Optical), Toast.LENGTH_SHORT).show();
				}else{
					iz.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_normal));
					optical_pic=0;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.lvideo_digical), Toast.LENGTH_SHORT).show();
				} 
			}
		});
		imic = (ImageView)findViewById(R.id.mic);
		ialarm = (ImageView)findViewById(R.id.alarm);
		imic2 = (ImageView)findViewById(R.id.mic2);
		ialarm2 = (ImageView)findViewById(R.id.alarm2);
		iz2=(ImageView) findViewById(R.id.optical_liveVideo2);
		Log.i("mCamView-LiveVideoActivity", "support speaker  ====" + cd.support_speaker);
		// Speaker support or one of the listed model ids shows mic and alarm and hides the zoom
		// toggles. The tick task and onPostExecute repeat this check once the model id is known.
		if (cd.support_speaker == 1 || cd.model_id == 23 || cd.model_id == 24 
				|| cd.model_id == 131 || cd.model_id == 132 
				|| cd.model_id == 141 || cd.model_id == 142
				|| cd.model_id == 111 || cd.model_id == 110) {
			imic.setVisibility(View.VISIBLE);
			ialarm.setVisibility(View.VISIBLE);
			iz.setVisibility(View.GONE);
			imic2.setVisibility(View.VISIBLE);
			ialarm2.setVisibility(View.VISIBLE);
			iz2.setVisibility(View.GONE);		
			support_alarm_two_way = true;
		}else {
			imic.setVisibility(View.GONE);
			ialarm.setVisibility(View.GONE);
			imic2.setVisibility(View.GONE);
			ialarm2.setVisibility(View.GONE);
			support_alarm_two_way = false;
		}
		// Mic toggle. Starting only asks the server; capture begins when a mic packet with value 1
		// reaches mmmHandler. Stopping saves the volume, stops capture and sends 0.
		imic.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				if (1 == button_status){
					// Rounds the minimum buffer size up to a multiple of 800 and doubles it. For
					// example, 1024 gives (1024-224+800)*2 = 3200, an exact 1600 stays 1600, and
					// 800 or less becomes 1600.
					bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					if(bufferSize>800){
						int mod = bufferSize % 800;
						if(mod>0) {
							bufferSize=(bufferSize-mod+800)*2;
						}
					}else {
						bufferSize=1600;
					}
					if (MCamView.Debug_only)Log.i("mCamView-LiveVideoActivity", "bufferSize = " + bufferSize);
					imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_connecting));
					imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_connecting));					
					// button_status is still 1 here, so the request carries 1; the stop branch
					// likewise carries 0.
					audio_command_control = button_status;
					Toast.makeText(oldLiveVideoActivity.this, "check audio", Toast.LENGTH_SHORT).show();
					button_status = 0;						
				}
				 else {
					// Hides the volume bar because it only applies while talking.
					SB_layout.setVisibility(View.INVISIBLE);
					imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					audio_command_control = button_status;
					// Stores the seek bar level times ten, so level 5 is saved as 50 and later
					// restored as progress 50.
					cd.speaker_volume = volume_level*10;
					// The row keeps the same camId; cd.path is refreshed only after a successful
					// write.
					if(updateCamera2DB(cd.camId,cd)){
						cd.path = getFileStreamPath(cd.camId).toString();
					}
					// Also switches video recording off if it is on, since stopRecording handles
					// both.
					stopRecording();
					button_status = 1;
					Toast.makeText(oldLiveVideoActivity.this, "stop audio", Toast.LENGTH_SHORT).show();
				}
				// Runs in both branches, sending the audio_command_control value just set.
				new support_two_way().execute(cd.camId);
			}
		});
		// Sends a test alarm and shows the alarm-on icon on both layouts for 3500 ms, whatever the
		// reply.
		ialarm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ialarm.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_on));
				ialarm2.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_on));
				new SetTestAlarmTask().execute(cd.camId);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						ialarm.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_off));
						ialarm2.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_off));
					}
				}, 3500);
				
			}
		});
		iv2 = (ImageView) findViewById(R.id.snapshot_liveVideo2);
		iv2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!external_storage_available){
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.please_insert_an_sd_card), Toast.LENGTH_SHORT).show();
					return;
				}else{
					String currentTimeString = MCamView.sdf.format(new Date());
					String snapshotFileName = snapshotPath + currentTimeString + ".png";
					Log.i("mCamView-LiveVideoActivity", "snapshotFileName = " + snapshotFileName);
					takeSnapshot(snapshotFileName, 0, 0, Bitmap.CompressFormat.PNG, 100);
					
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.lvideo_snapshot_saved),Toast.LENGTH_SHORT).show();
					
					// tell the media scanner about the new file so that it is
					// immediately available to the user.  
					new MediaScannerNotifier(oldLiveVideoActivity.this, snapshotFileName, null);
				}
			}
		});
		iz2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(optical_pic==0){
					iz2.setImageDrawable(getResources().getDrawable(R.drawable.icon_optical));
					optical_pic=1;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.lvideo_Optical), Toast.LENGTH_SHORT).show();
				}else{
					iz2.setImageDrawable(getResources().getDrawable(R.drawable.icon_digitalzoom_normal));
					optical_pic=0;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.lvideo_digical), Toast.LENGTH_SHORT).show();
				} 
			}
		});
		Log.i("mCamView-LiveVideoActivity", "support speaker  ====" + cd.support_speaker);
		// Vertical-layout twin of the mic button with the same start and stop logic.
		imic2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (1 == button_status){
					bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					if(bufferSize>800){
						int mod = bufferSize % 800;
						if(mod>0) {
							bufferSize=(bufferSize-mod+800)*2;
						}
					}else {
						bufferSize=1600;
					}
					if (MCamView.Debug_only)Log.i("mCamView-LiveVideoActivity", "bufferSize = " + bufferSize);
					imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_connecting));
					imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_connecting));					
					audio_command_control = button_status;
					Toast.makeText(oldLiveVideoActivity.this, "check audio", Toast.LENGTH_SHORT).show();
					button_status = 0;						
				}
				else {
					SB_layout.setVisibility(View.INVISIBLE);
					imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					audio_command_control = button_status;
					cd.speaker_volume = volume_level*10;
					if(updateCamera2DB(cd.camId,cd)){
						cd.path = getFileStreamPath(cd.camId).toString();
					}
					stopRecording();
					button_status = 1;
					Toast.makeText(oldLiveVideoActivity.this, "stop audio", Toast.LENGTH_SHORT).show();
				}
				new support_two_way().execute(cd.camId);
            }			
		});		
		ialarm2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ialarm.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_on));
				ialarm2.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_on));
				new SetTestAlarmTask().execute(cd.camId);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						ialarm.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_off));
						ialarm2.setImageDrawable(getResources().getDrawable(R.drawable.icon_alarm_off));
					}
				}, 3500);
				
			}
		});
	
		
		// Maps seek bar progress to a level by integer division by ten, for example 57 to 5, then
		// looks up volume. Level 0 mutes; levels above 15 leave volume unchanged.
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				volume_level = progress/10;
				if(MCamView.Debug_only)Log.i("mCamView-LiveVideoActivity", "voice value ===" + volume_level);
				// Mute is cleared first, so only level 0 keeps it on.
				mute = false;
				switch(volume_level){
					case 0: mute = true; break;
					case 1: volume = 400000; break;
					case 2: volume = 131000; break;
					case 3: volume = 121000; break;
					case 4: volume = 111000; break;
					case 5: volume = 101000; break;
					case 6: volume = 91000; break;
					case 7: volume = 81000; break;
					case 8: volume = 71000; break;
					case 9: volume = 61000; break;
					case 10: volume = 51000; break;
					case 11: volume = 41000; break;
					case 12: volume = 31000; break;
					case 13: volume = 21000; break;
					case 14: volume = 11000; break;
					case 15: volume = 5000; break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				volumeSeekBarBeingAdjusted = true;
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				volumeSeekBarBeingAdjusted = false;
			}
			
		});
		// Polls upgrade progress on the UI thread, resending itself every 800 ms while percentage
		// is not -1. Each pass sets the title from status and the bar from percentage.
		mProgressHandler = new Handler(){
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// mProgress is set from percentage only when the dialog opens, so this check is
				// made against that starting value.
				if(mProgress<MAX_PROGRESS)
				{
					if (1 == status){
						mProgressDialog.setTitle(R.string.admin_downloading);
					}
					if(2 == status){
						mProgressDialog.setTitle(R.string.admin_erasingFlash);
					}
					if(3 == status){
						mProgressDialog.setTitle(R.string.admin_writingFlash);
					}
					// Status 4 ends a pass: without upgrade_syn it shows the reboot dialog and
					// stops polling; with it, the firmware pass begins.
					if(4 == status){
						Log.i("mCamView-LiveVideoActivity", "upgrade_syn in upgrade finished");
						if(!upgrade_syn){
							mProgressDialog.setProgress(MAX_PROGRESS);
							if(100 == percentage){
								mProgressDialog.dismiss();
								showDialog(DIALOG2_KEY);
			                }
							else{
								mProgressDialog.dismiss();	
								showDialog(DIALOG2_KEY);
							}
							MCamView.upgrade_config_status = false;
							MCamView.upgrade_fm_status = false;
							return;
						}else{
							// Second pass: clearing upgrade_syn and config_open makes
							// SetUpgradeTask send the firmware file name this time.
							upgrade_syn = false;
							mProgress = 0;
							status = 1;
							config_open = 0;
							new SetUpgradeTask().execute(cd.camId);
						}
					}
					// Closes the dialog; the percentage check below still runs.
					if(-31 == status){
						mProgressDialog.dismiss();
					}
					if(5 == status){
						mProgressDialog.setTitle(R.string.admin_failed);
					}
					if(6 == status){
						mProgressDialog.setTitle(R.string.admin_fileError);
					}
					if(7 == status){
						mProgressDialog.setTitle(R.string.admin_modelError);
					}
					if(8 == status){
						mProgressDialog.setTitle(R.string.admin_flashError);
					}
					if(9 == status){
						mProgressDialog.setTitle(R.string.admin_downloadError);
					}
					if(10 == status){
						mProgressDialog.setTitle(R.string.admin_memoryError);
					}
					// -1 stops the polling. Only a config upgrade ends the screen, with a tip
					// dialog whose OK finishes the activity.
					if(-1 == percentage){
						if(config_open==1){
							end = true;
							mProgressDialog.dismiss();
							MsgDialog md = new MsgDialog(oldLiveVideoActivity.this, R.string.warning, R.string.admin_upgrade_tip, false, R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									finish();
								}
							});			
							md.Show();
						}
					}
					else{
						mProgressDialog.setProgress(percentage);
						mProgressHandler.sendEmptyMessageDelayed(0, 800);
					}
				}
			}		
		};	

		
		// Acts on mic values from isMicControl. 1 starts capture only if the user asked for it; 0
		// stops capture and resets the mic button.
		mmmHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
					case 1:
						if(1 == audio_command_control){
							imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_enable));
							imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_enable));
							// isRecording guards against starting a second AudioRecord when value
							// 1 arrives again.
							if(false == isRecording){
								if ( Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration ().orientation) {
									SB_layout.setVisibility(View.INVISIBLE);
								}else
									SB_layout.setVisibility(View.VISIBLE);
								// -1 means no volume was saved; 50 gives level 5.
								if(-1 == cd.speaker_volume){
									volumeSeekBar.setProgress(50);
								}else {
									volumeSeekBar.setProgress(cd.speaker_volume);
								}
								// Runs after the seek bar is set, so onProgressChanged has already
								// set volume and mute for the first packet.
								startRecording();
								SB_layout.setVisibility(View.VISIBLE);
							}
						}
		            	break;
					case 0:
						imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
						imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
						// Only running capture is stopped; a 0 with no capture just resets the
						// icons.
						if (isRecording) {
							stopRecording();
							button_status = 1;
							SB_layout.setVisibility(View.INVISIBLE);
							audio_command_control = 0;
						}
						break;					
			     }
				super.handleMessage(msg);
			}
			
		};
		// Runs mUpdateConnectionInfoTask. It also has a type-242 case, but the listener thread
		// sends 242 to mmHandler.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				
				switch(msg.what){
					
					case 242:
							md =  new MsgDialog(oldLiveVideoActivity.this, -1, R.string.lvideo_disconnected, false, R.string.ok,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									
									end = true;			
									stopConnection();
								}
							});
							md.Show();
							break;
		           				
			     }
				super.handleMessage(msg);
			}
			
		};			
		// Started last so mHandler and mmmHandler exist before any reply or status packet is
		// handled.
		new SetupConnectionTask().execute(cd);		
	}

    /**
     * Opens the mic and starts the sending thread. Any exception is only logged, leaving capture
     * off.
     */
    private void startRecording() {
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            recorder.startRecording();
            isRecording = true;
            // The thread loops in writeAudioData until stopRecording clears isRecording.
            recordingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    writeAudioData();
                }
            }, "AudioRecorder Thread");
            recordingThread.start();
        } catch (Exception e) {
            Log.e("mCamView-LiveVideoActivity", "Exception, keep trying.", e);
        }
    }

    /**
     * Checks the 0xAB 0xCD magic, version 1 and type 246, then walks type-length-value items from
     * offset 6. Returns -1, -2 or -3 for a bad header, failedReason when responseCode is not 0,
     * and 0 on success.
     */
    int parseReply(byte msg[]) {
        int retErrCode = 0;

        byte responseCode = 0x01, failedReason = 0x01;
        byte disable_enable = 0x00;

        if((byte)0xab != msg[0] || (byte)0xcd != msg[1]){
            Log.e("mCamView-LiveVideoActivity", String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x",msg[0], msg[1]));
            return -1;
        }

        // Big-endian length from bytes 2 and 3 bounds the item walk.
        int unsignedMsgLen = (Utility.toUnsigned(msg[2]) << 8) + Utility.toUnsigned(msg[3]);

        int verNum = (Utility.toUnsigned(msg[4]));
        if(1 != verNum) {
            Log.e("mCamView-LiveVideoActivity", String.format("message format version %d incorrect", verNum));
            return -2;
        }

        int msgType = Utility.toUnsigned(msg[5]);
        if(246 != msgType) {
            Log.e("mCamView-LiveVideoActivity", String.format("message type %d isn't GSS_MSG_GET_DISABLE_ALL_EVENTS_REP(%d)", msgType, 246));
            return -3;
        }

        int cur = 6;
        while(cur < unsignedMsgLen) {
            // Each item is a type byte, a length byte, then the value; only the first value byte
            // is read. For example, 09 01 00 sets responseCode to 0.
            switch(msg[cur]) {
                case 0x09:
                    responseCode = msg[cur+2];
                    break;
                case 0x0a:
                    failedReason = msg[cur+2];
                    break;
                case (byte)0xf3:
                    disable_enable = msg[cur+2];
                    break;
                default:
                    break;
            }
            cur += Utility.toUnsigned(msg[cur+1]) + 2; // gotta +2 since cur is for type & cur+1 is for length
        }

        Log.d("mCamView-LiveVideoActivity","Parse done!");

        // responseCode and failedReason both default to 1, so a reply without these items counts
        // as failure reason 1.
        if(0 == responseCode) {
            Log.i("mCamView-LiveVideoActivity", String.format("Play success! disable_status = %d", disable_enable));
        }
        else{
            Log.e("mCamView-LiveVideoActivity", String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
            return failedReason;
        }
        return retErrCode;
    }

    /**
     * Sends captured audio to port 6037 until isRecording is false. The header is built once; each
     * loop reads 1600 PCM bytes, encodes them into 800 bytes at offset 11 and sends the whole
     * 813-byte packet.
     */
    private void writeAudioData() {
        byte data[] = new byte[1600];
        byte u_data[] = new byte[800];

        DatagramSocket send_audio_sock = null;
        int serverPort = 6037;
        // 11 header bytes, 800 payload bytes and 2 closing bytes; the length field is 813-4 = 809,
        // stored as 3 and 0x29.
        int pkt_len = 11 + 800 + 2;
        byte msg[] = new byte[pkt_len];
        msg[0] = (byte)0xab;
        msg[1] = (byte)0xcd;
        msg[2] = (byte)((pkt_len-4) >> 8);
        msg[3] = (byte)(pkt_len-4);
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x90;
        msg[6] = (byte)0x01;
        msg[7] = (byte)0x01;
        msg[8] = (byte)0x00;
        msg[9] = (byte)0xb2;
        msg[10] = (byte)0x00;
        // The byte before this end marker stays 0 for every packet.
        msg[pkt_len-1] = (byte)0xfe;

        // Without a socket, the loop never starts; capture is left running until stopRecording.
        try {
            send_audio_sock = new DatagramSocket();
        } catch (SocketException se) {
            Log.e("mCamView-LiveVideoActivity", "SocketException = " + se.toString());
        }

        if(send_audio_sock != null)
        {
            InetAddress local = null;
            try {
                local = InetAddress.getByName("127.0.0.1");
            } catch (UnknownHostException uhe) {
                Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            }

            // One new DatagramPacket per block wraps the same msg array; send finishes before the
            // array is refilled.
            while(isRecording) {
                // Only ERROR_INVALID_OPERATION skips a block; other results still produce a send.
                if(recorder.read(data,0,data.length) != AudioRecord.ERROR_INVALID_OPERATION) {
                    // Muted blocks still go out at the normal rate, filled with zeros.
                    if(mute){
                        Arrays.fill(u_data,(byte)0x00);
                    }else {
                        UlawEncoderInputStream.encode(data, 0, u_data, 0, data.length, volume);
                    }
                    System.arraycopy(u_data,0,msg,11,800);

                    DatagramPacket p = new DatagramPacket(msg,pkt_len, local, serverPort);
                    try {
                        send_audio_sock.send(p);
                    }catch (IOException ie) {
                        Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
                    }
                }
            }
            // Closed only after the loop ends, so each capture run uses one socket.
            if(send_audio_sock != null)
            {
                send_audio_sock.close();
            }

        }else{
            Log.e("mCamView-LiveVideoActivity", "send_audio_sock error");
        }

    }

    /**
     * Stops two things: turns video recording off and tells the server if it was on, then stops
     * mic capture if a recorder exists.
     */
    private void stopRecording() {
        // record_status is reset before the task runs, so the packet carries 0.
        if(record_status == 1) {
            record_status = 0;
            path = getFileStreamPath(cd.camId).toString();
            new support_recording().execute(cd.camId);

        }

        // stops the recording activity; the sending loop ends before its recorder is released
        if (null != recorder) {
            isRecording = false;
            try {
                if (recordingThread != null)
                    recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs after join, so no read is in progress when the recorder is stopped and
            // released.
            recorder.stop();
            recorder.release();
            recorder = null;
            recordingThread = null;
        }

    }

    /**
     * Parses a motor status packet. For type 87 it takes the first positive controllable value
     * minus one. For 31 and 62 it records the model id and PTZ level and may force controllable to
     * 0. It returns controllable for 31 and 62 and 0 for 87.
     */
    int isMotorControllable(byte msg[], int msgType) {

        int retErrCode = 0;
        int cur = 0;
        int controllable = -1;
        rs485_enabled = -1;
        int model_id = -1;

        int moving_speed=0;

        // The length comes from bytes 2 and 3, and items start at offset 6, as in the other
        // parsers.
        int unsignedMsgLen = (Utility.toUnsigned(msg[2]) << 8) + Utility.toUnsigned(msg[3]);

        cur = 6;

        while(cur < unsignedMsgLen)
        {
            switch(msg[cur]) {
                case 0x01:
                    break;
                case 0x28:
                    // The model id is read unsigned; the other items keep the signed byte.
                    model_id = Utility.toUnsigned(msg[cur+2]);
                    break;
                case 0x2a:
                    moving_speed = msg[cur+2];
                    break;
                case 0x2b:
                    controllable = msg[cur+2];
                    break;
                case 0x48:
                    rs485_enabled = msg[cur+2];
                    break;
                default:
                    Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x",msg[cur]));
                    break;
            }
            // Moves past the type, the length byte and the value.
            cur += (Utility.toUnsigned(msg[cur+1]) + 2);
        }

        if(87 == msgType)
        {
            // The value is offset by one: 2 becomes 1 (controllable) and 1 becomes 0; values of 0
            // or less are ignored.
            if(ptz_controllable < 0 && controllable > 0) {
                ptz_controllable = controllable-1;
                ptz_supported_level = PTZSupportedLevel();
                update_ptz_info = true;
            }
        } else {
            Log.d("mCamView-LiveVideoActivity",String.format("isMotorControllable Parse done. controllable = %d, model_id = %d, moving_speed = %d",
                    controllable, model_id, moving_speed));

            // A model id fills modelID only when none is known, so the play reply's value is kept.
            if (model_id > 0) {
                if (modelID <= 0) {
                    modelID = model_id;
                }

                ptz_supported_level = PTZSupportedLevel();

                // Full-PTZ models count as controllable only when item 0x48 was positive in this
                // same packet.
                if (PTZ_ALL == ptz_supported_level) {
                    if(rs485_enabled <= 0) {
                        controllable = 0;
                    }
                    update_ptz_info = true;
                }
            }
            // First non-negative value wins; later packets cannot change ptz_controllable.
            if(ptz_controllable < 0 && controllable >= 0) {
                ptz_controllable = controllable;
                update_ptz_info = true;
            }

            retErrCode=controllable;
        }
        return retErrCode;
    }

    /**
     * Copies the temperature unit, current value and alarm flag from their items into the fields
     * shown by the tick task. Returns the offset where the walk stopped.
     */
    int isTemperatureInformation(byte msg[], int msgType) {

        int  cur = 0;
        int unsignedMsgLen = (Utility.toUnsigned(msg[2]) << 8) + Utility.toUnsigned(msg[3]);

        cur = 6;

        while(cur < unsignedMsgLen)
        {
            switch(msg[cur]) {
                case (byte)0xad://temperature type
                    temperature_type = msg[cur+2];
                    break;
                case (byte)0xaa:// current temperature
                    // A signed byte, so values from -128 to 127 are shown as sent.
                    current_temperature = msg[cur+2];
                    if (MCamView.Debug_only) {
                        Log.i("mCamView-LiveVideoActivity", "current_temperature ====== " + current_temperature);
                    }
                    break;
                case (byte)0xaf://alarm type
                    temperature_alarm = msg[cur+2];
                    break;
                case 0x01:
                    break;
                default:
                    Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x",msg[cur]));
                    break;
            }
            cur += (Utility.toUnsigned(msg[cur+1]) + 2);
        }

        return cur;
    }

    /**
     * Sends one optical zoom command, 1 for in and 0 for out, in byte 14 of a 16-byte packet to
     * port 6037. A new socket is opened and closed on each call.
     */
    void panTiltZoomCamear(int OpticalZoom) {
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            try {
                // Total length 16, so the length field is 12.
                int pkt_len = 16;
                byte msg[] = new byte[pkt_len];

                msg[0] = (byte)0xab;//Magic ID
                msg[1] = (byte)0xcd;//Magic ID
                msg[2] = (byte)(pkt_len-4>>8);//Length
                msg[3] = (byte)(pkt_len-4);//Length
                msg[4] = (byte)0x01;//Version
                //Message body
                msg[5] = (byte)0x21;//Message Type
                msg[6] = (byte)0x01;
                msg[7] = (byte)0x01;
                msg[8] = (byte)0x00;
                msg[9] = (byte)0x32;//Command ID
                msg[10] = (byte)0x01;
                msg[11] = (byte)0x09;
                msg[12] = (byte)0x52;
                msg[13] = (byte)0x01;
                msg[14] = (byte)OpticalZoom;
                msg[15] = (byte)0xfe;

                InetAddress local = InetAddress.getByName("127.0.0.1");
                int serverPort = 6037;
                DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
                try {
                    sock.send(p);
                }catch (IOException ie) {
                    Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
                }

            } catch (UnknownHostException uhe) {
                Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            }
        } catch (SocketException e) {
            Log.e("mCamView-LiveVideoActivity","SocketException = " + e.toString());
        } finally {
            if(sock != null) {
                sock.close();
            }
        }

    }
    /**
     * Sends one pan or tilt command with direction in byte 11 and speed in byte 14. onFling uses
     * directions 6 to 9 and speeds 0 to 2.
     */
    void panTiltCamear(int pt, int speed) {
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            try {
                int pkt_len = 16;
                byte msg[] = new byte[pkt_len];

                msg[0] = (byte)0xab;//Magic ID
                msg[1] = (byte)0xcd;//Magic ID
                msg[2] = (byte)(pkt_len-4>>8);//Length
                msg[3] = (byte)(pkt_len-4);//Length
                msg[4] = (byte)0x01;//Version
                //Message body
                msg[5] = (byte)0x20;//Message Type
                msg[6] = (byte)0x01;
                msg[7] = (byte)0x01;
                msg[8] = (byte)0x00;
                msg[9] = (byte)0x29;//Command ID
                msg[10] = (byte)0x01;
                msg[11] = (byte)pt;
                msg[12] = (byte)0x2a;//Command ID
                msg[13] = (byte)0x01;
                msg[14] = (byte)speed;
                msg[15] = (byte)0xfe;

                InetAddress local = InetAddress.getByName("127.0.0.1");
                int serverPort = 6037;
                DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
                try {
                    sock.send(p);
                    if (MCamView.Debug_only) {
                        Log.i("mCamView-LiveVideoActivity", String.format("Moving motor request sent! direction = %d, speed = %d",pt, speed) );
                    }
                }catch (IOException ie) {
                    Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
                }

            } catch (UnknownHostException uhe) {
                Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
            }
        } catch (SocketException e) {
            Log.e("mCamView-LiveVideoActivity","SocketException = " + e.toString());
        } finally {
            if(sock != null) {
                sock.close();
            }
        }

    }
    

	/**
	 * Handles pinch zoom, panning of a zoomed picture and the top-left exit area. Touches reach
	 * the gesture detector for flings only while the picture is not digitally scaled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent rawEvent) {
        // WrapMotionEvent supplies the per-pointer getX and getY calls that spacing uses.
        WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // Digital Zoom (Pinch)
			case MotionEvent.ACTION_POINTER_DOWN:
				try {
					oldDist = spacing(event);
				} catch (ClassCastException cce) {
					Log.e("mCamView-LiveVideoActivity","motion event error!!!");
				}
				// Fingers closer than 10 px do not start pinch mode.
				if (oldDist > 10f) {
					mode = 2;
					// Enter digital zoom mode
					video_digital_scaled = true;
				}
				Log.e("mCamView-LiveVideoActivity", String.format("ACTION_POINTER_DOWN-- e1 = (%f, %f), onFling()", e1_x, e1_y));
				break;

			// Lifting a second finger stops pinching; the rest of the gesture does nothing until
			// the next down.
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
				
				// A touch inside the 190 by 80 px top-left area ends the stream like the
				// disconnect button, but does not finish the activity.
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
				// The digital flag is cleared only when all zoom has been undone.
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
				// Pans only while zoomed and only if the last point is inside the rendered
				// picture, using titleBarHeight, x_shift and the rendered size.
				if ((1 == mode)&&(video_digital_scaled)) {
					Log.e("mCamView-LiveVideoActivity", "titleBarHeight = " + titleBarHeight);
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
										
					// Both deltas must be under a fifth of the rendered size to be ignored; a long
					// move on either axis counts.
					if ((x_delta_abs < swipe_x_min_distance) && (y_delta_abs < swipe_y_min_distance)) {
						Log.e("mCamView-LiveVideoActivity", "moved distance too small, ignore!");	
						return false;
					}
					else {
						direction = 5; speed = 1;
						
						// Moves along the larger axis only, by the finger distance divided by the
						// zoom factor. For example, a 120 px drag at 2.0 moves 60; the sign is
						// opposite to the finger.
						if (x_delta_abs >= y_delta_abs) {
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
						
						// The start point moves to the current point, so each move is measured
						// from the previous one.
						e1_x = e2_x; 
						e1_y = e2_y;
					}
				} 
				else if (2 == mode) {
					// A growing distance zooms in; the optical path sends one packet on every such
					// move event.
					if (newDist >= oldDist) {   //digtal and optical zoom in operation
						if (1 == optical_pic) {
							OpticalZoom = 1;
							panTiltZoomCamear(OpticalZoom);
							Log.i("mCamView-LiveVideoActivity", "zoom in");
						} 
						else 
						{
							float delta_Dist = newDist - oldDist;
							
							// A digital step needs more than 30 px of change. oldDist moves only
							// when a step is taken, so a slow pinch adds up; for example 200 to
							// 235 gives one step.
							if (delta_Dist > 30f) {
								current_zoom_index++;
								previous_zoom_state_in = true;						
								skip_zoom_out_once = false;
								
								// Held at zoomMaxLevels, which is the last index of zoomValue.
								if (current_zoom_index > zoomMaxLevels)
								{
									current_zoom_index = zoomMaxLevels;
								}
								
								video_digital_scaled = true;
				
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
								
								// The first step out after zooming in sets skip_zoom_out_once, so
								// that step changes the index but not the shown scale.
								if (true == previous_zoom_state_in)
								{
									skip_zoom_out_once = true;
								}
								previous_zoom_state_in = false;	
								
								// Held at 0, which is scale 1.0.
								if (current_zoom_index < 0)
								{
									current_zoom_index = 0;
								}
								
								oldDist = newDist;
							} 	
						}
					}					
					// While skip_zoom_out_once is true, no scale is applied on any move, including
					// optical ones, until the next digital step clears it.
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

		// While scaled, the method returns true and the detector never sees the event, so onFling
		// sends no motor commands.
		if (!video_digital_scaled) {
			retVal = gestureDetector.onTouchEvent(rawEvent);
		}

		return retVal;
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(WrapMotionEvent event) {
		// With two pointers, returns the distance between them; for example, (100,0) and (130,40)
		// are 50 apart. With one pointer, returns its distance from the origin.
		float x = 0.0f;
		float y = 0.0f;
		
		try {				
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
	
	
	
	/**
	 * Redoes the landscape or portrait layout without recreating the activity. In portrait the
	 * volume bar is shown only while talking.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("mCamView-LiveVideoActivity","onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		
		//Checks the orientation of the screen  
	    if (connectionInfoLayout == null)
	    	connectionInfoLayout = (LinearLayout) findViewById(R.id.connectionInfoLayout);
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
			// audio_command_control is 1 only while the mic was requested and not stopped.
			if (audio_command_control != 1)
				SB_layout.setVisibility(View.INVISIBLE);
			else
			{
				SB_layout.setVisibility(View.VISIBLE);
				// The volume seek bar scale is ten times volume_level.
				volumeSeekBar.setProgress(volume_level*10);
			}
			RelativeLayout buttonlayout = (RelativeLayout) findViewById(R.id.buttonlayout);
			buttonlayout.setVisibility(RelativeLayout.VISIBLE);
			
			portaitbutton.setVisibility(View.VISIBLE);
			landspacebutton.setVisibility(View.INVISIBLE);
	    }
	}
	
	 /**
	  * Ends the stream. It cancels the tick task, sends a 25-byte STOP packet with the camera id
	  * to port 6037, then calls NativeGSSc.native_end. native_end runs only when the send
	  * succeeds.
	  */
	 private void stopConnection() {
		 Log.i("mCamView-LiveVideoActivity","stopConnection");
		if(mHandler != null) {
			mHandler.removeCallbacks(mUpdateConnectionInfoTask);
		}
		
		 DatagramPacket txPkt = null;
		 DatagramSocket txSocket = null;
	
		// Length field 21 plus the 4-byte header gives stopPktLen 25.
		int pseudoDataLen = 3;
		int stopPktLen = 25;
	
		try {
			txSocket = new DatagramSocket();
			byte[] stopPktData = new byte[stopPktLen];
	
			// cd.camId must have at least nine ASCII characters; only the first nine are sent.
			byte[] camIdData = EncodingUtils.getAsciiBytes(cd.camId);
	
			stopPktData[0] = (byte) 0xAB;
			stopPktData[1] = (byte) 0xCD;
	
			// Packet Length
			stopPktData[2] = (byte) 0x00;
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
			stopPktData[21] = (byte) pseudoDataLen;
			stopPktData[22] = (byte) 0x01; // Length
			stopPktData[23] = (byte) 0x00; // Value
			stopPktData[24] = (byte) 0xFE; // Value
			
			try {
				// IP and Port
				final InetAddress txAddress = InetAddress.getByName("127.0.0.1");
				final int port = 6037;
	
				txPkt = new DatagramPacket(stopPktData, stopPktLen, txAddress, port);
				
				// The socket is closed and cleared here, so the finally block only closes it after
				// a failure.
				txSocket.send(txPkt);
				txSocket.close();
				txSocket = null;
	
				Log.i("mCamView-LiveVideoActivity", "Stop request sent!");
				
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
		// Set before super.onDestroy so the listener (100 ms timeout) and playback (300 ms
		// timeout) threads exit soon after.
		end = true;	
		 Log.i("mCamView-LiveVideoActivity","onDestroy");
		super.onDestroy();
	}
 
	/**
	 * Creates the shared AudioTrack in stream mode with a buffer four times the minimum. A first
	 * packet of 1600 bytes selects 8000 Hz; any other size selects 32000 Hz.
	 */
	public static void create_audio ( )
	{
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
	
	/**
	 * Plays camera audio received on UDP port 6666 until end is set. Every packet is written to
	 * the track except while the mic is active. Playback starts once minBufferSize bytes have been
	 * written, and audio_supported_state then becomes 1.
	 */
	private void startAudioPlayback() {
		new Thread() {
			@Override
			public void run() {
				// 2400 bytes covers both packet sizes handled below, 1600 and 2304.
				byte[] buf = new byte[2400];
				DatagramSocket socket = null;
				// The player is created from the size of the first packet only; later sizes do not
				// change its rate.
				boolean create_audio_first = true;
				DatagramPacket pkt = null;
				int audio_len = 0;
				int f = 0;
				
				Log.i("mCamView-LiveVideoActivity", "Thread listen on 6666 start!");
				try {
					socket = new DatagramSocket(6666);
					pkt = new DatagramPacket(buf, buf.length);
					socket.setSoTimeout(300);
					
					while (!end) {
						try {
							socket.receive(pkt);
						} catch (InterruptedIOException iioe) {
							// 接收超时，重新检查是否结束
							continue;
						}
						
						audio_recvdBytes = pkt.getLength();
						if (create_audio_first == true) {
							create_audio();
							create_audio_first = false;
						}

						if (audio_recvdBytes > 0)
						{
							// Counts 800 for 1600-byte packets and 288 for 2304-byte ones; other
							// sizes reuse the previous count, which starts at 0.
							if (audio_recvdBytes == 1600)
								audio_len = 800;
							else if (audio_recvdBytes == 2304)
								audio_len = 288;
							f_size += audio_len;
							
							// Incoming audio is dropped while the mic is requested or active.
							if (audio_command_control == 1) {
								continue;
							}
								
							audioPlayer.write(buf, 0, audio_recvdBytes);
							// f totals written bytes; for example, with a 4096-byte minimum, three
							// 1600-byte writes start play.
							if (audioPlayStarted == false)
							{
								f += audio_recvdBytes;
				                if (f >= minBufferSize)
				                {
				                    audioPlayStarted = true;
				                    audioPlayer.play();
				                    audio_supported_state = 1;
				                }
							}
						}
					}
					// Normal end: the player is released and cleared, so the finally block skips
					// it.
					audioPlayer.flush();
					audioPlayer.stop();
					audioPlayer.release();
			        audioPlayer = null;
				} catch (Exception e) {
					Log.e("mCamView-LiveVideoActivity", "S audio: Error: " + e);
				} finally {
					// After an exception, releases whatever player the static field holds.
					if (audioPlayer != null) {
						audioPlayer.flush();
						audioPlayer.stop();
						audioPlayer.release();
				        audioPlayer = null;
					}
					if (socket != null)
						socket.close();
					Log.i("mCamView-LiveVideoActivity", "Thread listen on 6666 ended!");
				}
			}
		}.start();
	}
	
	@Override
	protected void onPause() {
		Log.i("mCamView-LiveVideoActivity", "onPause");
		// Only shows the button as pressed; the stream keeps running until stop or back.
		if (disconnect.isClickable()) {
			disconnect.setPressed(true);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Exits the whole process through ControlProcess when another app's task is on top.
		isApplicationSentToBackground(this);
		Log.i("mCamView-LiveVideoActivity", "onStop");
		super.onStop();
	}

	/**
	 * 方法描述：判断本应用是否已被切到后台，是则退出进程
	 * @param context   上下文
	 * @return true 表示最上层的Activity不属于本应用，false 表示仍在前台
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    // An empty task list counts as still in the foreground.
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
	
	/**
	 * Removing before posting leaves exactly one copy of the tick task, which first runs 1000 ms
	 * later.
	 */
	@Override
	protected void onResume() {
		Log.i("mCamView-LiveVideoActivity", "onResume");
		mHandler.removeCallbacks(mUpdateConnectionInfoTask);
		mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
		super.onResume();
		
	}

	/**
	 * Checks a play reply: length, 0xAB 0xCD magic, version 1 and type 4, then walks items from
	 * offset 6. Returns -1, -2 or -3 for a bad header, 0 on success and failedReason otherwise.
	 * Success also records modelID and may turn on the PTZ recheck.
	 */
	int parsePlayReply(byte[] pkt)
	{
		int code = 0;
		
		if (pkt.length < 6)
		{
			Log.e("mCamView-LiveVideoActivity", String.format("message too short, length = %d", pkt.length));
			code = -1;
		}
		else if (pkt[0] != (byte)(0xab) || pkt[1] != (byte)(0xcd))
		{
			Log.e("mCamView-LiveVideoActivity", String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
			code = -1;
		}
		else if (1 != pkt[4])
		{
			Log.e("mCamView-LiveVideoActivity", String.format("message format version %d incorrect", pkt[4]));
			code = -2;
		}
		else
		{
			if (4 == pkt[5])	//play reply
			{
				int model_id = -1;
				byte responseCode = 1;
				byte failedReason = 1;

				// The walk also stops before the array end; with the 1514-byte buffer from
				// SetupConnectionTask, the length field is the real bound.
				int dataLen = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);
				int i = 6;
		        while (i < dataLen && i + 2 < pkt.length)
		        {
		        	switch (pkt[i]) {
					case 40:	//model id
						// Read as a signed byte, so only ids up to 127 count as positive here.
						model_id = pkt[i + 2];
						break;

					case 9:		//response code
						responseCode = pkt[i + 2];
						break;

					case 10:	//failed reason
						failedReason = pkt[i + 2];
						break;

					case 1:
						break;

					default:
						Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[i]));
						break;
					}
		        	i += 2 + Utility.toUnsigned(pkt[i + 1]);
				}
		        Log.d("mCamView-LiveVideoActivity", "Parse done!");
		        if (responseCode == 0)
		        {
		        	if (model_id > 0)
		        	{
		        		modelID = model_id;
		        		// Only PT_ONLY and PTZ_ALL are above 0; -1 for an unknown model does not
		        		// start the recheck.
		        		if (PTZSupportedLevel() > 0) checkPtzStatusAgagin = true;
		        	}
		        	code = 0;
		        	Log.i("mCamView-LiveVideoActivity", String.format("Play success! model_id = %d", modelID));
		        }
		        else
		        {
		        	code = failedReason;
		        	Log.e("mCamView-LiveVideoActivity", String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
		        }
			}
			else
			{
				// Any other type byte gives -3, which onPostExecute shows as a general connection
				// failure.
				code = -3;
				Log.e("mCamView-LiveVideoActivity", String.format("message type %d isn't GSS_MSG_PLAY_REP(%d)", pkt[5], 4));
			}
		}
		
		return code;
	}

	/**
	 * Maps modelID to a PTZ level: -1 when the model is unknown, PT_ONLY or PTZ_ALL for the listed
	 * ids, and PTZ_NONE for all others.
	 */
	int PTZSupportedLevel()
	{
		int supportedLevel = PTZ_NONE;
		switch (modelID)
		{
			case -1:
				supportedLevel = -1;
				break;

			case 5:
			case 6:
			case 25:
			case 26:
			case 131:
			case 132:
				supportedLevel = PT_ONLY;
				break;

			case 7:
			case 10:
			case 11:
			case 12:
				supportedLevel = PTZ_ALL;
				break;

			default:
				supportedLevel = PTZ_NONE;
				break;
		}
		return supportedLevel;
	}
	
	/**
	 * Sends a 10-byte type-86 request to port 6037; the tick task repeats it every third tick
	 * while checkPtzStatusAgagin is set.
	 */
	void checkPtzStatus()
	{
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			byte[] msg = new byte[10];

			//  message header
			msg[0] = (byte) 0xab;
			msg[1] = (byte) 0xcd;
			msg[2] = 0;		//data length (high byte)
			msg[3] = 6;		//data length (low byte)
			msg[4] = 1;	//message format version 1
			msg[5] = 86;	//message type

			//  payload: check ptz status
			msg[6] = 1;								//item code
			msg[7] = 1;								//item length
			msg[8] = 0;								//item data
			msg[9] = -2;							//item data

			InetAddress serverAddr = InetAddress.getByName("127.0.0.1");
			DatagramPacket p = new DatagramPacket(msg, msg.length, serverAddr, 6037);
			sock.send(p);
			sock.close();
			sock = null;
			Log.i("mCamView-LiveVideoActivity", "checkPtzStatus sent!");
		} catch (SocketException e) {
			Log.e("mCamView-LiveVideoActivity", "SocketException = " + e.toString());
		} catch (UnknownHostException uhe) {
			Log.e("mCamView-LiveVideoActivity", "UnknownHostException, uhe = " + uhe.toString());
		} catch (IOException ie)
		{
			Log.e("mCamView-LiveVideoActivity", "IOException, ie = " + ie.toString());
		} finally {
			if (sock != null)
				sock.close();
		}
	}

	/**
	 * Finds the mic item, code -79, which is the byte 0xB1, and posts its value to mmmHandler;
	 * only values 1 and 0 have cases there. Returns the last value found, or -1.
	 */
	int isMicControl(byte[] pkt, int msg_type)
	{
		int audio_command = -1;	//audio_control

		// Needs at least the header length bytes; the loop also stops before the array end.
		if (pkt.length < 4)
			return audio_command;

		int dataLen = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);
		int i = 6;
        while (i < dataLen && i + 2 < pkt.length)
        {
        	switch (pkt[i]) {
        	case -79:	//audio control
        		audio_command = pkt[i + 2];						//Audio streaming commands
				Message msg = mmmHandler.obtainMessage();
				msg.what = audio_command;
				msg.sendToTarget();
        		break;

        	default:
				Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x", pkt[i]));
        		break;
        	}
        	i += 2 + Utility.toUnsigned(pkt[i + 1]);
		}

		return audio_command;
	}
	
	
	/**
	 * The Activity calls this once per id and keeps the dialog. The credential fields and the
	 * version titles therefore keep what they had when first shown.
	 */
	@Override                                                                                                                                                                                                
	protected Dialog onCreateDialog(int id) {                                                                                                                                                              

		final EditText admin_account, admin_pw;
		
		switch (id) {
			case set_auto_upgrade_dialog:
	        	 LayoutInflater factory = LayoutInflater.from(this);
	             final View textEntryView = factory.inflate(R.layout.authentication_dialog, null);
	             admin_account = (EditText)textEntryView.findViewById(R.id.username_edit);
				 admin_pw = (EditText)textEntryView.findViewById(R.id.password_edit);
				 
	                 return new AlertDialog.Builder(this)
	                 .setTitle(R.string.authentication)
	                 .setView(textEntryView)
	                 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                    	 // The stream is stopped as soon as OK is pressed, before the
	                    	 // credentials are checked.
	                    	 stopConnection();
	              			 Admin_data[0] = admin_account.getText().toString();
	              			 Admin_data[1] = admin_pw.getText().toString();
	              			 
	              			 // An empty account shows a warning whose OK reopens this dialog.
	              			 if(!Admin_data[0].equals("")){	              			
		              			 // showDialog(DIALOG_PROGRESS) must come before the progress calls. The
		              			 // first one runs onCreateDialog, which assigns
		              			 // mProgressDialog; calling it earlier could hit null.
		              			 new SetUpgradeTask().execute(cd.camId);	              			 
		              			 showDialog(DIALOG_PROGRESS);
		              			 mProgress = percentage;
			    				// Set the progress status zero on each button click
			    				 mProgressDialog.setProgress(0);
			    				 // Start the lengthy operation in a background thread
			    				 mProgressHandler.sendEmptyMessage(0);
	              			 }else{
	              				MsgDialog md = new MsgDialog(oldLiveVideoActivity.this, R.string.warning, R.string.authnotnull, false, R.string.ok, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id) {
									showDialog(set_auto_upgrade_dialog);
								}});
	              				md.Show();
							}
	              			 
	              			 // Hides the soft keyboard opened by the credential fields.
	              			 InputMethodManager mgr;	    		     mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);    		     mgr.hideSoftInputFromWindow(admin_account.getWindowToken(), 0);
	                     }
	                 })
	                 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                    	 // Cancelling authentication leaves the screen.
	                    	 finish();
	                     }
	                 })
	                 .create();
				
			// Offers a firmware upgrade with the version of the matched auto_upgrade_list entry.
			// OK asks for credentials when cd.admin_account is null and otherwise starts at once.
			case FW_YES_NO_MESSAGE:
                return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.lvideo_for_gen_fm_need_upgrade) + " v."+ CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version + " " + getString(R.string.lvideo_for_gen_upgrade_msg))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	                 public void onClick(DialogInterface dialog, int whichButton){
	                	 
	                	 if(cd.admin_account == null){
	 	            		  /**
	 	            		   * 彈出管理者帳號、密碼視窗
	 	            		   */
	                		 showDialog(set_auto_upgrade_dialog);
	 	            	  }else{
	 	            		  //否則卻取得了管理者帳號，則直接執行升級工作
	 	            		  new SetUpgradeTask().execute(cd.camId);
	 	            		  
	 	            		  showDialog(DIALOG_PROGRESS);
		              			 mProgress = percentage;
			    				// Set the progress status zero on each button click
			    				 mProgressDialog.setProgress(0);
	 	            		  
	 	            		  // Start the lengthy operation in a background thread
			    				 mProgressHandler.sendEmptyMessage(0);
	 	            	  }	                	 

	                 }
	            }
	            ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            	// Declining resumes drawing and clears the firmware flag, so this prompt is
	            	// not offered again.
	            	public void onClick(DialogInterface dialog, int whichButton) {/* User clicked Cancel */
	            		//resume rendering
	            		start_rendering = true;
	            		end = false;
	            		MCamView.upgrade_fm_status = false;
	            	}
	            }).create();


			// Same flow as the firmware prompt, but it sets config_open so SetUpgradeTask sends
			// the config file.
			case CONFIG_YES_NO_MESSAGE:
                return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.lvideo_for_gen_config_need_upgrade) + " v." + CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version + " " + getString(R.string.lvideo_for_gen_upgrade_msg))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	                 public void onClick(DialogInterface dialog, int whichButton){
	                	 
	                	 if(cd.admin_account == null) {
	 	            		  /**
	 	            		   * 彈出管理者帳號、密碼視窗
	 	            		   */
	                		 showDialog(set_auto_upgrade_dialog);
		            		 // Set right after showing the dialog, before OK can be pressed, so
		            		 // the upgrade task sees it.
		            		 config_open = 1;
	 	            	  }else{
	 	            		  //否則卻取得了管理者帳號，則直接執行升級工作
	 	            		  new SetUpgradeTask().execute(cd.camId);
	 	            		  showDialog(DIALOG_PROGRESS);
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
			// The button finishes the activity, so dismissing also leaves the screen.
			case DIALOG_PROGRESS:
				
				mProgressDialog = new ProgressDialog(this);
				if(status == 0) mProgressDialog.setTitle(R.string.admin_idle);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(MAX_PROGRESS);
                mProgressDialog.setButton(getText(R.string.admin_dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	finish();
                    }
                });
                return mProgressDialog;

			// Shows the reboot message and finishes the screen 45000 ms after the dialog is
			// created.
			case DIALOG2_KEY:
				
				mDialog2 = new ProgressDialog(this);
				mDialog2.setMessage(getText(R.string.admin_reboot));
				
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
	 * Splits an int into four bytes, most significant first; for example, 1 gives 0,0,0,1 and 258
	 * gives 0,0,1,2. Callers take index 3 for one-byte fields.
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
	 * Reads upgrade items into status, percentage, upgrade_responseCode and upgrade_failedReason
	 * for mProgressHandler. It returns the status, or 0 if the packet is null, shorter than 4
	 * bytes or has no status item.
	 */
	int showupgrade(byte[] pkt, int msg_type){
		status = 0;
		int type;
		int major;
		
		if(pkt == null || pkt.length < 4)
			return status;
		
		// The stated length is capped at the buffer size so the walk cannot pass the array.
		major = (Utility.toUnsigned(pkt[2]) << 8) + Utility.toUnsigned(pkt[3]);
		if(major > pkt.length)
			major = pkt.length;
		// i moves to the length byte and then past the value; the loop's own i++ lands on the next
		// type. For example, 31 01 2A at 6 sets percentage 42 and goes to 9.
		for(int i=6; i<major; i++){
			type = pkt[i];
			i++;
			if(i + 1 >= pkt.length)
				break;
			if(type==30){
				// While no failure item has been seen, any non-zero status becomes 5 (failed
				// title). Marking upgrade_failedReason makes later status items set percentage to
				// -1 instead.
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
			
			i += Utility.toUnsigned(pkt[i]);
		}
		Log.i("mCamView-LiveVideoActivity", "upgrade status = "+status);
		return status;
	}
	
/**
 * Sends a test alarm command with value 1 for the given camera id to port 6037; no reply is read
 * and the result is always null.
 */
private class SetTestAlarmTask extends AsyncTask<String, Void, byte[]> {
		
        @Override
        protected byte[] doInBackground(String... args) {
        	
        	DatagramSocket sock = null;
        	// The id must have at least nine ASCII characters, since bytes 11 to 19 hold its first
        	// nine.
        	String camid = args[0];
        	
        	try {
				sock = new DatagramSocket();
				sock.setSoTimeout(20000);
				
				byte[] camid_array = EncodingUtils.getAsciiBytes(camid);
				
				// 28 bytes in total, so the length field is 24.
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
				// Sent most significant byte first, so 1 goes out as 0,0,0,1.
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
				if(sock != null)
					sock.close();
			}
			
            return null;
        }
}
	
	// Detects the user swiping the screen to do camera PTZ control.
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * These shadow the activity's fields of the same names, so a fling does not change the
		 * panning state in onTouchEvent.
		 */
		float e1_x = 0, e1_y = 0, e2_x = 0, e2_y = 0, x_delta = 0, y_delta = 0, x_delta_abs = 0, y_delta_abs = 0;
		int direction = 0, speed = 0;
		float oneThirdOf_renderedWidth=0, oneThirdOf_renderedHeight=0;
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
		
        /**
         * Turns a swipe on the picture into one pan or tilt command. It needs a PTZ level other
         * than PTZ_NONE, a controllable value other than 0 and a start point inside the rendered
         * picture. Any exception is dropped, and it always returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	
        	Log.i("mCamView-LiveVideoActivity", "onFling");
        	
        	try {
        		
        		// A controllable value of -1, not yet known, still allows commands.
        		if(ptz_supported_level != PTZ_NONE && ptz_controllable != 0){        			
        			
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
            			
            			// Only the fling's start and end points matter; velocity is not used.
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
            			
            			// 8 for right, 9 for left, 6 for down and 7 for up, matching the
            			// directions used for panning.
            			if(x_delta_abs >= y_delta_abs){//The finger moves horizontally only.
            				//PAN immediately
            				direction = (0 < x_delta) ? 8 : 9;
            				
            				// Speed grows by thirds of the rendered width; for example, with 900
            				// px, a 450 px swipe gives speed 1.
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
            				
            				// Same thirds rule on the rendered height.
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
            // Returning false leaves the fling unconsumed.
            return false;
        }
	}

    /**
     * Builds and sends one upgrade request with the camera id, admin credentials, FTP details and
     * the file name from auto_upgrade_list. No reply is read; progress comes back through the 6038
     * listener.
     */
    private class SetUpgradeTask extends AsyncTask<String, Void, byte[]>{
        @Override
        protected byte[] doInBackground(String... params) {
            String camid = params[0];

            DatagramSocket sock = null;
            InetAddress ServerIP = null;
            try {
                sock = new DatagramSocket();
                // Only a send happens on this socket, so the long timeout never comes into play.
                sock.setSoTimeout(150000);
                byte[] c_array = EncodingUtils.getAsciiBytes(camid);
                byte[] a_array = EncodingUtils.getAsciiBytes(Admin_data[0]);
                byte[] p_array = EncodingUtils.getAsciiBytes(Admin_data[1]);
                byte[] f_array = EncodingUtils.getAsciiBytes(CameraList.ftp_server);
                byte[] u_array = EncodingUtils.getAsciiBytes(CameraList.ftp_username);
                byte[] pw_array = EncodingUtils.getAsciiBytes(CameraList.ftp_password);
                byte[] name_array;
                Log.i(_TAG, "upgrade_syn funtion ="+upgrade_syn);
                // The sync pass sends the config file and sets config_open; the later firmware
                // pass runs with upgrade_syn cleared.
                if (upgrade_syn) {
                    name_array = EncodingUtils.getAsciiBytes(
                            CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_filename);
                    config_open = 1;
                }
                else if (config_open == 0) {
                    name_array = EncodingUtils.getAsciiBytes(
                            CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_filename);
                }
                else {
                    name_array = EncodingUtils.getAsciiBytes(
                            CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_filename);
                }

                int flen = f_array.length;
                int ulen = u_array.length;
                int pwlen = pw_array.length;
                int namelen = name_array.length;
                // 46 fixed bytes without the strings: header, camera id, item headers and
                // terminators, the 4-byte item and the end marker.
                int PL = 46;

                // the sync variant carries an extra 6-byte field
                if (upgrade_syn)
                    PL+=6;

                byte m[];


                // Each string adds its own length; for example, six strings of 8 bytes give 46 +
                // 48 = 94 bytes.
                m = new byte[PL + a_array.length + p_array.length + flen + ulen + pwlen + namelen];
                m[0] = (byte) 0xAB;
                m[1] = (byte) 0xCD;
                m[2] = 0;
                // Only byte 3 holds the length and byte 2 is 0, so the total minus four must fit
                // in one byte.
                m[3] = (byte) (PL + a_array.length + p_array.length + flen + ulen + pwlen + namelen - 4);
                m[4] = 1;
                m[5] = 0x19;
                m[6] = 1;
                m[7] = 1;
                m[8] = 0;
                m[9] = 0x02;
                m[10] = 0x0a;

                // Nine camera id bytes; together with the 0 that follows, they fill the 10 bytes
                // announced in byte 10.
                m[11] = c_array[0];
                m[12] = c_array[1];
                m[13] = c_array[2];
                m[14] = c_array[3];
                m[15] = c_array[4];
                m[16] = c_array[5];
                m[17] = c_array[6];
                m[18] = c_array[7];
                m[19] = c_array[8];

                m[20] = 0;
                m[21] = 0x0e;
                // Each string item is a type byte, a length that counts a closing 0, the ASCII
                // bytes and that 0.
                m[22] = (byte)(a_array.length + 1);
                for(int i = 0; i < a_array.length; i++)
                {
                    m[i + 23] = a_array[i];
                    if (MCamView.Debug_only) {
                        Log.i(_TAG, String.format("account %c", a_array[i]));
                    }
                }

                m[a_array.length + 23] = 0;
                m[a_array.length + 24] = 0x0f;
                m[a_array.length + 25] = (byte)(p_array.length + 1);
                for(int i = 0; i < p_array.length; i++)
                {
                    m[i +a_array.length + 26] = p_array[i];
                    if (MCamView.Debug_only) {
                        Log.i(_TAG, "account pw *");
                    }
                }
                m[a_array.length + p_array.length + 26] = 0;
                m[a_array.length + p_array.length + 27] = 0x1A;
                m[a_array.length + p_array.length + 28] = (byte)(f_array.length + 1);
                for(int i = 0; i < f_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + 29] = f_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(_TAG, String.format("ftp %c", f_array[i]));
                    }
                }
                m[a_array.length + p_array.length + flen + 29] = 0;
                m[a_array.length + p_array.length + flen + 30] = 0x1B;
                m[a_array.length + p_array.length + flen + 31] = (byte)(u_array.length + 1);
                for(int i = 0; i < u_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + flen + 32] = u_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(_TAG, String.format("uname_array %c", u_array[i]));
                    }
                }

                m[a_array.length + p_array.length + flen + ulen + 32] = 0;
                m[a_array.length + p_array.length + flen + ulen + 33] = 0x1C;
                m[a_array.length + p_array.length + flen + ulen + 34] = (byte)(pw_array.length + 1);
                for(int i = 0; i < pw_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + flen + ulen + 35] = pw_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(_TAG, "ftp pw *");
                    }
                }
                m[a_array.length + p_array.length + flen + ulen + pwlen + 35] = 0;
                m[a_array.length + p_array.length + flen + ulen + pwlen + 36] = 0x1D;
                m[a_array.length + p_array.length + flen + ulen + pwlen + 37] = (byte)(name_array.length + 1);
                for(int i = 0; i < name_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + flen + ulen + pwlen + 38] = name_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(_TAG, String.format("filename_array %c", name_array[i]));
                    }
                }

                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 38] = 0;
                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 39] = 0x1E;
                // Item 0x1E carries four bytes that stay 0; the array starts zeroed.
                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 40] = 4;

                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 44] = 0;

                // The sync-only item 0x20 holds toByteArray(1) in reverse order, least significant
                // byte first, then the end marker moves six bytes later.
                if (upgrade_syn) {
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 45] = 0x20;
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 46] = 4;
                    byte[] ba = toByteArray(1);
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 47] = ba[3];
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 48] = ba[2];
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 49] = ba[1];
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 50] = ba[0];

                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 51] = (byte) 0xFE;//end
                }
                else
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 45] = (byte) 0xFE;//end

                try {
                    ServerIP = InetAddress.getByName("127.0.0.1");
                    int ServerPort = 6037;
                    DatagramPacket p = new DatagramPacket(m, m.length, ServerIP, ServerPort);

                    try {
                        sock.send(p);
                        sock.close();
                        sock = null;
                    } catch (InterruptedIOException e) {
                        Log.i(_TAG, "sock.receive timeout!!!");
                        if (sock != null) {
                            sock.close();
                            sock = null;
                        }
                        return null;
                    } catch (IOException ie) {
                        Log.e(_TAG, "IOException, ie = " + ie.toString());
                    }
                } catch (UnknownHostException uhe) {
                    Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
                }

                // After a successful send the socket is already closed and null; this only runs
                // after an IOException.
                if (sock != null) {
                    sock.close();
                    sock = null;
                }
            } catch (SocketException e) {
                Log.e(_TAG, "SocketException = "+e.toString());
            } finally {
                if (sock != null) {
                    sock.close();
                }
            }
            return null;
        }


    }

    /**
     * Sends the play request off the UI thread and handles the reply on it. A progress dialog
     * shows connection steps from mmHandler; the reply enables features or shows the error for the
     * failure reason.
     */
    private class SetupConnectionTask extends AsyncTask<CameraData, String, byte[]> {
        private final ProgressDialog dialog = new ProgressDialog(oldLiveVideoActivity.this);
        /**
         * Set by the dialog's cancel button or back key; onPostExecute then ignores the reply.
         */
        boolean cancelled = false;

        //configure the task before it's started: setup the dialog
        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            // Created here so it runs on the UI thread. Type 242 stops the stream and shows a
            // dialog whose OK finishes the activity.
            mmHandler = new Handler(){
                public void handleMessage(Message msg){
                    switch (msg.what)
                    {
                        case 224:
                            dialog.setMessage(getString(R.string.lvideo_handshaking));
                            break;

                        case 225:
                            dialog.setMessage(getString(R.string.lvideo_handshaking2));
                            break;

                        case 226:
                            dialog.setMessage(getString(R.string.disconnect));
                            break;
                        case 242:
                            dialog.setMessage(getString(R.string.disconnect));
                            //need to disconnect
                            end = true;
                            dialog.dismiss();
                            stopConnection();
                            md = new MsgDialog(oldLiveVideoActivity.this, -1, R.string.lvideo_disconnected, false, R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            });
                            md.Show();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            // The dialog is not shown if the screen is already ending.
            if(!end)
                dialog.show();
            dialog.setMessage(getString(R.string.lvideo_locating));
            dialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    cancelled = true;
                    end = true;
                    finish();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back ends the stream and leaves; returning false lets the dialog handle the
                    // key as usual.
                    if(KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0){
                        Log.d("xxxx", "recvd keycode_back, ignore it!");
                        cancelled = true;
                        end = true;
                        stopConnection();
                        if (gen_handler != null) {
                            gen_handler.removeCallbacksAndMessages(null);
                        }
                        finish();
                    }
                    return false;
                }
            });

        }


		/**
		 * Sends the play request and waits up to 60 s for one reply on the same socket. Returns
		 * the 1514-byte reply buffer, or null on timeout or error.
		 */
		protected byte[] doInBackground(CameraData... cdlist) {
			byte[] msg;
			byte[] rxMsg = null;
			byte[] camid_array, passwd_array;
			int pkt_len, payload_len, passwd_len;

			DatagramSocket sock = null;
			CameraData cd = cdlist[0];

			try {
				sock = new DatagramSocket();
				sock.setSoTimeout(60000);

				camid_array = EncodingUtils.getAsciiBytes(cd.camId);
				passwd_array = EncodingUtils.getAsciiBytes(cd.password);
				int i, j;

				payload_len = 24;
				passwd_len = cd.password.length();
				// Password plus 28 bytes; for example, a 6-character password gives 34 bytes with
				// length field 30.
				pkt_len = passwd_len + 4 + payload_len;
				msg = new byte[pkt_len];

				msg[0] = (byte) 0xAB;
				msg[1] = (byte) 0xCD;
				msg[2] = (byte) 0x00;
				// One length byte, so the password may be at most 223 characters.
				msg[3] = (byte) (pkt_len - 4);
				msg[4] = (byte) 0x01;
				msg[5] = (byte) 0x03;
				msg[6] = (byte) 0x01;
				msg[7] = (byte) 0x01;
				msg[8] = (byte) 0x00;
				msg[9] = (byte) 0x02;

				// 10 bytes: nine id characters and the 0 written at byte 20.
				msg[10] = (byte) (payload_len - 14);
				msg[11] = camid_array[0];
				msg[12] = camid_array[1];
				msg[13] = camid_array[2];
				msg[14] = camid_array[3];
				msg[15] = camid_array[4];
				msg[16] = camid_array[5];
				msg[17] = camid_array[6];
				msg[18] = camid_array[7];
				msg[19] = camid_array[8];
				msg[20] = (byte) 0x00;
				msg[21] = (byte) 0x03;
				msg[22] = (byte) (passwd_len + 1);

				// Copies the password after its type and length bytes; the 0 that follows is
				// counted in the length.
				for (i = 23, j = 0; j < passwd_len; i++, j++) {
					msg[i] = passwd_array[j];
				}
				msg[i++] = (byte) 0x00;
				msg[i++] = (byte) 0xD1;
				msg[i++] = (byte) 0x01;
				
				// Streaming type 0 sends 1 and any other type sends 0.
				if(cd.streamingType == 0)
					msg[i++] = 0x01;
				else
					msg[i++] = 0x00;
				
				msg[i++] = (byte) 0xFE;

				InetAddress local;
				try {
					local = InetAddress.getByName("127.0.0.1");
					int msg_length = msg.length;
					int local_port = 6037;
					DatagramPacket p = new DatagramPacket(msg, msg_length,	local, local_port);
					try {
						sock.send(p);
						rxMsg = new byte[1514];
						DatagramPacket rxPkt = new DatagramPacket(rxMsg, rxMsg.length);
						// Only one reply is read; status packets arrive on the 6038 listener
						// instead.
						sock.receive(rxPkt);
						sock.close();
						sock = null;
						Log.i("mCamView-LiveVideoActivity", "Recv play reply!");
						return rxMsg;
					} catch (InterruptedIOException ste) {
						Log.i("mCamView-LiveVideoActivity",	"sock.receive timeout!!!");
						sock.close();
						sock = null;
					} catch (IOException ioe) {
						Log.e("mCamView-LiveVideoActivity",	"IOException, ie = " + ioe.toString());
					} 
				} catch (UnknownHostException uhe) {
					Log.e("mCamView-LiveVideoActivity",	"UnknownHostException, uhe = " + uhe.toString());
				}
			} catch (SocketException se) {
				Log.e("mCamView-LiveVideoActivity",	"SocketException = " + se.toString());
			} finally {
				if (sock != null)
					sock.close();
			}
			return null;
		}

		/**
		 * Runs on the UI thread. A stale session or a cancelled connect only sets end; a missing
		 * reply shows a connection-failed dialog; otherwise the reply decides success or the error
		 * shown.
		 */
		protected void onPostExecute(byte[] rxMsg) {
			if (current_sessionID == sessionID && (!cancelled)) {
				if (rxMsg == null) {
					// md may already hold a dialog from a 242 disconnect; in that case no second
					// dialog is shown.
					if (md == null) {
						md = new MsgDialog(oldLiveVideoActivity.this, R.string.error,R.string.lvideo_connection_failed, false, R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										end = true;
										dialog.dismiss();
										finish();
									}

								});
						md.Show();
					}
				} else {
					int failedReason = 0;

					dialog.dismiss();

					// parsePlayReply also sets modelID and checkPtzStatusAgagin before the checks
					// below.
					failedReason = parsePlayReply(rxMsg);
					if (failedReason == 0) {
						Log.i("mCamView-LiveVideoActivity", "MODELID == " + modelID);

						// A known entry model id wins over the one from the reply.
						if (cd.model_id <= 0) {
							cd.model_id = modelID;
						}
						// Same speaker and model-id list as onCreate, except 141 is tested on
						// modelID.
						if (cd.support_speaker == 1
								|| (cd.model_id == 23)
								|| (cd.model_id == 24)
								|| (cd.model_id == 131)
								|| (cd.model_id == 132)
								|| (modelID == 141)
								|| (cd.model_id == 142)
								|| (cd.model_id == 111)
								|| (cd.model_id == 110)) {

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

						if((cd.model_id == 131)
								|| (cd.model_id == 132)
								|| (modelID == 141)
								|| (cd.model_id == 142)
								|| (cd.model_id == 111))
						{
							support_temperature = true;
						}

						// The renderer draws from now on.
						start_rendering = true;

						Log.i("mCamView-LiveVideoActivity","Streaming type === " + cd.streamingType);
						// Streaming type 1, the listed models and speaker support start audio
						// playback; the last two also set streamingType to 0. Otherwise audio
						// stays unknown (-1).
						if(1 == cd.streamingType)
						{
							audio_supported_state = 0;
							startAudioPlayback();
						}
						else if(cd.model_id == 101
								|| cd.model_id == 102
								|| cd.model_id == 26
								|| cd.model_id == 26
								|| cd.model_id == 25
								|| cd.model_id == 24
								|| cd.model_id == 23
								|| cd.model_id == 132
								|| cd.model_id == 131
								|| cd.model_id == 142
								|| cd.model_id == 141
								|| cd.model_id == 111
								|| cd.model_id == 121
								|| cd.model_id == 110)
						{
							audio_supported_state = 0;
							cd.streamingType = 0;
							startAudioPlayback();
						}
						else if(cd.support_speaker == 1)
						{
							audio_supported_state = 0;
							cd.streamingType = 0;
							startAudioPlayback();
						}
						else
						{
							audio_supported_state = -1;
						}

						// Tells the caller the connection succeeded.
						resultCode = 1;

						video_fps = (TextView)findViewById(R.id.videoFps_liveVideo);

						if(CameraList.auto_upgrade_list != null)
						{
							int auto_upgrade_size = CameraList.auto_upgrade_list.size();
							// The last matching entry wins; if none matches, index 0 is used.
							for(int i =0; i < auto_upgrade_size; i++){
								if(CameraList.auto_upgrade_list.get(i).auto_upgrade_model == cd.model_id)
								{
									use_auto_upgrade = i;
								}
							}
							if((auto_upgrade_size != 0) && (CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version != null))
							{
								// Both offered firmware and config version strings must parse as
								// integers here.
								cd_firmware = cd.firmware_version;
								gen_firmware = Integer.valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version);
								cd_config_version = cd.config_version;
								gen_config_version = Integer.valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version);
								Log.i("mCamView-LiveVideoActivity", "sssss cd_clientModelID =" + cd.clientModelID );
								// Only entries whose client model id equals the first two
								// characters of the camera's match; for example, "AB123" is
								// compared as "AB".
								if(cd.clientModelID != null){

									if(cd.clientModelID.length() < 2)
										cd_clientModelID = cd.clientModelID.substring(0, 1);
									else
										cd_clientModelID = cd.clientModelID.substring(0, 2);
									
									gen_clientModeID = CameraList.auto_upgrade_list.get(use_auto_upgrade).clientModelID;
									Log.i("mCamView-LiveVideoActivity", "sssss cd_clientModelID =" + cd_clientModelID+"cd.clientModelID +"+gen_clientModeID);
									if(cd_clientModelID.equals(gen_clientModeID)){
										gen_handler = new Handler();
										// Runs 2000 ms later. Older non-zero firmware offers a
										// firmware upgrade if MCamView.upgrade_fm_status is set;
										// equal or newer firmware offers a config upgrade when the
										// config is older and MCamView.upgrade_config_status is
										// set.
										gen_handler.postDelayed(new Runnable(){
											public void run() {
												// A firmware version of 0 never offers a firmware
												// upgrade.
												if(cd_firmware < gen_firmware && cd_firmware != 0){
													if(MCamView.upgrade_fm_status)
													{
														if(cd_config_version < gen_config_version){
															Log.i("mCamView-LiveVideoActivity", " upgrade_syn in first");
															upgrade_syn = true;
														}
														showDialog(FW_YES_NO_MESSAGE);
													}
												}
												else if(cd_firmware == gen_firmware){
													if(cd_config_version < gen_config_version)
														if(MCamView.upgrade_config_status)
															showDialog(CONFIG_YES_NO_MESSAGE);
												}else if(cd_firmware > gen_firmware){
													if(cd_config_version < gen_config_version){
														if(MCamView.upgrade_config_status)
															showDialog(CONFIG_YES_NO_MESSAGE);
													}
												}
												if(MCamView.Debug_only)
												{
													Log.i("mCamView-LiveVideoActivity", "cd.firmware_version  ="+cd_firmware +"MCamView.FW_version = "+gen_firmware +"cd_config_version ="+ cd_config_version+"gen_config_version ="+ gen_config_version);
												}

											}
										}, 2000);
										// Schedule the connection info update
										mHandler.removeCallbacks(mUpdateConnectionInfoTask);
										// onResume already posted the tick task; removing first
										// keeps a single copy running.
										mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
									}

								}
							}
						}

					}

					else {
						// Maps the failure reason to a message and a negative resultCode; unlisted
						// reasons use -1 and the generic message.
						int errId = 0;
						switch (failedReason) {
						case 1:
							errId = R.string.lvideo_password_error;
							resultCode = -2;
							break;
						case 2:
							errId = R.string.lvideo_user_full;
							resultCode = -4;
							break;
						case 3:
							errId = R.string.lvideo_camera_offline;
							resultCode = -3;
							break;
						case 7:
							errId = R.string.lvideo_reject;
							resultCode = -5;
							break;
						case 15:
							errId = R.string.lvideo_access_denied;
							resultCode = -6;
							break;
						case 27:
							errId = R.string.lvideo_access_denied;
							resultCode = -6;
							break;
						default:
							errId = R.string.lvideo_connection_failed;
							resultCode = -1;
							break;
						}

						Log.e("mCamView-LiveVideoActivity", "Faield reason = " + failedReason + ". errId = " + errId);

						md = new MsgDialog(oldLiveVideoActivity.this, R.string.error, errId,
								false, R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										end = true;
										finish();
									}
								});

						md.Show();

					}
				}

			} else {
				// A stale or cancelled connect keeps the screen ending without showing any error.
				end = true;
				dialog.setMessage(getString(R.string.lvideo_loadingVideo));
			}
		}
	}

	// Sends a recording control packet for the given camera id to the local server
	private class support_recording extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte [] doInBackground(String... args) {
			byte[] recordData = null;
			DatagramSocket sock=null;
			// The path and camera name are read from fields when the task runs, not when it was
			// started.
			byte[] path_array = EncodingUtils.getAsciiBytes(path);
            byte[] cam_name_array = EncodingUtils.getAsciiBytes(cd.name);

            final String camid = args[0];

            int path_array_len = path_array.length;
            int cam_name_array_len = cam_name_array.length;
			//===========send UDP===========
			try {
                byte[] cam_id_array = EncodingUtils.getAsciiBytes(camid);
                sock=new DatagramSocket();
    			// Only a send happens, so the timeout only covers a blocked send.
    			sock.setSoTimeout(300);

                // 31 fixed bytes plus the name and path; for example, a 5-byte name and a 40-byte
                // path give 76 bytes, length field 72.
                int data_size = 31+cam_name_array_len+path_array_len;
    			recordData=new byte[data_size];
				recordData[0]=(byte)0xAB;
				recordData[1]=(byte)0xCD;
				recordData[2]=0x00;
				recordData[3]=(byte)(data_size-4);
				recordData[4]=0x01;
				recordData[5]=0x39;
				recordData[6]=0x01;
				recordData[7]=0x01;
				recordData[8]=0x00;
				recordData[9]=0x02;
				recordData[10]=0x0A;
				recordData[11]=cam_id_array[0];
				recordData[12]=cam_id_array[1];
				recordData[13]=cam_id_array[2];
				recordData[14]=cam_id_array[3];
				recordData[15]=cam_id_array[4];
				recordData[16]=cam_id_array[5];
				recordData[17]=cam_id_array[6];
				recordData[18]=cam_id_array[7];
				recordData[19]=cam_id_array[8];
				recordData[20]=0;
				recordData[21]=0x14;
				recordData[22]=0x01;
				// The low byte of record_status as read when the task runs, 0 or 1.
				recordData[23]=toByteArray(record_status)[3];
				recordData[24]=(byte)0xB0;
				// Name and path items each count their closing 0 in their length.
				recordData[25]=(byte) (cam_name_array_len+1);
				for (int i=0; i<cam_name_array_len;i++) {
					recordData[i+26]=cam_name_array[i];
				}
				recordData[26+cam_name_array_len]=0;
				recordData[27+cam_name_array_len]=0x44;
				recordData[28+cam_name_array_len]=(byte) (path_array_len+1);
				for (int i=0;i<path_array_len;i++) {
					recordData[i+29+cam_name_array_len]=path_array[i];
				}
				recordData[29+cam_name_array_len+path_array_len]=0;
				recordData[30+cam_name_array_len+path_array_len]=(byte)0xFE;

		        final InetAddress serverAddr=InetAddress.getByName("127.0.0.1");
    			final int serverPort=6037;
                DatagramPacket sendPacket = new DatagramPacket (recordData, data_size, serverAddr, serverPort);
                sock.send(sendPacket);

			} catch (SocketException e){
				Log.e("mCamView-LiveVideoActivity","SocketException = "+e.toString());
			} catch (InterruptedIOException e){
				return null;
			} catch (UnknownHostException uhe){
				Log.e("mCamView-LiveVideoActivity","UnknownHostException, uhe = " + uhe.toString());
			} catch (IOException ie){
				Log.e("mCamView-LiveVideoActivity","IOException, ie = " + ie.toString());
			}finally{
				if (sock != null) {
					sock.close();
				}
			}
			return null;
		}
	}

// Sends a two-way audio control packet to the local server
private class support_two_way extends AsyncTask<String, Void, byte[]> {
    /**
     * Sends the audio_command_control value in a 13-byte packet to port 6037; the value is read
     * when the task runs.
     */
    @Override
    protected byte [] doInBackground(String... args) {
        byte[] twoData = null;
        DatagramSocket sock=null;
        int data_len = 13;

        //===========send UDP===========
        try {
            sock=new DatagramSocket();
            sock.setSoTimeout(300);

            twoData=new byte[data_len];
            twoData[0]=(byte)0xAB;
            twoData[1]=(byte)0xCD;
            twoData[2]=0x00;
            twoData[3]=(byte)(data_len-4);
            twoData[4]=0x01;
            twoData[5]=(byte)0x8E;
            twoData[6]=0x01;
            twoData[7]=0x01;
            twoData[8]=0x00;
            twoData[9]=(byte)0xB1;
            twoData[10]=0x01;
            // Low byte of the value, so 1 and 0 go out as single bytes.
            twoData[11]=toByteArray(audio_command_control)[3];
            twoData[12]=(byte)0xFE;

            final InetAddress serverAddr=InetAddress.getByName("127.0.0.1");
            final int serverPort=6037;
            DatagramPacket sendPacket = new DatagramPacket (twoData, data_len, serverAddr, serverPort);
            sock.send(sendPacket);

        } catch (SocketException e){
            Log.e("mCamView-LiveVideoActivity","SocketException = "+e.toString());
        } catch (InterruptedIOException e){
            return null;
        } catch (UnknownHostException uhe){
            Log.e("mCamView-LiveVideoActivity","UnknownHostException, uhe = " + uhe.toString());
        } catch (IOException ie){
            Log.e("mCamView-LiveVideoActivity","IOException, ie = " + ie.toString());
        }finally{
            if (sock != null) {
                sock.close();
            }
        }
        return null;
    }
}

    /**
     * Runs on the GL thread and connects the surface to the native renderer. It counts drawn
     * frames for the fps label and keeps the picture geometry used by touch handling up to date.
     */
    class VideoRenderer implements GLSurfaceView.Renderer {

        static final String _TAG = "mCamView-VideoRenderer";

    /**
     * The first drawn picture refreshes the geometry once per renderer.
     */
    boolean render_first_image = true;

	
	/**
	 * Recreating the surface resets the frame count, which the tick task clamps to 0 fps.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                NativeGSSc.native_gl_create();
                NativeGSSc.native_gl_reInit();
                rendered_pics = 0;
    	}
	
        /**
         * Stores the surface size and reads the native shifts. Half the horizontal shift becomes
         * the left offset; for example, w 1080 and shift 240 give x_shift 120, rendered width 840
         * and a 168 px swipe minimum.
         */
        private void updateLiveVideoVariables(int w, int h) {
            current_width = w;
            current_height = h;
            
            float tmp_x_shift = NativeGSSc.native_get_x_shift();
            float tmp_y_shift = NativeGSSc.native_get_y_shift();
            
            x_shift = tmp_x_shift/2.0f;
            y_shift = tmp_y_shift;
            rendered_width = w-tmp_x_shift;
            rendered_height = h-tmp_y_shift;
            
            swipe_x_min_distance = rendered_width/5.0F;
            swipe_y_min_distance = rendered_height/5.0F;
            
            if (MCamView.Debug_only)
                Log.i(_TAG,String.format("shift x = %f, y = %f, rendered w = %f, h = %f",x_shift,y_shift,rendered_width,rendered_height));
        }


        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
                Log.i(_TAG,String.format("w = %d, h = %d",w,h));
                // The native side must be resized before the shifts are read.
                NativeGSSc.native_gl_resize(w, h);
                updateLiveVideoVariables(w, h);
        }

        @Override
        public void onDrawFrame(GL10 gl) {	
                // Nothing is drawn until a successful play reply or a cancelled upgrade prompt
                // sets start_rendering.
                if (start_rendering==true){
                        int res = NativeGSSc.native_gl_render();
                        // Only positive results count as drawn frames.
                        if (res>0) {
                                rendered_pics++;
                                if (render_first_image){
                                        int isH264 = NativeGSSc.native_get_h264();
                                        Log.i(_TAG,"isH264 = "+isH264);
                                        render_first_image=false;
                                        // Uses the stored size, so only the native shift values
                                        // are read again.
                                        updateLiveVideoVariables(current_width,current_height);
                                }
                        }
                }
        }
    }
}
