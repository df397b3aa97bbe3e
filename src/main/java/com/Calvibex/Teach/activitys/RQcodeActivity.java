/*
 * Shows the user's QR-code card: name, school and class, and avatar come from intent extras, and
 * the QR image encodes the app's user id with the current date and hour. onCreate must run
 * initImageLoader and initView before setDete, because setDete uses the loader, display options
 * and views those methods assign. setDete sizes a small centre image over the code, loads the
 * avatar into it and the header, then builds the QR bitmap at full screen width.
 */
package com.Calvibex.Teach.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CreateQRImageTest;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RQcodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView rqcode, centerimage;
    private CircleImageView contact_header;
    private TextView myUsername, myClassname;
    private Bitmap bp;
    private CalviBexApp app;// 全局变量
    private String username, schooname, classname, userphoto;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rqcode);

        // The application object is cast to CalviBexApp so the QR text can read the user id from
        // it.
        app = (CalviBexApp) getApplication();
        initImageLoader();
        initView();
        setDete();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Avatars show a default image while loading and an empty image for a missing or failed
        // URL; both caches are on, and RGB_565 halves memory per pixel compared with ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void initView() {
        username = getIntent().getStringExtra("username");
        schooname = getIntent().getStringExtra("schooname");
        classname = getIntent().getStringExtra("classname");
        userphoto = getIntent().getStringExtra("userphoto");
        contact_header = (CircleImageView) findViewById(R.id.contact_header);
        myUsername = (TextView) findViewById(R.id.username);
        myClassname = (TextView) findViewById(R.id.classname);
        rqcode = (ImageView) findViewById(R.id.rqcode);
        centerimage = (ImageView) findViewById(R.id.centerimage);
    }

    public void setDete() {
        imageLoader.displayImage(userphoto, contact_header, options);
        myUsername.setText(username);
        myClassname.setText(schooname + " " + classname);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The centre image is a square of about a tenth of the screen width less 50 px: a 1080 px
        // wide screen gives (1080 - 50) / 10 = 103 px.
        int screenWidth = (dm.widthPixels - 50) / 10;
        // The cast needs the centre image's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) centerimage
                .getLayoutParams();
        linearParams.height = screenWidth;
        linearParams.width = screenWidth;
        centerimage.setLayoutParams(linearParams);
        imageLoader.displayImage(userphoto, centerimage, options);
        showDialogCode();
    }

    private void showDialogCode() {
        // The QR text is uid + "|" + yyyyMMdd + a two-digit hour, so the code changes every hour.
        int HH = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateString = formatter.format(curDate);
        String codeMessage;
        // Concatenating the int hour would give one digit before 10, so a "0" is added by hand:
        // hour 9 gives "09", hour 14 stays "14".
        if (HH < 10) {
            codeMessage = app.getUid() + "|" + dateString + "0" + HH;
        } else {
            codeMessage = app.getUid() + "|" + dateString + HH;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        bp = CreateQRImageTest.createQRImage(codeMessage, screenWidth);
        // A null bitmap from createQRImage leaves the view's current image in place.
        if (bp != null) {
            rqcode.setImageBitmap(bp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen with the same left-in, right-out slide transition used on the
            // publish screen.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.base_slide_left_in,
                        R.anim.base_slide_right_out);
                break;
        }
    }
}
