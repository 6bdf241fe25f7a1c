package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.NetworkStateReceiver;
import java.util.Timer;

/**
 * Receives network change callbacks. Both callbacks show the same disconnect dialog, but only
 * while video is rendering.
 */
public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener {

    Bundle bundle;
    CameraData cd;
    private ProgressDialog dialog;
    Button disconnect;
    Handler gen_handler;
    Intent intent;
    MsgDialog md;
    String path;
    String push_play_status;

    public static Activity LiveVideoActivity_2;

    boolean change_network_show_disconnect = false;

    int record_status = 0;
    int ptz_controllable = -1;
    int ptz_supported_level = 0;
    int titleBarHeight = 0;
    int resultCode = -1;

    int src_width = 0;
    int src_height = 0;

    float rendered_width = 0.0f;
    float rendered_height = 0.0f;
    float x_shift = 0.0f;
    float swipe_x_min_distance = 0.0f;
    float swipe_y_min_distance = 0.0f;

    boolean start_rendering = false;
    boolean end = false;
    boolean end_6666 = false;
    boolean record_close_status = false;

    Timer T = new Timer();

    int audio_command_control = -1;
    int button_status = 1;
    boolean show_disconnect_dialog = false;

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
            if (ptz_supported_level == 0 || ptz_controllable == 0) {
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

    }
}
