/*
 * Share panel shown inside the pause overlay, with five share buttons, each a TextView given a 40
 * dp icon above its text. update binds the video item, and it must be called before any click,
 * because sharing reads the item's name and cover. A click records an analytics event, stores the
 * chosen target in the static ShareUtil.sShareType field, and passes the item, a title and a
 * message text to ShareUtil.shareWeb.
 */
package com.ixdetro.video.view.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.share.ShareType;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.util.ShareUtil;
import com.ixdetro.video.util.UmengAnaUtil;

public class VideoShareView extends RelativeLayout implements View.OnClickListener {

	private static final String tag = VideoShareView.class.getSimpleName();

	private View mShareWX;
	private View mShareTimeLine;
	private View mShareQQ;
	private View mShareQZone;
	private View mShareWeibo;

	private VideoBean mItem;

	public VideoShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoShareView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {

		mShareWX = findViewById(R.id.share_weixin);
		mShareTimeLine = findViewById(R.id.share_timeline);
		mShareQQ = findViewById(R.id.share_qq);
		mShareQZone = findViewById(R.id.share_qzone);
		mShareWeibo = findViewById(R.id.share_weibo);

		setTextViewDrawableTop(mShareWX, R.drawable.platform_weixin);
		setTextViewDrawableTop(mShareTimeLine, R.drawable.platform_timeline);
		setTextViewDrawableTop(mShareQQ, R.drawable.platform_qq);
		setTextViewDrawableTop(mShareQZone, R.drawable.platform_qzone);
		setTextViewDrawableTop(mShareWeibo, R.drawable.platform_weibo);

		mShareWX.setOnClickListener(this);
		mShareTimeLine.setOnClickListener(this);
		mShareQQ.setOnClickListener(this);
		mShareQZone.setOnClickListener(this);
		mShareWeibo.setOnClickListener(this);
	}

	// 设置TextView顶部的图标
	private void setTextViewDrawableTop(View view, int resId) {
		if (view instanceof TextView) {
			// A view that is not a TextView is left unchanged. The icon is sized to a 40 dp square
			// with 5 dp between it and the text, because setCompoundDrawables uses the bounds set
			// here rather than the image's own size.
			Drawable topDrawable = getResources().getDrawable(resId);
			int ImageWidth = DeviceUtil.dip2px(getContext(), 40);
			topDrawable.setBounds(0, 0, ImageWidth, ImageWidth);
			((TextView) view).setCompoundDrawablePadding(DeviceUtil.dip2px(getContext(), 5));
			((TextView) view).setCompoundDrawables(null, topDrawable, null, null);
		}
	}

	public void update(VideoBean bean) {
		this.mItem = bean;
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "onClick gettag = " + getTag());

		switch (v.getId()) {
		case R.id.share_weixin:
			UmengAnaUtil.anaOtherOp(v.getContext(), "pause_share_wxsession");
			// Each case follows the same order: it records an event, writes the static share type,
			// then starts sharing.
			ShareUtil.sShareType = ShareUtil.sShareType_WxSession;
			shareVideoWebPage(ShareType.WX_Session);
			break;

		case R.id.share_timeline:
			UmengAnaUtil.anaOtherOp(v.getContext(), "pause_share_wxtimeline");
			ShareUtil.sShareType = ShareUtil.sShareType_WxTimeline;
			shareVideoWebPage(ShareType.WX_Timeline);
			break;

		case R.id.share_qq:
			UmengAnaUtil.anaOtherOp(v.getContext(), "pause_share_qq");
			ShareUtil.sShareType = ShareUtil.sShareType_QQ;
			shareVideoWebPage(ShareType.QQ);
			break;

		case R.id.share_qzone:
			UmengAnaUtil.anaOtherOp(v.getContext(), "pause_share_qzone");
			ShareUtil.sShareType = ShareUtil.sShareType_QZone;
			shareVideoWebPage(ShareType.QZONE);
			break;

		case R.id.share_weibo:
			UmengAnaUtil.anaOtherOp(v.getContext(), "pause_share_sinaweibo");
			ShareUtil.sShareType = ShareUtil.sShareType_Sinaweibo;
			shareVideoWebPage(ShareType.Sina_weibo);
			break;

		default:
			break;
		}
	}

	private void shareVideoWebPage(ShareType shareType) {
		String appNmae = getResources().getString(R.string.app_name);
		// mItem must already be set by update. An item with a null or empty name is titled with
		// the app name instead.
		String title = mItem.name;
		if (TextUtils.isEmpty(title)) {
			title = appNmae;
		}
		String slogan = getResources().getString(R.string.slogan);

		// The slogan tag is added only when the item has a name; an unnamed item gets just the app
		// mention and the fixed topic tag.
		String content = "我在@" + appNmae + " #发现视频# " + (TextUtils.isEmpty(mItem.name) ? "" : "#" + slogan + "#");

		// The cover and the whole item are passed along with the metadata from
		// VideoBean.getMetaInfo, with the chosen share type deciding the target.
		ShareUtil.shareWeb(getContext(), shareType, VideoBean.getMetaInfo(), mItem, mItem.cover, title, content);
	}

}
