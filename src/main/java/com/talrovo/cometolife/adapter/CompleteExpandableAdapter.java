/*
 * Shows orders as an expandable list: each group row displays the date, number and state of an
 * OrderGroups entry plus an arrow that follows the expanded state, and each child row holds two
 * nested MyListViews. mGroups and mChilds are parallel lists indexed by group position, so
 * mChilds.get(i) must hold the children of mGroups.get(i). A child row is filled only when its
 * group's state equals one fixed string, and each bind gives it new OrderShoesAdapter and
 * OrderStateAdapter instances over the child's CompleteBean.
 */
package com.talrovo.cometolife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.bean.CompleteBean;
import com.talrovo.cometolife.bean.OrderBean;
import com.talrovo.cometolife.bean.OrderGroups;
import com.talrovo.cometolife.util.MyListView;

import java.util.List;

public class CompleteExpandableAdapter extends BaseExpandableListAdapter{

	private LayoutInflater mInflater;  
	  
	private List<OrderGroups> mGroups; //存储组位置的集合
		  
	private List<List<OrderBean>> mChilds; //存在每个组的成员集合
	  
	private Context mContext;  
	  
	private OrderStateAdapter sAdapter;
	
	/**
	 * Caches the four views of a group row in the row's tag so a recycled row skips findViewById.
	 */
	class GroupViewHolder {  
        private TextView order_date;  
        private TextView order_number;  
        private TextView order_state;
        private ImageView order_arrow;
    }  
	
	//子
	class ComplateViewHolder {  
		private MyListView order_complete_listview;
		private MyListView order_complete_shoes_listview;
		
		/**
		 * Looks up both nested lists once from the inflated child layout.
		 */
		public ComplateViewHolder(View mView) {
			order_complete_listview = (MyListView) mView.findViewById(R.id.order_complete_listview);
			order_complete_shoes_listview = (MyListView) mView.findViewById(R.id.order_complete_shoes_listview);
		}
    }
	
	public CompleteExpandableAdapter(Context mContext,List<OrderGroups> mGroups,List<List<OrderBean>> mChilds) {  
        this.mContext = mContext;  
        this.mGroups = mGroups;  
        this.mChilds = mChilds;  
        mInflater = LayoutInflater.from(mContext);  
    }  
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChilds.get(groupPosition).get(childPosition);  
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is just its position; hasStableIds returns false, so these ids are not kept
		// across data changes.
		return childPosition;  
	}
	
	/**
	 * Appends to the group's child list and redraws; groupPosition must already exist in mChilds,
	 * otherwise get throws IndexOutOfBoundsException.
	 */
	public void addChild(int groupPosition,OrderBean orderBean){  
        mChilds.get(groupPosition).add(orderBean);  
        notifyDataSetChanged();  
    } 

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows are built only when mChilds is non-empty and the group's state equals this
		// constant. Otherwise an empty view is returned (never null, never another order's details).
		if(mChilds.size()>0 && "\u5df2\u5b8c\u6210".equals(mGroups.get(groupPosition).getOrderstate())){
			ComplateViewHolder complete;
			// Both branches inflate a fresh layout, so every bind builds a new row view and holder
			// rather than reusing convertView.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.order_complete_layout, parent, false);  
				complete = new ComplateViewHolder(convertView);  
				convertView.setTag(complete);
			}else{
				convertView = mInflater.inflate(R.layout.order_complete_layout, parent, false);  
				complete = new ComplateViewHolder(convertView);  
				convertView.setTag(complete);
			}
			// The child's CompleteBean supplies both nested lists: getShoes() feeds the shoes list
			// and getCmDatas() the step list.
			CompleteBean cBean = mChilds.get(groupPosition).get(childPosition).getCompleteBeans();
			
			//设置order_progress_layout.xml的listview
			OrderShoesAdapter ssAdapter = new OrderShoesAdapter(mContext, cBean.getShoes(), R.layout.order_progress_layout);
			complete.order_complete_shoes_listview.setAdapter(ssAdapter);
						
			//step步骤
			OrderStateAdapter oaAdapter = new OrderStateAdapter(mContext, cBean.getCmDatas(), R.layout.order_listview_item);
			complete.order_complete_listview.setAdapter(oaAdapter);
		}else{
			convertView = new View(mContext);
		}
		
		return convertView;
	}
	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		// Guards against mChilds being shorter than mGroups; with 3 groups and 2 child lists,
		// group 2 reports 0 children instead of throwing.
		if(mChilds.size()>groupPosition){
			size = mChilds.get(groupPosition).size();
		}
		return size;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);  
	}
	
	
	@Override
	public int getGroupCount() {
		return mGroups.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	@SuppressLint("NewApi") 
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		GroupViewHolder viewHolder = null;  
	    if (convertView == null) {  
	        convertView = mInflater.inflate(R.layout.expandablelist_parent, null);  
	        viewHolder = new GroupViewHolder();  
	        viewHolder.order_date = (TextView) convertView.findViewById(R.id.order_date);  
	        viewHolder.order_number = (TextView) convertView.findViewById(R.id.order_number);  
	        viewHolder.order_state = (TextView) convertView.findViewById(R.id.order_state);
	        viewHolder.order_arrow = (ImageView) convertView.findViewById(R.id.order_arrow);  
	        convertView.setTag(viewHolder);  
	    } else {  
	        viewHolder = (GroupViewHolder) convertView.getTag();  
	    }  
	      
	    // Texts and arrow are set only when mGroups is non-empty; otherwise the row keeps its
	    // inflated defaults.
	    if (mGroups != null && mGroups.size() > 0) {  
	    	OrderGroups orderg = mGroups.get(groupPosition);
            viewHolder.order_date.setText(orderg.getOrderdate()); 
            viewHolder.order_number.setText(orderg.getOrderNum());
            viewHolder.order_state.setText(orderg.getOrderstate());
            // The arrow image follows isExpanded, which the list passes in on every bind, so it
            // flips whenever a group opens or closes.
            if(isExpanded){
                viewHolder.order_arrow.setImageResource(R.drawable.ic_button_on);
            }else{  
                viewHolder.order_arrow.setImageResource(R.drawable.ic_button_on1);
            } 
	    }  
	    return convertView; 
	}
	
	@Override
	public boolean hasStableIds() {
		// false tells the list that ids are positions and may change between data updates.
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
