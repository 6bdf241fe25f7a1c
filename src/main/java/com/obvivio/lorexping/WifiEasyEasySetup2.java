/*
 * Shows the phone's current Wi-Fi SSID in a password dialog and starts WifiEasyEasySetup3 with the
 * SSID and password joined into one string. get_wifi_ssid sets SSID_wifi. Next refuses to open the
 * dialog while SSID_wifi is null, and the dialog reads it both when built and when OK is pressed.
 * The Back button and the hardware back key both end the page.
 */
package com.obvivio.lorexping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydenex.utility.MsgDialog;

/**
 * Setup page that sends the SSID and password with no random or address prefix. The SSID is read
 * when the page is created and again each time Next is pressed.
 */
public class WifiEasyEasySetup2 extends Activity{
	
	static final String _TAG = "mCamView-WifiEasyEasySetup1";
	private static final int wifi_set_dialog = 0;
	/**
	 * Raw SSID from WifiInfo, or null when unknown; it is the state shared by the Next handler,
	 * the dialog and get_wifi_ssid.
	 */
	String SSID_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_easy_setup_2);
        
        ControlProcess.getInstance().addActivity(WifiEasyEasySetup2.this);
        
        if (SplashScreen.disable_chash_handle == false) 
        {
        	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(WifiEasyEasySetup2.this));
        }
        
        get_wifi_ssid();
        
		Button next = (Button)findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener(){
	
			public void onClick(View v) 
			{
				get_wifi_ssid();
				// The user is told to enable Wi-Fi and no dialog opens.
				if (SSID_wifi == null)
				{
					MsgDialog md = new MsgDialog( WifiEasyEasySetup2.this, R.string.error, R.string.make_sure_enable_wifi, false, R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
												
						}});
					md.Show();
				}
				else
				{
					// Built again each time, so that it shows the SSID just read.
					removeDialog(wifi_set_dialog);
					showDialog(wifi_set_dialog);
				}
				
			}
		 });
		
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
	
			public void onClick(View v) 
			{
				finish();
			}
		 });
    }

    /**
     * Builds the password dialog for wifi_set_dialog and returns null for any other id; because
     * the Next handler removes the dialog first, this runs on every show.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case wifi_set_dialog:
	        	 LayoutInflater factory = LayoutInflater.from(WifiEasyEasySetup2.this);
		         final View textEntryView = factory.inflate(R.layout.wifi_info_dialog, null);
		         final TextView SSID = (TextView)textEntryView.findViewById(R.id.SSID);
		         final EditText wifi_pw = (EditText) textEntryView.findViewById(R.id.password_edit);
		         final CheckBox show_pw = (CheckBox) textEntryView.findViewById(R.id.show_pw_checkBox);
		         SSID.setText(SSID_wifi);
		         
		         show_pw.setOnClickListener(new View.OnClickListener() {
		             public void onClick(View v) {
		                 // Checked shows the password as plain text by dropping the
		                 // transformation; unchecked masks it again.
		                 if (show_pw.isChecked()) {
		                	if (wifi_pw.getText().toString() != null)
		                		wifi_pw.setTransformationMethod(null);
		                 }else{
		                	 if (wifi_pw.getText().toString() != null)
		                		 wifi_pw.setTransformationMethod(new PasswordTransformationMethod());
		                 }
		             }
		         });
		         
		         dialog = new AlertDialog.Builder(WifiEasyEasySetup2.this)
		         .setTitle(R.string.authentication)
		         .setView(textEntryView)
		         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		            	 String wifi_pw_value = wifi_pw.getText().toString();
		            	 // Format is SSID, separator &!^~, then password; e.g. Cafe with password
		            	 // pw gives Cafe&!^~pw, and an empty password leaves the string ending in
		            	 // the separator.
		            	 String ssid_and_pw = SSID_wifi + "&!^~"+ wifi_pw_value;
					     if (MCamView.Debug_only)
					     	Log.i(_TAG,"ssid + pw =" + SSID_wifi + "&!^~****");  
						
					    Intent _intent = new Intent();
						Bundle _bundle = new Bundle();
						_bundle.putString("SSID_wifi", ssid_and_pw);
						_intent.putExtras(_bundle);
						_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						_intent.setClass(WifiEasyEasySetup2.this, WifiEasyEasySetup3.class);
						// Started without a result request, unlike WifiEasyEasySetup1, so nothing
						// comes back to this page.
						startActivity(_intent);
						
						InputMethodManager mgr = (InputMethodManager) WifiEasyEasySetup2.this.getSystemService(INPUT_METHOD_SERVICE); 
					   	mgr.hideSoftInputFromWindow(wifi_pw.getWindowToken(), 0);
		    		   }
		              })
		         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		             // Only hides the keyboard; the button dismisses the dialog, and the next Next
		             // press builds a new one.
		             public void onClick(DialogInterface dialog, int whichButton) {
		            	InputMethodManager mgr = (InputMethodManager) WifiEasyEasySetup2.this.getSystemService(INPUT_METHOD_SERVICE); 
				        mgr.hideSoftInputFromWindow(wifi_pw.getWindowToken(), 0);
		             }
		         })
		         .create();
                 break;

             default:
                 break;
        }
        return dialog;
    }
    
    public void get_wifi_ssid()
    {
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Stored as reported, without stripping quotes. Wi-Fi that is on but not connected reports
		// "<unknown ssid>", which counts as no SSID.
		SSID_wifi = wifiInfo.getSSID();
		if ("<unknown ssid>".equals(SSID_wifi))
			SSID_wifi = null;
    }
    
    @Override
	public void onBackPressed() 
	{
		Log.e(_TAG,"Information-onBackPressed, get BACK key!!!");
		// finish runs before the default handling, which also ends this activity.
		finish();
		super.onBackPressed();
	}
}
