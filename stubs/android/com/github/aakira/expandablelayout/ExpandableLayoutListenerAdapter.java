// Stand-in for aakira ExpandableLayout's ExpandableLayoutListenerAdapter: no registry serves the
// library here.
package com.github.aakira.expandablelayout;

/**
 * Stand-in for aakira ExpandableLayout's ExpandableLayoutListenerAdapter: an ExpandableLayoutListener
 * that ignores every call, to override only what is needed (the library is served by no registry
 * here).
 */
public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }
}
