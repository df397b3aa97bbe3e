/*
 * Shows the current user's received notices in a pull-to-refresh list backed by a local xUtils
 * SQLite table of ChatKeng rows. On view creation it reads the stored rows for the user, and only
 * when none exist does it POST to the notice service, replace that user's rows with the parsed
 * response and reload them. Network results are reported as message codes to the handler, which
 * updates the empty-state image, ends the refresh animation, closes the progress dialog and
 * refreshes the adapter. The adapter reads the notices field on every call, so any reload that
 * swaps that list must be followed by notifyDataSetChanged. Long-pressing a row deletes it after
 * confirmation, and pausing marks unread rows as read.
 */
package com.Calvibex.Teach.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.ShowImageActivity;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 收到的通知列表Fragment
 */
public class ReceiveBoxFragment extends Fragment implements View.OnClickListener {

    /**
     * 第一次加载
     */
    public static final int CMODE_FIRST = 6;
    /**
     * 刷新成功
     */
    public static final int CMODE_REFRESH = 7;
    /**
     * 没有新的通知
     */
    public static final int CMODE_LOADMORE = 8;
    /**
     * 加载失败
     */
    public static final int CMODE_FAIL = 9;

    /**
     * Application object; supplies the uid, comid and password used for queries and requests, and
     * owns the shared DbUtils instance.
     */
    private CalviBexApp app;
    /**
     * Same instance as app.db once init has run, so both names write to one database.
     */
    private DbUtils db;

    /**
     * Root view inflated in onCreateView; init looks up every child view through it, so it must be
     * set first.
     */
    private View box;

    private MyNoticeAdapter adapter;
    /**
     * Rows currently shown by the adapter; getdateFromDB replaces it with a new list each time
     * rather than editing it in place.
     */
    private List<ChatKeng> notices;
    /**
     * Raw query result from the last getdateFromDB; it holds the same rows in the same order as
     * notices, which is why the long-press delete can index it by the list position.
     */
    private List<ChatKeng> tmp;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Built once in init as comid, a pipe, then password, and posted as the synnum field on every
     * fetch.
     */
    private String synnum;
    private RelativeLayout groupnotice;
    /**
     * Endpoint for the POST in getNotices.
     */
    private static final String GetNoticeByRid = "http://app.notices.example/NoticeService.asmx/GetAllNoticeByRid0129";
    private ListView noticelistview;
    /**
     * Placeholder image shown when the list is empty and hidden once rows exist.
     */
    private ImageView text;
    /**
     * Shared loading dialog; every result code the handler receives closes it, except 4117, which
     * leaves it open.
     */
    protected ProgressDialog mDialog;

