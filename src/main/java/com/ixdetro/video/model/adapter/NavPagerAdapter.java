/*
 * Serves pages built by a list of factories to a ViewPager, one page per factory, each created
 * with a Bundle that carries its index. Pages that implement INavPage are cached by position, so
 * instantiateItem and getPage reuse a page once it is built, and instantiateItem tells each cached
 * page which ViewPager holds it.
 */
package com.ixdetro.video.model.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.view.INavPage;
import com.ixdetro.video.view.common.PageWithTabFactory;

import java.util.List;

public class NavPagerAdapter extends PagerAdapter {

    protected Context mContext = null;
    protected List<PageWithTabFactory> mPageFactories = null;
    protected INavPage[] mPages = null;

    public NavPagerAdapter(Context context, List<PageWithTabFactory> factories) {
        mContext = context;
        mPageFactories = factories;
        // With null or empty factories the page array stays null, so getPage returns null and no
        // page is cached.
        if (mPageFactories == null || factories.size() == 0) {
            LogUtil.w(this, "NavPageAdapter", "pageFactories is null");
        } else {
            mPages = new INavPage[factories.size()];
        }
    }

    protected Bundle makeArguments(int pageNumber) {
        final Bundle args = new Bundle();
        // Pages read their index under the PageIndex key.
        args.putInt("PageIndex", pageNumber);
        return args;
    }

    private View initPage(int position) {
        final View page = mPageFactories.get(position).createPage(mContext,
                makeArguments(position));
        // Only INavPage views are cached; any other view is built afresh on every instantiateItem.
        if (mPages != null && page instanceof INavPage) {
            mPages[position] = (INavPage)page;
        }
        return page;
    }

    public INavPage getPage(int index) {
        INavPage page = null;
        if (mPages != null && index >= 0 && index < mPages.length) {
            if (mPages[index] == null) {
                // Builds the page on demand, so callers can reach it before the pager has shown
                // it.
                initPage(index);
            }
            page = mPages[index];
        }
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = null;
        INavPage child = mPages[position];
        if (child != null) {
            page = (View)child;
        } else {
            page = initPage(position);
        }

        container.addView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Read again after initPage, so a page built just now also gets onAttachPager.
        child = mPages[position];
        if (child != null) {
            child.onAttachPager((ViewPager)container);
        }
        return page;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Only detaches the view; the cached INavPage stays in mPages and is added back on the
        // next instantiateItem.
        View view = (View)object;
        ((ViewPager)container).removeView(view);
    }

    @Override
    public int getCount() {
        return mPageFactories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "123456";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so comparing by identity
        // is enough.
        return view == object;
    }

    public INavPage[] getPages() {
        return mPages;
    }

}
