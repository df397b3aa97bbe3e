/*
 * Loads up to 100 comments for the item whose id arrives as the "typeid" intent extra and shows
 * them in a list. onCreate shows a progress dialog and calls setComments, which posts the request
 * and, on success, parses the reply into childHappyPLs and sends a message to mHandler. On a
 * PINGLUN message the handler closes the dialog and attaches MyAdapter, which reads childHappyPLs
 * directly by position. A failed request or a reply without "{" only closes the dialog, so the
 * list stays empty.
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.ChildHappyPL;
import com.Calvibex.Teach.utils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingLunListActivity extends BaseActivity {
    /**
     * Message code that mHandler treats as "comments parsed, show the list".
     */
    protected static final int PINGLUN = 7;
    /**
     * 评论的lisetview
     */
    private ListView pinglunlv;
    private CalviBexApp app;
    private MyAdapter adapter = new MyAdapter();
    /**
     * Filled from the "typeid" extra and sent to the service as the "infoid" parameter.
     */
    private String typeid = "";
    /**
     * Written by onSuccess and read by MyAdapter, so both must see the same list instance.
     */
    private List<ChildHappyPL> childHappyPLs = new ArrayList<ChildHappyPL>();
    /**
     * Built in a field initializer during activity construction, so it runs on the main thread,
     * where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PINGLUN:
                    dismissProgressDialog();
                    // Attaching the adapter here rather than in onCreate means the first draw
                    // already sees the parsed comments.
                    pinglunlv.setAdapter(adapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_lun_list);
        app = (CalviBexApp) getApplication();
        pinglunlv = (ListView) findViewById(R.id.pinglunlv);
        typeid = getIntent().getStringExtra("typeid");
        showProgressDialog(R.string.loading);
        setComments();
    }

    private void setComments() {
        RequestParams localRequestParams = new RequestParams();
        localRequestParams.addBodyParameter("infoid", typeid);
        // Asks for page 1 with 100 entries, so at most the first 100 comments are requested.
        localRequestParams.addBodyParameter("num", "100");
        localRequestParams.addBodyParameter("page", "1");
        // Sends the app's company id and password joined by "|" as one value.
        localRequestParams.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://app2016.service.example/LBBService.asmx/GetBabyCommentInfoByInfoid0323", localRequestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException paramHttpException, String paramString) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Replies with no "{" are taken to carry no comment objects.
                if (responseInfo.result.contains("{")) {
                    String result = responseInfo.result;
                    // Keeps the text from the first "[" through the first "]"; for
                    // "<x>[{..}]lbbnum:12<y>" with "[" at 3 and "]" at 8 this is substring(3, 9),
                    // the JSON array.
                    result = result.substring(result.indexOf("["), result.indexOf("]") + 1);
                    // Takes what follows "lbbnum:" up to the next "<"; in the example above
                    // sStrings[0] is "12".
                    String[] sStrings = responseInfo.result.split("lbbnum:")[1].split("<");
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        // Clearing first stops a repeated load from appending duplicates.
                        childHappyPLs.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The inner catch skips only a malformed element, so the remaining
                            // comments are still added.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ChildHappyPL childHappyPL = new ChildHappyPL();
                                // optString gives an empty string for a missing key instead of
                                // throwing.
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
                        android.os.Message message = new android.os.Message();
                        Bundle bundle = new Bundle();
                        // Integer.parseInt throws NumberFormatException if the text after
                        // "lbbnum:" is not a plain integer.
                        bundle.putInt("position", Integer.parseInt(sStrings[0]));
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        message.what = PINGLUN;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    private class MyAdapter extends BaseAdapter {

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
            // Inflates and caches the child views only when no recycled row is passed in; recycled
            // rows reuse the ViewHolder stored in their tag.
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
            // Every comment row hides the image view; ll_pinglun is looked up but not changed
            // here.
            holder.happy_iv.setVisibility(View.GONE);
            holder.happy_name.setText(childHappyPLs.get(position).getCommentuname());
            // Comment content is stored Base64-encoded, so it is decoded first and then rendered
            // as HTML markup.
            holder.happy_tv.setText(Html.fromHtml((Base64Util.decodeBase64(childHappyPLs.get(position).getContent()))));
            return convertView;
        }

        class ViewHolder {
            TextView happy_tv, happy_name;
            ImageView happy_iv;
            LinearLayout ll_pinglun;
        }
    }
}
