/*
 * Builds its single button in code, with white text on a semi-transparent black background, pinned
 * to the bottom-right corner of the frame. The click handler is supplied later through
 * setFullscreenListener, and show and hide only toggle this view's visibility.
 */
package com.ralravia.player.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * 播放器控制条：只有一个全屏按钮。由播放页显示、隐藏，并交给 KSYTextureView。
 */
public class MyMediaController extends FrameLayout {
	private Button btnFullscreen;

	public MyMediaController(Context context) {
		// Delegates with null attributes so both constructors create the button.
		this(context, null);
	}

	public MyMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		btnFullscreen = new Button(context);
		btnFullscreen.setText("全屏");
		btnFullscreen.setTextColor(Color.WHITE);
		// ARGB value: alpha 0x66 out of 0xFF over black, which is 40% opaque.
		btnFullscreen.setBackgroundColor(0x66000000);
		addView(btnFullscreen, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
						| Gravity.BOTTOM));
	}

	public void setFullscreenListener(View.OnClickListener listener) {
		btnFullscreen.setOnClickListener(listener);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE also frees the space the bar took in its parent.
		setVisibility(View.GONE);
	}
}
