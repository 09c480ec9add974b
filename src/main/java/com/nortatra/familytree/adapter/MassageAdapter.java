/*
 * Binds MassageBean message rows to a bracketed type label, the title, and an unread marker driven
 * by comparing the status string with MessageType constants. A null item leaves the row as it is.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.MessageType;
import com.nortatra.familytree.vo.request.MassageBean;

import commonutils.StringUtil;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class MassageAdapter extends CommonAdapter<MassageBean>{
	
	public MassageAdapter(Context context, List<MassageBean> datas, int layoutResId) {
		super(context, datas, layoutResId);
	}
	@Override
	public void convert(ViewHolder viewHolder, MassageBean item, int position) {
		MyTextView tvMessagetype=(MyTextView)viewHolder.getView(R.id.tv_messagetype);
		MyTextView tvMessage=(MyTextView)viewHolder.getView(R.id.tv_message);
		ImageView ivUnread=(ImageView)viewHolder.getView(R.id.iv_unread);
		if(item!=null){
			// Only FRIEND_MESSAGE and SYSTEM_MESSAGE set a label; any other non-empty type leaves
			// the label text unchanged, while an empty type clears it.
			if(!StringUtil.isEmpty(item.getType())){
				if(item.getType().equals(MessageType.FRIEND_MESSAGE)){//好友消息
					tvMessagetype.setMyText("【好友请求】");
				}else if(item.getType().equals(MessageType.SYSTEM_MESSAGE)){//系统消息
					tvMessagetype.setMyText("【宗亲好友请求】");
				}
			}else{
				tvMessagetype.setMyText("");
			}
			if(!StringUtil.isEmpty(item.getTitle())){
				tvMessage.setMyText(item.getTitle());
			}else{
				tvMessage.setMyText("");
			}
			if(!StringUtil.isEmpty(item.getStatus())){
				// UNREAD_MESSAGE shows the marker, READ_MESSAGE and an empty status hide it, and
				// any other status leaves its visibility as it was.
				if(item.getStatus().equals(MessageType.UNREAD_MESSAGE)){//未读
					ivUnread.setVisibility(View.VISIBLE);
				}else if(item.getStatus().equals(MessageType.READ_MESSAGE)){//已读
					ivUnread.setVisibility(View.GONE);
				}
			}else{
				ivUnread.setVisibility(View.GONE);
			}
		}
	}	
}
