// Stand-in for com.warkiz.widget.SeekParams of a seek bar library (not served by any registry): what a
// seek change reports.
package com.warkiz.widget;

public class SeekParams {

    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
