/*
 * Fills the grid adapter's cells from a list of beans fetched over HTTP, with the meta info object
 * setting the grid shape, turning JSON into beans and creating and binding cell views.
 * requestItems sends the configured request; when the constructor finds a limit parameter, paging
 * is on and each request sets skip to the number of items already held. getItemView starts the
 * next request when the last item is bound, and the response handler appends the page, turning
 * paging off once a page comes back short or empty. The mRequesting flag lets only one request be
 * in flight, and a registered LoadingListener is told when each request starts and how it ended.
 */
package com.ixdetro.video.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.model.ItemBean;
import com.ixdetro.video.model.ItemMetaInfo;
import com.ixdetro.video.model.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Grid list adapter that loads its items page by page over HTTP.
 */
public class ItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter {

    private final static int ITEM_TYPE = 0;

    private final static int ANOTHER_TYPE = 1;

    /**
     * One view type, matching getItemViewType, which returns ITEM_TYPE for every position.
     */
    private final static int VIEW_TYPE_COUNT = 1;
    private final static String tag = ItemListAdapter.class.getSimpleName();

    public interface LoadingListener {
        /**
         * Result codes passed to finishLoading: a full page, a failed request, or a short or empty
         * page that ends paging.
         */
        public static final int SUCCESED = 1;
        public static final int FAILED = 2;
        public static final int NOMORE = 3;

        public void startLoading();

        public void finishLoading(int res);
    }

    /**
     * True from sending a request until its handler's onFinish; requestItems does nothing while it
     * is set.
     */
    protected boolean mRequesting = false;

    /**
     * Paging switch: set when the params carry a limit, and cleared for good once a short or empty
     * page arrives.
     */
    protected boolean mLoadMore = false;
    /**
     * Set when a page fails: the last item no longer asks again, only requestItems (the footer's retry).
     */
    protected boolean mLoadFailed = false;
    /**
     * Page size from the limit parameter; -1 when there is none, which makes every non-empty page
     * count as a full one.
     */
    protected int mLimit = -1;
    protected ArrayList<T> mItems;
    protected LayoutInflater mInflater;

    protected ItemMetaInfo<T> mMetaInfo;

    protected LoadingListener mLoadingListener;

    protected AsyncHttpClient mHttpClient;

    protected String mRequestURL;

    protected RequestParams mRequestParams;

    protected AsyncHttpClient.HTTP_TYPE mRequestType;

