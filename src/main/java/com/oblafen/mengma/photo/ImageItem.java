/*
 * Holds two path strings for one picture. Both are set once in the constructor, only read
 * afterwards and never checked.
 */
package com.oblafen.mengma.photo;

/**
 * A picked picture: the full-size file to upload and the thumbnail to show.
 */
public class ImageItem {
    private String imgSrc;
    private String thumbnailSrc;

    public ImageItem(String imgSrc, String thumbnailSrc) {
        this.imgSrc = imgSrc;
        this.thumbnailSrc = thumbnailSrc;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getThumbnailSrc() {
        return thumbnailSrc;
    }
}
