/*
 * A RelativeLayout base whose initView requires the context to be a CoordinatorActivity. initView
 * registers the view as both a main and an extra lifecycle delegate, then calls the subclass's
 * inflate. The constructors that take an inflate flag let the caller defer that step. onDestroy
 * removes the view from the activity, so initView must have run by then. setOnClickListener
 * spreads one listener over all descendants except nested BaseViews.
 */
package com.norvario.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvario.core.error.WrongHostActivityException;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;

public abstract class BaseView extends RelativeLayout implements ExtraLifecycleDelegate, MainLifecycleDelegate {

	protected final boolean shouldRemoveOnDestroy = true;
	protected final Context mContext;
	protected CoordinatorActivity mAct;

	public BaseView(final Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Passing false skips initView, leaving mAct null and the view unregistered until initView is
	 * called.
	 */
	public BaseView(final Context context, final boolean inflate) {
		super(context);
		mContext = context;
		if (inflate) {
			initView();
		}
	}

	public BaseView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public BaseView(final Context context, final AttributeSet attrs, final boolean inflate) {
		super(context, attrs);
		mContext = context;
		if (inflate) {
			initView();
		}
	}

	public BaseView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	public BaseView(final Context context, final AttributeSet attrs, final int defStyleAttr, final boolean inflate) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		if (inflate) {
			initView();
		}
	}

	protected abstract void inflate();

	/**
	 * mContext must be assigned first, as each constructor does. mAct is set and both
	 * registrations are done before inflate, so inflate can use the activity.
	 */
	protected void initView() {
		if (!(mContext instanceof CoordinatorActivity)) {
			throw new WrongHostActivityException();
		}
		mAct = (CoordinatorActivity) mContext;
		if (mAct.addMainLifecycleDelegate(this)) {
			Log.d("OCV - Warning", "Main Lifecycle Delegate already added!");
		}
		if (mAct.addExtraLifecycleDelegate(this)) {
			Log.d("OCV - Warning", "Extra Lifecycle Delegate already added!");
		}
		inflate();
	}

	@Override
	public void setOnClickListener(final View.OnClickListener l) {
		setOnClickRecursive(this, l);
	}

	/**
	 * BaseView instances, this view included, are skipped to avoid re-entering the override, but
	 * their children are still visited.
	 */
	protected void setOnClickRecursive(final View v, final View.OnClickListener l) {
		if (!(v instanceof BaseView)) {
			v.setOnClickListener(l);
		}
		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setOnClickRecursive(vg.getChildAt(i), l);
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// Throws NullPointerException if initView never ran, since mAct is then null.
		mAct.removeDelegate(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

	@Override
	public void onNewIntent(final Intent intent) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPermissions(final int requestCode, final String[ ] permissions, final int[ ] grantResults) {
	}
}
