package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.NetworkStateReceiver;
import java.util.Timer;

// The connection-setup task handles the camera's reply, shows error or change-password
// dialogs, and checks firmware and auto-upgrade availability.
public class LiveVideoActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener {
    private ProgressDialog dialog;

    CameraData cd;
    /**
     * Stays -1 until a reply is parsed. After that it holds 1 or one of the negative failure
     * codes.
     */
    int resultCode = -1;
    int modelID = -1;

    // To detect each CMD session.
    int current_sessionID = 0;
    /**
     * This counter is static, so all instances share it. Comparing it with current_sessionID tells
     * whether a reply belongs to the latest attempt.
     */
    static int sessionID = 0;

    int cd_firmware = 0;
    int cd_config_version = 0;
    int gen_firmware = 0;
    int gen_config_version = 0;
    int use_auto_upgrade;
    String cd_clientModelID;
    String gen_clientModeID;

    boolean start_rendering = false;
    boolean end = false;
    boolean end_6666 = false;
    boolean upgrade_syn = false;
    Handler gen_handler;
    boolean support_temperature = false;

    boolean support_http_auto_upgrade = false;
    boolean use_http_auto_upgrade = false;

    ImageView ialarm;
    ImageView ialarm2;
    ImageView imic;
    ImageView imic2;
    ImageView iz;
    ImageView iz2;
    MsgDialog md;
    GLSurfaceView mGLView = null;
    TextView video_fps = null;
    Handler mHandler = null;
    Timer T = new Timer();
    boolean show_change_pw = false;

    // Audio.
    static AudioTrack audioPlayer = null;
    /**
     * A value of 0 means audio is supported and -1 means it is not. It is set once the reply is
     * accepted.
     */
    int audio_supported_state = -1;

    /**
     * Handles the camera's reply to the play request. A null byte[] means no reply was received.
     */
    private class SetupConnectionTask extends AsyncTask<CameraData, String, byte[]> {
        boolean cancelled = false;

        @Override
        protected void onPostExecute(byte[] rxMsg) {
            // A newer setup attempt has changed the static sessionID, or this task was cancelled,
            // so the reply is stale. It only raises the end flags and resets the progress text. It
            // must not touch icons, audio or dialogs that belong to the current attempt.
            if (current_sessionID != sessionID || cancelled) {
                end_6666 = true;
                end = true;
                dialog.setMessage(getString(R.string.lvideo_loadingVideo));
                return;
            }

            // A null reply means the camera gave no answer. It always ends in the generic
            // connection-failed dialog.
            if (rxMsg == null) {
                // The null check keeps a second failure dialog from stacking on one already shown.
                if (md == null) {
                    md = new MsgDialog(LiveVideoActivity.this, R.string.lvideo_connection_failed, R.string.null_string, false, R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            end_6666 = true;
                            end = true;
                            dialog.dismiss();
                            System.runFinalization();
                            Runtime.getRuntime().gc();
                            System.gc();
                            finish();
                        }
                    });
                    md.Show();
                }
                return;
            }

            // A return of 0 means success. Any other value is a failure code mapped to a message
            // in the switch below.
            int failedReason = parsePlayReply(rxMsg);

