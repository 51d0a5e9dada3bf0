/*
 * Attaches one click listener to an ad's views and records the ad's media view and AdChoicesIcon,
 * holding each view only through a weak reference so the binder does not keep the layout alive. If
 * given an explicit list of clickable views, only those receive the listener. With no list or an
 * empty one, the container and its subtree are bound. A walk over the container, built on
 * childrenOf, records the first MediaAdView and does not descend into it, and unbind later clears
 * listeners in the same mode.
 */
package ads.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.nativeads.views.MediaAdView;
import com.my.target.AdContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import views.AdTitleRef;

public class ClickableViewBinder {

    public final WeakReference containerRef;

    public WeakReference bannerRef;
    public WeakReference mediaViewRef;
    public WeakReference adViewRef;
    public WeakReference titleRef;
    public boolean hasMediaView;
    /**
     * Stays null unless the second constructor receives a non-empty list; bindClick and unbind
     * treat null as the sign that the whole tree is bound.
     */
    public List clickableViews;

    /**
     * Attaches no listener; it keeps the given media view or, when that is null, looks for the
     * first MediaAdView in the container.
     */
    public ClickableViewBinder(ViewGroup container, MediaAdView media) {
        hasMediaView = false;
        containerRef = new WeakReference<>(container);

        if (media != null) {
            mediaViewRef = new WeakReference<>(media);
        }

        findMediaView(container);
    }

    public ClickableViewBinder(ViewGroup container, List clickables,
                               MediaAdView media, View.OnClickListener listener) {
        hasMediaView = false;
        containerRef = new WeakReference<>(container);

        if (media != null) {
            mediaViewRef = new WeakReference<>(media);
        }

        // Null entries are skipped; a MediaAdView in the list is remembered through hasMediaView
        // but is not given the listener.
        if (clickables != null && !clickables.isEmpty()) {
            clickableViews = new ArrayList<>();
            for (Object obj : clickables) {
                View clickableView = (View) obj;
                if (clickableView == null) {
                    continue;
                }

                clickableViews.add(new WeakReference(clickableView));

                if (clickableView instanceof MediaAdView) {
                    hasMediaView = true;
                } else {
                    clickableView.setOnClickListener(listener);
                }
            }
        }

        // Walks the tree even when a list was given; bindClick then does nothing, so the walk only
        // records the media view and the AdChoicesIcon.
        bindRecursive(container, listener);
    }

    public static ClickableViewBinder create(ViewGroup container, MediaAdView media) {
        return new ClickableViewBinder(container, media);
    }

    public static ClickableViewBinder createWithViews(ViewGroup container, List clickables,
                                                      MediaAdView media, View.OnClickListener listener) {
        return new ClickableViewBinder(container, clickables, media, listener);
    }

    public static Iterable childrenOf(ViewGroup group) {
        return () -> new Iterator() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < group.getChildCount();
            }

