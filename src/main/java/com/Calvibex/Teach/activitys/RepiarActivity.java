/*
 * Shows the signed-in user's repair requests ("Repiar" entries) in a pull-to-refresh list, fetched
 * over HTTP and cached in a per-user xUtils database. onCreate first fills the list from the cache
 * through getFromDb, then init posts the comid, uid and synnum parameters. The init callback
 * parses the reply, replaces the shared repiar list, saves it, and posts a mode code to mHandler,
 * which rebinds or notifies the list on the UI thread. MyAdapter renders each entry, and
 * setContent chooses between a single thumbnail and an image grid from the entry's pipe-separated
 * image URLs.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.OnGetUrlResultListener;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.Repiar;
import com.Calvibex.Teach.RepiarEntry;
import com.Calvibex.Teach.adapter.GridImageAdapter;
import com.Calvibex.Teach.customer.HeightFixGridView;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.entrys.Diary;
import com.Calvibex.Teach.entrys.MyTask;
import com.Calvibex.Teach.uploadpic.Bimp;
import com.Calvibex.Teach.utils.Base64Util;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the OnGetUrlResultListener, so onGetListener receives image URLs for
 * display.
 */
public class RepiarActivity extends Activity implements OnGetUrlResultListener {
    /**
     * The pull-to-refresh container; mHandler calls refreshComplete on it to end the spinner after
     * a refresh or a failure.
     */
    public PtrClassicFrameLayout ptrFrame;
    private ListView listview_repiar;
    private ImageView repiar_in;
    private MyAdapter adapter;
    /**
     * The list backing MyAdapter, shared by the adapter, setContent and the network callback; it
     * is cleared and refilled in place, never replaced after onCreate.
     */
    private List<Repiar> repiar;
    private CalviBexApp app;
    private DbUtils dbUtils;
    private RepiarEntry mRepiarEntry;
    private ProgressBar progressBar1;
    /**
     * Message codes for mHandler; the CMODE values double as the mode argument of init, which is
     * echoed back as msg.what on success.
     */
    protected static final int LOADFAILURE = 9;
    public static final int CHECKNET = 5;
    public static final int CMODE_FIRST = 6;
    public static final int CMODE_REFRESH = 7;
    public static final int CMODE_LOADMORE = 8;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Runs on the main thread, so the view changes that follow a network reply happen here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMODE_FIRST:
                    listview_repiar.setAdapter(adapter);

                    break;

                case CMODE_REFRESH:

                    // Stops the pull-down header before the adapter is rebound with the refreshed
                    // data.
                    ptrFrame.refreshComplete();
                    listview_repiar.setAdapter(adapter);

                    break;
                case CMODE_LOADMORE:
                    adapter.notifyDataSetChanged();

                    break;
                case CHECKNET:
                    Toast.makeText(RepiarActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case LOADFAILURE:
                    Toast.makeText(RepiarActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    // A failed pull-to-refresh would otherwise leave the header spinning.
                    ptrFrame.refreshComplete();
                    break;

                default:

                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repiar);
        imageLoader = ImageLoader.getInstance();
        // Placeholder, empty-URI and failure drawables for user avatars and images; RGB_565 uses
        // half the memory of ARGB_8888 per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default) // resource
                                                           // or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or
                                                           // drawable
                .showImageOnFail(R.drawable.ic_empty) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        listview_repiar = (ListView) findViewById(R.id.listview_repiar);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        // The list stays hidden behind the progress bar until the first request succeeds or fails.
        listview_repiar.setVisibility(View.INVISIBLE);
        progressBar1.setVisibility(View.VISIBLE);
        ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.refreshtextframelayout);
        // Lets the pull header store and show its last-update time keyed to this activity.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        repiar_in = (ImageView) findViewById(R.id.repiar_in);

        adapter = new MyAdapter(this);
        app = (CalviBexApp) getApplication();
        // The cache database is stored under the app files directory in a folder named by the
        // user's uid.
        dbUtils = DbUtils.create(getApplicationContext(), getFilesDir() + "/" + app.getUid(), "lbb");
        // When the application already holds a database handle, that shared handle is used for
        // every later query and save.
        if (app.db == null) {
            dbUtils = app.createDbUtil();
        } else
            dbUtils = app.db;
        // The cached rows give an immediate list before the network reply arrives.
        mRepiarEntry = getFromDb();

