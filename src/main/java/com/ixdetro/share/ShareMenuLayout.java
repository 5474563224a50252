/*
 * A bottom menu of share targets shown in a PopupWindow, whose button clicks are reported to a
 * ShareListener. createMenuLayout stores the requested mask in the static SHOW_TYPE and inflates
 * share_menu_layout. Inflation calls onFinishInflate, which collects the eight item views, fills
 * them in order with only the targets whose flags are set, and then resets SHOW_TYPE to the
 * default. show() then anchors the popup to the Activity's content view. Clicks go through one
 * listener that dispatches on the view's Integer tag and then calls onClickFinish.
 */
package com.ixdetro.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.video.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuLayout extends RelativeLayout {

    /**
     * These are the tag values put on the items, and the click switch matches them.
     */
    public static final int SINA_SHARE = 1;
    public static final int WX_SESSION_SHARE = 2;
    public static final int WX_TIMELINE_SHARE = 3;
    public static final int QQ_SHARE = 4;
    public static final int QZONE_SHARE = 5;
    public static final int BAIDU_SHARE = 6;
    public static final int OTHERS_SHARE = 7;

    //展示方式 全部/不含百度云
    public static final int SHOW_ALL_SHARE = 0X01111111;        // 17895697
    /**
     * Same as SHOW_ALL_SHARE with the 0x00100000 flag cleared, which is the flag initShareItem
     * checks for the Baidu item.
     */
    public static final int SHOW_DISABLE_BAIDU = 0X01011111;    // 16847121

    /**
     * Static, so every instance shares it. It must be set just before inflation, which runs
     * onFinishInflate synchronously. initShareItem resets it to SHOW_ALL_SHARE, so a later
     * inflation without createMenuLayout shows every target.
     */
    private static int SHOW_TYPE = SHOW_ALL_SHARE;

    private TextView mShareItem1;
    private TextView mShareItem2;
    private TextView mShareItem3;
    private TextView mShareItem4;
    private TextView mShareItem5;
    private TextView mShareItem6;
    private TextView mShareItem7;
    private TextView mShareItem8;
    private ShareListener mListener;

    /**
     * Holds the eight item views in layout order; initShareItem fills them from index 0, so
     * enabled targets pack to the front without gaps.
     */
    private List<TextView> shareItemList = new ArrayList<>();
    /**
     * Set only by show(). The cancel click dismisses it; before show() it is null, so cancel only
     * leads to onClickFinish.
     */
    private PopupWindow popupImageOpWindow;

    public ShareMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setonShareListener(ShareListener l) {
        mListener = l;
    }


    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        init(getContext());
    }

    /**
     * 创建分享菜单
     *
     * @param context
     * @return
     */
    public static ShareMenuLayout createMenuLayout(Context context) {
        SHOW_TYPE = SHOW_ALL_SHARE;
        // The cast assumes the root of share_menu_layout is this class; a null parent means the
        // root's XML layout params are not applied.
        return (ShareMenuLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_menu_layout, null);
    }

    /**
     * 从xml初始化
     *
     * @param context
     * @param showType 展示类型
     * @return
     */
    public static ShareMenuLayout createMenuLayout(Context context, int showType) {
        SHOW_TYPE = showType;
        return (ShareMenuLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_menu_layout, null);
    }

    private void setShareItem(Context ctx, TextView shareTextItem, String title, int iconId, int right, int tag) {
        Drawable shareItem_drawable = ctx.getResources().getDrawable(iconId);
        // Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws at the given bounds; here the icon is a right-by-right square placed above the
        // text.
        shareItem_drawable.setBounds(0, 0, right, right);
        shareTextItem.setCompoundDrawables(null, shareItem_drawable, null, null);
        // The tag is the constant the click listener switches on, so it must be one of SINA_SHARE
        // through OTHERS_SHARE.
        shareTextItem.setTag(tag);
        shareTextItem.setText(title);
        shareTextItem.setOnClickListener(shareItemOnClickListener);
    }

    private OnClickListener shareItemOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks on the menu body end here; this is the only path that skips onClickFinish.
            if (v.getId() == R.id.menu_layout) {
                return;
            }

            if (v.getId() == R.id.share_cancel) {
                if (popupImageOpWindow != null && popupImageOpWindow.isShowing()) {
                    popupImageOpWindow.dismiss();
                    Toast.makeText(getContext(), R.string.share_cancel, Toast.LENGTH_SHORT)
                            .show();
                }

            } else {

                // A view without an Integer tag, such as op_parent whose tag is not set here,
                // leaves tag at -1. A null tag fails when unboxed with a NullPointerException,
                // which is caught, and -1 matches no case, so only onClickFinish runs.
                int tag = -1;
                try {
                    tag = (Integer) v.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (tag) {
                    case SINA_SHARE:
                        if (mListener != null) {
                            mListener.onSinaWb();
                        }
                        break;
                    case WX_SESSION_SHARE:
                        if (mListener != null) {
                            mListener.onWxSession();
                        }
                        break;
                    case WX_TIMELINE_SHARE:
                        if (mListener != null) {
                            mListener.onWxTimeline();
                        }
                        break;
                    case QQ_SHARE:
                        if (mListener != null) {
                            mListener.onQQ();
                        }
                        break;
                    case QZONE_SHARE:
                        if (mListener != null) {
                            mListener.onQzone();
                        }
                        break;
                    case BAIDU_SHARE:
                        if (mListener != null) {
                            mListener.onYunBaidu();
                        }
                        break;
                    case OTHERS_SHARE:
                        if (mListener != null) {
                            mListener.onOther();
                        }
                        break;
                }
            }

            // Runs after cancel and after every item click, whether or not a case matched. Item
            // clicks do not dismiss the popup here, which leaves dismissal to the listener.
            if (mListener != null) {
                mListener.onClickFinish();
            }
        }
    };

    private void init(Context ctx) {
        View op_parent = findViewById(R.id.op_parent);
        op_parent.setOnClickListener(shareItemOnClickListener);

        View menu_layout = findViewById(R.id.menu_layout);
        menu_layout.setOnClickListener(shareItemOnClickListener);

        mShareItem1 = (TextView) findViewById(R.id.share_item1);
        shareItemList.add(mShareItem1);
        mShareItem2 = (TextView) findViewById(R.id.share_item2);
        shareItemList.add(mShareItem2);
        mShareItem3 = (TextView) findViewById(R.id.share_item3);
        shareItemList.add(mShareItem3);
        mShareItem4 = (TextView) findViewById(R.id.share_item4);
        shareItemList.add(mShareItem4);
        mShareItem5 = (TextView) findViewById(R.id.share_item5);
        shareItemList.add(mShareItem5);
        mShareItem6 = (TextView) findViewById(R.id.share_item6);
        shareItemList.add(mShareItem6);
        mShareItem7 = (TextView) findViewById(R.id.share_item7);
        shareItemList.add(mShareItem7);
        mShareItem8 = (TextView) findViewById(R.id.share_item8);
        shareItemList.add(mShareItem8);
        initShareItem(ctx);
        // The cancel row is matched by its id, not by a tag, in the click listener.
        LinearLayout share_cancelLayout = (LinearLayout) findViewById(R.id.share_cancel);
        share_cancelLayout.setOnClickListener(shareItemOnClickListener);

    }

    private void initShareItem(Context ctx) {
        // 48 dp converted to pixels, used as both the width and the height of each icon.
        int right = DeviceUtil.dip2px(ctx, 48);

        // SHOW_TYPE 中每个分享项占一位
        int index = 0;
        // Each flag is one hex digit (bit 4n) rather than consecutive bits, so SHOW_ALL_SHARE,
        // 0x01111111, enables all seven checks and fills slots 0 to 6. With SHOW_DISABLE_BAIDU the
        // Baidu check fails, so Others lands at index 5, and indices 6 and 7 keep their layout
        // defaults and get no listener from here. The order of the checks fixes the display order.
        int showType = 0X00000001;
        if ((SHOW_TYPE & showType) == showType) {
            setShareItem(ctx, shareItemList.get(index++), ctx.getString(R.string.share_to_sina), R.drawable.share_sinaweibo, right, SINA_SHARE);
        }
        showType = 0X00000010;
        if ((SHOW_TYPE & showType) == showType) {
            setShareItem(ctx, shareItemList.get(index++), ctx.getString(R.string.share_to_session), R.drawable.share_session, right, WX_SESSION_SHARE);
        }
        showType = 0X00000100;
        if ((SHOW_TYPE & showType) == showType) {
            setShareItem(ctx, shareItemList.get(index++), ctx.getString(R.string.share_to_timeline), R.drawable.share_timeline, right, WX_TIMELINE_SHARE);
        }
        showType = 0X00001000;
        if ((SHOW_TYPE & showType) == showType) {
            setShareItem(ctx, shareItemList.get(index++), ctx.getString(R.string.share_to_qq), R.drawable.share_qq, right, QQ_SHARE);
        }
        showType = 0X00010000;
        if ((SHOW_TYPE & showType) == showType) {
            setShareItem(ctx, shareItemList.get(index++), ctx.getString(R.string.share_to_qzone), R.drawable.share_qzone, right, QZONE_SHARE);
        }
        showType = 0X00100000;
        if ((SHOW_TYPE & showType) == showType) {
            setShareItem(ctx, shareItemList.get(index++), ctx.getString(R.string.share_to_baidu), R.drawable.share_baidu, right, BAIDU_SHARE);
        }
        showType = 0X01000000;
        if ((SHOW_TYPE & showType) == showType) {
            setShareItem(ctx, shareItemList.get(index++), ctx.getString(R.string.share_to_others), R.drawable.share_more, right, OTHERS_SHARE);
        }

        SHOW_TYPE = SHOW_ALL_SHARE;//转一次之后马上将SHOW_TYPE设为默认值，防止有的界面设置了其他参数影响全体分享

    }

    /**
     * 显示
     */
    public PopupWindow show() {
        // getContext() must be an Activity, or this cast throws ClassCastException; the popup is
        // anchored to that Activity's content view.
        Activity act = (Activity) getContext();
        popupImageOpWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置弹出窗体可点击
        popupImageOpWindow.setFocusable(true);
        popupImageOpWindow.setOutsideTouchable(true);
        // With outside touch enabled, a non-null background lets the popup close on an outside
        // touch or a back press.
        popupImageOpWindow.setBackgroundDrawable(new BitmapDrawable());

        // 显示在屏幕底部
        popupImageOpWindow.showAtLocation((View) act.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

        // Returned so the caller can dismiss it after a share; the same window is kept for the
        // cancel button.
        return popupImageOpWindow;
    }

    /**
     * Receives one callback per share target, then onClickFinish after each click handled by the
     * menu.
     */
    public interface ShareListener {
        public void onSinaWb();

        public void onWxSession();

        public void onWxTimeline();

        public void onQQ();

        public void onQzone();

        public void onYunBaidu();

        public void onOther();

        public void onClickFinish();

    }

}
