/*
 * Shows the signed-in user's teaching-content entries as a paged list, backed by a local table and
 * refreshed from a remote service. The list starts with rows cached for the current uid. onResume
 * always asks for page 1, pull-to-refresh asks for page 1 again, and stopping at the bottom asks
 * for the next page. Each response is parsed into the shared plans list, mirrored into the local
 * table on a worker thread, and then shown through handler messages that run on the UI thread.
 * Tapping a row opens its detail screen, and a long press asks to delete the entry on the server
 * and then reloads.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CustomDialog;
import com.Calvibex.Teach.entrys.Plan;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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

/**
 * Acts as its own item-click, long-click and scroll listener, so every list event is routed into
 * methods of this class.
 */
public class TeachPlanActivity extends Activity implements
        OnItemClickListener,  OnScrollListener, OnItemLongClickListener {

    private ListView teachPlanListView;
    private MyAdapter adapter;
    /**
     * Holds the rows that are on screen, and the adapter reads it directly. Loads replace or
     * extend it in place rather than swapping in a new list, so notifyDataSetChanged is enough to
     * redraw.
     */
    private List<Plan> plans;
    private CalviBexApp app;
    private LinearLayout pl;
    private ProgressBar bar;
    private ImageView tx;
    private RelativeLayout rlt;

    /**
     * DOWN and REFRESH double as handler message codes, while REFRESH, LOADMORE and FIRST_LOAD are
     * also the modes passed to startload; the callback compares against their literal values 1, 2
     * and 3.
     */
    private static final int DOWN = 0;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private static final int FIRST_LOAD = 3;
    private TextView footerTextView;
    private DbUtils db;
    private Context c;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Last page requested: reset to 1 by a first load or refresh and raised by one before each
     * load-more request.
     */
    private int page = 1;

    private PtrClassicFrameLayout ptrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_dynamic_teachplan);
        app = (CalviBexApp) getApplication();
        // The shared database helper is created lazily on the application, so the first screen to
        // need it builds it.
        if (app.db == null)
            app.createDbUtil();
        db = app.db;
        try {
            // The table must exist before init queries it for cached rows.
            db.createTableIfNotExist(Plan.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        init();
        //设置底部加载提示
        LinearLayout layout = setfooterView();
        // The footer is added after init, so it always sits after the data rows; positions past
        // the last plan index therefore belong to it.
        teachPlanListView.addFooterView(layout);
    }

    @Override
    protected void onResume() {
        // Fires on every resume, including the first, so returning to this screen always refetches
        // page 1 and overwrites the cache.
        startload(FIRST_LOAD);
        // The adapter is built once and reused on later resumes, keeping the same plans list bound
        // to the view.
        if (adapter == null) {
            adapter = new MyAdapter(c, plans, imageLoader, options);
        }
        teachPlanListView.setAdapter(adapter);
        super.onResume();
    }

    /**
     * Decodes a drawable resource as a bitmap in RGB_565, which takes two bytes per pixel instead
     * of four. It is used for the empty-state image.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void init() {
        imageLoader = ImageLoader.getInstance();
        // Placeholders: ic_default while an avatar loads, ic_empty for a missing or failed URL.
        // Loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        app = (CalviBexApp) getApplication();
        ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.teachplan_ptrlayout);
        teachPlanListView = (ListView) this.findViewById(R.id.teachplanlistview);
        pl = (LinearLayout) findViewById(R.id.teachplan_pl);
        bar = (ProgressBar) findViewById(R.id.teachplan_pb);
        tx = (ImageView) findViewById(R.id.teachplan_tx);
        rlt = (RelativeLayout) findViewById(R.id.rlt);
        rlt.setBackgroundResource(R.drawable.topbj);
        setptr();
        //设置滚动监听器
        teachPlanListView.setOnScrollListener(this);
        // Shows cached rows for this uid right away, before any network reply; this requires db to
        // be set, which onCreate does before calling init.
        try {
            plans = db.findAll(Selector.from(Plan.class).where("uid", "=", app.getUid()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // With a null or empty result an empty list is kept for later loads to fill; with cached
        // rows the empty-state panel is hidden at once.
        if (plans == null || plans.size() == 0) {
            plans = new ArrayList<Plan>();
        } else {
            pl.setVisibility(View.GONE);
        }
        // 注册监听器
        teachPlanListView.setOnItemClickListener(this);
        teachPlanListView.setOnItemLongClickListener(this);


    }

    private void setptr() {
        // A pull is accepted only when the list content is scrolled to its top, and releasing it
        // starts a REFRESH load.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startload(REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(100);
        ptrFrame.setDurationToCloseHeader(500);
        // Refresh starts on release rather than as soon as the pull passes 1.2 times the header
        // height, and the header stays visible until refreshComplete is called from the handler.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    // 从服务器获取数据
    private void startload(final int mode) {
        //配置请求参数
        RequestParams params = new RequestParams();
        // Permission level "1" or "2" sends type 1; any other value sends type 2.
        if (app.getPopedom().equals("1") || app.getPopedom().equals("2"))
            params.addBodyParameter("type", "1");
        else
            params.addBodyParameter("type", "2");
        params.addBodyParameter("uid", app.getUid());
        params.addBodyParameter("comid", app.getComid());
        // Requests 13 rows per page.
        params.addBodyParameter("num", "13");
        // Both first load and refresh restart paging at page 1.
        if (mode == FIRST_LOAD || mode == REFRESH) {
            page = 1;
            params.addBodyParameter("page", "1");
        }
        // Page is raised before the request, so after two load-mores from a fresh list, page 3 is
        // requested.
        if (mode == LOADMORE) {
            page = page + 1;
            params.addBodyParameter("page", page + "");
        }
        // Every request carries the company id and password joined by a pipe.
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        // Gives the list request a timeout of 10000 ms.
        HttpUtils httpUtils = new HttpUtils(10000);
        httpUtils.send(HttpMethod.POST, "http://app.example/LBBService.asmx/GetJiaoXueByClassId1021",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String s = responseInfo.result;
                            // Treats the reply as having rows only if a "[" appears between its
                            // first "{" and last "}". For a reply whose body is {"d":[{...}]}, the
                            // next line cuts out [{...}] for Gson. Any exception in parsing or
                            // handling is swallowed by the empty catch below.
                            if (s.substring(s.indexOf("{") + 1, s.lastIndexOf("}")).indexOf("[") != -1) {
                                s = s.substring(s.indexOf("["), s.lastIndexOf("]") + 1);
                                Gson gson = new Gson();
                                Type lt = new TypeToken<List<Plan>>() {
                                }.getType();
                                ArrayList<Plan> list = gson.fromJson(s, lt);
                                // Parsed rows carry no owner, so each is stamped with the current
                                // uid; that uid is what the cache query and the deletes filter on.
                                for (Plan p : list) {
                                    p.setUid(app.getUid());
                                }
                                // First load: the screen list is replaced at once, rows are saved
                                // on a worker thread, and REFRESH is posted only after the save.
                                if (mode == 3) {
                                    // 添加数据
                                    plans.clear();
                                    plans.addAll(list);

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
                                // Refresh: this user's cached rows are deleted before the new page
                                // is saved, so the cache holds only page 1 after a pull.
                                if (mode == 1) {
                                    plans.clear();
                                    plans.addAll(list);
                                    // 数据库更新
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                db.delete(Plan.class, WhereBuilder.b("uid", "=", app.getUid()));
                                                db.saveAll(list);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                            handler.sendEmptyMessage(REFRESH);
                                        }
                                    }).start();
                                }
                                // Load-more only appends to the screen list and does not write to
                                // the cache. An empty page turns the footer into the "no more"
                                // message.
                                if (mode == 2) {
                                    plans.addAll(list);
                                    if (list.size() == 0) {
                                        footerTextView.setText("没有更多了");
                                    }
                                    handler.sendEmptyMessage(DOWN);
                                }
                            } else {
                                // No array in the reply: the screen list is emptied unless this
                                // was a load-more, but this user's cached rows are deleted in
                                // every mode.
                                if (mode != 2)
                                    plans.clear();
                                try {
                                    db.delete(Plan.class, WhereBuilder.b("uid", "=", app.getUid()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(REFRESH);
                                footerTextView.setText("没有更多了");
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure, load-more and first load also show the network-error text in
                        // the footer. DOWN is then sent in every mode, so the pull header always
                        // closes.
                        if (mode == 2 || mode == 3) {
                            handler.sendEmptyMessage(REFRESH);
                            footerTextView.setText("无法加载，请检查网络");
                        }
                        handler.sendEmptyMessage(DOWN);
                    }
                });
    }

    /**
     * Created on the main thread, so its handleMessage runs there; worker threads and callbacks
     * post here to touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN:
                    // Both cases do the same work: hide the empty panel when rows exist, otherwise
                    // stop the spinner and show the no-message image, then redraw and close the
                    // pull header.
                    if (plans.size() > 0) {
                        pl.setVisibility(View.GONE);
                    } else {
                        bar.setVisibility(View.GONE);
                        pl.setVisibility(View.VISIBLE);
                        tx.setVisibility(View.VISIBLE);
                        Bitmap bm = readBitMap(TeachPlanActivity.this, R.drawable.nomessage);
                        tx.setImageBitmap(bm);
                    }
                    adapter.notifyDataSetChanged();
                    ptrFrame.refreshComplete();
                    break;
                case REFRESH:
                    if (plans.size() > 0) {
                        pl.setVisibility(View.GONE);
                    } else {
                        bar.setVisibility(View.GONE);
                        pl.setVisibility(View.VISIBLE);
                        tx.setVisibility(View.VISIBLE);
                        Bitmap bm = readBitMap(TeachPlanActivity.this, R.drawable.nomessage);
                        tx.setImageBitmap(bm);
                    }

                    adapter.notifyDataSetChanged();
                    ptrFrame.refreshComplete();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Guards against taps on the footer, whose position is one past the last plan.
        if (position <= plans.size() - 1) {
            Intent intent = new Intent(getApplicationContext(),
                    ClassNewsItemActivity.class);
            intent.putExtra("id", plans.get(position).getId());
            intent.putExtra("title", plans.get(position).getTitle());
            intent.putExtra("content", plans.get(position).getContent());
            intent.putExtra("time", plans.get(position).getLasttime());
            intent.putExtra("teaname", plans.get(position).getTeaname());
            intent.putExtra("zid", plans.get(position).getTeaid());
            intent.putExtra("where", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_left_out);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens TableActivity and consumes the key, so the default back handling never runs
        // for this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, TableActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler; it finishes with a
     * slide-out animation.
     */
    public void back(View v) {
        stopActivity();
    }

    private void stopActivity() {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in,
                R.anim.base_slide_right_out);
    }

    /**
     * Reads the activity's plans, imageLoader and options fields directly rather than anything
     * passed to its constructor.
     */
    private class MyAdapter extends BaseAdapter {

        public MyAdapter(Context c, List<Plan> palns, ImageLoader imageLoader, DisplayImageOptions options2) {
            plans = plans;
        }

        /**
         * The footer is not counted here; the list adds it separately.
         */
        public int getCount() {
            return plans.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when none is recycled, and their children are cached in a
            // ViewHolder tag to skip repeated lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.layout_dynamic_teachplan_listitem, null);
                // ----标题
                holder.title = (TextView) convertView
                        .findViewById(R.id.plan_title);
                // ----内容
                holder.content = (TextView) convertView
                        .findViewById(R.id.plan_content);
                holder.teachname = (TextView) convertView
                        .findViewById(R.id.plan_author_name);
                holder.lasttime = (TextView) convertView
                        .findViewById(R.id.plan_addtime);
                holder.header = (ImageView) convertView
                        .findViewById(R.id.plan_author_header);
                CalviBexApp app = (CalviBexApp) getApplication();
                // Makes the avatar square, using the width value from the application for both
                // sides.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.header.getLayoutParams();
                p.width = app.gethWidth();
                p.height = app.gethWidth();
                holder.header.setLayoutParams(p);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(plans.get(position).getTitle());
            holder.teachname.setText(plans.get(position).getTeaname());
            // Content is stored Base64-encoded, so it is decoded before display.
            holder.content.setText(new String(Base64.decode(plans.get(position)
                    .getContent().getBytes(), Base64.DEFAULT)));
            // Keeps only the text before the last space, so a "datepart timepart" value shows just
            // its first part.
            holder.lasttime.setText(plans.get(position).getLasttime().substring(0, plans.get(position).getLasttime().lastIndexOf(" ")));
            imageLoader.displayImage(plans.get(position).getImageurl(), holder.header, options);
            return convertView;

        }

        private class ViewHolder {
            TextView title;// 标题
            TextView content;// 描述内容
            TextView teachname;
            TextView lasttime;
            ImageView header;
        }
    }

    /**
     * Builds the centred footer row, which holds a single text view that starts hidden with the
     * loading text.
     */
    private LinearLayout setfooterView() {
        LinearLayout layout = new LinearLayout(this);
        android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        // -----------------textview----------------------------------
        footerTextView = new TextView(this);
        footerTextView.setText("加载中...");
        footerTextView.setVisibility(View.GONE);
        int padding = dp2px(10);
        footerTextView.setPadding(padding, padding, padding, padding);
        footerTextView.setTextSize(16);
        layout.addView(footerTextView);
        return layout;
    }

    /**
     * Converts dp to pixels for the current display; on a screen with density 2.0, dp2px(10)
     * returns 20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    boolean isBottom;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling has stopped and the last row is visible.
        if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && isBottom) {
            footerTextView.setVisibility(View.VISIBLE);
            startload(LOADMORE);
        }

    }

    private boolean isFullScreen() {
        int allItemHeight = 0;
        for (int i = 0; i < teachPlanListView.getChildCount(); i++) {
            allItemHeight = allItemHeight
                    + (teachPlanListView.getChildAt(i).getHeight());
        }

        if (allItemHeight >= teachPlanListView.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. With firstVisibleItem 5, visibleItemCount 9 and
        // total 14, 5 + 9 = 14, so the list is at the bottom.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // 底部提示行不对应任何教学内容
        if (position > plans.size() - 1) {
            return false;
        }

        // Asks for confirmation first; only the positive button sends the delete request.
        new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要删除这条教学内容吗？")
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.
                                OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                .setPositiveButton(R.string.ok,
                        new DialogInterface.
                                OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePark(position);
                                dialog.dismiss();
                            }
                        }).create().show();
        return true;
    }

    /**
     * Posts the id of the row at position for server-side deletion; the list changes only through
     * the reload that follows a success.
     */
    public void deletePark(int position) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", plans.get(position).getId());
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils hu = new HttpUtils();
        String pathe = "http://app.example/LBBService.asmx/DelJXContent";
        hu.send(HttpMethod.POST, pathe, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(TeachPlanActivity.this, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // Skips past the second ">" and reads up to the next "<". For an XML
                        // declaration followed by <string ...>1</string>, flag is "1".
                        result = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
                        String flag = result.substring(0, result.indexOf("<"));
                        // "1" reloads page 1 through REFRESH, and "0" shows a failure toast. Any
                        // other value gives no feedback.
                        if (flag.equals("1")) {
                            Toast.makeText(TeachPlanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            startload(REFRESH);
                        } else if (flag.equals("0")) {
                            Toast.makeText(TeachPlanActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
