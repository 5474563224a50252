/*
 * Defines a list footer with a loading row and a no-more row, switched by showNoMore. Its child
 * views are looked up only when inflation finishes, so the setters need an inflated instance. Taps
 * on the loading row go to the registered retry listener.
 */
package com.ixdetro.video.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.video.R;

public class LoadingFooterView extends LinearLayout{
	
	private TextView mLoadingText;
	private RelativeLayout mLoadLayout;
	private View mNomoreLayout;
	
	private LoadFailedSendRequestListener mListener;
	
	public LoadingFooterView(Context context) {
		super(context);
	}
	
	public LoadingFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LoadingFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires a layout containing the loading_layout, loading_text and nomore_layout ids.
		initView();
	}
	
	public static interface LoadFailedSendRequestListener{
		public void onClick(View v);
	}
	
	public void setLoadFailedSendRequestListener(LoadFailedSendRequestListener listener){
		this.mListener = listener;
	}
	
	private void initView(){
		mLoadLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		mLoadingText = (TextView)findViewById(R.id.loading_text);
		mNomoreLayout = findViewById(R.id.nomore_layout);
		// The whole loading row is the tap target; taps before a listener is set are ignored.
		mLoadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(v);
				}
			}
		});
	}
	
	public void setText(CharSequence text){
		mLoadingText.setText(text);
	}
	
	public void setText(int resId){
		mLoadingText.setText(resId);
	}
	
	public RelativeLayout getLoadLayout() {
		return mLoadLayout;
	}
	
	/**
	 * After each call exactly one of the two rows is visible.
	 */
	public void showNoMore(boolean show){
		if(show){
			mNomoreLayout.setVisibility(View.VISIBLE);
			mLoadLayout.setVisibility(View.GONE);
		}else{
			mNomoreLayout.setVisibility(View.GONE);
			mLoadLayout.setVisibility(View.VISIBLE);
		}
	}

}
