/*
 * Lists the recording files (names ending in .crf) in one remote folder and opens the chosen file
 * for playback. The folder path comes from the "get_file_list_play" extra. onCreate builds an
 * authenticated Dropbox session from the app key pair and the token pair in the DropBoxData extra.
 * It then reads the folder's metadata on the calling thread and fills the list adapter. Tapping a
 * row deletes three fixed-name temporary files from external storage, then starts
 * DropBoxPlayVideoActivity with the full file path and the same DropBoxData.
 */
package com.obvivio.lorexping;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DropBoxFileList extends ListActivity {
	
	private final static String _TAG = "mCamView-DropBoxFileList";
	
	private final static String APP_KEY = "YOUR_APP_KEY";
	private final static String APP_SECRET = "YOUR_APP_SECRET";
	
	Bundle bundle;
	/**
	 * Folder path received from DropBoxFolderList; it is also the prefix of every play_file_string
	 * built on a row tap.
	 */
	String get_file_string;
	String play_file_string;
	
    DropboxAPI<AndroidAuthSession> mApi;
    
    /**
     * Backing list of the adapter, so a row position indexes straight into it; entries are only
     * appended, once, from onCreate.
     */
    List<String> list = new ArrayList<String>();
    int list_size;
    
    /**
     * Fixed names of temporary files in the external storage root, removed by delete_old_data
     * before each playback screen is started.
     */
    String drop_box_path = "dropbox_temp.crf";
	String drop_box_db_path = "dropbox_temp.db";
	String drop_box_db_path_journal = "dropbox_temp.db-journal";
	
	/**
	 * Holds the access token key and secret; passed on unchanged to the playback activity.
	 */
	DropBoxData db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dropbox_file2layout);
		
		ControlProcess.getInstance().addActivity(this);
		
		if( !SplashScreen.disable_chash_handle )
        	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
		// Both extras must be present: without a Bundle the next line throws, and without a
		// DropBoxData the token pair below cannot be built.
		bundle = this.getIntent().getExtras();
        get_file_string = bundle.getString("get_file_list_play");
        db = (DropBoxData) bundle.getSerializable("DropBoxData");
		
        AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<AndroidAuthSession>(session);
        // The stored key and secret become the session's access token pair before the first
        // metadata call.
        mApi.getSession().setAccessTokenPair(new AccessTokenPair(db.key,db.secret));
		getFolderList(mApi,get_file_string);
		
		Log.i(_TAG,"get file = "+get_file_string);
		
		Button back_bt = (Button) findViewById(R.id.dropbox_list_settings_back);
		back_bt.setSelected(true);
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses the loading dialog that DropBoxFolderList stored in the shared static
				// field and drops that handler's pending work, so nothing is left showing after
				// this screen closes.
				if( SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing() )
				{
					SeleteDropboxOrLocalplayback.progressBar1.dismiss();
					SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);			
				}
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {		
		if( SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing() )
		{
			SeleteDropboxOrLocalplayback.progressBar1.dismiss();
			SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
		}
		
		Log.i(_TAG,"onBack");
		super.onBackPressed();
	}
	
	/**
	 * The session carries only the app key pair and DropBoxStart.ACCESS_TYPE until onCreate sets
	 * the user's token pair on it.
	 */
	private AndroidAuthSession buildSession() {
    	AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
    	AndroidAuthSession session = new AndroidAuthSession(appKeyPair, DropBoxStart.ACCESS_TYPE);
    	return session;
    }
	/**
	 * Asks for path with its children listed (no hash or revision), keeps names ending in .crf in
	 * any letter case, and binds them to the list; on DropboxException only a debug line is logged
	 * and no adapter is set, so the list stays empty.
	 */
	public void getFolderList(DropboxAPI<AndroidAuthSession> API, String path) {
		try {
			DropboxAPI.Entry folder = API.metadata(path, 0, null, true, null);
			List<DropboxAPI.Entry> CFolder = folder.contents;
			
			// Total child count, including entries that the filter below drops.
			list_size = CFolder.size();
			// only recording files are listed
			for (int a = 0; a < list_size; a++) {
				// Lowercasing is only for the test; the stored name keeps its case, so
				// "Clip01.CRF" is shown as "Clip01.CRF" while "index.db" is skipped.
				String file_type = CFolder.get(a).fileName().toLowerCase();
				if( file_type.endsWith(".crf"))
				{
					list.add(CFolder.get(a).fileName());
				}
			}

			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, list);
			setListAdapter(adapter);

		} catch (DropboxException e) {
			Log.d(_TAG,"Folder does not exist..." + e.fillInStackTrace());
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Runs before the intent is built, so files from an earlier selection are gone when the
		// next playback activity starts.
		delete_old_data();			
		
		String itemValue = (String) l.getItemAtPosition(position);
		// For example, folder "/IPCamRecordFiles/Recording/Cam1" and row "clip.crf" give
		// "/IPCamRecordFiles/Recording/Cam1/clip.crf".
		play_file_string = get_file_string+"/"+itemValue;
		
		Intent _intent = new Intent();
		Bundle _bundle = new Bundle();
		_bundle.putString("play_file_string", play_file_string);
		_bundle.putSerializable("DropBoxData", db);
		_intent.putExtras(_bundle);
		_intent.setClass(DropBoxFileList.this, DropBoxPlayVideoActivity.class);
		startActivity(_intent);
		
		Log.i(_TAG,"play_file_string = "+play_file_string);
	}

	/**
	 * Each file is deleted only if it exists; the delete results are ignored, so a file that
	 * cannot be removed stays without any error.
	 */
	private void delete_old_data() {
		File temporaryFile = new File(Environment.getExternalStorageDirectory(), drop_box_path);
		if (temporaryFile.exists()) {
			temporaryFile.delete();
		}
		File temporaryFile_db = new File(Environment.getExternalStorageDirectory(), drop_box_db_path);
		if (temporaryFile_db.exists()) {
			temporaryFile_db.delete();
		}
		File temporaryFile_db_j = new File(Environment.getExternalStorageDirectory(), drop_box_db_path_journal);
		if (temporaryFile_db_j.exists()) {
			temporaryFile_db_j.delete();
		}
	}
}
