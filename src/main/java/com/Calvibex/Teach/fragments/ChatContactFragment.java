/*
 * Hosts two child pages, chat and contacts, in R.id.fragmentContent and switches between them with
 * two tab labels. onCreateView binds the labels. onActivityCreated gets the child fragment manager
 * and reuses any pages restored under the tags "chat" and "contacts". onStart then selects the
 * chat tab, so setTabSelection runs only after both the views and the manager exist. Switching
 * adds a page the first time it is shown, hides the other page and swaps the label colours and
 * backgrounds.
 */
package com.Calvibex.Teach.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.TableActivity;

@SuppressLint("ValidFragment")
public class ChatContactFragment extends Fragment {

	private FragmentManager manager;

	private Fragment chatFragment;
	private ContactsFragment contactFragment;
	private SharedPreferences preferences;

	private TextView chat, contact;
	private int oldSelect;
	// 默认选中选项卡索引
	private int tabSelected = 0;
	private Context mContext;

	public ChatContactFragment() {
	}

	public ChatContactFragment(Context context) {
		this.mContext = context;
	}

    private CalviBexApp app;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		manager = getChildFragmentManager();
		if (mContext == null) {
			mContext = getActivity();
		}

		// An existing or restored ContactsFragment is reused; a new one is created only when none
		// exists. setTabSelection checks isAdded before adding it, so it is only attached once.
		if (contactFragment == null) {
			Fragment restored = manager.findFragmentByTag("contacts");
			contactFragment = restored instanceof ContactsFragment
					? (ContactsFragment) restored : new ContactsFragment(mContext);
		}
		// A restored chat page is reused as well, so no second one is added over it.
		if (chatFragment == null) {
			chatFragment = manager.findFragmentByTag("chat");
		}
        // A fresh chat page is stored on the TableActivity instance on each call, and
        // setTabSelection takes it from there only when no restored "chat" page was found.
        TableActivity.getInstance().easeChatContactsFragmentMy=new EaseChatContactsFragmentMy();
        super.onActivityCreated(savedInstanceState);
	}
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chatcontact, container, false);
		chat = (TextView) view.findViewById(R.id.chat);
		contact = (TextView) view.findViewById(R.id.contact1);
		chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current tab is kept in oldSelect before the switch overwrites tabSelected.
				oldSelect = tabSelected;
				setTabSelection(0);
			}
		});
		contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldSelect = tabSelected;
				setTabSelection(1);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		// 一运行，就显示消息页面

			setTabSelection(0);

		super.onStart();
	}


	/**
	 * 隐藏未选中的页面。
	 */
	private void hideFragments(FragmentTransaction transations) {
		// tabSelected already holds the new index when this runs, so only the page not being
		// selected is hidden; a page that was never created is skipped.
		if (chatFragment != null && tabSelected != 0) {
			transations.hide(chatFragment);
		}
		if (contactFragment != null && tabSelected != 1) {
			transations.hide(contactFragment);
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示消息，1表示联系人。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		tabSelected=index;
		FragmentTransaction transations = manager.beginTransaction();
		hideFragments(transations);
		switch (index) {
		case 0:// 选中消息
			chat.setBackgroundResource(R.drawable.chatwhite);
			chat.setTextColor(getActivity().getResources().getColor(R.color.newblue));
			contact.setBackgroundResource(R.drawable.contactblue);
			contact.setTextColor(getActivity().getResources().getColor(R.color.white));

			// The chat page is added once under the tag "chat", which is the tag onActivityCreated
			// looks up after a restore.
			if (chatFragment == null) {
				chatFragment = TableActivity.getInstance().easeChatContactsFragmentMy;
				transations.add(R.id.fragmentContent, chatFragment, "chat");
			}

			transations.show(chatFragment);

			break;
		case 1: // 选中联系人
			chat.setBackgroundResource(R.drawable.chatblue);
			chat.setTextColor(getActivity().getResources().getColor(R.color.white));
			contact.setBackgroundResource(R.drawable.contactwhite);
			contact.setTextColor(getActivity().getResources().getColor(R.color.newblue));

			// The contacts page exists from onActivityCreated onward and is added only if it is
			// not attached yet, so repeated clicks just show and hide it.
			if (!contactFragment.isAdded()) {
				transations.add(R.id.fragmentContent, contactFragment, "contacts");
			}

			transations.show(contactFragment);
			break;


		default:
			break;
		}
		// This commits even if the activity has already saved its state, instead of throwing; such
		// a transaction can then be lost when the state is restored.
		transations.commitAllowingStateLoss();
	}

	/**
	 * 初始化记录用于保存在sharePreference当中
	 */
	private void writePreference() {
		// The tab index is stored in the activity's private preferences under "chatTabSelected",
		// and commit writes it synchronously.
		preferences = getActivity().getPreferences(getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("chatTabSelected", tabSelected);
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The selected tab index goes into the saved state under the same "chatTabSelected" key.
		outState.putInt("chatTabSelected", tabSelected);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		System.out.println("销毁销毁销毁销毁销毁");
		super.onDestroyView();
	}
}
