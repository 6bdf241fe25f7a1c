/*
 * Activity that collects a camera's display name, nine-character ID and password, either to add a
 * new camera or to edit one passed in as a serialized CameraData under the "CameraData" extra.
 * onCreate fills the form from that record, hides the streaming-type toggle for a fixed list of
 * model IDs, and wires the QR, OK and Cancel buttons. OK validates the fields and writes them,
 * with the toggle states, back into the same CameraData. When the ID is new or changed it also
 * creates a per-camera folder in the app's file area, then returns the record with RESULT_OK. A
 * scanned ID comes back through onActivityResult and is copied into the form.
 */
package com.obvivio.lorexping;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cydenex.utility.Directory;
import com.cydenex.utility.MsgDialog;
import com.cydenex.utility.OtherSettingsAdminLogData;

import java.io.File;

public class IdPasswordSettings extends Activity
{
	private static final String  _TAG = "mCamView-IdPasswordSettings";	
	Intent intent;	 
    Bundle bundle;
	CameraData cd;
	/**
	 * Set once an existing CameraData has been loaded; OK then compares the typed ID against
	 * old_camid to decide whether the camera's folder must be replaced.
	 */
	boolean edit_entry = false;
	EditText camID_et;
	EditText camName_et;
	ToggleButton streamingType_btn;	
	ToggleButton dynamicIconUpdate_btn;
	String old_camid = null;
	/**
	 * Carried over from the incoming record and written back unchanged on OK; stays -1 for a new
	 * camera.
	 */
	int suport_SD = -1;
	/**
	 * True when at least one device camera faces back; checked before the scanner is launched.
	 */
	boolean support_qr_code = false;
	String c2dm_registerid;
	/**
	 * Saved admin credentials copied from the incoming record; OK writes them back only while the
	 * save-account toggle is on, otherwise both are cleared to null.
	 */
	String cam_save_account;
	String cam_save_pw;
	OtherSettingsAdminLogData  osald;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ControlProcess.getInstance().addActivity(this);
		setContentView(R.layout.id_password_settings);
		
