/*
 * Lists the door devices configured for a company and opens the selected one over Bluetooth LE.
 * onCreate binds the views, checks that Bluetooth is on, sets up BleManager and starts a worker
 * thread that fills mjLists with time-window rules. When Bluetooth is on, RequestData downloads
 * the device list. A tap on a row or the open button sets mac and pwd and calls connect. On
 * connection, the first rule in mjLists is checked against the current time, and only then is pwd
 * written to the device. The UI thread reads mjLists while the worker thread fills it, and mac,
 * pwd, count and mWeiboDialog are shared across the callbacks.
 */
package com.Calvibex.Teach.activitys;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.Myble;
import com.Calvibex.Teach.updata.Const;
import com.Calvibex.Teach.updata.MJ;
import com.Calvibex.Teach.updata.MenJinGuiZe;
import com.Calvibex.Teach.utils.utils.WeiboDialogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenActivity extends BaseActivity implements View.OnClickListener {

    private ListView gridView;
    private ImageView back;
    private Button open;
    /**
     * Counts failed connection attempts. onConnectFail retries while it is below 3.
     */
    private int count = 0;
    /**
     * Address of the device to open. An attempt is made only when it contains ":". It defaults to
     * the first row after each successful load.
     */
    private String mac;
    /**
     * Hex string that startBlue converts to bytes and writes to the device.
     */
    private String pwd;
    /**
     * Loading dialog for one door-open attempt. Every outcome path closes it before showing a
     * toast.
     */
    private Dialog mWeiboDialog;
    /**
     * Loading dialog for the device-list request, closed in both onSuccess and onFailure.
     */
    private Dialog mWeiboDialog2;
    /**
     * The adapter holds this same list object, so clearing and refilling it on reload changes what
     * the adapter reads.
     */
    List<Myble> listble = new ArrayList<>();
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        // initview must run before testble, because testble uses relativeLayout, which is only
        // assigned here.
        initview();
        testble();
        // BleManager is configured here, before any tap can reach connect.
        initble();
        // Starts the background rule download. Until it finishes, mjLists is empty and every open
        // attempt is refused.
        guize();
    }




    /**
     * Gates the screen on the Bluetooth state. When Bluetooth is off, the content is hidden and
     * the user either leaves (cancel) or goes to system Bluetooth settings (confirm). Coming back
     * from settings triggers onRestart, which reloads the list.
     */
    private void testble(){
        boolean isopen = isBluetoothEnable();
        if (!isopen){
            relativeLayout.setVisibility(View.GONE);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("打开蓝牙")
                    .setMessage("是否去打开蓝牙")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // If no settings screen can be started, the error is only printed
                                // and the dialog closes with the content still hidden.
                                try{
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }else{
            RequestData();
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RequestData();
        relativeLayout.setVisibility(View.VISIBLE);
    }

    public boolean isBluetoothEnable(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    private void initview() {
        back = findViewById(R.id.back);
        open = findViewById(R.id.open);
        relativeLayout = findViewById(R.id.relativeLayout);
        back.setOnClickListener(this);
        open.setOnClickListener(this);

    }

    private void initble() {
        BleManager.getInstance().init(getApplication());
        // Allows one reconnect after 1000 ms, and a 5000 ms limit for connecting and for each
        // operation. These sit under this class's own three-attempt retry in onConnectFail.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 1000)
                .setConnectOverTime(5000)
                .setOperateTimeout(5000);
    }
    /**
     * Posts the stored comid and tonken, with deviceid "0", to fetch the device list. The reply is
     * XML whose string element holds a JSON array. Each object must have macid, password and
     * devicetitle, or getString throws and parsing stops at that entry.
     */
    public void RequestData(){
        mWeiboDialog2 = WeiboDialogUtils.createLoadingDialog(this,"正在加载数据...");
        RequestParams params = new RequestParams();
        HttpUtils utils = new HttpUtils();
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        String comid = preferences.getString("comid","");
        String tonken = preferences.getString("tonken","");
        Log.d("哈哈comid",comid);
        params.addBodyParameter("comid",comid);
        params.addBodyParameter("tonken",tonken);
        params.addBodyParameter("deviceid","0");
        utils.send(HttpRequest.HttpMethod.POST, "http://service.example/Service.asmx/GetBluetoothaControl", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                WeiboDialogUtils.closeDialog(mWeiboDialog2);
                String result = responseInfo.result;
                ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(result.getBytes());
                // startAnalyze returns the text of the string element, and that text is parsed as
                // the JSON array.
                String dataString = startAnalyze(arrayInputStream);
                try {
                    JSONArray ja = new JSONArray(dataString);
                    // 重新加载时先清空旧的设备列表
                    listble.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject temp = (JSONObject) ja.get(i);
                        String macNew = temp.getString("macid");
                        String directiveNew = temp.getString("password");
                        String devicetitle = temp.getString("devicetitle");
                        Myble myble = new Myble(macNew,directiveNew,devicetitle);
                        listble.add(myble);
                    }
                    // Preselects the first row so the open button works without a tap. If the
                    // array is empty, the previous mac and pwd and the previous adapter are left
                    // as they were.
                    if (listble.size() > 0){
                        mac = listble.get(0).getMacid();
                        pwd = listble.get(0).getPwd();
                        // A new adapter and click listener are attached on every successful load,
                        // so a reload replaces the previous rows.
                        gridView = findViewById(R.id.gridview);
                        Mygridadapter mygridadapter = new Mygridadapter(listble);
                        gridView.setAdapter(mygridadapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped row replaces the current target, so later presses of
                                // the open button also use this device.
                                mac = listble.get(position).getMacid();
                                pwd = listble.get(position).getPwd();
                                // Addresses without a colon are never dialed. The spinner shows
                                // for 2000 ms and then reports failure, the same as a real failed
                                // attempt.
                                if (!mac.contains(":")){
                                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(OpenActivity.this,"正在开门请稍等...");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            Toast.makeText(mContext, "开门失败", Toast.LENGTH_SHORT).show();
                                        }
                                    },2000);
                                }else {
                                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(OpenActivity.this,"正在开门请稍等...");
                                    connect();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                WeiboDialogUtils.closeDialog(mWeiboDialog2);
                Toast.makeText(OpenActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.open:
                // mac is null until the first non-empty list arrives, so pressing open early takes
                // the delayed-failure path.
                if (mac == null || !mac.contains(":")){
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this,"正在开门请稍等...");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(mContext, "开门失败", Toast.LENGTH_SHORT).show();
                        }
                    },2000);
                }else {
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this,"正在开门请稍等...");
                    connect();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }
    /**
     * Walks the parser events and keeps the text of each START_TAG named "string", ignoring case.
     * A later match overwrites an earlier one. A parse error is printed and whatever was found so
     * far is returned, which is null if no such tag was reached.
     */
    public String startAnalyze(ByteArrayInputStream arrayInputStream) {
        String string = null;
        try {
            // 获得XmlPullParser解析器
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(arrayInputStream, "utf-8");
            // 开始解析
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but it is only dereferenced inside the
                // START_TAG branch, where it is set.
                String tag = xmlPullParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase("string")) {
                            // nextText leaves the parser on the matching END_TAG, so the following
                            // next() continues after the element.
                            string = xmlPullParser.nextText();
                        }
                        break;
                }
                // 继续往下解析
                event = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
    /**
     * Connects to mac and retries by calling itself from onConnectFail. For example, failures one
     * and two raise count to 1 and 2 and reconnect. The third raises it to 3, closes the dialog
     * and shows the failure toast.
     */
    private void connect() {
        Log.d("哈哈mac",mac);
        try {
            BleManager.getInstance().connect(mac, new BleGattCallback() {
                @Override
                public void onStartConnect() {

                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    count += 1;
                    if (count >= 3){
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
                    }else{
                        connect();
                    }
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    Date time2 = new Date();
                    // The permission check uses only the first rule in mjLists, at the moment of
                    // connection. An empty list means refusal.
                    boolean isope = !mjLists.isEmpty() && isOpenPermission(mjLists.get(0),time2);
                    if (isope){
                        startBlue(gatt,bleDevice);
                    }else{
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        Toast.makeText(mContext, "开门失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

                }
            });
        }catch (Exception e){
            // Covers a failure while starting the connection, which otherwise would leave the
            // dialog open with no callback.
            WeiboDialogUtils.closeDialog(mWeiboDialog);
            Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startBlue(BluetoothGatt gatt,BleDevice bleDevice) {
        try{
            BluetoothGattService service = gatt.getServices().get(0);
            BluetoothGattCharacteristic characteristic = service.getCharacteristics().get(0);

            BleManager.getInstance().write(
                    bleDevice,
                    characteristic.getService().getUuid().toString(),
                    characteristic.getUuid().toString(),
                    HexUtil.hexStringToBytes(pwd),
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.e("JustWriteTAG", "write success, current: " + current
                                    + " total: " + total);
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(OpenActivity.this, "门已打开", Toast.LENGTH_SHORT).show();
                            BleManager.getInstance().disconnectAllDevice();
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            Toast.makeText(OpenActivity.this, "开门失败", Toast.LENGTH_SHORT).show();
                            BleManager.getInstance().disconnectAllDevice();
                        }
                    });
        }catch (Exception e){

        }
    }

    /**
     * Assigned by both RequestData and guize, always from the same "config" file.
     */
    private SharedPreferences preferences;
    /**
     * Synchronized because the guize thread adds to it while the UI thread reads it in
     * onConnectSuccess.
     */
    private List<MJ> mjLists = Collections.synchronizedList(new ArrayList<MJ>());
    /**
     * 初始化规则数据
     */
    public void guize(){
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);

        new Thread(){
            public void run() {
                super.run();
                try {
                    String body = Const.sendPost(
                            Const.GZXMLURL,
                            "comid="
                                    + preferences.getString("comid", ""));// 获取考勤规则
                    body= decodBase64String(body);
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    try {
                        xmlPullParser.setInput(new StringReader(body));
                        // 开始解析
                        int event = xmlPullParser.getEventType();
                        // !=END_DOCUMENT
                        MJ mj = null;
                        while (event != XmlPullParser.END_DOCUMENT) {

                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    if (xmlPullParser.getName()
                                            .equals("mjid")) {
                                        // Because the entry object is created only here, an mjid
                                        // tag must come before the other fields of each mj
                                        // element.
                                        mj = new MJ();
                                        String id = xmlPullParser.nextText();
                                        mj.id = id;
                                    } else if (xmlPullParser.getName().equals(
                                            "mjmc")) {
                                        mj.mjmc = xmlPullParser.nextText();
                                    } else if (xmlPullParser.getName().equals("sd1")) {
                                        // The sd values are stored after conversion by
                                        // MenJinGuiZe.changeGZFormate, in the "start,end" form
                                        // that isOpenPermission splits.
                                        mj.sd1 = MenJinGuiZe.changeGZFormate(xmlPullParser.nextText());
                                    } else if (xmlPullParser.getName().equals("sd2")) {
                                        mj.sd2 = MenJinGuiZe.changeGZFormate(xmlPullParser.nextText());
                                    } else if (xmlPullParser.getName().equals("sd3")) {
                                        mj.sd3 = MenJinGuiZe.changeGZFormate(xmlPullParser.nextText());
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (xmlPullParser.getName().equals("mj")) {
                                        // The entry is appended only at its closing tag and then
                                        // cleared, so each mj element adds exactly one entry.
                                        mjLists.add(mj);
                                        mj = null;
                                    }
                                    break;
                            }
                            // 继续往下解析
                            event = xmlPullParser.next();
                        }
                    } catch (XmlPullParserException e) {
                        Log.d("哈哈666","自动更新门禁的东西 XmlPullParserException:"+ e.toString());
                    }
                } catch (Exception e) {
                    Log.d("哈哈","自动更新门禁的东西 XmlPullParserException:"+ e.toString());
                }
            };
        }.start();
    }
    /**
     * 解码返回的数据
     */
    public static String decodBase64String(String result) {
        String b = Const.getFromBase64(Const.getStringBettwen2words(
                result.trim().substring("<?xml version=\"1.0\" encoding=\"utf-8\"?>".length(), result.length()),
                "<string xmlns=\"http://tempuri.org/\">",
                "</string>"));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                + b + "</string>";
    }

    /**
     * 判断某些时间段内 【是否可开门】 true为可打开
     * @param mj 某扇门
     * @param kqtime 自定义打开时间点
     */
    public static boolean isOpenPermission(MJ mj ,Date kqtime){
        try {
            //年月日格式化
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            //小时分钟格式化
            SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");
            // The timestamp is converted once, and each of its three parts is parsed separately
            // from the same string.
            long kq = Const.changeMJDateFormate(kqtime);// 考勤时间
            Date date_kq = sdf.parse((kq
                    + "").substring(0, 8));// 考勤 年月日
            // The HHmmss values are parsed with no date, so they all fall on the same day and
            // compare purely by time of day.
            Date time_kq = sdf_time.parse((kq
                    + "").substring(9));// 考勤 时分秒
            int week_kq = Integer.parseInt((kq
                    + "").substring(8, 9));// 考勤 周几


            // Both halves of sd1 must be all digits, because Long.parseLong on them throws
            // otherwise and the catch then returns false for the whole check.
            if (!TextUtils.isEmpty(mj.sd1)) {
                String sds[] = mj.sd1.split(",");
                long start = Long.parseLong(sds[0]);
                long end = Long.parseLong(sds[1]);
                Date date_start = sdf.parse(sds[0].substring(0, 8));
                Date time_start = sdf_time.parse(sds[0].substring(9));
                Date date_end = sdf.parse(sds[1].substring(0, 8));
                Date time_end = sdf_time.parse(sds[1].substring(9));
                int week_start = Integer.parseInt(sds[0].substring(8, 9));
                int week_end = Integer.parseInt(sds[1].substring(8, 9));
                // The compareTo-or-before tests make every bound inclusive, the same as the
                // negated before tests used for sd2 and sd3.
                if (0==date_start.compareTo(date_kq)||
                        date_start.before(date_kq)) {// 在时间范围内
                    if(0==(date_kq).compareTo(date_end)||
                            date_kq.before(date_end))
                    {
                        // 在周的范围内
                        if(week_start<=week_kq&&week_kq<=week_end){
                            // A window that crosses midnight never matches. With start 220000 and
                            // end 060000, no time can be both at or after the start and at or
                            // before the end.
                            if(0==time_start.compareTo(time_kq)||
                                    time_start.before(time_kq))
                            {
                                if(0==time_kq.compareTo(time_end)||
                                        time_kq.before(time_end)){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Shared by the sd2 and sd3 checks, which have the same structure as sd1 written with
            // negated before tests.
            String sds[];
            if (!TextUtils.isEmpty(mj.sd2)) {
                sds = mj.sd2.split(",");
                Date date_start = sdf.parse(sds[0].substring(0, 8));
                Date time_start = sdf_time.parse(sds[0].substring(9));
                Date date_end = sdf.parse(sds[1].substring(0, 8));
                Date time_end = sdf_time.parse(sds[1].substring(9));
                int week_start = Integer.parseInt(sds[0].substring(8, 9));
                int week_end = Integer.parseInt(sds[1].substring(8, 9));
                // Example: with start 080000, end 180000 and weekdays 1 to 5, a check at 120000 on
                // weekday 3 passes, but the same time on weekday 6 fails.
                if ((!date_kq.before(date_start))&&(!date_end.before(date_kq))) {

                    if(week_start<=week_kq&&week_kq<=week_end){
                        if ((!time_kq.before(time_start))&&(!time_end.before(time_kq))) {
                            return true;
                        }
                    }
                }
            }
            // Reached only if neither sd1 nor sd2 matched.
            if (!TextUtils.isEmpty(mj.sd3)) {
                sds = mj.sd3.split(",");
                Date date_start = sdf.parse(sds[0].substring(0, 8));
                Date time_start = sdf_time.parse(sds[0].substring(9));
                Date date_end = sdf.parse(sds[1].substring(0, 8));
                Date time_end = sdf_time.parse(sds[1].substring(9));
                int week_start = Integer.parseInt(sds[0].substring(8, 9));
                int week_end = Integer.parseInt(sds[1].substring(8, 9));
                if ((!date_kq.before(date_start))&&(!date_end.before(date_kq))) {

                    if(week_start<=week_kq&&week_kq<=week_end){
                        if ((!time_kq.before(time_start))&&(!time_end.before(time_kq))) {
                            return true;
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.d("哈哈","对比考勤门禁时间出错："+ e.toString());

        }

        return false;
    }
    /**
     * Shows each device's name in one row. It reads the same list object that RequestData fills,
     * and position doubles as the item id.
     */
    class Mygridadapter extends BaseAdapter {
        List<Myble> listble;
        public Mygridadapter(List<Myble> listble) {
            this.listble = listble;
        }
        @Override
        public int getCount() {
            return listble.size();
        }

        @Override
        public Object getItem(int position) {
            return listble.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused through the ViewHolder in the tag, so only new rows are inflated and
            // searched for their TextView.
            if (convertView == null) {
                // The layout is inflated with the application context and no parent, so its root
                // layout parameters are not applied.
                convertView = View.inflate(getApplicationContext(), R.layout.activity_child_open, null);
                holder = new ViewHolder();
                holder.textview_name = convertView.findViewById(R.id.textview_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textview_name.setText(listble.get(position).getName());
            return convertView;
        }
    }
    /**
     * Caches the name view of one row so that reused rows skip findViewById.
     */
    class ViewHolder {
        TextView textview_name;
    }
}
