package com.Calvibex.Teach.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.CardNoticeActivityNew;
import com.Calvibex.Teach.activitys.ChatActivity;
import com.Calvibex.Teach.activitys.GroupNoticeActivity;
import com.Calvibex.Teach.activitys.NoticeActivityNew2;
import com.Calvibex.Teach.chatface.FaceConversionUtil;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.db.ContactsListDB;
import com.Calvibex.Teach.entrys.ChatCardKeng;
import com.Calvibex.Teach.entrys.ChatHistory;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.utils.Timeutil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment2 extends Fragment implements AdapterView.OnItemClickListener {
    protected static final int CMODE_FIRST = 6;
    private ChatAdapter adapter;// 消息适配器

    private View chatLayout;// fragment赋值给chatLayout用于操作

    private ListView chatListView;// 主列表

    private CalviBexApp app;

    private DbUtils db;
    private List<ChatHistory> historys;
    private List<OutlineRecord> outHistories;

    private List<OutlineRecord> grouphelper;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private ArrayList<ChatKeng> notices = null;
    private ArrayList<ChatCardKeng> cardnotices = null;

    private int unReadNoticeCount = 0;
    private int unReadCardNoticeCount = 0;

    private Boolean groupisshow = false;
    private String rimg;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        chatLayout = inflater.inflate(R.layout.layout_chathistorylist2,
                container, false);
        initView();// 视图初始化
        initImageLoader(); // 初始化图片加载器

        if ( app.db == null) {
            db = app.createDbUtil();
        } else {
            db = app.db;
        }

        try {
            db.createTableIfNotExist( ChatHistory.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 后台消息处理广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC");
        filter.addAction("com.example.lebaobeiapp.services.AC");
        filter.addAction("youhavenewmessage");
        filter.addAction("GetNewMessageFromBackground");
        getActivity().registerReceiver(receiver, filter);

        createSwipeMenu();

        // readOutLine deletes the file once it has been read, so these records are imported only
        // once. If parsing fails after that, the records are lost.
        String res = readOutLine();
        if (res != null && !"".equals(res)) {
            // 数据入库
            String res1 = "[" + res.substring(0, res.length() - 1) + "]";
            parseJson(res1);
        }

        return chatLayout;
    }

    // 解析离线聊天记录
    private void parseJson(String res) {

        try {
            // Any JSONException stops the whole import, including records not yet reached. Records
            // already saved stay saved.
            JSONArray jsonarray = new JSONArray(res);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject j = jsonarray.getJSONObject(i);

                // 实例化Bean
                OutlineRecord nn = new OutlineRecord();
                // The id is the current millisecond and the record's place in the reply.
                nn.set_id("" + System.currentTimeMillis() + i);
                nn.setFlag(0);// 默认值0
                nn.setContent(j.getString("sc"));
                nn.setImgurl(j.getString("imgurl"));
                nn.setQ_id(j.getString("group"));
                // An unknown type string matches none of these branches and leaves the type at
                // whatever OutlineRecord defaults to.
                if (j.getString("type").equals("text")) {
                    nn.setType(0);
                }
                if (j.getString("type").equals("record")) {
                    nn.setType(2);
                }
                if (j.getString("type").equals("image")) {
                    nn.setType(1);
                }

                nn.setSendOrRecieve(1);// 接收消息
                nn.setSId(j.getString("sid"));
                // Records from the buffered file always have a null rId. The rId queries below
                // (unread count, matching to histories) therefore never match them.
                nn.setRId(null);
                nn.setTime(j.getString("st"));
                nn.setRName(j.getString("sn"));
                String uid = app.getUid();
                nn.setUid(uid);

                try {
                    db.save(nn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // onResume rebuilds the list from the database every time: chat histories first, then the
        // notice row at index 0 and the card-notice row at index 1.
        initDB();

        if (adapter == null) {
            adapter = new ChatAdapter();
        }
        // This order matters. getNotice inserts at index 0 and getCardNotice inserts at index 1,
        // so sorting must finish before either runs, or the two fixed rows would be moved.
        getHistory();// 获取聊天记录
        sortHistorys();// 记录排序
        getNotice();// 获取通知
        getCardNotice();// 获取刷卡通知
        getGroup();
        chatListView.setAdapter(adapter);
        chatListView.setOnItemClickListener(this);

        super.onResume();
    }

    private String readOutLine() {
        File file = new File(getActivity().getFilesDir(), "outline.txt");
        StringBuilder sb = new StringBuilder();
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(fis));
                String tmp;
                // readLine drops line breaks, so records spread over several lines are joined with
                // no separator.
                while ((tmp = br.readLine()) != null) {
                    sb.append(tmp);
                }
                file.delete();
            }
            // A missing file returns "" rather than null. The caller skips both.
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    private void initDB() {// 数据库实例的创建
        if (app.db == null) {
            app.createDbUtil();
        }
        db = app.db;
        try {// 创建聊天表
            db.createTableIfNotExist( ChatHistory.class);
        } catch (DbException e) {
            Log.e("ChatFragment", e.getMessage());
            e.printStackTrace();
        }
    }

    private void initView() {// 主列表
        chatListView = (ListView) chatLayout.findViewById(R.id.chat_list);// 主列表加载
        chatListView.setSelector(R.drawable.bgbt);
        app = (CalviBexApp) getActivity().getApplication();
        FaceConversionUtil.getInstace().getFileText(getActivity());
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                                           View arg1, final int position, long arg3) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("是否删除该聊天内容");
                    builder.setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Indexes 0 and 1 hold the notice and card-notice rows, which
                                    // are built in memory and not stored here, so they cannot be
                                    // deleted.
                                    if (position > 1) {// 前两项是通知模块，不可删除
                                        try {
                                            // The row is deleted from the database and from the
                                            // list first. The full rebuild below then adds the two
                                            // fixed rows back in their places.
                                            db.delete(historys
                                                    .get(position));
                                            historys.remove(position);
                                            adapter.notifyDataSetChanged();
                                        } catch (DbException e) {
                                            Log.e("ChatFragment",
                                                    e.getMessage());
                                            e.printStackTrace();
                                        }
                                        getHistory();// 查找列表项
                                        sortHistorys();// 列表项排序
                                        getNotice();// 加载通知模块
                                        getCardNotice();// 加载刷卡通知模块
                                        getGroup();
                                        chatListView.setAdapter(adapter);
                                    } else {
                                        Toast.makeText(getActivity(),
                                                "该模块不可删除",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    // 统计某个联系人的离线消息条数
    public int getUnReadMsg(String rid) {
        int count = 0;

        if (app.db == null) {
            app.createDbUtil();
        }
        DbUtils db1 = app.db;

        try {
            db1.createTableIfNotExist( OutlineRecord.class);
            db1.createTableIfNotExist( ChatKeng.class);
            count = (int) db1.count(Selector.from( OutlineRecord.class).where(
                    "rId", "=", rid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    private void getHistory() {// 单聊历史对话记录
        try {
            db.createTableIfNotExist( OutlineRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        try {
            // Only one-to-one histories (q_id null) for the current uid are loaded. If this user
            // has no history rows, an empty list is used instead.
            if (db.findFirst(Selector.from( ChatHistory.class).where(
                    "uid", "=", app.getUid())) != null) {
                historys = db.findAll(Selector.from(
                        ChatHistory.class).where("uid",
                        "=", app.getUid()).and("q_id", "is", null));
                if (historys.size() != 0) {// 排序（按最后一条的聊天时间）
                    sortHistorys();
                }
            } else {
                historys = new ArrayList<ChatHistory>();// 历史记录
            }

        } catch (DbException e) {
            Log.e("ChatFragment", e.getMessage());
            e.printStackTrace();
        }
        outHistories = null;
        OutlineRecord k = null;

        try {
            k = db.findFirst(Selector
                    .from( OutlineRecord.class).where("uid", "=",
                            app.getUid()).and("q_id", "is", null));
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        if (k != null) {

            try {
                outHistories = db.findAll(Selector.from(
                        OutlineRecord.class).where("uid", "=",
                        app.getUid()).and("q_id", "is", null));
            } catch (DbException e1) {
                e1.printStackTrace();
            }

            // Each buffered one-to-one record either updates the history with the same rid or,
            // after the last history fails to match, is added as a new history. A new history
            // joins the list inside the loop. Later records with that rid then match it and update
            // it.
            for (int i = 0; i < outHistories.size(); i++) {
                for (int j = 0; j < historys.size(); j++) {
                    if (
                            (
                                    outHistories.get(i).getRId()
                                            .equals(historys.get(j).getRid())
                            )
                            ) {
                        ChatHistory history1 = historys.get(j);
                        history1.setImgurl(getImageUrl(outHistories.get(i)
                                .getRId()));
                        history1.setLastContent(outHistories.get(i)
                                .getContent());
                        history1.setType(outHistories.get(i).getType());
                        history1.setLastTime(outHistories.get(i).getTime());
                        history1.setUid(app.getUid());
                        try {
                            db.update(history1);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    } else {
                        // A new history is created only when no earlier history matched, because a
                        // match breaks out of the loop first. At that point j is the last index.
                        if (j == historys.size() - 1) {
                            ChatHistory history1 = new ChatHistory();
                            history1.setImgurl(getImageUrl(outHistories
                                    .get(i).getRId()));
                            history1.setLastContent(outHistories.get(i)
                                    .getContent());
                            history1.setType(outHistories.get(i).getType());
                            history1.setLastTime(outHistories.get(i)
                                    .getTime());
                            history1.setRid(outHistories.get(i).getRId());
                            history1.setRname(outHistories.get(i).getRName());
                            history1.setUid(app.getUid());
                            try {
                                db.save(history1);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            historys.add(history1);
                        }
                    }
                }

                // The inner loop does not run on an empty list, so the first record is handled
                // here. Once added, the list is no longer empty and later records go through the
                // loop above.
                if (historys.size() == 0) {
                    ChatHistory history = new ChatHistory();
                    history.setImgurl(getImageUrl(outHistories.get(i)
                            .getRId()));
                    history.setLastContent(outHistories.get(i)
                            .getContent());
                    history.setType(outHistories.get(i).getType());
                    history.setLastTime(outHistories.get(i).getTime());
                    history.setRid(outHistories.get(i).getRId());
                    history.setRname(outHistories.get(i).getRName());
                    history.setUid(app.getUid());
                    try {
                        db.save(history);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    historys.add(history);
                }
            }

        }
    }

    private void sortHistorys() {// 历史对话列表排序
        if (historys != null) {
            // 列表排序sort
            Collections.sort(historys, new Comparator<ChatHistory>() {
                @Override
                public int compare(ChatHistory lhs, ChatHistory rhs) {
                    // Newest first: rhs and lhs are swapped to give descending time. If either
                    // time fails to parse, dateParseToSeconds returns null and unboxing it for
                    // Long.compare throws.
                    int r = 0;
                    if (lhs != null && rhs != null) {
                        r = Long.compare(dateParseToSeconds(rhs.getLastTime()),
                                dateParseToSeconds(lhs.getLastTime()));
                    }
                    return r;
                }
            });
        }
    }

    private void getNotice() {// 推送通知列表，主页的
        try {
            db.createTableIfNotExist( ChatKeng.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        notices = new ArrayList<ChatKeng>();
        CalviBexApp app = (CalviBexApp) getActivity().getApplication();
        // 获取数据库中所有的通知
        int i = 0;
        List<ChatKeng> tmp;
        try {
            tmp = db.findAll(Selector
                    .from( ChatKeng.class).where("uid", "=",
                            app.getUid()).orderBy("sendtime", true));
            notices.addAll(tmp);
            i = (int) db
                    .count(Selector.from( ChatKeng.class)
                            .where("uid", "=", app.getUid())
                            .orderBy("sendtime", true));
            unReadNoticeCount = (int) db.count(Selector
                    .from( ChatKeng.class)
                    .where("readFlag", "=", 0).and("uid", "=", app.getUid())
                    .orderBy("sendtime", true));
        } catch (DbException e) {
            Log.e("ChatFragment", e.getMessage());
            e.printStackTrace();
        }

        String[] s = new String[]{""};
        if (notices.size() != 0) {
            // Notice content holds "name|content". With no separator, the whole string becomes the
            // content and the name is left empty.
            s = notices.get(0).getScontent().split("\\|");
        }

        // The previous notice row is removed first, so repeated refreshes keep a single type-3 row
        // at index 0.
        if (historys.size() > 0 && historys.get(0).getType() == 3) {
            historys.remove(0);
        }

        // The unread and read-only branches build the same row. The unread count only affects the
        // badge shown by the adapter.
        if (unReadNoticeCount != 0) {

            ChatHistory history = new ChatHistory();
            history.setType(3);
            if (s.length > 1) {
                history.setRname(s[0]);
                history.setLastContent(s[1]);
            } else {
                history.setRname("");
                history.setLastContent(s[0]);
            }
            try {
                ChatKeng k = db.findFirst(Selector
                        .from( ChatKeng.class).where("uid", "=",
                                app.getUid()).orderBy("sendtime", true));
                if (k != null) {
                    history.setLastTime(k.getSendtime());
                }
            } catch (Exception e1) {
            }
            historys.add(0, history);

        } else if (i != 0) {

            ChatHistory history = new ChatHistory();
            history.setType(3);
            if (s.length > 1) {
                history.setRname(s[0]);
                history.setLastContent(s[1]);
            } else {
                history.setRname("");
                history.setLastContent(s[0]);
            }
            try {
                ChatKeng k = db.findFirst(Selector
                        .from( ChatKeng.class).where("uid", "=",
                                app.getUid()).orderBy("sendtime", true));
                if (k != null) {
                    history.setLastTime(k.getSendtime());
                }
            } catch (DbException e1) {
            }

            historys.add(0, history);
        } else {
            ChatHistory history = new ChatHistory();
            history.setType(3);
            history.setRname("通知助手");
            history.setLastContent("你未收到任何通知，点击查看通知列表");
            historys.add(0, history);
        }
    }

    public void getGroup() {
    }

    private void getCardNotice() {// 刷卡通知
        try {
            db.createTableIfNotExist( ChatCardKeng.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        cardnotices = new ArrayList<ChatCardKeng>();
        CalviBexApp app = (CalviBexApp) getActivity().getApplication();
        // 获取数据库中所有的通知
        int i = 0;
        List<ChatCardKeng> tmp;
        try {
            tmp = db.findAll(Selector
                    .from( ChatCardKeng.class).where("uid", "=",
                            app.getUid()).orderBy("sendtime", true));
            cardnotices.addAll(tmp);
            i = (int) db.count(Selector
                    .from( ChatCardKeng.class)
                    .where("uid", "=", app.getUid())
                    .orderBy("sendtime", true));
            unReadCardNoticeCount = (int) db.count(Selector
                    .from( ChatCardKeng.class)
                    .where("readFlag", "=", 0).and("uid", "=", app.getUid())
                    .orderBy("sendtime", true));
        } catch (DbException e) {
            Log.e("ChatFragment", e.getMessage());
            e.printStackTrace();
        }

        String[] s = new String[]{""};
        if (cardnotices.size() != 0) {
            s = cardnotices.get(0).getScontent().split("\\|");
        }

        // This removes the old card row only if it is at index 0. By now getNotice has already put
        // the notice row there, so an older type-4 row at index 1 is not removed here.
        if (historys.size() > 0 && historys.get(0).getType() == 4) {
            historys.remove(0);
        }

        if (unReadCardNoticeCount != 0) {
            ChatHistory history = new ChatHistory();
            history.setType(4);
            if (s.length > 1) {
                history.setRname(s[0]);
                history.setLastContent(s[1]);
            } else {
                history.setRname("");
                history.setLastContent(s[0]);
            }
            try {
                ChatCardKeng k = db.findFirst(Selector
                        .from( ChatCardKeng.class).where("uid", "=",
                                app.getUid()).orderBy("sendtime", true));
                if (k != null) {
                    history.setLastTime(k.getSendtime());
                }
            } catch (Exception e1) {
            }
            // The card-notice row goes at index 1, below the notice row that getNotice always puts
            // at index 0.
            historys.add(1, history);
        } else if (i != 0) {
            // 显示文字
            ChatHistory history = new ChatHistory();
            history.setType(4);

            if (s.length > 1) {
                history.setRname(s[0]);
                history.setLastContent(s[1]);
            } else {
                history.setRname("");
                history.setLastContent(s[0]);
            }
            try {
                ChatCardKeng k = db.findFirst(Selector
                        .from( ChatCardKeng.class).where("uid", "=",
                                app.getUid()).orderBy("sendtime", true));
                if (k != null) {
                    history.setLastTime(k.getSendtime());
                }
            } catch (DbException e1) {
            }
            historys.add(1, history);
        } else {
            ChatHistory history = new ChatHistory();
            history.setType(4);
            history.setRname("接送助手");
            history.setLastContent("点击查看刷卡通知列表");
            historys.add(1, history);
        }

    }

    /**
     * Despite the name, this returns milliseconds since the epoch. It returns null when the text
     * does not match "yyyy-MM-dd HH:mm:ss".
     */
    public Long dateParseToSeconds(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long result;
        try {
            result = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Rows 0 and 1 are always the notice and card-notice rows. Their names are fixed here, not
     * taken from the stored rname.
     */
    private class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historys.size();
        }

        @Override
        public Object getItem(int position) {
            return historys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(getActivity(),
                        R.layout.layout_chatlist_listitem, null);
                holder = new ViewHolder();
                holder.pro = (CircleImageView) view
                        .findViewById(R.id.chatlist_pro);
                holder.name = (TextView) view.findViewById(R.id.chatlits_name);
                holder.lc = (TextView) view
                        .findViewById(R.id.chatlist_lastinfo);
                holder.lt = (TextView) view.findViewById(R.id.chatlist_lt);
                holder.xiaodian = (TextView) view
                        .findViewById(R.id.chatlist_littlecurcle);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pro
                        .getLayoutParams();
                params.height = app.gethWidth();
                params.width = app.gethWidth();
                holder.pro.setLayoutParams(params);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (position == 0) {
                holder.name.setText("通知助手");
            } else if (position == 1) {
                holder.name.setText("接送助手");
            } else if (position != 2) {// 第3项不设置名称
                holder.name.setText(historys.get(position).getRname());
            }

            // 聊天时间
            if (historys.get(position).getLastTime() != null)
                holder.lt.setText(Timeutil.parseTime(historys.get(position)
                        .getLastTime()));
            // 因为xiaodian会被回收利用 所以在这里先确保它隐藏
            holder.xiaodian.setVisibility(View.GONE);

            if (historys.get(position).getType() == 0) {
                // 显示文字
                SpannableString stringsend = FaceConversionUtil.getInstace()
                        .getExpressionString(getActivity(),
                                historys.get(position).getLastContent());
                holder.lc.setText(stringsend);
            }

            // 显示图片 或语音
            if (historys.get(position).getType() == 1) {
                holder.lc.setText("图片");
            }
            if (historys.get(position).getType() == 2) {
                holder.lc.setText("语音");
            }

            try {
                if (historys.get(position).getType() == 3) {// 在通知状态下
                    holder.pro.setImageResource(R.drawable.chattongzhi);
                    holder.lc.setText(historys.get(position).getLastContent());
                    if (unReadNoticeCount != 0)
                        holder.xiaodian.setVisibility(View.VISIBLE);
                    holder.xiaodian.setText(unReadNoticeCount + "");
                }

                if (historys.get(position).getType() == 4) {// 在刷卡通知状态下
                    holder.pro.setImageResource(R.drawable.cardnotice);
                    holder.lc.setText(historys.get(position).getLastContent());

                    if (unReadCardNoticeCount != 0)
                        holder.xiaodian.setVisibility(View.VISIBLE);
                    holder.xiaodian.setText(unReadCardNoticeCount + "");
                }

                if (historys.get(position).getType() != 3
                        && historys.get(position).getType() != 4) {
                    // The badge on a one-to-one row appears when any buffered record has a
                    // matching rid. The number shown is a fresh count query.
                    if (outHistories != null) {
                        for (OutlineRecord outHistory : outHistories) {
                            if ((
                                    outHistory.getRId()
                                            .equals(historys.get(position).getRid())
                            )
                                    ) {
                                holder.xiaodian.setVisibility(View.VISIBLE);
                                holder.xiaodian.setText(getUnReadMsg(outHistory
                                        .getRId()) + "");
                                break;
                            }
                        }
                    }
                }

                // 其余情况
                // 并且用getImageUrl1获取头像url
                if (historys.get(position).getType() != 3
                        && historys.get(position).getType() != 4) {
                    rimg = getImageUrl1(historys.get(position).getRid());// 通知模块不需要设置头像
                    imageLoader.displayImage(rimg, holder.pro, options);
                }
                if (historys.get(position).getType() == 6) {// 讨论组
                    holder.pro.setImageResource(R.drawable.groupnotice);
                    holder.lc.setText(historys.get(position).getLastContent());
                    if (historys.get(position).getLastTime() != null)
                        holder.lt.setText(Timeutil.parseTime(historys
                                .get(position).getLastTime()));
                }
                // This query runs for every row drawn. It counts unread group records only toward
                // row 2.
                try {
                    grouphelper = new ArrayList<OutlineRecord>();
                    grouphelper = db.findAll(Selector
                            .from( OutlineRecord.class).where("uid", "=",
                                    app.getUid()));

                } catch (DbException e2) {
                    e2.printStackTrace();
                }

                int showxiaodian = 0;
                for (int i1 = 0; i1 < grouphelper.size(); i1++) {
                    if (grouphelper.get(i1).getQ_id() != null) {
                        if (grouphelper.get(i1).getFlag() == 0
                                && (position == 2)
                                && !(grouphelper.get(i1).getQ_id().isEmpty())) {//讨论组
                            showxiaodian++;
                        }
                    }
                }

                // Row 2 gets a badge with no number when any unread group record (non-empty q_id,
                // flag 0) exists. Otherwise the badge is hidden.
                if (position == 2) {
                    if (showxiaodian == 0) {
                        holder.xiaodian.setVisibility(View.GONE);
                    } else {
                        holder.xiaodian.setVisibility(View.VISIBLE);
                        holder.xiaodian.setText("");
                    }
                }
            } catch (OutOfMemoryError e) {
            }

            return view;
        }

        class ViewHolder {
            CircleImageView pro;
            TextView name;
            TextView lc;
            TextView lt;

            TextView xiaodian;
        }

    }

    private void initImageLoader() {// 初始化图片加载器

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(getActivity()));
        // Images are cached in memory and on disk and decoded as RGB_565. This uses half the
        // memory of ARGB_8888 and has no transparency.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (historys.get(arg2).getType() == 3) {// 通知
            Intent intent = new Intent(getActivity(),
                    NoticeActivityNew2.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        } else if (historys.get(arg2).getType() == 4) {//刷卡通知
            Intent intent = new Intent(getActivity(),
                    CardNoticeActivityNew.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        } else if (historys.get(arg2).getType() == CMODE_FIRST) {//讨论组
            Intent intent = new Intent(getActivity(),
                    GroupNoticeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        } else {// 单聊
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            // This passes the current user's uid stored on the history row, not the rid of the
            // other party.
            intent.putExtra("userId", historys.get(arg2).getUid());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast repeats the full rebuild done in onResume. Resetting the adapter
            // redraws the list from the refreshed historys.
            getHistory();
            sortHistorys();
            getNotice();
            getCardNotice();
            getGroup();
            try {// 若没有该控件会报空
                if (chatListView != null) {// 主页面的列表
                    chatListView.setAdapter(adapter);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onCreateView. Both are tied to the view lifecycle,
        // so a recreated view registers again without a duplicate.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private SwipeMenuCreator createSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 从app中获取用户所有信息，以此获取头像的url
    private String getImageUrl1(String uid) {
        String rimg = null;
        // The current user's own avatar comes from the app. Other users are looked up among
        // teachers first, then among classmates, and the first uid match wins.
        if (app.getUid() != null && app.getUid().equals(uid)) {
            rimg = app.getImageUrl();
        } else {
            if (app.getTeachers() != null) {// 查询所有老师列表
                for (Teacher te : app.getTeachers()) {
                    if (te.getUid().equals(uid)) {
                        rimg = te.getImageurl();
                        return rimg;
                    }
                }
            }

            if (app.getClasses() != null && app.getClasses().size() > 0) {
                // 查看家长及更多用户
                for (MultipleClassEntry mc : app.getClasses()) {
                    for (Classmate cm : mc.getClassbaby()) {
                        if (cm.getUid().equals(uid)) {
                            rimg = cm.getImageurl();
                            return rimg;
                        }
                    }
                }
            }
        }
        return rimg;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detach, the support Fragment's private child manager is cleared by reflection.
            // If the field is not found, this does nothing.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    // 从数据库中读取
    private String getImageUrl(String uid) {
        // A new helper is created on every call. The avatar url is looked up by the current uid
        // and the contact rid.
        ContactsListDB dbHelper = new ContactsListDB(getActivity());
        return dbHelper.getImgurlByRid(app.getUid(), uid);
    }
}
