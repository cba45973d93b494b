package com.Belsaren.reddionic;

import android.app.Activity;

public class Profile extends Activity {
}
