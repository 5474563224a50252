package com.ixdetro.video.view;

/**
 * 界面数据刷新接口
 * 
 *
 */
public interface IRefreshPage {

	/**
	 * 刷新当前界面数据
	 */
	public void refreshData();

}
