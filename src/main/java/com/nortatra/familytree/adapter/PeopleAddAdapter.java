/*
 * Builds one row per person to add, each with a name input and a sex selector. Typed names are
 * kept in editStringList keyed by row position rather than written into the items, so the host
 * reads them back from that map. Taps on the sex field go to the host Activity through
 * PeopleAddCallBack.setSex with the row position.
 */
package com.nortatra.familytree.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.request.PeopleAddVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeopleAddAdapter extends BaseAdapter {
    private ArrayList<PeopleAddVO> arrayList ;
    private LayoutInflater layoutInflater ;
    private PeopleAddCallBack peopleAddCallBack ;
    public HashMap<Integer,String> editStringList ;
    /**
     * The data list must be an ArrayList and the Activity must implement PeopleAddCallBack;
     * otherwise one of these casts throws ClassCastException at construction.
     */
    public PeopleAddAdapter(Activity activity, List<PeopleAddVO> data, int layoutId) {
        arrayList = (ArrayList<PeopleAddVO>) data;
        peopleAddCallBack = (PeopleAddCallBack) activity;
        layoutInflater = LayoutInflater.from(activity);
        editStringList = new HashMap<>();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PeopleAddVO peopleAddVO = arrayList.get(position);
        // A new row is inflated on every call, so each row gets its own text watcher bound to this
        // position.
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_people_add,null);
        TextView textView = linearLayout.findViewById(R.id.tv_sex);
        EditText et_name = linearLayout.findViewById(R.id.et_name);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStringList.put(position, s.toString());

            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                peopleAddCallBack.setSex(position);
            }
        });

        et_name.setHint(peopleAddVO.getName());
        // This runs after the watcher is attached, so setting the text fires afterTextChanged and
        // writes the text back under this position. A missing entry gives null, which the EditText
        // shows as empty and which is then stored as "".
        if (editStringList.size()>0){
            et_name.setText(editStringList.get(position));
        }
        // Sex code 0 means not chosen, 1 male, and any other value female.
        if (peopleAddVO.getSex() == 0){
            textView.setText("选择性别");
        }else if (peopleAddVO.getSex() == 1){
            textView.setText("男");
        }else {
            textView.setText("女");
        }
        return linearLayout;
    }

    public interface PeopleAddCallBack{
        void setSex(int position);
    }



}