            @Override
            public View next() {
                return group.getChildAt(index++);
            }
        };
    }

    /**
     * The AdChoicesIcon reference is kept, so unbindChildren can still skip that view; the
     * container's own listener is cleared only in whole-tree mode.
     */
    public void unbind() {
        // Clear media view reference
        if (mediaViewRef != null) {
            mediaViewRef.clear();
            mediaViewRef = null;
        }

        if (clickableViews != null) {
            // Unbind clickable views
            for (Object obj : clickableViews) {
                WeakReference weakRef = (WeakReference) obj;
                View view = (View) weakRef.get();
                if (view != null) {
                    view.setOnClickListener(null);
                }
            }
        } else {
            // Unbind container recursively
            ViewGroup container = (ViewGroup) containerRef.get();
            if (container != null) {
                container.setOnClickListener(null);
                unbindChildren(container);
            }
        }
    }

    public final void bindClick(View view, View.OnClickListener listener) {
        if (clickableViews == null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * An AdChoicesIcon below the container's direct children is not checked here, so it receives
     * the listener like any other view.
     */
    public final void bindChildren(ViewGroup parent, View.OnClickListener listener) {
        if (tryBindMediaView(parent)) {
            return;
        }

        for (View child : (Iterable<View>) childrenOf(parent)) {
            bindClick(child, listener);
            if (shouldSkip(child)) {
                continue;
            }
            if (child instanceof ViewGroup) {
                bindChildren((ViewGroup) child, listener);
            }
        }
    }

    public final boolean shouldSkip(View view) {
        return false;
    }

    /**
     * Records only the first MediaAdView reached while none is held, and returns true so the
     * caller stops walking into its children. Once a media view is held, later ones are treated as
     * plain groups.
     */
    public final boolean tryBindMediaView(ViewGroup parent) {
        if (mediaViewRef != null || !(parent instanceof MediaAdView)) {
            return false;
        } else {
            mediaViewRef = new WeakReference<>((MediaAdView) parent);
            return true;
        }
    }

    public AdChoicesIcon getNavigationView() {
        return bannerRef != null ? (AdChoicesIcon) bannerRef.get() : null;
    }

    /**
     * Skips the recorded AdChoicesIcon and its subtree; every other descendant loses its listener,
     * including views inside a MediaAdView.
     */
    public final void unbindChildren(ViewGroup group) {
        for (View child : (Iterable<View>) childrenOf(group)) {
            if (child == getNavigationView()) {
                continue;
            }

            child.setOnClickListener(null);

            if (child instanceof ViewGroup) {
                unbindChildren((ViewGroup) child);
            }
        }
    }

    /**
     * Example, with no list and no media view given: for container > [AdChoicesIcon, MediaAdView >
     * ImageView, TextView], the container, the MediaAdView and the TextView get the listener, the
     * ImageView does not, and the icon is only recorded.
     */
    public final void bindRecursive(ViewGroup parent, View.OnClickListener listener) {
        // First try media ad view
        if (tryBindMediaView(parent)) {
            return;
        }

        bindClick(parent, listener);

        for (View child : (Iterable<View>) childrenOf(parent)) {
            if (tryBindNavigation(child) || shouldSkip(child)) {
                continue;
            }

            bindClick(child, listener);

            if (child instanceof ViewGroup) {
                // Recurse if child is a ViewGroup
                bindChildren((ViewGroup) child, listener);
            }
        }
    }

    public final boolean tryBindNavigation(View view) {
        if (view instanceof AdChoicesIcon) {
            bannerRef = new WeakReference<>((AdChoicesIcon) view);
            return true;
        }
        return false;
    }

    public Context getContext() {
        ViewGroup container = (ViewGroup) containerRef.get();
        return container != null ? container.getContext() : null;
    }

    public AdTitleRef getTitleView() {
        if (titleRef != null) {
            // A held title never casts to AdTitleRef, so this throws; with none it returns null.
            throw new ClassCastException();
        }
        return null;
    }

    public MediaAdView getMediaView() {
        return mediaViewRef != null ? (MediaAdView) mediaViewRef.get() : null;
    }

    public AdContainerView getAdView() {
        return adViewRef != null ? (AdContainerView) adViewRef.get() : null;
    }

    /**
     * Returns true only when both the media and title references are held; the walk stops early
     * only on true, and the first constructor ignores the result.
     */
    public final boolean findMediaView(ViewGroup parent) {
        if (mediaViewRef == null && parent instanceof MediaAdView) {
            mediaViewRef = new WeakReference<>((MediaAdView) parent);
        } else {
            for (View child : (Iterable<View>) childrenOf(parent)) {
                if (child instanceof ViewGroup && findMediaView((ViewGroup) child)) {
                    return true;
                }
            }
        }
        return mediaViewRef != null && titleRef != null;
    }

    public ViewGroup getContainer() {
        return (ViewGroup) containerRef.get();
    }

    /**
     * True in whole-tree mode, or when the explicit list contained a MediaAdView.
     */
    public boolean isClickable() {
        return clickableViews == null || hasMediaView;
    }
}
