package com.oblafen.mengma.common.view;

/**
 * viewGroup Item actions
 */

public interface ListItemView<T> {

    /**
     * Fills this item's views from data at the given list position.
     */
    void bind(T data, int position);

}
