/*
 * Opens share menus and launches shares of text, images or web pages through the Share library,
 * fetching a cover image first when a URL is given. On the menu path, initShareMenu's listener
 * routes each platform button to initShareByContentType. The direct path, shareWeb, skips the
 * menu. Web-page shares on both paths end in initShareWebPage and the private shareWeb. The static
 * sShareVid and sShareType record the last shared video id and platform for later statistics, and
 * every share overwrites them.
 */
package com.ixdetro.video.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.ixdetro.share.Share;
import com.ixdetro.share.ShareContentModel;
import com.ixdetro.share.ShareMenuLayout;
import com.ixdetro.share.ShareToSinaWeibo;
import com.ixdetro.share.ShareType;
import com.ixdetro.share.SinaWeiboMediaModel;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.ItemBean;
import com.ixdetro.video.model.ItemMetaInfo;
import com.ixdetro.video.task.DownloadShareImageTask;

import java.io.File;

public class ShareUtil {

	public static final String sShareType_Baiduyun = "baidu_yun";
	public static final String sShareType_WxTimeline = "wx_timeline";
	public static final String sShareType_WxSession = "wx_session";
	public static final String sShareType_QZone = "qzone";
	public static final String sShareType_Sinaweibo = "sina_weibo";
	public static final String sShareType_QQ = "qq";
	public static final String sShareType_Other = "other";
	
	/**
	 * Cleared at the start of shareWeb and of the item-based initShareWeb, and set to the video id
	 * when a share is launched. The Other menu button leaves it unchanged.
	 */
	public static String sShareVid = "";
	public static String sShareType = "";
	
	private static final String tag = ShareUtil.class.getSimpleName();
	
	/**
	 * 分享web
	 * @param context
	 * @param imageURL 只用于查找或者下载图片
	 * @param title
	 * @param msg
	 * @param shareURL 分享的链接
	 */
	public static void initShareWeb(Context context, String imageURL, String title, String msg,
			String shareURL) {
		// Passes a null videoId, so picking any platform except Other leaves sShareVid null.
		initShareMenu(context, ShareMenuLayout.SHOW_DISABLE_BAIDU, Share.SHARE_WEBPAGE, imageURL, title, msg, shareURL, null);
	}
	
	public static void initShareWeb(Context context, ItemMetaInfo itemMetaInfo, ItemBean itemBean, String imageURL, String title, String msg){
		initShareWeb(context, ShareMenuLayout.SHOW_DISABLE_BAIDU, itemMetaInfo, itemBean, imageURL, title, msg);
	}
	
	public static void shareWeb(Context context, ShareType shareType, ItemMetaInfo itemMetaInfo, ItemBean itemBean, String imageURL, String title, String msg) {
		sShareVid = null;
		
		// The vid is appended as the last path segment of the share link.
		String shareURL = "http://clipshare.example/video/" + itemBean.id;
		LogUtil.i(tag, "shareURL = " + shareURL);
		if (shareType == ShareType.Sina_weibo) {
			String appName = context.getString(R.string.app_name);
			String sinaDesc = msg;
			// Weibo text gets an attribution suffix with the app name. msg "Nice" gives "Nice(来自@"
			// plus the app name plus ")", and an empty msg gives only the suffix.
			if (TextUtils.isEmpty(sinaDesc)) {
				sinaDesc = "(来自@" + appName + ")";
			} else {
				sinaDesc += "(来自@" + appName + ")";
			}
			initShareWebPage(context, shareType, imageURL, shareURL, title, sinaDesc, msg);
		} else {
			initShareWebPage(context, shareType, imageURL, shareURL, title, msg, msg);
		}
		
		// Assigned after initShareWebPage returns, which can be before a downloaded image has been
		// shared.
		sShareVid = itemBean.id; // 保存vid发送统计
	}
	
	public static void initShareWeb(Context context, int shareType, ItemMetaInfo itemMetaInfo, ItemBean itemBean, String imageURL, String title, String msg){
		sShareVid = null;
		
		String shareURL = "http://clipshare.example/video/" + itemBean.id;
		LogUtil.i(tag, "shareURL = " + shareURL);
		initShareMenu(context, shareType, Share.SHARE_WEBPAGE, imageURL, title, msg, shareURL, itemBean.id);
	}
	
