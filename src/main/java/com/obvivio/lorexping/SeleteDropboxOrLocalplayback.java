package com.obvivio.lorexping;

import android.app.Activity;

public class SeleteDropboxOrLocalplayback extends Activity
{
}
