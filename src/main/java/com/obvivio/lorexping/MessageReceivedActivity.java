package com.obvivio.lorexping;

import android.app.Activity;

/**
 * The screen a push for a camera opens.
 */
public class MessageReceivedActivity extends Activity
{
	// The camera id of the push that opened live video, null when no push did
	public static String CamID_message = null;
}
