/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM's recent conversations: the sessions opened so far, the latest first; a tap opens the
 * session again.
 */
public class ChatFragment extends Fragment {
	private final List<String> keys = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public ChatFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = keys.get(position);
				int peerId = Integer.parseInt(key.substring(key.indexOf('_') + 1));
				IMUIHelper.openChatActivity(getActivity(), key, peerId, names.get(position));
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		keys.clear();
		names.clear();
		for (String key : DBInterface.instance().recentSessions()) {
			keys.add(key);
			names.add(DBInterface.instance().sessionName(key));
		}
		adapter.notifyDataSetChanged();
	}
}
