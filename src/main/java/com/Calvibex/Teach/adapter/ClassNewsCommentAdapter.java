/*
 * Turns a list of BBSComment records into class-news comment rows, each holding one text view.
 * getView inflates or recycles the row and hands that view to setContent. setContent
 * Base64-decodes the stored content and builds coloured name prefixes with SpannableString. A
 * non-null commenter uid gives a plain "name:" line, while a null one gives a "name回复name" reply
 * line whose second name is cut out of the decoded content.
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

import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.utils.Base64Util;

import java.util.List;

public class ClassNewsCommentAdapter extends BaseAdapter {

	private List<BBSComment> comments;
	protected Context context;

	/**
	 * View holder kept in each row's tag; this adapter fills only content.
	 */
	protected class Comments {
		CircleImageView header;
		TextView uname;
		TextView type;
		TextView time;
		TextView content;
	}

	/**
	 * Leaves both fields null; comments is private, so getCount fails unless the other constructor
	 * supplied the list.
	 */
	public ClassNewsCommentAdapter(){
		
	}
	
	public ClassNewsCommentAdapter(Context context, List<BBSComment> comments) {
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
					R.layout.layout_class_news_comments_item, null);
			comment = new Comments();
			comment.content = (TextView) convertView
					.findViewById(R.id.classnews_comment_content);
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
		if (comments.get(position).getCommentuid() != null) {
			SpannableString name = new SpannableString(comments.get(position)
					.getCommentuname() + ":");
			ForegroundColorSpan nameColor = new ForegroundColorSpan(
					Color.parseColor("#59A8C6"));
			// EXCLUSIVE_EXCLUSIVE keeps the colour on the name and colon only, so the appended
			// content stays uncoloured.
			name.setSpan(nameColor, 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// setText replaces whatever a recycled row showed before; the appends below must
			// follow it.
			tv.setText(name);
			if (commentContent != null) {
				tv.append(commentContent);
			}
		} else {
			String namef = comments.get(position).getCommentuname();
			// The replied-to name is read from the decoded content, from index 2 up to the first
			// ASCII ':'. Content that is null, has no ':', or places ':' before index 2 gives an
			// empty name.
			int nameEnd = commentContent == null ? -1 : commentContent.indexOf(":");
			// Example: decoded "回复Tom:great" has ':' at index 5, so nameb is substring(2, 5) =
			// "Tom". With commenter "Ann" and no '：', the row reads "Ann回复Tom" with nothing after
			// it.
			String nameb = nameEnd >= 2 ? commentContent.substring(2, nameEnd) : "";
			ForegroundColorSpan nameColorf = new ForegroundColorSpan(
					Color.parseColor("#28c100"));
			ForegroundColorSpan nameColorb = new ForegroundColorSpan(
					Color.parseColor("#28c100"));
			SpannableString namefs = new SpannableString(namef);
			SpannableString namebs = new SpannableString(nameb);
			namefs.setSpan(nameColorf, 0, namef.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			namebs.setSpan(nameColorb, 0, nameb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(namefs);
			// The literal "回复" goes between the two coloured names without any span, so it keeps
			// the view's default colour.
			tv.append("回复");
			tv.append(namebs);
			if (commentContent != null && commentContent.indexOf("：") != -1) {
				// Keeps the full-width '：' and everything after it. If that character is missing,
				// no text follows the names.
				String content = commentContent.substring(commentContent.indexOf("："));
				tv.append(content);
			}
		}
	}
	
}
