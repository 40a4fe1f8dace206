/*
 * When a load fails, puts a fixed drawable resource on the ImageView given at construction. All
 * other loading events keep the empty behaviour of SimpleImageLoadingListener.
 */
package com.ralravia.http;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载失败时显示指定的默认图片
 */
public class MySimpleImageLoadingListener extends SimpleImageLoadingListener {
	private int drawableRes;
	private ImageView imageView;

	public MySimpleImageLoadingListener(int drawableRes, ImageView imageView) {
		this.drawableRes = drawableRes;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Writes to the stored imageView, not to the view argument.
		imageView.setImageResource(drawableRes);
	}
}
