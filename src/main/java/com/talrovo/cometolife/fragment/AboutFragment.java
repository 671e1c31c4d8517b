/*
 * Shows the about screen. It inflates its own layout, hides a bar and sets the title text in the
 * hosting activity's layout, and sends taps on four rows either to one of three information
 * activities or to an update check. The fragment itself is the click listener for all four rows.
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

import com.ab.http.AbHttpUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.BrandStoryActivity;
import com.talrovo.cometolife.activity.NewGuidelinesActivity;
import com.talrovo.cometolife.activity.WashingProcessActivity;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.service.UpdateManager;

public class AboutFragment extends Fragment implements View.OnClickListener{

	private View mView;
	private RelativeLayout title_relaRe_id;
	private TextView title_title;
	private AbHttpUtil mAbHttpUtil;
	private RelativeLayout  aboutrl_pingpai,aboutrl_xidi,aboutrl_xinshou,aboutrl_genxin;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent ignores the layout_ attributes on the layout's root
		// element. init must run after this line because it searches mView.
		this.mView=inflater.inflate(R.layout.activity_about, null);
		mAbHttpUtil=MyApplication.getmAbHttpUtil();
		init();
		return mView;
	}
	private void init() {
		// These views are looked up in the activity, not in the fragment, so the hosting layout
		// must contain both ids or the calls below throw a NullPointerException.
		title_title=(TextView)getActivity().findViewById(R.id.title_title);
		title_relaRe_id=(RelativeLayout)getActivity().findViewById(R.id.title_relaRe_id);
		title_relaRe_id.setVisibility(View.GONE);
		title_title.setText("关于我们");
		
		aboutrl_pingpai =(RelativeLayout)mView.findViewById(R.id.aboutrl_pingpai);
		aboutrl_xidi =(RelativeLayout)mView.findViewById(R.id.aboutrl_xidi);
		aboutrl_xinshou =(RelativeLayout)mView.findViewById(R.id.aboutrl_xinshou);
		aboutrl_genxin  =(RelativeLayout)mView.findViewById(R.id.aboutrl_genxin);
		
		aboutrl_genxin.setOnClickListener(this);
		aboutrl_pingpai.setOnClickListener(this);
		aboutrl_xidi.setOnClickListener(this);
		aboutrl_xinshou.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each row id maps to its own action, and an id with no case is ignored.
		switch(v.getId()){
			case R.id.aboutrl_pingpai:
				Intent brand=new Intent(getActivity(),BrandStoryActivity.class);
				getActivity().startActivity(brand);
			break;
			case R.id.aboutrl_xidi:
				Intent washing=new Intent(getActivity(),WashingProcessActivity.class);
				getActivity().startActivity(washing);
			break;
			case R.id.aboutrl_xinshou:
				Intent guidelines=new Intent(getActivity(),NewGuidelinesActivity.class);
				getActivity().startActivity(guidelines);
			break;
			case R.id.aboutrl_genxin:
				// A new UpdateManager is built for each tap and given the hosting activity.
				UpdateManager mgr = new UpdateManager(getActivity());
				mgr.checkUpdate();
			break;
			case R.id.activity_title_id:
				getActivity().finish();
			break;
			case R.id.activity_back:
				getActivity().finish();
			break;	
		}
	}

}
