/*
 * Binds Classification.Data items into grid cells with the same grid_boutique_group layout and
 * row-recycling pattern as the boutique grid. Each cell shows the item's shopTypeName and, when
 * imgUrlFull is non-empty, an image loaded from that URL with "_200" appended. A ViewHold filled
 * by InjectUtils from the @BindID ids is kept as each view's tag, so recycled cells reuse their
 * looked-up views.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.Classification;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class ClassGroupGridAdapter extends BaseAdapter{

    private LayoutInflater listContainer;

    public List<Classification.Data> goodlist;
    private Context context;

    public ClassGroupGridAdapter(Context context, List<Classification.Data> goodlist) {
        this.context = context;
        this.goodlist = goodlist;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return goodlist.size();
    }

    @Override
    public Object getItem(int position) {
        return goodlist.get(position);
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
                    .inflate(R.layout.grid_boutique_group, null);
            viewHold = new ViewHold();
            InjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        Classification.Data goods = (Classification.Data) getItem(position);
        // No load is issued for an empty URL, so a recycled cell keeps its previous picture; for
        // "b.png", "b.png_200" is requested.
        if(!StringUtils.isEmpty(goods.imgUrlFull)){
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpici)
                    .errorLoadImg(R.drawable.loadingpicz).load(goods.imgUrlFull + "_200").into(viewHold.commodity_imag).start();
        }
        // The label comes from shopTypeName, where the boutique grid uses className; both fill the
        // commodity_name view of the shared layout.
        viewHold.commodity_name.setText(goods.shopTypeName);

        return convertView;
    }


    private class ViewHold {
        @BindID(id = R.id.commodity_imag)
        ImageView commodity_imag;
        @BindID(id = R.id.commodity_name)
        TextView commodity_name;
        @BindID(id = R.id.commodity_pric)
        TextView shop_pic;
    }


}
