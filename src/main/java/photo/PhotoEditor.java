package photo;

import yo.valdero.mp.core.PhotoData;

public interface PhotoEditor {

    interface PhotoListener {
        void onPhotoLoaded(PhotoData photoData);
    }

    PhotoData getPhoto();

    /**
     * The listener receives the photo data once it has loaded.
     */
    void loadPhoto(int galleryId, boolean add, PhotoListener listener);
}
