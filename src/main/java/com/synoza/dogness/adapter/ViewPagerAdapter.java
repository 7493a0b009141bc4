/*
 * Serves a fixed list of prepared page views to a ViewPager. instantiateItem adds the page's view
 * to the pager and returns that same view as the page key, which isViewFromObject matches by
 * identity, and destroyItem removes the view again. No state is saved or restored.
 */
package com.synoza.dogness.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 描    述：ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages;// 页面列表

    public ViewPagerAdapter(List<View> views) {
        pages = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

}
