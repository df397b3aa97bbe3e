/*
 * Renders a list of BBSComment records as single-text-view rows and serves as the base of
 * BBSAdapter, which reuses its context field and Comments holder. getView inflates or recycles a
 * row and passes its text view to setContent, where the content is Base64-decoded and prefixed
 * with coloured names. A null commenter uid produces "<current user>回复<commenter>:" using the name
 * held by the application object. Otherwise only "<commenter>:" is shown, in a different blue.
 */
package com.Calvibex.Teach.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.utils.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<BBSComment> comments;
	/**
	 * Protected so subclasses such as BBSAdapter can assign it, since they bypass the constructor
	 * that sets it.
	 */
	protected Context context;

	protected class Comments {
		CircleImageView header;
		TextView uname;
		TextView type;
		TextView time;
		TextView content;
	}

	/**
	 * Used implicitly by BBSAdapter; comments stays null, so any subclass using this constructor
	 * has to override getCount and getView.
	 */
	public CommentAdapter(){
		
	}
	
	public CommentAdapter(Context context, ArrayList<BBSComment> comments) {
		this.comments = comments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comments comment;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.layout_dynamic_baobaozhuye_comments_item, null);
			comment = new Comments();
			comment.content = (TextView) convertView
					.findViewById(R.id.baobaozhuye_comment_content);
			convertView.setTag(comment);
		} else {
			comment = (Comments) convertView.getTag();
		}

		setContent(position, comment.content);

		return convertView;
	}

	protected void setContent(int position, TextView tv) {
		String commentContent = Base64Util.decodeBase64(comments.get(position)
				.getContent());
		// Example: current user "Ann", commenter "Tom", decoded "hi" renders "Ann回复Tom:hi" with
		// both names coloured.
		if (comments.get(position).getCommentuid() == null) {
			ForegroundColorSpan nameColor = new ForegroundColorSpan(
					Color.parseColor("#59A8C6"));
			CalviBexApp app=(CalviBexApp) context.getApplicationContext();
			SpannableString namebs = new SpannableString(app.getUname());
			namebs.setSpan(nameColor, 0, app.getUname().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString namefs = new SpannableString(comments.get(position)
					.getCommentuname());
			namefs.setSpan(nameColor, 0, comments.get(position)
					.getCommentuname().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// setText clears text left on a recycled row before the appends build the new line.
			tv.setText(namebs);
			tv.append("回复");
			tv.append(namefs);
			// The colon is appended after the exclusive span, so unlike the other branch it stays
			// uncoloured.
			tv.append(":");
			if (commentContent != null) {
				tv.append(commentContent);
			}
		} else {
			SpannableString name = new SpannableString(comments.get(position)
					.getCommentuname() + ":");
			ForegroundColorSpan nameColor = new ForegroundColorSpan(
					Color.parseColor("#03a9f4"));
			name.setSpan(nameColor, 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(name);
			// Content that fails to decode to a string leaves the row with just the coloured
			// "name:" prefix.
			if (commentContent != null) {
				tv.append(commentContent);
			}
		}
	}
	
}
