/*
 * Feeds a list of Comment records into a list view, one row per record showing an avatar, poster
 * name, formatted time and HTML-rendered content. It reuses the Comments view holder and the
 * context field inherited from CommentAdapter. It overrides getCount and getView so that the
 * parent's BBSComment list, left unset by the implicit no-arg super constructor, is not used.
 * Avatar URLs come from getHeaderimgurl, which searches the application object's current user,
 * teachers and class rosters. ImageLoader then fetches them with the placeholder and caching
 * options built once in the constructor.
 */
package com.Calvibex.Teach.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.Comment;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.utils.Timeutil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BBSAdapter extends CommentAdapter {

	private ImageLoader imageLoader;
	private ArrayList<Comment> BBScomments;
	private DisplayImageOptions options;

	/**
	 * initImageLoader must run here, before any getView call, because getView passes imageLoader
	 * and options straight to displayImage.
	 */
	public BBSAdapter(Context context, ArrayList<Comment> BBScomments) {
		this.context = context;
		this.BBScomments = BBScomments;
		initImageLoader();
	}

	@Override
	public int getCount() {
		return BBScomments.size();
	}

	/**
	 * displayImage on the shared loader works only after that loader has been initialized with a
	 * configuration. RGB_565 stores 2 bytes per pixel instead of 4, halving avatar memory. The
	 * empty-URI drawable is what shows when getHeaderimgurl finds no match and returns null.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comments comment;
		// A fresh row is inflated only when the list offers no recycled view; its holder is stored
		// in the tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.layout_comments_item, null);
			comment = new Comments();
			comment.header = (CircleImageView) convertView
					.findViewById(R.id.baobaozhuye_comments_pro);
			comment.uname = (TextView) convertView
					.findViewById(R.id.baobaozhuye_commenter);
			comment.type = (TextView) convertView
					.findViewById(R.id.baobaozhuye_commment_type);
			comment.time = (TextView) convertView
					.findViewById(R.id.baobaozhuye_comment_time);
			comment.content = (TextView) convertView
					.findViewById(R.id.baobaozhuye_comment_content);
			// The cast requires the avatar's parent in the layout to be a RelativeLayout. The
			// square size, app.gethWidth() on both sides, is set once per inflated row and kept on
			// recycling.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comment.header
					.getLayoutParams();
			CalviBexApp app = (CalviBexApp) context.getApplicationContext();
			params.width = app.gethWidth();
			params.height = params.width;
			comment.header.setLayoutParams(params);
			convertView.setTag(comment);
		} else {
			comment = (Comments) convertView.getTag();
		}

		String uid = BBScomments.get(position).getAdduid();
		String imgurl = getHeaderimgurl(uid);
		imageLoader.displayImage(imgurl, comment.header, options);
		comment.uname.setText(BBScomments.get(position).getAdduname());
		comment.time.setText(Timeutil.parseTime(BBScomments.get(position)
				.getLasttime()));
		// Content is parsed as HTML markup, so tags in the stored text are rendered rather than
		// shown literally.
		comment.content
				.setText(Html.fromHtml(BBScomments.get(position).getContent()));

		return convertView;
	}

	/**
	 * The first match wins, in this order: current user, then teachers, then each class's
	 * classmates in list order. A uid matching nobody, or a null uid (equals(null) is false
	 * everywhere), yields null.
	 */
	protected String getHeaderimgurl(String uid) {
		CalviBexApp app = (CalviBexApp) context.getApplicationContext();
		if (app.getUid().equals(uid)) {
			return app.getImageUrl();
		}

		if (app.getTeachers().size() > 0) {
			for (Teacher teacher : app.getTeachers()) {
				if (teacher.getUid().equals(uid)) {
					return teacher.getImageurl();
				}
			}
		}

		if (app.getClasses().size() > 0) {
			for (MultipleClassEntry classes : app.getClasses()) {
				for (Classmate classmate : classes.getClassbaby()) {
					if (classmate.getUid().equals(uid)) {
						return classmate.getImageurl();
					}
				}
			}
		}
		return null;
	}

}
