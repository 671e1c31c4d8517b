/*
 * Shows the personal-centre menu and opens the matching screen when one of its four rows is
 * tapped. init sets the host activity's title text and hides its title_relaRe_id view. It then
 * registers this fragment as the click listener for each row, and onClick dispatches on the
 * clicked view id.
 */
package com.talrovo.cometolife.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.AddressManagerActivity;
import com.talrovo.cometolife.activity.FeedbackActivity;
import com.talrovo.cometolife.activity.MyMessageActivity;
import com.talrovo.cometolife.activity.MyRedPacketActivity;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private TextView title_title;
	private RelativeLayout title_relaRe_id;
	private RelativeLayout myrl_message;
	private RelativeLayout myrl_money;
	private RelativeLayout myrl_addressmanager;
	private RelativeLayout myrl_feedback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_personal_center, null);
		init();
		return mView;
	}

	private void init() {
		// Looks up the title views in the host activity rather than in mView, so init must run
		// while the fragment is attached.
		title_title = (TextView) getActivity().findViewById(R.id.title_title);
		title_title.setText("个人中心");

		title_relaRe_id = (RelativeLayout) getActivity().findViewById(
				R.id.title_relaRe_id);
		title_relaRe_id.setVisibility(View.GONE);

		myrl_message = (RelativeLayout) mView.findViewById(R.id.myrl_message);
		myrl_money = (RelativeLayout) mView.findViewById(R.id.myrl_money);
		myrl_addressmanager = (RelativeLayout) mView
				.findViewById(R.id.myrl_addressmanager);
		myrl_feedback = (RelativeLayout) mView.findViewById(R.id.myrl_feedback);

		myrl_message.setOnClickListener(this);
		myrl_money.setOnClickListener(this);
		myrl_addressmanager.setOnClickListener(this);
		myrl_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// Both title-bar ids close the host activity instead of opening a screen.
		case R.id.activity_title_id:// 右边执行了事件
			getActivity().finish();
			break;
		case R.id.activity_back:// 返回健、执行了事件
			getActivity().finish();
			break;
		case R.id.myrl_message:
			intent = new Intent(getActivity(), MyMessageActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.myrl_money:
			intent = new Intent(getActivity(), MyRedPacketActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.myrl_addressmanager:
			intent = new Intent(getActivity(), AddressManagerActivity.class);
			// The only row that passes an extra: typeAddress set to "typePersonal".
			intent.putExtra("typeAddress", "typePersonal");
			getActivity().startActivity(intent);
			break;
		case R.id.myrl_feedback:// 点击按钮执行跳转语句
			intent = new Intent(getActivity(), FeedbackActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

}
