/*
 * Shows a pull-to-refresh list of park news for the signed-in user, first from rows cached in the
 * local database and then from a paged POST request to a web service. onCreate prepares the
 * database, views and list footer, then starts the first load. Each load goes through
 * startAccessInternet, which cuts a JSON array out of the response, tags each item with the user
 * id and replaces or extends the shared newss list. Database writes run on worker threads, which
 * then post a message to the handler so the empty-state view, the adapter and the refresh header
 * are updated on the main thread. Scrolling to the bottom asks for the next page, and tapping a
 * row opens the detail screen with that item's fields.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.ParkNews;
import com.Calvibex.Teach.utils.Timeutil;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ParkNewsActivity extends Activity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * Shared list behind the adapter and the click handler; callbacks clear or extend it in place,
     * so the adapter always reads the current contents.
     */
    private List<ParkNews> newss;
    private CalviBexApp application;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Request modes passed to startAccessInternet; REFRESH and LOADDOWN also double as handler
     * message codes.
     */
    private static final int FIRST_LOAD = 0;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    /**
     * Sent after a load-more, an empty reply or a failed request; the handler treats it exactly
     * like REFRESH.
     */
    private static final int LOADDOWN = 3;
    private LinearLayout pl;
    private ListView newslist;
    private ProgressBar bar;
    private ImageView tx;
    private DbUtils db;
    /**
     * One-based page index sent to the server; reset to 1 for first load and refresh, incremented
     * for each load-more.
     */
    private int page = 1;
    private int selectpic = 0;// 标题图片的下标
    private TextView footerTextView;
    private ParkNewsAdapter adapter;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Created by the activity's field initializer on the main thread, so worker threads can post
     * here to touch views safely.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // With items present the placeholder panel is hidden; with none, the spinner
                    // is hidden and the "no message" image is shown instead.
                    if (newss.size() > 0) {
                        pl.setVisibility(View.GONE);
                    } else {
                        bar.setVisibility(View.GONE);
                        pl.setVisibility(View.VISIBLE);
                        tx.setVisibility(View.VISIBLE);
                        Bitmap bm = readBitMap(ParkNewsActivity.this,
                                R.drawable.nomessage);
                        tx.setImageBitmap(bm);
                    }
                    adapter.notifyDataSetChanged();
                    // Closes the pull-to-refresh header that setKeepHeaderWhenRefresh keeps open
                    // while a refresh runs.
                    ptrFrame.refreshComplete();
                    break;
                case LOADDOWN:
                    if (newss.size() > 0) {
                        pl.setVisibility(View.GONE);
                    } else {
                        bar.setVisibility(View.GONE);
                        pl.setVisibility(View.VISIBLE);
                        tx.setVisibility(View.VISIBLE);
                        Bitmap bm = readBitMap(ParkNewsActivity.this,
                                R.drawable.nomessage);
                        tx.setImageBitmap(bm);
                    }
                    adapter.notifyDataSetChanged();
                    ptrFrame.refreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parknews);
        CalviBexApp app = ((CalviBexApp) this.getApplication());
        // The shared DbUtils instance is created lazily, and it must exist before init() queries
        // cached news.
        if (app.db == null) {
            app.createDbUtil();
        }
        this.db = app.db;
        try {
            db.createTableIfNotExist(ParkNews.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // init() needs this.db already set, because it loads the cached rows for the current uid.
        init();
        LinearLayout layout = setfooterView();
        // The footer is added here, before onResume sets the adapter; older platform versions
        // require footers to be added before setAdapter.
        newslist.addFooterView(layout);
        startAccessInternet(FIRST_LOAD);
    }

    @Override
    protected void onResume() {
        // The adapter is built once and reattached on every resume, so the list keeps reading the
        // same newss instance.
        if (adapter == null) {
            adapter = new ParkNewsAdapter();
        }
        newslist.setAdapter(adapter);
        super.onResume();
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     *
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves the
        // memory for the placeholder image.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void init() {
        imageLoader = ImageLoader.getInstance();
        // Remote thumbnails show a default image while loading and an empty image for a blank URL
        // or a failed load, and they are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        application = (CalviBexApp) getApplication();
        pl = (LinearLayout) findViewById(R.id.classnews_pl);
        bar = (ProgressBar) findViewById(R.id.classnews_pb);
        tx = (ImageView) findViewById(R.id.classnews_tx);
        newslist = (ListView) findViewById(R.id.classnewslistview);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.classnews_ptrlayout);
        setptr();
        newslist.setOnScrollListener(this);
        try {
            // Shows only the rows saved for the current uid; each downloaded item is tagged with
            // that uid before it is saved.
            newss = db.findAll(Selector.from(ParkNews.class).where("uid", "=",
                    application.getUid()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // If the cache is empty, a fresh mutable list is used and the placeholder panel stays
        // visible until the network answers.
        if (newss.size() == 0) {
            newss = new ArrayList<ParkNews>();
        } else {
            pl.setVisibility(View.GONE);
        }
        newslist.setOnItemClickListener(this);
    }

    private void setptr() {
        // ptr 刷新
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 这里写上，所要刷新要执行的操作,就是重新获取数据，refresh就是刷新
                startAccessInternet(REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A pull is allowed only when the list content is scrolled to its top, so ordinary
                // upward scrolling is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this);// 设置上次刷新的时间。。。
        // Resistance 1.7 makes the header move slower than the finger, and the 1.2 ratio means the
        // pull must reach 1.2 times the header height to trigger.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(100);
        ptrFrame.setDurationToCloseHeader(500);
        // false means the refresh starts when the finger is released past the threshold, not as
        // soon as the threshold is crossed.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    private void startAccessInternet(final int mode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", application.getComid());
        // Example: after two load-mores page is 3, and a pull-to-refresh sends page 1 again.
        if (mode == FIRST_LOAD || mode == REFRESH) {
            page = 1;
        }
        if (mode == LOADMORE) {
            // Incremented before the request; onFailure undoes it so the next scroll to the bottom
            // asks for the same page.
            page++;
        }
        params.addBodyParameter("num", "10");
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("type", "T");
        // Sends the company id and the password joined by a pipe.
        params.addBodyParameter("synnum",
                application.getComid() + "|" + application.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://app2016.service.example/LBBService.asmx/GetNewByComId2", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String result = responseInfo.result;
                            // Keeps the text between the first "{" and the last "}", so nested
                            // objects survive: {"d":[{"a":1}]} gives "d":[{"a":1}], and the array
                            // is then cut from its first "[", giving [{"a":1}].
                            String s1 = result.substring(
                                    result.indexOf("{") + 1,
                                    result.lastIndexOf("}"));
                            if (s1.indexOf("[") != -1) {
                                String json = s1.substring(s1.indexOf("["));
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<ParkNews>>() {
                                }.getType();
                                ArrayList<ParkNews> list = gson.fromJson(json,
                                        type);
                                // Tagging each item with the uid is what lets init() and the
                                // deletes below select this user's rows.
                                for (ParkNews parkNews : list) {
                                    parkNews.setUid(application.getUid());
                                }
                                // First load replaces the in-memory list and appends the page to
                                // the cache without deleting older rows.
                                if (mode == FIRST_LOAD) {
                                    newss.clear();
                                    newss.addAll(list);
                                    // The database write runs off the main thread, and the REFRESH
                                    // message is posted only after it has finished.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                db.saveAll(list);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                            handler.sendEmptyMessage(REFRESH);
                                        }
                                    }).start();
                                }
                                if (mode == REFRESH) {
                                    // selectpic is reset here, but the local picture for a row is
                                    // still chosen from position % 11.
                                    selectpic = 0;// 刷新之后重置下标
                                    newss.clear();
                                    newss.addAll(list);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Deletes this user's cached rows first, so after a
                                                // refresh the cache holds only the page just
                                                // fetched.
                                                db.delete(ParkNews.class, WhereBuilder
                                                        .b("uid", "=", application
                                                                .getUid()));// 刷新时先删除该用户的旧数据再重新存储
                                                db.saveOrUpdateAll(newss);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                            handler.sendEmptyMessage(REFRESH);
                                        }
                                    }).start();
                                }
                                if (mode == LOADMORE) {
                                    newss.addAll(list);
                                    // An empty page means the server has no more items, so the
                                    // footer shows the end-of-list text.
                                    if (list.size() == 0) {
                                        footerTextView.setText("没有更多了");
                                    }
                                    handler.sendEmptyMessage(LOADDOWN);
                                }
                            } else {
                                // A reply without "[" is treated as no data: load-more only
                                // updates the footer, while other modes empty the list, and in
                                // both cases the user's cached rows are deleted.
                                if (mode == LOADMORE) {
                                    footerTextView.setText("没有更多了");
                                } else {
                                    newss.clear();
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            db.delete(
                                                          ParkNews.class,
                                                          WhereBuilder
                                                                  .b("uid",
                                                                          "=",
                                                                          application
                                                                                  .getUid()));
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        handler.sendEmptyMessage(LOADDOWN);
                                    }
                                }).start();
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Only load-more changes the footer and rolls back the page; the handler
                        // message is still sent so the refresh header closes.
                        if (mode == LOADMORE) {
                            footerTextView.setText("无法加载，请检查网络");
                            page--;
                        }
                        handler.sendEmptyMessage(LOADDOWN);
                    }

                });
    }

    public void back(View v) {
        stopActivity();
    }

    private void stopActivity() {
        finish();
        // The transition has to be set right after finish() to replace the default exit animation.
        overridePendingTransition(R.anim.base_slide_left_in,
                R.anim.base_slide_right_out);
    }

    private void startActivity(int position) {
        Intent intent = new Intent(this, ClassNewsItemActivity.class);
        intent.putExtra("position", position);
        // Passes the tapped item's fields so the detail screen can show it; "where" is set to 2
        // for this screen.
        intent.putExtra("id", newss.get(position).getNid());
        intent.putExtra("title", newss.get(position).getTitle());
        intent.putExtra("content", newss.get(position).getContent());
        intent.putExtra("time", newss.get(position).getLasttime());
        intent.putExtra("teaname", newss.get(position).getTeaname());
        intent.putExtra("zid", newss.get(position).getTeaid());
        intent.putExtra("where", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_left_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The footer row sits at position newss.size(); with 10 items a tap on position 10 fails
        // 10 <= 9 and is ignored.
        if (position <= newss.size() - 1) {
            startActivity(position);
        }
    }

    class ParkNewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newss.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values, so callers must read items from newss by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A view is inflated only when none is recycled; the holder kept in its tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.new_park_item, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.news_title);
                holder.teachername = (TextView) convertView
                        .findViewById(R.id.news_teachername);
                holder.iv_park = (ImageView) convertView
                        .findViewById(R.id.iv_park);
                holder.lasttiem = (TextView) convertView
                        .findViewById(R.id.news_lasttiem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText((newss.get(position).getTitle()));
            // A null or empty image URL gets a bundled picture; any other value is loaded through
            // the image loader with the options from init().
            if (newss.get(position).getImgsrc() == null
                    || newss.get(position).getImgsrc().isEmpty()) {// 为空时使用本地图片
                // The 11 local pictures repeat down the list: position 13 gives 13 % 11 = 2, which
                // is newpic3.
                switch (position % 11) {// 按位置选择标题图片
                    case 0:
                        holder.iv_park.setImageResource(R.drawable.newpic1);
                        break;

                    case 1:
                        // 使用本地图片
                        holder.iv_park.setImageResource(R.drawable.newpic2);
                        break;
                    case 2:
                        holder.iv_park.setImageResource(R.drawable.newpic3);
                        break;

                    case 3:
                        holder.iv_park.setImageResource(R.drawable.newpic4);
                        break;
                    case 4:
                        holder.iv_park.setImageResource(R.drawable.newpic5);
                        break;
                    case 5:
                        holder.iv_park.setImageResource(R.drawable.newpic6);
                        break;
                    case 6:
                        // 使用本地图片
                        holder.iv_park.setImageResource(R.drawable.newpic7);
                        break;
                    case 7:
                        holder.iv_park.setImageResource(R.drawable.newpic8);
                        break;
                    case 8:
                        holder.iv_park.setImageResource(R.drawable.newpic9);
                        break;

                    case 9:
                        holder.iv_park.setImageResource(R.drawable.newpic10);
                        break;
                    case 10:
                        holder.iv_park.setImageResource(R.drawable.newpic11);
                        break;
                }
                selectpic++;
            } else {
                imageLoader.displayImage(newss.get(position).getImgsrc()
                        .toString().trim(), holder.iv_park, options);
            }
            holder.teachername.setText("作者：" + newss.get(position).getTeaname());
            // The raw lasttime value is formatted by Timeutil.parseTime before it is shown.
            holder.lasttiem.setText(Timeutil.parseTime(newss.get(position)
                    .getLasttime()));
            return convertView;
        }

        class ViewHolder {
            TextView title, teachername, lasttiem;
            ImageView iv_park;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        switch (keyCode) {
            // Back starts TableActivity and returns true, so the default back handling, including
            // finishing this activity, does not run.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.setClass(ParkNewsActivity.this, TableActivity.class);
                startActivity(intent);
                break;

            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    /**
     * Builds a full-width, centered footer whose text starts hidden; onScrollStateChanged shows it
     * when a load-more begins.
     */
    private LinearLayout setfooterView() {
        LinearLayout layout = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        footerTextView = new TextView(this);
        footerTextView.setText("加载中...");
        footerTextView.setVisibility(View.GONE);
        footerTextView.setPadding(10, 10, 10, 10);
        footerTextView.setTextSize(16f);
        layout.addView(footerTextView);
        return layout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE, so a page is requested only once scrolling has stopped at
        // the bottom, not on every scroll event.
        if ((scrollState == 0) && isBottom) {
            footerTextView.setVisibility(View.VISIBLE);
            startAccessInternet(LOADMORE);
        }
    }

    boolean isBottom;// 是否判断到底， 默认为false

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer: with 10 items plus the footer, first visible 5 and 6
        // visible gives 11 == 11, so isBottom is true.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    private boolean isFullScreen() {
        // Adds up the heights of the child views currently attached, which are only the rows on
        // screen, not every row in the adapter.
        int allItemHeight = 0;
        for (int i = 0; i < newslist.getChildCount(); i++)
            allItemHeight += newslist.getChildAt(i).getHeight(); // 获取ListView所有的item的高度
        if (allItemHeight >= newslist.getHeight())
            return true; // 若条目高度加起来大于等于LisView高度，则认为全屏。
        return false;
    }

}
