/*
 * Feeds a grid with one cell per BoutiqueGroup.Result from the list given to the constructor. Each
 * cell shows the item's className and, when imgUrlFull is non-empty, an image loaded from that URL
 * with "_200" appended. getView inflates grid_boutique_group only when no recycled view is passed
 * in. InjectUtils fills the ViewHold fields named by their @BindID ids, and the holder is stored
 * as the view's tag so a recycled cell skips the lookups.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.BoutiqueGroup;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 精品团队适配器
 */
public class BoutiqueGroupGridAdapter extends BaseAdapter{

    private LayoutInflater listContainer;

    /**
     * The list is held by reference, so getCount and getItem read whatever it contains at the
     * moment the grid asks.
     */
    public List<BoutiqueGroup.Result> goodlist;
    private Context context;

    public BoutiqueGroupGridAdapter(Context context, List<BoutiqueGroup.Result> goodlist) {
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
        BoutiqueGroup.Result goods = (BoutiqueGroup.Result) getItem(position);
        // The URL gets "_200" appended, so "a.jpg" is requested as "a.jpg_200". With an empty URL
        // no load is started, and the image view keeps what it showed before, which on a recycled
        // cell is the earlier item's picture.
        if(!StringUtils.isEmpty(goods.imgUrlFull)){
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpici)
                    .errorLoadImg(R.drawable.loadingpicz).load(goods.imgUrlFull + "_200").into(viewHold.commodity_imag).start();
        }
        viewHold.commodity_name.setText(goods.className);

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
