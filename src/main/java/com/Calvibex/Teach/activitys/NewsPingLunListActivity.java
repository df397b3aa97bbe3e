/*
 * Shows a read-only list of comments passed in through the launching intent's "typeid" extra.
 * onCreate reads that serialized list into mCommentList and attaches the inner adapter only when
 * the list is non-null. The adapter reads the same field for its row count and row data, and
 * reuses row views through a holder stored in each view's tag. Each row hides its image, shows the
 * commenter name, and renders the content as HTML after Base64 decoding.
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.utils.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class NewsPingLunListActivity extends BaseActivity{

	/**
	 * Built before onCreate runs, but it reads mCommentList only when rows are drawn, so it sees
	 * the list assigned in onCreate.
	 */
	private MyAdapter adapter = new MyAdapter();
	private List<BBSComment> mCommentList = new ArrayList<BBSComment>();
	private ListView pinglunlv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping_lun_list);
		pinglunlv = (ListView)findViewById(R.id.pinglunlv);
		// Unchecked cast that replaces the initial empty list; when the extra is absent this is
		// null and no adapter is attached.
		mCommentList = (List<BBSComment>) getIntent().getSerializableExtra("typeid");
		if(mCommentList != null){
			pinglunlv.setAdapter(adapter);
		}
	}

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCommentList.size();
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
			ViewHolder holder;
			if(convertView!=null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.happy_listview_item, null);
				holder.happy_tv = (TextView)convertView.findViewById(R.id.happy_tv);
				holder.happy_iv = (ImageView)convertView.findViewById(R.id.happy_iv);
				holder.ll_pinglun = (LinearLayout)convertView.findViewById(R.id.ll_pinglun);
				holder.happy_name = (TextView)convertView.findViewById(R.id.happy_name);
				convertView.setTag(holder);
			}
			// Runs on every bind rather than only on inflate, so every row hides the image.
			holder.happy_iv.setVisibility(View.GONE);
			holder.happy_name.setText(mCommentList.get(position).getCommentuname());
			// comment content arrives Base64-encoded HTML
			holder.happy_tv.setText(Html.fromHtml(Base64Util.decodeBase64(mCommentList.get(position).getContent())));
			return convertView;
		}

		class ViewHolder{
			TextView happy_tv;
			ImageView happy_iv;
			LinearLayout ll_pinglun;
			TextView happy_name;
		}
		
	}
	
	
}
