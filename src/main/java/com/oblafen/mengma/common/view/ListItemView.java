package com.oblafen.mengma.common.view;

import org.androidannotations.api.view.HasViews;

/**
 * viewGroup Item actions
 */

public interface ListItemView<T> extends HasViews {

    /**
     * Fills this item's views from data at the given list position.
     */
    void bind(T data, int position);

}
