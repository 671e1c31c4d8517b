/*
 * Hosts a two-page ViewPager, with MyOrderProceedFragment at position 0 and
 * MyOrderCompleteFragment at position 1, plus two tab rows above it. Tapping a tab and swiping the
 * pager produce the same highlight state: a checked radio button and green versus gray title
 * colors. The fragment also takes over the activity's title bar and shows a refresh button. That
 * button calls refreshMothed on the current page's fragment through RefIn references that are
 * stored when the pages are built.
 */
package com.talrovo.cometolife.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.ViewPagerAdapter;
import com.talrovo.cometolife.interf.RefIn;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private View mView;
	private TextView title_title;
	private RelativeLayout title_relaRe_id;
	private ImageView title_refresh_id;

	private TextView order_title1, order_title2;
	private RelativeLayout order_rl1, order_rl2;
	private RadioButton order_radio1, order_radio2;

	private ViewPager myorder_viewpager;
	
	private RefIn refIn0;
    private RefIn refIn1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.myorder_frag_layout, null);

		init();

		return mView;
	}

	private void init() {
		// The title views are looked up in the activity, not in this fragment's view, so the
		// activity's layout must already contain these ids when onCreateView runs.
		title_title = (TextView) this.getActivity().findViewById(R.id.title_title);
		title_relaRe_id = (RelativeLayout) this.getActivity().findViewById(R.id.title_relaRe_id);
		title_refresh_id = (ImageView) this.getActivity().findViewById(R.id.title_refresh_id);
		title_refresh_id.setImageResource(R.drawable.ic_refresh);
		title_relaRe_id.setVisibility(View.VISIBLE);
		title_relaRe_id.setOnClickListener(this);
		title_title.setText("我的订单");

		order_title1 = (TextView) mView.findViewById(R.id.order_title1);
		order_title2 = (TextView) mView.findViewById(R.id.order_title2);

		order_rl1 = (RelativeLayout) mView.findViewById(R.id.order_rl1);
		order_rl2 = (RelativeLayout) mView.findViewById(R.id.order_rl2);

		order_radio1 = (RadioButton) mView.findViewById(R.id.order_radio1);
		order_radio2 = (RadioButton) mView.findViewById(R.id.order_radio2);

		myorder_viewpager = (ViewPager) mView.findViewById(R.id.myorder_viewpager);
		myorder_viewpager.setOnPageChangeListener(this);

		order_rl1.setOnClickListener(this);
		order_rl2.setOnClickListener(this);
		title_relaRe_id.setOnClickListener(this);
		
		// With the radio buttons disabled, their checked state changes only through onPageSelected
		// and onClick, not through direct touches.
		order_radio1.setEnabled(false);
		order_radio2.setEnabled(false);
		
		addViewPagerFragment();
	}

	private void addViewPagerFragment() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		MyOrderProceedFragment myOrderProceedFragment = new MyOrderProceedFragment();
        // The pages are kept as RefIn so the title refresh can reach the page on screen. Their
        // order in the list must match positions 0 and 1 as used in onClick.
        this.refIn0 = myOrderProceedFragment;
        MyOrderCompleteFragment myOrderCompleteFragment= new MyOrderCompleteFragment();
        this.refIn1 = myOrderCompleteFragment;
        
		fragments.add(myOrderProceedFragment);
		fragments.add(myOrderCompleteFragment);

		// A child fragment manager is used because the pages are nested inside this fragment.
		ViewPagerAdapter vadapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);

		myorder_viewpager.setAdapter(vadapter);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab highlight in step when the user swipes. Positions other than 0 and 1
		// change nothing.
		switch (position) {
		case 0:
			order_radio1.setChecked(true);
			order_title1.setTextColor(Color.parseColor("#9EC716"));
			order_title2.setTextColor(Color.parseColor("#808080"));
			break;
		case 1:
			order_radio2.setChecked(true);
			order_title2.setTextColor(Color.parseColor("#9EC716"));
			order_title1.setTextColor(Color.parseColor("#808080"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// A tab tap sets the highlight itself and then moves the pager, which also fires
		// onPageSelected with the same settings when the page changes.
		switch (view.getId()) {
		case R.id.order_rl1:
			order_radio1.setChecked(true);
			order_title1.setTextColor(Color.parseColor("#9EC716"));
			order_title2.setTextColor(Color.parseColor("#808080"));
			myorder_viewpager.setCurrentItem(0);
			break;
		case R.id.order_rl2:
			order_radio2.setChecked(true);
			order_title2.setTextColor(Color.parseColor("#9EC716"));
			order_title1.setTextColor(Color.parseColor("#808080"));
			myorder_viewpager.setCurrentItem(1);
			break;
		case R.id.title_relaRe_id:
            // The refresh goes to the fragment of the current page, and then any dialog shown
            // through AbDialogUtil is removed. Each branch returns, so the removal at the end of
            // the method does not run twice.
            switch (myorder_viewpager.getCurrentItem()) {
            case 0:
                this.refIn0.refreshMothed();
                AbDialogUtil.removeDialog(getActivity());
                return;
            case 1:
                this.refIn1.refreshMothed();
                AbDialogUtil.removeDialog(getActivity());
                return;
            default:
                AbDialogUtil.removeDialog(getActivity());
                return;
            }
		default:
			break;
		}
		// Reached after a tab tap or an unknown id.
		AbDialogUtil.removeDialog(getActivity());
	}
}
