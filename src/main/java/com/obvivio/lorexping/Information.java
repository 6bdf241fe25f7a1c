/*
 * Activity that shows the app version and the current push status text, plus a hidden debug button
 * that sends one-byte UDP broadcasts on port 9999. The version is read from the package manager
 * and cached in a static field, so later instances reuse it unless the lookup returned null.
 * getBroadcastAddress derives the subnet broadcast address from the Wi-Fi DHCP info. Pressing Back
 * asks the parent MCamView activity to free its resources before closing.
 */
package com.obvivio.lorexping;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Information extends Activity
{
	final static String _TAG = "mCamView-Information";
	static String versionNumber = null;
	TextView debug_txt;
	RelativeLayout gen;
	DatagramSocket socket_send;
	DatagramSocket socket_receive;
	int PORT = 9999; 
	DatagramPacket packet;
	String debug_string = "";
	/**
	 * Number of packets sent per debug press; each packet carries its loop index as its single
	 * byte.
	 */
	int brocast_count = 1; 
		
	@Override  
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		ControlProcess.getInstance().addActivity(this);		
		if(SplashScreen.disable_chash_handle != true)
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	
		gen = (RelativeLayout)findViewById(R.id.gen_information_layout);
		if (null == versionNumber)
			versionNumber = getSoftwareVersion();
			
		TextView tv = (TextView)findViewById(R.id.version_number);
		debug_txt = (TextView)findViewById(R.id.debug_txt);
		debug_txt.setVisibility(View.GONE);
		String push_status = (MCamView.device_push_status == null) ? "" : MCamView.device_push_status;
		tv.setText(versionNumber + "\n" +push_status);
	
		Button debug_button = (Button)findViewById(R.id.debug_button);
		// Hidden along with debug_txt; the handler below runs only if the button is made visible.
		debug_button.setVisibility(View.GONE);
		debug_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{					
				// The send runs one second later through a Handler instead of inside the click.
				debug_txt.setText("reload");	
				debug_string = "";
				
				(new Handler()).postDelayed(new Runnable()
				{
				   public void run()
				   {				
						try 
						{
							for(int i =0; i< brocast_count; i++ )
							{ 
								byte[] sendData = new byte[1]; sendData[0] = (byte)i;
								packet = new DatagramPacket(sendData, sendData.length, getBroadcastAddress(Information.this) , PORT);
								socket_send.send(packet);	
							}		
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}																				
				   }
				}, 1000);
							
			}
		});		
	}

	  static InetAddress getBroadcastAddress(android.content.Context context) throws IOException 
      {  
          WifiManager wifi =(WifiManager)context.getSystemService(android.content.Context.WIFI_SERVICE);  
          DhcpInfo dhcp = wifi.getDhcpInfo();  
          int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask; 
          byte[] quads = new byte[4]; 
          // DhcpInfo holds the first octet in the low byte, so shifting by k*8 emits the octets in
          // network order.
          for (int k = 0; k < 4; k++) 
                  quads[k] = (byte) ((broadcast >> k * 8) & 0xFF); 
          return InetAddress.getByAddress(quads); 
      } 
    
	@Override
	public void onBackPressed()
	{
		Log.e(_TAG, "Information-onBackPressed, get BACK key!!!");
		// Casts getParent to MCamView and calls FreeResource before the default Back handling
		// finishes this activity.
		MCamView group = (MCamView) getParent();
		group.FreeResource();
		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		Log.e(_TAG, "onPause");
		super.onPause();
	}

	private String getSoftwareVersion()
	{
	  String versionName;
	  PackageManager packageManager = getPackageManager();
	  PackageInfo packageInfo;
	      
	  try 
	  { 
		  packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		  versionName = packageInfo.versionName;
	  } 
	  catch (PackageManager.NameNotFoundException e) 
	  {
		  Log.e(_TAG, "Package name not found", e);
		  // A null result leaves versionNumber null, so the next onCreate tries the lookup again,
		  // and the version text reads "null" meanwhile.
		  versionName = null;
	  }    
	  return versionName;
	} 
}
