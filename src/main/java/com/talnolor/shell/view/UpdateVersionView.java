/*
 * Inflates the new-version layout once. setVersion fills both version lines from format strings,
 * setUpdateUrl supplies the download URL, and setForceUpdate decides whether the close button
 * appears.
 */
package com.talnolor.shell.view;

import android.view.View;
import android.widget.TextView;

import com.ixbetro.shell.R;
import com.talnolor.shell.IxbetroHelper;
import com.talnolor.shell.IxbetroUpdate;

/**
 * 新版本提示: 当前版本与最新版本, 更新按钮开始下载, 关闭按钮(强制更新时不显示)
 */
public class UpdateVersionView {

	private View mView;
	private View mBtnClose;
	/**
	 * Stays "" until setUpdateUrl runs. The update button reads this field at click time, so the
	 * latest URL set is the one used.
	 */
	private String mUrl = "";

	public UpdateVersionView() {
		mView = IxbetroHelper.getActivity().getLayoutInflater().inflate(R.layout.ixbetro_update_version, null);
		mView.findViewById(R.id.update_btnUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IxbetroUpdate.beginUpdate(mUrl);
			}
		});
		mBtnClose = mView.findViewById(R.id.buttonClose);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IxbetroUpdate.hideNewVersionDlg();
			}
		});
	}

	public void setVersion(String oldVersion, String newVersion) {
		((TextView) mView.findViewById(R.id.update_tvOldVersion)).setText(mView.getContext().getString(R.string.curVersion, oldVersion));
		((TextView) mView.findViewById(R.id.update_tvNewVersion)).setText(mView.getContext().getString(R.string.newerVersion, newVersion));
	}

	public void setUpdateUrl(String url) {
		mUrl = url;
	}

	public void setForceUpdate(boolean force) {
		// GONE frees the button's space as well as hiding it, and a later call with false shows it
		// again.
		mBtnClose.setVisibility(force ? View.GONE : View.VISIBLE);
	}

	public View getView() {
		return mView;
	}
}
