package com.Belsaren.reddionic;

import android.app.Activity;

public class SingleBrowse extends Activity {
}
