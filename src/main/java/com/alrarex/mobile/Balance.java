package com.alrarex.mobile;

import android.app.Activity;

/** Holds the balance tile's slot in Main.apps; Main shows the balance itself in balance(). */
public class Balance extends Activity {
}
