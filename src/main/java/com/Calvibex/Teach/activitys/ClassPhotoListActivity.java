/*
 * Shows the photos of one class album in a grid, filled from cached database rows when any exist
 * and otherwise from a paged POST service. Each network result rewrites the album's cached rows,
 * rebuilds the parallel URL arrays through getUrl, and posts the load mode to the handler, which
 * rebinds or notifies the adapter on the main thread. A long press enters a selection mode shared
 * by the adapter, the delete button and the back key through deletemark, yinyingmark,
 * intentOrSelct and the nid map. Deleting sends the chosen nids to the service, and on success the
 * album is loaded again.
 */
package com.Calvibex.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.PullToRefreshView;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.PhotoDetail;
import com.Calvibex.Teach.uploadpic.BucketPicActivity;
import com.Calvibex.Teach.utils.FileUtils;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pull-to-refresh reloads from page 1, pull-up appends the next page, and grid taps either open
 * the gallery or select photos, depending on the mode.
 */
public class ClassPhotoListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private GridView photosG;
    private GridAdapter adapter;
    private static final String TAG = "ClassPhotoListActivity";
    private TextView title;
    private String titlename;
    private String photoid;
    private TextView tv_delete;
    /**
     * 1 while selection mode is on, 0 otherwise; getView shows the delete marks and wires the
     * selection clicks only when it is 1.
     */
    private int deletemark = 0;
    /**
     * Position that was long-pressed, auto-selected when its cell is next bound; -1 means none.
     */
    private int yinyingmark = -1;
    private CalviBexApp app;
    private List<PhotoDetail> photos;
    private DbUtils db;
    /**
     * True while selecting, which stops onItemClick from opening the gallery.
     */
    private boolean intentOrSelct;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * picUrl, picNetSlUrl and picNetUrl are rebuilt by getUrl from photos and are read by index,
     * so they must be rebuilt after every change to photos.
     */
    private String picUrl[];
    private String[] picNetSlUrl;
    private String[] picNetUrl;
    private static final int LOAD = 1;
    private static final int LOADMORE = 2;
    private static final int REFRESH = 3;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Page number last requested; LOAD and REFRESH reset it to 1 and LOADMORE advances it before
     * the request.
     */
    private int page = 1;
    /**
     * Selected photos, keyed by adapter position with the photo's nid as value, so selecting one
     * cell twice stores it once.
     */
    private Map<Integer, String> nid = new HashMap<Integer, String>();
    /**
     * Quoted, comma-joined nids built only while a delete is being sent and emptied right after.
     */
    private String nidsString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dynamic_classphoto_photolist);
        CalviBexApp.where = 0;
        app = (CalviBexApp) getApplication();
        initView();
        app.addActivity(this);
        if (app.db == null) {
            app.createDbUtil();
        }
        db = app.db;
        // The album id is used both as the request parameter and as the cache key in the photoid
        // column.
        photoid = getIntent().getStringExtra("photoid");
        titlename = getIntent().getStringExtra("photoname");
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Cached rows for this album are read first; if the query throws, photos stays the empty
        // list made in initView, so the network path below is taken.
        try {
            photos = db.findAll(Selector.from(PhotoDetail.class).where("photoid", "=", photoid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (photos == null || photos.size() == 0) {
            photos = new ArrayList<PhotoDetail>();
            startAccessInternet(LOAD);
        } else {
            // Cached rows need their URL arrays before the grid binds, and the LOAD message sets
            // the adapter on the main thread.
            getUrl();
            handler.sendEmptyMessage(LOAD);
        }
        title.setText(titlename);
    }

    @Override
    protected void onResume() {
        // The adapter is made lazily here and kept across resumes, so every later setAdapter call
        // reuses the same instance.
        if (adapter == null) {
            adapter = new GridAdapter();
        }
        photosG.setAdapter(adapter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void back(View v) {
        stopActivity();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }

    @Override
    protected void initView() {
        imageLoader = ImageLoader.getInstance();
        // Placeholders cover loading, empty and failed URLs; RGB_565 decoding halves memory per
        // pixel compared with ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        photosG = (GridView) findViewById(R.id.classphoto_gridview);
        title = (TextView) findViewById(R.id.photow_title);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        photosG.setOnItemLongClickListener(this);
        photosG.setOnItemClickListener(this);
        photos = new ArrayList<PhotoDetail>();
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping delete with nothing selected only shows a toast and keeps selection mode
                // on.
                if (nid.size() == 0) {
                    Toast.makeText(ClassPhotoListActivity.this, "您还没有选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    // Selection mode is left before sending, and resetting the adapter rebinds
                    // every cell so the overlays hide.
                    yinyingmark = -1;
                    intentOrSelct = false;
                    tv_delete.setVisibility(View.GONE);
                    deletemark = 0;
                    photosG.setAdapter(adapter);
                    // Each selected nid is wrapped in single quotes and followed by a comma; for
                    // nids a and b this gives "'a','b',", and the substring below drops the final
                    // comma.
                    Set map_set = nid.entrySet();
                    Iterator iter = map_set.iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Object val = entry.getValue();
                        nidsString += "'" + val + "',";
                    }
                    showProgressDialog(R.string.delete);
                    deletePhoto(nidsString.substring(0, nidsString.length() - 1), nid);
                    // Emptied after the call is started so the next selection starts from nothing.
                    nid.clear();
                    nidsString = "";

                }
            }
        });
    }

    /**
     * 获取各种url
     */
    public void getUrl() {
        // All three arrays follow the order of photos, which is what lets getView index them by
        // grid position.
        FileUtils utils = new FileUtils(getApplicationContext());
        picNetUrl = utils.getPicNetUrl(photos);
        picNetSlUrl = utils.getPicNetSlUrl(photos);
        picUrl = utils.getPicUrl(photos);
    }

    private void startAccessInternet(final int model) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("photoid", photoid);
        // Fifteen photos are asked for per page.
        params.addBodyParameter("num", "15");
        if (model == LOAD) {
            page = 1;
        }
        if (model == REFRESH) {
            page = 1;
        }
        if (model == LOADMORE) {
            page++;
        }
        // The synnum parameter joins the company id and password with a vertical bar.
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://app2016.school.example/LBBService.asmx/GetClassPhotoByPhotoid0408", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // Only the part from the first '[' to the last ']' is parsed, so any
                        // wrapper text around the JSON array is ignored; a response with no '['
                        // goes to the else branch.
                        if (result.indexOf("[") != -1) {
                            String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<PhotoDetail>>() {
                            }.getType();
                            // A fresh load or refresh replaces the list and this album's cached
                            // rows, while LOADMORE keeps them and appends the new page.
                            if (model == LOAD || model == REFRESH) {
                                photos.clear();
                                try {
                                    db.delete(PhotoDetail.class, WhereBuilder.b("photoid", "=", photoid));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (model == LOADMORE) {
                            }
                            photos.addAll((ArrayList<PhotoDetail>) gson.fromJson(json, type));
                            // Arrays are rebuilt right after the list grows so their length
                            // matches photos before the handler rebinds.
                            getUrl();
                            try {
                                // Every item is stamped with the album id so the photoid query in
                                // onCreate finds it later; saveAll then stores the whole list,
                                // earlier pages included.
                                for (int i = 0; i < photos.size(); i++) {
                                    photos.get(i).setPhotoid(photoid);
                                }
                                db.saveAll(photos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no array in the reply, load and refresh show an empty album,
                            // whereas LOADMORE keeps what is already shown.
                            if (model != LOADMORE) {
                                photos.clear();
                            }
                            try {
                                // The cached rows are replaced with the list as it stands: empty
                                // after a load or refresh, the full list after LOADMORE.
                                db.delete(PhotoDetail.class, WhereBuilder.b("photoid", "=", photoid));
                                db.saveAll(photos);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(ClassPhotoListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        }
                        // The mode value is also the handler's message code, so LOAD and REFRESH
                        // rebind the adapter and LOADMORE only notifies it.
                        handler.sendEmptyMessage(model);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Undoing the increment makes the next pull-up ask for the same page
                        // again.
                        if (model == LOADMORE) {
                            page--;
                        }
                        Toast.makeText(getApplicationContext(), "加载失败,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps open the gallery only outside selection mode and only for a position inside the
        // list.
        if (intentOrSelct == false && position <= photos.size() - 1) {
            Intent intent = new Intent(this, ClassPhotogalleryActivity1.class);
            intent.putExtra("photos", (Serializable) photos);
            intent.putExtra("position", position);
            intent.putExtra("photoname", titlename);
            intent.putExtra("photosize", getIntent().getStringExtra("photosize"));
            if (photos != null) {
                // zid is taken from the teacher id of the tapped photo.
                intent.putExtra("zid", photos.get(position).getTeaid());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }
    }


    @Override
    public void send(View v) {
        // Opens the picker to upload into this album; a matching result code in onActivityResult
        // reloads the first page.
        Intent intent = new Intent(this, BucketPicActivity.class);
        intent.putExtra("where", "uploadphoto");
        intent.putExtra("title", this.titlename);
        intent.putExtra("photoAlubmId", this.photoid);
        startActivityForResult(intent, UPLOADPHOTOFROMABLUM);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is = false;
        // While the delete button is visible, back leaves selection mode and clears the chosen
        // photos instead of closing the screen, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && tv_delete.getVisibility() == View.VISIBLE) {
            yinyingmark = -1;
            intentOrSelct = false;
            tv_delete.setVisibility(View.GONE);
            deletemark = 0;
            nid.clear();
            photosG.setAdapter(adapter);
            is = true;
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the upload picker with its success code reloads the album; other
        // results are just passed to the superclass.
        if (requestCode == UPLOADPHOTOFROMABLUM && resultCode == UPLOADPHOTOFROMABLUM_RESULTCODE) {
            startAccessInternet(LOAD);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a one-second delay the next page is requested and the footer is closed at once;
        // the request is asynchronous, so the new rows appear later through the handler.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                startAccessInternet(LOADMORE);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same delay pattern as the footer, but REFRESH resets paging to page 1.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                startAccessInternet(REFRESH);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-pressed position is auto-selected by getView during the rebind that
        // notifyDataSetChanged triggers.
        this.yinyingmark = position;
        this.intentOrSelct = true;
        tv_delete.setVisibility(View.VISIBLE);
        this.deletemark = 1;
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void deletePhoto(final String nids, final Map<Integer, String> newNid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nid", nids);
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app2016.school.example/LBBService.asmx/DelClassPhoto", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        handler.sendEmptyMessage(333);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        //数据处理
                        String result = responseInfo.result;
                        System.out.println("======：" + result);
                        // The status is the text between the second '>' and the following '<'; for
                        // a reply such as an XML declaration followed by <string>1</string>, flag
                        // becomes "1".
                        result = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
                        String flag = result.substring(0, result.indexOf("<"));
                        // "1" maps to message 111 and "0" to message 0; any other flag sends
                        // nothing, so the progress dialog stays open.
                        if (flag.equals("1")) {
                            handler.sendEmptyMessage(111);
                        } else if (flag.equals("0")) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Runs on the main thread: codes 1 to 3 are the load modes, 333 a failed delete request, 0 a
     * delete refused by the service, 111 a delete that succeeded, and 12 a new selection count.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD:
                    photosG.setAdapter(adapter);
                    break;
                case LOADMORE:
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH:
                    photosG.setAdapter(adapter);
                    break;
                case 333:
                    dismissProgressDialog();
                    Toast.makeText(ClassPhotoListActivity.this, "删除失败请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    dismissProgressDialog();
                    Toast.makeText(ClassPhotoListActivity.this, "删除图片失败", Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                    dismissProgressDialog();
                    // After a delete the first page is fetched again, which also replaces the
                    // cached rows.
                    startAccessInternet(LOAD);
                    photosG.setAdapter(adapter);
                    Toast.makeText(ClassPhotoListActivity.this, "删除图片成功", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // The button label shows how many photos are selected, for example three
                    // entries in nid give a count of 3.
                    tv_delete.setText("删除(" + nid.size() + ")");
            }
        }
    };

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }


        @Override
        public int getItemViewType(int position) {
            // Every position gets view type 1, which is the only case getView inflates.
            if (position > photos.size() - 1) ;
            return 1;
        }

        @Override
        public int getCount() {
            return photos.size();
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
            ViewHolder holder = null;
            final int type = getItemViewType(position);
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 1:
                        convertView = View.inflate(getApplicationContext(), R.layout.layout_dynamic_classphoto_photo_item, null);
                        CalviBexApp app = (CalviBexApp) getApplication();
                        // Cells are square; with an integer gethWidth of 150, the side is 150*7/3
                        // - 30 = 350 - 30 = 320 pixels, using integer division.
                        AbsListView.LayoutParams param = new AbsListView.LayoutParams((app.gethWidth() * 7) / 3 - 30, (app.gethWidth() * 7) / 3 - 30);
                        convertView.setLayoutParams(param);
                        holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
                        holder.chooseing = (RelativeLayout) convertView.findViewById(R.id.chooseing);
                        holder.mark = (ImageView) convertView.findViewById(R.id.delete_mark);
                        holder.phototime = (TextView) convertView.findViewById(R.id.phototime);
                        convertView.setTag(holder);
                        break;
                }
            } else {
                if (convertView.getTag() != null) {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            // A time with a space in it, such as a date followed by a clock time, shows only the
            // part before the first space; with no space the label keeps whatever it showed
            // before.
            String[] s = photos.get(position).getLasttime().split(" ");
            if (s != null && s.length > 1) {
                holder.phototime.setText(s[0]);
            }
            try {
                // The thumbnail URL is used when present, otherwise the full picture; the length
                // check keeps positions past the last getUrl from indexing the arrays.
                if (holder.image != null && picNetUrl.length > position) {
                    if (picNetSlUrl[position] != null && !picNetSlUrl[position].isEmpty()) {
                        imageLoader.displayImage(picNetSlUrl[position], holder.image, options);
                    } else {
                        imageLoader.displayImage(picNetUrl[position], holder.image, options);
                    }

                }
            } catch (OutOfMemoryError e) {
            }

            if (deletemark == 1) {
                holder.mark.setVisibility(View.VISIBLE);
                final RelativeLayout chooseView = holder.chooseing;
                // Recycled cells would otherwise keep another position's overlay, so visibility is
                // set again from nid on every bind.
                chooseView.setVisibility(nid.containsKey(position) ? View.VISIBLE : View.GONE);
                // The long-pressed cell adds itself to nid when bound; because yinyingmark stays
                // set until cleared, later rebinds add it again, which the map absorbs.
                if (yinyingmark == position) {
                    chooseView.setVisibility(View.VISIBLE);
                    if (photos != null) {
                        nid.put(position, photos.get(position).getNid());
                    }
                    handler.sendEmptyMessage(12);
                }
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseView.setVisibility(View.VISIBLE);
                        if (photos != null) {
                            nid.put(position, photos.get(position).getNid());
                        }
                        handler.sendEmptyMessage(12);
                    }
                });
                // Tapping the overlay deselects the photo and clears yinyingmark so a rebind does
                // not select it again.
                chooseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yinyingmark = -1;
                        chooseView.setVisibility(View.GONE);
                        nid.remove(position);
                        handler.sendEmptyMessage(12);
                    }
                });
            }
            // Outside selection mode any overlay left on a recycled cell is hidden.
            if (deletemark == 0) {
                if (holder.chooseing.getVisibility() == View.VISIBLE) {
                    holder.chooseing.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches the four child views of a cell so a recycled view skips its findViewById lookups.
         */
        private class ViewHolder {
            ImageView image;
            ImageView mark;
            TextView phototime;
            RelativeLayout chooseing;
        }
    }

}
