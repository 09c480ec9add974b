/*
 * Shows the user's messages in a pull-to-refresh list, loading them page by page from the server
 * and marking a message read when it is tapped. The list request (flag 1) and the mark-read
 * request (flag 2) share one callback, which picks its branch by request flag. currentPage moves
 * forward only after a page has been parsed. A refresh resets it to 1, so the next response
 * replaces the list instead of extending it. On opening, the global unread count and the launcher
 * badge are set to zero before the first page is requested.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.MassageAdapter;
import com.nortatra.familytree.attre.Constant;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.attre.MessageType;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.DYJsonUtil;
import com.nortatra.familytree.vo.request.MassageBean;
import com.nortatra.familytree.vo.request.MassageReBean;
import com.nortatra.familytree.vo.request.MessageReadReq;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class MyMassageActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{

	private PullableListView lv_list;
	private PullToRefreshLayout refresh_layout;
	private RelativeLayout rl_nodata;
	private ArrayList<MassageBean> list,tempList;
	private MassageAdapter adapter;
	private int currentPage=1;
	private int totalPage;
	private int clickPosition;
	private boolean refreshRun;
	/**
	 * getlist and makeReadMessage both answer here. refreshRun is set by either pull gesture and
	 * is not cleared in this class, so after the first gesture every response, mark-read ones
	 * included, also closes both refresh indicators.
	 */
	HttpCallBack callback=new HttpCallBack(this) {
		@Override
		protected void onSuccess(Headers headers, JSONObject obj,
				int requestFlag) {
			super.onSuccess(headers, obj, requestFlag);
			if (refreshRun) {
				refreshFinsh();
			}
			if (requestFlag==1) {
				if (DYJsonUtil.parserJsonWithCode(obj)) {
					// Read from each successful list response; onLoadMore compares currentPage
					// against it to decide whether to ask for more.
					totalPage = DYJsonUtil.parserJsonWithTotalPages(obj);
					Object temp = DYJsonUtil.parserJsonWithData(obj,
							MassageBean.class);
					// The first page replaces the whole list, and later pages are appended to it.
					if (temp != null && temp instanceof ArrayList) {
						tempList = (ArrayList<MassageBean>) temp;
						if (currentPage == 1) {
							list.clear();
						}
						list.addAll(tempList);
						updateView();
					} 
				}
			}else if (requestFlag==2) {
				if (DYJsonUtil.parserJsonWithCode(obj)) {
					// clickPosition is the index stored when the item was tapped; the size check
					// avoids an out-of-range index if a refresh shrank the list before this
					// response arrived.
					if (list.size()>clickPosition) {
						list.get(clickPosition).setStatus(MessageType.READ_MESSAGE);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		@Override
		public void onFailure(int statusCode, String error_msg, int requestFlag) {
			super.onFailure(statusCode, error_msg, requestFlag);
			if (refreshRun) {
				refreshFinsh();
			}
		}
	};
	
	@Override
	public void initComponents() {
		list=new ArrayList<MassageBean>();
		tempList=new ArrayList<>();
		adapter=new MassageAdapter(this, list, R.layout.item_myassage);
	}

	@Override
	public void initView() {
		setContentView(R.layout.act_common);
		lv_list=(PullableListView) findViewById(R.id.lv_list);
		refresh_layout=(PullToRefreshLayout) findViewById(R.id.refresh_layout);
		rl_nodata=(RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	public void initListener() {
		refresh_layout.setOnRefreshListener(this);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view , int position,
					long id) {
				// Taps past the end of the list are ignored. A null bean or an empty type shows an
				// error toast. A type matching neither message constant does nothing.
				if (list.size()>position) {
					clickPosition=position;
					MassageBean massageBean = list.get(position);
					if (massageBean!=null&&!StringUtil.isEmpty(massageBean.getType())) {
						// Friend and ZONGQIN messages open the same activity, told apart by the
						// "type" extra (1 or 2). The mark-read request is sent first, but the
						// screen opens without waiting for its answer.
						if (massageBean.getType().equals(MessageType.FRIEND_MESSAGE)) {
							if (!StringUtil.isEmpty(massageBean.getId())) {
								makeReadMessage(massageBean.getId());
							}
							Intent it=new Intent();
							it.setClass(MyMassageActivity.this, MyFriendApplyListActivity.class);
							it.putExtra("type", 1);
							startActivity(it);
						}else if (massageBean.getType().equals(MessageType.ZONGQIN_MESSAGE)) {
							if (!StringUtil.isEmpty(massageBean.getId())) {
								makeReadMessage(massageBean.getId());
							}
							Intent it=new Intent();
							it.setClass(MyMassageActivity.this, MyFriendApplyListActivity.class);
							it.putExtra("type", 2);
							startActivity(it);
						}
					}else {
						ToastUtil.showToast(MyMassageActivity.this, "数据异常，请稍候再重试!");
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		titleLeftAndCenter("我的消息");
		// Clears the shared unread counter so the launcher badge drops to zero as soon as the list
		// is opened.
		Constant.TOTAL_MESSAGE_NUMER = 0;
		ShortcutBadger.applyCount(this, Constant.TOTAL_MESSAGE_NUMER);
		lv_list.setAdapter(adapter);
		getlist(true);
	}
	
	/**
	 * pro chooses whether to show the progress dialog: the first load shows it, while pull
	 * gestures pass false because the layout shows its own indicator. The page number is sent as a
	 * string together with the stored uid.
	 */
	public void getlist(boolean pro){
		if(pro){
			showProgressDialog(this);
		}
		MassageReBean bean=new MassageReBean();
		bean.setP(""+currentPage);
		bean.setUid(SPUtil.getString(this, "uid"));
		HttpRequest request=HttpRequest.getInstance();
		request.setUrl(HttpAddress.TOTAL_MYMASSAGE_LIST);
		request.setReqBean(bean);
		request.setRequestFlag(1);
		request.start(callback);
	}
	
	//设置消息为已读
	public void makeReadMessage(String massage_id){
		MessageReadReq req=new MessageReadReq();
		req.setId(massage_id);
		HttpRequest request=HttpRequest.getInstance();
		request.setUrl(HttpAddress.MASSAGE_MAKEREAD);
		request.setReqBean(req);
		request.setRequestFlag(2);
		request.start(callback);
	}
	
	private void refreshFinsh(){
		refresh_layout.refreshFinish(0);
		refresh_layout.loadmoreFinish(0);
	}
	
	private void updateView(){
		// currentPage always points at the next page to fetch. Example: once page 1 loads it
		// becomes 2, and if totalPage is 1 the next load-more shows the finished toast instead of
		// sending a request.
		currentPage++;
		adapter.notifyDataSetChanged();
		// The no-data view's visibility follows whether the list holds any items after the merge.
		setNodata(list.size()!=0, refresh_layout, rl_nodata);
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refreshRun=true;
		tempList.clear();
		// With the page back at 1, the response clears the list before adding, so refreshed data
		// replaces the old entries.
		currentPage = 1;
		getlist(false);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refreshRun=true;
		if (currentPage<=totalPage) {
			getlist(false);
		} else {
			ToastUtil.showToast(this, R.string.load_finish);
			refreshFinsh();
		}
	}

}
