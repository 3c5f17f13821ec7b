/*
 * Shows a channel's toasts on the IxbetroHelper activity, posting to the UI thread so that
 * showToast works from any thread.
 */
package com.talnolor.shell.delegate;

import android.widget.Toast;

import com.selritra.api.ICommonDelegate;
import com.talnolor.shell.IxbetroHelper;

public class CommonDelegate implements ICommonDelegate {

	@Override
	public void showToast(final String msg, final int duration) {
		IxbetroHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(IxbetroHelper.getActivity(), msg, duration).show();
			}
		});
	}
}
