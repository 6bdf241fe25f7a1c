package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import com.cydenex.utility.ByteArrayList;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.NetworkStateReceiver;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;

public class LiveVideoActivity extends Activity implements
		NetworkStateReceiver.NetworkStateReceiverListener {

	TextView debug_nat;
	Button disconnect;

	Handler gen_handler;
	boolean end = false, end_6666 = false, upgrade_syn = false;

	CameraData cd;

	int use_auto_upgrade, status;
	int config_open = 0;

	MsgDialog md;

	String path;
	private ProgressDialog dialog;

	boolean use_http_auto_upgrade = false;
	String[] Admin_data = new String[2];

	Handler mmHandler = null;
	Timer T = new Timer();
	int reconnect_count = 0;
	boolean show_change_pw = false, show_disconnect_dialog = false,
			is_upgrade = false;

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
}
