/*
 * Fires ad stat tracking requests off the calling thread through one shared single-thread
 * executor, so the requests go out one at a time in the order they were sent.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports fired stats to their tracking links on a background thread.
 */
public final class AdEventSender {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AdEventSender() {
    }

    public static void send(List stats, Context context) {
        // The task holds only the application context.
        final Context appContext = context.getApplicationContext();
        // The list is copied here, so later changes to the caller's list do not change what is
        // sent.
        final List<BaseStat> toSend = new ArrayList<>(stats);
        executor.execute(() -> {
            for (BaseStat stat : toSend) {
                // Stats with a null or empty link are skipped, and the response that load returns
                // is ignored.
                if (!TextUtils.isEmpty(stat.event)) {
                    AdRequestSender.getInstance().load(stat.event, null, appContext);
                }
            }
        });
    }
}
