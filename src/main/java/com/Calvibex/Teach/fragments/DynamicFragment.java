/*
 * Shows a feed of class diary posts with pull-to-refresh, paging, likes, comments, deletion and a
 * popup for starting new photo, text or video posts. The shared diarys list is filled first from
 * the local xUtils database, and the server is asked only when that cache is empty. After that,
 * startload fetches pages, merges them into diarys, rewrites the cache on worker threads and posts
 * its mode code to mHandler, which finishes the UI work. The inner adapter draws each diary as an
 * always-expanded group whose children are up to three comments plus a more row. listposition,
 * currentPage, isscroll and isBottom tie the reply box, the network callbacks and the scroll
 * paging together.
 */
package com.Calvibex.Teach.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Bean;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.BabyIndexItem;
import com.Calvibex.Teach.activitys.MeInformation;
import com.Calvibex.Teach.activitys.PersonalActivity;
import com.Calvibex.Teach.activitys.PlayVideoActivity;
import com.Calvibex.Teach.activitys.RuleActivity;
import com.Calvibex.Teach.activitys.ShowImageActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.activitys.VideoRecorderActivity;
import com.Calvibex.Teach.adapter.GridImageAdapter;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.customer.CustomDialog;
import com.Calvibex.Teach.customer.HeightFixGridView;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.entrys.Diary;
import com.Calvibex.Teach.entrys.DynamicEntry;
import com.Calvibex.Teach.entrys.Likepeople;
import com.Calvibex.Teach.sendspeech.PublishedActivity;
import com.Calvibex.Teach.uploadpic.Bimp;
import com.Calvibex.Teach.utils.Base64Util;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.Calvibex.Teach.utils.Timeutil;
import com.Calvibex.Teach.utils.ToastUtil;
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
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the list's OnScrollListener to drive load-more paging, while the AnimatorListener
 * methods at the end have empty bodies. The host must be a TableActivity, because several methods
 * cast getActivity() to it and would throw a ClassCastException under any other host.
 */
public class DynamicFragment extends Fragment implements OnScrollListener, AnimatorListener {
    private ExpandableListView pulldynamic;//动态列表
    public Button topmenubt, btnSend;
    public PtrClassicFrameLayout ptrFrame;//刷新控件
    public LinearLayout mLayoutEdit;
    /**
     * A touch layer shown together with the comment bar. Tapping it closes the bar and the
     * keyboard, and the tab bar comes back 500 ms later.
     */
    public View getEditClickView;
    private EditText editText;
    /**
     * db is set to app.db in onCreateView and is used by startload's cache writes and counts.
     * dbUtils is used by getFromDb, deleteFromDb and the like cache in the click listener.
     */
    private DbUtils db;
    private DisplayImageOptions options;

    /**
     * Message codes for mHandler. The CMODE_* codes, LOADFAILURE and CHECKNET share the same what
     * space with these, and so do the literal 100 and 103 handled in handleMessage, so every value
     * must stay distinct.
     */
    private static final int HIDETAB = 3;
    private static final int SENDSUCCESS = 2;
    private static final int DELETESUCCESS = 4;

    private CalviBexApp app;
    /**
     * Fetched from the system on the first long-press copy and reused afterwards.
     */
    private ClipboardManager mClipboard = null;
    private static final int DELETEFAIL = 1;//删除失败
    /**
     * Last page requested from the server. First load and refresh reset it to 1, load-more raises
     * it before sending, and a failed load-more lowers it again so the same page is retried.
     */
    private int currentPage = 1;
    private TextView footerTextView;
    private TextView tv_heartbinnum;
    private List<Diary> diarys;
    private PopupWindow popupWindow;
    private TextView uploadPhoto, dynamic_uploadvideo, sendSpeech;
    private View popView;
    private MyDynamicAdapter adapter;
    private View dynamic;
    /**
     * Gate that stops a second load-more while one is in flight. onScrollStateChanged clears it
     * when a load starts. startload sets it back only after a page with items arrives or the
     * request fails.
     */
    private boolean isscroll = true;
    private ImageLoader imageLoader;
    private CircleImageView portritedview;
    public static final String DeleteDynamic = "http://api.school.example/Service.asmx/DelContent";
    /**
     * Overwritten by the global layout listener that a reply tap registers. Read when computing
     * the scroll offset that lifts the tapped post above the keyboard.
     */
    private int mVisibleHeight = 560;//输入法弹出时的高度差，默认560
    private int screenHeight = 0;//屏幕的总高度，像素值
    /**
     * Natural heights of the comment bar and the top bar, measured once in initViews before the
     * first layout. Both are subtracted in the reply scroll offset.
     */
    private int pinglunheight = 0;
    private int topheight = 0;
    private DbUtils dbUtils;
    /**
     * Group index of the diary last targeted by a reply or delete tap. sendReply, its success
     * callback and the delete dialog read it later, so the tap must set it before those run.
     */
    private int listposition;
    public static final String GetBabyZan = "http://api.school.example/Service.asmx/GetBabyZan1";
    public static final String InserBabyZan = "http://api.school.example/Service.asmx/InserBabyZan0804";//点赞接口
    public static final String DelBabyZan = "http://api.school.example/Service.asmx/DelBabyZan1";//取消赞
    protected static final int LOADFAILURE = 9;
    /**
     * Holds the BabyID of the diary last opened or liked.
     */
    private String zid;
    private RelativeLayout tabtop;

