/*
 * Holds an HTML creative's URL, fixed at creation, and its content, which is set either with the
 * ad or after it is loaded from the URL.
 */
package content;

/**
 * An HTML creative: its content is given with the ad or loaded from its URL before the ad shows.
 */
public class HtmlAd {
    private final String url;
    private String content;

    public HtmlAd(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A load is needed while there is no content yet and a URL to load it from.
     */
    public boolean isLoadRequired() {
        // An ad with a URL and no content needs a load, while one without a URL never does, even
        // when it has no content.
        return content == null && url != null;
    }
}
