package com.ixdetro.video.view.common;

/**
 * 同时创建页面和 tab 的工厂
 */
public abstract class PageWithTabFactory implements PageFactory, TabFactory {

}
