/*
 * Prepares a fetched interstitial ad for display. handleResult accepts a holder that carries only
 * valid settings, or passes its content to handleAd, and reports failures through the callback
 * while returning null. handleAd dispatches on the content's runtime type to the video, card-group
 * or native handler. Each handler gathers the images it needs into a list and hands them to
 * ImagePreloader, keyed by the request's slot ID and the ad's ID. The card handler picks images by
 * screen size through selectBestImage, and the video handler may fetch creative HTML before
 * preloading and recurses through handleAd for companion content.
 */
package ads.core;

import android.content.Context;
import android.graphics.Point;

import content.AdImage;
import content.HtmlAd;

import com.my.target.ImagePreloader;
import com.my.target.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 Обработчик ответов интерстициальной рекламы
 */
public class InterstitialAdResultProcessor extends ComponentFactory {

    /**
     * Casts the holder to ComponentHolder, so any other AdResult subtype throws
     * ClassCastException; the result is the same holder, or null after an error is reported.
     */
    @Override
    public AdResult attach(AdResult holder, AdRequestParams params, AdResultCallback callback, Context context) {
        return handleResult((ComponentHolder) holder, params, callback, context);
    }

    public static InterstitialAdResultProcessor create() {
        return new InterstitialAdResultProcessor();
    }

    /**
     * Выбирает изображение с наибольшей площадью при вписывании в заданные размеры.
     * Перебор прекращается, как только площадь перестаёт расти.
     * @param images список изображений
     * @param width нужная ширина картинки
     * @param height нужная высота
     * @return выбранное изображение или null
     */
    public final AdImage selectBestImage(List<AdImage> images, int width, int height) {
        AdImage bestImage = null;
        float bestSquare = 0;

        // An empty list gives null at once; a null list would throw on size().
        if(images.size() == 0){
            return null;
        }

        // Guards the width/height division below and the fit arithmetic against a zero-sized
        // target.
        if(height == 0 || width == 0){
            Logger.debug( "InterstitialAdResultProcessor: Display size is zero");
            return null;
        }

        float metricPortrait = (float) width / (float) height;

        for (AdImage mi : images) {
            // Images without positive dimensions are skipped without ending the scan.
            if (mi.getWidth() > 0 && mi.getHeight() > 0) {
                float adImageMetric = (float) mi.getWidth() / (float) mi.getHeight();
                float realImageWidth, realImageHeight, square;
                // A lower target ratio means the image is relatively wider, so width is the
                // limiting side: e.g. target 1080x1920 (0.5625) and image 1200x800 (1.5) clamp to
                // 1080 wide, 720 high, area 777600.
                if (metricPortrait < adImageMetric) {
                    realImageWidth = (float) mi.getWidth();
                    if (realImageWidth > width) {
                        realImageWidth = width;
                    }
                    realImageHeight = realImageWidth / adImageMetric;
                } else {
                    realImageHeight = (float) mi.getHeight();
                    if (realImageHeight > height) {
                        realImageHeight = height;
                    }
                    realImageWidth = realImageHeight * adImageMetric;
                }
                square = realImageHeight * realImageWidth;
                // Only a strictly larger area is taken, so list order decides the result: with
                // areas 100, 80, 500 the first image wins, and an equal area also stops the scan.
                if (square > bestSquare) {
                    bestImage = mi;
                    bestSquare = square;
                } else {
                    break;
                }
            }
        }
        return bestImage;
    }

    /**
     * Обрабатывает контейнер с рекламным объявлением и запускает загрузку изображений
     */
    public ComponentHolder handleResult(ComponentHolder holder, AdRequestParams params, AdResultCallback callback, Context ctx){
        // A holder without content is accepted only when it carries settings that report
        // themselves valid.
        AdContent ad = holder.getComponent();

        if (ad == null) {
            AdSettings adSettings = holder.getSettings();
            if (adSettings == null || !adSettings.isValid()) {
                callback.onError(AdError2.NO_CONTENT);
                return null;
            }
        } else {
            // Present content must pass the type-specific handler; an unsupported type or a failed
            // load becomes CONTENT_FAILED.
            boolean handled = handleAd(ctx, params, ad);
            if (!handled) {
                callback.onError(AdError2.CONTENT_FAILED);
                return null;
            }
        }
        return holder;
    }

    /**
     * Загружает изображения, подобранные по размерам экрана
     *
     * @see InterstitialAdResultProcessor#loadImages(NativeAdData, AdRequestParams, Context)
     * @see CardGroup
     *
     * @return true, если данные выбранного изображения получены
     */
    public final boolean handleBannerAd(CardGroup card, AdRequestParams params, Context ctx) {

        // Collects everything to preload for this card in one preloader call.
        List<AdImage> imghtml = new ArrayList<>();
        AdImage primaryImage, secondaryImage, caricatureImage;

        // The primary image is fitted in portrait orientation (shorter side as width), the
        // secondary in landscape.
        Point deviceSize = DisplayUtils.getDisplaySize(ctx);
        // Отбираем лучшее изображение (лучшими считаются изображения, наиболее близкие
        // к размерам дисплея устройства пользователя)
        primaryImage = selectBestImage(card.getImages(), Math.min(deviceSize.x, deviceSize.y), Math.max(deviceSize.x, deviceSize.y));
        // A selected image is both queued for loading and stored on the card model.
        if (primaryImage != null) {
            imghtml.add(primaryImage);                  // Добавляем в список на загрузку
            card.setPrimaryImage(primaryImage);         // Добавляем в модель рекламного баннера
        }

        // Для второго изображения ширина и высота меняется местами
        secondaryImage = selectBestImage(card.getIcons(), Math.max(deviceSize.x, deviceSize.y), Math.min(deviceSize.x, deviceSize.y));
        if (secondaryImage != null) {
            imghtml.add(secondaryImage);
            card.setSecondaryImage(secondaryImage);
        }

        // The badge is preloaded only when at least one of the two display images was chosen.
        if (primaryImage != null || secondaryImage != null) {
            if ((caricatureImage = card.getBadgeImage()) != null) {
                imghtml.add(caricatureImage);
            }
        }

        MediaData mediaAd = card.getMediaBanner();
        if (mediaAd != null) {
            imghtml.add(mediaAd.getPreview());
        }

        // Nothing is loaded when no image was collected, and the result is then false.
        if (imghtml.size() > 0) {
            ImagePreloader.of(imghtml)
                    .forBanner(params.getSlotId(), card.getId())
                    .load(ctx);

            // Success depends only on the primary or secondary image holding data once load
            // returns; a badge or media preview alone never gives true.
            if (primaryImage != null && primaryImage.getData() != null) return true;
            if (secondaryImage != null && secondaryImage.getData() != null) return true;
        }
        return false;
    }

