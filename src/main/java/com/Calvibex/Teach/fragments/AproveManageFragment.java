/*
 * Shows an approvals list of fixed placeholder rows in a ListView. onCreateView refills the shared
 * list with ten rows when aprovetype is 1 and five otherwise, and the inner adapter reads that
 * list to size itself and to answer item lookups. Tapping any row starts VariousApplyActivity with
 * the extra "type" set to 4, whichever row was tapped.
 */
package com.Calvibex.Teach.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.VariousApplyActivity;
import com.Calvibex.Teach.customer.HeightFixGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is silenced because of the constructor that takes an argument. When the system
 * recreates the fragment it calls the no-argument constructor, so aprovetype is then 0 and the
 * five-row branch runs.
 */
@SuppressLint("ValidFragment")
public class AproveManageFragment extends Fragment {
	private ListView aprovemanage_lv; 
	private MyAdapter adapter;
	private List<String> myList = new ArrayList<String>();
	private int aprovetype;
	public AproveManageFragment() {
		super();
	}

	/**
	 * @param aprovetype 1 显示十条示例数据，其他值显示五条
	 */
	public AproveManageFragment(int aprovetype) {
		super();
		this.aprovetype = aprovetype;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aprove_manage_fragment, null);
		aprovemanage_lv = (ListView) view.findViewById(R.id.aprovemanage_lv);
		aprovemanage_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), VariousApplyActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
		adapter = new MyAdapter();
		// onCreateView runs again whenever the view is rebuilt, for example on returning from the
		// back stack, so the list is emptied first. Without this, each rebuild would append
		// another ten or five rows to the old ones.
		if(myList != null){
			myList.clear();
		}
		if (aprovetype == 1) {
			for(int i=0;i<10;i++){
				myList.add("衣带渐宽终不悔");
			}
		} else {
			for(int i=0;i<5;i++){
				myList.add("为伊消的人憔悴");
			}
		}

		if(aprovemanage_lv != null){
			aprovemanage_lv.setAdapter(adapter);
		}
		return view;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows if the list is null; with the ten sample strings this returns 10.
			return myList != null ? myList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the id, so ids run from 0 to getCount()-1.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row and its holder are reused when the ListView passes one in, and a new
			// row is inflated only when convertView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.myaproveactivity_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		class ViewHolder{
			ImageView tixing;
		    ImageView userheader;
		    TextView username;
		    TextView repiartitle;
		    TextView tijiao_time;
		    TextView repiar_content;
		    TextView finish_time;
		    ImageView jiejue;
		    HeightFixGridView image_gridview;
		    ImageView single_image;
		}
	}
}
