/*
 * Lists the Dropbox accounts saved in a local SQLite table, links new ones through the Dropbox SDK
 * login flow, deletes them, and opens a chosen account's folder list. onCreate opens the table
 * through DBdbHelper, loads each row into the static DropBoxDataArray (asking Dropbox for each
 * account's quota with its saved token pair), and binds the list to EfficientAdapter. The create
 * button starts authentication; onResume finishes it when the user comes back, and stores the new
 * token pair unless a listed account already has the same display name. A row's arrow asks to
 * delete that account, while any other part of the row opens DropBoxFolderList behind the progress
 * dialog held in SeleteDropboxOrLocalplayback, which is dismissed on resume, destroy and back. A
 * download helper writes a Dropbox file to disk and also sends its first chunks as UDP datagrams
 * to the loopback address.
 */
package com.obvivio.lorexping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.cydenex.utility.MsgDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class DropBoxStart extends Activity implements AdapterView.OnItemClickListener {
    
	static final String _TAG = "DropBoxStart";
	
	final static public String APP_KEY = "YOUR_APP_KEY";
	final static public String APP_SECRET = "YOUR_APP_SECRET";
	
	final static private String ACCESS_KEY_NAME = "ACCESS_KEY";
	final static private String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	
	/**
	 * Shared session, replaced in onCreate, once per stored row while loading, and by
	 * AccountLogin; onResume checks whichever session was assigned last, so after onCreate it
	 * holds the last loaded account or a fresh session when the table is empty.
	 */
	public static DropboxAPI<AndroidAuthSession> mApi;
	final static public Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	/**
	 * Builds a session that carries only the app key pair and no user token; callers either attach
	 * a stored AccessTokenPair or start authentication on it.
	 */
	private AndroidAuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);

		return session;
	}
	/**
	 * Starts the SDK login, which leaves this activity; the result is only collected later in
	 * onResume through finishAuthentication on this same api, so the caller must keep it in mApi.
	 */
	private DropboxAPI<AndroidAuthSession> AccountLogin() {
		
		AndroidAuthSession session = buildSession();
		DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(session);
		api.getSession().startAuthentication(this);
		
		return api;
	}
	
	
	/**
	 * Streams dbPath into localFile through 4096-byte buffers and also forwards the first nine
	 * chunks to Send_playback_Data: num starts at 10, so the chunks read while num is 10 down to 2
	 * are sent, and from the tenth chunk on (num 1 or less) they are only written. An IOException
	 * propagates after the finally block closes both streams.
	 */
	private boolean downloadDropboxFile(String dbPath, File localFile,
			DropboxAPI<?> api) throws IOException {

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			if (!localFile.exists()) {
				localFile.createNewFile();
			}
			DropboxAPI.DropboxInputStream fin = api.getFileStream(dbPath, null);
			in = new BufferedInputStream(fin);
			out = new BufferedOutputStream(new FileOutputStream(localFile));

			byte[] buff = new byte[4096];
			int count = 0;
			int num = 10;
			// read() returns -1 at end of stream; each chunk is copied to exactly count bytes so a
			// short last read is not padded with stale buffer bytes.
			while ((count = in.read(buff)) > 0) {
				if (num > 1)
					Send_playback_Data(Arrays.copyOf(buff, count));
				num--;

				System.out.println(Integer.toHexString(count));
				out.write(buff, 0, count);

			}
			return true;
		} catch (DropboxException e) {
			e.printStackTrace();
			return true;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();

			}
		}
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
 
	public static boolean last_network_check_success = false;
	private static final String ACCOUNT_PREFS_NAME = "prefs";

	
	// for DropBoxData
	static public ArrayList<DropBoxData> DropBoxDataArray = null;
	/**
	 * Static so the adapter and click handlers share the helper; onCreate recreates it and
	 * onDestroy and onBackPressed close it.
	 */
	static public DropBoxSQLiteOpenHelper DBdbHelper = null;	
	
	static final String DROPBOXDATABASE_FILE_NAME = "DropBoxAccountInfo.db";
	
	/**
	 * Column order here must match the values array built in AddAccount2DB and the positional
	 * getString(0..2) reads in loadDropBoxListFromDB2Array.
	 */
	public static final String accountEntryFieldsInDB [] = new String [] {"f_UserName", "f_AccessKey", "f_AccessSecret"};
	
	public static String[] dropboxtables = new String[] {"DropBox_info_db"};
	/**
	 * Per-table column lists, one row per entry in dropboxtables; dropboxfieldNames and
	 * dropboxfieldTypes below are parallel, so the name at a given index is created with the type
	 * at the same index.
	 */
	public static final String v1_dropbox_fieldNames[][] = { {"f_UserName", "f_AccessKey", "f_AccessSecret"}
														};

	/**
	 * Schema version passed to DropBoxSQLiteOpenHelper.
	 */
	private final int version = 2;
	private final String[][] dropboxfieldNames = { {"f_UserName", "f_AccessKey", "f_AccessSecret"} };
	
	private final String[][] dropboxfieldTypes = { {"TEXT", "TEXT", "TEXT"} };
	
    /**
     * Starts at -1 as a marker that the height has not been measured yet; the first row click
     * fills it in.
     */
    public static int statusBarHeight = -1;
	
	ListView dropboxListView = null;
	final private static int YES_NO_MESSAGE = 5;
	
	static EfficientAdapter eadapter = null;
	
	/**
	 * Set true by the create button and false when a row opens a folder list; onResume adds a
	 * newly linked account to a non-empty list only while this is true.
	 */
	static Boolean create_account_click = false;
	
	Button create_account;

    /**
     * Needs both the helper and the array set up first, which onCreate does. For each row, builds
     * a new session with that row's stored key and secret and asks Dropbox for its quota before
     * adding the entry.
     */
    private void loadDropBoxListFromDB2Array() {
		if (null == DBdbHelper || null == DropBoxDataArray) {
			Log.e(_TAG, "initCamList, error. either dbHelper or camDataArray is null");
			return;
		}

		String [] f = new String [] {"*"};
		Cursor c = DBdbHelper.select(DropBoxStart.dropboxtables[0], f, null, null, null, null, null);
		// Stores the row count in the db_size field; onResume uses its own local db_size instead.
		db_size = c.getCount();
		Log.i(_TAG, "tobi-initDropBox db count ="+c.getCount());
		while (c.moveToNext()) {

			 AndroidAuthSession session = buildSession();
             mApi = new DropboxAPI<AndroidAuthSession>(session);
			
			DropBoxData db = new DropBoxData();
			// Reads by column position, relying on the table's columns following the f_UserName,
			// f_AccessKey, f_AccessSecret order.
			db.user_name = c.getString(0);
			db.key = c.getString(1);
			db.secret = c.getString(2);
			
	        mApi.getSession().setAccessTokenPair(new AccessTokenPair(db.key, db.secret));
			
			try {
				// If the quota request throws, the exception is printed and db.quota stays as
				// DropBoxData leaves it, but the entry is still added to the list.
				db.quota = readableFileSize(mApi.accountInfo().quota);
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			
			if(MCamView.Debug_only){ 
			Log.i(_TAG, "+++++ db user name"+db.user_name);			
			Log.i(_TAG, "+++++  quota "+db.quota);
			}
   
			DropBoxDataArray.add(db);
		}
	}

	
	
	/**
	 * Inserts one account row and reports the result with a toast or dialog; returns true only
	 * when the helper returns a non-negative row id. The cursor over all rows is opened before the
	 * insert so that, when insertOrThrow throws SQLException, the handler can search it for a
	 * stored row with the same user name and show that name.
	 */
	private static boolean AddAccount2DB(Context context, DropBoxData db_now) {
		long rowid;
		
		String values[] = new String[] {db_now.user_name, db_now.key, db_now.secret};

		String [] f = new String [] {"*"};
		Cursor c = DBdbHelper.select(dropboxtables[0], f, null, null, null, null, null);


		try {
			rowid = DBdbHelper.insertOrThrow(dropboxtables[0], accountEntryFieldsInDB, values);
		} catch (SQLException ex) {
			Log.e(_TAG, "Exception, "+ex.toString());

			// The insert failed, so look for the user name that is already stored
			String dbaccount_e = db_now.user_name;
			String add_account_already_exists_name = null;
			 // Keeps the last matching name; if none matches, the dialog shows "(null)".
			 while (c.moveToNext()) {
					String select_UserName = c.getString(0);
					if(dbaccount_e.equals(select_UserName)){
					add_account_already_exists_name = select_UserName;
					}
				if (MCamView.Debug_only) {
				Log.i(_TAG, "select_camID ==" + select_UserName);
				}
			 }
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setMessage(context.getText(R.string.addcam_camid_already_exists) + "(" + add_account_already_exists_name + ")");
			ab.setCancelable(false);
			ab.setPositiveButton(R.string.ok, null);
			AlertDialog alert = ab.create();
			alert.show();
			
			return false;
		}
		if (0 > rowid) {
			Log.e(_TAG, "addDropBox2DB, insert failed");
			Toast.makeText(context, R.string.addcam_add_camera_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
		else {
			Toast.makeText(context, R.string.addcam_add_camera_success, Toast.LENGTH_SHORT).show();
			return true;
		}
			
	}

	
	/**
	 * Deletes every row whose f_UserName equals user. row_affected stays -1 only if delete threw,
	 * so the three branches separate success (one or more rows), an exception, and no matching
	 * row.
	 */
	private boolean deleteUserNameFromDB(String user) {
		Log.i(_TAG, "user "+user);
        
		int row_affected = -1;
		
		String [] whereValue = new String[] {user};
		
		try {
			row_affected = DBdbHelper.delete(DropBoxStart.dropboxtables[0], "f_UserName=?", whereValue);
		} catch (SQLException e) {
				Log.e(_TAG, e.toString());
		}

		if (1 <= row_affected) {
		
			Toast.makeText(this, R.string.delete_dropbox_account_success, Toast.LENGTH_SHORT).show();
			return true;
		}
		else if (row_affected < 0) {
			Toast.makeText(this, R.string.delete_dropbox_account_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
		else {
			Log.e(_TAG, "What? No row has been deleted!");
			Toast.makeText(this, "What? No row has been deleted!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Formats a byte count with 1024-based units, picking the unit from the base-1024 logarithm.
	 * For example 1536 gives log10(1536)/log10(1024) ≈ 1.06, so unit group 1, and 1536/1024 = 1.5
	 * prints as "1.5 KB"; 500 gives group 0 and "500 B". Zero or negative sizes return "0".
	 */
	public static  String readableFileSize(long size) {
	    if(size <= 0)
	    	return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}  
	int db_size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    // The theme is set before super.onCreate and setContentView so the inflated views pick it
	    // up.
	    this.setTheme(android.R.style.Theme_Light_NoTitleBar);
	    // A new list is created on every onCreate, so accounts loaded by an earlier instance are
	    // not listed twice.
	    DropBoxDataArray = new ArrayList<DropBoxData>();		
		
	    ControlProcess.getInstance().addActivity(this);
	    
		DBdbHelper = new DropBoxSQLiteOpenHelper(this, DROPBOXDATABASE_FILE_NAME, null, version, dropboxtables, dropboxfieldNames, dropboxfieldTypes);
		
		// Gives mApi a session even when the table is empty, because onResume dereferences it
		// unconditionally.
		AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<AndroidAuthSession>(session);

		
         // Runs before the adapter is attached, so the list's first getCount already sees every
         // loaded account.
         loadDropBoxListFromDB2Array();
	     
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dropbox_list_tab);
	        
            // For handling crash log
            if (!SplashScreen.disable_chash_handle)
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	        
	 	   create_account = (Button) findViewById(R.id.create_button);

	 	  // Marks that the user asked to link an account, then starts the login flow; storing the
	 	  // account happens later in onResume. Each accountInfo() call is a separate request, and
	 	  // a DropboxException from any of them is only printed.
	 	  create_account.setOnClickListener(new View.OnClickListener(){
	 		  	 @Override
		    	 public void onClick(View v) {
		    		 	
	 		    	create_account_click = true;
	 		    	
		    	 	mApi = AccountLogin();
			    	 	mApi.getSession().getAccessTokenPair();
			    	 	
			    	 	try {
							Log.i(_TAG, String.format(
							        "display name = %s , quota = %s , quota normal = %s , quota share = %s , referralLink = %s ",							        
							        mApi.accountInfo().displayName.toString(),
									readableFileSize(mApi.accountInfo().quota),	
									readableFileSize(mApi.accountInfo().quotaNormal),
									String.valueOf(mApi.accountInfo().quotaShared),
									mApi.accountInfo().referralLink.toString()));
						} catch (DropboxException e) {
							e.printStackTrace();
						}
		    	 	
		    	 }
		    	});
	  	 	  		  
		  dropboxListView = (ListView)findViewById(R.id.drop_list);
		  
		  eadapter = new EfficientAdapter(this);
		  dropboxListView.setAdapter(eadapter);

}
	
	
	/**
	 * authenticationSuccessful is true when the user comes back from the SDK login;
	 * finishAuthentication must run first so getAccessTokenPair returns the new token.
	 */
	@Override
	protected void onResume() {
		Boolean add_account = false;
		if (mApi.getSession().authenticationSuccessful()) {
			try {
				
				// Snapshot of the list size before anything is added. With an empty list the
				// account is stored without checking create_account_click; otherwise it is stored
				// only if no listed name equals it and the button was pressed. For example, with
				// [alice] listed, linking bob after a button press stores bob, while linking alice
				// again stores nothing.
				int db_size = DropBoxDataArray.size();
				
				mApi.getSession().finishAuthentication();
				AccessTokenPair oauth1AccessToken = mApi.getSession().getAccessTokenPair();
				if (null != oauth1AccessToken) {
					DropBoxData db = new DropBoxData();
					db.user_name  = mApi.accountInfo().displayName;
					db.key = oauth1AccessToken.key;
					db.secret = oauth1AccessToken.secret;
					db.quota = readableFileSize(mApi.accountInfo().quota);
					db.quota_normal = readableFileSize(mApi.accountInfo().quotaNormal);
					
                    Log.i(_TAG, String.format("user_name = %s , quota = %s , quota_normal = %s", 
    						db.user_name, db.quota, db.quota_normal));
										                  
                    if(db_size == 0){
                    	
                    	if(AddAccount2DB(this, db)){
    		    		    DropBoxDataArray.add(db);
    		    		    eadapter.notifyDataSetChanged();
    		    			}
                     }
                    
					else if(db_size > 0){
						// add_account becomes true when no stored name equals the new one.
						add_account = true;
						for(int check=0; check<db_size; check++){
							
							String username = DropBoxDataArray.get(check).user_name;
							
							if(username.equals(db.user_name)){
								
								add_account = false;
							}
						}
					
					}

			        if(add_account && create_account_click){

		    		if(AddAccount2DB(this, db)){
			    		 DropBoxDataArray.add(db);
	 		    		 eadapter.notifyDataSetChanged();
	 	    			}
		    		
					}
	
				} else {
					// No token pair came back from the login, so the user sees an error dialog and
					// nothing is stored.
					MsgDialog md = new MsgDialog(this, R.string.error);
					md.Show();
				}
			}
			
	        catch (IllegalStateException e) {
				Log.i("DbAuthLog", "Error authenticating", e);
	        }catch (DropboxException e) {
				e.printStackTrace();
			}			
		
		}

								
	   // Returning from the folder list: dismiss the loading dialog shown when the row was opened,
	   // and drop anything still queued on the shared handler.
	   if(SeleteDropboxOrLocalplayback.progressBar1 != null && SeleteDropboxOrLocalplayback.progressBar1.isShowing()){
	   SeleteDropboxOrLocalplayback.progressBar1.dismiss();
	   SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
	   
	  }
		super.onResume();
		Log.d("DropBoxStart", "onResume");
	}
	
	
	@Override
	protected void onDestroy() {
		
       if (SeleteDropboxOrLocalplayback.progressBar1 != null)
       SeleteDropboxOrLocalplayback.progressBar1.dismiss();
       SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
		// Closed after super.onDestroy; the static helper is recreated by the next onCreate.
		DBdbHelper.close();
		
		Log.d("DropBoxStart", "onDestroy");
	}
	
	@Override 
	public void onBackPressed () {
		if (SeleteDropboxOrLocalplayback.progressBar1 != null)
		SeleteDropboxOrLocalplayback.progressBar1.dismiss();
		SeleteDropboxOrLocalplayback.handler.removeCallbacksAndMessages(null);
		DBdbHelper.close();
		super.onBackPressed();
		
		Log.i("DropBoxStart", "onBackPressed");
    }
	
	    /**
	     * Name of the row last clicked; the delete dialog's OK button reads it when the user
	     * confirms.
	     */
	    String userString;
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("DropBoxStart", "onItemClick");
		}
		
		DropBoxData pd;

	private void Send_playback_Data(byte[] data) {
		DatagramSocket send_playback_sock = null;
		int serverPort = 6000;
		int pkt_len = 1 + data.length;

		// Copy the data and terminate it with a 0 byte
		byte[] msg = new byte[pkt_len];
		int j = 0;
		for (int i = 0; i < data.length; j++, i++)
			msg[j] = data[i];
		msg[j] = 0x0;

		try {
			send_playback_sock = new DatagramSocket();
		} catch (SocketException se) {
			Log.e(_TAG, "SocketException = " + se.toString());
		}
		if (send_playback_sock == null) {
			Log.e(_TAG, "send_audio_sock error");
		} else {
			InetAddress local = null;
			try {
				local = InetAddress.getByName("127.0.0.1");
			} catch (UnknownHostException uhe) {
				Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
			}

			DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
			try {
				send_playback_sock.send(p);
			} catch (IOException ie) {
				Log.e(_TAG, "IOException, ie = " + ie.toString());
			}
		}
	}

	    
	    /**
	     * Reads the static DropBoxDataArray directly instead of keeping its own copy, so every
	     * change to that list must be followed by notifyDataSetChanged on eadapter.
	     */
	    private class EfficientAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;

	        public EfficientAdapter(Context context) {
	            // Cache the LayoutInflate to avoid asking for a new one each time.
	            mInflater = LayoutInflater.from(context);
	        }

	        /**
	         * The number of items in the list is the number of stored accounts.
	         *
	         * @see android.widget.ListAdapter#getCount()
	         */
	        @Override
	        public int getCount() {
	            return (DropBoxDataArray == null) ? 0 : DropBoxDataArray.size();
	    
	        }

	        /**
	         * Returns the index itself as the item.
	         *
	         * @see android.widget.ListAdapter#getItem(int)
	         */
	        @Override
	        public Object getItem(int position) {
	            // Returns the boxed position, not the DropBoxData; the row's account is reached
	            // through ViewHolder.db instead.
	            return position;
	        }

	        /**
	         * Use the array index as a unique id.
	         *
	         * @see android.widget.ListAdapter#getItemId(int)
	         */
	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        /**
	         * Make a view to hold each row.
	         *
	         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	         */
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A ViewHolder keeps references to children views to avoid unneccessary calls
	            // to findViewById() on each row.
	            ViewHolder holder;
	            
	            // With an empty list or a position past the end, convertView is returned unchanged
	            // and unbound, which may be null.
	            int DroplistDataArray_count = DropBoxDataArray.size();
	            
	            if (DroplistDataArray_count > 0) {

					if (position >= DroplistDataArray_count) {
						Log.e(_TAG, "getView, position = " + position + ", camDataArray_count = " + DroplistDataArray_count);
					} 
					else {
		            
	            // When convertView is not null, we can reuse it directly, there is no need
	            // to re-inflate it. We only inflate a new View when the convertView supplied
	            // by ListView is null.
		            if (convertView == null) {
		            	// A new row gets its holder, context-menu registration and one shared
		            	// click listener on the row and each of its three children, all set only
		            	// once per inflated view.
		            	convertView = mInflater.inflate(R.layout.dropbox_list_layout, null);
		            	
		            	registerForContextMenu(convertView);
		            	convertView.setClickable(true);
		            	// Creates a ViewHolder and store references to the children views
		                // we want to bind data to.
		                holder = new ViewHolder();
		                
		                holder.userName = (TextView)convertView.findViewById(R.id.userName);
		                holder.userName.setSelected(true);
		                registerForContextMenu(holder.userName);
		                holder.quota_normal = (TextView) convertView.findViewById(R.id.quota_status);
		               
		                registerForContextMenu(holder.quota_normal);
		             
		                holder.forward_arrow = (ImageView) convertView.findViewById(R.id.forwardArrow);
		               
		                registerForContextMenu(holder.forward_arrow);
		               
		                // The listener ignores its position and finds the account through the
		                // clicked view's row and tag at click time, so recycled rows still act on
		                // the account bound most recently.
		                OnItemClickListener oitc = new OnItemClickListener(position);
		                holder.userName.setOnClickListener(oitc);
		                holder.quota_normal.setOnClickListener(oitc);
		                holder.forward_arrow.setOnClickListener(oitc);
		                convertView.setOnClickListener(oitc);
		                
		                convertView.setTag(holder);
		                
		                
		            } else {
		            	// Get the ViewHolder back to get fast access to the TextViews
		                // and the ImageView.
		            	holder = (ViewHolder) convertView.getTag();
		            	// A recycled row gets its white background and arrow image back before new
		            	// data is bound.
		            	convertView.setBackgroundColor(getResources().getColor(R.color.white));
		            	holder.forward_arrow.setImageResource(R.drawable.ic_forward_arrow);
		            	
		            }

		            // Bind the data efficiently with the holder.
		            DropBoxData db = DropBoxDataArray.get(position);
		            
		            holder.userName.setText(db.user_name);
		            
		            holder.quota_normal.setText(db.quota);

		            // Rebound on every getView so the click handlers read the account this row
		            // shows now.
		            holder.db = db;
	            }
	        }
	            
	            return convertView;
	        }

	        private class OnItemClickListener implements View.OnClickListener {

				OnItemClickListener(int position) {
				}
			
			@Override
			public void onClick(View view) {
				Log.i(_TAG, "Dana: onClick");
				// Measured once, as the top of the window's visible frame, and kept in the static
				// field for later clicks.
				if (statusBarHeight < 0) {
					Rect rect = new Rect();
			        Window win = getWindow();
			        win.getDecorView().getWindowVisibleDisplayFrame(rect);
			        statusBarHeight = rect.top;
				}
				
				
				int id = view.getId();
				DropBoxListLayout cll = null;
				
				// A click on the row layout itself uses that view; a click on a child uses its
				// parent, which relies on the name, quota and arrow views being direct children of
				// the DropBoxListLayout.
				if (R.id.dropboxListLayout == id) {
					Log.i(_TAG, "Rx CameraListLayout click");
					cll = (DropBoxListLayout)view;
				}
				else {
					cll = (DropBoxListLayout)view.getParent();
				}
				if (null != cll) {
					TextView tv = (TextView)cll.findViewById(R.id.userName);
					userString = tv.getText().toString(); 
					Log.i(_TAG, "onClick, camName = " + tv.getText().toString());
				}
				
				Log.i(_TAG, "id = " + id);			
				// The holder stored with setTag when the row was inflated; both branches below use
				// its db.
				ViewHolder holder = (ViewHolder)cll.getTag();
				
				// The arrow asks for confirmation; OK first deletes the rows with the clicked name
				// from the table, then removes that DropBoxData object from the list and refreshes
				// it, and any exception is only logged.
				if (R.id.forwardArrow == id ) {	
					
					AlertDialog.Builder ab = new AlertDialog.Builder(DropBoxStart.this);
					ab.setMessage(R.string.delete_dropbox_account);
					ab.setCancelable(false);
					 
					ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
		                public void onClick(DialogInterface dialog, int id) {
		                	try {
		                		deleteUserNameFromDB(userString);
				                DropBoxDataArray.remove(holder.db);
				                eadapter.notifyDataSetChanged();
		                	} catch (Exception e) {
		                		Log.e(_TAG, e.toString());
		                	}
		                }
		            });
		            ab.setNegativeButton(R.string.no, null);
		            
		            AlertDialog alert = ab.create();
		            alert.show();
					
					Log.i(_TAG, "got forwardArrow click userString"+userString);
					}
				else {
				// The new thread only posts to SeleteDropboxOrLocalplayback.handler, so the dialog
				// and startActivity run on the thread that owns that handler's looper.
				new Thread() {
					@Override
					public void run() {
					SeleteDropboxOrLocalplayback.handler.post(new Runnable() {
						@Override
						public void run() {
							
							// Cleared so that a later onResume does not store a newly linked
							// account unless the create button is pressed again.
							create_account_click = false;
					 		SeleteDropboxOrLocalplayback.progressBar1 = ProgressDialog.show(
					 				DropBoxStart.this, getString(R.string.wait),
									getString(R.string.Loading), true);
									
							Intent _intent = new Intent();
							Bundle _bundle = new Bundle();
							// The account goes to DropBoxFolderList as a Serializable extra under
							// the key "DropBoxData".
							_bundle.putSerializable("DropBoxData", holder.db);
							_intent.putExtras(_bundle);
							_intent.setClass(DropBoxStart.this, DropBoxFolderList.class);
							startActivity(_intent);
			                
			             }
						});
					}
				}.start();
			
					
			}

			}

			}
	    }
	    
	    // Keeps references to the views of one list row and the account it shows.
	    static class ViewHolder {
	        TextView userName;
	        TextView quota_normal;
	        ImageView forward_arrow;
	        DropBoxData db;
	    }
		
	}
