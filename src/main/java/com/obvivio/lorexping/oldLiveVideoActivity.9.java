package com.obvivio.lorexping;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.Log;

import com.cydenex.GSSc.NativeGSSc;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;

public class oldLiveVideoActivity extends Activity {

    CameraData cd;
    String path;
    int record_status = 0;
    int rendered_pics = 0;
    int current_width = 0;
    int current_height = 0;
    /**
     * Set on the GL thread by updateLiveVideoVariables.
     */
    float rendered_width = 0;
    float rendered_height = 0;
    float x_shift = 0;
    float y_shift = 0;

    float swipe_x_min_distance = 0;
    float swipe_y_min_distance = 0;

    boolean start_rendering = false;
    Timer T = new Timer();
    int audio_command_control = -1;

	// Sends a recording control packet for the given camera id to the local server
	private class support_recording extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte [] doInBackground(String... args) {
			byte[] recordData = null;
			DatagramSocket sock=null;
			byte[] path_array = EncodingUtils.getAsciiBytes(path);
            byte[] cam_name_array = EncodingUtils.getAsciiBytes(cd.name);

            final String camid = args[0];

            int path_array_len = path_array.length;
            int cam_name_array_len = cam_name_array.length;
			//===========send UDP===========
			try {
                byte[] cam_id_array = EncodingUtils.getAsciiBytes(camid);
                sock=new DatagramSocket();
    			sock.setSoTimeout(300);

                // Total size is 31 fixed bytes plus the name and path bytes. A 3-byte name and
                // 10-byte path give 44 bytes, and byte 3 then holds 40.
                int data_size = 31+cam_name_array_len+path_array_len;
    			recordData=new byte[data_size];
				recordData[0]=(byte)0xAB;
				recordData[1]=(byte)0xCD;
				recordData[2]=0x00;
				// The length field counts every byte after the first four and is stored in this
				// single byte.
				recordData[3]=(byte)(data_size-4);
				recordData[4]=0x01;
				recordData[5]=0x39;
				recordData[6]=0x01;
				recordData[7]=0x01;
				recordData[8]=0x00;
				recordData[9]=0x02;
				recordData[10]=0x0A;
				// camid must give at least 9 ASCII bytes. A shorter id throws
				// ArrayIndexOutOfBoundsException, which none of the catches below handle.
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
				recordData[23]=toByteArray(record_status)[3];
				recordData[24]=(byte)0xB0;
				// The name's length byte counts the zero terminator written after it, so a 3-byte
				// name sends 4.
				recordData[25]=(byte) (cam_name_array_len+1);
				for (int i=0; i<cam_name_array_len;i++) {
					recordData[i+26]=cam_name_array[i];
				}
				recordData[26+cam_name_array_len]=0;
				recordData[27+cam_name_array_len]=0x44;
				// The path is framed the same way: a length byte that counts the terminator, the
				// bytes, then a zero.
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
				// The socket stays null if its constructor threw, so it is closed only when it was
				// created.
				if (sock != null) {
					sock.close();
				}
			}
			return null;
		}
	}

// Sends a two-way audio control packet to the local server
private class support_two_way extends AsyncTask<String, Void, byte[]> {
    @Override
    protected byte [] doInBackground(String... args) {
        byte[] twoData = null;
        DatagramSocket sock=null;
        int data_len = 13;

        //===========send UDP===========
        try {
            sock=new DatagramSocket();
            sock.setSoTimeout(300);

            // This fixed 13-byte packet makes the length field 9.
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

    class VideoRenderer implements GLSurfaceView.Renderer {

        static final String _TAG = "mCamView-VideoRenderer";

    boolean render_first_image = true;

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                NativeGSSc.native_gl_create();
                NativeGSSc.native_gl_reInit();
                // A new GL surface restarts the frame count.
                rendered_pics = 0;
    	}
	
        private void updateLiveVideoVariables(int w, int h) {
            current_width = w;
            current_height = h;
            
            float tmp_x_shift = NativeGSSc.native_get_x_shift();
            float tmp_y_shift = NativeGSSc.native_get_y_shift();
            
            // Only half the native x shift is kept, while the y shift is kept whole. Both sizes
            // subtract the full shift. With w=1080 and a shift of 120, x_shift is 60 and
            // rendered_width is 960.
            x_shift = tmp_x_shift/2.0f;
            y_shift = tmp_y_shift;
            rendered_width = w-tmp_x_shift;
            rendered_height = h-tmp_y_shift;
            
            // A swipe must cover one fifth of the rendered size, so 960 gives 192.
            swipe_x_min_distance = rendered_width/5.0F;
            swipe_y_min_distance = rendered_height/5.0F;
            
            if (MCamView.Debug_only)
                Log.i(_TAG,String.format("shift x = %f, y = %f, rendered w = %f, h = %f",x_shift,y_shift,rendered_width,rendered_height));
        }


        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
                Log.i(_TAG,String.format("w = %d, h = %d",w,h));
                NativeGSSc.native_gl_resize(w, h);
                updateLiveVideoVariables(w, h);
        }

        @Override
        public void onDrawFrame(GL10 gl) {	
                // Nothing is drawn until start_rendering is set.
                if (start_rendering==true){
                        int res = NativeGSSc.native_gl_render();
                        // Only frames the native call reports as drawn (res>0) are counted.
                        if (res>0) {
                                rendered_pics++;
                                if (render_first_image){
                                        int isH264 = NativeGSSc.native_get_h264();
                                        Log.i(_TAG,"isH264 = "+isH264);
                                        render_first_image=false;
                                        // After the first drawn frame, the shifts are read again
                                        // using the last surface size, which replaces the values
                                        // from onSurfaceChanged.
                                        updateLiveVideoVariables(current_width,current_height);
                                }
                        }
                }
        }
    }

}
