/* Stand-in for the andbase library's AbDialogUtil: shows and removes dialog fragments under the tag "AbDialogFragment". */
package com.ab.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

public class AbDialogUtil {

	/** 所有对话框 Fragment 共用的标记 */
	public static final String DIALOG_TAG = "AbDialogFragment";

	/** 在 view 所属的 Activity 中以对话框显示 view */
	public static void showDialog(View view, int gravity) {
		ViewDialogFragment fragment = new ViewDialogFragment();
		fragment.view = view;
		fragment.gravity = gravity;
		fragment.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), DIALOG_TAG);
	}

	/** 移除 context(FragmentActivity)中显示的所有对话框 */
	public static void removeDialog(Context context) {
		if (!(context instanceof FragmentActivity)) {
			return;
		}
		for (Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
			if (DIALOG_TAG.equals(f.getTag()) && f instanceof DialogFragment) {
				((DialogFragment) f).dismissAllowingStateLoss();
			}
		}
	}

	/** 移除显示 view 的对话框 */
	public static void removeDialog(View view) {
		if (!(view.getContext() instanceof FragmentActivity)) {
			return;
		}
		for (Fragment f : ((FragmentActivity) view.getContext()).getSupportFragmentManager().getFragments()) {
			if (f instanceof ViewDialogFragment && ((ViewDialogFragment) f).view == view) {
				((ViewDialogFragment) f).dismissAllowingStateLoss();
			}
		}
	}

	/** 显示一个 View 的对话框 */
	public static class ViewDialogFragment extends DialogFragment {

		View view;
		int gravity;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.getWindow().setGravity(gravity);
			return dialog;
		}
	}
}
