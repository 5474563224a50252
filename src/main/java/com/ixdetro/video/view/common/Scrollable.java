/*
 * A contract for views that react to a slide amount given as a float.
 */
package com.ixdetro.video.view.common;

public interface Scrollable {
    void onScroll(float slide);
}
