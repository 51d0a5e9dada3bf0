/*
 * Holds native ad data (title, rating and a video flag) on top of AdContent. Instances are built
 * through create or fromSource, and the setters fill them in afterwards.
 */
package ads.core;

public class NativeAdData extends AdContent {

    private String title;
    private float rating;
    private boolean video;

    /**
     * Private, so create and fromSource are the only ways to build an instance.
     */
    private NativeAdData () {}

    /**
     * Copies the ID and title and merges the source's statistics with 0f; rating and video keep
     * their defaults of 0 and false.
     */
    public static NativeAdData fromSource(AdSource result) {
        NativeAdData data= NativeAdData.create();
        data.setId(result.getId());
        data.setTitle(result.getAdTitle());
        data.getStatHolder().merge(result.getStatHolder(), 0f);
        // Assigns the same extras reference, so both objects share one extras instance.
        data.extras = result.extras;
        return data;
    }

    public static NativeAdData create() {
        return new NativeAdData();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean isVideo() {
        return video;
    }

    public String getTitle() {
        return title;
    }

    public float getRating() {
        return rating;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

}
