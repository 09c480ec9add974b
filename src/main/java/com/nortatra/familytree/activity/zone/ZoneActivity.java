/*
 * Shows a paged feed of posts with photos, likes and threaded comments, in one of three modes
 * picked by the ZONE_TYPE extra, and lets the user like, comment, reply to and delete posts. Every
 * server call goes through request() with a numeric id (0 list, 1 like, 2 delete, 3 comment, 4
 * hint banner), and onSucceed dispatches on that id. Pull-down and pull-up are tracked through
 * currentPage and loadMore, which onSucceed, onFailed and refreshFinsh all read. Comment input
 * uses a popup, a dialog and a keyboard watcher that share pos, rvInputY and rvInputHeight, so a
 * tap must record these before the input opens.
 */
package com.nortatra.familytree.activity.zone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.photoslib.IgnoreGridView;
import com.nortatra.familytree.photoslib.PopZoomGallery;
import com.nortatra.familytree.photoslib.ZoomGalleryAdapter;
import com.nortatra.familytree.photoslib.ZoomImageModel;
import com.nortatra.familytree.vo.response.ZoneBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import uk.co.senab.photoview.PhotoView;

public class ZoneActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener {

	private PullableListView lv_list;
	/**
	 * Page sent as "p"; it is reset to 1 on refresh and after any successful like or comment.
	 */
	private int currentPage = 1;
	/**
	 * True while the running list request is a pull-up; it makes onSucceed append instead of
	 * replace and refreshFinsh stop the load-more indicator.
	 */
	private boolean loadMore;
	private PullToRefreshLayout refresh_layout;
	private TextView tv_right;
	private InnerAdapter adapter;
	private ArrayList<ZoneBean> arrayList;
	private int zone_type;// 0是全部，1是我自己，2是提醒
	private String mUid;
	private PopupWindow pop_window;
	private View pop_view;
	private PopZoomGallery mPopZoomGallery;
	private int mWindowWidth;
	private RelativeLayout rl_bg;
	private Dialog dialog;
	private EditText et_msg;
	private Button bt_send;
	/**
	 * Adapter position of the post being deleted, read when the delete response (id 2) arrives to
	 * remove that row.
	 */
	private int deletePos = -1;
	private LinearLayout footView;
	/**
	 * Hint for the comment box, set by whichever tap opens the input.
	 */
	private String hintText = "";
	private LinearLayout ll_pinglun;
	private LinearLayout ll_zan;
	private LinearLayout ll_content;
	/**
	 * Screen Y and height of the tapped comment icon or comment row, used to scroll that spot just
	 * above the input box.
	 */
	private int rvInputY;
	/**
	 * Adapter position of the post being liked or commented on; ll_zan and the send button read
	 * it.
	 */
	private int pos;
	/**
	 * Uid of the commenter being replied to; empty for a plain comment, in which case no "nid" is
	 * sent.
	 */
	private String huifu_id;
	private int rvInputHeight;
	private View head_family_view;
	private ImageView iv_head_bg;
	private MyTextView tv_head_name;
	private ImageView iv_head_img;
	private LinearLayout ll_hint_msg;
	private TextView tv_hint;

