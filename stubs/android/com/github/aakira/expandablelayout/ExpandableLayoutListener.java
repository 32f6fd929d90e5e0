// Stand-in for aakira ExpandableLayout's ExpandableLayoutListener: no registry serves the library
// here.
package com.github.aakira.expandablelayout;

/**
 * Stand-in for aakira ExpandableLayout's ExpandableLayoutListener: told around each open and close
 * (the library is served by no registry here).
 */
public interface ExpandableLayoutListener {

    void onOpened();

    void onClosed();
}
