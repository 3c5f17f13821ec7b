package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity. The engine's GL surface and thread are not here:
 * the content is a plain FrameLayout (mFrameLayout) that the shell adds its views to, and
 * runOnGLThread queues its runnable on the main looper in place of the GL thread. onCreating is
 * the hook that onCreate calls before the frame is used.
 */
public class Cocos2dxActivity extends Activity {

	private static Context sContext = null;

	protected FrameLayout mFrameLayout = null;
	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		onCreating(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
	}

	protected void onCreating(Bundle savedInstanceState) {
	}

	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}
}
