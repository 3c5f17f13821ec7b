/*
 * Inflates the download layout once at construction. updateProgress sets the bar, the percent
 * label and the install button together, and the button calls IxbetroUpdate.installApk.
 */
package com.talnolor.shell.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbetro.shell.R;
import com.talnolor.shell.IxbetroHelper;
import com.talnolor.shell.IxbetroUpdate;

/**
 * 下载进度: 进度条与百分比, 下载完成后显示安装按钮
 */
public class UpdateDownloadView {

	private View mView;
	private ProgressBar mProgress;
	private TextView mPercent;
	private View mBtnInstall;

	public UpdateDownloadView() {
		mView = IxbetroHelper.getActivity().getLayoutInflater().inflate(R.layout.ixbetro_update_download, null);
		mProgress = (ProgressBar) mView.findViewById(R.id.pbDownload);
		mPercent = (TextView) mView.findViewById(R.id.tvProcess);
		mBtnInstall = mView.findViewById(R.id.btn_install);
		mBtnInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IxbetroUpdate.installApk();
			}
		});
	}

	public void updateProgress(int percent) {
		mProgress.setProgress(percent);
		mPercent.setText(percent + "%");
		// The install button shows from 100 upward and is GONE below that, so a value of 99 keeps
		// it hidden.
		mBtnInstall.setVisibility(percent >= 100 ? View.VISIBLE : View.GONE);
	}

	public View getView() {
		return mView;
	}
}
