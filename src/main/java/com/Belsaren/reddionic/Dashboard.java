package com.Belsaren.reddionic;

import android.app.Activity;

public class Dashboard extends Activity {
}
