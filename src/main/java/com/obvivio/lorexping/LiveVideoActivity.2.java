package com.obvivio.lorexping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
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
import com.cydenex.utility.NetworkStateReceiver;
import com.cydenex.utility.Utility;
import java.io.File;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Timer;

public class LiveVideoActivity extends Activity implements
	NetworkStateReceiver.NetworkStateReceiverListener {

	public static Activity LiveVideoActivity_2;
	public static String now_play_camID;
	RelativeLayout landspacebutton;
	LinearLayout portaitbutton;
	RelativeLayout buttonlayout;
	Button disconnect;
	Button landsapce_disconnect;
	RelativeLayout SB_layout;
	RelativeLayout landspace_SB_layout;

	int i_mute_value;
	SeekBar volumeSeekBar;
	SeekBar volumeSeekBar2;

	ImageView imic;
	ImageView irecord;
	ImageView iv;
	ImageView iz;
	ImageView ialarm;
	ImageView imic2;
	ImageView irecord2;
	ImageView iv2;
	ImageView iz2;
	ImageView ialarm2;
	ImageView imute;
	ImageView imute2;
	
	ImageView anim_pan_tilt;

	CameraData cd;
	Intent intent;
	Bundle bundle;
	int status;
	private ProgressDialog dialog;
	private ProgressDialog mProgressDialog;
	TextView camname;
	String path;
	private int mProgress;

	String title;
	int record_status = 0;
	int optical_pic = 0;
	int config_open = 0;
	int current_temperature = -1;
	int mute_status = -1;
	boolean end = false;
	boolean end_6666 = false;
	boolean external_storage_available = false;
	boolean mute = false;
	boolean upgrade_syn = false;
	boolean support_temperature = false;
	boolean support_alarm_two_way = false;
	boolean record_close_status = false;

	int volume;
	AudioManager audioManager;
	int vvv;
	int percentage;
	int current_width = 0;
	int current_height = 0;
	int current_sessionID = 0;
	int titleBarHeight = 0;
	int resultCode = -1;
	int src_width = 0;
	int src_height = 0;

	static int sessionID = 0;
	private static boolean isRecording = false;
	static AudioTrack audioPlayer = null;

	MsgDialog md;
	private NetworkStateReceiver networkStateReceiver;

	boolean play_music_file = false;

	String snapshotPath = null;

	GLSurfaceView mGLView = null;
	VideoRenderer mRenderer = null;

	LinearLayout connectionInfoLayout = null;
	TextView video_fps = null;

	String[] Admin_data = new String[2];

	Handler mHandler = null;
	Handler mmHandler = null;
	Handler mmmHandler = null;
	Handler gen_handler;

	Timer T = new Timer();

	String nat_info;

	private int bufferSize = 0;

	private Handler mProgressHandler;

	int audio_command_control = -1;
	int button_status = 1;
	boolean volumeSeekBarBeingAdjusted = false;
	boolean mute_open = false;

	boolean show_change_pw = false;
	boolean show_disconnect_dialog = false;

	DatagramSocket socket_6666 = null;

	TextView debug_nat;

	boolean is_upgrade = false;

	GestureDetector gestureDetector;
	String push_play_status;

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

		this.getWindow().setFlags(0x00080000, 0x00080000);
		this.getWindow().setFlags(0x00200000, 0x00200000);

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
						bufferSize = AudioRecord.getMinBufferSize(8000,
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
					cd.speaker_volume = vvv * 10;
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
					bufferSize = AudioRecord.getMinBufferSize(8000,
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
					cd.speaker_volume = vvv * 10;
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
				vvv = progress / 10;

				if (MCamView.Debug_only) {
					Log.i("mCamView-LiveVideoActivity",
							"voice value ===" + vvv);
				}
				mute = false;
				switch (vvv) {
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
						vvv = progress / 10;
						if (MCamView.Debug_only) {
							Log.i("mCamView-LiveVideoActivity",
									"voice value ===" + vvv);
						}
						mute = false;
						switch (vvv) {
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

				if (mProgress < 100) {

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
							mProgressDialog.setProgress(100);
							if (100 == percentage) {
								mProgressDialog.dismiss();
								showDialog(6);
								return;
							} else {
								mProgressDialog.dismiss();
								showDialog(6);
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

}
