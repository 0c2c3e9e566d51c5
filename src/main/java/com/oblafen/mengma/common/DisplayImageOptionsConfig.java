/*
 * Shared Universal Image Loader display options, one per kind of image, so callers pass these
 * instead of building their own. Banner and picture-item images are cached in memory and on disk
 * and have no placeholders. The avatar options fall back to the driver_avatar drawable. The four
 * upload options show unload_goods for an empty or failed URI and turn on no caching.
 */
package com.oblafen.mengma.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.oblafen.mengma.R;

public class DisplayImageOptionsConfig {

    public static DisplayImageOptions banner = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * No loading image and disk caching only, so the view keeps what it showed until the avatar
     * arrives.
     */
    public static DisplayImageOptions userface_noloading = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.driver_avatar)
            .showImageOnFail(R.drawable.driver_avatar)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions userface_withcache = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.driver_avatar)
            .showImageForEmptyUri(R.drawable.driver_avatar)
            .showImageOnFail(R.drawable.driver_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions pic_item = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Each field gets its own instance from uploadOptions, although all four are built the same
     * way.
     */
    public static DisplayImageOptions upload_driver_pic = uploadOptions();
    public static DisplayImageOptions upload_car_pic = uploadOptions();
    public static DisplayImageOptions upload_id_pic = uploadOptions();
    public static DisplayImageOptions upload_company_pic = uploadOptions();

    private static DisplayImageOptions uploadOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.unload_goods)
                .showImageOnFail(R.drawable.unload_goods)
                .build();
    }
}
