/*
 * Shows the school's contacts as an expandable list with a leader group, a teacher group and one
 * group per class, plus a search overlay, pull-to-refresh and chat opening. setDate copies
 * teachers and classes from the application object into the fragment's lists and moves teachers
 * titled "园长" into their own group. MyExpandableAdapter and the pinned header both read those
 * lists, and group index 2 and up maps to classes.get(index - 2). Pull-to-refresh sends three
 * requests through the host TableActivity, and a shared handler rebuilds the lists after the third
 * reply. Search text fills the list that SearchAdapter shows, and tapping a person posts its uid
 * to a check endpoint, which opens a chat when the reply carries code 1.
 */
package com.Calvibex.Teach.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseFragment;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.customer.PinnedHeaderExpandableListView;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.ImisRegister;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.SearchEntry;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.entrys.User;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.Calvibex.Teach.utils.SoftUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brivazo.tt.utils.IMUIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint check for fragments with a non-default constructor is suppressed. The system re-creates
 * the fragment through the no-argument constructor, which leaves mContext null until onCreateView
 * fills it. The fragment acts as its own listener for child clicks, the pinned header, clicks,
 * text changes, search result clicks, keys and focus.
 */
@SuppressLint("ValidFragment")
public class ContactsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener, View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener, View.OnKeyListener, View.OnFocusChangeListener {

