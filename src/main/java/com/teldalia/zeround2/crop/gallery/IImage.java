package com.teldalia.zeround2.crop.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
