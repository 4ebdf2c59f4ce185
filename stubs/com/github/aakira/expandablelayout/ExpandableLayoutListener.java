// Stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListener (ExpandableLayout
// library, not served by any registry): the callbacks of an expanding or collapsing layout.
package com.github.aakira.expandablelayout;

public interface ExpandableLayoutListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onPreOpen();

    void onPreClose();

    void onOpened();

    void onClosed();
}
