package com.ixdetro.video.view;

import android.support.v4.view.ViewPager;

/**
 * 导航页面类
 * 
 *
 */
public interface INavPage {
	/**
	 * 滚动停止
	 */
	public void onScrollIDLE();

	/**
	 * 滚动置顶
	 */
	public void onScrollTop();

	/**
	 * 加入ViewPager
	 */
	public void onAttachPager(ViewPager pager);

	/**
	 * 切入
	 */
	public void onSwitchIn(int prevIndex);

	/**
	 * 切出
	 */
	public void onSwitchOut(int nextIndex);
}
