/*
 * Draws a family tree around one central card. setList inflates one card per PeopleModel, sorts it
 * by its state value into ziji or one of ten row lists, and adds it as a child. onMeasure measures
 * the listed cards. onLayout centres ziji and places each list as a horizontal row in ziji's row
 * or at a fixed vertical offset above or below it. dispatchDraw strokes connector lines from ziji,
 * or for tongList from the neighbouring card, before the cards are drawn. The lists and ziji are
 * state shared by these passes, so nothing is placed or connected until setList has filled them
 * with a state-0 card, and card clicks go to the TreeViewItemClick listener.
 */
package com.nortatra.familytree.util.TreeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;

import commonutils.GeneralUtil;
import commonutils.StringUtil;

import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions its children itself in onLayout instead of relying on a standard layout, so a child
 * gets a position only if it is ziji or sits in one of the row lists.
 */
public class HomeTree extends ViewGroup {
    /**
     * Used to inflate cards, load avatars, read colour resources and convert dp spacing; set once
     * in the three-argument constructor.
     */
    private Context mContext;
    /**
     * Cards whose PeopleModel.state is 4, placed in the row mDy above ziji. Each list keeps cards
     * in the order setList met them, which is also their left-to-right order in the row.
     */
    private List<View> yeList;
    /**
     * Cards with state 5, placed in the row whose top is mDy below ziji's bottom.
     */
    private List<View> sunList;
    /**
     * Cards with state 1, placed in the row mDy2 above ziji.
     */
    private List<View> fuList;
    /**
     * Cards with state 3, placed in the row whose top is mDy2 below ziji's bottom.
     */
    private List<View> ziList;
    /**
     * Measured width copied at the start of each onLayout; only dingWeiZiji reads it, to centre
     * ziji horizontally.
     */
    private int mWith;
    /**
     * Measured height copied at the start of each onLayout; only dingWeiZiji reads it, to centre
     * ziji vertically.
     */
    private int mHeight;
    /**
     * Card of the state-0 PeopleModel. Every row is positioned from its edges and centre. While it
     * is null, onLayout places no child and dispatchDraw draws no connector.
     */
    private View ziji;
    /**
     * Cards with state 2, placed in ziji's own row on both sides of it and top-aligned with it.
     */
    private List<View> tongList;
    /**
     * May be null, in which case card clicks are ignored.
     */
    private TreeViewItemClick mTreeViewItemClick;
    /**
     * Cards with state 7, placed in the row mDy3 above ziji.
     */
    private List<View> zengYeList;
    /**
     * Cards with state 6, placed in the row whose top is mDy3 below ziji's bottom.
     */
    private List<View> zengSunList;
    /**
     * Cards with state 9, placed in the topmost row, mDy4 above ziji.
     */
    private List<View> gaoZuList;
    /**
     * Cards with state 8, placed in the lowest row, whose top is mDy4 below ziji's bottom.
     */
    private List<View> xuanSunList;
    /**
     * People last passed to setList. It is package-private, and getList returns this same object.
     */
    List<PeopleModel> mList;
    //节点之间的水平间距
    private int mDx;
    //祖辈、孙辈的垂直偏移
    private int mDy;
    //父辈、子辈的垂直偏移
    private int mDy2;
    //曾祖辈、曾孙辈的垂直偏移
    private int mDy3;
    //高祖辈、玄孙辈的垂直偏移
    private int mDy4;


    /**
     * Returns the stored list object itself, so editing it does not rebuild or reposition any card
     * until setList runs again.
     */
    public List<PeopleModel> getList() {
        return mList;
    }

