package com.beldelor.circlenavigation;

/**
 *  LongClickListener interface for listen long click actions by user
 *
 * */
public interface CircleOnLongClickListener {

     /**
      * The long-click counterpart of onCentreButtonClick.
      */
     void onCentreButtonLongClick();

     /**
      * Same arguments as onItemClick.
      */
     void onItemLongClick(int itemNumber, String itemText);

}
