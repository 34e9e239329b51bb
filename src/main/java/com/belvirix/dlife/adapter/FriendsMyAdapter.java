/*
 * Supplies a list or grid with one image row per followed-post result, showing only the first
 * picture of each result. getView inflates friends_list_line once per new row, fills its image
 * field through the BindID annotation on ViewHold, and reuses that holder when a row is recycled.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.dlife.bean.FriendsList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.InjectUtils;

import java.util.List;

/**
 * @title: 我的关注适配器
 */
public class FriendsMyAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Stored as passed in, so later changes to this list show once the adapter's rows are bound
     * again.
     */
    public List<FriendsList.Result> mFriendsResultList;

    public FriendsMyAdapter(Context context, List<FriendsList.Result> friendsResultList) {
        mContext = context;
        mFriendsResultList = friendsResultList;
    }

    @Override
    public int getCount() {
        return mFriendsResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendsResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHold viewHold = null;
        if (view == null) {
            // A new row gets a holder with injected fields, kept in the view's tag so a recycled
            // row skips the lookup.
            view = LayoutInflater.from(mContext).inflate(R.layout.friends_list_line, null);
            viewHold = new ViewHold();
            InjectUtils.injectView(viewHold, view);
            view.setTag(viewHold);
        } else {
            viewHold = (ViewHold) view.getTag();
        }

        FriendsList.Result result = mFriendsResultList.get(position);
        // Loads the first URL of imgUrlList with "_400W" appended and falls back to loadingpicz on
        // error; every result needs at least one URL here, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        ZImgLoaders.with(mContext).prepare().errorLoadImg(R.drawable.loadingpicz).load(result.imgUrlList.get(0) + "_400W").into(viewHold.friends_topic_img).start();
        return view;
    }

    private class ViewHold {
        @BindID(id = R.id.friends_topic_img)
        public ImageView friends_topic_img;
    }
}
