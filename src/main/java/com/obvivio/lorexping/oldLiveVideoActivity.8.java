package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.cydenex.utility.MsgDialog;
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
	static int sessionID = 0;
	int current_sessionID = 0;
	CameraData cd;

	String cd_clientModelID;
	String gen_clientModeID;
	Handler gen_handler;
	int modelID = -1;
	int resultCode = -1;
	int cd_firmware=0,cd_config_version = 0;
	int gen_config_version = 0,gen_firmware = 0;
	int use_auto_upgrade ;
	boolean start_rendering = false;
	boolean end = false;
	boolean upgrade_syn = false;
	boolean support_temperature = false;
	TextView video_fps = null;
	int audio_supported_state = -1;
	Handler mHandler = null;
	Timer T = new Timer();

	MsgDialog md;

	ImageView imic, ialarm,iz;
	ImageView imic2,ialarm2,iz2;
	
	private class SetupConnectionTask extends AsyncTask<CameraData, String, byte[]> {
		private final ProgressDialog dialog = new ProgressDialog(oldLiveVideoActivity.this);
		boolean cancelled = false;
		protected byte[] doInBackground(CameraData... cdlist) {
			byte[] msg;
			byte[] rxMsg = null;
			byte[] camid_array, passwd_array;
			int pkt_len, payload_len, passwd_len;

			DatagramSocket sock = null;
			CameraData cd = cdlist[0];

			try {
				sock = new DatagramSocket();
				// A reply must arrive within 60 s, or receive throws and the task returns null.
				sock.setSoTimeout(60000);

				camid_array = EncodingUtils.getAsciiBytes(cd.camId);
				passwd_array = EncodingUtils.getAsciiBytes(cd.password);
				int i, j;

				payload_len = 24;
				passwd_len = cd.password.length();
				// Exact fit: 23 header bytes (0..22), the password, then 5 trailing bytes (0x00,
				// 0xD1, 0x01, stream flag, 0xFE) make 28 + passwd_len, which is passwd_len + 4 +
				// 24.
				pkt_len = passwd_len + 4 + payload_len;
				msg = new byte[pkt_len];

				msg[0] = (byte) 0xAB;
				msg[1] = (byte) 0xCD;
				msg[2] = (byte) 0x00;
				// Length byte counts everything after the 4-byte header; e.g. an 8-character
				// password gives pkt_len 36 and 32 here. Only the low 8 bits are kept.
				msg[3] = (byte) (pkt_len - 4);
				msg[4] = (byte) 0x01;
				msg[5] = (byte) 0x03;
				msg[6] = (byte) 0x01;
				msg[7] = (byte) 0x01;
				msg[8] = (byte) 0x00;
				msg[9] = (byte) 0x02;

				// 24 - 14 = 10, the field length that follows.
				msg[10] = (byte) (payload_len - 14);
				// camId must have at least 9 ASCII characters; only the first nine are sent.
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
				// Counts the password plus the 0x00 terminator written after it.
				msg[22] = (byte) (passwd_len + 1);

				for (i = 23, j = 0; j < passwd_len; i++, j++) {
					msg[i] = passwd_array[j];
				}
				msg[i++] = (byte) 0x00;
				msg[i++] = (byte) 0xD1;
				msg[i++] = (byte) 0x01;
				
				// Stream flag is inverted: streamingType 0 sends 1, any other value sends 0.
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
						// A reply longer than 1514 bytes is cut off by receive.
						rxMsg = new byte[1514];
						DatagramPacket rxPkt = new DatagramPacket(rxMsg, rxMsg.length);
						sock.receive(rxPkt);
						sock.close();
						// Cleared so the finally block does not close the socket a second time.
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

		protected void onPostExecute(byte[] rxMsg) {
			// The result is used only if this task belongs to the latest session and was not
			// cancelled; otherwise the reply is dropped.
			if (current_sessionID == sessionID && (!cancelled)) {
				if (rxMsg == null) {
					// At most one connection-failed dialog is created per activity.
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

					failedReason = parsePlayReply(rxMsg);
					if (failedReason == 0) {
						Log.i("mCamView-LiveVideoActivity", "MODELID == " + modelID);

						// The model id from the reply fills in only when the stored one is unset
						// (0 or below).
						if (cd.model_id <= 0) {
							cd.model_id = modelID;
						}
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

						start_rendering = true;

						Log.i("mCamView-LiveVideoActivity","Streaming type === " + cd.streamingType);
						// streamingType 1 always starts audio; the listed models and
						// speaker-capable cameras are forced to streamingType 0 before starting
						// it.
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

						resultCode = 1;

						video_fps = (TextView)findViewById(R.id.videoFps_liveVideo);

						if(CameraList.auto_upgrade_list != null)
						{
							int auto_upgrade_size = CameraList.auto_upgrade_list.size();
							// Keeps the last matching entry; with no match, use_auto_upgrade keeps
							// its earlier value (0 by default), so that entry is compared.
							for(int i =0; i < auto_upgrade_size; i++){
								if(CameraList.auto_upgrade_list.get(i).auto_upgrade_model == cd.model_id)
								{
									use_auto_upgrade = i;
								}
							}
							if((auto_upgrade_size != 0) && (CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version != null))
							{
								// Both firmware and config version strings must parse as integers
								// here.
								cd_firmware = Integer.valueOf(cd.firmware_version);
								gen_firmware = Integer.valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version);
								cd_config_version = Integer.valueOf(cd.config_version);
								gen_config_version = Integer.valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version);
								Log.i("mCamView-LiveVideoActivity", "sssss cd_clientModelID =" + cd.clientModelID );
								if(cd.clientModelID != null){

									// Only the first two characters of the client model id (one if
									// shorter) are compared with the upgrade entry.
									if(cd.clientModelID.length() < 2)
										cd_clientModelID = cd.clientModelID.substring(0, 1);
									else
										cd_clientModelID = cd.clientModelID.substring(0, 2);
									
									gen_clientModeID = CameraList.auto_upgrade_list.get(use_auto_upgrade).clientModelID;
									Log.i("mCamView-LiveVideoActivity", "sssss cd_clientModelID =" + cd_clientModelID+"cd.clientModelID +"+gen_clientModeID);
									if(cd_clientModelID.equals(gen_clientModeID)){
										gen_handler = new Handler();
										// Runs on this thread 2 s later, comparing the captured
										// version numbers.
										gen_handler.postDelayed(new Runnable(){
											public void run() {
												// A firmware version of 0 never offers a firmware
												// upgrade.
												if(cd_firmware < gen_firmware && cd_firmware != 0){
													if(MCamView.upgrade_fm_status)
													{
														// Marks that the config is also behind, set before
														// dialog 3 is shown.
														if(cd_config_version < gen_config_version){
															Log.i("mCamView-LiveVideoActivity", " upgrade_syn in first");
															upgrade_syn = true;
														}
														showDialog(3);
													}
												}
												else if(cd_firmware == gen_firmware){
													if(cd_config_version < gen_config_version)
														if(MCamView.upgrade_config_status)
															showDialog(4);
												}else if(cd_firmware > gen_firmware){
													if(cd_config_version < gen_config_version){
														if(MCamView.upgrade_config_status)
															showDialog(4);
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
										mHandler.postDelayed(mUpdateConnectionInfoTask, 1000);
									}

								}
							}
						}

					}

					else {
						int errId = 0;
						// Maps the reply's failure code to a message and the activity result; 15
						// and 27 both mean access denied, and unknown codes fall back to -1.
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
				end = true;
				dialog.setMessage(getString(R.string.lvideo_loadingVideo));
			}
		}
	}

	private Runnable mUpdateConnectionInfoTask;
	
}
