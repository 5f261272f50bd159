// Stand-in for appcompat-v7's AppCompatActivity, which no reachable registry serves: the framework's
// action bar does the work (the theme has no window action bar, so a toolbar can take its place).
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
