/*
 * Plays a recorded video that is either streamed from Dropbox into a temporary file on external
 * storage or read from a file already on the phone, with the native GSSc library decoding it and
 * an OpenGL surface drawing it. onCreate clears old temp files and shows a loading dialog. It then
 * either starts a download thread or registers the local path with the native side at once.
 * Playback starts when startAudioPlay opens a loopback UDP listener on port 6666 for audio and
 * Send_playback_Data_to_Gssc sends the database path to the native playback port, which sets
 * start_rendering so VideoRenderer begins drawing. End of file, signalled by a 1-byte audio packet
 * or by the native finish status, posts message 242 to mHandler, which tears playback down and
 * finishes a second later. The back button and the disconnect button do the same teardown at once
 * through the shared flags close_download_file, end_6666 and start_rendering, which the UI,
 * download, audio and GL threads all read.
 */
package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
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
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.cydenex.GSSc.NativeGSSc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;

public class DropBoxPlayVideoActivity extends Activity {
    /**
     * Log tag for the activity; VideoRenderer declares its own tag that hides this one inside the
     * renderer.
     */
    final static String _TAG = "mCamView-DropBoxPlayVideoActivity";
// static
    public static Activity DropBoxPlayVideoActivity_2;
    /**
     * "File end" wait dialog shown by the message 242 handler; it is dismissed by the delayed
     * finish runnable or by onDestroy.
     */
    static ProgressDialog progressBar1;
    /**
     * Incremented by each onCreate, so every instance gets a new number in current_sessionID.
     */
    static int sessionID = 0;
    /**
     * Minimum AudioTrack buffer in bytes for the chosen sample rate, written by create_audio and
     * by the audio thread; the audio thread also uses it as the start threshold for play().
     */
    static int minBufferSize = 0;   // audio buf
    static AudioTrack audioPlayer=null;
    /**
     * create_audio reads this to choose the sample rate: 1608 selects 8000 Hz and any other value
     * selects 32000 Hz.
     */
    static int audio_recvdBytes=0;  //  audio
// variable
    File CRF_file,DB_file;
    /**
     * Loading dialog shown in onCreate and dismissed by the renderer after the first frame is
     * drawn, or by onBackPressed.
     */
    ProgressDialog dialog;
    View.OnTouchListener gestureListener;
    GestureDetector gestureDetector;

// dropbox
    DropboxAPI<AndroidAuthSession> mApi;
    /**
     * Dropbox stream opened by downloadDropboxFile; it is kept as a field so Send_playback_stop
     * can close it from another thread.
     */
    DropboxAPI.DropboxInputStream fin;


// dropbox
    CamIDOnlineStatusData osd;
    DropBoxData db;

// int
    int rendered_pics = 0;
    /**
     * Starts as the display size and is replaced by the GL surface size in
     * updateLiveVideoVariables.
     */
    int current_width=0, current_height=0;
    int current_sessionID=0;
    int fps = 0;
    int prev_rendered_pics = 0;
    int modelID = -1;
    int titleBarHeight = 0;
    int play_time_ms = 0;
    int resultCode = -1;
    int src_width=0, src_height=0;
    int optical_pic = 0, roop= 0, record_status = 0, ondraw_count = 0,check_push;
    int  first=0; // audio track created
    int print=10;

// boolean
    boolean back_touch =false;
    float rendered_width=0,rendered_height=0;
    float x_shift = 0,y_shift = 0;
    float swipe_x_min_distance = 0.0f, swipe_y_min_distance = 0.0f;
    boolean start_rendering = false;
    boolean update_ptz_info = false;
    boolean resolution_updated = false;
    /**
     * Ends the audio receive loop; the loop checks it after each packet or 200 ms timeout, so the
     * listener can outlive a teardown by up to that long.
     */
    boolean end_6666=false;
    /**
     * Set once the whole file is on disk, and also by every teardown path; it ends the download
     * retry loop and blocks the early playback start in downloadDropboxFile.
     */
    boolean close_download_file=false;// givie downloadDropboxFile() true --- all file data is write to phone
    boolean landscape = false;
    boolean external_storage_available = false;
    boolean video_digital_scaled = false;
    boolean previous_zoom_state_in = true;
    boolean skip_zoom_out_once = false;
    boolean problem = false;
    boolean start_replay_and_666_start = false;
    /**
     * True when a DropBoxData extra is present, so the file must be downloaded; false means a
     * local recording.
     */
    boolean download_file =true;
    /**
     * Set once enough PCM has been written to the track to call play().
     */
    boolean audioPlaybackStarted = false;
    /**
     * Keeps the renderer from posting message 242 more than once.
     */
    boolean file_end = false;




// AudioTrack
    AudioTrack audioPlayback = null;

// video
    Bundle bundle;
    String path;

