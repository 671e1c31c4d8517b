/*
 * A DialogFragment that shows an indeterminate ProgressDialog with a message and an optional
 * custom spinner drawable, opened through one static helper that packs both values into the
 * fragment's arguments.
 */
package com.talrovo.cometolife.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ab.util.AbDialogUtil;

/**
 * 进度对话框：以 andbase 的对话框标记显示，可由 AbDialogUtil.removeDialog(Context) 移除
 */
public class AbProgressDialogFragment2 extends DialogFragment {

	/**
	 * 显示进度对话框
	 * @param context FragmentActivity
	 * @param indeterminateDrawable 进度图片的资源 id，0 为默认
	 * @param message 提示文字
	 */
	public static AbProgressDialogFragment2 showProgressDialog2(Context context,
			int indeterminateDrawable, String message) {
		// The values go into the arguments Bundle rather than fields, so onCreateDialog can still
		// read them when the fragment is recreated.
		AbProgressDialogFragment2 fragment = new AbProgressDialogFragment2();
		Bundle args = new Bundle();
		args.putInt("indeterminateDrawable", indeterminateDrawable);
		args.putString("message", message);
		fragment.setArguments(args);
		// The context must be a FragmentActivity, or this cast throws ClassCastException; showing
		// the fragment makes the fragment manager call onCreateDialog.
		fragment.show(((FragmentActivity) context).getSupportFragmentManager(),
				AbDialogUtil.DIALOG_TAG);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		// Zero is the "no drawable" value, so the ProgressDialog keeps its default spinner; any
		// other value must be a valid drawable resource id.
		if (getArguments().getInt("indeterminateDrawable") != 0) {
			dialog.setIndeterminateDrawable(getResources().getDrawable(
					getArguments().getInt("indeterminateDrawable")));
		}
		dialog.setMessage(getArguments().getString("message"));
		return dialog;
	}
}
