package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.cydenex.utility.MediaScannerNotifier;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.Utility;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.Timer;

public class oldLiveVideoActivity extends Activity {
	
	static int sessionID = 0;
	RelativeLayout SB_layout;
	Bundle bundle;
	RelativeLayout buttonlayout;
	CameraData cd;
	Button disconnect;
	Handler gen_handler;
	GestureDetector gestureDetector;
	ImageView ialarm;
	ImageView ialarm2;
	ImageView imic;
	ImageView imic2;
	Intent intent;
	ImageView irecord;
	ImageView irecord2;
	ImageView iv;
	ImageView iv2;
	ImageView iz;
	ImageView iz2;
	RelativeLayout landspacebutton;
	private int mProgress;
	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler;
	MsgDialog md;
	String path;
	int percentage;
	LinearLayout portaitbutton;
	String push_play_status;
	int status;
	String title;
	int volume;
	SeekBar volumeSeekBar;
	int vvv;
	int record_status = 0;
	int current_width = 0;
	int current_height = 0;
	int current_sessionID = 0;
	int titleBarHeight = 0;
	int resultCode = -1;
	int src_width = 0;
	int src_height = 0;
	int optical_pic = 0;
	int config_open = 0;
	int current_temperature = -1;
	boolean end = false;
	boolean external_storage_available = false;
	boolean mute = false;
	boolean upgrade_syn = false;
	boolean support_temperature = false;
	boolean support_alarm_two_way = false;
	String snapshotPath = null;
	GLSurfaceView mGLView;
	VideoRenderer mRenderer;
	LinearLayout connectionInfoLayout = null;
	TextView video_fps = null;
	String[] Admin_data = new String[2];
	Handler mHandler = null;
	Handler mmHandler = null;
	Handler mmmHandler = null;
	Timer T = new Timer();
	private int bufferSize;
	private boolean isRecording;
	int audio_command_control=-1;
	int button_status=1;
	boolean volumeSeekBarBeingAdjusted=false;
	private MySQLiteOpenHelper dbHelper;
	private final String[]tables;
	private final String[][]fieldNames;
	private final String[][]fieldTypes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 
		 * listen on UDP port 6038 for status packets from the camera
		 * */
		
		dbHelper=new MySQLiteOpenHelper(oldLiveVideoActivity.this,
				"mCamView.db",null,3,tables,fieldNames,fieldTypes);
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
		