	@Override
	public void initComponents() {
		// Missing extra defaults to 0, the full feed.
		zone_type = getIntent().getIntExtra("ZONE_TYPE", 0);
		mUid = SPUtil.getString(this, "uid");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		pop_view = View.inflate(this, R.layout.pop_comment, null);
		ll_content = (LinearLayout) pop_view.findViewById(R.id.ll_content);
		ll_zan = (LinearLayout) pop_view.findViewById(R.id.ll_zan);
		ll_pinglun = (LinearLayout) pop_view.findViewById(R.id.ll_pinglun);
		rl_bg = (RelativeLayout) pop_view.findViewById(R.id.rl_bg);
		// The popup holding the like and comment buttons is built once and reused for every post.
		pop_window = getPopupWindow(pop_view);

		head_family_view = View.inflate(this, R.layout.head_family_view, null);
		iv_head_bg = (ImageView) head_family_view.findViewById(R.id.iv_head_bg);
		tv_head_name = (MyTextView) head_family_view.findViewById(R.id.tv_head_name);
		iv_head_img = (ImageView) head_family_view.findViewById(R.id.iv_head_img);
		ll_hint_msg = (LinearLayout) head_family_view.findViewById(R.id.ll_hint_msg);
		tv_hint = (TextView) head_family_view.findViewById(R.id.tv_hint);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_zone);
		lv_list = (PullableListView) findViewById(R.id.lv_list);
		refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
		tv_right = (TextView) findViewById(R.id.tv_right);
		refresh_layout.setOnRefreshListener(this);
		arrayList = new ArrayList<>();
		adapter = new InnerAdapter(this, arrayList, R.layout.item_my_zone);
		footView = new LinearLayout(this);
		// A 2000 px tall blank footer, hidden by default; shown only when a comment target is near
		// the end of the list, so the list can scroll far enough to line it up above the input.
		footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
		// footView sits inside a FrameLayout wrapper, so toggling its visibility changes the
		// footer height between 0 and 2000 px while the footer stays in the list.
		FrameLayout layout = new FrameLayout(this);
		layout.addView(footView);
		lv_list.addFooterView(layout);
		footView.setVisibility(View.GONE);
		// Only the full feed (or any type other than 1 and 2) gets the avatar header with the
		// reminder banner.
		if (zone_type != 1 && zone_type != 2) {
			lv_list.addHeaderView(head_family_view);
		}
		lv_list.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		ll_hint_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner is hidden on tap and the reminders feed opens as a new instance of
				// this activity with type 2.
				ll_hint_msg.setVisibility(View.GONE);
				Intent intent = new Intent(ZoneActivity.this, ZoneActivity.class);
				intent.putExtra("ZONE_TYPE", 2);
				startActivity(intent);
			}
		});
		iv_head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZoneActivity.this, ZoneActivity.class);
				intent.putExtra("ZONE_TYPE", 1);
				startActivity(intent);
			}
		});
		ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses pos set by the last iv_comment tap; a successful like reloads the first
				// page.
				ZoneBean bean = arrayList.get(pos);
				FastJsonRequest request = new FastJsonRequest(HttpAddress.CIRCLE_LIKE);
				request.add("uid", mUid);
				request.add("id", bean.id);
				request(1, request, ZoneActivity.this, false, true);
			}
		});
		// rl_bg fills the popup behind the buttons, so tapping outside them closes it.
		rl_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_window.dismiss();
			}
		});
		new KeyBoardShowListener(this).setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean visible) {
				// When the keyboard closes, the spare footer is collapsed and the comment dialog
				// closed, so neither lingers without the keyboard.
				if (!visible) {
					if (footView.getVisibility() == View.VISIBLE) {
						footView.setVisibility(View.GONE);
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		}, this);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZoneActivity.this, NewZoneActivity.class));
			}
		});
		ll_pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any reply target left by an earlier comment-row tap, so this sends a
				// plain comment on the post.
				huifu_id = "";
				pop_window.dismiss();
				showInputComment();
			}
		});
	}

	/**
	 * Watches the activity's root view layout and reports soft-keyboard open and close transitions
	 * to one listener.
	 */
	public static class KeyBoardShowListener {
		private Context ctx;
		OnKeyboardVisibilityListener keyboardListener;

		public KeyBoardShowListener(Context ctx) {
			this.ctx = ctx;
		}

		public interface OnKeyboardVisibilityListener {
			void onVisibilityChanged(boolean visible);
		}

		public OnKeyboardVisibilityListener getKeyboardListener() {
			return keyboardListener;
		}

		public void setKeyboardListener(final OnKeyboardVisibilityListener listener, Activity activity) {
			// The first child of android.R.id.content is the inflated layout root, whose size
			// shrinks when the keyboard takes screen space.
			final View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				private final int DefaultKeyboardDP = 100;
				// Threshold in dp for calling the keyboard open: 100, plus 48 on API 21 and above.
				private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
				private final Rect r = new Rect();
				private boolean wasOpened;

				@Override
				public void onGlobalLayout() {
					// Converts the dp threshold to pixels; at density 3 on API 21+, 148 dp becomes
					// 444 px.
					int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources().getDisplayMetrics());

					activityRootView.getWindowVisibleDisplayFrame(r);

					// Root height minus the visible window frame height is the covered area; for
					// example 1920 − 1000 = 920 px, which is at least 444, so the keyboard counts
					// as open.
					int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
					boolean isVisible = heightDiff >= estimatedKeyboardHeight;
					// Only changes are reported: wasOpened remembers the last state, so repeated
					// layouts with the same state do not call the listener again.
					if (isVisible == wasOpened) {
						Log.e("Keyboard state", "Ignoring global layout change...");
						return;
					}
					wasOpened = isVisible;
					listener.onVisibilityChanged(isVisible);
				}
			});
		}
	}

	@Override
	public void initData() {
		// Type 1 and 2 show only a title; only the full feed shows the publish button in tv_right.
		if (zone_type == 1) {
			titleLeftAndCenter("我的家族圈");
		} else if (zone_type == 2) {
			titleLeftAndCenter("家族圈提醒");
		} else {
			titleLeftAndCenter("家族圈");
			tv_right.setText("发布");
			tv_right.setVisibility(View.VISIBLE);
		}
		// Avatar and name come from cached preferences; either one is left unset when empty.
		String sp_touxiang = SPUtil.getString(FamilyApplication.myApplication, "sp_touxiang", "");
		String sp_name = SPUtil.getString(FamilyApplication.myApplication, "sp_name", "");
		if (!StringUtil.isEmpty(sp_touxiang)) {
			Glide.with(this).load(sp_touxiang).into(iv_head_img);
		}
		if (!StringUtil.isEmpty(sp_name)) {
			tv_head_name.setMyText(sp_name);
		}
		getList(true);
	}

	/**
	 * Picks the endpoint by zone_type and sends the current page with request id 0; isShow is
	 * passed through to request() and is false for pull gestures.
	 */
	private void getList(boolean isShow) {
		FastJsonRequest request;
		if (zone_type == 1) {
			request = new FastJsonRequest(HttpAddress.MY_FAMILY_CIRCLE_LIST);
		} else if (zone_type == 2) {
			request = new FastJsonRequest(HttpAddress.MY_FAMILY_CIRCLE_NOTICE);
		} else {
			request = new FastJsonRequest(HttpAddress.FAMILY_CIRCLE_LIST);
		}
		request.add("p", currentPage);
		request.add("uid", mUid);
		request(0, request, this, false, isShow);
		// The full feed also refreshes the reminder banner on every list load, including pull-up.
		if (zone_type == 0) {
			requestHintMsg();
		}
	}

	/**
	 * Request id 4; its response toggles ll_hint_msg in onSucceed.
	 */
	private void requestHintMsg() {
		FastJsonRequest request = new FastJsonRequest(HttpAddress.MY_FAMILY_CIRCLE_SHORT_NOTICE);
		request.add("uid", mUid);
		request(4, request, this, false, false);
	}

	@Override
	public void onSucceed(int what, Response response) {
		JSONObject object = (JSONObject) response.get();
		String code = object.getString("code");
		// Only a "2000" code is handled; any other code leaves the list and views unchanged.
		if ("2000".equals(code)) {
			if (what == 0) {
				String data = object.getString("data");
				List<ZoneBean> be = null;
				// A parse failure leaves be null, so a refresh still clears the list but adds
				// nothing.
				try {
					be = JSON.parseArray(data, ZoneBean.class);
				} catch (Exception e) {

				}
				// On refresh the new page replaces the list; on pull-up it is appended.
				if (!loadMore) {
					arrayList.clear();
				}
				if (be != null) {
					arrayList.addAll(be);
				}
				adapter.notifyDataSetChanged();
			} else if (what == 1) {
				if ("2000".equals(code)) {
					pop_window.dismiss();
					loadMore = false;
					currentPage = 1;
					getList(true);
				} else {
					ToastUtil.showToast(object.getString("msg"));
				}
			} else if (what == 2) {
				if ("2000".equals(code)) {
					pop_window.dismiss();
					// Removes the row recorded in deletePos when the delete was tapped.
					arrayList.remove(deletePos);
					adapter.notifyDataSetChanged();
					ToastUtil.showToast(object.getString("msg"));
				} else {
					ToastUtil.showToast(object.getString("msg"));
				}
			} else if (what == 3) {
				if ("2000".equals(code)) {
					// 发表评论
					dialog.dismiss();
					loadMore = false;
					currentPage = 1;
					getList(true);
					ToastUtil.showToast(object.getString("msg"));
				} else {
					ToastUtil.showToast(object.getString("msg"));
				}
			} else if (what == 4) {
				if ("2000".equals(code)) {
					JSONObject data = object.getJSONObject("data");
					// No data object, or an empty notice_string, hides the banner; otherwise its
					// text is shown.
					if (data != null) {
						String notice_string = data.getString("notice_string");
						if (StringUtil.isEmpty(notice_string)) {
							ll_hint_msg.setVisibility(View.GONE);
						} else {
							ll_hint_msg.setVisibility(View.VISIBLE);
							tv_hint.setText(notice_string);
						}
					} else {
						ll_hint_msg.setVisibility(View.GONE);
					}
				}
			}
			// After a successful like, delete or comment in a type 1 or 2 feed, this flag makes
			// the feed beneath it reload in onResume.
			if ((what == 1 || what == 2 || what == 3) && "2000".equals(code)) {
				if (zone_type != 0) {
					SPUtil.putString(ZoneActivity.this, "zone_update", "1");
				}
			}
		}
		// Runs even when the code is not 2000, so the pull indicator always stops spinning.
		// onFailed does the same.
		refreshFinsh();
	}

	@Override
	public void onFailed(int what, Response response) {
		// Only a failed pull-up list request rolls back the page advanced in onLoadMore; other
		// failures just stop the indicator.
		if (what == 0 && loadMore) {
			currentPage--;
		}
		refreshFinsh();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		loadMore = false;
		currentPage = 1;
		getList(false);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		loadMore = true;
		// currentPage is advanced before the request is sent and is rolled back in onFailed if
		// the request fails.
		currentPage++;
		getList(false);
	}

	/**
	 * Stops whichever indicator the current gesture started, always with result 0.
	 */
	public void refreshFinsh() {
		if (loadMore) {
			refresh_layout.loadmoreFinish(0);
		} else {
			refresh_layout.refreshFinish(0);
		}
	}

	/**
	 * Stop the pull-down or pull-up indicator with a given result code passed straight to
	 * PullToRefreshLayout.
	 */
	public void downFinsh(int result) {
		refresh_layout.refreshFinish(result);
	}

	public void upFinsh(int result) {
		refresh_layout.loadmoreFinish(result);
	}

	/**
	 * Makes the field focusable, focuses it, then asks the input method to show the keyboard for
	 * it with no flags.
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	public void showInputComment() {
		// Builds a new translucent, title-less dialog on every call; the field keeps only the
		// latest one, which the keyboard-hide listener and response 3 dismiss.
		dialog = new Dialog(ZoneActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_send);
		bt_send = (Button) dialog.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FastJsonRequest request = new FastJsonRequest(HttpAddress.CIRCLE_COMMENT);
				request.add("uid", mUid);
				// Sends the trimmed text URL-encoded, against the post at pos; "nid" is added only
				// when replying.
				request.add("content", StringUtil.urlEncode(et_msg.getText().toString().trim()));
				request.add("circle_id", arrayList.get(pos).id);
				if (!StringUtil.isEmpty(huifu_id)) {
					request.add("nid", huifu_id);
				}
				request(3, request, ZoneActivity.this, false, true);
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// et_msg is looked up in onShow, so the send button can read it only once the
				// dialog is showing.
				et_msg = (EditText) dialog.findViewById(R.id.et_msg);
				et_msg.setHint(hintText);
				showSoftInputFromWindow(ZoneActivity.this, et_msg);
				// The 300 ms delay lets the keyboard and dialog layout settle before the input's
				// screen position is read.
				et_msg.postDelayed(new Runnable() {
					@Override
					public void run() {
						int y = getY(dialog.findViewById(R.id.dialog_layout_comment));
						// With 10 posts, pos 7, 8 and 9 show the spare footer so the last rows can
						// still scroll up.
						if (pos >= arrayList.size() - 3) {
							footView.setVisibility(View.VISIBLE);
						}
						// 点赞评论点击的位置,刚刚弹起来时候,输入框的位置,两者位置的差值进行移动
						int x = rvInputY - (y - rvInputHeight);
						// Example: icon at y=1200 with height 60 and input top at 900 gives 1200 −
						// 840 = 360 px; the list scrolls by that distance with duration 0.
						lv_list.smoothScrollBy(x, 0);
					}
				}, 300);
			}
		});
		dialog.show();
	}

	/** 获取坐标 **/
	private int getY(View view) {
		int y[] = new int[2];
		view.getLocationOnScreen(y);
		return y[1];
	}

	@Override
	protected void onResume() {
		// Reads and then clears the flag set by a child feed. The list reloads at most once per
		// flag, starting again from the first page.
		String zone_update = SPUtil.getString(this, "zone_update", "0");
		if (zone_update.equals("1")) {
			loadMore = false;
			currentPage = 1;
			getList(true);
		}
		SPUtil.putString(this, "zone_update", "0");
		super.onResume();
	}

	/**
	 * Binds each post: avatar, name, text, time, delete control, photo grid, likers and comment
	 * list, wiring each control to the activity's shared state.
	 */
	class InnerAdapter extends CommonAdapter<ZoneBean> {

		public InnerAdapter(Context context, List<ZoneBean> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void convert(AdapterViewHolder holder, final ZoneBean item, final int position) {
			ImageView iv_pic = holder.getView(R.id.head_photo);
			Glide.with(mContext).load(item.avatar).error(R.mipmap.icon_head_defult).placeholder(R.mipmap.icon_head_defult).dontAnimate().into(iv_pic);
			MyTextView tv_name = holder.getView(R.id.tv_name);
			tv_name.setMyText(item.user_login);
			MyTextView tv_content = holder.getView(R.id.tv_content);
			tv_content.setMyText(item.content);
			TextView tv_post_time = holder.getView(R.id.tv_post_time);
			tv_post_time.setText(item.time_string);
			final TextView tv_delete = holder.getView(R.id.tv_delete);
			// Only the author sees delete; INVISIBLE keeps its space so the row layout does not
			// shift.
			if (mUid.equals(item.uid)) {
				tv_delete.setVisibility(View.VISIBLE);
			} else {
				tv_delete.setVisibility(View.INVISIBLE);
			}
			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the row position for response 2 before sending the delete with
					// request id 2.
					deletePos = position;
					FastJsonRequest request = new FastJsonRequest(HttpAddress.DELETE_CIRCLE);
					request.add("uid", mUid);
					request.add("id", item.id);
					request(2, request, ZoneActivity.this, false, true);
				}
			});
			final IgnoreGridView gv_diary_photos = ((IgnoreGridView) holder.getView(R.id.gv_diary_photos));
			if (item.image.size() != 0) {
				gv_diary_photos.setVisibility(View.VISIBLE);
				gv_diary_photos.setAdapter(new universadapter.lvgv.CommonAdapter<String>(ZoneActivity.this, item.image, R.layout.item_mydiary_img) {
					@Override
					public void convert(universadapter.lvgv.ViewHolder holder, String url, int pos) {
						ImageView iv_img = holder.getView(R.id.iv_img);
						ViewGroup.LayoutParams lp = (iv_img).getLayoutParams();
						// Three thumbnails share the width left after subtracting DPtoPX(120);
						// with a 1080 px screen and DPtoPX returning 360, each is 240 px square.
						lp.height = (mWindowWidth - GeneralUtil.DPtoPX(120, FamilyApplication.myApplication)) / 3;
						lp.width = (mWindowWidth - GeneralUtil.DPtoPX(120, FamilyApplication.myApplication)) / 3;
						iv_img.setLayoutParams(lp);
						Glide.with(ZoneActivity.this).load(url).into(iv_img);
					}
				});
			} else {
				gv_diary_photos.setVisibility(View.GONE);
			}
			gv_diary_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArrayList<ZoomImageModel> models = new ArrayList<>();
					// One model per grid item; items with no child view get an empty Rect, while
					// the others carry their on-window bounds for the zoom popup.
					for (int i = 0; i < gv_diary_photos.getCount(); i++) {
						View v = gv_diary_photos.getChildAt(i);
						ZoomImageModel model = new ZoomImageModel();
						if (v != null) {
							// 上下位置
							int[] output = new int[2];
							v.getLocationInWindow(output);
							model.rect = new Rect(output[0], output[1], output[0] + v.getWidth(), output[1] + v.getHeight());
						} else {
							model.rect = new Rect();
						}
						// The same URL serves as both small and large image path.
						model.smallImagePath = item.image.get(i);
						model.bigImagePath = item.image.get(i);
						models.add(model);
					}
					ZoomGalleryAdapter.PopWindowLongClickListener listener = new ZoomGalleryAdapter.PopWindowLongClickListener() {
						@Override
						public void onLongClick(int currentItem) {
							String uid = SPUtil.getString(FamilyApplication.myApplication, "uid");

							if (uid.equals(mUid)) {

							}
						}
					};
					mPopZoomGallery = new PopZoomGallery(listener, ZoneActivity.this, models, new ZoomGalleryAdapter.ZoomGalleryInstantiateItem() {
						@Override
						public void onItemInstantiate(ViewGroup container, int position, PhotoView image, ZoomImageModel model) {
							image.setScaleType(ImageView.ScaleType.FIT_CENTER);
							Glide.with(ZoneActivity.this).load(model.bigImagePath).into(image);
						}
					});
					// Opens the zoom gallery anchored on the grid at the tapped index.
					mPopZoomGallery.showPop(gv_diary_photos, position);
				}
			});
			RecyclerView rv_pinglun = holder.getView(R.id.rv_pinglun);
			rv_pinglun.setLayoutManager(new LinearLayoutManager(ZoneActivity.this));
			// Disables nested scrolling so the comment list lays out fully inside the row and
			// scrolls with the outer ListView.
			rv_pinglun.setNestedScrollingEnabled(false);
			TextView tv_zan = holder.getView(R.id.tv_zan);
			if (StringUtil.isEmpty(item.like_name)) {
				tv_zan.setVisibility(View.GONE);
			} else {
				tv_zan.setVisibility(View.VISIBLE);
				tv_zan.setText(item.like_name);
			}
			final ImageView iv_comment = holder.getView(R.id.iv_comment);
			iv_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the post position and the icon's screen geometry, lifts the popup
					// buttons one icon height above it, then shows the popup.
					hintText = "评论:";
					rvInputY = getY(iv_comment);
					rvInputHeight = iv_comment.getHeight();
					pos = position;
					ll_content.setY(rvInputY - rvInputHeight);
					pop_window.showAtLocation(iv_comment, Gravity.CENTER, 0, 0);
				}
			});
			rv_pinglun.setAdapter(new universadapter.rv.CommonAdapter<ZoneBean.CommentBean>(ZoneActivity.this, item.comment, R.layout.item_zan) {
				@Override
				public void convert(final universadapter.rv.ViewHolder holder, final ZoneBean.CommentBean pinglun) {
					MyTextView tv_1 = holder.getView(R.id.tv_1);
					TextView tv_huifu = holder.getView(R.id.tv_huifu);
					MyTextView tv_2 = holder.getView(R.id.tv_2);
					MyTextView tv_content = holder.getView(R.id.tv_content);
					// A plain comment shows only its author in tv_2; a reply shows author in tv_1,
					// the reply label, then the replied-to name in tv_2.
					if (StringUtil.isEmpty(pinglun.apply_username)) {// 无回复
						tv_1.setVisibility(View.GONE);
						tv_huifu.setVisibility(View.GONE);
						tv_2.setMyText(pinglun.comment_username);
					} else {
						tv_1.setMyText(pinglun.comment_username);
						tv_2.setMyText(pinglun.apply_username);
						tv_1.setVisibility(View.VISIBLE);
						tv_huifu.setVisibility(View.VISIBLE);
					}
					tv_content.setMyText(pinglun.content);
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hintText = "回复:" + pinglun.comment_username;
							// Tapping one's own comment opens nothing.
							if (pinglun.uid.equals(mUid)) {
								return;
							}
							// Replying sets huifu_id to the commenter's uid and opens the input
							// directly, skipping the like/comment popup; the row's geometry drives
							// the scroll.
							huifu_id = pinglun.uid;
							rvInputY = getY(holder.itemView);
							rvInputHeight = holder.itemView.getHeight();
							pos = position;
							showInputComment();
						}
					});
				}
			});
		}
	}
}