		if(SplashScreen.disable_chash_handle != true)
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		//Check is support QR code
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		// Becomes true as soon as one back-facing camera is seen; with zero cameras the loop does
		// not run and QR scanning is refused.
		for (int i = 0; i < numberOfCameras; i++) 
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
				support_qr_code = true;

		}
		final EditText nameET = (EditText)findViewById(R.id.cameraName_editText);
		nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
		
         @Override
         public void onFocusChange(View v, boolean hasFocus) 
         {
             if (hasFocus) 
             {
                 // Forces the soft keyboard open whenever the name field gains focus, including
                 // through the requestFocus call just below.
                 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
             }
         }
		
		});
		// Shared by the OK and Cancel handlers to hide the keyboard before the activity closes.
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		nameET.requestFocus();			
		
		intent = getIntent();
	    bundle = intent.getExtras();
			
		final ToggleButton save_account_tb = (ToggleButton)findViewById(R.id.sava_admin_account_tb);
		// These local finals shadow the fields of the same names, and the click handlers read the
		// locals.
		final ToggleButton streamingType_btn = (ToggleButton)findViewById(R.id.streamingTypeBtn_idPasswd);
		final ToggleButton dynamicIconUpdate_btn = (ToggleButton)findViewById(R.id.dynamicIconUpdateBtn_idPasswd);
			
		TextView stream = (TextView)findViewById(R.id.streamingType_idPasswd);
		stream.setSelected(true); //Set the textview always focus on flashing from right to left
		TextView save_account = (TextView)findViewById(R.id.sava_admin_account);
		save_account.setSelected(true); //Set the textview always focus on flashing from right to left

		TextView dynamic = (TextView)findViewById(R.id.dynamicIconUpdate_idPasswd);
		dynamic.setSelected(true); //Set the textview always focus on flashing from right to left
			
		// A bundle means edit mode: the passed record is reused and later returned, so any
		// CameraData fields this screen does not touch keep their values.
		if (bundle != null)
		{
			cd = (CameraData) bundle.getSerializable("CameraData");
			suport_SD = cd.support_sdCard;
			cam_save_account = cd.save_account;	
			cam_save_pw =cd.save_password;
			if(MCamView.Debug_only)
				Log.i(_TAG,"get save account ===" + cd.save_account);	
			
			if (cd != null)
			{
				TextView title = (TextView)findViewById(R.id.textView1);
				title.setText(R.string.conmenu_edit_camid_password);
				
				nameET.setText(cd.name);
								
				EditText ed = (EditText)findViewById(R.id.camId_editText);
				// The ID before editing, kept so OK can detect a rename.
				old_camid = cd.camId;
				ed.setText(old_camid);			
				
				ed = (EditText)findViewById(R.id.password_editText);
				ed.setText(cd.password);
				
				if(MCamView.Debug_only) Log.d("ippassword == ", "ippassword ==%d "+ cd.model_id);
				
				// Cameras with these model IDs get no choice of streaming type, so the toggle and
				// its label are hidden; OK forces streamingType to 0 for the same list.
				if(cd.model_id == 101 || cd.model_id ==102 || cd.model_id == 26 || cd.model_id ==26 || cd.model_id ==25 || 
						cd.model_id == 24 || cd.model_id ==23 || cd.model_id == 132 || cd.model_id ==131 || cd.model_id ==142 ||
						cd.model_id ==141 ||cd.model_id == 111 || cd.model_id ==112 ||cd.model_id == 121 ||cd.model_id == 110)
				{
					
				
					streamingType_btn.setVisibility(View.GONE);
					stream.setVisibility(View.GONE);
				}
				else
				{
					// A checked toggle means streamingType 0 and unchecked means any other value;
					// OK maps it back as checked to 0 and unchecked to 1.
					if(cd.streamingType == 0)
						streamingType_btn.setChecked(true);
					else
						streamingType_btn.setChecked(false);
				}
					
				// updateIcon and save_admin are stored as 1 or 0; any value other than 1 shows as
				// off.
				if (1 == cd.updateIcon)
					dynamicIconUpdate_btn.setChecked(true);
				else
					dynamicIconUpdate_btn.setChecked(false);
				
				if (1 == cd.save_admin)
					save_account_tb.setChecked(true);
				else
					save_account_tb.setChecked(false);				
				
				edit_entry = true;
			}				
		}
		else 
		{				
			//Create new camera data
        	cd = new CameraData();
		}
		
		ImageView QR = (ImageView)findViewById(R.id.qr_code_bt); 
		// The scan button is shown only when this SplashScreen flag is set; otherwise it is
		// invisible but still takes its space in the layout.
		if(true == SplashScreen.is_LorexPing)
			QR.setVisibility(View.VISIBLE);
		else
			QR.setVisibility(View.INVISIBLE);
		//Enter to QR code view.
		QR.setOnClickListener(new View.OnClickListener() 
		{  
             @Override  
             public void onClick(View v) 
             {  
				String packageName = getApplicationContext().getPackageName();
				if(MCamView.Debug_remote_logger){ Log2Remote.Send( _TAG +"add camera when used QR code scan! support_qr_code" + support_qr_code +"packageName =   " + packageName); }
				if (true == support_qr_code) 
				{
					Intent intent = new Intent();
					intent.setClass(IdPasswordSettings.this, CameraTestActivity.class);
					// Request code 0 is what onActivityResult matches in order to read the scanned
					// ID.
					startActivityForResult(intent, 0);
				} else {
					MsgDialog md = new MsgDialog(IdPasswordSettings.this, R.string.not_support_qr);
					md.Show();
				}
  
             }  
        }); 
				
		Button ok_btn = (Button)findViewById(R.id.ok_idPasswd);
		ok_btn.setOnClickListener(new View.OnClickListener() 
		{  
	         @Override  
	         public void onClick(View v) {  	
	        	final EditText camName_et = (EditText)findViewById(R.id.cameraName_editText);
	        	// Checks run in the order name, ID, password; the first failure shows a dialog and
	        	// leaves the form open with nothing written to cd.
	        	if (camName_et.getText().length() <= 0)
	        	{
					MsgDialog md = new MsgDialog(IdPasswordSettings.this, R.string.cameraName_cannot_be_null);
					md.Show();
	        		return;
	        	}	  
	        	imm.hideSoftInputFromWindow(camName_et.getWindowToken(), 0);	
	        	final EditText camID_et = (EditText)findViewById(R.id.camId_editText);
	        	// Only the length is checked here: exactly 9 characters are needed, so "12345678"
	        	// with 8 is refused.
	        	if (9 != camID_et.getText().length())
	        	{
	        		MsgDialog md = new MsgDialog(IdPasswordSettings.this, R.string.camId_must_be_9_digits_long_numeric_value);
	        		md.Show();
	        		return;
	        	}
				imm.hideSoftInputFromWindow(camID_et.getWindowToken(), 0);
				
				EditText camPasswd_et = (EditText)findViewById(R.id.password_editText);
	    		if(camPasswd_et.getText().length() <= 0)
	    		{
	    			MsgDialog md = new MsgDialog(IdPasswordSettings.this, R.string.password_cannot_be_null);
	    			md.Show();
	    			return;
	    		}
				imm.hideSoftInputFromWindow(camPasswd_et.getWindowToken(), 0);

				boolean create_folder = false;
				cd.name = camName_et.getText().toString();
				cd.camId = camID_et.getText().toString();
				cd.password = camPasswd_et.getText().toString();				
				// Attach the current push registration ID when one exists; when it is null the
				// record keeps whatever registerId it already had.
				c2dm_registerid = MCamView.registrationId;

				if (c2dm_registerid != null){
					cd.registerId = c2dm_registerid;
					Log.i(_TAG,"id add_ c2dm_registerid ==" +c2dm_registerid);}
				else
					Log.i(_TAG,"registerid is null");				
				
				if(MCamView.Debug_only)
					Log.i(_TAG,"get push_event ===" + cd.push_event);					

				//These models use a fixed streaming type
				if(cd.model_id == 101 || cd.model_id ==102 || cd.model_id == 26 || cd.model_id ==26 || cd.model_id ==25 || 
						cd.model_id == 24 || cd.model_id ==23 || cd.model_id == 132 || cd.model_id ==131 || cd.model_id ==142 ||
						cd.model_id ==141 ||cd.model_id == 111 || cd.model_id ==112 ||cd.model_id == 121 ||cd.model_id == 110)
				{
					cd.streamingType = 0;
					 
				}
				else
				{
					// Inverse of the mapping used to show the toggle: checked gives 0, unchecked
					// gives 1.
					cd.streamingType = streamingType_btn.isChecked() ? 0 : 1;
				}
				
				cd.updateIcon = dynamicIconUpdate_btn.isChecked() ? 1 : 0;

				cd.support_sdCard = suport_SD;

				// The credentials come from the incoming record, not from this form, so for a new
				// camera they are null even when the toggle is on.
				if (save_account_tb.isChecked())
				{ 
					cd.save_admin = 1;
					cd.save_account = cam_save_account;
					cd.save_password = cam_save_pw;
					if(MCamView.Debug_only)
						Log.i(_TAG,"cd.save_admin === " + cd.save_admin);

					if(MCamView.Debug_only)
						Log.i(_TAG,"cd.save_account === " + cd.save_account);
				}
				else
				{
					cd.save_admin = 0;
					cd.save_account = null;
					cd.save_password = null;
				}
				if (edit_entry)
				{
					// On an ID change the folder named after the old ID is removed and a new one
					// is made under the new ID; if the ID is unchanged, cd.path keeps its old
					// value.
					if(!old_camid.equals(cd.camId))
					{
						Directory.remove(getFileStreamPath(old_camid));
						create_folder = true;
					}						
				}
				else
					create_folder = true;		
				
				if (create_folder)
				{
					// getFileStreamPath resolves the ID inside the app's private files directory;
					// for example, ID 123456789 gives a folder named 123456789 there, and its full
					// path is stored in cd.path.
					File dir = getFileStreamPath(cd.camId);
					cd.path = dir.toString();
					dir.mkdir();					
				}					
						
				// The updated record goes back in a fresh bundle on the same intent that started
				// this activity, under the same "CameraData" key.
				bundle = new Bundle();
				bundle.putSerializable("CameraData", cd);					
				intent.putExtras(bundle);		
				setResult(RESULT_OK, intent);
				finish();					
	         } 
		});
		
		Button cancel_btn = (Button)findViewById(R.id.cancel_idPasswd);
		cancel_btn.setSelected(true); //Set the button always focus on flashing from right to left
		cancel_btn.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) {
				EditText camName_et = (EditText)findViewById(R.id.cameraName_editText);
				imm.hideSoftInputFromWindow(camName_et.getWindowToken(), 0);
				EditText	camID_et = (EditText)findViewById(R.id.camId_editText);
				imm.hideSoftInputFromWindow(camID_et.getWindowToken(), 0);
				EditText camPasswd_et = (EditText)findViewById(R.id.password_editText);
				imm.hideSoftInputFromWindow(camPasswd_et.getWindowToken(), 0);				
				// Cancel returns the original intent untouched, so the caller gets no changed
				// data.
				setResult(RESULT_CANCELED, intent);
				finish();
			} 
		});
	}
	//Add qr code scan result get(camID) to EditText
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(MCamView.Debug_remote_logger){ Log2Remote.Send( _TAG +"QR code scan after! requestCode " + requestCode); }
		if(requestCode == 0)
		{
			if(data != null )
			{
				Bundle bundle = data.getExtras();	
		
				if (bundle != null)
				{
					// The scanner returns the ID as the "camID" extra.
					String camID_scan = bundle.getString("camID");
					int contents_len = camID_scan.length();
					camName_et = (EditText)findViewById(R.id.cameraName_editText);
	        		camID_et = (EditText)findViewById(R.id.camId_editText);
					// A 9-character result fills the ID field, and also the name field if that is
					// still empty; any other length leaves both fields alone and shows a toast.
					if (9 == contents_len)
					{
						if (camName_et.getText().length() <= 0)
		        			camName_et.setText(camID_scan);
						camID_et.setText(camID_scan);
					}
					else
					   Toast.makeText(this, R.string.camId_must_be_9_digits_long_numeric_value, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	  
   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);

      // Both orientations make the button row visible, so rotating never leaves it hidden.
      if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
      {  // Landscape 	   
    	  LinearLayout buttonlayout =(LinearLayout)findViewById(R.id.buttonlayout);
    	  buttonlayout.setVisibility(View.VISIBLE);
      }
      else
      {  // Portrait
    	  LinearLayout buttonlayout =(LinearLayout)findViewById(R.id.buttonlayout);
    	  buttonlayout.setVisibility(View.VISIBLE);
      }
   }
}