            if (failedReason == 0) {
				/* Success */
                Log.i("mCamView-LiveVideoActivity", "MODELID == " + modelID);
                // A stored model_id above 0 is kept. modelID from the reply only fills in an
                // unknown one.
                if (cd.model_id <= 0)
                    cd.model_id = modelID;

                // Speaker-capable cameras show the mic and alarm icons and hide iz and iz2. The
                // else branch leaves iz and iz2 as they were.
                if (cd.support_speaker == 1 || cd.model_id == 23 || cd.model_id == 24 || cd.model_id == 131 || cd.model_id == 151 || cd.model_id == 132 || modelID == 141 || cd.model_id == 142 || cd.model_id == 111 || cd.model_id == 112 || cd.model_id == 110)
                {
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

                if (cd.model_id == 131 || cd.model_id == 132 || modelID == 141 || cd.model_id == 142 || cd.model_id == 111) {
                    support_temperature = true;
                }


                start_rendering = true;

                // Streaming type 1 keeps its type and marks audio as supported. Listed models and
                // speaker-capable cameras are forced to type 0. This must be settled before
                // startAudioPlayback reads it.
                if (1 == cd.streamingType) {
                    audio_supported_state = 0;
                } else if (cd.model_id == 101 || cd.model_id == 102 || cd.model_id == 26 || cd.model_id == 26 || cd.model_id == 25
                        || cd.model_id == 24 || cd.model_id == 23 || cd.model_id == 132 || cd.model_id == 131 || cd.model_id == 151 ||
                        cd.model_id == 142 || cd.model_id == 141 || cd.model_id == 111 || cd.model_id == 112 || cd.model_id == 121 || cd.model_id == 110) {
                    audio_supported_state = 0;
                    cd.streamingType = 0;
                } else if (cd.support_speaker == 1)
                {
                    audio_supported_state = 0;
                    cd.streamingType = 0;
                } else {
                    audio_supported_state = -1;
                }

                // Start audio playback.
                startAudioPlayback();

                Log.i("mCamView-LiveVideoActivity", "Streaming type === " + cd.streamingType);

                // A value of 1 marks a successful connection. The failure path sets a negative
                // code instead.
                resultCode = 1;

                video_fps = (TextView) findViewById(R.id.videoFps_liveVideo);

                // Firmware 30605 and above is checked against auto_upgrade_list_http. Lower
                // versions use auto_upgrade_list.
                if (cd.firmware_version >= 30605) {
                    support_http_auto_upgrade = true;
                }

                // A password equal to this literal shows the change-password prompt. Because of
                // the else-if chain, the firmware and config checks are then skipped. OK opens
                // dialog 1 and pauses video and audio.
                if (cd.password.equals("lorex")) {
                    MsgDialog md = new MsgDialog(
                            LiveVideoActivity.this,
                            R.string.lvideo_for_lorex_change_pw_title,
                            R.string.lvideo_for_lorex_change_pw,
                            false,
                            R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    show_change_pw = true;
                                    showDialog(1);
                                    mGLView.onPause();
                                    if (audioPlayer != null) {
                                        audioPlayer.pause();

                                    }
                                }
                            }
                    );
                    md.Show();
                } else if (SplashScreen.is_YesView) {
                    if (cd.password.equals("yescam")) {
                        MsgDialog md = new MsgDialog(
                                LiveVideoActivity.this,
                                R.string.lvideo_for_gen_change_pw_title,
                                R.string.lvideo_for_gen_change_pw,
                                false,
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        showDialog(1);
                                        mGLView.onPause();
                                        if (audioPlayer != null) {
                                            audioPlayer.pause();

                                        }
                                    }
                                }
                        );
                        md.Show();
                    }
                } else {
                    // check firmware version
                    cd_firmware = Integer
                            .valueOf(cd.firmware_version);
                    Log.i("mCamView-LiveVideoActivity", "sssss cd_firmware =" + cd_firmware);

                    cd_config_version = Integer
                            .valueOf(cd.config_version);

                    if (!support_http_auto_upgrade && CameraList.auto_upgrade_list != null) {

                        int auto_upgrade_size = CameraList.auto_upgrade_list.size();
                        // The last entry whose auto_upgrade_model equals cd.model_id wins. If none
                        // matches, use_auto_upgrade keeps its previous value, which is 0 on a new
                        // instance.
                        for (int a = 0; a < auto_upgrade_size; a++) {
                            if (CameraList.auto_upgrade_list.get(a).auto_upgrade_model == cd.model_id)
                                use_auto_upgrade = a;
                        }

                        // An empty list or a null FW_version returns early. That skips the upgrade
                        // prompt and also skips scheduling mUpdateConnectionInfoTask below.
                        if (auto_upgrade_size != 0) {
                            if (CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version != null) {
                                gen_firmware = Integer
                                        .valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).FW_version);
                                gen_config_version = Integer
                                        .valueOf(CameraList.auto_upgrade_list.get(use_auto_upgrade).Config_version);
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }

                        Log.i("mCamView-LiveVideoActivity",
                                "sssss cd_clientModelID ="
                                        + cd.clientModelID);

                        // Only the first two characters are compared, or one if the ID is shorter.
                        // For example, "AB123" becomes "AB".
                        if (cd.clientModelID != null) {
                            if (cd.clientModelID.length() < 2)
                                cd_clientModelID = cd.clientModelID
                                        .substring(0, 1);
                            else
                                cd_clientModelID = cd.clientModelID
                                        .substring(0, 2);

                            gen_clientModeID = CameraList.auto_upgrade_list
                                    .get(use_auto_upgrade).clientModelID;

                            Log.i("mCamView-LiveVideoActivity", "sssss cd_clientModelID ="
                                    + cd_clientModelID + "cd.clientModelID +"
                                    + gen_clientModeID);

                            if (cd_clientModelID.equals(gen_clientModeID)) {
                                gen_handler = new Handler();
                                // The 2 s delay lets the stream start before any upgrade dialog
                                // appears.
                                gen_handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // This comparison runs 2 s later and reads the fields as
                                        // they are then. A cd_firmware of 0 never triggers the
                                        // firmware dialog. For example, cd 30500 against gen
                                        // 30600, with config 2 against 3, shows dialog 3 and sets
                                        // upgrade_syn. Same firmware with an older config shows
                                        // dialog 4 instead.
                                        if (cd_firmware < gen_firmware
                                                && cd_firmware != 0) {
                                            if (MCamView.upgrade_fm_status) {

                                                if (cd_config_version < gen_config_version) {
                                                    Log.i("mCamView-LiveVideoActivity",
                                                            " upgrade_syn in first");
                                                    upgrade_syn = true;
                                                }
                                                if (SplashScreen.is_LorexPing) {
                                                    if (!cd.password.equals("lorex")) {
                                                        showDialog(3);
                                                    }
                                                } else {
                                                    showDialog(3);
                                                }

                                            }
                                        } else if (cd_firmware == gen_firmware
                                                && cd_config_version < gen_config_version) {
                                            if (MCamView.upgrade_config_status) {
                                                if (SplashScreen.is_LorexPing) {
                                                    if (!cd.password.equals("lorex")) {
                                                        showDialog(4);
                                                    }
                                                } else {
                                                    showDialog(4);
                                                }
                                            }
                                        } else if (cd_firmware > gen_firmware
                                                && cd_config_version < gen_config_version) {
                                            if (MCamView.upgrade_config_status) {
                                                if (SplashScreen.is_LorexPing) {
                                                    if (!cd.password.equals("lorex")) {
                                                        showDialog(4);
                                                    }
                                                } else {
                                                    showDialog(4);
                                                }
                                            }
                                        }

                                        if (MCamView.Debug_only) {
                                            Log.i("mCamView-LiveVideoActivity", "cd.firmware_version  ="
                                                    + cd_firmware
                                                    + "MCamView.FW_version = "
                                                    + gen_firmware
                                                    + "cd_config_version ="
                                                    + cd_config_version
                                                    + "gen_config_version ="
                                                    + gen_config_version);
                                        }

                                    }

                                }, 2000);


                                // Removing first keeps at most one pending
                                // mUpdateConnectionInfoTask, which then runs after 1 s.
                                mHandler.removeCallbacks(mUpdateConnectionInfoTask);
                                mHandler.postDelayed(mUpdateConnectionInfoTask, 1000);
                            }

                        } else {
                            return;
                        }

                    } else if (support_http_auto_upgrade && CameraList.auto_upgrade_list_http != null) {
                        // Entries match when their model equals the client model prefix. A later
                        // match overwrites gen_firmware and use_auto_upgrade. The source and
                        // device checks run only when the offered version is newer than
                        // cd_firmware.
                        int can_upgrade;
                        int source_count = 0;
                        for (int p = 0; p < CameraList.auto_upgrade_list_http.size(); p++) {
                            if (cd.clientModelID != null) {
                                if (cd.clientModelID.length() < 2)
                                    cd_clientModelID = cd.clientModelID
                                            .substring(0, 1);
                                else
                                    cd_clientModelID = cd.clientModelID
                                            .substring(0, 2);

                                gen_clientModeID = CameraList.auto_upgrade_list_http
                                        .get(p).model;

                                if (cd_clientModelID.equals(gen_clientModeID)) {
                                    gen_firmware = CameraList.auto_upgrade_list_http
                                            .get(p).version;
                                    use_auto_upgrade = p;
                                    if (gen_firmware > cd_firmware) {


                                        if (CameraList.auto_upgrade_list_http.get(p).source != null) {
                                            source_count = CameraList.auto_upgrade_list_http.get(p).source.size();
                                        }

                                        // A null or empty devices list means every camera of this
                                        // model qualifies. Otherwise convert_mac_to_camID decides,
                                        // and only a result of 1 allows the upgrade.
                                        if (CameraList.auto_upgrade_list_http.get(p).devices != null) {
                                            if (CameraList.auto_upgrade_list_http.get(p).devices.size() > 0) {
                                                can_upgrade = convert_mac_to_camID(CameraList.auto_upgrade_list_http.get(p).devices);
                                            } else {
                                                can_upgrade = 1;
                                            }
                                        } else {
                                            can_upgrade = 1;
                                        }

                                        // When can_upgrade is 1, the loop stops at the first
                                        // source entry. A 0 there allows any installed firmware;
                                        // any other value must equal cd_firmware. For example,
                                        // source [30500] with cd_firmware 30500 enables the
                                        // upgrade.
                                        for (int s = 0; s < source_count; s++) {
                                            if (CameraList.auto_upgrade_list_http.get(p).source.get(s) == 0) {
                                                if (1 == can_upgrade) {
                                                    use_http_auto_upgrade = true;
                                                    break;
                                                }
                                            } else {
                                                if (1 == can_upgrade) {
                                                    if (cd_firmware == CameraList.auto_upgrade_list_http.get(p).source.get(s)) {
                                                        use_http_auto_upgrade = true;
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        // An empty or null source list puts no limit on the
                                        // installed firmware, so only the device check decides.
                                        if (source_count == 0) {

                                            if (1 == can_upgrade) {
                                                use_http_auto_upgrade = true;
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        if (use_http_auto_upgrade) {
                            gen_handler = new Handler();
                            gen_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (MCamView.upgrade_fm_status) {
                                        showDialog(3);
                                    }
                                }
                            }, 2000);
                            // As in the older-list path, the single pending info update is reset
                            // to 1 s.
                            mHandler.removeCallbacks(mUpdateConnectionInfoTask);
                            mHandler.postDelayed(mUpdateConnectionInfoTask, 1000);
                        }
                    } else {
                        return;
                    }

                }
            } else {
                int errId;
                // Failure codes map to result codes as follows: 3 gives -3 (offline), 1 gives -2
                // (password), 2 gives -4 (user full), 7 gives -5 (reject), 15 and 27 give -6
                // (access denied), and anything else gives -1.
                switch (failedReason) {
                    case 3:
                        errId = R.string.lvideo_camera_offline;
                        resultCode = -3;
                        break;
                    case 1:
                        errId = R.string.lvideo_password_error;
                        resultCode = -2;
                        break;
                    case 2:
                        errId = R.string.lvideo_user_full;
                        resultCode = -4;
                        break;
                    case 7:
                        errId = R.string.lvideo_reject;
                        resultCode = -5;
                        break;
                    case 27:
                        errId = R.string.lvideo_access_denied;
                        resultCode = -6;
                        break;
                    case 15:
                        errId = R.string.lvideo_access_denied;
                        resultCode = -6;
                        break;
                    default:
                        errId = R.string.lvideo_connection_failed;
                        resultCode = -1;
                        break;
                }
                Log.e("mCamView-LiveVideoActivity", "Faield reason = " + failedReason + ". errId = " + errId);
                // This replaces any earlier md. OK raises the end flags, requests finalization and
                // GC, then finishes the activity.
                md = new MsgDialog(LiveVideoActivity.this, errId, R.string.null_string, false, R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        end_6666 = true;
                        end = true;
                        System.runFinalization();
                        Runtime.getRuntime().gc();
                        System.gc();
                        finish();
                    }
                });
                md.Show();
            }
        }
    }
}
