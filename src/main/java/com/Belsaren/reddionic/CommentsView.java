package com.Belsaren.reddionic;

import android.app.Activity;

public class CommentsView extends Activity {
}
