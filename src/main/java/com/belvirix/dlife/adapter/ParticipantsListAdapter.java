/*
 * Lists the participants of an activity by name and mobile number, using recycled rows with an
 * injected ViewHold. The name shown is nickName, or regUserName when nickName is empty.
 */
package com.belvirix.dlife.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.dlife.activity.ParticipantsActivity;
import com.belvirix.dlife.bean.Participants;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 活动参与人列表
 */
public class ParticipantsListAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<Participants.ResultsList> resultsList;

	/**
	 * The inflater is taken from the activity once and reused for every row. The list is held by
	 * reference, not copied.
	 */
	public ParticipantsListAdapter(ParticipantsActivity context, List<Participants.ResultsList> resultsList) {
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
		ViewHold hold;
		// Only a new row is inflated and injected; a recycled row already carries its holder in
		// the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.participantslist_item, null);
			hold = new ViewHold();
			InjectUtils.injectView(hold, convertView);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		Participants.ResultsList result = resultsList.get(position);
		// Example: nickName "" and regUserName "abc" show "abc"; nickName "Li" shows "Li" whatever
		// regUserName is.
		hold.name.setText(StringUtils.isEmpty(result.nickName) ? result.regUserName : result.nickName);
		hold.phone.setText(result.mobileNo);
		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.name)
		TextView name;
		@BindID(id = R.id.phone)
		TextView phone;
	}
}