    public ItemListAdapter(Context context, ItemMetaInfo<T> metaInfo, AsyncHttpClient httpClient,
            String requestURL, RequestParams params, AsyncHttpClient.HTTP_TYPE requestType,
            ArrayList<T> items) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mMetaInfo = metaInfo;
        mHttpClient = httpClient;
        mRequestURL = requestURL;
        mRequestParams = params;
        mRequestType = requestType;
        // a "limit" parameter enables paging
        String limit=mRequestParams.get("limit");
        if (limit!=null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric limit, so
            // construction fails for such params.
            mLimit=Integer.parseInt(limit);
            mLoadMore=true;
        }
        mItems = items;
        if (mItems == null) {
            mItems = new ArrayList<T>();
        }
        // The grid shape comes from the meta info; its margin and padding are in dip and are
        // converted by the base setters.
        setParams(mMetaInfo.columns, mMetaInfo.aspectRatio, mMetaInfo.margin, mMetaInfo.padding);
    }

    public ArrayList<T> getItems() {
        return mItems;
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Copies the varargs into a list so both overloads share one path and one refresh.
     */
    public void addItems(T... items) {
        List<T> listItem = new ArrayList<T>();
        for (T item : items) {
            listItem.add(item);
        }
        addItems(listItem);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public String getRequestURL() {
        return mRequestURL;
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    public void requestItems() {
        // Does nothing when no client or URL is set or a request is already in flight, so repeated
        // triggers from getItemView do not stack requests.
        if (mHttpClient != null && mRequestURL != null && !mRequesting) {
            // Clearing the failure flag lets the last item trigger loading again once a manual
            // retry has been sent.
            mLoadFailed = false;
            if (mLoadMore) {
                // skip is set to the number of items already held, e.g. 40 after two pages of 20;
                // the params object is shared, so these values stay in it for later requests.
                mRequestParams.put("first", "0");
                mRequestParams.put("skip", mItems.size() + "");
            }
            if (mLoadingListener != null) {
                mLoadingListener.startLoading();
            }
            // Set before sending, so a second call made while this one dispatches is already
            // refused.
            mRequesting = true;
            if (mRequestType == AsyncHttpClient.HTTP_TYPE.POST) {
                mHttpClient.post(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
            } else if (mRequestType == AsyncHttpClient.HTTP_TYPE.GET) {
                mHttpClient.get(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
            } else if (mRequestType == AsyncHttpClient.HTTP_TYPE.PUT) {
                mHttpClient.put(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
            } else {
                LogUtil.e(this, "this request way haven't instance");
                // Any other type falls back to a DELETE, sent without the context or params.
                mHttpClient.delete(mRequestURL, getJsonHttpHandler());
            }
        }
    }

    private JsonHttpResponseHandler<List<T>> getJsonHttpHandler() {
        return new JsonHttpResponseHandler<List<T>>() {
        	boolean hasMultipleRes=false;
            @Override
            public void onFinish() {
                super.onFinish();
                // Reopens requestItems once the handler reports the request finished.
                mRequesting = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseRawString,
                    List<T> response) {
                LogUtil.d(this, "onSuccess",
                        "statusCode = " + statusCode + ", content = " + responseRawString + "wallpapers=" + response.size());
                if (response != null && !response.isEmpty()) {
                    // a page shorter than the limit means there is nothing more to load
                    if (response.size()>=mLimit||mLimit<=0) {
                        onFinishLoading(LoadingListener.SUCCESED);
					}else {
						mLoadMore=false;
						onFinishLoading(LoadingListener.NOMORE);
					} 

                } else {
                    mLoadMore = false;
                    onFinishLoading(LoadingListener.NOMORE);
                }
                LogUtil.i(tag,"mRequestURL = "+mRequestURL);
                // Appended only after mLoadMore is settled, so binding the new last item starts
                // another request only while paging is still on.
                addItems(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                    String rawData, List<T> response) {
                LogUtil.e(this, "onFailure", "statusCode = " + statusCode + ", error = " + error.toString());
                mLoadFailed = true;
                onFinishLoading(LoadingListener.FAILED);
            }
            
            @Override
            protected List<T> parseResponse(String responseBody) throws Throwable {
            	// Reads the res.hasmultiple flag into the handler's field; a parse error there is
            	// only logged, and the meta info still builds the item list from the whole body.
            	try {
            		JSONObject resultObject = new JSONObject(responseBody);
                	if (resultObject!=null) {
                		resultObject=resultObject.optJSONObject("res");
                		if (resultObject!=null) {
                			hasMultipleRes=resultObject.optBoolean("hasmultiple");
                		}
                	}
                	
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
                return mMetaInfo.getMetaItemListFromJson(responseBody);
            }
        };
    }

    private void onFinishLoading(int result) {
        if (mLoadingListener != null) {
            mLoadingListener.finishLoading(result);
        }
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the bean; getItems gives the beans.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so grid click callbacks report the flat item position as the id
        // as well.
        return i;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // reaching the last item triggers loading the next page
        if (mLoadMore && !mLoadFailed && position == mItems.size() - 1) {
            requestItems();
        }

        // position must lie within mItems; the base class clamps placeholder cells to the last
        // item.
        final T item = mItems.get(position);
        ItemViewHolder<T> viewHolder = null;
        if (convertView == null) {
            // A new view stores its holder as the tag, so any view passed back here for reuse must
            // be one this method created.
            convertView = mMetaInfo.createItemView(mInflater, position, item);
            viewHolder = mMetaInfo.createItemViewHolder(convertView, position, item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder<T>)convertView.getTag();
        }
        // Binding runs on both paths, so a reused cell always shows the item at this position.
        viewHolder.updateView(mContext, position, item);
        return convertView;
    }
}