    private PinnedHeaderExpandableListView contactsListview;
    private View contactslayout;
    private CalviBexApp app;
    private MyExpandableAdapter adapter;
    /**
     * Group headings in display order: index 0 is the leader group, index 1 is the teacher group,
     * and index 2 onward has one entry per class. A heading at g >= 2 therefore pairs with
     * classes.get(g - 2).
     */
    private ArrayList<String> group;
    /**
     * Holds a copy of the application's teachers with the "园长" entries moved out by setDate. It
     * backs group 1.
     */
    private ArrayList<Teacher> teachers;
    /**
     * Holds the teachers whose title equals "园长". setDate fills it, and it backs group 0.
     */
    private ArrayList<Teacher> yuanzhang;
    /**
     * Starts empty. setDate replaces it with the application's own class list when one exists, so
     * views and lookups read that same list object.
     */
    private ArrayList<MultipleClassEntry> classes = new ArrayList<>();
    /**
     * Holds the students of every class flattened into one list. It is read only as a search
     * source.
     */
    private ArrayList<Classmate> classmates;
    private EditText searchEdittext;
    private Button cancleSearchBt;
    private LinearLayout searchResultlayout;
    /**
     * Holds the current search hits, rebuilt on every text change. SearchAdapter reads this field
     * directly, so it must be notified after each rebuild.
     */
    private ArrayList<SearchEntry> search;
    private SearchAdapter searchAdapter;
    private PtrClassicFrameLayout ptrFrame;
    private ListView searchResultListview;
    /**
     * Registered in onStart and removed in onStop, so it reacts only while the fragment is
     * started.
     */
    private  BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Indent(intent);
        }
    };

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Counts the refresh replies that have reached the handler since getmessage reset it to zero.
     */
    private int requestcount;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * fragment. getmessage passes it to all three refresh requests.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Each message with what == 1 counts as one finished request. Only the third, matching
            // the three requests getmessage sends, ends the refresh and rebuilds the lists.
            // Messages with any other what value are ignored, and refreshComplete is called
            // nowhere else.
            if (msg.what == 1) {// 通讯录添加数据
                requestcount++;
                if(requestcount==3){
                    isloading = false;
                    ptrFrame.refreshComplete();
                    // setDate runs before notifyDataSetChanged so the adapter redraws from the
                    // rebuilt group and child lists.
                    setDate();
                    adapter.notifyDataSetChanged();
                }
            }
        };
    };

    /**
     * 接收消息
     * @param intent
     */
    private void Indent(Intent intent) {
        // Only "searchback" is handled, which is also the only action the filter in onStart
        // registers.
        if(intent.getAction().equals("searchback")){
            cancleSearch();
        }
    }
    /**
     * Set to true by getmessage and set back to false when the third reply arrives.
     */
    private boolean isloading = false;
    public ContactsFragment() {
        super();
    }
    /**
     * The one-argument imRegister posts to this endpoint, and its reply decides whether a chat
     * opens.
     */
    private String isimRegisterURL = "http://im.kids-campus.example/login/judge_user_regist_or_not";
    /**
     * Keeps the given context so setDate can reach the application object before the fragment is
     * attached.
     */
    public ContactsFragment(Context context) {
        mContext = context;
    }

    private Context mContext;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the host activity when the fragment was built without a context, because
        // setDate needs mContext.
        if(mContext==null){
            mContext = getActivity();
        }
        contactslayout = inflater.inflate(R.layout.layout_me_contacts, container, false);
        // initView must run before the adapters are attached. It binds contactsListview and
        // searchResultListview and, through setDate, builds the lists both adapters read.
        initView();
        SoftUtils.hideSoft(getActivity());
        adapter = new MyExpandableAdapter(getActivity());
        searchAdapter = new SearchAdapter();
        if (adapter != null)
            contactsListview.setAdapter(adapter);
        if(searchAdapter!=null)
            searchResultListview.setAdapter(searchAdapter);
        return contactslayout;
    }
    @Override
    public void onStart() {
        super.onStart();
        // This local registration pairs with the unregister in onStop. Starting and stopping again
        // re-registers the same receiver.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("searchback");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    private void initImageLoader() {



        // ImageLoader is a process-wide singleton, and init configures it with the library
        // defaults for the application context.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
        // Rows show ic_default while loading and ic_empty for an empty URI or a failed load.
        // Images are cached in memory and on disk, decoded as RGB_565, and rotated according to
        // EXIF data.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onResume() {
        // Runs on every resume, after onCreateView has bound the views. Group 0 is expanded with
        // animation and the click and header listeners are attached again.
        contactsListview.expandGroup(0, true);
        contactsListview.setOnChildClickListener(this);

        contactsListview.setOnHeaderUpdateListener(this);

        searchResultListview.setOnItemClickListener(this);
        super.onResume();
    }

    /**
     * Calls onResume directly, including super.onResume. It expands group 0 and re-attaches
     * listeners but does not reload any data.
     */
    public void refreshData(){
        onResume();
    }
    /**
     * 初始化UI
     */
    private void initView() {
        // Binds the views, wires the search field, prepares images and data, and sends one IM
        // registration per known person.
        searchEdittext = (EditText) contactslayout.findViewById(R.id.me_contacts_search);
        ptrFrame = (PtrClassicFrameLayout) contactslayout.findViewById(R.id.contacts_ptrlayout);
        cancleSearchBt = (Button) contactslayout.findViewById(R.id.cancleserch);
        searchResultlayout = (LinearLayout) contactslayout.findViewById(R.id.search_bg);
        searchResultListview = (ListView) contactslayout.findViewById(R.id.searchResultlistview);
        contactsListview = (PinnedHeaderExpandableListView) contactslayout.findViewById(R.id.contacts_expandablelistView);
        // Runs before the text watcher is added, so clearing the text here does not reach
        // afterTextChanged before searchAdapter exists.
        clearSearchFocus();
        searchEdittext.setOnFocusChangeListener(this);
        searchEdittext.addTextChangedListener(this);
        searchEdittext.setOnClickListener(this);
        cancleSearchBt.setOnClickListener(this);



        // The order matters. The image loader must exist before any row draws, setDate assigns app
        // and fills the lists, and the loops below read app.
        initImageLoader();
        setDate();
        setPtr();

        // These locals shadow the fields and read the application's lists directly, so teachers
        // titled "园长" are included here as well. Each teacher and each student becomes one User
        // with its uid and name.
        ArrayList<Teacher> teachers = app.getTeachers();
        ArrayList<MultipleClassEntry> classes = app.getClasses();
        List<User> applist = new ArrayList<>();
        for (int i = 0; i <teachers.size() ; i++) {
            User user = new User();
            user.setId(teachers.get(i).getUid());
            user.setName(teachers.get(i).getTruename());
            applist.add(user);
        }
        for (int i = 0; i <classes.size() ; i++) {  //班级类
            List<Classmate> classbaby = classes.get(i).getClassbaby();
            for (int j = 0; j < classbaby.size(); j++) {

                User user = new User();
                user.setId(classbaby.get(j).getUid());
                user.setName(classbaby.get(j).getBabyname());
                applist.add(user);

            }

        }

        // Sends one registration POST per person, all with the same fixed password. The replies
        // are ignored, so this only fires requests and never waits.
        for (int i = 0; i < applist.size(); i++) {
            imRegister(applist.get(i).getId(),"<IM_DEFAULT_PASSWORD>",applist.get(i).getName());
        }

    }

    /**
     * Starts a refresh: it marks loading, resets the reply counter and sends three requests whose
     * replies all go to handler. The leader request uses MyConstant.GetLeaderDirectories, and the
     * teacher and class requests use fixed service addresses.
     */
    public void getmessage() {

        isloading = true;
        requestcount = 0;
        // The host must be a TableActivity; any other host fails here with ClassCastException.
        TableActivity activity = (TableActivity) getActivity();
        //园长列表
        RequestParams params_getYuanzhang = new RequestParams();
        params_getYuanzhang.addBodyParameter("uid", app.getUid());
        params_getYuanzhang.addBodyParameter("comid", app.getComid());
        // synnum joins comid and password with "|". For example, comid "C1" and password "p" give
        // "C1|p".
        params_getYuanzhang.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        // All three requests share one handler, so completion is counted there and not per
        // request.
        activity.loadfromnet(app, params_getYuanzhang, MyConstant.GetLeaderDirectories, "", handler);
        //教师类
        RequestParams params_getTeacher = new RequestParams();
        params_getTeacher.addBodyParameter("comid", app.getComid());
        params_getTeacher.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        activity.loadfromnet(app, params_getTeacher, "http://app.kids-campus.example/LBBService.asmx/GetTeacherByT", "", handler);

        //班级类
        RequestParams params_getStudent = new RequestParams();
        params_getStudent.addBodyParameter("uid", app.getUid());
        params_getStudent.addBodyParameter("comid", app.getComid());
        params_getStudent.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        activity.loadfromnet(app, params_getStudent, "http://app.kids-campus.example/LBBService.asmx/GetClassBabyByTeacher", "", handler);

    }


    /**
     * 下拉刷新
     */
    private void setPtr() {
        // Installs the refresh handler and tunes the pull gesture.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getmessage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the library's default check, so a pull starts only when the list content is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // With resistance 1.7 the header moves slower than the finger. The ratio of 1.2 means the
        // pull must exceed 1.2 times the header height, and the close animations last 200 and 500
        // ms.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(500);
        // With pullToRefresh false the refresh fires on release and not while dragging. The header
        // stays visible until refreshComplete is called in handler.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * 初始化二级列表数据
     */
    private void setDate() {
        // app is first assigned here, so every method that uses app needs setDate to have run
        // once. group and search are replaced by new lists on each call.
        app = (CalviBexApp) mContext.getApplicationContext();
        group = new ArrayList<>();
        search = new ArrayList<>();

        // teachers is reused and cleared rather than replaced, so it always holds a fresh copy of
        // the application's list. Removing entries from this copy leaves the application's list
        // untouched.
        if(teachers==null){
            teachers = new ArrayList<>();
        }else{
            teachers.clear();
        }
        if(app!=null&&app.getTeachers()!=null)
            teachers.addAll(app.getTeachers());

        // classmates is rebuilt from every class's students. When the application has no class
        // list, classes keeps its previous value, which is empty at first.
        if (app.getClasses() != null) {
            classmates = new ArrayList<>();
            // Inside this loop, classes is the loop variable and not the field. The field is
            // assigned after the loop.
            for (MultipleClassEntry classes : app.getClasses()) {
                for (Classmate classmate : classes.getClassbaby()) {
                    classmates.add(classmate);
                }
            }
            classes = app.getClasses();
        }else{
            classmates = new ArrayList<>();
        }

        group.add("园长");
        if(yuanzhang==null){
            yuanzhang = new ArrayList<>();
        }else{
            yuanzhang.clear();
        }
        // Forward removal needs i-- so that the element sliding into slot i is also checked. With
        // [A(园长), B(园长), C], A is removed at i=0, i returns to 0, B is removed, and C stays.
        for (int i = 0; i < teachers.size(); i++) {
            if (teachers.get(i).getTitle().equals("园长")) {
                yuanzhang.add(teachers.get(i));
                teachers.remove(i);
                i--;
            }
        }

        group.add("教师列表");
        // Class headings follow the class order from index 2, matching the
        // classes.get(groupPosition - 2) lookups in the adapter.
        for (MultipleClassEntry classEntry : classes) {
            group.add(classEntry.getClassname());
        }

    }

    /**
     * Feeds the search overlay from the search field. getItem and getItemId return placeholders,
     * so clicks read search directly by position.
     */
    class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return search.size();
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
                convertView = View.inflate(getActivity(), R.layout.layout_me_contacts_child, null);
                holder = new ViewHolder();
                holder.image = (CircleImageView) convertView.findViewById(R.id.child_pro);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                // The avatar is sized to app.gethWidth() on both sides.
                params.height = app.gethWidth();
                params.width = app.gethWidth();
                holder.image.setLayoutParams(params);
                holder.name = (TextView) convertView.findViewById(R.id.child_name);
                holder.tv_zhicheng = (TextView)convertView. findViewById(R.id. tv_zhicheng);
                holder.phonebutton = (Button) convertView.findViewById(R.id.phonebutton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binds the row only while position is still inside search.
            if (search.size() > position) {
                holder.phonebutton.setTag(new Integer(position));
                final String fmobile = search.get(position).getFmobile();
                // Validity is captured when the row is bound. The dialog shows the number when it
                // passes isMobileNO and the format message otherwise, and the call button dials
                // fmobile in both cases.
                final Boolean ifphone = isMobileNO(fmobile);
                holder.phonebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                getActivity());
                        builder.setTitle("提示");
                        if (ifphone){
                            builder.setMessage(fmobile);
                        }else
                            builder.setMessage("号码格式不正确");
                        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // ACTION_CALL dials without a further prompt and needs the
                                // CALL_PHONE permission. fmobile goes into the tel: URI unchanged.
                                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+fmobile));
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                });
                imageLoader.displayImage(search.get(position).getImgurl(),
                        holder.image, options);
                holder.name.setText(search.get(position).getName());
                // Students enter search without a title, so a null title is shown as "学生".
                if(search.get(position).getTitle() == null){
                    holder.tv_zhicheng.setText("学生");
                }else{
                    holder.tv_zhicheng.setText(search.get(position).getTitle());
                }
            }
            return convertView;
        }

        class ViewHolder {

            CircleImageView image;
            TextView name ,tv_zhicheng;
            Button  phonebutton;
        }
    }

    /**
     * ExpandableListView适配器
     */
    private class MyExpandableAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;

        public MyExpandableAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Builds a person row. The child list depends on groupPosition: group 0 uses yuanzhang,
         * group 1 uses teachers, and higher groups use the students of classes.get(groupPosition -
         * 2).
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_me_contacts_child, null);
                holder = new ViewHolder();
                //得到头像
                holder.image = (CircleImageView) convertView.findViewById(R.id.child_pro);
                holder.phonebutton = (Button) convertView.findViewById(R.id.phonebutton);
                holder.unlive = (TextView) convertView.findViewById(R.id.unlive);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                // The avatar size is 45 converted with DisplayUtil.dip2px and the screen density.
                // It is written into the layout's existing params object.
                DisplayMetrics dm = new DisplayMetrics();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                display.getMetrics(dm);
                params.width = DisplayUtil.dip2px(45, dm.density);
                params.height = DisplayUtil.dip2px(45, dm.density);
                //得到姓名
                holder.name = (TextView) convertView.findViewById(R.id.child_name);
                holder.tv_zhicheng = (TextView)convertView. findViewById(R.id. tv_zhicheng);
                holder.tv_haoma = (TextView) convertView.findViewById(R.id.tv_haoma);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so the marker is hidden first and shown again only for students
            // whose Jh flag is "0".
            holder.unlive.setVisibility(View.GONE);
            if (groupPosition == 0) {
                if (yuanzhang != null) {
                    final String fmobile = yuanzhang.get(childPosition).getFmobile();
                    String phone = null;
                   // Number display rule: an empty number stays empty, and more than 10 characters
                   // are split 3/4/rest with spaces, so 13812345678 shows as 138 1234 5678. One to
                   // ten characters show nothing.
                   if(fmobile.isEmpty()){
                       phone = fmobile;     //为空
                   }else if(fmobile.length()>10) {
                       String phonestart = fmobile.substring(0, 3);
                       String phonemiddle = fmobile.substring(3, 7);
                       String phoneadd = fmobile.substring(7);
                       phone = phonestart + " " + phonemiddle + " " + phoneadd;  //电话号码不为空，正常的显示
                    }else{
                       phone = null;
                   }
                    holder.tv_haoma.setText(phone);
                    final Boolean ifphone = isMobileNO(fmobile);//判断是不是电话
                    holder.phonebutton.setOnClickListener(new View.OnClickListener() { //点击电话拨打电话

                        @Override
                        public void onClick(View v) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("提示");
                            builder.setMessage(fmobile);
                            if (ifphone){
                                builder.setMessage(fmobile);
                            }else
                                builder.setMessage("号码格式不正确");
                            builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+fmobile));
                                    // Only the leader group's call intent adds
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        }
                    });

                    imageLoader.displayImage(yuanzhang.get(childPosition).getImageurl(), holder.image, options);
                    holder.name.setText(yuanzhang.get(childPosition).getTruename());
                    holder.tv_zhicheng.setText("(园长)");
                }

            } else if (groupPosition == 1) {
                // Mirrors group 0 but reads teachers and labels the row as a teacher.
                if (teachers.size() > 0) {
                    final String fmobile = teachers.get(childPosition).getFmobile();
                    String phone = null;
                    if(fmobile.isEmpty()){
                        phone = fmobile;
                    }else if(fmobile.length()>10) {
                        String phonestart = fmobile.substring(0, 3);
                        String phonemiddle = fmobile.substring(3, 7);
                        String phoneadd = fmobile.substring(7);
                        phone = phonestart + " " + phonemiddle + " " + phoneadd;
                    }else{
                        phone = null;
                    }
                    holder.tv_haoma.setText(phone);
                    final Boolean ifphone = isMobileNO(fmobile);
                    holder.phonebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("提示");
                            builder.setMessage(fmobile);
                            if (ifphone){
                                builder.setMessage(fmobile);
                            }else
                                builder.setMessage("号码格式不正确");
                            builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+fmobile));
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        }
                    });

                    imageLoader.displayImage(teachers.get(childPosition).getImageurl(), holder.image, options);
                    holder.name.setText(teachers.get(childPosition).getTruename());
                    holder.tv_zhicheng.setText("(教师)");
                }
            } else {
                // Student rows read classes.get(groupPosition - 2).getClassbaby() and use the same
                // number formatting and call dialog.
                if (classes.size() > 0) {
                    final String fmobile = classes.get(groupPosition - 2).getClassbaby().get(childPosition).getFmobile();
                    String phone = null;
                    if(fmobile.isEmpty()){
                        phone = fmobile;
                    }else if(fmobile.length()>10) {
                        String phonestart = fmobile.substring(0, 3);
                        String phonemiddle = fmobile.substring(3, 7);
                        String phoneadd = fmobile.substring(7);
                        phone = phonestart + " " + phonemiddle + " " + phoneadd;
                    }else{
                        phone = null;
                    }
                    holder.tv_haoma.setText(phone);
                    final Boolean ifphone = isMobileNO(fmobile);
                    holder.phonebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("提示");
                            builder.setMessage(fmobile);
                            if (ifphone){
                                builder.setMessage(fmobile);
                            }else
                                builder.setMessage("号码格式不正确");
                            builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+fmobile));
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        }
                    });
                    imageLoader.displayImage(classes.get(groupPosition - 2).getClassbaby().get(childPosition).getImageurl(),
                            holder.image, options);
                    holder.name.setText(classes.get(groupPosition - 2).getClassbaby().get(childPosition).getBabyname());
                    holder.tv_zhicheng.setText("(学生)");

                    //判断是不是未加 字段
                    if(classes.get(groupPosition - 2).getClassbaby().get(childPosition).getJh() != null
                            && classes.get(groupPosition - 2).getClassbaby().get(childPosition).getJh().equals("0")){
                        holder.unlive.setVisibility(View.VISIBLE);
                    }

                }
            }
            return convertView;
        }

        /**
         * A class group with a null entry or a null or empty student list counts as 0, so such a
         * group expands to nothing.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition == 0 ? yuanzhang.size() : groupPosition == 1 ? teachers.size() :
                    (classes == null || classes.size()<=0||classes.get(groupPosition-2)==null||classes.get(groupPosition - 2).getClassbaby()==null||
                            classes.get(groupPosition - 2).getClassbaby().size()<=0 )? 0 :classes.get(groupPosition - 2).getClassbaby().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return group.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHodlerGroup hodler;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_me_contacts_group, null);
                hodler = new ViewHodlerGroup();
                hodler.textView = (TextView) convertView.findViewById(R.id.group_text);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodlerGroup) convertView.getTag();
            }
            // Appends the count to the heading, so a class with 25 students shows its name
            // followed by (25). An empty class returns early with the bare name.
            hodler.textView.setText(group.get(groupPosition));
            if (groupPosition == 0) {
                hodler.textView.append("(" + yuanzhang.size() + ")");
            } else if (groupPosition == 1) {
                hodler.textView.append("(" + teachers.size() + ")");
            } else {
                if(classes==null||classes.size()<=0||classes.get(groupPosition-2)==null||classes.get(groupPosition-2).getClassbaby()==null||classes.get(groupPosition-2).getClassbaby().size()<=0)
                    return convertView;
                hodler.textView.append("(" + classes.get(groupPosition - 2).getClassbaby().size() + ")");
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is selectable, which lets onChildClick fire for all rows.
            return true;
        }

        class ViewHolder {

            CircleImageView image;
            TextView name ,tv_zhicheng, tv_haoma ,unlive;
            Button  phonebutton;
        }

        class ViewHodlerGroup {
            public TextView textView;
        }
    }

    /**
     * 点击联系人打开聊天
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the click unconsumed after the chat lookup starts.
        openActivity(groupPosition, childPosition);
        return false;
    }


    /**
     * The three-argument imRegister posts to this endpoint.
     */
    private static final String imRegisterURL = "http://im.kids-campus.example/login/teamtalk_regist";
    /**
     * Maps the clicked row to a uid using the same group rule as getChildView. That uid goes to
     * the one-argument imRegister, which checks the user and opens a chat.
     */
    private void openActivity(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            imRegister(yuanzhang.get(childPosition).getUid());
        } else if (groupPosition == 1) {
            imRegister(teachers.get(childPosition).getUid());
        } else {
            imRegister(classes.get(groupPosition - 2).getClassbaby().get(childPosition).getUid());
        }

    }


    @Override
    public View getPinnedHeader() {
        // Inflates the pinned header from the group row layout, so it looks like a group heading.
        View view = View.inflate(getActivity(), R.layout.layout_me_contacts_group, null);
        // -1 is MATCH_PARENT, so the header spans the full list width.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // Repeats the heading rule for the first visible group. Unlike getGroupView, it appends a
        // count for class groups without checking for a null or empty student list.
        TextView textView = (TextView) headerView.findViewById(R.id.group_text);
        textView.setText(group.get(firstVisibleGroupPos));
        if (firstVisibleGroupPos == 0) {
            textView.append("(" + yuanzhang.size() + ")");
        } else if (firstVisibleGroupPos == 1) {
            textView.append("(" + teachers.size() + ")");
        } else {
            textView.append("(" + classes.get(firstVisibleGroupPos - 2).getClassbaby().size() + ")");
        }

    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled. Dropping focus fires onFocusChange(false), which
        // closes the search through cancleSearch.
        switch (v.getId()) {
            case R.id.cancleserch:
                searchEdittext.clearFocus();
                break;
        }
    }

    /**
     * 关闭搜索
     */
    public void cancleSearch() {
        // Hides the keyboard, tells the activity to show its top and bottom bars, resets the field
        // and hides the overlay. It runs on focus loss, on Back, on the "searchback" broadcast and
        // in onStop, so it may run several times in a row.
        Log.i("TAG", "发大厦1");
        SoftUtils.hideSoft(searchEdittext, getActivity());
        // This is the context-wide sendBroadcast, not the LocalBroadcastManager used for
        // "searchback".
        getActivity().sendBroadcast(new Intent("showtopandbottom"));
        // Clearing the text empties the hits through afterTextChanged before the overlay is
        // hidden.
        clearSearchFocus();
        cancleSearchBt.setVisibility(View.GONE);
        searchResultlayout.setVisibility(View.GONE);
    }

    /**
     * 打开搜索
     */
    private void showSearch() {
        Log.i("TAG", "发大厦2");
        // Asks the activity to hide its bars and shows the cancel button and the result overlay.
        // The result list itself fills from afterTextChanged.
        getActivity().sendBroadcast(new Intent("hidetopandbottom"));
        cancleSearchBt.setVisibility(View.VISIBLE);
        searchResultlayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text clears the hits and any other text rebuilds them. The adapter is notified in
        // both cases.
        if (TextUtils.isEmpty(s) && search != null) {
            search.clear();
        } else {
            setSearchDate(s);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Uses a case-sensitive substring match on names. Results come in fixed order: leaders, then
     * teachers, then students.
     */
    private void setSearchDate(Editable s) {
        if (search != null) {
            search.clear();

        }
        for (int i = 0; i < yuanzhang.size(); i++) {
            if (yuanzhang.get(i).getTruename().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(yuanzhang.get(i).getUid());
                entry.setImgurl(yuanzhang.get(i).getImageurl());
                entry.setName(yuanzhang.get(i).getTruename());
                entry.setTitle(yuanzhang.get(i).getTitle());
                entry.setFmobile(yuanzhang.get(i).getFmobile());
                search.add(entry);
            }
        }

        for (int i = 0; i < teachers.size(); i++) {
            if (teachers.get(i).getTruename().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(teachers.get(i).getUid());
                entry.setImgurl(teachers.get(i).getImageurl());
                entry.setName(teachers.get(i).getTruename());
                entry.setTitle(teachers.get(i).getTitle());
                entry.setFmobile(teachers.get(i).getFmobile());
                search.add(entry);
            }
        }

        // Students carry no title, which SearchAdapter later shows as the student label.
        for (int i = 0; i < classmates.size(); i++) {
            if (classmates.get(i).getBabyname().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(classmates.get(i).getUid());
                entry.setImgurl(classmates.get(i).getImageurl());
                entry.setName(classmates.get(i).getBabyname());
                entry.setFmobile(classmates.get(i).getFmobile());
                search.add(entry);
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hit positions index search directly, so a hit opens the same chat lookup as a list row.
        String userid = search.get(position).getId();
        imRegister(userid);
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes Back only while the search overlay is open, which is tracked by the cancel
        // button's visibility. Otherwise the key passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancleSearchBt.getVisibility() == View.VISIBLE) {
                cancleSearch();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus on the search field opens the overlay, and losing it closes the overlay.
        if(v.getId()==R.id.me_contacts_search){
            if(hasFocus)
                showSearch();
            else
                cancleSearch();
        }
    }
    @Override
    public void onStop() {
        // Unregisters the receiver from onStart and closes any open search before the base onStop.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        cancleSearch();
        super.onStop();
    }

    /**
     * Turning focusable off drops the current focus, and turning it back on lets the field be
     * tapped again. The text is cleared first.
     */
    private void clearSearchFocus() {
        searchEdittext.setText("");
        searchEdittext.setFocusable(false);
        searchEdittext.setFocusableInTouchMode(false);
        searchEdittext.setFocusable(true);
        searchEdittext.setFocusableInTouchMode(true);
    }

    /**
     * Requires exactly 11 digits, with 1 first and 3 to 9 second. So 13812345678 passes, while
     * 12812345678 and 1381234567 fail. An empty or null value returns false before matching.
     */
    public static boolean isMobileNO(String mobiles) {
        // 第1位为1，第2位为3到9之一，后面9位数字
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * 通过反射清空子FragmentManager
     */
    @Override
    public void onDetach() {
        // After the base detach, Fragment's private mChildFragmentManager is set to null through
        // reflection. If the field is missing or not accessible, the exception is swallowed and
        // nothing changes.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    /**
     * Posts the uid as user_name and opens a chat from the reply. A network failure does nothing.
     */
    public void imRegister(final String user_name) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_name", user_name);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, isimRegisterURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                    Gson gson = new Gson();
                    // Parses the body into ImisRegister. Code 1 supplies the peer id and nickname
                    // for the chat, and any other code shows a toast.
                    ImisRegister imisRegister = gson.fromJson(responseInfo.result, ImisRegister.class);
                    if (imisRegister.getCode() == 1){
                        String KEY_SESSION_name = imisRegister.getUser().getNick();
                        String KEY_SESSION_PEER_ID = imisRegister.getUser().getId();
                        // The session key is "1_" followed by the peer id, and the same id is
                        // parsed to an int, so id 42 gives session "1_42" and peer 42. A
                        // non-numeric id makes parseInt throw.
                        IMUIHelper.openChatActivity(getActivity(),"1_"+KEY_SESSION_PEER_ID,Integer.parseInt(KEY_SESSION_PEER_ID),KEY_SESSION_name);
                    } else{
                        Toast.makeText(mContext, "该用户没有注册", Toast.LENGTH_SHORT).show();
                    }
            }

            // Failures are ignored, so a failed tap opens nothing and shows no message.
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });



    }

    /**
     * Posts user name, password and nickname to imRegisterURL. Both callbacks are empty, so the
     * result is never checked.
     */
    public void imRegister(final String user_name, String password, String nick_name){
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_name", user_name);
        params.addBodyParameter("password", password);
        params.addBodyParameter("nick_name", nick_name);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, imRegisterURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
}
