// Stand-in for the myTarget SDK (not served by Maven Central): one banner of a list, bound to a BannerView.
package com.my.target;

public class BannerItem {
    private int cachePolicy;

    public void bind(BannerView view, int cachePolicy) {
        this.cachePolicy = cachePolicy;
        view.boundItem = this;
    }

    public void unbind(BannerView view) {
        if (view.boundItem == this) {
            view.boundItem = null;
        }
    }
}
