// Stand-in for the design library's Snackbar, which no reachable registry serves: shows its text
// as a Toast from the given view's context, long when it is to stay past two seconds.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public final class Snackbar {

    public static final int LENGTH_LONG = 0;

    private final View view;
    private final CharSequence text;
    private int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        Toast.makeText(view.getContext(), text, duration > 2000 || duration == LENGTH_LONG
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
