/*
 * Shows shops from BBKConvenienceDetail.ResultsList in conveniencelist_item rows, each with its
 * name plus a labelled address, phone number and distance. Rows are recycled through a ViewHold
 * kept as the view tag and filled by InjectUtils from the @BindID ids. No images are loaded and no
 * clicks are handled. The list is read through the public field on each call, so its current
 * contents decide the rows.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.dlife.bean.BBKConvenienceDetail;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;

import java.util.List;

public class ConvenienceDetailListViewAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    public List<BBKConvenienceDetail.ResultsList> resultsList;
    public ConvenienceDetailListViewAdapter(Context context, List<BBKConvenienceDetail.ResultsList> data) {
        listContainer = LayoutInflater.from(context);
        resultsList = data;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            convertView = listContainer
                    .inflate(R.layout.conveniencelist_item, null);
            viewHold = new ViewHold();
            InjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        BBKConvenienceDetail.ResultsList data = (BBKConvenienceDetail.ResultsList) getItem(position);

        viewHold.name.setText(data.shopName);
        // Address and phone get fixed label prefixes; a null value is concatenated as the text
        // "null".
        viewHold.address.setText("地址："+data.shopAddress);
        viewHold.phone.setText("电话："+data.phone);
        // distance is appended unformatted before the kilometre unit, so 1.2 shows as "1.2千米".
        viewHold.juli.setText( data.distance + "千米");
        return convertView;
    }

    private class ViewHold{
        @BindID(id=R.id.name)
        TextView name;
        @BindID(id=R.id.address)
        TextView address;
        @BindID(id=R.id.phone)
        TextView phone;
        @BindID(id=R.id.juli)
        TextView juli;
    }
}
