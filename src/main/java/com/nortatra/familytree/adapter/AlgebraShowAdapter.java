/*
 * Binds AlgebraShowVO rows showing the name, intro text and a sex label, and makes the intro area
 * open FamilySimpleIntroActivity for that item. The Context from the constructor is kept so the
 * click handler can start that activity.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.familyadd.FamilySimpleIntroActivity;
import com.nortatra.familytree.vo.response.AlgebraShowVO;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class AlgebraShowAdapter extends CommonAdapter<AlgebraShowVO> {
    private Context context;
    public AlgebraShowAdapter(Context context, List<AlgebraShowVO> datas, int layoutResId) {
        super(context, datas, layoutResId);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder viewHolder, final AlgebraShowVO algebraShowVO, int position) {
        LinearLayout llIntro=(LinearLayout)viewHolder.getView(R.id.ll_intro);
        TextView tvName= (TextView) viewHolder.getView(R.id.tv_name);
        TextView tvSex= (TextView) viewHolder.getView(R.id.tv_sex);
        TextView idIntroduce= (TextView) viewHolder.getView(R.id.id_intro);
        idIntroduce.setText(algebraShowVO.content);
        tvName.setText(algebraShowVO.name);
        // The listener is set again on every bind and captures this row's item, so a reused row
        // opens the intro of the item it now shows.
        llIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("content", algebraShowVO.content);
                // The extras carry the item's text and image path along with an isEdit flag of
                // false.
                intent.putExtra("isEdit", false);
                intent.putExtra("image_path", algebraShowVO.image);
                intent.setClass(context, FamilySimpleIntroActivity.class);
                context.startActivity(intent);
            }
        });
        // sex 2 maps to 女, 1 to 男, and any other value, including 0, to 保密.
        if (algebraShowVO.sex==2){
            tvSex.setText("女");
        }else if (algebraShowVO.sex==1){
            tvSex.setText("男");
        }else {
            tvSex.setText("保密");
        }

    }

}
