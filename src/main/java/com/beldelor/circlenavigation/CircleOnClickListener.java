package com.beldelor.circlenavigation;

/**
 *CircleOnClickListener interface for listen ItemClick , CentreButtonClick
 *  Do action on onCentreButtonClick and onItemClick
 *
 * */
public interface CircleOnClickListener {

    /**
     * Called with no arguments, unlike the item callbacks.
     */
    void onCentreButtonClick();

    /**
     * Receives the item's number and text.
     */
    void onItemClick(int itemNumber, String itemText);

    /**
     * Same arguments as onItemClick.
     */
    void onItemReselected(int itemNumber, String itemText);
}
