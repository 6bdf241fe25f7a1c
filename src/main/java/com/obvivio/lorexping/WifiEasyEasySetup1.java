/*
 * Collects the Wi-Fi network the phone is connected to and a password typed by the user. It passes
 * them as one encoded string to WifiEasyEasySetup3. When that page returns a CameraData, the
 * camera is added to CameraList and the parent tab host switches to tab 1. The Next button calls
 * get_wifi_ssid, which fills SSID_wifi, ip_addr and wifi_addr, before the password dialog may
 * open, because the dialog's OK handler reads wifi_addr and SSID_wifi. The dialog's SSID label is
 * held in a field so that later get_wifi_ssid calls can refresh it while the dialog is cached.
 */
package com.obvivio.lorexping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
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
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydenex.utility.MsgDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public class WifiEasyEasySetup1 extends Activity
{
	static final String _TAG = "WifiEasyEasySetup1";
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity wifi_page;	
	/**
	 * Id passed to showDialog, onCreateDialog and removeDialog.
	 */
	private static final int wifi_set_dialog = 0;
	String SSID_wifi;
	/**
	 * Two upper-case hex digits made from the top byte of the Wi-Fi IP int by get_wifi_ssid; the
	 * OK handler copies its first two characters into the payload.
	 */
	String wifi_addr;
	CameraData cd;
	Bundle bundle;
	TextView SSID;
	char[] random_char;
	Intent intent;
	boolean dialog_show = false;
	/**
	 * It is -1 until get_wifi_ssid runs, then 0 to 255, where 0 means no address and keeps the
	 * dialog from opening.
	 */
	int ip_addr = -1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_easy_setup_all);
        
		ControlProcess.getInstance().addActivity(WifiEasyEasySetup1.this);
		
        if (SplashScreen.disable_chash_handle == false) 
        {
        	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(WifiEasyEasySetup1.this));
        }
        wifi_page = WifiEasyEasySetup1.this; 
        
        ImageView wifi_1 = (ImageView)findViewById(R.id.img1);
        ImageView wifi_2 = (ImageView)findViewById(R.id.img2);
        ImageView wifi_3 = (ImageView)findViewById(R.id.img3);
        ImageView wifi_4 = (ImageView)findViewById(R.id.img4);
        ImageView wifi_5 = (ImageView)findViewById(R.id.img5);       
        
        if( SplashScreen.is_LorexPing == true )
        {
        	wifi_1.setImageDrawable(getResources().getDrawable(R.drawable.lorex_wifi_1));
			wifi_2.setImageDrawable(getResources().getDrawable(R.drawable.lorex_wifi_2));
			wifi_3.setImageDrawable(getResources().getDrawable(R.drawable.lorex_wifi_3));
			wifi_4.setImageDrawable(getResources().getDrawable(R.drawable.lorex_wifi_4));
			wifi_5.setImageDrawable(getResources().getDrawable(R.drawable.lorex_wifi_5));	
        }

        TextView lorex_tx_title = (TextView)findViewById(R.id.txt_title);
        if( SplashScreen.is_LorexPing == false )
        	lorex_tx_title.setVisibility(View.GONE);
        			
		Button next = (Button)findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener(){
	
			public void onClick(View v) 
			{
				get_wifi_ssid();
				// SSID_wifi is only reassigned when ip_addr is non-zero, so a lost connection can
				// leave an old SSID in place; testing ip_addr == 0 catches that case, and null
				// covers never having had an address.
				if ((SSID_wifi == null)||( ip_addr == 0 ))
				{
					MsgDialog md = new MsgDialog( WifiEasyEasySetup1.this, R.string.error, R.string.device_need_to_connect_wifi, false, R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
												
						}});
					md.Show();
				}
				else
				{
					dialog_show = true;
					showDialog(wifi_set_dialog);
				}
			}
		 });
    	
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case wifi_set_dialog:
	        	 LayoutInflater factory = LayoutInflater.from(WifiEasyEasySetup1.this);
		         final View textEntryView = factory.inflate(R.layout.wifi_info_dialog, null);
		         SSID = (TextView)textEntryView.findViewById(R.id.SSID);
		         final EditText wifi_pw = (EditText) textEntryView.findViewById(R.id.password_edit);
		         final CheckBox show_pw = (CheckBox) textEntryView.findViewById(R.id.show_pw_checkBox);
		         SSID.setText(SSID_wifi);	
		         show_pw.setOnClickListener(new View.OnClickListener() {
		             public void onClick(View v) {
		                 if (show_pw.isChecked()) {
		                	if (wifi_pw.getText().toString() != null)
		                		wifi_pw.setTransformationMethod(null);
		                 }else{
		                	 if (wifi_pw.getText().toString() != null)
		                		 wifi_pw.setTransformationMethod(new PasswordTransformationMethod());
		                 }
		             }
		         });
		         
		         dialog = new AlertDialog.Builder(WifiEasyEasySetup1.this)
		         .setTitle(R.string.key_in_wifi_password)
		         .setView(textEntryView)
		         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		            	 Random ran = new Random();
			        	 // Yields 33 to 125, a printable ASCII character from '!' to '}', used as
			        	 // a one-character random prefix.
			        	 int random_number = ran.nextInt(93)+33;
			        	 random_number = random_number%127;
			        	 if (random_number < 33) 
			        		 random_number +=33;
	    		   		 random_char = Character.toChars(random_number);
	    		   		 char[] wifi_addr_char = wifi_addr.toCharArray();
	    		   		 Log.i(_TAG,String.format("random_char[0] = %c",random_char[0]));
	    		   		 
	    		   		String wifi_pw_value = wifi_pw.getText().toString();
	    		   		// Payload is the random char, the two hex digits of wifi_addr, the SSID,
	    		   		// the separator &!^~, then the password; e.g. '!', "0A", "Home" and "pw"
	    		   		// give !0AHome&!^~pw. wifi_addr always has two characters here because
	    		   		// get_wifi_ssid pads it.
	    		   		String ssid_and_pw = String.format("%c%c%c%s&!^~%s", random_char[0],wifi_addr_char[0],wifi_addr_char[1],SSID_wifi,wifi_pw_value);
					    if (MCamView.Debug_only)
					     	Log.i(_TAG,String.format("ssid and pw = %c%c%c%s&!^~%s", random_char[0],wifi_addr_char[0],wifi_addr_char[1],SSID_wifi,"****"));  
						
					    Intent _intent = new Intent();
						Bundle _bundle = new Bundle();
						_bundle.putString("SSID_wifi", ssid_and_pw);
						_intent.putExtras(_bundle);
						_intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						_intent.setClass(WifiEasyEasySetup1.this, WifiEasyEasySetup3.class);
						// Request code 0 is the one onActivityResult checks for.
						startActivityForResult(_intent, 0);
						
						InputMethodManager mgr = (InputMethodManager) WifiEasyEasySetup1.this.getSystemService(INPUT_METHOD_SERVICE); 
					   	mgr.hideSoftInputFromWindow(wifi_pw.getWindowToken(), 0);
		    	   		// Dropping the cached dialog makes the next showDialog call onCreateDialog
		    	   		// again, so the password field starts empty.
		    	   		removeDialog(wifi_set_dialog);  	   	
		    		   }
		              })
		         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		            	InputMethodManager mgr = (InputMethodManager) WifiEasyEasySetup1.this.getSystemService(INPUT_METHOD_SERVICE); 
				        mgr.hideSoftInputFromWindow(wifi_pw.getWindowToken(), 0);
				        // The dialog is dismissed but stays cached, so the next showDialog reuses
				        // it with the typed password kept; its SSID label is refreshed through the
				        // SSID field by get_wifi_ssid.
				        dialog_show = false;
		             }
		         })
		         .create();
                 break;

             default:
                 break;
        }
        return dialog;
    }  
    
    /**
     * Reads the current connection and sets ip_addr and wifi_addr. When the address is non-zero it
     * also sets SSID_wifi with its quotes removed. It updates the dialog label once the dialog
     * exists.
     */
    public void get_wifi_ssid()
    {
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Finds getWifiApConfiguration among the manager class's declared methods by reflection
		// and only logs the hotspot SSID it returns; nothing found here is stored.
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();   
		for (Method method : wmMethods) 
		{        
			if (method.getName().equals("getWifiApConfiguration")) 
			{        
				try 
				{        
					WifiConfiguration netConfig = (WifiConfiguration) method.invoke(wifiManager);        
					Log.i(_TAG, "get ssid = " + netConfig.SSID);         
				} 
				catch (IllegalArgumentException e) 
				{        
					e.printStackTrace();        
				} 
				catch (IllegalAccessException e) 
				{        
					e.printStackTrace();        
				} 
				catch (InvocationTargetException e) 
				{        
					e.printStackTrace();        
				}        
			}        
		}
		
		int wifi_ip = wifiInfo.getIpAddress();
		// Takes the top byte of the address int; e.g. 0x2501A8C0 gives 0x25, that is 37.
		ip_addr = (wifi_ip>>24)&0xFF;
		// Pads to two hex digits: 200 gives "C8", while 10 gives "A" and then "0A".
		if (ip_addr >= 0x10)
			wifi_addr = Integer.toHexString(ip_addr).toUpperCase();
		else
			wifi_addr = "0"+Integer.toHexString(ip_addr).toUpperCase();
		if (ip_addr !=0)
		{
			SSID_wifi = wifiInfo.getSSID();
			SSID_wifi = SSID_wifi.replace("\"", "");
		}

		if (SSID != null)
		{
			SSID.setText(SSID_wifi);
		}
		
		if (MCamView.Debug_only)
			Log.i(_TAG, String.format("ssid = %s,wifi addr = %s", SSID_wifi, wifi_addr));
    }

    /**
     * Handles WifiEasyEasySetup3's result for request code 0. A null Intent, as when that page
     * finishes without setting a result, changes nothing. The returned CameraData gets an
     * online-status request and camColor 1, and is added to the list.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{   
		if(requestCode == 0)
		{
			if(data != null)
			{	
				Bundle _bundle_1 = data.getExtras();
				CameraData cd = (CameraData)_bundle_1.getSerializable("CameraData");		
				CameraList.sendCheckOneCamIDsOnlineStatusRequst(cd.camId);
				cd.camColor = 1;
				CameraList.wifi_easy_setup_add_camera(WifiEasyEasySetup1.this, cd);
				
				// The parent must be a TabActivity, or this cast throws.
				TabActivity parent = (TabActivity) getParent();
		    	TabHost tabhost = parent.getTabHost();
		    	tabhost.setCurrentTab(1);	
			}
		}

	}
    
    @Override
	protected void onPause() 
	{	
    	Log.e(_TAG, "onPause");
		super.onPause();
	}
    
	@Override
	public void onBackPressed() 
	{
		// Releases the parent MCamView's resources before the default back handling, so the parent
		// must be an MCamView.
		Log.e(_TAG,"onBackPressed, get BACK key!!!");
		((MCamView)this.getParent()).FreeResource();
		super.onBackPressed();
	}
}