    /**
     * Загружает изображения видео-рекламы и получает данные медиа
     *
     * @see InterstitialAdResultProcessor#loadImages(NativeAdData, AdRequestParams, Context)
     *
     * @return false, если обязательные данные медиа получить не удалось
     */
    public final boolean handleVideoAd(VideoAd videoAd, AdRequestParams params,  Context ctx){

        List<AdImage> images = new ArrayList<>();
        // The media's preview, if any, is queued before the other video images.
        AdMedia videoMedia = videoAd.getMedia();
        if (videoMedia != null) {
            if(videoMedia.getPreview() != null) {
                images.add(videoMedia.getPreview());
            }
            // The media data is cast to HtmlAd, so media data of another type throws
            // ClassCastException here.
            HtmlAd preferredCreativeAd = (HtmlAd)videoMedia.getMediaData();
            if (preferredCreativeAd != null && preferredCreativeAd.isLoadRequired()) {

                AdRequestSender sender = AdRequestSender.getInstance();
                // Fetches the creative through the shared AdRequestSender and treats its result as
                // the content string.
                String stringBase64 = (String) sender.load(preferredCreativeAd.getUrl(), null, ctx).getResult();
                if (stringBase64 != null) {
                    preferredCreativeAd.setContent(stringBase64);
                } else if (videoAd.isMediaRequired()) {
                    return false;
                }
            }
        }

        // Включаем в список предварительно загружаемых изображений изображения
        // видео-баннера
        if (videoAd.getIcon() != null) images.add(videoAd.getIcon());
        if (videoAd.getImage() != null) images.add(videoAd.getImage());
        if (videoAd.getBadgeImage() != null) images.add(videoAd.getBadgeImage());
        if (videoAd.getCoverImage() != null) images.add(videoAd.getCoverImage());
        if (videoAd.getMediaBanner() != null) {
            MediaData mediaAd = videoAd.getMediaBanner();
            images.add(mediaAd.getPreview());
        }

        // The appearance object itself is used without a null check; only its image is optional.
        AdImage el = videoAd.getAppearance().getImage();
        if (el != null) {
            images.add(el);
        }

        // Включаем в список изображения вложенных баннеров
        List<NativeAdAsset> videoBanners = videoAd.getAssets();
        // Only each nested asset's icon is preloaded, skipping assets without one.
        if (!videoBanners.isEmpty()) {
            for (NativeAdAsset pr : videoBanners) {
                AdImage p = pr.getIcon();
                if (p != null)
                    images.add(p);
            }
        }

        // A companion that fails handleAd is removed from the video ad instead of failing the ad.
        AdContent c = videoAd.getCompanionContent();
        if (c != null) {
            // Рекурсивно обрабатываем вложенный контент
            if (!handleAd(ctx, params, c))
                videoAd.setCompanionContent(null); // при ошибке обработки
        }

        if (images.size() > 0) {
            ImagePreloader.of(images)
                    .forBanner(params.getSlotId(), videoAd.getId())
                    .load(ctx);
        }

        // Once past the required-media check this always reports success, whatever the image
        // loading does.
        return true;
    }

    /**
     * Обрабатывает рекламу в зависимости от её типа
     * @see VideoAd
     * @see CardGroup
     *
     * @return true, если реклама поддерживаемого типа успешно обработана
     */
    public final boolean handleAd(final Context ctx, AdRequestParams params, AdContent ad) {

        // Types are tested in this order, so an object matching more than one branch takes the
        // first.
        if (ad instanceof VideoAd) {
            return handleVideoAd((VideoAd) ad, params, ctx);
        } else if (ad instanceof CardGroup) {
            return handleBannerAd((CardGroup) ad, params, ctx);
        } else if (ad instanceof NativeAdData) {
            // Native content always counts as handled; its image loading cannot fail the ad.
            loadImages((NativeAdData) ad, params, ctx);
            return true;
        } else {
            // Any other content type is unsupported, which handleResult reports as CONTENT_FAILED.
            return false;
        }
    }

    /**
     * Queues the media banner's preview and the badge image, each only when present.
     */
    public final void loadImages(NativeAdData data, AdRequestParams params, Context ctx) {
        List<AdImage> adImages = new ArrayList<>();

        MediaData videoMedia = data.getMediaBanner();
        if (videoMedia != null) {
            adImages.add(videoMedia.getPreview());
        }

        AdImage caricatureImage = data.getBadgeImage();
        if (caricatureImage != null) {
            adImages.add(caricatureImage);
        }

        // Unlike the other handlers, this calls the preloader even when the list is empty.
        ImagePreloader.of(adImages)
                .forBanner(params.getSlotId(), data.getId())
                .load(ctx);
    }

}
