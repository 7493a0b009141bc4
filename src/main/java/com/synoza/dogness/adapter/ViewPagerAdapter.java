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
    /**
     * Pages are pre-built views held for the adapter's lifetime. They are only attached and
     * detached, never recreated.
     */
    private List<View> pages;// 页面列表

    public ViewPagerAdapter(List<View> views) {
        pages = views;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView(pages.get(arg1));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        ((ViewPager) arg0).addView(pages.get(arg1), 0);
        return pages.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so pages are rebuilt from the list after a restore.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

}
