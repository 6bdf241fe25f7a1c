package com.obvivio.lorexping;

import android.app.Activity;
import android.content.Context;

public class CameraList extends Activity
{
	public static int sendCheckOneCamIDsOnlineStatusRequst(String camid)
	{
		return 0;
	}

	public static void wifi_easy_setup_add_camera(Context context, CameraData cd)
	{
	}
}
