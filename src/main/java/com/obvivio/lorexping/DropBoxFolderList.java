/*
 * Shows the remote folder /IPCamRecordFiles/Recording as a two-level list: each entry in it is a
 * group, and the names inside that entry are its children. onCreate authenticates with the tokens
 * from DropBoxData, then getFolderList lists the root and calls getFileList once per entry, on the
 * calling thread. These calls fill G_text, drop_box_file_data and children_counts; run_adapter
 * runs only after at least one entry was listed. Tapping a child stores a progress dialog in the
 * shared SeleteDropboxOrLocalplayback field and opens DropBoxFileList with that child's path.
 * onResume, back and the next screen each dismiss that dialog.
 */
package com.obvivio.lorexping;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.util.List;

public class DropBoxFolderList extends ExpandableListActivity implements
		View.OnClickListener {

	private final static String _TAG = "mCamView-DropBoxFolderList";
	
	private final static String APP_KEY = "YOUR_APP_KEY";
	private final static String APP_SECRET = "YOUR_APP_SECRET";
	
	Handler mHandler = null;
	Bundle bundle;
	
	DropBoxData db;
	DropboxAPI<AndroidAuthSession> mApi;
	
	int file_end = -1;
	
	int ymd_size = 0;
	int ymd_sd_size;
	/**
	 * Group count reported by the adapter; stays 0 if the root listing fails.
	 */
	int g_size = 0;
	/**
	 * children_counts[i] is the number of names listed inside group i; 0 for a group whose listing
	 * failed.
	 */
	int[] children_counts;

	ExpandableListAdapter mAdapter;
	Context mContext;
	
	/**
	 * G_text[i] is the name of the i-th root entry, and drop_box_file_data[i] holds the names
	 * found inside it.
	 */
	String[] G_text;
	String[][] drop_box_file_data;
	
	/**
	 * expandFlag records the first group ever expanded and afterwards only marks that some group
	 * has been opened; old_group_flag is the group expanded most recently.
	 */
	int expandFlag = -1;
	int old_group_flag = -1;
	/**
	 * Set by any successful getFileList call; gates adapter creation in getFolderList.
	 */
	boolean pass = false;
	
	TextView dropbox_card_ui;
	Activity dropbox_self;
	
	/**
	 * Root folder whose entries become the groups; also the prefix of the path passed to
	 * DropBoxFileList.
	 */
	String get_file_title_string = "/IPCamRecordFiles/Recording";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ControlProcess.getInstance().addActivity(this);
		setContentView(R.layout.dropbox_file_list);
		
		if( !SplashScreen.disable_chash_handle )
        	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
        
        dropbox_self = this;
        dropbox_card_ui = (TextView) findViewById(R.id.dropbox_title_txt);
        dropbox_card_ui.setSelected(true);
        
        // The Bundle and its DropBoxData must be present, or the token pair below cannot be built.
        bundle = this.getIntent().getExtras();
        db = (DropBoxData) bundle.getSerializable("DropBoxData");
        
        AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<AndroidAuthSession>(session);
        mApi.getSession().setAccessTokenPair(new AccessTokenPair(db.key,db.secret));
        
        // Fills G_text, drop_box_file_data and children_counts, then creates the adapter; the
        // adapter must come after these arrays are built.
        getFolderList(mApi,get_file_title_string);
        
        Button back_bt = (Button) findViewById(R.id.dropbox_list_settings_back);
		back_bt.setSelected(true);
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing() )
				{
					SeleteDropboxOrLocalplayback.progressBar1.dismiss();
					SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);			
				}
				finish();
			}
		});
        
	}

	private AndroidAuthSession buildSession() {
    	AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
    	AndroidAuthSession session = new AndroidAuthSession(appKeyPair, DropBoxStart.ACCESS_TYPE);
    	return session;
    }

	/**
	 * Must run after the arrays are filled, because the adapter's field initializers copy the
	 * array references when it is built.
	 */
	public void run_adapter() {
		mAdapter = new MyExpandableListAdapter(this);
		setListAdapter(mAdapter);
		registerForContextMenu(getExpandableListView());
	}

	@Override
	protected void onResume() {
		// Closes the loading dialog when this screen returns to the front, for example after
		// DropBoxFileList finishes.
		if( SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing() )
		{
			SeleteDropboxOrLocalplayback.progressBar1.dismiss();
			SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);			
		}
		Log.i(_TAG,"onResume");
		super.onResume();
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

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// For group "Cam1" and child "Day1" this gives "/Cam1/Day1", so list becomes
		// "/IPCamRecordFiles/Recording/Cam1/Day1".
		String click_value = "/"+G_text[groupPosition]+"/"+ drop_box_file_data[groupPosition][childPosition];
		final String list = get_file_title_string+click_value;
		
		// The thread only posts a Runnable, so the dialog and startActivity run on the thread of
		// SeleteDropboxOrLocalplayback.handler; that handler must be non-null.
		Thread run = new Thread() {
			public void run() {
				SeleteDropboxOrLocalplayback.handler.post(new Runnable() {
					public void run() {
						// Kept in the shared static field so DropBoxFileList, onResume and
						// onBackPressed can dismiss it later.
						SeleteDropboxOrLocalplayback.progressBar1 = ProgressDialog.show(DropBoxFolderList.this, getString(R.string.wait),getString(R.string.Loading), true);
						Intent _intent = new Intent();
						Bundle _bundle = new Bundle();
						
						_bundle.putString("get_file_list_play", list);
						_bundle.putSerializable("DropBoxData", db);
						_intent.putExtras(_bundle);
						_intent.setClass(DropBoxFolderList.this, DropBoxFileList.class);
						startActivity(_intent);
				
						}
					});
				}
		};
		run.start();
		
		// Returning true marks the click as handled.
		return true;
	}

	/**
	 * Reads the outer arrays by position: group i shows G_text[i], and its children come from
	 * drop_box_file_data[i], limited to children_counts[i] rows.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * These copies are taken once at construction; later reassignment of the outer fields is
		 * not seen.
		 */
		private String[] groups = G_text;
		private String[][] children = drop_box_file_data;
		private int[] children_count = children_counts;

		/**
		 * Stores the context in the outer mContext, which getChildView uses to get the layout
		 * inflater.
		 */
		public MyExpandableListAdapter(Context context) {
			mContext = context;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * The count comes from children_counts rather than the row length, so a group whose
		 * listing failed reports 0 even though its row still has 40 empty slots.
		 */
		public int getChildrenCount(int groupPosition) {
			int child_size = children_count[groupPosition];
			Log.i(_TAG, String.format("child size = %d", child_size));
			return child_size;
		}

		public LinearLayout getGenericView(String string) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			LinearLayout ll = new LinearLayout(mContext);
			ImageView icon = new ImageView(mContext);
			icon.setImageResource(R.drawable.icon_list_big);
			ll.addView(icon);
			
			TextView textView = new TextView(mContext);
			ll.setLayoutParams(lp);
			ll.addView(textView);
			
			textView.setText(string);
			return ll;
		}

		/**
		 * Builds a new group header on every call with 85 px left padding and 24 sp text; no
		 * recycled view is reused.
		 */
		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			TextView textView = new TextView(DropBoxFolderList.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			textView.setPadding(85, 5, 0, 5);
			textView.setTextSize(24);
			return textView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;

			// Inflates listtestchild only when there is no recycled view; a recycled row has its
			// text and icon reset below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listtestchild, null);
				System.gc();
			}

			TextView tt = (TextView) v.findViewById(R.id.listtx);

			String myText = getChild(groupPosition, childPosition).toString();

			Log.i(_TAG, String.format("g = %d ,  c = %d , myText = %s",
					groupPosition, childPosition, myText));
			tt.setText(myText);

			ImageView iv = (ImageView) v.findViewById(R.id.listim);
			iv.setImageResource(R.drawable.icon_list_big);
			v.setPadding(0, 10, 0, 10);
			return v;

		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			Log.i(_TAG, "groups.length = " + g_size);
			// Equals G_text.length, since G_text is allocated with g_size entries.
			return g_size;
		}

		public long getGroupId(int groupPosition) {
			// Positions serve as ids, and hasStableIds holds because the arrays do not change
			// after the adapter is built.
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// keep only one group expanded at a time
			if (isExpanded) {
				if (expandFlag == -1) {
					expandFlag = groupPosition;
					old_group_flag = expandFlag;
				} else {
					if (groupPosition != old_group_flag) {
						((ExpandableListView) parent).collapseGroup(old_group_flag);
					}
					old_group_flag = groupPosition;
				}
			}

			TextView textView = getGenericView();
			textView.setText(getGroup(groupPosition).toString());
			return textView;

		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}

	public static class GroupHolder {
		TextView title;
	}

	public static String getTag() {

		return _TAG;
	}

	/**
	 * Required by View.OnClickListener; it does nothing.
	 */
	@Override
	public void onClick(View v) {
		}

	/**
	 * Lists the root and sizes the three parallel arrays to its entry count. It then lists each
	 * entry through getFileList, which catches its own errors, so one failing entry does not stop
	 * the loop. If the root listing throws, the arrays stay null and no adapter is created.
	 */
	public void getFolderList(DropboxAPI<AndroidAuthSession> API, String path) {
		try {
			DropboxAPI.Entry folder = API.metadata(path, 0, null, true, null);
			List<DropboxAPI.Entry> CFolder = folder.contents;
			// This loop only logs each name and the total.
			for (DropboxAPI.Entry item : CFolder) {
				String filename = item.fileName();
				Log.i("DbExampleLog", "Filename: " + filename);
				Log.i("DbExampleLog", "Filename size " + CFolder.size());
			}

			g_size = CFolder.size();
			G_text = new String[g_size];
			// Each row starts with 40 empty slots; a successful getFileList replaces it with a row
			// of the exact size.
			drop_box_file_data = new String[g_size][40];
			children_counts = new int[g_size];

			for (int a = 0; a < g_size; a++) {
				G_text[a] = CFolder.get(a).fileName();
				// Uses the mApi field, not the API argument, and treats every root entry as a
				// folder.
				getFileList(mApi,get_file_title_string+"/"+ G_text[a],a);
				Log.i(_TAG, "G txt " + G_text[a]);
			}
			
			// False when the root is empty or every entry failed, in which case no adapter is set
			// and the list stays empty.
			if( pass )
				run_adapter();
			
		} catch (DropboxException e) {
			Log.d(_TAG,"Folder does not exist..." + e.fillInStackTrace());
		}
	}

	/**
	 * Fills row position of drop_box_file_data and its count in children_counts; on failure both
	 * keep their earlier values.
	 */
	public void getFileList(DropboxAPI<AndroidAuthSession> API, String path,int position) {
		try {
			DropboxAPI.Entry folder = API.metadata(path, 0, null, true, null);
			List<DropboxAPI.Entry> CFolder = folder.contents;
			for (DropboxAPI.Entry item : CFolder) {
				String filename = item.fileName();
				Log.i("DbExampleLog", "Filename: " + filename);
				Log.i("DbExampleLog", "Filename size " + CFolder.size());
			}
			
			// For example, a subfolder with 3 entries gets count 3 and a 3-slot row, so the count
			// and the row length match.
			int c_size = CFolder.size();
			children_counts[position] = c_size;
			drop_box_file_data[position] = new String[c_size];
			for(int a=0;a<c_size;a++){
				drop_box_file_data[position][a] = CFolder.get(a).fileName();
				Log.i(_TAG, "C txt " + drop_box_file_data[position][a]);
			}
			
			// Reached only after the row and its count are stored.
			pass = true;
		} catch (DropboxException e) {
			Log.d(_TAG,"Folder does not exist..." + e.fillInStackTrace());
		}
	}
}
