package com.obvivio.lorexping;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import com.cydenex.utility.Utility;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class oldLiveVideoActivity extends Activity {

    private Thread recordingThread = null;
    private AudioRecord recorder = null;
    private boolean isRecording = false;
    private int bufferSize = 0;
    String path;
    CameraData cd;

    int record_status = 0;
    int modelID = -1;
    int rs485_enabled, ptz_controllable = -1, ptz_supported_level = 0;

    int current_temperature = -1,temperature_type = -1,temperature_alarm = 0;
    boolean update_ptz_info = false;
    boolean mute = false;
    int volume;

    private void startRecording() {
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            recorder.startRecording();
            isRecording = true;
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

    int parseReply(byte msg[]) {
        int retErrCode = 0;

        byte responseCode = 0x01, failedReason = 0x01;
        byte disable_enable = 0x00;

        if((byte)0xab != msg[0] || (byte)0xcd != msg[1]){
            Log.e("mCamView-LiveVideoActivity", String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x",msg[0], msg[1]));
            return -1;
        }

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

        if(0 == responseCode) {
            Log.i("mCamView-LiveVideoActivity", String.format("Play success! disable_status = %d", disable_enable));
        }
        else{
            Log.e("mCamView-LiveVideoActivity", String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
            return failedReason;
        }
        return retErrCode;
    }

    private void writeAudioData() {
        byte data[] = new byte[1600];
        byte u_data[] = new byte[800];

        int cur = 0;
        DatagramSocket send_audio_sock = null;
        int serverPort = 6037;
        int pkt_len = 11 + 800 + 2;
        byte msg[] = new byte[pkt_len];
        msg[0] = (byte)0xab;
        msg[1] = (byte)0xcd;
        msg[2] = (byte)0x00;
        msg[3] = (byte)(pkt_len-4);
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x90;
        msg[6] = (byte)0x01;
        msg[7] = (byte)0x01;
        msg[8] = (byte)0x00;
        msg[9] = (byte)0xb2;
        msg[10] = (byte)0x00;
        msg[pkt_len-1] = (byte)0xfe;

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

            while(isRecording) {
                if((cur = recorder.read(data,0,data.length)) != AudioRecord.ERROR_INVALID_OPERATION) {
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
            if(send_audio_sock != null)
            {
                send_audio_sock.close();
            }

        }else{
            Log.e("mCamView-LiveVideoActivity", "send_audio_sock error");
        }

    }

    private void stopRecording() {
        if(record_status == 1) {
            record_status = 0;
            path = getFileStreamPath(cd.camId).toString();
            new support_recording().execute(cd.camId);

        }

        // stops the recording activity
        if (null != recorder) {
            isRecording = false;
            recorder.stop();
            recorder.release();
            recorder = null;
            recordingThread = null;
        }

    }

    int isMotorControllable(byte msg[], int msgType) {

        int retErrCode = 0;
        int cur = 0;
        int controllable = -1;
        rs485_enabled = -1;
        int model_id = -1;

        int moving_speed=0;

        int unsignedMsgLen = (msg[2] << 8) + msg[3];

        cur = 6;

        while(cur < unsignedMsgLen)
        {
            switch(msg[cur]) {
                case 0x01:
                    break;
                case 0x28:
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
            cur += (Utility.toUnsigned(msg[cur+1]) + 2);
        }

        if(87 == msgType)
        {
            if(ptz_controllable < 0 && controllable > 0) {
                ptz_controllable = controllable-1;
                ptz_supported_level = PTZSupportedLevel();
                update_ptz_info = true;
            }
        } else {
            Log.d("mCamView-LiveVideoActivity",String.format("isMotorControllable Parse done. controllable = %d, model_id = %d, moving_speed = %d",
                    controllable, model_id, moving_speed));

            if (model_id > 0) {
                if (modelID <= 0) {
                    modelID = model_id;
                }

                ptz_supported_level = PTZSupportedLevel();

                if (2 == ptz_supported_level) {
                    if(rs485_enabled <= 0) {
                        controllable = 0;
                    }
                    update_ptz_info = true;
                }
            }
            if(ptz_controllable < 0 && controllable >= 0) {
                ptz_controllable = controllable;
                update_ptz_info = true;
            }

            retErrCode=controllable;
        }
        return retErrCode;
    }

    int isTemperatureInformation(byte msg[], int msgType) {

        int retErrCode = 0;
        int  cur = 0;
        int unsignedMsgLen = (msg[2] << 8) + msg[3];

        cur = 6;

        while(cur < unsignedMsgLen)
        {
            switch(msg[cur]) {
                case (byte)0xad://temperature type
                    temperature_type = (int)msg[cur+2];
                    break;
                case (byte)0xaa:// current temperature
                    current_temperature = (int)msg[cur+2];
                    if (MCamView.Debug_only) {
                        Log.i("mCamView-LiveVideoActivity", "current_temperature ====== " + current_temperature);
                    }
                    break;
                case (byte)0xaf://alarm type
                    temperature_alarm = (int)msg[cur+2];
                    break;
                case 0x01:
                    break;
                default:
                    Log.e("mCamView-LiveVideoActivity", String.format("unknown variable 0x%x",msg[cur]));
                    break;
            }
            cur += (Utility.toUnsigned(msg[cur+1]) + 2);
        }

        retErrCode=cur;
        return retErrCode;
    }

    void panTiltZoomCamear(int OpticalZoom) {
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

}
