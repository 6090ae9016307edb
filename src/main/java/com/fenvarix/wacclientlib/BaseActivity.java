/*
 * Base activity that takes its title from the subclass and offers one optional menu item, option1.
 * The item stays hidden unless a subclass overrides enableOption1Menu to return true.
 */
package com.fenvarix.wacclientlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public abstract class BaseActivity extends Activity {

    protected abstract String getActivityTitle();

    protected boolean enableOption1Menu(MenuItem item) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getActivityTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lib_option1, menu);
        MenuItem item = menu.findItem(R.id.option1);
        // The hook may also set the item's title and click handler before its result decides
        // visibility.
        item.setVisible(enableOption1Menu(item));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action-bar home button closes the activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
