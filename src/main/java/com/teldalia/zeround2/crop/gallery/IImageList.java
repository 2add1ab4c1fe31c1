package com.teldalia.zeround2.crop.gallery;

import android.net.Uri;

import java.util.HashMap;

/**
 * Indexed access to IImage objects; the removal methods return whether the image was removed.
 */
public interface IImageList {
        int getCount();

        HashMap<String, String> getBucketIds();

        IImage getImageAt(int i);

        IImage getImageForUri(Uri uri);

        int getImageIndex(IImage image);

        /**
         * Remove the image at index i from the image list.
         * 
         * @param i
         *                the index of the image to be removed.
         * @return true if the image is removed.
         */
        boolean removeImageAt(int i);

        /**
         * Remove an image from the list.
         * 
         * @param image
         *                the {@link IImage} object to be removed.
         * @return true if the image is removed.
         */
        boolean removeImage(IImage image);

        // if the image list is empty or not
        boolean isEmpty();

        void close();
}
