package com.obvivio.lorexping;

import android.app.Activity;

public class LocalSearch extends Activity
{
}