		Thread t = new Thread() {
				public void run() {
					
				    DatagramSocket broadcast_sock = null;
					try{
						Log.i("mCamView-LiveVideoActivity", "Thread listen on 6038 start!");
						broadcast_sock = new DatagramSocket(6038);
						byte[] buf = new byte[1514];
				        DatagramPacket dp = new DatagramPacket(buf, buf.length);

						broadcast_sock.setSoTimeout(100);

						while(!end){
							try{
								broadcast_sock.receive(dp);
								int msg_type = Utility.toUnsigned(buf[5]);
								Log.d("mCamView-LiveVideoActivity", String.format("msg_type = 0x%x", msg_type));
								switch(Utility.toUnsigned(buf[5]) )
								{
									
									case 224:								
									case 225:
									case 226:
									case 228:
			                        	Message msg = mmHandler.obtainMessage();
			                        	msg.what = msg_type;
			                        	msg.sendToTarget();
										Log.d("mCamView-LiveVideoActivity", String.format("ss______msg_type = 0x%x", msg_type));
										break;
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
									case 31:
									case 62:
									case 87:
										isMotorControllable(buf, msg_type);
										break;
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
		
		titleBarHeight = CameraList.statusBarHeight;
		current_sessionID = ++sessionID;
		super.onCreate(savedInstanceState);
		ControlProcess.getInstance ().addActivity (this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		/* turn the screen on when shown */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		Display display = getWindowManager().getDefaultDisplay();
		current_width = display.getWidth();
		current_height = display.getHeight();
		setContentView(R.layout.old_live_video);
		if(!SplashScreen.disable_chash_handle)
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		landspacebutton = (RelativeLayout) findViewById(R.id.landbuttonlayout);
		portaitbutton = (LinearLayout) findViewById(R.id.snapshotRecordingLayout);
		SB_layout = (RelativeLayout) findViewById(R.id.seekbarLayout);		
		volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
		mRenderer = new VideoRenderer();
		mGLView = (GLSurfaceView) findViewById(R.id.myCustomSurface);
		mGLView.setRenderer(mRenderer);		
		//set up the gesture detector for swipe
		gestureDetector = new GestureDetector( new MyGestureDetector() );		
  		Intent myIntent = getIntent();
		Bundle myBundle = myIntent.getExtras();
		cd= (CameraData)myBundle.getSerializable("CameraData");
		Admin_data[0] = cd.save_account;
		Admin_data[1] = cd.save_password;
		if(MCamView.Debug_only){
			Log.i("mCamView-LiveVideoActivity","CAMID   ===="+cd.camId);
			Log.i("mCamView-LiveVideoActivity", "model_id = " + cd.model_id);
		}
		this.setTitle(title = String.format("%s / %s", cd.name, cd.camId));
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
		
		external_storage_available = Utility.isExternalStorageAvailable();
		//checking SDCard is available or not
		if(external_storage_available){
			StringBuilder sb = new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().getPath()).append("/DCIM/").append(MCamView.app_name).append("/");
			sb.append(cd.name).append("/");			
			snapshotPath = sb.toString();
			File f = new File(snapshotPath);
			f.mkdirs();
		}

		disconnect = (Button) findViewById(R.id.disconnect);
		disconnect.setSelected(true);
		
		disconnect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {			
				
				if(button_status==0){
					audio_command_control = 0;
					new support_two_way().execute(cd.camId);
				}
				disconnect.setPressed(true);
				stopRecording();	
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
				
				if(!external_storage_available){
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.please_insert_an_sd_card), Toast.LENGTH_SHORT).show();
					return;
				}else{
					String currentTimeString = MCamView.sdf.format(new Date());
					String snapshotFileName = new StringBuilder(String.valueOf(snapshotPath)).append(currentTimeString).append(".png").toString();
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
		irecord.setOnClickListener(new View.OnClickListener() {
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
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.schedule_disable_record),Toast.LENGTH_LONG).show();
				}else{
					irecord.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
					irecord2.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
					record_status=0;
					Toast.makeText(oldLiveVideoActivity.this, getString(R.string.schedule_stop_record),Toast.LENGTH_LONG).show();
				}

				path = getFileStreamPath(cd.camId).toString();
				if(MCamView.Debug_only){
					Log.i("mCamView-LiveVideoActivity", " recording path ===" + path);
				}
				new support_recording().execute(cd.camId);

			}

		});
		irecord2 = (ImageView) findViewById(R.id.recording_normal_vertical);		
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
		imic.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				if (1 == button_status){
					bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					if(bufferSize>800){
						int buffMod8 = bufferSize % 800;
						if(buffMod8>0) {
							bufferSize=(bufferSize-buffMod8+800)*2;
						}
					}else {
						bufferSize=1600;
					}
					if (MCamView.Debug_only)Log.i("mCamView-LiveVideoActivity", "bufferSize = " + bufferSize);
					imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_connecting));
					imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_connecting));					
					audio_command_control = button_status;
					Toast.makeText(oldLiveVideoActivity.this, "check audio", Toast.LENGTH_SHORT).show();
					button_status = 0;						
				}
				 else {
					SB_layout.setVisibility(View.INVISIBLE);
					imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					audio_command_control = button_status;
					cd.speaker_volume = vvv*10;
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
					String snapshotFileName = new StringBuilder(String.valueOf(snapshotPath)).append(currentTimeString).append(".png").toString();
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
		imic2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (1 == button_status){
					bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					if(bufferSize>800){
						int buffMod8 = bufferSize % 800;
						if(buffMod8>0) {
							bufferSize=(bufferSize-buffMod8+800)*2;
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
					cd.speaker_volume = vvv*10;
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
	
		
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				vvv = progress/10;
				if(MCamView.Debug_only)Log.i("mCamView-LiveVideoActivity", "voice value ===" + vvv);
				mute = false;
				switch(vvv){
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
		mProgressHandler = new Handler(){
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(mProgress<100)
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
					if(4 == status){
						Log.i("mCamView-LiveVideoActivity", "upgrade_syn in upgrade finished");
						if(!upgrade_syn){
							mProgressDialog.setProgress(100);
							if(100 == percentage){
								mProgressDialog.dismiss();
								showDialog(6);
			                }
							else{
								mProgressDialog.dismiss();	
								showDialog(6);
							}
							MCamView.upgrade_config_status = false;
							MCamView.upgrade_fm_status = false;
							return;
						}else{
							upgrade_syn = false;
							mProgress = 0;
							status = 1;
							config_open = 0;
							new SetUpgradeTask().execute(cd.camId);
						}
					}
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

		
		mmmHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
					case 1:
						if(1 == audio_command_control){
							imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_enable));
							imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_enable));
							if(false == isRecording){
								if ( 2 == getResources().getConfiguration ().orientation) { //Orientation.Landscape
									SB_layout.setVisibility(View.INVISIBLE);
								}else
									SB_layout.setVisibility(View.VISIBLE);
								if(-1 == cd.speaker_volume){
									volumeSeekBar.setProgress(50);
								}else {
									volumeSeekBar.setProgress(cd.speaker_volume);
								}
								startRecording();
								SB_layout.setVisibility(View.VISIBLE);
							}
						}
		            	break;
					case 0:
						imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
						imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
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
		new SetupConnectionTask().execute(cd);		
	}
}
