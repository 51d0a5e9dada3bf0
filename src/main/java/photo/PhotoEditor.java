package photo;

import yo.valdero.mp.core.PhotoData;

public interface PhotoEditor {

    interface PhotoListener {
        void onPhotoLoaded(PhotoData photoData);
    }

    PhotoData getPhoto();

    /**
     * The photo data being edited, as getPhoto() gives it.
     */
    default PhotoData getData() {
        return getPhoto();
    }

    /**
     * The listener receives the photo data once it has loaded.
     */
    void loadPhoto(int galleryId, boolean add, PhotoListener listener);
}
