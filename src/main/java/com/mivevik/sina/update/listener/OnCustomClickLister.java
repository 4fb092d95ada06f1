/*
 * Two no-argument callbacks, one for each button of a two-button dialog.
 */
package com.mivevik.sina.update.listener;

public interface OnCustomClickLister {
    void onLeftClick();

    void onRightClick();
}
