package yo.valdero.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A hint shown over a screen: a transient one goes away when tapped, a persistent one stays until
 * the screen hides it.
 */
public class TransientNotification extends FrameLayout {
    private boolean persistent;

    public TransientNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (!persistent) {
                setVisibility(INVISIBLE);
            }
        });
    }

    public void showTransient() {
        persistent = false;
        setVisibility(VISIBLE);
    }

    public void showPersistent() {
        persistent = true;
        setVisibility(VISIBLE);
    }

    public boolean isPersistent() {
        return persistent;
    }
}
