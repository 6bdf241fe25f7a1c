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

    Button disconnect;

    /**
     * config_open is 0 until a sync request sets it to 1. It picks the firmware or config
     * filename.
     */
    int config_open =0;

    MsgDialog md;

    Handler gen_handler;

    /**
     * use_auto_upgrade must be a valid index into CameraList.auto_upgrade_list whenever
     * SetUpgradeTask runs.
     */
    int use_auto_upgrade;

    Timer T = new Timer();

    /**
     * end is set once the session is torn down. It keeps the progress dialog from being shown.
     */
    boolean end = false;
    boolean upgrade_syn = false;
    String[] Admin_data = new String[2];
    Handler mmHandler = null;

    /**
     * Builds one upgrade request for the camera whose id is params[0] and sends it as a single UDP
     * datagram. Each field is tag, length, value.
     */
    private class SetUpgradeTask extends AsyncTask<String, Void, byte[]>{
        @Override
        protected byte[] doInBackground(String... params) {
            byte[] ABCD = null;
            String camid = params[0];

            final String LOG_TAG = "mCamView-LiveVideoActivity";
            DatagramSocket sock = null;
            InetAddress ServerIP = null;
            try {
                sock = new DatagramSocket();
                sock.setSoTimeout(150000);
                byte[] c_array = EncodingUtils.getAsciiBytes(camid);
                // Admin_data[0] fills the 0x0e field and Admin_data[1] fills the 0x0f field.
                byte[] a_array = EncodingUtils.getAsciiBytes(Admin_data[0]);
                byte[] p_array = EncodingUtils.getAsciiBytes(Admin_data[1]);
                byte[] f_array = EncodingUtils.getAsciiBytes(CameraList.ftp_server);
                byte[] u_array = EncodingUtils.getAsciiBytes(CameraList.ftp_username);
                byte[] pw_array = EncodingUtils.getAsciiBytes(CameraList.ftp_password);
                byte[] name_array;
                Log.i(LOG_TAG, "upgrade_syn funtion ="+upgrade_syn);
                // A sync request sends the config filename and sets config_open. After that, every
                // non-sync request also sends the config filename instead of the firmware one.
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
                // PL is the fixed overhead: 11 header bytes, 9 camera id bytes, 3 prefix bytes for
                // each of the six strings, 7 bytes for the 0x1E field and 1 end byte, so
                // 11+9+18+7+1 = 46.
                int PL = 46;

                // the sync variant carries an extra 6-byte field
                if (upgrade_syn)
                    PL+=6;

                byte m[];


                m = new byte[PL + a_array.length + p_array.length + flen + ulen + pwlen + namelen];
                m[0] = (byte) 0xAB;
                m[1] = (byte) 0xCD;
                m[2] = 0;
                // The length excludes the first four bytes. With strings of 5, 8, 12, 6, 8 and 10
                // bytes the message is 46+49 = 95 bytes, and this byte is 91. m[2] is always 0, so
                // totals above 259 wrap in this single byte.
                m[3] = (byte) (PL + a_array.length + p_array.length + flen + ulen + pwlen + namelen - 4);
                m[4] = 1;
                m[5] = 0x19;
                m[6] = 1;
                m[7] = 1;
                m[8] = 0;
                m[9] = 0x02;
                m[10] = 0x0a;

                // camid needs at least 9 ASCII characters, or this throws
                // ArrayIndexOutOfBoundsException, which nothing here catches. Characters past the
                // ninth are not sent.
                m[11] = c_array[0];
                m[12] = c_array[1];
                m[13] = c_array[2];
                m[14] = c_array[3];
                m[15] = c_array[4];
                m[16] = c_array[5];
                m[17] = c_array[6];
                m[18] = c_array[7];
                m[19] = c_array[8];

                // Each string field is a zero byte, a tag byte, the string length plus one, then
                // the bytes. A string over 254 bytes wraps its length byte.
                m[20] = 0;
                m[21] = 0x0e;
                m[22] = (byte)(a_array.length + 1);
                for(int i = 0; i < a_array.length; i++)
                {
                    m[i + 23] = a_array[i];
                    if (MCamView.Debug_only) {
                        Log.i(LOG_TAG, String.format("account %c", a_array[i]));
                    }
                }

                m[a_array.length + 23] = 0;
                m[a_array.length + 24] = 0x0f;
                m[a_array.length + 25] = (byte)(p_array.length + 1);
                for(int i = 0; i < p_array.length; i++)
                {
                    m[i +a_array.length + 26] = p_array[i];
                    if (MCamView.Debug_only) {
                        Log.i(LOG_TAG, "account pw *");
                    }
                }
                m[a_array.length + p_array.length + 26] = 0;
                m[a_array.length + p_array.length + 27] = 0x1A;
                m[a_array.length + p_array.length + 28] = (byte)(f_array.length + 1);
                for(int i = 0; i < f_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + 29] = f_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(LOG_TAG, String.format("ftp %c", f_array[i]));
                    }
                }
                m[a_array.length + p_array.length + flen + 29] = 0;
                m[a_array.length + p_array.length + flen + 30] = 0x1B;
                m[a_array.length + p_array.length + flen + 31] = (byte)(u_array.length + 1);
                for(int i = 0; i < u_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + flen + 32] = u_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(LOG_TAG, String.format("uname_array %c", u_array[i]));
                    }
                }

                m[a_array.length + p_array.length + flen + ulen + 32] = 0;
                m[a_array.length + p_array.length + flen + ulen + 33] = 0x1C;
                m[a_array.length + p_array.length + flen + ulen + 34] = (byte)(pw_array.length + 1);
                for(int i = 0; i < pw_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + flen + ulen + 35] = pw_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(LOG_TAG, "ftp pw *");
                    }
                }
                m[a_array.length + p_array.length + flen + ulen + pwlen + 35] = 0;
                m[a_array.length + p_array.length + flen + ulen + pwlen + 36] = 0x1D;
                m[a_array.length + p_array.length + flen + ulen + pwlen + 37] = (byte)(name_array.length + 1);
                for(int i = 0; i < name_array.length; i++)
                {
                    m[i +a_array.length + p_array.length + flen + ulen + pwlen + 38] = name_array[i];

                    if (MCamView.Debug_only) {
                        Log.i(LOG_TAG, String.format("filename_array %c", name_array[i]));
                    }
                }

                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 38] = 0;
                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 39] = 0x1E;
                // The four value bytes after this length are never set, so they stay zero from
                // allocation and this field always carries zero.
                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 40] = 4;

                m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 44] = 0;

                // The sync variant adds a six-byte 0x20 field holding 1, which is why PL grows by
                // 6. The end marker moves from +45 to +51.
                if (upgrade_syn) {
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 45] = 0x20;
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 46] = 4;
                    byte[] ba = toByteArray(1);
                    // The bytes are copied in reverse order of the toByteArray result.
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 47] = ba[3];
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 48] = ba[2];
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 49] = ba[1];
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 50] = ba[0];

                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 51] = (byte) 0xFE;//end
                }
                else
                    m[a_array.length + p_array.length + flen + ulen + pwlen + namelen + 45] = (byte) 0xFE;//end

                try {
                    // The datagram goes to port 6037 on loopback, so only a listener on this
                    // device receives it. Nothing is read back.
                    ServerIP = InetAddress.getByName("127.0.0.1");
                    int ServerPort = 6037;
                    DatagramPacket p = new DatagramPacket(m, m.length, ServerIP, ServerPort);

                    try {
                        sock.send(p);
                        sock.close();
                        // sock is nulled after each close so the later checks and the finally
                        // block don't close it again.
                        sock = null;
                    } catch (InterruptedIOException e) {
                        Log.i(LOG_TAG, "sock.receive timeout!!!");
                        if (sock != null) {
                            sock.close();
                            sock = null;
                        }
                        return null;
                    } catch (IOException ie) {
                        Log.e(LOG_TAG, "IOException, ie = " + ie.toString());
                    }
                } catch (UnknownHostException uhe) {
                    Log.e(LOG_TAG, "UnknownHostException, uhe = " + uhe.toString());
                }

                if (sock != null) {
                    sock.close();
                    sock = null;
                }
            } catch (SocketException e) {
                Log.e(LOG_TAG, "SocketException = "+e.toString());
            } finally {
                if (sock != null) {
                    sock.close();
                }
            }
            // ABCD is never assigned, so this task always returns null.
            return ABCD;
        }


    }

    private class SetupConnectionTask extends AsyncTask<CameraData, String, byte[]> {
        private final ProgressDialog dialog = new ProgressDialog(oldLiveVideoActivity.this);
        boolean cancelled = false;

        //configure the task before it's started: setup the dialog
        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            // onPreExecute runs on the UI thread, so this handler is bound to the main looper and
            // may touch the dialog. Codes 224 to 226 only change the text, and 242 ends the
            // session.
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
                        // end is set first so a later onPreExecute skips showing the dialog. The
                        // activity finishes only when the user acknowledges the message dialog.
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
            // Once end is set the dialog is not shown, but its message and listeners are still
            // attached.
            if(!end)
                dialog.show();
            dialog.setMessage(getString(R.string.lvideo_locating));
            // Cancel sets the same flags as Back but doesn't call stopConnection or clear
            // gen_handler.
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
                    // Key repeats are skipped, but the down and up events of one press both have
                    // repeat count 0 and pass this check. Returning false leaves the key
                    // unconsumed.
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
    }
}
