package com.obvivio.lorexping;

import android.app.Activity;

public class WifiEasyEasySetup3 extends Activity
{
}