    private DynamicEntry mDynamicContent;
    private String mBeanCount;//心豆个数
    public static final int CHECKNET = 5;//加载失败
    public static final int CMODE_FIRST = 6;//第一次加载
    public static final int CMODE_REFRESH = 7;//刷新
    public static final int CMODE_LOADMORE = 8;//加载更多
    /**
     * Registered in onCreateView and unregistered in onDetach. The broadcast starts the
     * pull-to-refresh animation, which runs the same CMODE_REFRESH path as a manual pull.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("dynamicneedpublish")) {
                ptrFrame.autoRefresh(true);
            }

        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The handler is handed to the hosting TableActivity here and through gethandler below.
        TableActivity activity = (TableActivity) getActivity();
        activity.dhandler(mHandler);

        app = (CalviBexApp) getActivity().getApplication();
        //保证dbUtils不为空
        dbUtils = DbUtils.create(getActivity().getApplicationContext(), getActivity().getFilesDir() + "/" + app.getUid(), "lbb");
        // dbUtils ends up as app.db, or as the value app.createDbUtil() returns when app.db is not
        // yet set. getFromDb on the next line needs it assigned.
        if (app.db == null) {
            dbUtils = app.createDbUtil();
        } else {
            dbUtils = app.db;
        }

        // A null result from getFromDb (it returns null on a DbException), or a null teacher list,
        // falls through to an empty list. diarys is therefore never null from here on, which the
        // adapter relies on.
        mDynamicContent = getFromDb();
        diarys = mDynamicContent != null ? mDynamicContent.getTeacher() : null;

        if (diarys == null) {
            diarys = new ArrayList<>();
        }

        if (app.db == null) {
            app.createDbUtil();
        }
        db = app.db;
        // Makes sure the Diary table exists before any cache count or save. A failure is only
        // logged.
        try {
            db.createTableIfNotExist(Diary.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        dynamic = inflater.inflate(R.layout.layout_dynamic, container, false);

        TableActivity activity1 = (TableActivity) getActivity();
        activity.gethandler(mHandler);

        // Must run before the header code below. It creates imageLoader, options, pulldynamic and
        // the adapter, all of which the following lines use.
        initViews();
        addListener1();

        IntentFilter dynamicpresh = new IntentFilter();
        dynamicpresh.addAction("dynamicneedpublish");
        // Stays registered for the fragment's whole attachment and is released in onDetach.
        getActivity().registerReceiver(receiver, dynamicpresh);

        // This header row sits above the diary groups and takes flat position 0 of the list, so
        // every group's flat position is shifted by one.
        View v = View.inflate(getActivity(), R.layout.top_headlayout, null);
        portritedview = (CircleImageView) v.findViewById(R.id.top_portrait);
        TextView name = (TextView) v.findViewById(R.id.top_name);
        tv_heartbinnum = (TextView) v.findViewById(R.id.tv_heartbinnum);
        ImageView view = (ImageView) v.findViewById(R.id.image_get);

        ImageView view1 = (ImageView) v.findViewById(R.id.image_rule);
        ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
        // The header background is decoded at RGB_565 through readBitMap to keep its bitmap small.
        Bitmap bm = readBitMap(getActivity(), R.drawable.attendancebg);
        imageView1.setImageBitmap(bm);

        //规则说明
        LinearLayout linear_rule = (LinearLayout) v.findViewById(R.id.linear_rule);


        // The class name and user name are joined by two spaces.
        name.setText(app.getClassname()+"  "+app.getUname());
        pulldynamic.addHeaderView(v);


        // Fetches the bean count shown in tv_heartbinnum. onResume repeats this call.
        getDou();


        // Forces the header avatar to a 90 dp square, converted to pixels by DisplayUtil.dip2px
        // with the display density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portritedview
                .getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        params.width = DisplayUtil.dip2px(90.0F,
                displayMetrics.density);
        params.height = DisplayUtil.dip2px(90.0F,
                displayMetrics.density);
        portritedview.setLayoutParams(params);
        imageLoader.displayImage(app.getImageUrl(), portritedview, options);
        // Tapping the header avatar opens MeInformation with a slide-in transition.
        portritedview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MeInformation
                        .class));
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
            }
        });
        linear_rule.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RuleActivity.class);
                startActivity(intent);
            }
        });

        return dynamic;
    }

    /**
     * The popup is created with width and height -2, which is WRAP_CONTENT, and with focusable
     * false. It closes only through the explicit dismiss calls in this class.
     */
    private void initPopView() {
        popView = View.inflate(getActivity().getApplication(),
                R.layout.poplayout, null);

        popupWindow = new PopupWindow(popView, -2, -2, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    @Override
    public void onResume() {
        //获取豆个数
        getDou();
        // Bimp.drr is cleared every time the fragment resumes.
        Bimp.drr.clear();

        // Reloads the avatar on every resume, so a changed image URL appears when the user
        // returns.
        imageLoader.displayImage(app.getImageUrl(), portritedview, options);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    CalviBexApp.ispop = false;
                }
            }
        }

    }

    private void initViews() {
        editText = (EditText) dynamic.findViewById(R.id.et_comment);
        btnSend = (Button) dynamic.findViewById(R.id.btn_send);
        topmenubt = (Button) dynamic.findViewById(R.id.topmenubt);
        mLayoutEdit = (LinearLayout) dynamic
                .findViewById(R.id.layout_edit);
        getEditClickView = dynamic.findViewById(R.id.view_get_edit_click);
        tabtop = (RelativeLayout) dynamic.findViewById(R.id.tabtop);

        initPopView();
        uploadPhoto = (TextView) popView.findViewById(R.id.dynamic_uploadphoto);
        dynamic_uploadvideo = (TextView) popView.findViewById(R.id.dynamic_uploadvideo);
        sendSpeech = (TextView) popView.findViewById(R.id.dynamic_sendspeech);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Full display height in pixels. The reply scroll offset starts from this value.
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Measuring with zero UNSPECIFIED specs makes each view report its natural size, so
        // heights are known before the first layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mLayoutEdit.measure(w, h);
        tabtop.measure(w, h);
        pinglunheight = mLayoutEdit.getMeasuredHeight();
        topheight = tabtop.getMeasuredHeight();

        // The back key while typing closes the comment bar and keyboard. The tab bar is restored
        // 500 ms later through the HIDETAB message.
        editText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mLayoutEdit.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    getEditClickView.setVisibility(View.GONE);
                    mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
                }
                // Returning false leaves the key event unconsumed, so normal back handling still
                // runs.
                return false;
            }
        });


        // Toggles the popup below the menu button, shifted by fixed pixel offsets. Every show and
        // dismiss updates CalviBexApp.ispop to keep it in step.
        topmenubt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!popupWindow.isShowing()) {
                    popupWindow.setAnimationStyle(R.style.popupWindow_dynamic);
                    popupWindow.showAsDropDown(topmenubt, -185, 35);
                    CalviBexApp.ispop = true;
                } else {
                    popupWindow.dismiss();
                    CalviBexApp.ispop = false;
                }
            }
        });
        // Each popup entry opens its composer with a "where" extra naming the post kind and a
        // distinct request code: 0 for photos, 1 for text, 3 for video. The popup is closed after
        // each entry.
        uploadPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent uintent = new Intent(getActivity(),
                        PublishedActivity.class);
                uintent.putExtra("where", "uploadpic");
                startActivityForResult(uintent, 0);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                popupWindow.dismiss();
                CalviBexApp.ispop = false;
            }
        });

        sendSpeech.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sintent = new Intent(getActivity(),
                        PublishedActivity.class);
                sintent.putExtra("where", "sendspech");
                startActivityForResult(sintent, 1);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                popupWindow.dismiss();
                CalviBexApp.ispop = false;
            }
        });
        dynamic_uploadvideo.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent mintent = new Intent(getActivity(), VideoRecorderActivity.class);
                mintent.putExtra("where", "uploadvideo");
                startActivityForResult(mintent, 3);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                CalviBexApp.ispop = false;
            }
        });

        // Memory and disk caching is on and bitmaps are RGB_565. The same loader and options serve
        // the header avatar and every adapter row.
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        pulldynamic = (ExpandableListView) dynamic.findViewById(R.id.dynamiclistview);
        pulldynamic.setOnScrollListener(this);//绑定滑动监听

        // The footer is added once. footerTextView then reports load-more progress, the end of
        // data, or a failure.
        View layout = setfooterView();//设置底部加载更多控件
        pulldynamic.addFooterView(layout);

        ptrFrame = (PtrClassicFrameLayout) dynamic.findViewById(R.id.refreshtextframelayout);
        // The adapter wraps this same diarys list. Later add, clear and set calls on diarys appear
        // once notifyDataSetChanged runs.
        adapter = new MyDynamicAdapter(app, diarys, pulldynamic, imageLoader, options);
        // With no cached diaries, no adapter is set yet, and startload(CMODE_FIRST) attaches it
        // when the first page arrives. The new thread only issues the asynchronous request.
        if (mDynamicContent == null || mDynamicContent.getTeacher() == null || mDynamicContent.getTeacher().size() == 0) {
            //如果没有数据加载网络数据
            new Thread() {
                public void run() {
                    startload(CMODE_FIRST);
                };
            }.start();

        } else {
            // With a cache the feed shows at once. The server is not queried until the user
            // refreshes or scrolls to the bottom.
            pulldynamic.setAdapter(adapter);
        }


        // A pull reloads page 1 in refresh mode and calls TableActivity.setvisibility().
        ptrFrame.setPtrHandler(new PtrHandler() {
            public void onRefreshBegin(PtrFrameLayout frame) {
                startload(CMODE_REFRESH);
                TableActivity activity = (TableActivity) getActivity();
                activity.setvisibility();
            }

            // Allows a pull only when the list content can be pulled down, using the library's
            // default check.
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this);
    }

    private void addListener1() {
        btnSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Whatever follows the first ':' must be non-empty. With no ':', indexOf gives -1
                // and the whole text is checked. For example, "Ann:" is rejected and "Ann:hi" is
                // sent.
                if (!(TextUtils.isEmpty(content) || TextUtils.isEmpty(content
                        .substring(content.indexOf(":") + 1)))) {
                    // Disabling the button blocks a second send. It is re-enabled on request
                    // failure or in the SENDSUCCESS branch.
                    btnSend.setEnabled(false);
                    sendReply();

                } else {
                    Toast.makeText(getActivity(), "发送内容不能为空", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        getEditClickView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mLayoutEdit.setVisibility(View.GONE);
                hideSoft(mLayoutEdit);
                getEditClickView.setVisibility(View.GONE);

                mHandler.sendEmptyMessageDelayed(HIDETAB, 500);

            }
        });
    }

    /**
     * Builds a local BBSComment that mirrors the posted fields so the feed can show it without
     * waiting for a reload. It targets diarys.get(listposition), which the reply tap set.
     */
    private void sendReply() {
        Toast.makeText(getActivity(), "评论发表中", Toast.LENGTH_SHORT).show();
        final BBSComment addComment = new BBSComment();
        // The time is formatted as yyyy-MM-dd HH:mm:ss, and the same string is sent as
        // commenttime.
        addComment.setCommenttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis())));
        addComment.setCommentuid(app.getUid());
        addComment.setCommentuname(app.getUname());
        addComment.setCommentutype(app.getUserflag() + "");
        // The local copy is trimmed, while the request body carries the text exactly as typed.
        addComment.setContent(editText.getText().toString().trim());

        addComment.setDynamiID(diarys.get(listposition).getID());
        RequestParams localRequestParams = new RequestParams();
        localRequestParams.addBodyParameter("comid", app.getComid());
        localRequestParams.addBodyParameter("infoid",
                diarys.get(listposition).getID());
        localRequestParams.addBodyParameter("infotype",
                diarys.get(listposition).getN_Type());
        localRequestParams.addBodyParameter("babyid",
                diarys.get(listposition).getBabyID());//该条动态的所有者
        localRequestParams.addBodyParameter("content",
                editText.getText().toString());
        localRequestParams.addBodyParameter("commenttime",
                addComment.getCommenttime());
        localRequestParams.addBodyParameter("commentuid", app.getUid());
        localRequestParams.addBodyParameter("commentuname", app.getUname());
        localRequestParams.addBodyParameter("commentutype", app.getUserflag() + "");
        // synnum joins comid and password with '|'. startload, delDynamic and getDou send the same
        // form.
        localRequestParams.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, "http://api.school.example/Service.asmx/SaveBabyCommentInfo2", localRequestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        btnSend.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The new comment goes to index 0, so it becomes the first of the three
                        // comments a group displays. The auto refresh then reloads page 1 from the
                        // server and replaces diarys.
                        ptrFrame.autoRefresh(true);
                        Diary diary = diarys.get(listposition);
                        List<BBSComment> commentList = diarys.get(
                                listposition).getPinglun();
                        commentList.add(0, addComment);
                        diary.setPinglun(commentList);
                        diarys.set(listposition, diary);
                        mHandler.sendEmptyMessage(SENDSUCCESS);
                    }
                });

    }

    private View setfooterView() {
        View layout = View.inflate(getActivity(), R.layout.footer_view, null);
        footerTextView = (TextView) layout.findViewById(R.id.footer_text);
        return layout;
    }

    /**
     * Posts the diary's nid. The result reaches the UI only through the DELETESUCCESS or
     * DELETEFAIL messages.
     */
    private void delDynamic(String nid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nid", nid);
        params.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, DeleteDynamic, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        btnSend.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // The flag is the text between the second '>' and the next '<'. For
                        // example, "<a><b>1</b>" gives s1 "1</b>" and the flag "1". Any flag other
                        // than "1" or "0" sends no message.
                        String s1 = result.substring(result.indexOf(">", result.indexOf(">")+1)+1);
                        String flag = s1.substring(0, s1.indexOf("<"));
                        if (flag.equals("1")) {
                            mHandler.sendEmptyMessage(DELETESUCCESS);
                        } else if (flag.equals("0")) {
                            mHandler.sendEmptyMessage(DELETEFAIL);
                        }
                    }

                });

    }

    // 赞孩子的接口
    private void Zan(final boolean iszan, final String id, final String zid,
                     final String uid, final String uname, final int position,
                     final View v, final int groupposition) {
        // iszan picks the insert or the delete endpoint. On success, diarys.get(groupposition) and
        // the tapped view v are updated, and v must be a TextView.
        String zanurl;

        if (iszan) {
            zanurl = InserBabyZan;
        } else {
            zanurl = DelBabyZan;
        }
        // The HttpUtils constructor argument sets a 10000 ms timeout, and cached responses for
        // this request expire after 5000 ms.
        HttpUtils utils = new HttpUtils(10000);
        utils.configCurrentHttpCacheExpiry(5000);
        RequestParams params1 = new RequestParams();
        params1.addBodyParameter("id", id);
        params1.addBodyParameter("zid", zid);
        params1.addBodyParameter("uid", uid);
        params1.addBodyParameter("uname", uname);
        params1.addBodyParameter("type", "1");
        params1.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
        utils.send(HttpMethod.POST, zanurl, params1, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showText(getActivity(),"失败了！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A like creates the zan list if it is absent, appends a Likepeople for the
                // current user and marks isZan "true". That value decides the next tap's
                // direction.
                if (iszan) {
                    ((TextView) v).setText("已赞");

                    if (diarys.get(groupposition).getZan() == null) {
                        diarys.get(groupposition).setZan(
                                new ArrayList<Likepeople>());
                    }
                    Likepeople l = new Likepeople(diarys.get(groupposition)
                            .getID(), uid, uname, uid);
                    l.setCurruid(app.getUid());
                    diarys.get(groupposition).getZan().add(l);
                    diarys.get(groupposition).setIsZan("true");
                } else {
                    ((TextView) v).setText("赞");
                    // An unlike removes entries whose uid matches the current user and marks isZan
                    // "false".
                    if (diarys.get(groupposition).getZan() != null) {
                        for (int i = 0; i < diarys.get(groupposition).getZan()
                                .size(); i++) {
                            if (diarys.get(groupposition).getZan().get(i)
                                    .getUid().equals(uid)) {
                                diarys.get(groupposition).getZan().remove(i);
                            }
                        }
                    }
                    diarys.get(groupposition).setIsZan("false");
                }

                // Redraws every group so the like names and counter match the changed list.
                adapter.notifyDataSetChanged();
            }

        });

    }

    //Handler 在界面刷新中的作用：用来更新子线程无法更新的界面
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built without a Looper, so it runs on the looper of the thread that
            // creates the fragment. Network callbacks and startload post their codes here for UI
            // work.
            switch (msg.what) {
                case DELETEFAIL:
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                // Resets the comment bar after a successful send, shows the tab bar after 500 ms
                // and re-enables the send button.
                case SENDSUCCESS:
                    editText.setText("");
                    mLayoutEdit.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    getEditClickView.setVisibility(View.GONE);
                    mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
                    Toast.makeText(getActivity()
                            .getApplication(), "评论成功",
                            Toast.LENGTH_SHORT).show();
                    btnSend.setEnabled(true);
                    break;
                // HIDETAB makes the activity's tab bar visible again.
                case HIDETAB:
                    ((TableActivity) getActivity()).mLayoutTab.setVisibility(View.VISIBLE);
                    break;
                // A successful delete does not edit diarys directly. The auto refresh reloads page
                // 1, which drops the deleted post.
                case DELETESUCCESS:
                    ptrFrame.autoRefresh(true);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();

                    break;
                case CHECKNET:
                    Toast.makeText(getActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                // Posted by startload when a first load or refresh fails. It also stops the
                // refresh spinner.
                case LOADFAILURE:
                    Toast.makeText(getActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    ptrFrame.refreshComplete();
                    break;
                // startload has already filled diarys and attached the adapter by now, so this
                // only notifies it.
                case CMODE_FIRST:
                    if (adapter == null) {
                        adapter = new MyDynamicAdapter(app, diarys, pulldynamic, imageLoader, options);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Code 100 starts a refresh as if the list had been pulled, and code 103 closes
                // the popup if it is showing.
                case 100:
                    ptrFrame.autoRefresh(true);
                    break;
                // Refresh completes here, which hides the pull header once the new list is shown.
                case CMODE_REFRESH:
                    ptrFrame.refreshComplete();
                    adapter.notifyDataSetChanged();
                    break;
                case CMODE_LOADMORE:
                    adapter.notifyDataSetChanged();
                    break;
                case 103:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        CalviBexApp.ispop = false;
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Each diary is a group and its comments are child rows. getGroup and getChild return null and
     * all ids are 0, so rows are always read from the fragment's diarys by position.
     */
    class MyDynamicAdapter extends BaseExpandableListAdapter {
        List<Diary> diarysList;
        Context context;
        ExpandableListView pulldynamic;
        DisplayImageOptions options;
        ImageLoader imageLoader;
        String uid;
        String uname;

        private CalviBexApp app;


        public MyDynamicAdapter(Context context, List<Diary> diaries,
                                ExpandableListView pulldynamic, ImageLoader imageLoader,
                                DisplayImageOptions options) {
            this.context = context;
            this.diarysList = diaries;
            this.pulldynamic = pulldynamic;
            this.options = options;
            this.imageLoader = imageLoader;
            // The constructor reads getActivity(), so the adapter can only be built while the
            // fragment is attached.
            app = (CalviBexApp) getActivity().getApplication();
            uid = app.getUid();
            uname = app.getUname();


            //保证dbUtils不为空

            if (app.db == null) {
                app.createDbUtil();
            }
            dbUtils = app.db;


        }

        @Override
        public int getGroupCount() {
            // The count comes from the fragment's diarys, the same list passed in at construction.
            return diarys.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Fewer than three comments show that many rows. Three or more show four rows: three
            // comments plus a more row at index 3. For example, 7 comments give 4 rows and 2
            // comments give 2.
            if (diarys != null && diarys.get(groupPosition).getPinglun() != null) {
                if (diarys.get(groupPosition).getPinglun().size() < 3) {
                    return diarys.get(groupPosition).getPinglun().size();
                } else if(diarys.get(groupPosition).getPinglun().size() >= 3){
                    return 4;
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Every group is expanded as it is bound, so comment rows are always visible without a
            // tap.
            pulldynamic.expandGroup(groupPosition);
            final ViewHolder holder;
            // A new group view has its views cached in a ViewHolder, its avatar sized to
            // app.gethWidth(), and a divider appended as its last child. Recycled views reuse the
            // holder and the divider.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.layout_dynamic_group, null);
                holder = new ViewHolder();
                holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.unclass = (TextView) convertView.findViewById(R.id.dynamic_unclass);
                holder.name = (TextView) convertView
                        .findViewById(R.id.dynamic_un);
                holder.content = (TextView) convertView
                        .findViewById(R.id.dynamic_content);
                holder.more = (TextView) convertView.findViewById(R.id.more);
                holder.photoTitle = (TextView) convertView
                        .findViewById(R.id.photo_title);
                holder.date = (TextView) convertView
                        .findViewById(R.id.dynamic_time);
                holder.delete = (TextView) convertView
                        .findViewById(R.id.dynamic_delete);
                holder.header = (CircleImageView) convertView
                        .findViewById(R.id.dynamic_portrite);
                holder.replay = (ImageButton) convertView
                        .findViewById(R.id.dynamic_reply);
                holder.video_title = (ImageView) convertView.findViewById(R.id.video_title);
                holder.like = (TextView) convertView.findViewById(R.id.dynamic_like);
                holder.likepeople = (TextView) convertView
                        .findViewById(R.id.dynamic_like_people);
                holder.likeLayout = (LinearLayout) convertView.findViewById(
                        R.id.dynamic_like_people_layout);
                holder.single_image_video = (RelativeLayout) convertView.findViewById(R.id.single_image_video);
                holder.likePeopleNum = (TextView) convertView.findViewById(R.id.dynamic_like_people_num);//点赞计数
                holder.image = (HeightFixGridView) convertView
                        .findViewById(R.id.dynamic_content_image);
                holder.singleImage = (ImageView) convertView.findViewById(R.id.single_image);

                android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.header
                        .getLayoutParams();
                params.width = app.gethWidth();
                params.height = app.gethWidth();

                holder.header.setLayoutParams(params);
                convertView.setTag(holder);
                //分割线
                View horizontal_view = View.inflate(getActivity(), R.layout.item_horizontal_view, null);
                ((LinearLayout) convertView).addView(horizontal_view);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //回复
            if (holder.replay!=null) {
                // Listeners are created anew on every bind so they carry this group's position and
                // not that of the view's previous diary.
                holder.replay.setOnClickListener(new DynamicClickListener(
                        groupPosition));
            }

            //删除
            if (diarys.get(groupPosition).getBabyID().equals(app.getUid())) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
            }

            holder.delete
                    .setOnClickListener(new DynamicClickListener(groupPosition));

            holder.content.setOnClickListener(new DynamicClickListener(
                    groupPosition));
            holder.date.setOnClickListener(new DynamicClickListener(
                    groupPosition));
            holder.name.setOnClickListener(new DynamicClickListener(
                    groupPosition));

            holder.header.setOnClickListener(new DynamicClickListener(
                    groupPosition));

            holder.layoutContent.setOnClickListener(new DynamicClickListener(
                    groupPosition));

            // Final copy of the holder for use inside the anonymous listeners below.
            final ViewHolder holder1 = holder;
            //复制
            holder.content.setOnLongClickListener(new OnLongClickListener() {


                public boolean onLongClick(View v) {

                    if (mClipboard == null) {
                        mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    ClipData clip = ClipData.newPlainText("simple text", holder1.content.getText());
                    mClipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "已复制到剪切板", Toast.LENGTH_SHORT)
                            .show();

                    return false;
                }
            });


            holder.photoTitle.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mClipboard == null) {
                        mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    ClipData clip = ClipData.newPlainText("simple text", holder1.photoTitle.getText());
                    mClipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "已复制到剪切板", Toast.LENGTH_SHORT)
                            .show();

                    return false;

                }
            });


            // On a diary's first bind, isZan is null and is worked out by matching uid against the
            // zan list, then stored as "true" or "false". Later binds read the stored value. The
            // like click relies on it already being set.
            holder.like.setText("赞");
            if (diarys.get(groupPosition).getIsZan() == null) {
                if (diarys.get(groupPosition).getZan() != null) {
                    for (int i = 0; i < diarys.get(groupPosition).getZan()
                            .size(); i++) {
                        if (uid.equals(diarys.get(groupPosition).getZan().get(i).getUid())) {
                            holder.like.setText("已赞");
                            diarys.get(groupPosition).setIsZan("true");

                        }
                    }
                    if (diarys.get(groupPosition).getIsZan()==null) {
                        diarys.get(groupPosition).setIsZan("false");
                    }
                } else {
                    diarys.get(groupPosition).setIsZan("false");
                }
            } else {
                if (diarys != null) {
                    holder.like.setText(diarys.get(groupPosition).getIsZan()
                            .equals("true") ? "已赞" : "赞");
                }
            }
            holder.like.setOnClickListener(new DynamicClickListener(
                    groupPosition));


            // Passes the diary's zan list, which may be null, to fill the liker names and the
            // counter.
            setlikepeople(holder.likepeople, holder.likeLayout, holder.likePeopleNum, diarys.get(
                    groupPosition).getZan());
            // Text and drawables are cleared first because a recycled view may still hold the
            // previous diary's content.
            holder.content.setText("");
            holder.content.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null, null);
            setContent(holder.single_image_video, holder.video_title, holder.photoTitle,
                    holder.content, holder.image, holder.singleImage, holder.more,groupPosition);
            // Decoded once here. Image taps split it on '|' into gallery URLs, while video taps
            // decode the content again as the player path.
            final String url = Base64Util.decodeBase64Img(diarys
                    .get(groupPosition).getContent());
            holder.singleImage
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The visible play button marks a video post. Any other post opens the
                            // image viewer.
                            if (holder1.video_title.getVisibility() == View.VISIBLE) {
                                // 播放视频
                                Intent intent = new Intent(getActivity(),
                                        PlayVideoActivity.class);
                                intent.putExtra(
                                        "VIDEO_PATH",
                                        Base64Util.decodeBase64Img(diarys
                                                .get(groupPosition)
                                                .getContent()));
                                startActivity(intent);
                            } else {
                                // The viewer gets every URL of the post and starts at index 0.
                                String[] imageUrls = url.split("\\|");
                                getActivity().startActivity(
                                        new Intent(getActivity(),
                                                ShowImageActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .putExtra("photoUrl", imageUrls)
                                                .putExtra("index", 0));
                                getActivity().overridePendingTransition(R.anim.zoomin, 0);

                            }
                        }
                    });
            //时间
            String newday = diarys.get(groupPosition).getWdate();
            // The raw Wdate string is formatted by Timeutil.parseTime.
            holder.date.setText(Timeutil.parseTime(newday));
            // Cleared before the asynchronous load so a recycled avatar does not show while the
            // new one loads.
            holder.header.setImageBitmap(null);

            TextPaint tp = holder.name.getPaint();
            tp.setFakeBoldText(true);
            holder.name.setText(diarys.get(groupPosition).getUname());

            // The class name is wrapped in parentheses only when present. Otherwise the label is
            // blanked so no earlier value remains.
            if (diarys.get(groupPosition).getClassname() != null && !diarys.get(groupPosition).getClassname().isEmpty()) {
                holder.unclass.setText("(" + diarys.get(groupPosition).getClassname() + ")");
            } else {
                holder.unclass.setText("");
            }

            imageLoader.displayImage(diarys.get(groupPosition).getImageurl(),
                    holder.header, options);
            // The last child of a group view is the divider. It is hidden when the group has
            // comment rows, because getChildView then draws the divider under the last row.
            LinearLayout parentView = (LinearLayout) convertView;
            if (getChildrenCount(groupPosition) != 0) {
                parentView.getChildAt(parentView.getChildCount() - 1).setVisibility(View.GONE);

            } else {
                parentView.getChildAt(parentView.getChildCount() - 1).setVisibility(View.VISIBLE);

            }
            return convertView;
        }

        //设置喜欢的人
        void setlikepeople(TextView likepeople, LinearLayout likelayout, TextView likepeopleNum, List<Likepeople> zan) {
            // Lists liker names in likepeople and the count in likepeopleNum. A null list hides
            // the names.
            likepeople.setText("");
            if (zan != null) {
                likepeople.setVisibility(View.VISIBLE);
                // More than five likes show the first six names and then the total. For example, 8
                // likes give six comma-separated names followed by the total 8 and the feelgood
                // string.
                if (zan.size() > 5) {
                    for (int i = 0; i < 6; i++) {
                        if (i < 5) {
                            likepeople.append(zan.get(i)
                                    .getUname() + ", ");
                        } else {
                            likepeople.append(zan.get(i)
                                    .getUname());
                        }
                    }
                    likepeople.append("等" + zan.size()
                            + "人"+getActivity().getResources().getString(R.string.feelgood));
                } else {
                    // Five or fewer likes list every name, with commas between them and none after
                    // the last. For example, 3 likes give "a, b, c".
                    for (int j = 0; j < zan.size(); j++) {

                        if (j < zan.size() - 1) {
                            likepeople.append(zan.get(j)
                                    .getUname() + ", ");
                        } else {
                            likepeople
                                    .append(zan.get(j).getUname());
                        }
                    }
                }
                // The badge background depends on the count: above 9 uses nzannum, and 9 or fewer
                // uses nzannum1. For example, 12 likes use nzannum.
                if (zan.size() > 9){
                    likepeopleNum.setBackgroundResource(R.drawable.nzannum);
                }
                if (zan.size() <= 9){
                    likepeopleNum.setBackgroundResource(R.drawable.nzannum1);
                }
                likepeopleNum.setText(zan.size() + "");//点赞计数器
            } else {
                likepeople
                        .setVisibility(View.GONE);
            }
            // The like layout shows only when some name text was written. A non-null empty list
            // leaves the text blank and hides it.
            if (likepeople.getText() != null
                    && !likepeople.getText().toString().trim()
                    .equals("")) {
                likelayout.setVisibility(View.VISIBLE);
            } else {
                likelayout.setVisibility(View.GONE);
            }
        }

        //设置分享内容，可能是图片，视频
        void setContent(RelativeLayout imagevideo, ImageView playVideo, TextView photoTitle, TextView content, HeightFixGridView image, ImageView singleImage, final TextView more, int groupPosition) {

            // Chooses the layout by N_Type: "BabyPhoto" shows a title with one image or a grid,
            // "BabyVideo" shows a title with a cover and play button, and any other type shows
            // decoded plain text.
            if (diarys.get(groupPosition).getN_Type().equals("BabyPhoto")) {
                photoTitle.setVisibility(View.VISIBLE);
                // An empty title falls back to a default caption for photo posts.
                if (!"".equals(diarys.get(groupPosition).getTitle())) {
                    photoTitle.setText(diarys.get(groupPosition).getTitle().toString());
                } else {
                    photoTitle.setText("发表图片");
                }
                // Content decodes to image URLs separated by '|'. Slurl, when present, decodes to
                // the matching thumbnail URLs.
                String url = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent());
                String slUrl = "";
                String[] imageUrls = url.split("\\|");
                String[] slUrls = null;
                if (diarys.get(groupPosition).getSlurl()!= null && !diarys.get(groupPosition).getSlurl().isEmpty()) {
                    slUrl = Base64Util.decodeBase64Img(diarys.get(groupPosition).getSlurl());
                    slUrls = slUrl.split("\\|");
                }

                //图片只有1张
                if (imageUrls.length == 1) {
                    imagevideo.setVisibility(View.VISIBLE);
                    playVideo.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    if (slUrl != null && !slUrl.isEmpty()) {
                        imageLoader.displayImage(slUrl, singleImage, options);
                    } else {
                        imageLoader.displayImage(imageUrls[0], singleImage, options);
                    }

                } else {
                    // Two or more images use a grid whose adapter gets both the full and the
                    // thumbnail arrays.
                    image.setVisibility(View.VISIBLE);
                    imagevideo.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    playVideo.setVisibility(View.GONE);
                    GridImageAdapter adapter = new GridImageAdapter(getActivity(), imageUrls, slUrls, imageLoader, getActivity(), true);
                    image.setAdapter(adapter);
                }
                // The line count is known only after layout, so the check is posted. The more
                // toggle shows at 6 or more title lines.
                photoTitle.post(new Runnable() {

                    @Override
                    public void run() {
                        if (photoTitle.getLineCount() >= 6) {
                            more.setVisibility(View.VISIBLE);
                        } else {
                            more.setVisibility(View.GONE);
                        }

                    }
                });

                //点击更多文本变换
                more.setOnClickListener(new OnClickListener() {

                    // The label text holds the state: the expanded state allows 30 lines and the
                    // collapsed state allows 6.
                    @Override
                    public void onClick(View v) {
                        if (more.getText().toString().equals("全文")) {
                            ((TextView) v).setText("收起");
                            photoTitle.setMaxLines(30);

                        } else {
                            ((TextView) v).setText("全文");
                            photoTitle.setMaxLines(6);
                        }

                    }
                });

            } else if (diarys.get(groupPosition).getN_Type().equals("BabyVideo")) {//视频
                photoTitle.setVisibility(View.VISIBLE);
                if (!"".equals(diarys.get(groupPosition).getTitle())) {
                    photoTitle.setText(diarys.get(groupPosition).getTitle().toString());
                } else {
                    photoTitle.setText("发表视频");
                }
                // The first '|' part of the decoded content is used as the cover image. Taps on
                // the cover play the decoded content.
                String[] imageUrls = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()).split("\\|");
                imagevideo.setVisibility(View.VISIBLE);
                playVideo.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                imageLoader.displayImage(imageUrls[0],
                        singleImage, options);
                more.setVisibility(View.GONE);
            } else {
                // Other types decode the content with decodeBase64, not decodeBase64Img, and trim
                // it before display.
                content.setVisibility(View.VISIBLE);
                photoTitle.setVisibility(View.GONE);
                playVideo.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                imagevideo.setVisibility(View.GONE);
                String newContent = Base64Util.decodeBase64(diarys
                        .get(groupPosition).getContent()).trim();

                content.setText(newContent);
                content.post(new Runnable() {

                    @Override
                    public void run() {
                        // Text posts show the more toggle only above 6 lines after layout.
                        if (content.getLineCount() > 6) {
                            more.setVisibility(View.VISIBLE);
                        } else {
                            more.setVisibility(View.GONE);
                        }

                    }
                });
                more.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (more.getText().toString().equals("全文")) {
                            ((TextView) v).setText("收起");
                            content.setMaxLines(30);

                        } else {
                            ((TextView) v).setText("全文");
                            content.setMaxLines(6);
                        }

                    }
                });
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // convertView is ignored and each row is inflated fresh. This is why the divider added
            // below never stacks up on a reused view.
            View view = View.inflate(
                    getActivity(),
                    R.layout.layout_dynamic_child,
                    null
            );
            CircleImageView hideportritedview = (CircleImageView) view
                    .findViewById(R.id.dynamicc_portrite);

            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) hideportritedview
                    .getLayoutParams();
            // The comment portrait width matches the group avatar width from app.gethWidth().
            params.width = app.gethWidth();
            hideportritedview.setLayoutParams(params);
            final TextView textView = (TextView) view
                    .findViewById(R.id.dynamic_replay_content);
            // Rows 0 to 2 show the commenter name in colour, then " : " and the decoded comment.
            // Row 3 exists only for groups with three or more comments and becomes the more link.
            if (childPosition != (3)) {
                //设置评论文字颜色
                SpannableString name = new SpannableString(diarys.get(groupPosition).
                        getPinglun().get(childPosition).getCommentuname());
                ForegroundColorSpan ncolor = new ForegroundColorSpan(Color.parseColor("#03a9f4"));//评论者名字的文字颜色
                name.setSpan(ncolor, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(name);
                String baseStr = diarys.get(groupPosition).getPinglun().get(childPosition).getContent();
                baseStr = Base64Util.decodeBase64(baseStr);
                SpannableString comment = new SpannableString(" : " + baseStr);
                ForegroundColorSpan ccolor = new ForegroundColorSpan(Color.BLACK);//评论内容的文字颜色
                comment.setSpan(ccolor, 0, comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(comment);
            } else {
                textView.setText("更多");
                textView.setTextColor(getActivity().getResources().getColor(R.color.colorblue));
                textView.setGravity(Gravity.RIGHT);

            }


            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the more row acts on a tap. Comment rows have the listener but their
                    // text never matches.
                    if ("更多".equals(textView.getText().toString().trim())) {
                        Intent intentc = new Intent(
                                getActivity(),
                                BabyIndexItem.class);
                        intentc.putExtra("diary", diarys.get(groupPosition));
                        intentc.putExtra("zid", diarys.get(groupPosition).getBabyID());
                        intentc.putParcelableArrayListExtra(
                                "zan",
                                (ArrayList<? extends Parcelable>) diarys.get(groupPosition).getZan());
                        intentc.putExtra("whattodo", "to_view_comments");
                        intentc.putExtra("image", diarys.get(groupPosition).getImageurl());
                        // This starts the activity from the Activity with request 1, so the result
                        // goes to the activity's onActivityResult and not the fragment's. The cast
                        // requires getZan() to be an ArrayList.
                        getActivity().startActivityForResult(
                                intentc, 1);
                        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                    }
                }
            });
            //最后一个分割线
            if (getChildrenCount(groupPosition) == childPosition + 1) {
                View horizontal_view = View.inflate(getActivity(), R.layout.item_horizontal_view, null);
                ((LinearLayout) view).addView(horizontal_view);
            }
            return view;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * One listener type serves every tappable view of a group and dispatches on the view id.
         * groupposition is fixed when the row is bound.
         */
        class DynamicClickListener implements View.OnClickListener {
            int groupposition;
            int childposition;

            public DynamicClickListener(int pos) {
                groupposition = pos;
            }

            public DynamicClickListener(int gpos, int cpos) {
                groupposition = gpos;
                childposition = cpos;
            }

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    // The user's own avatar opens PersonalActivity with no extras. Another user's
                    // avatar passes that user's image URL, name and BabyID.
                    case R.id.dynamic_portrite:
                        if (diarys.get(groupposition).getBabyID()
                                .equals(app.getUid())) {
                            Intent i = new Intent(getActivity(),
                                    PersonalActivity.class);
                            startActivity(i);

                        } else {
                            Intent i = new Intent(getActivity(),
                                    PersonalActivity.class);
                            i.putExtra("imageUrl", diarys.get(groupposition)
                                    .getImageurl());
                            i.putExtra("name",
                                    diarys.get(groupposition).getUname());

                            i.putExtra("id", diarys.get(groupposition)
                                    .getBabyID());
                            startActivity(i);

                        }
                        break;
                    // Tapping the content area opens BabyIndexItem with the diary, its likes and
                    // the poster's avatar for viewing comments.
                    case R.id.layout_content:
                        Intent intentc = new Intent(getActivity(),
                                BabyIndexItem.class);
                        intentc.putExtra("diary", diarys.get(groupposition));
                        zid = diarys.get(groupposition).getBabyID();
                        intentc.putExtra("zid", zid);
                        intentc.putParcelableArrayListExtra("zan",
                                (ArrayList<? extends Parcelable>) diarys
                                        .get(groupposition)
                                        .getZan());
                        intentc.putExtra("whattodo",
                                "to_view_comments");
                        intentc.putExtra("image", diarys.get(groupposition)
                                .getImageurl());
                        getActivity().startActivityForResult(
                                intentc, 1);
                        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                        break;
                    case R.id.dynamic_delete:
                        // Stored so the dialog's positive button, which runs later, deletes the
                        // same diary.
                        listposition = groupposition;
                        if (app.getUid()
                                .equals(diarys.get(listposition)
                                        .getBabyID())) {
                            final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                    getActivity());
                            customBuilder.setTitle("提示").setMessage("确定要删除这条动态吗？")
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    delDynamic(diarys.get(
                                            listposition).getNid());
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    "无法删除",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.dynamic_like:
                        // The direction follows the isZan value cached during binding: "true"
                        // sends an unlike and anything else sends a like.
                        MyDynamicAdapter.this.notifyDataSetChanged();
                        if (diarys.get(groupposition).getIsZan()
                                .equals("true")) {
                            Zan(false, diarys.get(groupposition).getID(), diarys.get(groupposition).getBabyID(),
                                    uid, uname, groupposition, v, groupposition);

                        } else {
                            zid = diarys.get(groupposition).getBabyID();
                            Zan(true, diarys.get(groupposition).getID(),
                                    zid, uid, uname, groupposition, v,
                                    groupposition);

                        }
                        // Replaces this diary's cached likes for the current user with the
                        // in-memory list. This runs as soon as the request is sent, so it stores
                        // the list as it was before the server answered.
                        try {
                            //每次先删除对应的id的人，然后赋值
                            dbUtils.delete(
                                    Likepeople.class,
                                    WhereBuilder.b("diaryid", "=", diarys.get(groupposition).getID()).and("curruid", "=", app.getUid()));
                            dbUtils.saveAll(
                                    diarys.get(groupposition).getZan());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.dynamic_reply:
                        listposition = groupposition;
                        //第一次点击
                        if (mLayoutEdit.getVisibility() == View.GONE) {
                            mLayoutEdit.setVisibility(View.VISIBLE);
                            getEditClickView.setVisibility(View.VISIBLE);
                            editText.requestFocus();
                            showSoft();
                            ((TableActivity) getActivity()).mLayoutTab.setVisibility(View.GONE);

                            //到底就不需要获取可视高度了
                            if (groupposition != diarys.size() - 2) {
                                dynamic.getViewTreeObserver()
                                        .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                                            // Records the keyboard height as the root height minus
                                            // the visible frame height, kept only when over 100
                                            // px. For example, a root of 1920 and a visible 1200
                                            // store 720. The listener fires after the next layout,
                                            // so this tap's scroll uses the earlier value, 560 at
                                            // first.
                                            public void onGlobalLayout() {
                                                //重新计算view的可视高度，看输入法的时候大小将改变
                                                Rect r = new Rect();
                                                dynamic.getWindowVisibleDisplayFrame(r);
                                                int screenHeight = dynamic.getRootView().getHeight();
                                                int heightDifference = screenHeight - (r.bottom - r.top);
                                                if (heightDifference != 50) {
                                                    if (heightDifference > 100) {
                                                        //界面弹出键盘高度
                                                        mVisibleHeight = heightDifference;
                                                    }
                                                }

                                            }
                                        });
                                // Counts the child rows of groups 0 through groupposition, with 4
                                // for more than two comments. For example, comments 5, 1 and 0
                                // with groupposition 2 give 4+1+0=5, and a target of 2+5+2=9.
                                int newposition = 0;
                                for (int i = 0; i < groupposition + 1; i++) {
                                    if (diarys.get(i).getPinglun().size() > 2) {
                                        newposition = newposition + 4;
                                    } else {
                                        newposition = newposition + diarys.get(i).getPinglun().size();
                                    }
                                }

                                // The offset is screen height minus the bar heights and the
                                // keyboard height. For example, 1920-120-150-560 places the row
                                // 1090 px from the top.
                                pulldynamic.smoothScrollToPositionFromTop(groupposition + newposition + 2, screenHeight - pinglunheight - topheight - mVisibleHeight);
                            }

                            //第2次点击
                        } else {
                            mLayoutEdit.setVisibility(View.GONE);
                            hideSoft(mLayoutEdit);
                            getEditClickView.setVisibility(View.GONE);
                            ((TableActivity) getActivity()).mLayoutTab.setVisibility(View.VISIBLE);

                        }
                        break;

                }

            }
        }


        /**
         * Cached child views of one group view, stored with setTag so recycled views skip
         * findViewById.
         */
        private class ViewHolder {
            LinearLayout layoutContent;
            TextView unclass;
            TextView name;
            TextView content;
            TextView more;
            TextView photoTitle;
            HeightFixGridView image;
            ImageView singleImage;
            TextView date;
            TextView delete;
            CircleImageView header;
            ImageButton replay;
            RelativeLayout single_image_video;
            ImageView video_title;//视频播放按钮
            TextView like;
            TextView likepeople;
            TextView likePeopleNum;//点赞计数器
            LinearLayout likeLayout;

        }


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more starts only when scrolling has stopped at the bottom, the rows fill the list's
        // height, and no other load-more is running. A short list that fits on screen therefore
        // never pages.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom && isFullScreen() && isscroll) {//均不滑动
            isscroll = false;
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText("加载中······");
            startload(CMODE_LOADMORE);
        }

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first visible 10 with 5 visible out of 15 total gives 10+5=15, which counts
        // as the bottom.
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    //判断列表内容是否占满
    private boolean isFullScreen() {
        // Adds the heights of the currently attached rows and compares them with the list height.
        // For example, three rows of 400 in a 1000 px list give 1200, which fills it.
        int allItemHeight = 0;
        for (int i = 0; i < pulldynamic.getChildCount(); i++) {
            allItemHeight += pulldynamic.getChildAt(i).getHeight();
        }
        if (allItemHeight >= pulldynamic.getHeight()) {
            return true;
        } else {
            return false;
        }

    }

    boolean isBottom;

    /**
     * Popedom "1" or "2" requests classid "leader" plus comid, and any other value uses the user's
     * classid. Each page asks for 10 diaries, with ppage fixed at 1 and pnum at 3.
     */
    private void startload(final int mode) {
        RequestParams params = new RequestParams();
        if (!app.getPopedom().equals("1") && !app.getPopedom().equals("2")) {
            params.addBodyParameter("classid", app.getClassid());
        } else {
            params.addBodyParameter("classid", "leader" + app.getComid());
        }
        params.addBodyParameter("tid", app.getUid());
        //每次加载10条
        params.addBodyParameter("num", "10");
        params.addBodyParameter("ppage", "1");
        params.addBodyParameter("pnum", "3");
        // First load and refresh always ask for page 1. Load-more asks for the next page, for
        // example 3 after page 2.
        if (mode == CMODE_FIRST || mode == CMODE_REFRESH) {
            currentPage = 1;
            params.addBodyParameter("page", "1");
        }
        if (mode == CMODE_LOADMORE) {
            currentPage = currentPage + 1;
            params.addBodyParameter("page", currentPage + "");
        }
        //synnum : 请求的标识
        params.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpMethod.POST, "http://api.school.example/Service.asmx/GetTeacherAllContent", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String result = responseInfo.result;
                            // Takes the text between the first '{' and the last '}', then
                            // everything from its first '['. For example, x{a:[...]}y gives
                            // a:[...] and then json [...].
                            String s1 = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
                            if (s1.indexOf("[") != -1) {
                                String json = s1.substring(s1.indexOf("["));

                                if (json != null) {
                                    try {
                                        // Payloads of nine characters or fewer are skipped, so
                                        // diarys is left as it was while the mode message is still
                                        // posted below.
                                        if (json.length() > 9) {
                                            Gson gson = new Gson();
                                            Type lt = new TypeToken<List<Diary>>() {
                                            }.getType();
                                            final ArrayList<Diary> list = gson.fromJson(
                                                    json, lt);
                                            // Stamping the current uid makes the cached rows
                                            // per-user, so getFromDb and deleteFromDb find them by
                                            // uid.
                                            for (Diary diary : list) {
                                                diary.setUid(
                                                        app.getUid());
                                            }
                                            // First load writes the cache on a thread, appends the
                                            // page and attaches the adapter here, since initViews
                                            // left it unset when the cache was empty.
                                            if (mode == 6) {
                                                //保存到数据库
                                                new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        saveIntoDb(list);
                                                    }
                                                }).start();
                                                diarys.addAll(list);
                                                pulldynamic.setAdapter(adapter);

                                            } else if (mode == 7) {

                                                // Refresh wipes and rewrites the cache only when the
                                                // old list had items. It then replaces diarys with
                                                // the new page.
                                                if (diarys.size() > 0) {
                                                    new Thread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            deleteFromDb();
                                                            saveIntoDb(list);
                                                        }
                                                    }).start();

                                                }
                                                diarys.clear();
                                                diarys.addAll(list);
                                                adapter.notifyDataSetChanged();
                                            } else if (mode == 8) {
                                                new Thread() {
                                                    public void run() {
                                                        try {
                                                            // Load-more pages are cached only while the Diary
                                                            // table holds 30 rows or fewer. Later pages stay in
                                                            // memory only.
                                                            if (db.count(Diary.class) <= 30) {
                                                                saveIntoDb(list);
                                                            }
                                                        } catch (DbException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    ;
                                                }.start();
                                                diarys.addAll(list);
                                                adapter.notifyDataSetChanged();
                                            }
                                            // Reopens the load-more gate once a page with items
                                            // has been merged.
                                            isscroll = true;
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                            } else if (mode == CMODE_LOADMORE) {
                                footerTextView.setText("没有更多了");

                            }
                            // Posts the mode to mHandler: refresh completes the spinner and
                            // redraws, while first load and load-more only redraw.
                            mHandler.sendEmptyMessage(mode);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The spinner is stopped whatever the mode.
                        ptrFrame.refreshComplete();
                        if (mode == CMODE_LOADMORE) {
                            footerTextView.setText("无法加载，请检查网络");
                            // Rolls the page back so the next bottom scroll retries it. For
                            // example, a failed page 3 leaves currentPage at 2.
                            currentPage = currentPage - 1;
                            isscroll = true;

                        } else {
                            mHandler.sendEmptyMessage(LOADFAILURE);
                        }

                    }
                });

    }

    //数据存入数据库
    protected void saveIntoDb(ArrayList<Diary> diaries) {
        // Expects each diary's comment and like lists to be non-null. Comments and likes are
        // stamped with the diary ID and current uid before they are saved.
        try {
            db.createTableIfNotExist(Diary.class);
            db.saveAll(diaries);
            db.createTableIfNotExist(BBSComment.class);
            for (Diary diary : diaries) {
                for (BBSComment com : diary.getPinglun()) {
                    com.setDynamiID(diary.getID());
                    com.setUid(app.getUid());
                }
                for (Likepeople likepeople : diary.getZan()) {
                    likepeople.setDiaryid(diary.getID());
                    likepeople.setCurruid(app.getUid());
                }
                // Likes are replaced per diary and user by a delete followed by a save. Comments
                // use saveOrUpdateAll, so rows with the same key are updated instead of
                // duplicated.
                db.delete(Likepeople.class, WhereBuilder.
                        b("diaryid", "=", diary.getID())
                        .and("curruid", "=", app.getUid()));
                db.saveAll(diary.getZan());
                db.saveOrUpdateAll(diary.getPinglun());
            }

        } catch (DbException e) {

        }

    }

    //获取数据库缓存数据
    protected DynamicEntry getFromDb() {
        // Loads the current user's cached diaries and attaches to each its comments by dynamiID
        // and its likes by diaryid and curruid.
        DynamicEntry dynamicEntry = new DynamicEntry();
        try {

            List<Diary> d = dbUtils
                    .findAll(Selector.from(Diary.class).
                            where(WhereBuilder.b("uid",
                                    "=", app.getUid())
                                    .and("uid", "=", app.getUid())));

            if (d != null) {
                for (int i = 0; i < d.size(); i++) {
                    List<BBSComment> c = dbUtils
                            .findAll(Selector.
                                    from(BBSComment.class).where("dynamiID", "=", d.get(i).getID()));//根据动态id获取评论
                    d.get(i).setPinglun((ArrayList<BBSComment>) c);
                    //找到每个日记对应的点赞的人
                    List<Likepeople> like = dbUtils
                            .findAll(Selector.
                                    from(Likepeople.class).where("diaryid", "=", d.get(i).getID()).and("curruid", "=", app.getUid()));
                    d.get(i).setZan(like);
                }
                dynamicEntry.setTeacher(d);
            }

        } catch (DbException e) {
            e.printStackTrace();
            // A database error returns null, which onCreateView treats as an empty cache and so
            // triggers a network load.
            dynamicEntry = null;
        }

        return dynamicEntry;

    }

    //删除数据库中当前用户的动态和评论
    protected void deleteFromDb() {
        // Removes the user's diaries and comments. Likes are left here because saveIntoDb replaces
        // them per diary.
        try {
            dbUtils.delete(Diary.class,
                    WhereBuilder.b("uid", "=", app.getUid()));
            dbUtils.delete(BBSComment.class,
                    WhereBuilder.b("uid", "=", app.getUid()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showSoft() {
        // Toggles the soft input and then asks for the keyboard on editText.
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(editText, 0);
    }

    public void hideSoft(View v) {
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. The comment bar is hidden whatever view is
        // passed.
        manager.hideSoftInputFromWindow(v.getWindowToken(), 2);// 隐藏键盘
        mLayoutEdit.setVisibility(View.GONE);
    }


    public void getDou() {
        // Sends the current time as lasttime, formatted as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        RequestParams params = new RequestParams();
        params.addBodyParameter("zid", app.getUid());
        params.addBodyParameter("lasttime", str);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, "http://api.school.example/Service.asmx/GetZanCountById150810", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (result.indexOf("[") != -1) {
                            // Extracts the JSON array from the first '[' to the last ']',
                            // inclusive.
                            String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
                            //解析json
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<Bean>>() {
                            }.getType();
                            ArrayList<Bean> list = gson.fromJson(json, type);
                            // An empty or null list shows a count of zero.
                            if (list == null || list.isEmpty()) {
                                tv_heartbinnum.setText("0个");
                                return;
                            }
                            for (Bean bean : list) {
                                bean.setUid(app.getUid());
                            }
                            // Only the first bean's count is shown, followed by the unit suffix.
                            // An empty count string shows zero.
                            mBeanCount = list.get(0).getBeancount();
                            if (mBeanCount.isEmpty()) {
                                tv_heartbinnum.setText("0个");
                            } else {
                                tv_heartbinnum.setText(mBeanCount + "个");
                            }

                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support Fragment's private mChildFragmentManager through reflection. If the
        // field does not exist or cannot be set, the exception is ignored.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

}