    /**
     * Pull-to-refresh container; every result code except CMODE_FIRST calls refreshComplete on it
     * so the header can close.
     */
    private PtrClassicFrameLayout ptrFrame;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * these UI updates run there even when they are triggered from request callbacks.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // A result can arrive after the fragment has left its activity; returning here keeps
            // the cases below from using a null context.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case CMODE_FIRST:
                    // 初次加载
                    dismissProgressDialog();
                    // An empty list gets the placeholder bitmap, and a non-empty one hides the
                    // placeholder view entirely.
                    if (notices.size() == 0) {
                        Bitmap bm = readBitMap(getActivity(), R.drawable.otherpage);
                        text.setImageBitmap(bm);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();

                    break;
                case CMODE_REFRESH:
                    if (notices.size() == 0) {
                        Bitmap bm = readBitMap(getActivity(), R.drawable.otherpage);
                        text.setImageBitmap(bm);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                    // 下拉刷新
                    ptrFrame.refreshComplete();
                    dismissProgressDialog();
                    adapter.notifyDataSetChanged();

                    break;
                case CMODE_LOADMORE:

                    // 没有新的通知
                    if (notices.size() == 0) {
                        Bitmap bm = readBitMap(getActivity(), R.drawable.otherpage);

                        text.setImageBitmap(bm);
                    } else {
                        text.setVisibility(View.GONE);
                    }

                    ptrFrame.refreshComplete();
                    dismissProgressDialog();
                    // Sent when the response contains no opening bracket, so nothing was parsed or
                    // saved.
                    Toast.makeText(getActivity(), "没有新的通知", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case CMODE_FAIL:
                    ptrFrame.refreshComplete();
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), "系统繁忙，请稍后重试", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Not sent anywhere in this class; it shows the placeholder unconditionally and
                // reports a network error.
                case 4115:
                    dismissProgressDialog();
                    Bitmap bm = readBitMap(getActivity(), R.drawable.otherpage);

                    text.setImageBitmap(bm);
                    ptrFrame.refreshComplete();
                    Toast.makeText(getActivity().getApplicationContext(),
                            "网络异常，未拉取到新的通知", Toast.LENGTH_SHORT).show();
                    break;
                // Reloads notices straight from the table by uid, without the sendtime ordering
                // that getdateFromDB applies.
                case 4117:
                    notices.clear();
                    notices = null;

                    try {
                        CalviBexApp app = (CalviBexApp) getActivity().getApplication();
                        notices = db.findAll(Selector.from(ChatKeng.class).where("uid","=",app.getUid()));
                        adapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    ptrFrame.refreshComplete();

                    break;
                // Like CMODE_LOADMORE, but it leaves the placeholder as is when rows exist.
                case 4118:
                    dismissProgressDialog();
                    if (notices.size() == 0) {
                        Bitmap bm1 = readBitMap(getActivity(), R.drawable.otherpage);
                        text.setImageBitmap(bm1);
                    }
                    ptrFrame.refreshComplete();
                    Toast.makeText(getActivity(), "没有新的通知", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }

        ;
    };

    /**
     * Inflates the layout before init, because init finds its views inside box; the adapter is
     * created only once and attached after init, which works because any server fetch started by
     * init reports back later through the handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        box = inflater.inflate(R.layout.layout_index_notice, container, false);
        init();
        if (adapter == null) {
            adapter = new MyNoticeAdapter();
        }
        noticelistview.setAdapter(adapter);
        return box;
    }

    /**
     * Sets up the database, image loader, views, dialog and pull-to-refresh, then does the first
     * load; the dialog is shown before getdateFromDB(1) because that call either dismisses it at
     * once or leaves it open until the fetch reports back.
     */
    private void init() {

        app = (CalviBexApp) getActivity().getApplication();
        synnum = app.getComid() + "|" + app.getPassword();
        // The application creates its DbUtils lazily, so the first screen that needs it triggers
        // the creation.
        if (app.db == null) {
            app.createDbUtil();
        }
        db = app.db;

        try {
            // Makes sure the ChatKeng table exists before the first findAll; a failure is only
            // logged.
            db.createTableIfNotExist(ChatKeng.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        initImageLoader();
        ptrFrame = (PtrClassicFrameLayout) box
                .findViewById(R.id.notice_ptrlayout);
        noticelistview = (ListView) box.findViewById(R.id.noticelistview);
        groupnotice = (RelativeLayout) box.findViewById(R.id.groupnotice);
        text = (ImageView) box.findViewById(R.id.progress_n_text);

        mDialog = new ProgressDialog(getActivity(), R.style.Dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        showProgressDialog(R.string.loading);
        // The group notice section is always hidden on this screen.
        groupnotice.setVisibility(View.GONE);
        setptr();

        getdateFromDB(1);

        noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // MyConstant.isToast is a global flag, so this hint appears once across all
                // screens that share it until something resets it to 0.
                if (MyConstant.isToast == 0) {
                    Toast.makeText(getActivity(), "长按删除单条通知", Toast.LENGTH_SHORT).show();
                    MyConstant.isToast = 1;
                }
            }
        });

        noticelistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int position, long arg3) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("是否删除通知");
                    builder.setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 确定
                                    try {
                                        // The row is removed from the database and from tmp, then
                                        // getdateFromDB(2) rebuilds both lists from the table, so
                                        // the adapter refresh reflects the deletion.
                                        db.delete(tmp.get(position));
                                        tmp.remove(position);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                    getdateFromDB(2);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } catch (Exception ex) {

                }
                // Returning false leaves the long press unconsumed, so the list may also deliver
                // the ordinary item click after it.
                return false;
            }
        });

    }

    /**
     * Decodes a raw resource as RGB_565, which uses 2 bytes per pixel instead of 4, with purgeable
     * options; on OutOfMemoryError it returns null instead of throwing.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = context.getResources().openRawResource(resId);

            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * A released pull starts getNotices(CMODE_REFRESH), and the handler must later call
     * refreshComplete to close the header.
     */
    private void setptr() {
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(R.string.loading);
                getNotices(CMODE_REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // The default check allows a refresh only when the list content is scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);// 设置需要标示的刷新时间。。。
        // Resistance 1.7 makes the header move less than the finger, and ratio 1.2 means it must
        // be pulled to 1.2 times its height to trigger a refresh.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(100);
        ptrFrame.setDurationToCloseHeader(500);
        // With false, the refresh starts on release past the threshold rather than while the pull
        // is still in progress.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * 初始化默认图片加载缓存
     */
    private void initImageLoader() {

        // ImageLoader is a process-wide singleton; when it has already been initialized, the
        // library ignores the repeated init call.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // One placeholder is used for the loading, empty-URL and failed states; images are cached
        // in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Rebuilds tmp and notices from the table for the current uid, newest sendtime first; the
     * descending order is a string comparison on the column. Only biaoshi 1, the first load, can
     * start a server fetch, and only when the table has no rows for the user. Any other value just
     * reloads.
     */
    private void getdateFromDB(int biaoshi) {

        notices = new ArrayList<ChatKeng>();
        // Sets a JVM-wide property that makes later Arrays and Collections sorts in this process
        // use the legacy merge sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            tmp = db.findAll(Selector.from(ChatKeng.class).where("uid","=",app.getUid())
                            .orderBy("sendtime", true)
            );
            // notices receives a copy of tmp's elements, so removing from tmp in the delete dialog
            // does not shrink the list the adapter is showing.
            notices.addAll(tmp);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (biaoshi == 1) {
            if (notices.size() == 0) {
                // 从服务器拉取数据
                getNotices(CMODE_FIRST);
            } else {

                // 隐藏对话框
                dismissProgressDialog();
            }
        }
    }

    /**
     * Sorts newest first by parsing both sendtime strings to milliseconds and returning rhs minus
     * lhs as an int. For example, rhs at 10:00:05 and lhs at 10:00:00 give 5000, which is
     * positive, so lhs goes after rhs.
     */
    private void sortNotices(List<ChatKeng> notices) {
        Collections.sort(notices, new Comparator<ChatKeng>() {

            @Override
            public int compare(ChatKeng lhs, ChatKeng rhs) {

                if (rhs != null) {
                    if (rhs != null) {
                        // 大的靠前,小的靠后
                        int result = (int) (dateParseToSeconds(rhs
                                .getSendtime()) - dateParseToSeconds(lhs
                                .getSendtime()));
                        return result;
                    }

                    return 0;
                }
                return 0;
            }
        });
    }

    /**
     * 将格式化的时间字符串转换为毫秒数
     *
     * @param date
     * @return 字符串转换为long 总毫秒数，解析失败时为null
     */
    public Long dateParseToSeconds(String date) {
        // Parses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone; "2020-01-01
        // 00:00:00" becomes that instant's epoch milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long time = null;
        try {
            Date dt = df.parse(date);
            time = dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 从服务器拉取通知并替换本地记录
     *
     * @param model 拉取成功后发送的消息类型 {CMODE_FIRST 第一次拉取 CMODE_REFRESH 下拉刷新}
     */
    public void getNotices(final int model) {
        // Posts rid (the uid), comid, type 3 and synnum; a successful parse replaces every stored
        // row for the uid with the response, and the model code is handed to the handler.
        RequestParams params = new RequestParams();
        params.addBodyParameter("rid", app.getUid());
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("type", "3");
        params.addBodyParameter("synnum", synnum);
        // 30000 is the request timeout in milliseconds.
        HttpUtils utils = new HttpUtils(30000);
        utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        handler.sendEmptyMessage(CMODE_FAIL);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        // Text is treated as a JSON array only if it has an opening bracket; it is
                        // cut from the first opening bracket to the last closing one, inclusive,
                        // and backslashes are stripped. For example, x[{"a":1}]y becomes
                        // [{"a":1}].
                        if (result.indexOf("[") != -1) {
                            try {
                                String json = result.substring(
                                        result.indexOf("["),
                                        result.lastIndexOf("]") + 1).replace(
                                        "\\", "");

                                Gson gson = new Gson();
                                Type type = new TypeToken<List<ChatKeng>>() {
                                }.getType();
                                List<ChatKeng> keng = gson.fromJson(json, type);
                                List<String> saves = new ArrayList<>();
                                for (ChatKeng noticeMessage : keng) {
                                    // Downloaded notices are stored as already read and tagged
                                    // with the current uid, so the uid-filtered queries will find
                                    // them.
                                    noticeMessage.setReadFlag(1);
                                    noticeMessage.setUid(app.getUid());
                                    saves.add(noticeMessage.getId());
                                }
                                try {
                                    // Deleting the user's rows before saveAll makes the stored
                                    // list exactly match the response; when parsing throws, the
                                    // old rows stay because this delete is never reached.
                                    app.db.delete(ChatKeng.class, WhereBuilder.b("uid", "=", app.getUid()));
                                    db.saveAll(keng);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                            }
                            // Parse and save failures are swallowed here, so the model code is
                            // still sent. The message is only queued, and getdateFromDB(2) below
                            // then rebuilds the lists from whatever the table holds.
                            handler.sendEmptyMessage(model);
                        } else {
                            handler.sendEmptyMessage(CMODE_LOADMORE);
                        }

                        getdateFromDB(2);

                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * The custom layout is set after show, replacing the content the ProgressDialog builds while
     * it is being shown; any exception is swallowed so a failed show never reaches the caller.
     */
    public void showProgressDialog(int startTextResId) {
        try {
            mDialog.show();
            mDialog.setContentView(R.layout.progress_bar_dialog);
            TextView tvLoading = (TextView) mDialog
                    .findViewById(R.id.tv_loading);
            tvLoading.setText(startTextResId);
        } catch (Exception ex) {

        }

    }

    /**
     * Works only on the custom layout installed by showProgressDialog: it swaps the spinner for
     * the checkmark and changes the text, and does nothing if the dialog is not showing.
     */
    public void setProgressDialogSuccess(int successTextResId) {
        if (mDialog.isShowing()) {
            mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
            TextView tvLoading = (TextView) mDialog
                    .findViewById(R.id.tv_loading);
            tvLoading.setText(successTextResId);
        }
    }

    /**
     * The isShowing check lets every handler case call this whether or not a dialog is currently
     * open.
     */
    public void dismissProgressDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Reads the fragment's notices field on every call, so it always shows the list most recently
     * assigned there. getItem and getItemId return placeholders.
     */
    class MyNoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows reuse their ViewHolder. Every field is set again on each call, including
         * the image visibility and click listener, so a recycled row never keeps the previous
         * notice's content.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity()
                        .getApplicationContext(),
                        R.layout.layout_index_notice_groupnew, null);
                holder = new ViewHolder();
                holder.noticeauthor = (TextView) convertView
                        .findViewById(R.id.notice_author);
                holder.noticetitle = (TextView) convertView
                        .findViewById(R.id.notice_title);
                holder.noticecontent = (TextView) convertView
                        .findViewById(R.id.notice_content);
                holder.noticetime = (TextView) convertView
                        .findViewById(R.id.notice_time);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.photoo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.noticeauthor.setText("发布人  "
                    + notices.get(position).getSendname());
            // scontent is split on a literal pipe: "A|B" gives title A and content B, "B" gives an
            // empty title and content B, "A|B|C" drops C, and "A|" gives ["A"] because trailing
            // empty strings are removed, so A becomes the content.
            String[] s = notices.get(position).getScontent().split("\\|");

            if (s.length > 1) {
                holder.noticetitle.setText(s[0]);
                holder.noticecontent.setText(s[1]);
            } else {
                holder.noticetitle.setText("");
                holder.noticecontent.setText(s[0]);
            }
            try {

                if (notices != null) {
                    if (!notices.get(position).getImageurl().equals("")) {
                        holder.img.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(notices.get(position)
                                .getImageurl(), holder.img);

                        // A final copy is needed so the click listener can read this row's title
                        // when it is clicked.
                        final ViewHolder holder1 = holder;
                        holder.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String[] imageUrls = {notices.get(position)
                                        .getImageurl()};
                                // 只有考勤信息的图片可以点开查看
                                if (("" + holder1.noticetitle.getText()).equals("考勤信息")) {
                                    startActivity(new Intent(
                                            getActivity(),
                                            ShowImageActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .putExtra("photoUrl", imageUrls)
                                            .putExtra("index", 0));
                                    getActivity().overridePendingTransition(
                                            R.anim.zoomin, 0);

                                }
                            }
                        });

                    } else {
                        holder.img.setVisibility(View.GONE);
                        // Clearing the listener stops a recycled row from opening a previous
                        // notice's image.
                        holder.img.setOnClickListener(null);
                    }
                }
            } catch (Exception e) {
            }
            String timeString = notices.get(position).getSendtime().trim();
            holder.noticetime.setText(timeString);
            return convertView;
        }

        /**
         * Holds the views found once when a row is inflated, so later binds skip the findViewById
         * calls.
         */
        class ViewHolder {
            TextView noticeauthor, noticetitle, noticecontent, noticetime;
            ImageView img;

        }
    }

    /**
     * Before pausing, runs raw SQL on table notice that sets readFlag to 1 on every row still at
     * 0, with no uid condition; a failure is only logged.
     */
    @Override
    public void onPause() {
        try {
            db.execNonQuery("update notice set readFlag = 1 where readFlag = 0");
        } catch (DbException e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
