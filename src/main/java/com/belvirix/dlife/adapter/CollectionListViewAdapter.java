/*
 * Renders each CollectionList.ResultsList as a collection_list_item row showing its price,
 * commodityName and the first image of its imgList. Rows are recycled through a ViewHold kept as
 * the view tag, whose fields InjectUtils fills from the @BindID ids on first inflation. Unlike the
 * grid adapters, every bind issues an image request, either for the real URL or for null.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.bean.CollectionList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

public class CollectionListViewAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    /**
     * Read directly by getCount and getItem, so changes made to this list show up the next time
     * the list view asks for rows.
     */
    public List<CollectionList.ResultsList> resultsList;
    private Context context;
    public CollectionListViewAdapter(Context context, List<CollectionList.ResultsList> data) {
        listContainer = LayoutInflater.from(context);
        resultsList = data;
        this.context = context;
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
                    .inflate(R.layout.collection_list_item, null);
            viewHold = new ViewHold();
            InjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        CollectionList.ResultsList data = (CollectionList.ResultsList) getItem(position);
        // The price is appended as text after the symbol and a space with no formatting, so
        // whatever price holds is shown verbatim.
        viewHold.money_tv.setText("\uffe5 " + data.price);
        viewHold.title_tv.setText(data.commodityName);
        // Only the first entry of imgList is used; with none, the row shows the placeholder.
        if(data.imgList!=null&&data.imgList.size()>0&&!StringUtils.isEmpty(data.imgList.get(0).imgUrlFull)){
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.load_zhong)
                    .errorLoadImg(R.drawable.loadingpicz).load(data.imgList.get(0).imgUrlFull).into(viewHold.logo_img).start();
        }else{
            // No URL: the placeholder, and an earlier load into this recycled view no longer lands.
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.load_zhong).load((String) null).into(viewHold.logo_img).start();
        }

        return convertView;
    }

    class ViewHold{
        @BindID(id=R.id.logo_img)
        ImageView logo_img;

        @BindID(id=R.id.money_tv)
        TextView money_tv;

        @BindID(id=R.id.title_tv)
        TextView title_tv;
    }
}
