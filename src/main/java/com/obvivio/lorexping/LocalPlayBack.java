package com.obvivio.lorexping;

import android.app.Activity;

public class LocalPlayBack extends Activity
{
}
