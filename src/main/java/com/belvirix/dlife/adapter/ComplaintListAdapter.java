/*
 * Lists complaint work orders from ComplaintList.ResultsList, reusing the repairlist_item row with
 * the repairman name hidden. Each row shows the order number and state text, plus a button whose
 * label, background and clickability follow suitStateId. The row's ViewHold carries the current
 * position and an isClickable flag, both refreshed on every bind, and is hung on the button as its
 * tag. The click handler reads them back and opens ComplaintCommentActivity for that row's
 * suitWorkId, resolving the position against resultsList at click time.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.dlife.activity.ComplaintCommentActivity;
import com.belvirix.dlife.bean.ComplaintList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;

import java.util.List;

public class ComplaintListAdapter extends BaseAdapter {

    public List<ComplaintList.ResultsList> resultsList;
    public Context context;
    private LayoutInflater listContainer;


    public ComplaintListAdapter(Context context, List<ComplaintList.ResultsList> resultsList) {
        super();
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.resultsList = resultsList;
    }

    @Override
    public int getCount() {
        return resultsList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            convertView = listContainer
                    .inflate(R.layout.repairlist_item, null);
            viewHold = new ViewHold();
            InjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Stored on every bind because a recycled holder moves between positions; the click
        // handler reads this value when pressed.
        viewHold.position = position;
        ComplaintList.ResultsList complaint = (ComplaintList.ResultsList) getItem(position);

        viewHold.repairWorkId.setText("投诉单号："+complaint.suitWorkId);
        viewHold.stateName.setText("投诉状态："+complaint.suitStateName);
        viewHold.repairmanName.setVisibility(View.GONE);
        // suitStateId must be non-null, since equals is called on it. "1" is the only value that
        // enables the button, and "2" shows the already-rated label. Any other value shows the
        // plain label with the same background as "2" and is not clickable.
        if(complaint.suitStateId.equals("1")){
            viewHold.pj_btn.setText("评价");
            viewHold.isClickable = true;
            viewHold.pj_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_btn_bg));
        }else if(complaint.suitStateId.equals("2")){
            viewHold.pj_btn.setText("已评价");
            viewHold.isClickable = false;
            viewHold.pj_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_btn_liu));
        }else{
            viewHold.pj_btn.setText("评价");
            viewHold.isClickable = false;
            viewHold.pj_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_btn_liu));
        }
        // The tag points back to the holder, so the handler can recover the position and flag from
        // the clicked view alone.
        viewHold.pj_btn.setTag(viewHold);
        viewHold.pj_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHold holder = (ViewHold) v.getTag();
                // The handler acts only when the clicked view is this holder's own button, and
                // only if the flag set on the last bind allows it.
                if(holder.pj_btn == v){
                    if(holder.isClickable){
                        Intent intent = new Intent(context, ComplaintCommentActivity.class);
                        // The complaint's suitWorkId is sent under the key "repairWorkId"; the
                        // list must still have an entry at holder.position when the button is
                        // pressed.
                        intent.putExtra("repairWorkId", ComplaintListAdapter.this.resultsList.get(holder.position).suitWorkId);
                        context.startActivity(intent);

                    }
                }
            }
        });

        return convertView;
    }

    class ViewHold {
        @BindID(id = R.id.repairWorkId)
        TextView repairWorkId;
        @BindID(id = R.id.stateName)
        TextView stateName;
        @BindID(id = R.id.repairmanName)
        TextView repairmanName;
        @BindID(id = R.id.pj_btn)
        Button pj_btn;
        boolean isClickable;
        int position;
    }

}
