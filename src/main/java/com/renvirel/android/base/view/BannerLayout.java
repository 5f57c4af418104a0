/*
 * A FrameLayout that holds one full-size ViewPager whose pages are image views. Callers set an
 * ImageLoader first, then pass urls to setViewUrls. setViewUrls builds all the ImageViews at once,
 * asks the loader to fill each one, and installs a new PagerAdapter over that fixed list. Calling
 * setViewUrls again replaces the adapter and every page.
 */
package com.renvirel.android.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner that pages horizontally through one picture per url. The pictures are loaded by the
 * ImageLoader, which must be set before setViewUrls.
 */
public class BannerLayout extends FrameLayout {

    private ViewPager pager;
    private ImageLoader imageLoader;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Replaces the pages with one ImageView per url, each filled by the image loader.
     */
    public void setViewUrls(List<String> urls) {
        final List<ImageView> views = new ArrayList<>();
        for (String url : urls) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With no loader set this line throws a NullPointerException, so setImageLoader must
            // come first; each url starts loading here, before its page is ever shown.
            imageLoader.displayImage(getContext(), url, imageView);
            views.add(imageView);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages reuse the prebuilt views: the pager adds a view when its page comes into
                // range, and destroyItem detaches it before it can be added again.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public interface ImageLoader extends Serializable {
        void displayImage(Context context, String url, ImageView imageView);
    }
}
