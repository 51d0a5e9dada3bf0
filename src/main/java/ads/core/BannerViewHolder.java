package ads.core;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.BannerView;
import com.my.target.BannerItem;

/**
 * Recycler view holder that binds ad items to its view
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {

    public final BannerView bannerView;
    /**
     * Null while nothing is bound; bind sets it and unbind clears it.
     */
    public BannerItem currentItem;

    public BannerViewHolder(BannerView adView) {
        super(adView.getView());
        this.bannerView = adView;
    }

    /**
     * Unbinds the currently bound item from the view associated with this
     * {@link BannerViewHolder}
     */
    public void unbind() {
        // Guard lets unbind run on a holder that was never bound or already unbound.
        if (currentItem != null) {
            currentItem.unbind(bannerView);
        }
        // Cleared even when no item was bound, so a repeated unbind does nothing.
        currentItem = null;
    }

    /**
     * Binds the item to the view associated with this {@link BannerViewHolder}
     *
     * @param item        ad data
     * @param cachePolicy value passed on to the item
     */
    public void bind(BannerItem item, int cachePolicy) {
        // Stored before binding so a later unbind can detach this same item; item must not be
        // null.
        currentItem = item;
        currentItem.bind(bannerView, cachePolicy);
    }
}
