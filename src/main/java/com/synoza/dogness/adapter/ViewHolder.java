/*
 * Wraps one inflated row view for list adapters. obtain either creates a holder, which inflates
 * the layout and stores itself in the row's tag, or returns the holder already tagged on a
 * recycled row. findView caches child views by id in a SparseArray so each id is looked up once
 * per row. The setter methods return the holder so calls can be chained, and the image helpers
 * load through the application's shared image loader.
 */
package com.synoza.dogness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoza.dogness.SysApplication;
import com.synoza.dogness.util2.StringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ViewHolder {
    @SuppressWarnings("unused")
    private int position;
    private final SparseArray<View> views;
    private View itemView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        itemView.setTag(this);
    }

    /**
     * A non-null convertView must be a row created here, since its tag is cast straight to
     * ViewHolder. The layout id and position are only used when a new row is inflated.
     */
    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                    int layoutId, int position) {
        return convertView == null ? new ViewHolder(context, parent, layoutId, position) :
                (ViewHolder) convertView.getTag();
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = findView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * An empty url does nothing, so a recycled row keeps whatever image it showed before.
     */
    public ViewHolder loadImage(int viewId, String url) {
        if (!StringUtil.isEmpty(url)) {
            ImageView view = findView(viewId);
            SysApplication.imageLoader.displayImage(url, view);
        }
        return this;
    }

    /**
     * Tagging the ImageView with its url lets the completion callback below compare the tag with
     * the url that started the load. An empty url or a failed load shows the default image
     * directly.
     */
    public ViewHolder loadImageOrDefault(int viewId, final String url, final int defaultImageId) {
        ImageView view = findView(viewId);
        view.setTag(url);
        if (StringUtil.isEmpty(url)) {
            view.setImageResource(defaultImageId);
        } else {
            SysApplication.imageLoader.displayImage(url, view, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (view != null) {
                        ((ImageView) view).setImageResource(defaultImageId);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // 视图已被复用于其他地址时显示默认图
                    if (!url.equals(view.getTag())) {
                        ((ImageView) view).setImageResource(defaultImageId);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        return this;
    }

}