    String snapshotPath = null;

    GLSurfaceView mGLView = null;
    VideoRenderer mRenderer = null;
    LinearLayout connectionInfoLayout = null;
    TextView video_fps = null;

    int audio_supported_state = -1;
    Handler mHandler = null;
    BroadcastReceiver liveReceiver = null;

    String play_file_string;
    String push_play_status;
    LinearLayout portaitbutton;
    RelativeLayout landspacebutton,buttonlayout;
    Button LiveView;
    String push_open = null;
    ImageView iz,irecord,irecord2;

    int f_size;
    String sd_time_epoch;

    /**
     * Temp file names under the external storage root; onCreate and every teardown path delete
     * these three files.
     */
    String drop_box_path = "dropbox_temp.crf";

    // path
    String dbPath;
    /**
     * Absolute paths handed to the native side; for local playback they are the chosen file and
     * that name with ".db" appended.
     */
    String crfPath;
    String drop_box_db_path = "dropbox_temp.db";
    String drop_box_db_path_journal = "dropbox_temp.db-journal";

    /**
     * Makes the early start inside the download loop happen at most once per activity.
     */
    boolean send_play_to_gssc = false;

    RelativeLayout SB;

    /**
     * Streams the remote file at Path into localFile in 3760-byte chunks, after telling the native
     * side the temp paths and the total size. Once more than a twentieth of the size has been
     * read, it starts the audio listener and hands off the database path, so playback begins while
     * the rest downloads. A DropboxException is logged and swallowed, which makes the caller's
     * loop retry. An IOException is passed to the caller after the streams are closed. The method
     * always returns true when it returns.
     */
    private boolean downloadDropboxFile (String Path, File localFile, DropboxAPI<?> api)
            throws IOException {
        int file_count=0;
        int file_size=0;
        BufferedInputStream br = null;
        BufferedOutputStream bw = null;
        try {
            // FileOutputStream below truncates the file, so an existing file from a failed pass is
            // overwritten, not appended to.
            if(!localFile.exists()) localFile.createNewFile();

            crfPath = Environment.getExternalStorageDirectory().getPath() + "/" + drop_box_path;
            dbPath = Environment.getExternalStorageDirectory().getPath() + "/" + drop_box_db_path;

            Log.i(_TAG, "localFile = " +localFile);
            fin = api.getFileStream(Path, null);
            file_size = (int)fin.getFileInfo().getFileSize();

            Log.i(_TAG, String.format("drop_box_path = %s .drop_box_db_path = %s", crfPath, dbPath));

            // The native side gets both paths and the size, in this order of commands, before any
            // byte is written to disk.
            NativeGSSc.dropbox_temp_path(crfPath, dbPath);
            NativeGSSc.native_playback_command(2,3,file_size);

            br =new BufferedInputStream(fin);
            bw = new BufferedOutputStream(new FileOutputStream(localFile));

            int read = 0;
            byte[] buffer = new byte[3760];

            NativeGSSc.native_playback_command(2,1,file_size);

            while ((read = br.read(buffer)) > 0) {
                file_count += read;
                print--;

                // Example: for a 2,000,000-byte file the threshold is 100,000; with full reads, 26
                // chunks give 97,760 and the 27th gives 101,520, so playback starts then. The
                // check sits before the write, so the current chunk is not yet on disk. The
                // close_download_file test keeps a teardown that happens during the download from
                // starting audio again.
                if(!send_play_to_gssc && file_count > (file_size/20) && !close_download_file) {   // push first 5%data to gssc
                    send_play_to_gssc = true;
                    startAudioPlay();
                    Send_playback_Data_to_Gssc();   // send to gssc
                    Log.i(_TAG, "play");
                }

                bw.write(buffer, 0, read);
            }
            // Marks the download complete, which ends the outer loop in the thread started by
            // onCreate.
            close_download_file = true;
            Log.i(_TAG,"end  = true");

            // If the early hand-off did not set start_rendering, the database path is sent now
            // that the whole file is on disk; the audio listener is not started on this path.
            if(!start_rendering) {
                Send_playback_Data_to_Gssc();
            }

        } catch (DropboxException ioe) {
            Log.i(_TAG,"download exception = ");
            ioe.printStackTrace();
        } finally {
            // Runs on success and on IOException alike, so whatever was read is flushed to the
            // partial file before both streams close.
            Log.i(_TAG," block ");
            if (bw != null) {
                bw.flush();
                bw.close();
            }

            if (br != null) {
                br.close();
            }
        }
        return true;
    }