	/**
	 * @param shareContentType 1 文本，2 图片，3 网页
	 */
	public static void initShareMenu(final Context context, int shareType, final int shareContentType, final String imageURL, final String title, final String msg, final String shareURL, final String videoId) {
		// A context that is not an Activity gets no menu, since ShareMenuLayout is built from an
		// Activity.
		if (context instanceof Activity) {
			// The caller's flags are masked to those within SHOW_ALL_SHARE before the menu is
			// built, and text shares are masked further to a smaller set of platforms.
			int menuType = shareType & ShareMenuLayout.SHOW_ALL_SHARE;
			// 文本分享只保留部分平台
			if (shareContentType == Share.SHARE_TEXT) {
				menuType = menuType & 0x1001001;
			}

			final ShareMenuLayout shareMenuLayout = ShareMenuLayout.createMenuLayout((Activity)context, menuType);
			final PopupWindow mShareMenu = shareMenuLayout.show();

			shareMenuLayout.setonShareListener(new ShareMenuLayout.ShareListener() {
				
				@Override
				public void onYunBaidu() {
					// Each button launches the share first and records the platform name in
					// sShareType afterwards.
					initShareByContentType(ShareType.Baidu_Yun, msg);
					sShareType = sShareType_Baiduyun;
				}
				
				@Override
				public void onWxTimeline() {
					initShareByContentType(ShareType.WX_Timeline, msg);
					sShareType = sShareType_WxTimeline;
				}
				
				@Override
				public void onWxSession() {
					initShareByContentType(ShareType.WX_Session, msg);
					sShareType = sShareType_WxSession;
				}
				
				@Override
				public void onSinaWb() {
					String appName = context.getString(R.string.app_name);
					String sinaDesc = msg;
					if (TextUtils.isEmpty(sinaDesc)) {
						sinaDesc = "(来自@" + appName + ")";
					} else {
						sinaDesc += "(来自@" + appName + ")";
					}
					initShareByContentType(ShareType.Sina_weibo, sinaDesc);
					sShareType = sShareType_Sinaweibo;
				}
				
				@Override
				public void onQQ() {
					initShareByContentType(ShareType.QQ, msg);
					sShareType = sShareType_QQ;
				}
				
				@Override
				public void onQzone() {
					initShareByContentType(ShareType.QZONE, msg);
					sShareType = sShareType_QZone;
				}
				
				@Override
				public void onOther() {
					initShareByContentType(ShareType.Other, msg);
					sShareType = sShareType_Other;
				}
				
				@Override
				public void onClickFinish() {
					mShareMenu.dismiss();
				}
				
				// Dispatches on the content type fixed when the menu was built. An unmatched type
				// launches nothing but still sets sShareVid.
				private void initShareByContentType(ShareType shareType, String desc) {
					if (shareContentType == Share.SHARE_TEXT) {
						initShareText(shareType, desc);
					} else if (shareContentType == Share.SHARE_IMAGE) {
						initShareImage(shareType, desc);
					} else if (shareContentType == Share.SHARE_WEBPAGE) {
						initShareWebPage(context, shareType, imageURL, shareURL, title, desc, msg);
					}
					
					if (shareType != ShareType.Other) {
						sShareVid = videoId;
					}
				}
				
				private void initShareText(ShareType shareType, String desc) {
					ShareContentModel shareContentMode = new ShareContentModel();
					shareContentMode.setTitle(title);
					if (!TextUtils.isEmpty(desc)) {
						shareContentMode.setDesc(desc);
					} else {
						// The slogan string stands in for an empty description.
						shareContentMode.setDesc(context.getResources().getString(R.string.slogan));
					}
					shareContentMode.setShowTartgUrl(shareURL);
					shareContentMode.setImgFile("");
					Share.shareText(context, shareType, shareContentMode);
				}
				
				private void initShareImage(final ShareType shareType, final String desc) {
					// Sharing waits until the task calls doShare. A null file still shares, just
					// without an image path.
					DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(context, imageURL){
						
						@Override
						public void doShare(File shareImageFile){
							ShareContentModel shareContentMode = new ShareContentModel();
							shareContentMode.setTitle(title);
							// This msg is replaced below by desc or the slogan, so only desc
							// decides the final text.
							shareContentMode.setDesc(msg);
							shareContentMode.setShowTartgUrl(shareURL);
							if (!TextUtils.isEmpty(desc)) {
								shareContentMode.setDesc(desc);
							} else {
								shareContentMode.setDesc(context.getResources().getString(R.string.slogan));
							}
							if (shareImageFile != null) {
								shareContentMode.setImgFile(shareImageFile.getAbsolutePath());
							}
							Share.shareImage(context, shareType, shareContentMode);
						}
					};
					downloadShareImageTask.execute();
				}
			});
		}
	}
	
	public static void initShareWebPage(final Context context, final ShareType shareType, String imageUrl, final String shareURL, final String title, final String desc, final String msg) {
		// An empty image URL shares right away with no image. Otherwise the image is fetched first
		// and the share happens in doShare.
		if (TextUtils.isEmpty(imageUrl)) {
			shareWeb(context, shareType, shareURL, null, title, desc, msg);
		} else {
			DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(context, imageUrl){
				
				@Override
				public void doShare(File shareImageFile){
					shareWeb(context, shareType, shareURL, shareImageFile, title, desc, msg);
				}
			};
			downloadShareImageTask.execute();
		}
	}
	
	private static void shareWeb(Context context, ShareType shareType, String shareURL, File shareImageFile, String title, String desc, String msg) {
		ShareContentModel shareContentMode = new ShareContentModel();
		shareContentMode.setTitle(title);
		// Platforms other than Weibo get msg as the description, without any attribution suffix
		// that desc may carry. desc is used only in the Weibo model.
		shareContentMode.setDesc(msg);
		shareContentMode.setShowTartgUrl(shareURL);
		if (shareImageFile != null) {
			shareContentMode.setImgFile(shareImageFile.getAbsolutePath());
		}
		LogUtil.i("WebClient", "share url = " + shareURL);
		
		if (shareType == ShareType.Sina_weibo) {
			SinaWeiboMediaModel sinaWeiboMediaModel = new SinaWeiboMediaModel();
			sinaWeiboMediaModel.type = ShareToSinaWeibo.SinaWeiboMediaType.WebPage;
			sinaWeiboMediaModel.title = title;
			if (!TextUtils.isEmpty(desc)) {
				sinaWeiboMediaModel.description = desc;
			}
			sinaWeiboMediaModel.actionUrl = shareURL;
			// The default Weibo text repeats the description, so when desc is empty it keeps
			// whatever the model started with.
			sinaWeiboMediaModel.defaultText = sinaWeiboMediaModel.description;
			if (shareImageFile != null) {
				sinaWeiboMediaModel.thumbImagePath =  shareImageFile.getAbsolutePath();
			}
			shareContentMode.setSinaWeiboMediaModel(sinaWeiboMediaModel);
		}
		Share.shareWebPage(context, shareType, shareContentMode);
	}
	
}
