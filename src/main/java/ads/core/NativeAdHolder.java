/*
 * Contract for binding a native ad to a view with its image views and media view, listening for
 * image events, unbinding, and exposing a video controller.
 */
package ads.core;

import android.view.View;

import com.my.target.nativeads.views.MediaAdView;

import content.AdImage;

import video.VideoController;

import java.util.List;

public interface NativeAdHolder {

    void bindView(View view, List<View> imageViews, int i, MediaAdView mediaAdView);

    void setAdListener(AdImage.MediaImageListener mediaAdViewAdListener);

    void unregisterView();

    VideoController getVideoController();

}