    @Override
    //define what the BackButton do
    public void onBackPressed() {

        NativeGSSc.native_set_local_finish_status(1);
        Send_playback_stop();

        NativeGSSc.native_playback_command(2,2,0);//close file

        close_download_file = true;
        end_6666 = true;

        if(dialog.isShowing()) {
            dialog.dismiss();
        }

        File delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_path);
        delete_file.delete();

        delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path);
        delete_file.delete();

        delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path_journal);
        delete_file.delete();

        if (SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing()){
            SeleteDropboxOrLocalplayback.progressBar1.dismiss();
            SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
        }


        super.onBackPressed();
        Log.i(_TAG,"onBackPressed");
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(_TAG, "onCreate");
        titleBarHeight = CameraList.statusBarHeight;
        // Each creation takes the next session number.
        current_sessionID = ++sessionID;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drop_box_video);

        ControlProcess.getInstance().addActivity(this);//forclosetheActivity

        // The crash handler is installed unless the splash screen flag turns it off.
        if(!SplashScreen.disable_chash_handle)
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        DropBoxPlayVideoActivity_2 = this;
        // Removes temp files left by an earlier session before the download recreates them.
        File delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_path);
        delete_file.delete();

        delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path);
        delete_file.delete();

        delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path_journal);
        delete_file.delete();

        Display display = getWindowManager().getDefaultDisplay(); // get screen size
        current_width = display.getWidth();
        current_height = display.getHeight();
        // This dialog stays up until the renderer draws its first frame.
        dialog = new ProgressDialog(this); // long time
        dialog.setCanceledOnTouchOutside(false); // disable touch
        dialog.setMessage(getString(R.string.Loading));
        dialog.show();

        mRenderer = new VideoRenderer();
        mGLView = (GLSurfaceView) findViewById(R.id.myCustomSurface);
        // GLSurfaceView then calls the renderer on its own thread; onDrawFrame draws nothing until
        // start_rendering is set.
        mGLView.setRenderer( mRenderer );


        bundle = getIntent().getExtras();
        play_file_string = bundle.getString("play_file_string");
        db = (DropBoxData)bundle.getSerializable("DropBoxData");
        // Without an account the file is a recording on the phone, played where it is.
        download_file = (db != null);

        // The session uses the app key pair, and the stored token pair from DropBoxData authorises
        // the account.
        if(download_file) {
            AndroidAuthSession session = buildSession();
            mApi = new DropboxAPI<AndroidAuthSession>(session);
            mApi.getSession().setAccessTokenPair(new AccessTokenPair(
                    db.key,db.secret));

            // Download thread: keeps calling downloadDropboxFile until close_download_file is set.
            // Any pass that ends without setting it, after a DropboxException or an IOException,
            // starts the whole download again from the beginning.
            new Thread(){
                public void run()
                {
                    while(!close_download_file){
                        CRF_file = new File(Environment.getExternalStorageDirectory(), drop_box_path);
                        try {
                            downloadDropboxFile(play_file_string, CRF_file, mApi);
                        } catch (IOException e) {
                            Log.i(_TAG,"why");
                            e.printStackTrace();
                        }
                    }
                }
             }.start();
        } else {
            // A local file is played where it is: its length is the size given to the native side,
            // and audio and the hand-off start immediately because nothing has to be downloaded.
            crfPath = play_file_string;
            dbPath = play_file_string + ".db";
            NativeGSSc.dropbox_temp_path(crfPath, dbPath);
            NativeGSSc.native_playback_command(2, 3, (int)new File(crfPath).length());
            startAudioPlay();
            Send_playback_Data_to_Gssc();
        }

        setTitle(play_file_string);

        final Button disconnect = (Button) findViewById(R.id.disconnect);
        disconnect.setSelected(true);

        // Same teardown as onBackPressed, except that the native close is sent before the stop
        // packet and the activity ends with finish().
        disconnect.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                NativeGSSc.native_set_local_finish_status(1);
                NativeGSSc.native_playback_command(2,2,0);//close file
                Send_playback_stop();

                end_6666 = true;
                close_download_file = true;
                disconnect.setPressed(true);

                File delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_path);
                delete_file.delete();

                delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path);
                delete_file.delete();

                delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path_journal);
                delete_file.delete();

                if (SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing()){
                    SeleteDropboxOrLocalplayback.progressBar1.dismiss();
                    SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
                }


                finish();
            }
        });//end of disconnect



    // Runs on the UI thread. Message 242 comes from the audio thread, when a 1-byte packet
    // arrives, or from the renderer, when the native finish status becomes 1.
    mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 242:   // dropbox file end
                    // The wait dialog is shown first, then playback is torn down as in disconnect,
                    // and the activity finishes 1000 ms later, so the dialog stays on screen in
                    // the meantime.
                    progressBar1 = ProgressDialog.show(DropBoxPlayVideoActivity.this,
                            getString(R.string.wait), getString(R.string.file_end), true);    // show dialog

                    NativeGSSc.native_playback_command(2,2,0);//close file
                    Send_playback_stop();

                    end_6666 = true;
                    close_download_file = true;

                    File delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_path);
                    delete_file.delete();

                    delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path);
                    delete_file.delete();

                    delete_file= new File(Environment.getExternalStorageDirectory(),drop_box_db_path_journal);
                    delete_file.delete();

                    if (SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing()){
                        SeleteDropboxOrLocalplayback.progressBar1.dismiss();
                        SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
                    }


                    // This local Handler hides the field and posts to the UI thread's looper,
                    // where the delayed runnable dismisses the dialog and finishes.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            progressBar1.dismiss();
                            finish();
                        }
                    }, 1000);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
};


   private void Send_playback_Data_to_Gssc()
    {

        DatagramSocket send_playback_sock = null;
        int serverPort;
        if(MCamView.playback_port_number>0){
            serverPort = MCamView.playback_port_number;
        }
        else serverPort = 7000;
        DB_file= new File(Environment.getExternalStorageDirectory(), drop_box_db_path);

        // send db_filen to gssc
        byte[] playbackname_array = EncodingUtils.getAsciiBytes( dbPath );
        int playbackname_array_len =  playbackname_array.length;   // equal string length
        int pkt_len = playbackname_array_len +1; // need + null char at the end
        // A new Java byte array is zero-filled, so only the path bytes need copying.
        byte[] msg = new byte[pkt_len];      // default are 0
        int j=0; // let playbackname add to msg
        int i=0;
        for(i=0; i<playbackname_array_len ; i++){
            msg[j] = playbackname_array[i];
            Log.i(_TAG,String.format("j = %d , [%c ]", j,msg[j]));
            j++;
        }
        msg[j] = 0; // last null char

        try {
            send_playback_sock = new DatagramSocket();
        } catch (SocketException se) {
            Log.e(_TAG, "SocketException = "+se.toString());
        }
        if(send_playback_sock == null)
            Log.e(_TAG, "send_audio_sock error");
        else
        {
            InetAddress local = null;
            try {
                local = InetAddress.getByName("127.0.0.1");
            } catch (UnknownHostException uhe) {
                Log.e(_TAG, "UnknownHostException, uhe = "+uhe.toString());
            }
            DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
            try {
                send_playback_sock.send(p);
            } catch (IOException ie) {
                Log.e(_TAG,"IOException, ie = "+ie.toString());
            }

            // Rendering is enabled whenever a socket could be created; a failed send is only
            // logged and does not stop it.
            start_rendering = true;
        }
    }


    /**
     * Builds an unauthenticated session from the app key and secret in DropBoxStart; the caller
     * sets the access token afterwards.
     */
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(DropBoxStart.APP_KEY, DropBoxStart.APP_SECRET);

        AndroidAuthSession session = new AndroidAuthSession(appKeyPair , DropBoxStart.ACCESS_TYPE);
        return session;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(_TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dismisses this activity's file-end dialog and the previous screen's progress dialog; the
     * worker threads are stopped by the flags set in the teardown paths, not here.
     */
    @Override
    protected void onDestroy() {

        if(progressBar1 != null) progressBar1.dismiss();

        if (SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing()){
            SeleteDropboxOrLocalplayback.progressBar1.dismiss();
            SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
        }

        Log.i(_TAG, "onDestroy");
        super.onDestroy();
    }


    /**
     * Builds the static mono 16-bit stream track: 8000 Hz when audio_recvdBytes is 1608, otherwise
     * 32000 Hz. Its buffer is four times the platform minimum (<< 2), and the notification period
     * is 700 frames at 8000 Hz or 288 frames at 32000 Hz.
     */
    public static void create_audio() {
       if(audio_recvdBytes == 1608) {
           minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, // 設定緩衝區大小
                   AudioFormat.ENCODING_PCM_16BIT);
           audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                   AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                   minBufferSize << 2, AudioTrack.MODE_STREAM);

           audioPlayer.setPositionNotificationPeriod(700);

       }
       else {
           minBufferSize = AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_CONFIGURATION_MONO, // 設定緩衝區大小
                   AudioFormat.ENCODING_PCM_16BIT);
           audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 32000,
                   AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                   minBufferSize << 2, AudioTrack.MODE_STREAM);

           audioPlayer.setPositionNotificationPeriod(288);

       }
    }

    private void startAudioPlay() {
        Thread audioThread = new Thread() {
            public void run() {
                DatagramSocket socket = null;
                int recvdBytes=0,overallBytes=0;
                byte[] ptsms_byte =new byte[8];
                Queue<Long> aduio_ptsms_Q = new ConcurrentLinkedQueue<Long>();
                try {
                    Log.i(_TAG, "Thread listen on 6666 start!");
                    socket = new DatagramSocket(6666, InetAddress.getByName("127.0.0.1"));

                    byte[] buf = new byte[2400];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    int idx=0;
                    // A timed-out receive throws SocketTimeoutException, an InterruptedIOException
                    // caught below, so the loop rechecks end_6666 at least every 200 ms.
                    socket.setSoTimeout(200);   // wait up to 200 ms for audio packet
                    while(!end_6666){
                        try {
                            socket.receive(packet);
                            recvdBytes = packet.getLength();

                            // A 1-byte packet signals end of file; after posting 242 it is dropped
                            // by the length check below.
                            if(1 == recvdBytes) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 242;
                                msg.sendToTarget();
                            }
                            if (MCamView.Debug_only) Log.i(_TAG, "recv " + recvdBytes + " Bytes of audio data");
                            // Packets shorter than 8 bytes cannot hold the pts trailer.
                            if (recvdBytes < 8)
                                continue;
                            // first is never reset, so the rate chosen by the first usable packet
                            // holds for the rest of the activity.
                            if (recvdBytes == 1608 && first == 0) {
                                minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, // 設定緩衝區大小
                                        AudioFormat.ENCODING_PCM_16BIT);
                                audioPlayback = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2, AudioTrack.MODE_STREAM);
                                first = 1;
                                audioPlayback.setPositionNotificationPeriod(800);
                            }
                             else if (first == 0) {
                                minBufferSize = AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_CONFIGURATION_MONO, // 設定緩衝區大小
                                        AudioFormat.ENCODING_PCM_16BIT);
                                audioPlayback = new AudioTrack(AudioManager.STREAM_MUSIC, 32000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2, AudioTrack.MODE_STREAM);
                                first = 1;
                                audioPlayback.setPositionNotificationPeriod(288);
                            }


                            if(recvdBytes > 0) {
                                // Only the PCM part is written; the trailing 8 pts bytes are left
                                // out.
                                audioPlayback.write(buf, 0, recvdBytes-8);

                                if (!audioPlaybackStarted) {
                                    overallBytes += recvdBytes - 8;
                                    // Example: if minBufferSize were 3200, two 1608-byte packets
                                    // would add 1600 + 1600 = 3200 bytes and start playback on the
                                    // second.
                                    if (overallBytes >= minBufferSize) {
                                        audioPlaybackStarted = true;
                                        audioPlayback.play();
                                        Log.i(_TAG,"play");
                                    }
                                }
                            }

                            // last 8 bytes of each packet hold the audio pts in ms
                            int byte_number =0;
                            // Copies the last 8 bytes, indices recvdBytes-8 to recvdBytes-1, into
                            // ptsms_byte.
                            for(idx=recvdBytes-8;idx<recvdBytes;idx++) {
                                ptsms_byte[byte_number]= buf[idx];
                                byte_number++;
                            }

                            aduio_ptsms_Q.add(byteArrayTolong(ptsms_byte));

                                    // The listener is set again for every packet, replacing the
                                    // previous one; each listener reads the same queue, so the
                                    // order of pts values is kept.
                                    audioPlayback.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

                                        public void onMarkerReached(AudioTrack track) {
                                        }

                                        // Sends the oldest queued pts to native, then removes it;
                                        // with an empty queue nothing is sent and poll returns
                                        // null.
                                        public void onPeriodicNotification(AudioTrack track) {
                                            Log.i(_TAG, "on Track time"+String.valueOf(aduio_ptsms_Q.peek()));//peek
                                            // 取出audio ptsms
                                            if(aduio_ptsms_Q.peek() != null)
                                                NativeGSSc.native_to_gssc_audio_ptsms_time(aduio_ptsms_Q.peek());
                                            aduio_ptsms_Q.poll();
                                        }
                                    });

                        } catch (InterruptedIOException iioe) {
                        }
                    }

                    audioPlayback.flush();
                    audioPlayback.stop();
                    audioPlayback.release();
                    audioPlayback = null;

                }  catch (Exception e) {
                    Log.e(_TAG, "S audio: Error: " + e);
                } finally {
                    if (audioPlayback != null) {
                        audioPlayback.flush();
                        audioPlayback.stop();
                        audioPlayback.release();
                        audioPlayback = null;
                    }
                    if (socket != null)
                        socket.close();
                    Log.i(_TAG, "Thread listen on 6666 ended!");
                }
            }
        };
        audioThread.start();
    }


    @Override
    protected void onPause() {
        Log.i(_TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(_TAG, "onResume");
        super.onResume();
    }


    /**
     * GL-thread callbacks that forward to the native renderer. It draws only while start_rendering
     * is set, dismisses the loading dialog after the first frame, and reports file end through
     * message 242.
     */
    class VideoRenderer implements GLSurfaceView.Renderer {
        final static String _TAG = "mCamView-VideoRenderer";
        boolean render_first_image = true;
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The native GL state is created and reinitialised on every surface creation, and the
            // frame count starts again.
            NativeGSSc.native_gl_create();
            NativeGSSc.native_gl_reInit();

            rendered_pics = 0;
        }


        /**
         * Reads the native x and y shifts for the surface. x_shift keeps half of the x value while
         * y_shift keeps the whole y value, and the rendered size is the surface size minus the
         * full shifts, with swipe thresholds a fifth of it. Example: w = 1280 and a native x shift
         * of 160 give x_shift 80, rendered_width 1120 and swipe_x_min_distance 224.
         */
        private void updateLiveVideoVariables(int w, int h) {
            current_width = w;
            current_height = h;
            float tmp_x_shift = NativeGSSc.native_get_x_shift();
            x_shift = tmp_x_shift/2;
            y_shift = NativeGSSc.native_get_y_shift();
            rendered_width = w - tmp_x_shift;
            rendered_height = h - y_shift;
            swipe_x_min_distance = rendered_width/5;
            swipe_y_min_distance = rendered_height/5;

            if(MCamView.Debug_only)
                Log.i(_TAG, String.format("shift x = %f, y = %f, rendered w = %f, h = %f", x_shift, y_shift, rendered_width, rendered_height));
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            Log.i(_TAG, String.format("w = %d, h = %d", w, h));
            // Local playback mode is set before the resize is passed to native.
            NativeGSSc.native_gl_set_local_playback(1);
            NativeGSSc.native_gl_resize(w, h);
            updateLiveVideoVariables(w, h);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if(start_rendering)
            {
                // A positive result means a frame was drawn; the first one dismisses the loading
                // dialog and reloads the shift values now that native has a frame.
                if(NativeGSSc.native_gl_local_playback_render()>0) {
                    rendered_pics++;
                    if (render_first_image ) {
                        DropBoxPlayVideoActivity.this.dialog.dismiss();
                        render_first_image = false;
                        updateLiveVideoVariables(current_width, current_height);
                    }
                }
                else if((!file_end) && 1==NativeGSSc.native_get_file_finish_status())
                {
                    file_end = true;
                    Message msg = mHandler.obtainMessage();
                    msg.what = 242;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Closes the Dropbox stream, clears start_rendering so the renderer stops drawing, and sends
     * "stop" followed by a 0 byte (5 bytes) to the same loopback port that
     * Send_playback_Data_to_Gssc uses.
     */
    private void Send_playback_stop()
    {
       // close download the file
        try {
            if(fin != null) fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        start_rendering = false;
        DatagramSocket send_stop_sock = null;
        int serverPort;
        if(MCamView.playback_port_number>0){
            serverPort = MCamView.playback_port_number;
        }
        else serverPort = 7000;
        String stop_cmd="stop";
        byte[] stop_array = EncodingUtils.getAsciiBytes( stop_cmd );
        int stop_array_len =  stop_array.length;   // equal string length
        int pkt_len = stop_array_len +1; // need + null char at the end
        byte[] msg = new byte[pkt_len];      // default are 0
        int j=0; // let playbackname add to msg
        int i=0;
        for(i=0; i<stop_array_len ; i++){
            msg[j] = stop_array[i];
            Log.i(_TAG,String.format("j = %d , [%c ]", j,msg[j]));
            j++;
        }
        msg[j] = 0; // last null char
        try {
            send_stop_sock = new DatagramSocket();
        } catch (SocketException se) {
            Log.e(_TAG, "SocketException = "+se.toString());
        }
        if(send_stop_sock == null)
            Log.e(_TAG, "send_stop_sock error");
        else
        {
            InetAddress local = null;
            try {
                local = InetAddress.getByName("127.0.0.1");
            } catch (UnknownHostException uhe) {
                Log.e(_TAG, "UnknownHostException, uhe = "+uhe.toString());
            }
            DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
            try {
                send_stop_sock.send(p);
            } catch (IOException ie) {
                Log.e(_TAG,"IOException, ie = "+ie.toString());
            }
        }
    }

    /**
     * Sends the same 5-byte "stop" packet to loopback port 8000, after clearing start_rendering
     * and resetting the frame count.
     */
    private void Send_close_file()
    {
        start_rendering = false;
        DatagramSocket send_stop_sock = null;
        int serverPort=8000;
        String stop_cmd="stop";
        rendered_pics = 0;
        byte[] stop_array = EncodingUtils.getAsciiBytes( stop_cmd );
        int stop_array_len =  stop_array.length;   // equal string length
        int pkt_len = stop_array_len +1; // need + null char at the end
        byte[] msg = new byte[pkt_len];      // default are 0
        int j=0; // let playbackname add to msg
        int i=0;
        for(i=0; i<stop_array_len ; i++){
            msg[j] = stop_array[i];
            Log.i(_TAG,String.format("j = %d , [%c ]", j,msg[j]));
            j++;
        }
        msg[j] = 0; // last null char
        try {
            send_stop_sock = new DatagramSocket();
        } catch (SocketException se) {
            Log.e(_TAG, "SocketException = "+se.toString());
        }
        if(send_stop_sock == null)
            Log.e(_TAG, "send_stop_sock error");
        else
        {
            InetAddress local = null;
            try {
                local = InetAddress.getByName("127.0.0.1");
            } catch (UnknownHostException uhe) {
                Log.e(_TAG, "UnknownHostException, uhe = "+uhe.toString());
            }
            DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
            try {
                send_stop_sock.send(p);
            } catch (IOException ie) {
                Log.e(_TAG,"IOException, ie = "+ie.toString());
            }
        }
    }

    /**
     * Reads the first 8 bytes as a little-endian long; arrays shorter than 8 bytes cause a
     * BufferUnderflowException. Example: bytes 0x10, 0x27 followed by six zeros give 10000.
     */
    public static long byteArrayTolong(byte[] b)
    {
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getLong();
    }

    /**
     * Writes the int big-endian into 4 bytes, from the last index back to the first. Example:
     * 0x01020304 becomes {1, 2, 3, 4}, and -1 becomes four 0xFF bytes.
     */
    public byte[] toByteArray(int number) {
        int temp = number;
        byte[] ba = new byte[4];
        // Java is big-endian, network order is big-endian as well.
        for (int i = ba.length-1; i > -1; i--) {
            ba[i] = new Integer(temp & 0x000000FF).byteValue();
            temp >>= 8;
        }
        return ba;
    }
}
