/*
 * Shows a video's publish time, title, description and source name. Tapping the source name opens
 * the item's source URL in the web screen. Views are found after inflation. update stores the item
 * and fills the views, and the tap handler reads that stored item, so update must run before the
 * source name can be tapped. Small helpers set the description's line count and show or hide the
 * description and the time.
 */
package com.ixdetro.video.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.TimeUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.util.UmengAnaUtil;
import com.ixdetro.video.web.WebActivity;

public class VideoDescView extends RelativeLayout{

	private TextView mAtimeTv;
	private TextView mTitleTv;
	private TextView mDescTv;
	private VideoBean mItem;
	private TextView mOriginNameTv;
	private static final String tag = VideoDescView.class.getSimpleName();

	public VideoDescView(Context context) {
		super(context);
	}

	public VideoDescView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoDescView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	public void update(VideoBean item){
		mItem = item;
		// The time value is turned into a string by concatenation before it is formatted as a
		// date.
		mAtimeTv.setText(TimeUtil.createTimeMMDDYY(getContext(), item.atime+""));
		mTitleTv.setText(item.name);
		mDescTv.setText(item.desc);
		mOriginNameTv.setText(item.originName);
	}

	private void initView() {
		mAtimeTv = (TextView) findViewById(R.id.video_atime_tv);
		mTitleTv = (TextView) findViewById(R.id.video_title_tv);
		mOriginNameTv = (TextView) findViewById(R.id.video_origin_tv);
		mDescTv = (TextView) findViewById(R.id.video_desc_tv);
		mOriginNameTv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// An analytics event is recorded before the web page is opened.
				UmengAnaUtil.anaOtherOp(v.getContext(), "open_origin_page");
				LogUtil.i(tag, "tag = " + getTag());
				WebActivity.launch(getContext(), mItem.originUrl);
			}
			
		});
	}
	
	public void setDescLines(int lines){
		// setLines fixes the height at this many lines, whatever the text length.
		mDescTv.setLines(lines);
	}
	
	public void hideDesc(){
		// GONE also takes away the view's space in the layout, not only its drawing.
		mDescTv.setVisibility(View.GONE);
	}
	
	public void showDesc(){
		mDescTv.setVisibility(View.VISIBLE);
	}
	
	public void showTime(){
		mAtimeTv.setVisibility(View.VISIBLE);
	}
	
	public void hideTime(){
		mAtimeTv.setVisibility(View.GONE);
	}
}
