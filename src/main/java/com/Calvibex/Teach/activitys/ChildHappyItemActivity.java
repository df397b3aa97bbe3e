/*
 * Shows the detail page for one child activity post (ChildHappy) passed in through the Intent, and
 * lets the user read and post comments on it. onCreate reads the post and calls initviews.
 * initviews builds a ListView whose header holds the title and whose footer holds the author,
 * likes, type tags, a nested comment list and the comment input; it then calls setdate to fill
 * them, which starts the first comment load. Comments come from a POST request parsed in
 * setComments and reach the UI through mHandler. A successful sendReply posts SENDPINGLUNSUCCESS,
 * which clears the input and reloads the comments.
 */
package com.Calvibex.Teach.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.GrapeGridview;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.ChildHappy;
import com.Calvibex.Teach.entrys.ChildHappyPL;
import com.Calvibex.Teach.utils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孩子动态详情页面
 */
public class ChildHappyItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that sendReply posts after the server accepts a comment; mHandler then resets
     * the input and reloads the list.
     */
    protected static final int SENDPINGLUNSUCCESS = 8;
    public static final int CMODE_FIRST = 6;

    /**
     * Shared Universal Image Loader instance; it is used with options for the author avatar, the
     * post images and the circle heads.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ListView happyitem_lv;
    private Button childhappyback;
    /**
     * Each adapter reads its rows from fields of this activity (circlehead, childHappy,
     * childHappyPLs), so a row count changes only when those fields change.
     */
    private MyAdapter adapter = new MyAdapter();
    private MyListAdapter listadapter = new MyListAdapter();
    private MyListAdapterPingLun pinglunlistadapter = new MyListAdapterPingLun();
    private GrapeGridview happycontent_gv;
    /**
     * Holds four identical entries added in initviews; only its size matters, because it sets how
     * many rows MyAdapter reports.
     */
    private List<String> circlehead = new ArrayList<>();
    private TextView happycontent_send;
    private EditText happycontent_et;
    private CalviBexApp app;
    private ChildHappy childHappy;
    /**
     * Comment rows from the latest setComments response; cleared and refilled on each successful
     * load, then read by MyListAdapterPingLun.
     */
    private List<ChildHappyPL> childHappyPLs = new ArrayList<>();
    private TextView itemtitle;
    private TextView tv_like;
    private TextView tv_pinglun;
    private ListView lv;
    private CircleImageView dynamic_portrite;
    private TextView childhappytv;
    protected static final int PINGLUN = 7;
    protected static final int LOADFAILURE = 9;
    private LinearLayout happybottom;
    private LinearLayout happybottomtwo;
    private LinearLayout happybottomthree;
    /**
     * Runs on the thread that created the activity, so the network callbacks hand UI updates to
     * it; PINGLUN carries the server's total comment count in the "position" int of the message
     * Bundle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PINGLUN:
                    // The label shows the server's total count, not the number of loaded rows, so
                    // it can be larger than the ten rows requested.
                    tv_pinglun.setText(msg.getData().getInt("position") + "人评论");
                    lv.setAdapter(pinglunlistadapter);
                    // lv sits inside the footer of happyitem_lv, so its height is set by hand to
                    // fit every row; otherwise it would show only part of the list.
                    setListViewHeight(lv);
                    break;
                case SENDPINGLUNSUCCESS:
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    happycontent_et.setText("");
                    setListViewPos(0);
                    setComments();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_happy_newitem);
        // Stays null if the extra is missing; setdate then fills nothing, and no comment request
        // is sent.
        childHappy = (ChildHappy) getIntent().getSerializableExtra("childhappy");
        // app must be set before initviews, because initviews calls setdate, which calls
        // setComments, and setComments reads comid and password from app.
        app = (CalviBexApp) getApplication();
        initviews();
        happycontent_gv.setSelector(R.drawable.gridviewselect);
    }

    private void setListViewPos(int pos) {
        // smoothScrollToPosition exists only from API 8 (FROYO) on; older devices jump to the row
        // with setSelection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            lv.smoothScrollToPosition(pos);
        } else {
            lv.setSelection(pos);
        }
    }

    private void setdate() {
        if (childHappy != null) {
            itemtitle.setText(childHappy.getTitle());
            happyitem_lv.setAdapter(listadapter);
            childhappytv.setText(childHappy.getUname());
            imageLoader.displayImage(childHappy.getImageurl(), dynamic_portrite, options);
            tv_like.setText(childHappy.getZan() + "人喜欢,");
            // Tags are comma-separated. Indexes 0–3 go to the first row, 4–7 to the second and 8
            // and up to the third. Empty tokens are skipped but still use up an index, so "a,,b"
            // puts both "a" and "b" in the first row.
            String[] typetextview = childHappy.getType().split(",");
            // Clearing the three rows first lets setdate run again without adding the tags twice.
            happybottom.removeAllViews();
            happybottomtwo.removeAllViews();
            happybottomthree.removeAllViews();
            for (int i = 0; i < typetextview.length; i++) {
                if (!typetextview[i].isEmpty()) {
                    // The second and third rows are shown based on the total token count, empty
                    // ones included, not on how many tags were actually added.
                    if(typetextview.length>4){
                        happybottomtwo.setVisibility(View.VISIBLE);
                    }
                    if(typetextview.length>8){
                        happybottomthree.setVisibility(View.VISIBLE);
                    }
                    TextView typetext = new TextView(ChildHappyItemActivity.this);
                    typetext.setTextSize(16);
                    typetext.setBackgroundColor(Color.parseColor("#41A7A7"));
                    typetext.setTextColor(Color.WHITE);
                    typetext.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    typetext.setLayoutParams(params);
                    typetext.setPadding(20, 10, 20, 10);
                    if (i < 4) {
                        typetext.setText(typetextview[i]);
                        happybottom.addView(typetext);
                    } else if (i < 8) {
                        typetext.setText(typetextview[i]);
                        happybottomtwo.addView(typetext);
                    } else {
                        typetext.setText(typetextview[i]);
                        happybottomthree.addView(typetext);
                    }
                }
            }
            // Loads the comments only when a post is present; setComments reads childHappy's id.
            setComments();
        }
    }

    /**
     * Must run after setContentView, since it looks up views in the inflated layout. The header
     * and footer views are inflated separately and found through their own findViewById, not the
     * activity's.
     */
    private void initviews() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        happyitem_lv = (ListView) findViewById(R.id.happyitem_lv);
        childhappyback = (Button) findViewById(R.id.childhappyback);
        View v = View.inflate(this, R.layout.child_happy_head, null);
        itemtitle = (TextView) v.findViewById(R.id.itemtitle);
        // The header and footer are added before setdate sets the adapter, so the header and
        // footer sit around the image rows of listadapter.
        happyitem_lv.addHeaderView(v);
        View f = View.inflate(this, R.layout.child_happy_foot, null);
        happycontent_gv = (GrapeGridview) f.findViewById(R.id.happycontent_gv);
        dynamic_portrite = (CircleImageView) f.findViewById(R.id.dynamic_portrite);
        childhappytv = (TextView) f.findViewById(R.id.childhappytv);
        happycontent_send = (TextView) f.findViewById(R.id.happycontent_send);
        happycontent_et = (EditText) f.findViewById(R.id.happycontent_et);
        tv_like = (TextView) f.findViewById(R.id.tv_like);
        tv_pinglun = (TextView) f.findViewById(R.id.tv_pinglun);
        happybottom = (LinearLayout) f.findViewById(R.id.happybottom);
        happybottomtwo = (LinearLayout) f.findViewById(R.id.happybottomtwo);
        happybottomthree = (LinearLayout) f.findViewById(R.id.happybottomthree);
        lv = (ListView) f.findViewById(R.id.lv);
        // The whole comment section, including lv, scrolls as the last item of happyitem_lv.
        happyitem_lv.addFooterView(f);
        childhappyback.setOnClickListener(this);
        happycontent_send.setOnClickListener(this);
        for (int i = 0; i < 4; i++) {
            circlehead.add("范德萨");
        }
        setdate();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 9 is the tenth row, which MyListAdapterPingLun turns into a "see more
                // comments" entry; tapping it opens PingLunListActivity with the post id under
                // "typeid". Other rows do nothing.
                if (position == 9) {
                    Intent intent = new Intent(ChildHappyItemActivity.this, PingLunListActivity.class);
                    intent.putExtra("typeid", childHappy.getId());
                    ChildHappyItemActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.childhappyback:
                stopActivity();
                break;
            case R.id.happycontent_send:
                // Concatenating with "" turns the Editable into a String. Only a fully empty input
                // is rejected; whitespace-only text is still sent.
                String et = "" + happycontent_et.getText();
                if (et.equals("")) {
                    Toast.makeText(ChildHappyItemActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendReply(et);
                // The dialog is opened right after the request starts; sendReply's callbacks
                // dismiss it on both failure and success.
                showProgressDialog(R.string.loading);
            default:
                break;
        }
    }

    @Override
    public void stopActivity() {
        // Returns result code 5 with no data to the caller before closing, then plays the
        // slide-out animation.
        ChildHappyItemActivity.this.setResult(5, null);
        finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }

    /**
     * 设置ListView的高度
     *
     * @param listView
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Each row is measured with unspecified size (measure(0, 0)) and the heights are summed.
        // Dividers are added between rows: three rows of 50px with a 2px divider give 150 + 2×2 =
        // 154.
        if (listAdapter != null) {

            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }

    }

    /**
     * 评论发送
     *
     * @param et
     */
    private void sendReply(String et) {
        // The post is sent as form fields. commenttime is the device's local time formatted as
        // yyyy-MM-dd HH:mm:ss. synnum joins comid and the password with "|", the same way
        // setComments does.
        String url = "http://app.school-service.example/LBBService.asmx/SaveBabyCommentInfo2";
        RequestParams localRequestParams = new RequestParams();
        localRequestParams.addBodyParameter("comid", app.getComid());
        localRequestParams.addBodyParameter("infoid", childHappy.getId());
        localRequestParams.addBodyParameter("infotype", "TeacherLe");
        localRequestParams.addBodyParameter("babyid", childHappy.getUid());
        localRequestParams.addBodyParameter("content", et);
        localRequestParams.addBodyParameter("commenttime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        localRequestParams.addBodyParameter("commentuid", app.getUid());
        localRequestParams.addBodyParameter("commentuname", app.getUname());
        localRequestParams.addBodyParameter("commentutype", app.getUserflag() + "");
        localRequestParams.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, localRequestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String response = responseInfo.result;
                // Takes the text after the second '>' up to the next '<'. For a body "<a><b>1</b>"
                // the code is "1". A code of "0" means the comment failed; any other value counts
                // as success.
                String afterTag = response.substring(response.indexOf(">", response.indexOf(">") + 1) + 1);
                String code = afterTag.substring(0, afterTag.indexOf("<"));
                if (code.equals("0")) {
                    Toast.makeText(ChildHappyItemActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Sent through the handler so the input reset and comment reload happen in
                    // handleMessage.
                    mHandler.sendEmptyMessage(SENDPINGLUNSUCCESS);
                }
            }
        });
    }

    /**
     * 加载评论信息
     */
    private void setComments() {
        // Asks for page 1 with 10 comments per page, so at most ten rows are expected, which
        // matches the special handling of row 9.
        String url = "http://app.school-service.example/LBBService.asmx/GetBabyCommentInfoByInfoid0323";
        RequestParams localRequestParams = new RequestParams();
        localRequestParams.addBodyParameter("infoid", childHappy.getId());
        localRequestParams.addBodyParameter("num", "10");
        localRequestParams.addBodyParameter("page", "1");
        localRequestParams.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, localRequestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A response with no '{' is treated as having no comments. A toast is shown and
                // the progress dialog is closed.
                if (responseInfo.result.contains("{")) {
                    String response = responseInfo.result;
                    // The JSON array is cut out from the first '[' to the first ']' inclusive.
                    String jsonText = response.substring(response.indexOf("["), response.indexOf("]") + 1);
                    // The total count is the text after "lbbnum:" up to the next '<'. For
                    // "...lbbnum:12<..." it gives "12", which parseInt turns into the label count.
                    String lbbnumstring = responseInfo.result.split("lbbnum:")[1].split("<")[0];
                    String[] lbbnum = lbbnumstring.split("<");
                    try {
                        JSONArray jsonArray = new JSONArray(jsonText);
                        childHappyPLs.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // A bad element is logged and skipped, so the other comments still
                                // load.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ChildHappyPL childHappyPL = new ChildHappyPL();
                                childHappyPL.setId(jsonObject.optString("id"));
                                childHappyPL.setContent(jsonObject.optString("content"));
                                childHappyPL.setCommentuid(jsonObject.optString("commentuid"));
                                childHappyPL.setCommentuname(jsonObject.optString("commentuname"));
                                childHappyPL.setCommentutype(jsonObject.optString("commentutype"));
                                childHappyPL.setCommenttime(jsonObject.optString("commenttime"));
                                childHappyPLs.add(childHappyPL);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Message message = new Message();
                        Bundle date = new Bundle();
                        date.putInt("position", Integer.parseInt(lbbnum[0]));
                        message.setData(date);
                        mHandler.sendMessage(message);
                        message.what = PINGLUN;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(ChildHappyItemActivity.this, "暂无评论", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            }
        });

    }

    /**
     * Rows come from childHappyPLs. The image view is always hidden, and only the commenter's name
     * and text are shown.
     */
    private class MyListAdapterPingLun extends BaseAdapter {

        class ViewHolder {
            TextView happy_tv;
            ImageView happy_iv;
            LinearLayout ll_pinglun;
            TextView happy_name;
        }

        @Override
        public int getCount() {
            return childHappyPLs.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.happy_listview_item, null);
                holder.happy_tv = (TextView) convertView.findViewById(R.id.happy_tv);
                holder.happy_iv = (ImageView) convertView.findViewById(R.id.happy_iv);
                holder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);
                holder.happy_name = (TextView) convertView.findViewById(R.id.happy_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.happy_iv.setVisibility(View.GONE);
            // The tenth row shows a "see more comments" prompt instead of its comment, which
            // matches the click handling set in initviews.
            if (position == 9) {
                holder.happy_tv.setText("点击查看更多评论");
            } else {
                holder.happy_name.setText(childHappyPLs.get(position).getCommentuname());
                // Comment content is Base64-decoded, then rendered as HTML so markup in the text
                // is shown formatted.
                holder.happy_tv.setText(Html.fromHtml(Base64Util.decodeBase64((childHappyPLs.get(position).getContent()))));
            }
            return convertView;
        }
    }

    /**
     * Shows one row per image URL of the post. The comment section of each row is hidden, and only
     * the image view is filled.
     */
    private class MyListAdapter extends BaseAdapter {
        class ViewHolder {

            TextView happy_tv;
            ImageView happy_iv;
            LinearLayout ll_pinglun;
            TextView happy_name;
        }

        @Override
        public int getCount() {
            // Removing "amp;" turns "&amp;" into "&", then the string is split on '|'. For example
            // "u1?a=1&amp;b=2|u2" gives two rows. getView repeats the same split so that the
            // indexes line up.
            return childHappy.getImgurl().replaceAll("amp;", "").split("\\|").length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.happy_listview_item, null);
                holder.happy_tv = (TextView) convertView.findViewById(R.id.happy_tv);
                holder.happy_iv = (ImageView) convertView.findViewById(R.id.happy_iv);
                holder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);
                holder.happy_name = (TextView) convertView.findViewById(R.id.happy_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ll_pinglun.setVisibility(View.GONE);
            String[] happyimage = childHappy.getImgurl().replaceAll("amp;", "").split("\\|");
            imageLoader.displayImage(happyimage[position], holder.happy_iv, options);
            return convertView;
        }
    }

    /**
     * Every row loads the same fixed image URL, so the row count from circlehead is the only thing
     * that varies.
     */
    private class MyAdapter extends BaseAdapter {
        class ViewHolder {
            CircleImageView title;
        }

        @Override
        public int getCount() {
            return circlehead.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.childhappy_content_circlehead, null);
                holder.title = (CircleImageView) convertView.findViewById(R.id.content_circlehead);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage("http://images.school-service.example/Kindergarten/5/201633/f8614b43-c4a2-4535-bc1f-59c43f3b6141.png",
                    holder.title, options);
            return convertView;
        }
    }

}