        repiar = mRepiarEntry.getRepiar();
        // getFromDb leaves the entry's list unset when nothing is found, so an empty list is
        // substituted and the adapter and callback can call clear and addAll safely.
        if (repiar == null) {
            repiar = new ArrayList<Repiar>();
        }
        if (repiar.size() != 0)
            listview_repiar.setAdapter(adapter);
        // The first-load request; onResume then sends a refresh request as well, so both run when
        // the activity starts.
        init(CMODE_FIRST);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                init(CMODE_REFRESH);

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frameLayout,
                                             View content, View header) {
                // A refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frameLayout, content,
                        header);
            }
        });
        // Opens the form for submitting a new repair request.
        repiar_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RepiarActivity.this, RepiarSubmitActivity.class);
                startActivity(intent);
            }
        });
        listview_repiar.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // The list is re-fetched on every return to this screen, so a request submitted in
        // RepiarSubmitActivity shows up.
        init(CMODE_REFRESH);
        // Clears the shared Bimp.drr collection every time the activity resumes.
        Bimp.drr.clear();
        if (adapter == null) {
            adapter = new MyAdapter(this);
            listview_repiar.setAdapter(adapter);
        }
        super.onResume();
    }

    /**
     * Closes the screen with a slide-right exit animation.
     */
    public void back(View v) {
        stopActivity1();
    }

    private void stopActivity1() {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }

    /**
     * 初始化
     */
    public void init(final int mode) {
        // Sends one POST and handles the reply asynchronously; mode picks how the list is replaced
        // and which handler branch runs afterwards.
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("uid", app.getUid());
        // synnum is the company id and password joined by a pipe, for example "c1|pw".
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword()); // comid | 密码
        // The timeout value is in milliseconds, so 600000 is ten minutes.
        HttpUtils utils = new HttpUtils(600000);
        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/AppService.asmx/GetBaoXiu", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure the cached list is shown and the failure message ends any
                        // pull-to-refresh.
                        listview_repiar.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(LOADFAILURE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // The reply text wraps a JSON array inside an outer object.
                        String content1 = arg0.result;

                        // Keeps what is between the first "{" and the last "}": a reply such as
                        // x{"d":[{"a":1}]}y becomes "d":[{"a":1}].
                        String content = content1.substring(content1.indexOf("{") + 1,
                                content1.lastIndexOf("}"));

                        // Taking the text from the first "[" leaves [{"a":1}], the JSON array for
                        // Gson; a reply with no "[" is ignored.
                        if (content.indexOf("[") != -1) {
                            content = content.substring(content.indexOf("["));
                            // Only array text longer than nine characters is parsed, so an empty
                            // array "[]" leaves the current list untouched.
                            if (content.length() > 9) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<Repiar>>() {
                                }.getType();
                                ArrayList<Repiar> blist = gson.fromJson(content,
                                        listType);
                                // Stamping each row with the current uid lets getFromDb find it
                                // later in the shared table.
                                for (Repiar bx : blist) {
                                    bx.setUid(app.getUid());
                                }
                                // First load and refresh both replace the whole list; any other
                                // mode parses the data but leaves the list as it was.
                                switch (mode) {
                                    case CMODE_FIRST:
                                        repiar.clear();
                                        repiar.addAll(blist);

                                        break;
                                    case CMODE_REFRESH:
                                        repiar.clear();
                                        repiar.addAll(blist);

                                        break;
                                    default:
                                        break;

                                }
                                // The merged list is written to the cache; a database error is
                                // only logged and the screen still updates.
                                try {
                                    dbUtils.saveAll(repiar);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        listview_repiar.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.GONE);
                        // Posts the original mode, so CMODE_FIRST rebinds, CMODE_REFRESH also ends
                        // the pull and CMODE_LOADMORE only notifies.
                        mHandler.sendEmptyMessage(mode);
                    }
                });


    }

    /**
     * Deletes the current user's Diary and BBSComment rows.
     */
    protected void deleteFromDb() {
        try {
            dbUtils.delete(Diary.class, WhereBuilder.b("uid", "=", app.getUid()));
            dbUtils.delete(BBSComment.class, WhereBuilder.b("uid", "=", app.getUid()));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the Repiar table if needed, saves the entry's rows, then creates the BBSComment
     * table; any DbException is dropped silently.
     */
    protected void saveIntoDb(final RepiarEntry entry) {
        final List<Repiar> data = entry.getRepiar();
        try {
            dbUtils.createTableIfNotExist(Repiar.class);
            dbUtils.saveAll(data);

            dbUtils.createTableIfNotExist(BBSComment.class);
        } catch (DbException e) {

        }
    }

    /**
     * Reads straight from the activity's repiar list, so the list must change only on the main
     * thread before mHandler triggers a redraw.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Reports zero when the list is null.
            return RepiarActivity.this.repiar != null ? RepiarActivity.this.repiar.size() : 0;

        }

        @Override
        public Object getItem(int position) {

            return repiar.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row id is just the position, so ids change when the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup group) {
            ViewHolder holder;
            // Inflated rows keep their ViewHolder as the tag, so recycled rows skip the
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_repiar, null);
                holder.userheader = (ImageView) convertView
                        .findViewById(R.id.userheader);
                holder.username = (TextView) convertView
                        .findViewById(R.id.username);
                holder.repiartitle = (TextView) convertView
                        .findViewById(R.id.repiartitle);
                holder.jiejue = (ImageView) convertView
                        .findViewById(R.id.jiejue);
                holder.repiar_content = (TextView) convertView
                        .findViewById(R.id.repiar_content);
                holder.image_gridview = (HeightFixGridView) convertView
                        .findViewById(R.id.image_gridview);
                holder.tijiao_time = (TextView) convertView
                        .findViewById(R.id.tijiao_time);
                holder.finish_time = (TextView) convertView
                        .findViewById(R.id.finish_time);
                holder.tixing = (ImageView) convertView
                        .findViewById(R.id.tixing);

                holder.single_image = (ImageView) convertView.findViewById(R.id.single_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is re-bound on each call, because a recycled row still shows its
            // previous entry.
            Repiar mRepiar = repiar.get(position);
            holder.username.setText(mRepiar.getBxuname());
            holder.repiartitle.setText(mRepiar.getTitle() + mRepiar.getXinghao());
            holder.repiar_content.setText(mRepiar.getBxintro());
            // Only the text before the first space is shown, so a submit time written as "A B"
            // displays "A"; the finish time is trimmed the same way.
            String[] temp = mRepiar.getBxtime().split(" ");
            holder.tijiao_time.setText(temp[0]);
            String temp12[] = mRepiar.getWgtime().split(" ");
            holder.finish_time.setText(temp12[0]);
            holder.tixing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Toast.makeText(RepiarActivity.this, "此功能暂未开放！", Toast.LENGTH_SHORT)
                            .show();
                }
            });
            // The exact progress string "已报修，等待解决" selects the unfinished icon; any other value
            // shows the finished icon.
            if (mRepiar.getJindu().equals("已报修，等待解决"))
                holder.jiejue.setImageResource(R.drawable.unfinish);
            else
                holder.jiejue.setImageResource(R.drawable.finish);


            // Decoded once here and captured by the click listener below; the decoded text holds
            // image URLs separated by "|".
            final String url = Base64Util
                    .decodeBase64Img(mRepiar.getImgurl());

            holder.single_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The full-screen viewer receives every URL and opens at the first one.
                    String[] photoUrl = url.split("\\|");
                    Intent intent = new Intent(RepiarActivity.this,
                            ShowImageActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
                            "photoUrl", photoUrl).putExtra("index", 0);
                    startActivity(intent);
                    RepiarActivity.this.overridePendingTransition(R.anim.zoomin, 0);
                }
            });

            // Loads the submitter's avatar through the shared loader with the placeholder options.
            imageLoader.displayImage(mRepiar.getImageurl(), holder.userheader, options);
            // Decides per row whether the single thumbnail or the grid is shown.
            setContent(holder.image_gridview, holder.single_image, position);

            return convertView;
        }


        /**
         * Caches the child views of one inflated row.
         */
        class ViewHolder {
            ImageView userheader;
            TextView username;
            TextView repiartitle;
            ImageView jiejue;
            TextView repiar_content;
            HeightFixGridView image_gridview;
            TextView tijiao_time;
            TextView finish_time;
            ImageView tixing;
            ImageView single_image;
        }
    }

    /**
     * Splits the entry's decoded image field on "|": "a.jpg" gives one URL and the single-image
     * path, "a.jpg|b.jpg" gives two and the grid.
     */
    void setContent(GridView gridview_img, ImageView single_image, int position) {
        String[] url = Base64Util
                .decodeBase64Img(repiar.get(position).getImgurl()).split("\\|");
        // An empty decoded string still splits into one element, so it takes the single-image
        // path.
        if (url.length == 1) {

            single_image.setVisibility(View.VISIBLE);
            gridview_img.setVisibility(View.GONE);
            // The thumbnail URL, built with doslurl, is loaded by MyTask together with the full
            // URL.
            String slurl = doslurl(url[0]);
            MyTask myTask = new MyTask(this, single_image, url[0], slurl);
            myTask.execute(slurl);
        } else {
            // A new GridImageAdapter is built for every bind, so a recycled grid never keeps the
            // previous entry's images.
            gridview_img.setVisibility(View.VISIBLE);
            single_image.setVisibility(View.GONE);
            GridImageAdapter adapter = new GridImageAdapter(this, url, null, imageLoader, this, true);
            gridview_img.setAdapter(adapter);
        }

    }

    /**
     * 从数据库获取数据
     */
    protected RepiarEntry getFromDb() {
        // An entry with no list is returned when the query fails or finds nothing, which onCreate
        // handles.
        RepiarEntry entry = new RepiarEntry();
        try {

            // Selects only rows stamped with the current user's uid.
            List<Repiar> data = dbUtils.findAll(Selector.from(Repiar.class).where(
                    WhereBuilder.b("uid", "=", app.getUid()).and("uid", "=", app.getUid())));
            if (data != null)
                entry.setRepiar(data);
        } catch (DbException e) {
            e.printStackTrace();

        }


        return entry;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 按返回键跳转到主界面
        // Back goes to TableActivity instead of finishing, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(RepiarActivity.this, TableActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onGetListener(Boolean result, ImageView imageview, String imageurl) {
        // Shows the given URL in the given view with this screen's display options; the result
        // flag is not checked.
        imageLoader.displayImage(imageurl, imageview, options);

    }

    private String doslurl(String dourl) {
        // Builds a thumbnail URL by prefixing the last path segment with "sl": "h/p/a.jpg" becomes
        // "h/p/sla.jpg".
        String[] newurl = dourl.split("/");

        // replaceAll changes every occurrence of the segment's text and reads it as a regular
        // expression.
        return dourl.replaceAll(newurl[newurl.length - 1], "sl" + newurl[newurl.length - 1]);

    }
}
