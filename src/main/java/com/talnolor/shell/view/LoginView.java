/*
 * Builds a dialog that cannot be cancelled on the IxbetroHelper activity, with a labelled name
 * field and a login button. The trimmed name goes to the given handler's onLogin under "userName".
 */
package com.talnolor.shell.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetro.shell.R;
import com.selritra.api.EventArgs;
import com.selritra.api.ILoginHandler;
import com.talnolor.shell.BaseActivity;
import com.talnolor.shell.IxbetroHelper;

/**
 * 测试人员的后台登录界面: 输入的用户名 (默认 helper.txt 中的 uuid) 交给登录处理者
 */
public class LoginView {

	public void show(String uuid, final ILoginHandler handler) {
		BaseActivity activity = IxbetroHelper.getActivity();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(activity);
		label.setText(R.string.lable_userName);
		final EditText userName = new EditText(activity);
		userName.setHint(R.string.txt_hit_userName);
		// The uuid is only a prefilled default that the tester may edit or clear.
		userName.setText(uuid);
		layout.addView(label);
		layout.addView(userName);
		new AlertDialog.Builder(activity).setTitle(R.string.login_title).setView(layout)
				.setCancelable(false)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventArgs args = new EventArgs();
						// Trimming turns a blank entry into "", which ChannelLoginHandler replaces
						// with the device UUID.
						args.addEventData("userName", userName.getText().toString().trim());
						handler.onLogin(args);
					}
				}).show();
	}
}