    /**
     * Rebuilds every child from the given list, dropping the previous cards and emptying each row
     * list first, so repeated calls do not pile up views. The list must not be null, because the
     * loop below iterates it directly. The object held in mList until now is cleared before the
     * field is pointed at the new one.
     */
    public void setList(List<PeopleModel> mList) {
        // Removing the old children together with clearing the lists keeps the lists and the child
        // views in step; a list entry for a detached view would still be measured and placed.
        this.removeAllViews();
        this.yeList.clear();
        this.fuList.clear();
        this.ziList.clear();
        this.sunList.clear();
        this.tongList.clear();
        this.mList.clear();
        this.zengYeList.clear();
        this.zengSunList.clear();
        this.gaoZuList.clear();
        this.xuanSunList.clear();
        // Stores the caller's list by reference rather than copying its elements.
        this.mList = mList;
        // peopleModel is final so the click listener created further down can capture it for this
        // card.
        for (final PeopleModel peopleModel : this.mList) {
            // Inflated without a parent, so the card carries no layout params of its own until
            // addView gives it the ViewGroup defaults of wrap_content in both directions.
            View view = View.inflate(mContext, R.layout.item_people_tree, null);
            LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
            MyTextView tv_name = (MyTextView) view.findViewById(R.id.tv_name);
            ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
            MyTextView tv_remark = (MyTextView) view.findViewById(R.id.tv_remark);
            TextView tv_chuan_cheng = (TextView) view.findViewById(R.id.tv_chuan_cheng);
            // The user_login value becomes the card's name line.
            tv_name.setMyText(peopleModel.user_login);
            // An empty identity is replaced by a fixed label rather than hidden, so the remark
            // line is visible in both branches.
            if (!StringUtil.isEmpty(peopleModel.identity)) {
                tv_remark.setMyText(peopleModel.identity);
                tv_remark.setVisibility(VISIBLE);
            } else {
                tv_remark.setMyText("自己");
                tv_remark.setVisibility(VISIBLE);
            }
            // A type of "1" changes only the card background colour. Both branches load the avatar
            // the same way, with the default head image as placeholder and on error, and with no
            // fade animation.
            if ("1".equals(peopleModel.type)) {
                ll_main.setBackgroundColor(mContext.getResources().getColor(R.color.colorPeople));
                Glide.with(mContext).load(peopleModel.avatar).error(R.mipmap.icon_head_defult).placeholder(R.mipmap.icon_head_defult).dontAnimate().into(iv_head);
            } else {
                ll_main.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                Glide.with(mContext).load(peopleModel.avatar).error(R.mipmap.icon_head_defult).placeholder(R.mipmap.icon_head_defult).dontAnimate().into(iv_head);
            }
            // The badge is hidden when inherit_type is empty or "0". A value of "1" shows one
            // character, and any other non-empty value shows the other character.
            if (StringUtil.isEmpty(peopleModel.inherit_type) || "0".equals(peopleModel.inherit_type)) {
                tv_chuan_cheng.setVisibility(GONE);
            } else {
                tv_chuan_cheng.setVisibility(VISIBLE);
                tv_chuan_cheng.setText("1".equals(peopleModel.inherit_type) ? "传" : "继");
            }
            // Puts the card into the list for its state. A later state-0 entry overwrites ziji.
            // The earlier state-0 card, and any card whose state is outside 0 to 9, stays a child
            // but sits in no list, so onMeasure and onLayout skip it and no connector reaches it.
            switch (peopleModel.state) {
                case 0:
                    ziji = view;
                    break;
                case 1:
                    fuList.add(view);
                    break;
                case 2:
                    tongList.add(view);
                    break;
                case 3:
                    ziList.add(view);
                    break;
                case 4:
                    yeList.add(view);
                    break;
                case 5:
                    sunList.add(view);
                    break;
                case 6:
                    zengSunList.add(view);
                    break;
                case 7:
                    zengYeList.add(view);
                    break;
                case 8:
                    xuanSunList.add(view);
                    break;
                case 9:
                    gaoZuList.add(view);
                    break;
            }
            // Clicks go through performTreeItemClick, which reads the listener field at click
            // time, so a listener set after setList still receives them.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performTreeItemClick(v, peopleModel);
                }
            });

            // addView requests a new layout, and that pass is where the card is measured and given
            // its position.
            this.addView(view);
        }
    }

    /**
     * Delegates to the three-argument constructor, which performs all setup.
     */
    public HomeTree(Context context) {
        this(context, null);
    }

    /**
     * Delegates to the three-argument constructor, which performs all setup.
     */
    public HomeTree(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the lists once; every later setList reuses them by clearing them rather than
     * replacing them.
     */
    public HomeTree(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Rows sit at large fixed offsets from the centre and can extend past this view's edges,
        // including to negative coordinates. Turning off clipping of children and to padding keeps
        // this view from cutting them off.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        mList = new ArrayList<>();
        sunList = new ArrayList<>();
        yeList = new ArrayList<>();
        fuList = new ArrayList<>();
        ziList = new ArrayList<>();
        tongList = new ArrayList<>();
        zengYeList = new ArrayList<>();
        zengSunList = new ArrayList<>();
        gaoZuList = new ArrayList<>();
        xuanSunList = new ArrayList<>();
        // Spacing is fixed at construction by passing dp values through GeneralUtil.DPtoPX. The
        // vertical offsets grow 50, 200, 350 and 500 dp for the four row pairs. A downward row's
        // top is the offset below ziji's bottom, and an upward row's top is the offset plus ziji's
        // height above ziji's top.
        mDx = GeneralUtil.DPtoPX(30, mContext);
        mDy = GeneralUtil.DPtoPX(200, mContext);
        mDy2 = GeneralUtil.DPtoPX(50, mContext);
        mDy3 = GeneralUtil.DPtoPX(350, mContext);
        mDy4 = GeneralUtil.DPtoPX(500, mContext);


    }

    public TreeViewItemClick getTreeViewItemClick() {
        return mTreeViewItemClick;
    }

    /**
     * Passing null makes card clicks do nothing.
     */
    public void setTreeViewItemClick(TreeViewItemClick mTreeViewItemClick) {
        this.mTreeViewItemClick = mTreeViewItemClick;
    }

    /**
     * Checks the listener on every click, so an unset listener turns clicks into no-ops instead of
     * failing.
     */
    private void performTreeItemClick(View v, PeopleModel peopleModel) {
        if (mTreeViewItemClick != null) {
            mTreeViewItemClick.onItemClick(v, peopleModel);
        }
    }

    /**
     * This view's own size comes straight from the specs through super.onMeasure, and the cards
     * are then measured against the same specs. No card size feeds back into this view's measured
     * size, so a larger tree does not grow the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View's default measurement takes the spec size for both AT_MOST and EXACTLY, so under
        // wrap_content the view fills the space it is offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // measureChild removes only this view's padding from the spec, so each card is sized by
        // its own wrap_content content and is limited by this view's size.
        for (int i = 0; i < yeList.size(); i++) {
            View childView = yeList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < fuList.size(); i++) {
            View childView = fuList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < ziList.size(); i++) {
            View childView = ziList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < tongList.size(); i++) {
            View childView = tongList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < sunList.size(); i++) {
            View childView = sunList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < zengYeList.size(); i++) {
            View childView = zengYeList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < zengSunList.size(); i++) {
            View childView = zengSunList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < gaoZuList.size(); i++) {
            View childView = gaoZuList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        for (int i = 0; i < xuanSunList.size(); i++) {
            View childView = xuanSunList.get(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        // ziji is measured here as well, because onLayout reads its measured width and height
        // before placing anything.
        if (ziji != null) {
            measureChild(ziji, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The l, t, r and b arguments are not used; children are placed in this view's own coordinates
     * from its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Measured size is re-read on every layout, so ziji stays centred after a size change.
        mHeight = getMeasuredHeight();
        mWith = getMeasuredWidth();
        // ziji must be placed first, because each dingwei method below reads ziji.getLeft() and
        // getTop(). The rows read only ziji and their own cards, so their order among themselves
        // does not matter. Without ziji, no child is laid out at all.
        if (ziji != null) {
            dingWeiZiji();
            dingweiYeBei();
            dingweiFuBei();
            dingweiZiBei();
            dingweiSunBei();
            dingweiTongBei();
            dingweiZengYeBei();
            dingweiZengSunBei();
            dingweiGaoZuBei();
            dingweiXuanSunBei();

        }
    }

    /**
     * Places tongList in ziji's row, top-aligned with it, spreading outward from ziji so the
     * lowest indices end farthest left and the highest farthest right. For example, 5 cards come
     * out left to right as 0, 1, 2, ziji, 3, 4.
     */
    private void dingweiTongBei() {
        int count = tongList.size();
        int number = count / 2;
        int number1 = count % 2;
        int left = ziji.getLeft();
        int top = ziji.getTop();
        View view;
        View view1;
        // An empty list places nothing. A single card goes directly left of ziji with a gap of
        // mDx.
        if (count == 0) {
            return;
        } else if (count == 1) {
            view = tongList.get(0);
            int left1 = left - mDx - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // oldLeft starts at ziji's left and advances by ziji's measured width plus mDx for
            // each pair, so right-hand cards are stepped by ziji's width, not by their own. With
            // ziji at 440..640 and mDx 90, count 4 puts index 2 at left 730 and index 3 at 1020.
            int oldLeft = left;
            // 偶数
            for (int i = number - 1; i >= 0; i--) {
                view = tongList.get(i);
                view1 = tongList.get(count - i - 1);
                int left1;
                int right1;
                int right2;

                if (i == number - 1) {
                    // The left card's right edge sits mDx left of the previous left card, or of
                    // ziji on the first pass. With 200-wide cards and ziji at 440, index 1 starts
                    // at 150 and index 0 at -140.
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + ziji.getMeasuredWidth() + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + ziji.getMeasuredWidth() + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();

                }
                // Carrying left1 forward makes the next, outer left card sit to the left of this
                // one.
                left = left1;
                int bottom1 = top + view.getMeasuredHeight();
                int bottom2 = top + view1.getMeasuredHeight();
                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
            }

        } else {
            // With an odd count, the middle index goes directly left of ziji, so the left side
            // ends with one card more than the right. For 3 cards, indexes 0 and 1 end up on the
            // left and index 2 on the right.
            view = tongList.get(number);
            int left1 = left - mDx - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left - mDx;
            int bottom1 = top + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            // The left chain continues from the middle card's actual left edge.
            left = view.getLeft();
            // Right-hand cards start mDx past ziji's right edge, and each later card starts mDx
            // past the right edge of the card placed before it.
            int right = ziji.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = tongList.get(i);
                View view22 = tongList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }

    /**
     * Places ziList in a row whose top is mDy2 below ziji's bottom. Horizontal positions are
     * worked out from ziji's centre x, and cards run in list order from left to right.
     */
    private void dingweiZiBei() {
        int count = ziList.size();
        int number = count / 2;
        int number1 = count % 2;
        // Holds ziji's centre x, not a left edge; each branch offsets cards from this line.
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // ziji's top plus its height is ziji's bottom, so the vertical gap between ziji and this
        // row is exactly mDy2.
        int top = ziji.getTop() + mDy2 + ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            // A single card sits wholly left of the centre line, with its right edge mDx/2 short
            // of ziji's centre, rather than centred under ziji.
            View view = ziList.get(0);
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the inner pair straddles the centre line with mDx/2 on each
            // side, so the gap between them is mDx, or one pixel less when mDx is odd because of
            // integer halving. Outer pairs step outward by mDx. With centre 540, mDx 90 and
            // 200-wide cards, count 4 gives lefts 5, 295, 585 and 875.
            for (int i = number - 1; i >= 0; i--) {
                View view = ziList.get(i);
                View view1 = ziList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                // Only the inner pair uses the half gap; later pairs use the full mDx measured
                // from the last placed card on each side.
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                // left becomes the left edge of the card just placed, so the next left card is
                // measured from it.
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                // oldLeft is taken from the placed card's right edge, so the next right card
                // starts after this card's actual width.
                oldLeft = view1.getRight();
            }

        } else {
            // With an odd count, the middle card takes the single-card position, left of centre,
            // and the pairs grow outward from its two edges. With 3 cards of width 200, centre 540
            // and mDx 90, the lefts are 5, 295 and 585, so the row as a whole sits left of ziji's
            // centre.
            View view = ziList.get(number);
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left - mDx / 2;
            int bottom1 = top + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            // The right chain starts from the middle card's right edge, not from ziji.
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = ziList.get(i);
                View view22 = ziList.get(count - i - 1);
                // Each outer left card ends mDx before the previous left card.
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                // Each outer right card starts mDx after the previous right card.
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }

    /**
     * Same horizontal rules as dingweiZiBei, but the row's top is mDy below ziji's bottom instead
     * of mDy2.
     */
    private void dingweiSunBei() {
        int count = sunList.size();
        int number = count / 2;
        int number1 = count % 2;
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // Because this adds ziji's height to its top, the offset is counted from ziji's bottom
        // edge, leaving a gap of exactly mDy between ziji and this row.
        int top = ziji.getTop() + mDy + ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            // As in the ziList row, a single card sits left of ziji's centre line rather than
            // directly under it.
            View view = sunList.get(0);
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the cards split around ziji's centre with an mDx/2 margin on
            // each side of the inner pair, then step outward by mDx.
            for (int i = number - 1; i >= 0; i--) {
                View view = sunList.get(i);
                View view1 = sunList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                oldLeft = view1.getRight();
            }

        } else {
            // With an odd count, the middle index reuses the single-card position, and the pairs
            // extend outward from its edges.
            View view = sunList.get(number);
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left - mDx / 2;
            int bottom1 = top + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = sunList.get(i);
                View view22 = sunList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }

    /**
     * Places zengSunList in the row whose top is mDy3 below ziji's bottom. The even case matches
     * dingweiZiBei, but a single card is centred under ziji, and in an odd row the middle card
     * starts at ziji's left edge.
     */
    private void dingweiZengSunBei() {
        int count = zengSunList.size();
        int number = count / 2;
        int number1 = count % 2;
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // The top is ziji's bottom plus mDy3.
        int top = ziji.getTop() + mDy3 + ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            View view = zengSunList.get(0);
            // Centres the single card on ziji's centre x. For example, a 200-wide card under
            // centre 540 spans 440 to 640.
            int left1 = left - view.getMeasuredWidth() / 2;
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the cards split around ziji's centre exactly as in dingweiZiBei.
            for (int i = number - 1; i >= 0; i--) {
                View view = zengSunList.get(i);
                View view1 = zengSunList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                oldLeft = view1.getRight();
            }

        } else {
            View view = zengSunList.get(number);
            // Centre x minus half of ziji's width gives back ziji's left edge, so the middle card
            // lines up with ziji's left side and extends by its own width.
            int left1 = left - ziji.getMeasuredWidth() / 2;
            int top1 = top;
            // right1 is left1 plus the card's own width, so a card narrower or wider than ziji
            // still keeps its measured width.
            int right1 = left - ziji.getMeasuredWidth() / 2 + view.getMeasuredWidth();
            int bottom1 = top + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = zengSunList.get(i);
                View view22 = zengSunList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }

    /**
     * Same placement as dingweiZengSunBei, for the lowest row, whose top is mDy4 below ziji's
     * bottom.
     */
    private void dingweiXuanSunBei() {
        int count = xuanSunList.size();
        int number = count / 2;
        int number1 = count % 2;
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // The top is ziji's bottom plus mDy4.
        int top = ziji.getTop() + mDy4 + ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            View view = xuanSunList.get(0);
            // A single card is centred on ziji's centre x.
            int left1 = left - view.getMeasuredWidth() / 2;
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the cards split around ziji's centre with the inner pair mDx/2
            // from it.
            for (int i = number - 1; i >= 0; i--) {
                View view = xuanSunList.get(i);
                View view1 = xuanSunList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                oldLeft = view1.getRight();
            }

        } else {
            View view = xuanSunList.get(number);
            // The odd row's middle card starts at ziji's left edge.
            int left1 = left - ziji.getMeasuredWidth() / 2;
            int top1 = top;
            int right1 = left - ziji.getMeasuredWidth() / 2 + view.getMeasuredWidth();
            int bottom1 = top + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = xuanSunList.get(i);
                View view22 = xuanSunList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }

    /**
     * Places zengYeList above ziji. The row top lies mDy3 plus ziji's height above ziji's top, so
     * a card as tall as ziji ends mDy3 above it. A single card and an odd row's middle card are
     * centred on ziji's centre x.
     */
    private void dingweiZengYeBei() {
        int count = zengYeList.size();
        int number = count / 2;
        int number1 = count % 2;
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // Subtracting ziji's height as well as mDy3 puts the top far enough up that a card of
        // ziji's height stops mDy3 short of ziji. The result can be negative when ziji sits high
        // in the view.
        int top = ziji.getTop() - mDy3 - ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            View view = zengYeList.get(0);
            // A single card is centred on ziji's centre x, the same as the rows below ziji that
            // use mDy3 and mDy4.
            int left1 = left - view.getMeasuredWidth() / 2;
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the inner pair sits mDx/2 either side of ziji's centre and outer
            // pairs step out by mDx.
            for (int i = number - 1; i >= 0; i--) {
                View view = zengYeList.get(i);
                View view1 = zengYeList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                oldLeft = view1.getRight();
            }

        } else {
            View view = zengYeList.get(number);
            // Starts the middle card half its own width left of ziji's centre.
            int left1 = left - view.getMeasuredWidth() / 2;
            int top1 = top;
            // This works out to left1 plus the card's width, so the middle card is centred on
            // ziji.
            int right1 = left - view.getMeasuredWidth() / 2 + view.getMeasuredWidth();
            // The middle card's bottom is computed from ziji's measured height, so its laid-out
            // height matches ziji's rather than its own; the outer cards use their own heights.
            int bottom1 = top + ziji.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = zengYeList.get(i);
                View view22 = zengYeList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }

    /**
     * Same placement as dingweiZengYeBei, for the topmost row, whose top is mDy4 plus ziji's
     * height above ziji's top.
     */
    private void dingweiGaoZuBei() {
        int count = gaoZuList.size();
        int number = count / 2;
        int number1 = count % 2;
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // A card as tall as ziji ends mDy4 above ziji's top.
        int top = ziji.getTop() - mDy4 - ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            View view = gaoZuList.get(0);
            // A single card is centred on ziji's centre x.
            int left1 = left - view.getMeasuredWidth() / 2;
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the cards split around ziji's centre exactly as in the other
            // rows.
            for (int i = number - 1; i >= 0; i--) {
                View view = gaoZuList.get(i);
                View view1 = gaoZuList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                oldLeft = view1.getRight();
            }

        } else {
            View view = gaoZuList.get(number);
            // The odd row's middle card is centred on ziji's centre x.
            int left1 = left - view.getMeasuredWidth() / 2;
            int top1 = top;
            int right1 = left - view.getMeasuredWidth() / 2 + view.getMeasuredWidth();
            // The middle card's height is taken from ziji, while the outer cards use their own
            // heights.
            int bottom1 = top + ziji.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = gaoZuList.get(i);
                View view22 = gaoZuList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }


    /**
     * Places fuList in the row just above ziji: a card as tall as ziji ends mDy2 above ziji's top.
     * Horizontal rules match dingweiZiBei, so a single card and an odd row's middle card sit left
     * of ziji's centre line.
     */
    private void dingweiFuBei() {
        int count = fuList.size();
        int number = count / 2;
        int number1 = count % 2;
        // Holds ziji's centre x, which every branch offsets from.
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // The top is mDy2 plus ziji's height above ziji's top.
        int top = ziji.getTop() - mDy2 - ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            View view = fuList.get(0);
            // The single card's right edge stops mDx/2 left of ziji's centre.
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the inner pair straddles the centre by mDx/2 on each side, and
            // outer pairs step outward by mDx from the last placed card.
            for (int i = number - 1; i >= 0; i--) {
                View view = fuList.get(i);
                View view1 = fuList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                oldLeft = view1.getRight();
            }

        } else {
            View view = fuList.get(number);
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            // The middle card's right edge is mDx/2 left of centre, the same as for a single card.
            int right1 = left - mDx / 2;
            // The middle card's bottom uses ziji's height, so it is laid out as tall as ziji.
            int bottom1 = top + ziji.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = fuList.get(i);
                View view22 = fuList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }
    }

    /**
     * Places yeList in the row whose cards, when as tall as ziji, end mDy above ziji's top.
     * Horizontal rules are the same as for fuList and ziList.
     */
    private void dingweiYeBei() {
        int count = yeList.size();
        int number = count / 2;
        int number1 = count % 2;
        // Holds ziji's centre x.
        int left = ziji.getLeft() + ziji.getMeasuredWidth() / 2;
        // The top is mDy plus ziji's height above ziji's top.
        int top = ziji.getTop() - mDy - ziji.getMeasuredHeight();
        if (count == 0) {
            return;
        } else if (count == 1) {
            View view = yeList.get(0);
            // A single card sits left of ziji's centre line, with a margin of mDx/2.
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left1 + view.getMeasuredWidth();
            int bottom1 = top1 + view.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
        } else if (number1 == 0) {
            // 偶数
            int oldLeft = left;
            // With an even count, the inner pair sits mDx/2 either side of ziji's centre, and
            // outer pairs step out by mDx.
            for (int i = number - 1; i >= 0; i--) {
                View view = yeList.get(i);
                View view1 = yeList.get(count - i - 1);
                int left1;
                int right1;
                int right2;
                int bottom1;
                int bottom2;
                if (i == number - 1) {
                    left1 = left - mDx / 2 - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx / 2;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();


                } else {
                    left1 = left - mDx - view.getMeasuredWidth();
                    right1 = left1 + view.getMeasuredWidth();
                    oldLeft = oldLeft + mDx;
                    right2 = oldLeft + view1.getMeasuredWidth();
                    bottom1 = top + view.getMeasuredHeight();
                    bottom2 = top + view1.getMeasuredHeight();
                }
                left = left1;

                view.layout(left1, top, right1, bottom1);
                view1.layout(oldLeft, top, right2, bottom2);
                oldLeft = view1.getRight();
            }

        } else {
            // With an odd count, the middle index takes the single-card position, and the pairs
            // grow outward from its edges.
            View view = yeList.get(number);
            int left1 = left - mDx / 2 - view.getMeasuredWidth();
            int top1 = top;
            int right1 = left - mDx / 2;
            // As in dingweiFuBei, the middle card's height is taken from ziji.
            int bottom1 = top + ziji.getMeasuredHeight();
            view.layout(left1, top1, right1, bottom1);
            left = view.getLeft();
            int right = view.getRight();
            for (int i = number - 1; i >= 0; i--) {
                View view2 = yeList.get(i);
                View view22 = yeList.get(count - i - 1);
                left1 = left - mDx - view2.getMeasuredWidth();
                left = left1;
                right1 = left1 + view2.getMeasuredWidth();
                bottom1 = top + view2.getMeasuredHeight();
                int left2 = right + mDx;
                int right2 = left2 + view22.getMeasuredWidth();
                int bottom2 = top + view22.getMeasuredHeight();
                view2.layout(left1, top, right1, bottom1);
                view22.layout(left2, top, right2, bottom2);
                right = view22.getRight();
            }
        }

    }


    /**
     * Centres ziji in this view by its measured size. For example, a 200×150 card in a 1080×1920
     * view spans 440..640 horizontally and 885..1035 vertically.
     */
    private void dingWeiZiji() {
        // Integer halving can shift ziji one pixel left when the widths are odd.
        int left = mWith / 2 - ziji.getMeasuredWidth() / 2;
        int top = mHeight / 2 - ziji.getMeasuredHeight() / 2;
        int right = left + ziji.getMeasuredWidth();
        int bottom = top + ziji.getMeasuredHeight();
        ziji.layout(left, top, right, bottom);
    }

    /**
     * Draws the connectors before super.dispatchDraw draws the children, so the lines lie
     * underneath the cards and are covered wherever a card is drawn over them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // No connector is drawn while ziji is null, because every line starts at ziji or at a card
        // positioned from it; the children are still drawn below.
        if (ziji != null) {
            drawYeBei(canvas);
            drawSunBei(canvas);
            drawTongBei(canvas);
            drawFuBei(canvas);
            drawZiBei(canvas);
            drawZengYeBei(canvas);
            drawZengSunBei(canvas);
            drawGaoZuBei(canvas);
            drawXuanSunBei(canvas);
        }


        // Draws the child cards over the lines just drawn.
        super.dispatchDraw(canvas);
    }

    /**
     * Connects tongList as two chains running outward from ziji, matching dingweiTongBei. ziji
     * links to the innermost card on each side, and each other card links to its inner neighbour
     * in the list.
     */
    private void drawTongBei(Canvas canvas) {
        int count = tongList.size();
        int number = count / 2;
        int number1 = count % 2;
        // An empty list draws nothing. A single card is joined from ziji's left edge to the card's
        // right edge.
        if (count == 0) {
            return;
        } else if (count == 1) {
            drawTongBeiLineToViewLeft(canvas, ziji, tongList.get(0));
        } else if (number1 == 0) {
            //偶数
            for (int i = number - 1; i >= 0; i--) {
                // Card i is on the left and card count-i-1 on the right, the same pairing
                // dingweiTongBei used.
                View view = tongList.get(i);
                View view1 = tongList.get(count - i - 1);
                // The inner pair links directly to ziji on both sides.
                if (i == number - 1) {
                    drawTongBeiLineToViewLeft(canvas, ziji, view);
                    drawTongBeiLineToViewRight(canvas, ziji, view1);
                } else {
                    // Outer left card i links from card i+1, its right-hand neighbour.
                    drawTongBeiLineToViewLeft(canvas, tongList.get(i + 1), view);
                    // Outer right card count-i-1 links from card count-i-2, its left-hand
                    // neighbour.
                    drawTongBeiLineToViewRight(canvas, tongList.get(count - i - 1 - 1), view1);
                }
            }
        } else {
            // With an odd count, the middle index is the innermost card on the left, so it links
            // to ziji.
            View view = tongList.get(number);
            drawTongBeiLineToViewLeft(canvas, ziji, view);
            for (int i = number - 1; i >= 0; i--) {
                View view1 = tongList.get(i);
                // The left chain continues from card i+1 to card i.
                drawTongBeiLineToViewLeft(canvas, tongList.get(i + 1), view1);
                View view11 = tongList.get(count - i - 1);
                // number + 2 == count - i holds only for the first right-hand card, index
                // number+1, which links to ziji. For example, count 3, number 1 and i 0 give 3 ==
                // 3, so index 2 connects to ziji.
                if (number + 2 == count - i) {
                    drawTongBeiLineToViewRight(canvas, ziji, view11);
                } else {
                    drawTongBeiLineToViewRight(canvas, tongList.get(count - i - 1 - 1), view11);
                }
            }
        }
    }

    /**
     * Draws a straight grey line from the right edge of the first view, at its vertical centre, to
     * the left edge of the second view, at its vertical centre. The parameter named ziji shadows
     * the field, so the start can be any card.
     */
    private void drawTongBeiLineToViewRight(Canvas canvas, View ziji, View view) {
        // GONE cards get no connector; INVISIBLE cards still get one.
        if (view.getVisibility() == GONE) {
            return;
        }
        // The stroke is 1 dp wide after DPtoPX conversion and is anti-aliased.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(Color.GRAY);
        // startX and stopX hold y values and startY and stopY hold x values. moveTo and lineTo
        // receive them swapped back, so x is the edge and y is the vertical centre.
        int startX = ziji.getTop() + ziji.getMeasuredHeight() / 2;
        int startY = ziji.getRight();
        int stopX = view.getTop() + view.getMeasuredHeight() / 2;
        int stopY = view.getLeft();

        Path path = new Path();
        path.moveTo(startY, startX);
        path.lineTo(stopY, stopX);
        canvas.drawPath(path, paint);
    }

    /**
     * Mirror of the right-hand helper: a straight line from the first view's left edge to the
     * second view's right edge, each at its vertical centre.
     */
    private void drawTongBeiLineToViewLeft(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        // Unlike the grey right-hand lines, left-hand lines use the select_tv_step colour
        // resource.
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        // As in the right-hand helper, the X-named values are vertical and the Y-named values
        // horizontal, and they are swapped back in the path calls.
        int startX = ziji.getTop() + ziji.getMeasuredHeight() / 2;
        int startY = ziji.getLeft();
        int stopX = view.getTop() + view.getMeasuredHeight() / 2;
        int stopY = view.getRight();
        Path path = new Path();
        path.moveTo(startY, startX);
        path.lineTo(stopY, stopX);
        canvas.drawPath(path, paint);
    }


    /**
     * Each sunList card is linked straight to ziji rather than through the ziList row between
     * them.
     */
    private void drawSunBei(Canvas canvas) {
        for (View view : sunList) {
            drawSunBeiLineToView(canvas, ziji, view);

        }
    }

    /**
     * Each zengSunList card is linked straight to ziji.
     */
    private void drawZengSunBei(Canvas canvas) {
        for (View view : zengSunList) {
            drawZengSunBeiLineToView(canvas, ziji, view);

        }
    }

    /**
     * Each xuanSunList card is linked straight to ziji.
     */
    private void drawXuanSunBei(Canvas canvas) {
        for (View view : xuanSunList) {
            drawXuanSunBeiLineToView(canvas, ziji, view);

        }
    }


    /**
     * Each ziList card is linked to ziji.
     */
    private void drawZiBei(Canvas canvas) {
        for (View view : ziList) {
            drawZiBeiLineToView(canvas, ziji, view);

        }
    }

    /**
     * Draws an elbow from ziji's bottom centre down, then across to the card's centre x, then down
     * to the card's top. The vertical legs pass through the ziList row's band and are hidden where
     * a card covers them.
     */
    private void drawSunBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        // Both ends are taken at horizontal centres: ziji's left plus half its width and the
        // card's left plus half its width.
        int startX = ziji.getLeft();
        int startY = ziji.getBottom();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getTop();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run sits mDy minus mDy2/2 below ziji's bottom, which is mDy2/2 above this
        // row's top. With mDy 600 px and mDy2 150 px, it runs 525 px below ziji.
        path.lineTo(startX, startY + mDy - mDy2 / 2);
        path.lineTo(stopX, startY + mDy - mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    /**
     * Same elbow as the sunList line, reaching down to the row mDy3 below ziji.
     */
    private void drawZengSunBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        int startX = ziji.getLeft();
        int startY = ziji.getBottom();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getTop();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run is mDy2/2 above the top of the mDy3 row.
        path.lineTo(startX, startY + mDy3 - mDy2 / 2);
        path.lineTo(stopX, startY + mDy3 - mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    /**
     * Same elbow as the sunList line, reaching down to the lowest row, mDy4 below ziji.
     */
    private void drawXuanSunBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        int startX = ziji.getLeft();
        int startY = ziji.getBottom();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getTop();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run is mDy2/2 above the top of the mDy4 row.
        path.lineTo(startX, startY + mDy4 - mDy2 / 2);
        path.lineTo(stopX, startY + mDy4 - mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws an elbow from ziji's bottom centre down, across to the child card's centre x, and down
     * to its top.
     */
    private void drawZiBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        int startX = ziji.getLeft();
        int startY = ziji.getBottom();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getTop();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run is mDy2/2 below ziji's bottom, halfway across the mDy2 gap to the
        // ziList row's top.
        path.lineTo(startX, startY + mDy2 / 2);
        path.lineTo(stopX, startY + mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    /**
     * Each yeList card is linked straight to ziji rather than through the fuList row.
     */
    private void drawYeBei(Canvas canvas) {
        for (View view : yeList) {
            drawYeBeiLineToView(canvas, ziji, view);

        }
    }

    /**
     * Each zengYeList card is linked straight to ziji.
     */
    private void drawZengYeBei(Canvas canvas) {
        for (View view : zengYeList) {
            drawZengYeBeiLineToView(canvas, ziji, view);

        }
    }

    /**
     * Each gaoZuList card is linked straight to ziji.
     */
    private void drawGaoZuBei(Canvas canvas) {
        for (View view : gaoZuList) {
            drawGaoZuBeiLineToView(canvas, ziji, view);

        }
    }


    /**
     * Each fuList card is linked to ziji.
     */
    private void drawFuBei(Canvas canvas) {
        for (View view : fuList) {
            drawFuBeiLineToView(canvas, ziji, view);

        }
    }

    /**
     * Draws an elbow upward from ziji's top centre, across to the card's centre x, then up to the
     * card's bottom. A card as tall as ziji has its bottom mDy2 above ziji's top, so the run lies
     * halfway between them.
     */
    private void drawFuBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        int startX = ziji.getLeft();
        int startY = ziji.getTop();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getBottom();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run is mDy2/2 above ziji's top.
        path.lineTo(startX, startY - mDy2 / 2);
        path.lineTo(stopX, startY - mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws an elbow upward from ziji's top centre, across, and up to the yeList card's bottom
     * centre.
     */
    private void drawYeBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        int startX = ziji.getLeft();
        int startY = ziji.getTop();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getBottom();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run is mDy minus mDy2/2 above ziji's top. A yeList card as tall as ziji
        // ends mDy above ziji, so the run lies mDy2/2 below that card's bottom.
        path.lineTo(startX, startY - mDy + mDy2 / 2);
        path.lineTo(stopX, startY - mDy + mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    /**
     * Same upward elbow, reaching the row mDy3 above ziji.
     */
    private void drawZengYeBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        int startX = ziji.getLeft();
        int startY = ziji.getTop();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getBottom();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run lies mDy2/2 below the bottom of a card as tall as ziji in the mDy3
        // row.
        path.lineTo(startX, startY - mDy3 + mDy2 / 2);
        path.lineTo(stopX, startY - mDy3 + mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

    /**
     * Same upward elbow, reaching the topmost row, mDy4 above ziji.
     */
    private void drawGaoZuBeiLineToView(Canvas canvas, View ziji, View view) {
        if (view.getVisibility() == GONE) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtil.DPtoPX(1, mContext));
        paint.setColor(mContext.getResources().getColor(R.color.select_tv_step));
        int startX = ziji.getLeft();
        int startY = ziji.getTop();
        startX += ziji.getMeasuredWidth() / 2;
        int stopX = view.getLeft();
        int stopY = view.getBottom();
        stopX += view.getMeasuredWidth() / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The horizontal run lies mDy2/2 below the bottom of a card as tall as ziji in the mDy4
        // row.
        path.lineTo(startX, startY - mDy4 + mDy2 / 2);
        path.lineTo(stopX, startY - mDy4 + mDy2 / 2);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }

}
