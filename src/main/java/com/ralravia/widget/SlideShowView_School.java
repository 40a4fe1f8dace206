/*
 * Shows one page per AdDomain, with its title and an image fetched through ImageLoader, in a
 * ViewPager that fills the frame. setDatas builds the pages and a new adapter. startPlay then
 * posts nextTask on a main-thread handler; nextTask advances one page every INTERVAL and re-posts
 * itself until stopPlay clears playing and removes it. destoryBitmaps releases the images of the
 * latest pages.
 */
package com.ralravia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralravia.http.MySimpleImageLoadingListener;
import com.ralravia.lingzi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：每张图片带标题，播放时每 4 秒自动切换到下一张
 */
public class SlideShowView_School extends FrameLayout {
	/**
	 * Milliseconds between page changes, and also the wait before the first change after
	 * startPlay.
	 */
	private static final long INTERVAL = 4000;

	private ViewPager viewPager;
	/**
	 * These are parallel lists in the same order; setDatas replaces both rather than clearing
	 * them, so an earlier adapter keeps its old list.
	 */
	private List<View> pages = new ArrayList<View>();
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private boolean playing;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A failed load or an empty URI falls back to the placeholder drawable; RGB_565 stores two
	 * bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.moren)
			.showImageForEmptyUri(R.drawable.moren)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	private final Runnable nextTask = new Runnable() {
		@Override
		public void run() {
			if (!playing)
				return;
			if (pages.size() > 1)
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView_School(Context context) {
		this(context, null);
	}

	public SlideShowView_School(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDatas(ArrayList<AdDomain> datas) {
		pages = new ArrayList<View>();
		imageViews = new ArrayList<ImageView>();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (datas != null) {
			for (AdDomain ad : datas) {
				View page = inflater.inflate(R.layout.w_slide_item, viewPager, false);
				ImageView iv = (ImageView) page.findViewById(R.id.w_slide_image);
				TextView tv = (TextView) page.findViewById(R.id.w_slide_title);
				tv.setText(ad.getTitle());
				if (ad.getImg() != null && ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().displayImage(ad.getImg(), iv, options,
							new MySimpleImageLoadingListener(R.drawable.moren, iv));
				} else {
					iv.setImageResource(R.drawable.moren);
				}
				pages.add(page);
				imageViews.add(iv);
			}
		}
		viewPager.setAdapter(new SlideAdapter(pages));
	}

	public void startPlay() {
		playing = true;
		// Removing first keeps a single pending task when startPlay is called repeatedly.
		handler.removeCallbacks(nextTask);
		handler.postDelayed(nextTask, INTERVAL);
	}

	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(nextTask);
	}

	/**
	 * 释放图片
	 */
	public void destoryBitmaps() {
		for (ImageView iv : imageViews) {
			if (ImageLoader.getInstance().isInited())
				ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageDrawable(null);
		}
	}

	/**
	 * Hands the ViewPager the pre-built page views, and each view is its own key object.
	 * destroyItem only detaches a view, so the same view is added back when its page returns.
	 */
	private static class SlideAdapter extends PagerAdapter {
		private final List<View> views;

		SlideAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
