/*
 * Shows a paged list of older notices for the current user. It posts the user id, company id, a
 * type taken from the launching intent and a page number to a web service, parses the JSON array
 * found in the reply into ChatKeng items, and shows them through MyNoticeAdapter. Three triggers
 * call getNotices: creation asks for the first page, pull-to-refresh asks for page 1 again and
 * replaces the list, and stopping a scroll at the bottom asks for the next page and appends it.
 * The HTTP callbacks change the shared notices list and currentPage, then post a mode code to the
 * handler, which closes the dialog and refresh header, switches the empty-state image and redraws
 * the list.
 */
package com.Calvibex.Teach.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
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
import java.util.Date;
import java.util.List;

/**
 * The activity is its own scroll listener: onScroll records whether the last row is visible, and
 * onScrollStateChanged uses that to start a load-more once scrolling stops.
 */
public class MonthNoticeActivity extends BaseActivity implements OnScrollListener {

    /**
     * Every mode posts to this one endpoint; the requests differ only in their page parameter.
     */
    private static final String GetNoticeByRid = "http://app.school.example/LBBService.asmx/GetAllOldNoticeByRid";

    private PtrClassicFrameLayout ptrFrame;

    private ListView noticelistview;

    /**
     * Shared between the HTTP callbacks, the handler and the adapter. The adapter reads this field
     * on every call, so the list that case 0x1015 assigns is picked up without a new adapter.
     */
    private List<ChatKeng> notices;

    protected ProgressDialog mDialog;

    private MyNoticeAdapter adapter;

    private TextView footerTextView;

    private DbUtils db;

    /**
     * Page last requested. It is reset to 1 for first load and refresh, raised before a load-more,
     * and lowered again when that load-more fails.
     */
    private int currentPage = 1;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Built once in init from the company id, a pipe and the password, and sent as "synnum" with
     * every request.
     */
    private String synnum;
    private CalviBexApp app;

    /**
     * Read from the "noticetype" extra, default 0. Values 1 and 2 pick the title and the request
     * type, and 2 also enables row images.
     */
    private int noticetype = 0;

    /**
     * Empty-state image, which shows a drawable when the list has no rows.
     */
    private ImageView text;

