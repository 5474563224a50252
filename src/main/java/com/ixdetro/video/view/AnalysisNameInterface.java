/*
 * Declares getName, the name used to label statistics.
 */
package com.ixdetro.video.view;

//统计用的名称
public interface AnalysisNameInterface {
    String getName();
}
