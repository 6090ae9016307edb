/*
 * Declares an empty activity with no layout, views or behaviour of its own.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;

public class MyStylists extends Activity {
}