    private TextView monthnotice_textView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_notice);
        // Must be read before init, because init sets the title from it and starts the first
        // request, which also uses it.
        noticetype = getIntent().getIntExtra("noticetype", 0);
        init();
        // init has already sent the first request, but its reply arrives later through the
        // callbacks, so the adapter is in place before anything notifies it.
        if (adapter == null)
        {
            adapter = new MyNoticeAdapter();
        }
        noticelistview.setAdapter(adapter);

    }

    private void init() {

        app = ((CalviBexApp) getApplication());
        synnum = app.getComid() + "|" + app.getPassword();

        // The shared DbUtils on the application is created lazily, on first use.
        if (app.db == null)
            app.createDbUtil();

        db = app.db;

        try {
            // Makes sure the table exists before the onPause update and the query in case 0x1015;
            // a failure here is only logged.
            db.createTableIfNotExist(ChatKeng.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        initImageLoader();
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.notice_ptrlayout);
        monthnotice_textView = (TextView) findViewById(R.id.monthnotice_textView);
        // Any other noticetype leaves the title from the layout.
        if (noticetype == 1){
            monthnotice_textView.setText("历史通知");
        }else if (noticetype == 2){
            monthnotice_textView.setText("历史记录");
        }

        noticelistview = (ListView) findViewById(R.id.noticelistview);
        noticelistview.setOnScrollListener(this);
        View layout = setsellerfooterView();
        // The footer is added before onCreate calls setAdapter, which older ListView versions
        // require.
        noticelistview.addFooterView(layout);

        text = (ImageView) findViewById(R.id.progress_n_text);

        // The back key or a touch outside closes the dialog, even while a request is still
        // running.
        mDialog = new ProgressDialog(this, R.style.Dialog);
        mDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        mDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条

        // The handler's CMODE_FIRST case closes this dialog when the first reply arrives.
        showProgressDialog(R.string.loading);

        setptr();//刷新

        // The list must exist before the first request, because the success callback adds to it
        // and getCount reads it.
        notices = new ArrayList<>();
        getNotices(CMODE_FIRST);
    }
    /**
     * Decodes a resource at RGB_565, which uses 2 bytes per pixel instead of 4; a 100×100 image
     * takes 20000 bytes rather than 40000. It returns null if decoding runs out of memory, and
     * setImageBitmap(null) then shows no image.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = null;
        Bitmap bitmap = null;
        try {
            opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图 565代表对应三原色占的位数
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            // 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
            InputStream is = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(is, null, opt);

        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Connects the pull-to-refresh layout to getNotices. A pull may start only when the list is
     * scrolled to its top, and releasing it shows the dialog and fetches page 1 again.
     */
    private void setptr() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showProgressDialog(R.string.loading);
                getNotices(CMODE_REFRESH);
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // With resistance 1.7, a 170 px drag moves the header about 100 px. Refresh needs a pull
        // past 1.2 times the header height and starts on release, because pullToRefresh is false.
        // The header stays in place until the handler calls refreshComplete.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(100);
        ptrFrame.setDurationToCloseHeader(500);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_default)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_default)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();
    }

    @SuppressWarnings("deprecation")
    public Long dateParseToSeconds(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date da = null;
        Long time = null;
        try {
            da = format.parse(date);
            time = da.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Gate for load-more. It is cleared when a load-more starts and set back only after a reply
     * that contains an array, so a second load cannot start while one is running.
     */
    private boolean isscroll = true;

    /**
     * These mode values also serve as Message.what codes for the handler, apart from the hex codes
     * it handles.
     */
    public final static int CMODE_FIRST = 6;
    public final static int CMODE_REFRESH = 7;
    public final static int CMODE_LOADMORE = 8;
    public final static int CMODE_FAIL = 9;

    /**
     * Sends one asynchronous POST; the callbacks report the result to the handler. The page number
     * follows the mode: first and refresh ask for page 1, and each load-more asks for the next
     * page. If a load-more fails, the page goes back, so the next attempt asks for the same page
     * again.
     */
    public void getNotices(final int model) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("rid", app.getUid());
        params.addBodyParameter("comid",app.getComid());
        if (noticetype == 1) {
            params.addBodyParameter("type", "3");
        } else if (noticetype == 2) {
            params.addBodyParameter("type", "2");
        }
        // Page size is 10 rows.
        params.addBodyParameter("num", "10");
        if (model == CMODE_FIRST || model == CMODE_REFRESH) {
            currentPage = 1;
            params.addBodyParameter("page", "1");
        }
        if (model == CMODE_LOADMORE) {
            currentPage++;
            params.addBodyParameter("page", currentPage + "");
        }
        params.addBodyParameter("synnum", synnum);
        // Timeout is 30000 ms.
        HttpUtils utils = new HttpUtils(30000);
        utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // The footer text is set on every failure, whatever the mode.
                        footerTextView.setText("无法加载，请检查网络");
                        // the failed page is asked for again on the next load-more
                        if (model == CMODE_LOADMORE) {
                            currentPage--;
                        }
                        handler.sendEmptyMessage(CMODE_FAIL);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // The reply is treated as data only if it contains a '['. Otherwise it
                        // counts as "no more".
                        if (result.indexOf("[") != -1) {
                            try {
                                // Takes the text from the first '[' to the last ']' and removes
                                // backslashes. For example, <string>[{\"a\":1}]</string> becomes
                                // [{"a":1}].
                                String json = result.substring(
                                        result.indexOf("["),
                                        result.lastIndexOf("]") + 1).replace("\\", "");
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<ChatKeng>>() {
                                }.getType();
                                ArrayList<ChatKeng> keng = gson.fromJson(json,
                                        type);

                                // First load and load-more append, and the handler redraws the
                                // list. Refresh replaces the list and redraws at once.
                                if (model == CMODE_FIRST) {
                                    notices.addAll(keng);
                                } else if (model == CMODE_REFRESH) {
                                    notices.clear();
                                    notices.addAll(keng);
                                    adapter.notifyDataSetChanged();
                                } else if (model == CMODE_LOADMORE) {
                                    notices.addAll(keng);
                                }

                            } catch (Exception e) {
                            }
                            isscroll = true;
                            // The handler receives the same mode as the request, so it closes what
                            // that mode opened.
                            handler.sendEmptyMessage(model);
                        } else {
                            if (model == CMODE_LOADMORE) {
                                footerTextView.setText("没有更多了");
                            }
                            // A reply with no array always posts CMODE_LOADMORE, even for first
                            // load or refresh. That case still closes the dialog and the header.
                            // isscroll stays false, so scrolling starts no further loads.
                            handler.sendEmptyMessage(CMODE_LOADMORE);
                        }
                    }

                });
    }
    /**
     * Created on the main thread, so every case runs there and can change views and the list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // First load started no pull, so this case does not call refreshComplete.
                case CMODE_FIRST:
                    dismissProgressDialog();
                    // Shows the empty-state drawable when there are no rows, and otherwise hides
                    // the image.
                    if (notices.size() == 0) {
                        Bitmap bm = readBitMap(MonthNoticeActivity.this,
                                R.drawable.otherpage);
                        text.setImageBitmap(bm);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case CMODE_REFRESH:
                    if (notices.size() == 0) {
                        Bitmap bm = readBitMap(MonthNoticeActivity.this,
                                R.drawable.otherpage);
                        text.setImageBitmap(bm);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                    ptrFrame.refreshComplete();
                    dismissProgressDialog();
                    adapter.notifyDataSetChanged();
                    break;
                case CMODE_LOADMORE:
                    if (notices.size() == 0) {
                        Bitmap bm = readBitMap(MonthNoticeActivity.this,
                                R.drawable.otherpage);
                        text.setImageBitmap(bm);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                    ptrFrame.refreshComplete();
                    dismissProgressDialog();
                    adapter.notifyDataSetChanged();
                    break;
                case CMODE_FAIL:
                    ptrFrame.refreshComplete();
                    dismissProgressDialog();
                    Toast.makeText(MonthNoticeActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // 拉取到新的通知
                case 0x1015:
                    notices.clear();
                    notices = null;
                    try {
                        CalviBexApp app = ((CalviBexApp) getApplication());
                        notices = db.findAll(Selector.from(ChatKeng.class).where("uid", "=", app.getUid()));
                        adapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    ptrFrame.refreshComplete();
                    break;
                // Shows a toast, and shows the empty image only if the list is empty.
                case 0x1016:
                    dismissProgressDialog();
                    if (notices.size() == 0) {
                        Bitmap bm = readBitMap(MonthNoticeActivity.this,
                                R.drawable.otherpage);
                        text.setImageBitmap(bm);
                    }
                    ptrFrame.refreshComplete();
                    Toast.makeText(MonthNoticeActivity.this, "没有新的通知", Toast.LENGTH_SHORT).show();
                    break;
                // Shows the empty image whether or not rows exist.
                case 0x1013:
                    dismissProgressDialog();
                    Bitmap bm = readBitMap(MonthNoticeActivity.this,
                            R.drawable.otherpage);
                    text.setImageBitmap(bm);
                    ptrFrame.refreshComplete();
                    Toast.makeText(getApplicationContext(), "网络异常，未拉取到新的通知", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };
    @Override
    public void showProgressDialog(int startTextResId) {
        try {
            mDialog.show();
            mDialog.setContentView(R.layout.progress_bar_dialog);
            TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
            tvLoading.setText(startTextResId);
        }catch (Exception e){

        }
    }

    @Override
    public void setProgressDialogSuccess(int successTextResId) {
        if (mDialog.isShowing()) {
            mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
            TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
            tvLoading.setText(successTextResId);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    @Override
    public void onPause() {
        try {
            db.execNonQuery("update notice set readFlag = 1 where readFlag = 0");
        } catch (DbException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Keeps a reference to the footer text so the load callbacks can show load, failure and end
     * messages.
     */
    private View setsellerfooterView() {
        View layout = View.inflate(this, R.layout.footer_view, null);
        footerTextView = (TextView) layout.findViewById(R.id.footer_text);
        return layout;
    }

    boolean isBottom;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // All three must hold: the scroll has stopped, the last row is visible, and no load-more
        // is running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom && isscroll) {
            isscroll = false;
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText("加载中······");
            getNotices(CMODE_LOADMORE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer counts as a row. For example, first 5 + visible 6 == total 11 means the
        // footer is on screen.
        isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
    }

    /**
     * One row per notice. The rows read the shared notices field directly.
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
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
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

            // Content such as "Title|Body" gives title "Title" and body "Body". Content with no
            // pipe leaves the title empty and puts all of it in the body.
            String[] s = notices.get(position).getScontent().split("\\|");
            if (s.length > 1) {
                holder.noticetitle.setText(s[0]);
                holder.noticecontent.setText(s[1]);
            } else {
                holder.noticetitle.setText("");
                holder.noticecontent.setText(s[0]);
            }
            try
            {
                // The image loads only for noticetype 2 when the notice has an image URL; an
                // exception here only skips the image.
                if (notices != null&&!notices.get(position).getImageurl().equals("")&&noticetype==2) {
                    holder.img.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(notices.get(position).getImageurl(), holder.img);
                    holder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] imageUrls = { notices.get(position).getImageurl()};
                            // A tap opens the viewer only when the row's title text equals "考勤信息".
                            if (("" + holder.noticetitle.getText()).equals("考勤信息")) {
                                // Passes a one-item URL array with index 0. The zoomin animation
                                // plays as the viewer opens.
                                startActivity(new Intent(MonthNoticeActivity.this, ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("photoUrl", imageUrls).putExtra("index", 0));
                                overridePendingTransition(R.anim.zoomin, 0);
                            }
                        }
                    });
                }

            }catch (Exception e){}

            // The send time is shown as received, with surrounding whitespace trimmed.
            String timeString = notices.get(position).getSendtime().trim();

            holder.noticetime.setText(timeString);
            return convertView;
        }

        class ViewHolder {
            TextView noticeauthor, noticetitle, noticecontent, noticetime;
            ImageView img;

        }
    }
}
