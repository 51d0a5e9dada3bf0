/*
 * Tracks two lists of viewability statistics for a held view and reports those whose conditions
 * are met as the offset changes. onScroll reads the view's visibility percentage and context.
 * processItems then pops items from the end of the first list by ratio, and checks the second list
 * against how far the offset has moved since a stored start value. Items leave the lists once
 * decided, and the matched ones are sent together through AdEventSender.
 */
package ads.core;

import android.content.Context;
import android.view.View;

import com.my.target.ViewVisibility;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ViewabilityTracker {

    public final ArrayList timedItems;
    public final ArrayList banners;
    public WeakReference view;
    public float lastOffset;

    public ViewabilityTracker(ArrayList ovvStats, ArrayList mrcStats) {
        lastOffset = -1.0f;
        timedItems = mrcStats;
        banners = ovvStats;
    }

    public static ViewabilityTracker create(ConfigHolder newAdResponseDecoded) {
        ArrayList bannerList = newAdResponseDecoded.getOvvStats();
        ArrayList timedList = newAdResponseDecoded.getMrcStats();
        return new ViewabilityTracker(bannerList, timedList);
    }

    public void reset() {
        Reference weakRef = view;
        if (weakRef != null) {
            weakRef.clear();
        }
        timedItems.clear();
        banners.clear();
        view = null;
    }

    /**
     * totalHeight receives the visibility percentage from onScroll, and threshold receives
     * onScroll's second argument. With no context, timed items only have their start values
     * cleared and nothing is sent.
     */
    public void processItems(double totalHeight, float viewOffset, float threshold, Context context) {
        if (banners.isEmpty() && timedItems.isEmpty()) {
            return;
        }
        if (context == null) {
            for (MrcStat timedItem : (Iterable<MrcStat>) timedItems) {
                timedItem.setDuration(-1.0f);
            }
            return;
        }

        ArrayList triggeredItems = new ArrayList<>();

        // Pop banners whose ratio has been reached by the current offset
        while (!banners.isEmpty()) {
            int lastIndex = banners.size() - 1;
            if (FloatCompare.compare(((OvvStat) banners.get(lastIndex)).getRatio(), viewOffset) == 1)
                break;

            OvvStat popped = (OvvStat) banners.remove(lastIndex);
            int visibleDuration = popped.seconds;
            boolean completed = popped.isCompleted();
            boolean visible = visibleDuration <= totalHeight;

            // Every popped item leaves the list; it is sent when its seconds-versus-visibility
            // result matches isCompleted. For example, seconds 50 at 60 percent is sent only if
            // completed, and at 40 percent only if not.
            if ((visible && completed) || (!visible && !completed)) {
                triggeredItems.add(popped);
            }
        }

        float viewportOffset = threshold - viewOffset;

        // Process timed items
        Iterator iterator = timedItems.iterator();
        while (iterator.hasNext()) {
            MrcStat stat = (MrcStat) iterator.next();
            int record = stat.seconds;
            float duration = stat.getDuration();
            boolean hasNoDuration = duration < 0.0f;
            boolean notReachedRecord = totalHeight < record;

            // In this branch the stat is removed and sent only if not visible. Otherwise, below
            // its seconds value its start is reset and it stays. At or above that value it first
            // stores the current offset as its start, then is sent (if visible) and removed once
            // the offset has moved by at least its threshold.
            if (FloatCompare.compare(viewportOffset, stat.threshold) == -1 && (notReachedRecord || hasNoDuration)) {
                if (!stat.visible) {
                    triggeredItems.add(stat);
                }
            } else {
                if (notReachedRecord) {
                    stat.setDuration(-1.0f);
                    continue;
                }
                if (hasNoDuration) {
                    stat.setDuration(viewOffset);
                    continue;
                }
                if (FloatCompare.compare(viewOffset - duration, stat.threshold) == -1) {
                    continue;
                }
                if (stat.visible) {
                    triggeredItems.add(stat);
                }
            }
            iterator.remove();
        }

        if (!triggeredItems.isEmpty()) {
            AdEventSender.send(triggeredItems, context);
        }
    }

    public void onScroll(float newOffset, float currentHeight) {
        // Skips calls whose offset moved by less than 1 from the last processed one while
        // comparing as -1 against currentHeight; since lastOffset starts at -1, a first call at
        // offset 0 moves by exactly 1 and is processed.
        if (FloatCompare.compare(newOffset, currentHeight) == -1 && Math.abs(newOffset - lastOffset) < 1.0f) {
            return;
        }

        double totalHeight = 0.0;
        Context context = null;
        Reference weakRef = view;
        if (weakRef != null) {
            View currentView = (View) weakRef.get();
            if (currentView != null) {
                double visibilityPercent = ViewVisibility.percent(currentView);
                context = currentView.getContext();
                totalHeight = visibilityPercent;
            }
        }

        processItems(totalHeight, newOffset, currentHeight, context);
        lastOffset = newOffset;
    }

    /**
     * A null view clears an existing reference but keeps the emptied reference object; with no
     * reference yet, it wraps null.
     */
    public void setView(View newAdView) {
        if (newAdView == null) {
            Reference weakRef = view;
            if (weakRef != null) {
                weakRef.clear();
                return;
            }
        }
        view = new WeakReference<>(newAdView);
    }
}
