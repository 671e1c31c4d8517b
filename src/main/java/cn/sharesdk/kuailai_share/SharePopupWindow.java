/*
 * Shows a full-width popup with a grid of share targets and shares through ShareSDK when one is
 * tapped. The constructor builds the grid from three parallel arrays, so index i in PLATFORMS,
 * TITLES and ICONS must describe the same target and the arrays must stay the same length. The
 * content to share and the result listener are read from fields only at tap time. Call
 * setShareParams and setPlatformActionListener before the user can tap; until then the fields hold
 * null.
 */
package cn.sharesdk.kuailai_share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.talrovo.cometolife.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快来分享弹窗：底部的分享平台九宫格，点击平台即分享
 */
public class SharePopupWindow extends PopupWindow {

	/** 平台名称 **/
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo" };
	/**
	 * Display labels in the same order as PLATFORMS; SimpleAdapter binds them to share_title.
	 */
	private static final String[] TITLES = { "微信", "朋友圈", "QQ", "QQ空间", "新浪微博" };
	private static final int[] ICONS = { R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon,
			R.drawable.sns_qqfriends_icon, R.drawable.sns_qzone_icon, R.drawable.sns_sina_icon };

	private ShareParams shareParams;
	private PlatformActionListener platformActionListener;

	public SharePopupWindow(Activity activity) {
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.share_layout, null);
		GridView share_gridview = (GridView) view.findViewById(R.id.share_gridview);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// One map per target, keyed by the same "icon" and "title" names passed to SimpleAdapter
		// below, so the keys here and there must match.
		for (int i = 0; i < PLATFORMS.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", ICONS[i]);
			map.put("title", TITLES[i]);
			data.add(map);
		}
		share_gridview.setAdapter(new SimpleAdapter(activity, data, R.layout.share_item,
				new String[] { "icon", "title" }, new int[] { R.id.share_icon, R.id.share_title }));
		share_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid position is used directly as an index into PLATFORMS, which holds
				// because the adapter rows were built in that same order.
				Platform platform = ShareSDK.getPlatform(PLATFORMS[position]);
				platform.setPlatformActionListener(platformActionListener);
				platform.share(shareParams);
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击外部或返回键关闭
		setFocusable(true);
		// A ColorDrawable with zero alpha gives the popup a background that draws nothing.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 设置要分享的内容
	 */
	public void setShareParams(ShareParams shareParams) {
		this.shareParams = shareParams;
	}

	/**
	 * 设置分享结果的监听
	 */
	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}
}
