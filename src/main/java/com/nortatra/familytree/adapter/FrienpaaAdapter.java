/*
 * Lists friend requests in a ListView with two row layouts chosen by each bean's status string.
 * Status "0" rows use item_friend_nopas, whose pass and reject buttons send the row position to
 * the callback registered through setCallBack. All other rows use item_friend and show a label
 * that reads 已通过 when the status equals MessageType.ACCEPT_MESSAGE and 已拒绝 otherwise. Each layout
 * keeps its own holder in the view tag, and the view type keeps recycled views matched to their
 * holder class.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.MessageType;
import com.nortatra.familytree.vo.MyfriendpasssBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;

public class FrienpaaAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<MyfriendpasssBean> arrayList;
	/**
	 * Target of pass and noPass clicks; it is assigned only by setCallBack, and clicks are ignored
	 * while it is null.
	 */
	private FrienpaaAdapterCallBack callBack;
	private FrienpaaAdapterCallBack frienpaaAdapterCallBack;
	public FrienpaaAdapter(Context context,ArrayList<MyfriendpasssBean> arrayList,FrienpaaAdapterCallBack frienpaaAdapterCallBack) {
		this.frienpaaAdapterCallBack=frienpaaAdapterCallBack;
		this.arrayList=arrayList;
		layoutInflater=LayoutInflater.from(context);
	}
	@Override
	public int getItemViewType(int position) {
		if(arrayList==null||arrayList.size()<=position){
			return -1;
		}
		MyfriendpasssBean myfriendpasssBean=arrayList.get(position);
		if(myfriendpasssBean==null||StringUtil.isEmpty(myfriendpasssBean.getStatus())){
			return -1;
		}
		if(myfriendpasssBean.getStatus().equals("0")){
			return 0;
		}
		if(myfriendpasssBean.getStatus().equals("1")||myfriendpasssBean.getStatus().equals("2")){
			return 1;
		}
		return  -1;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, type 0 and type 1, and rows of type -1 also render with the second.
		return 2;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position must be below getCount. The bean may be null, in which case the row is inflated
		// but left unfilled.
		MyfriendpasssBean myfriendpasssBean=arrayList.get(position);
		int type=getItemViewType(position);
		// A type of -1 uses the handled-request layout, so a view is always returned.
		switch (type){
			case 0:
				NoViewHolder noViewHolder=null;
				if (convertView == null) {
					noViewHolder=new NoViewHolder();
					convertView=layoutInflater.inflate(R.layout.item_friend_nopas, null);
					noViewHolder.iv_head=(CornerImageView)convertView.findViewById(R.id.iv_head);
					noViewHolder.tv_name=(MyTextView)convertView.findViewById(R.id.tv_name);
					noViewHolder.tv_pass=(MyTextView)convertView.findViewById(R.id.tv_pass);
					noViewHolder.tv_nopass=(MyTextView)convertView.findViewById(R.id.tv_nopass);
					convertView.setTag(noViewHolder);
				}else {
					noViewHolder=(NoViewHolder)convertView.getTag();
				}
				// Bound on every call so recycled rows report their current position
				noViewHolder.tv_pass.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callBack!=null){
							callBack.pass(position);
						}
					}
				});
				noViewHolder.tv_nopass.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callBack!=null){
							callBack.noPass(position);
						}
					}
				});
				if (myfriendpasssBean!=null){
					// An empty avatar clears the head image, so a recycled row does not keep the
					// previous one.
					if (!StringUtil.isEmpty(myfriendpasssBean.getAvatar())){
						ImageLoader.getInstance().displayImage(myfriendpasssBean.getAvatar(), noViewHolder.iv_head);
					}else {
						ImageLoader.getInstance().displayImage(null, noViewHolder.iv_head);
					}
					if (!StringUtil.isEmpty(myfriendpasssBean.getUser_login())){
						noViewHolder.tv_name.setMyText(myfriendpasssBean.getUser_login());
					}else {
						noViewHolder.tv_name.setMyText("");
					}
				}
		   break;
			case 1:
			default:
				// The holder is read from the convertView tag, and the view-type split ensures
				// that view came from an item_friend row.
				PassViewHolder passViewHolder=null;
				if (convertView == null) {
					passViewHolder=new PassViewHolder();
					convertView=layoutInflater.inflate(R.layout.item_friend, null);
					passViewHolder.iv_head=(CornerImageView)convertView.findViewById(R.id.iv_head);
					passViewHolder.tv_name=(MyTextView)convertView.findViewById(R.id.tv_name);
					passViewHolder.tv_status=(MyTextView)convertView.findViewById(R.id.tv_status);
					convertView.setTag(passViewHolder);
				}else {
					passViewHolder=(PassViewHolder)convertView.getTag();
				}
				if (myfriendpasssBean!=null){
					if (!StringUtil.isEmpty(myfriendpasssBean.getAvatar())){
						ImageLoader.getInstance().displayImage(myfriendpasssBean.getAvatar(), passViewHolder.iv_head);
					}else {
						ImageLoader.getInstance().displayImage(null, passViewHolder.iv_head);
					}
					if (!StringUtil.isEmpty(myfriendpasssBean.getUser_login())){
						passViewHolder.tv_name.setMyText(myfriendpasssBean.getUser_login());
					}else {
						passViewHolder.tv_name.setMyText("");
					}
					if (!StringUtil.isEmpty(myfriendpasssBean.getStatus())){
						// Only ACCEPT_MESSAGE reads as 已通过, and every other non-empty status reads
						// as 已拒绝.
						passViewHolder.tv_status.setMyText(myfriendpasssBean.getStatus().equals(MessageType.ACCEPT_MESSAGE)?"已通过":"已拒绝");
					}else {
						passViewHolder.tv_status.setMyText("");
					}
				}
				break;
		}
		return convertView;
	}
	public FrienpaaAdapterCallBack getCallBack() {
		return callBack;
	}
	public void setCallBack(FrienpaaAdapterCallBack callBack) {
		this.callBack = callBack;
	}
	/**
	 * Views of a status "0" row, stored as that row's tag.
	 */
	class NoViewHolder{
		public CornerImageView iv_head;
		public MyTextView tv_name;
		public MyTextView tv_pass;
		public MyTextView tv_nopass;
	}
	class PassViewHolder{
		public CornerImageView iv_head;
		public MyTextView tv_name;
		public MyTextView tv_status;
	}
	/**
	 * Implemented by whoever handles the requests; i is the row position in the list given to the
	 * constructor.
	 */
	public interface FrienpaaAdapterCallBack{
		public void pass(int i);
		public void noPass(int i);
	}
}
