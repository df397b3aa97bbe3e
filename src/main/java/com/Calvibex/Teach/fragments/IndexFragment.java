/*
 * Builds the home screen: a background image, the user's round profile picture and name, a set of
 * styled feature tiles, and an arc menu whose items each open a feature activity. onCreateView
 * inflates the layout into v, which init then searches for the tiles. It also sets up the image
 * loader and reads the user's name and image URL from the application object. onResume loads that
 * image again and sends an "arcmenu" broadcast. Two static helpers need no fragment state: one
 * decodes a drawable resource at reduced colour depth, and one checks for a connected network.
 */
package com.Calvibex.Teach.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Teach.ArcMenu;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.AllergyActivity;
import com.Calvibex.Teach.activitys.AprovedActivity;
import com.Calvibex.Teach.activitys.CheckRollActivity1;
import com.Calvibex.Teach.activitys.ClassNewsActivity;
import com.Calvibex.Teach.activitys.ClassPhotos;
import com.Calvibex.Teach.activitys.ParkNewsActivity;
import com.Calvibex.Teach.activitys.PublishInfoActivity;
import com.Calvibex.Teach.activitys.RepiarActivity;
import com.Calvibex.Teach.activitys.TeachPlanActivity;
import com.Calvibex.Teach.activitys.ZhaoStudentActivity;
import com.Calvibex.Teach.customer.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Field;

public class IndexFragment extends Fragment
{
    private CalviBexApp app;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private CircleImageView profileImage;
    private ArcMenu mArcMenuLeftTop;

    private ImageView classNews;
    private ImageView bbs;
    private ImageView teachContent;
    private ImageView checkRoll;
    private ImageView upPhoto;
    private ImageView repiar;
    private ImageView allergy;
    private ImageView reciurtstudent;
    private ImageView sendadministrivia;
    private ImageView aproved;
    private ImageView imageView1;
    private TextView uname;
    private View v;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.layout_index, container, false);
        profileImage = (CircleImageView) v.findViewById(R.id.index_profile_image);
        mArcMenuLeftTop = (ArcMenu) v.findViewById(R.id.id_arcmenu1);
        imageView1= (ImageView) v.findViewById(R.id.imageView1);
        // Both local drawables are decoded through readBitMap rather than set from resources
        // directly, so they use its lower-memory pixel format.
        Bitmap bm=readBitMap(getActivity(),R.drawable.defaultprol);
        profileImage.setImageBitmap(bm);
        Bitmap bm2=readBitMap(getActivity(),R.drawable.indexbg);
        imageView1.setImageBitmap(bm2);
        uname= (TextView) v.findViewById(R.id.uname);
        // Measuring with UNSPECIFIED specs of size 0 lets the profile image report its natural
        // size before the first layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        profileImage.measure(w, h);
        // init needs v to be set already. initImageLoader must run before the displayImage call
        // below, which uses both imageLoader and options.
        init();
        initImageLoader();
        app= (CalviBexApp) getActivity().getApplication();
        //arcmenu菜单项点击回调
        mArcMenuLeftTop.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                    //延时300毫秒后跳转到对应页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;//已离开本页
                        // Positions 0 to 9 map one to one onto ten activities, each followed by
                        // the slide transition; any other position does nothing.
                        switch (pos){

                            case 0:
                                startActivity(new Intent(getActivity().getApplicationContext(), ClassNewsActivity.class));
                                PageEffect();
                                break;
                            case 1:
                                startActivity(new Intent(getActivity().getApplicationContext(), ParkNewsActivity.class));
                                PageEffect();
                                break;
                            case 2:
                                startActivity(new Intent(getActivity().getApplicationContext(), TeachPlanActivity.class));
                                PageEffect();
                                break;
                            case 3:
                                startActivity(new Intent(getActivity().getApplicationContext(), CheckRollActivity1.class));
                                PageEffect();
                                break;
                            case 4:
                                startActivity(new Intent(getActivity().getApplicationContext(), ClassPhotos.class));
                                PageEffect();
                                break;
                            case 5:
                                startActivity(new Intent(getActivity().getApplicationContext(), RepiarActivity.class));
                                PageEffect();
                                break;
                            case 6:
                                startActivity(new Intent(getActivity().getApplicationContext(), AllergyActivity.class));
                                PageEffect();
                                break;
                            case 7:
                                startActivity(new Intent(getActivity().getApplicationContext(), PublishInfoActivity.class));
                                PageEffect();
                                break;
                            case 8:
                                startActivity(new Intent(getActivity().getApplicationContext(), AprovedActivity.class));
                                PageEffect();
                                break;
                            case 9:
                                startActivity(new Intent(getActivity().getApplicationContext(), ZhaoStudentActivity.class));
                                PageEffect();
                                break;
                        }
                    }
                }, 300);
            }
        });
        uname.setText(app.getUname());
        // Per the options built in initImageLoader, ic_default shows while loading, and ic_empty
        // shows for an empty URI or a failed download.
        imageLoader.displayImage(app.getImageUrl(), profileImage, options);
        return this.v;
    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel, so a 1000 by 1000 image takes about 2 MB instead of 4
        // MB with ARGB_8888. inPurgeable and inInputShareable let older Android versions free and
        // re-decode the pixels, and newer versions ignore them.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        // The raw stream is passed straight to the decoder, which returns null if the data cannot
        // be decoded.
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void initImageLoader() {
        // getInstance is static, so calling it through the still-null field does not dereference
        // the field and returns the shared loader.
        imageLoader = imageLoader.getInstance();
        // Images are cached in memory and on disk, EXIF orientation is applied, and bitmaps decode
        // as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default) // loading默认
                .showImageForEmptyUri(R.drawable.ic_empty) // empty的时候默认
                .showImageOnFail(R.drawable.ic_empty) // 下载失败默认
                .cacheInMemory(true) // 启用硬内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置最低配置
                .build();
    }

    private void init(){
        // Any exception while finding or styling the tiles ends the block at that point and is
        // ignored, leaving the later tiles without backgrounds.
        try {
            classNews = (ImageView) v.findViewById(R.id.classnews);
            bbs = (ImageView) v.findViewById(R.id.classbbs);
            teachContent = (ImageView) v.findViewById(R.id.teachcontent);
            checkRoll = (ImageView) v.findViewById(R.id.checkroll);
            upPhoto = (ImageView) v.findViewById(R.id.upphoto);
            repiar = (ImageView) v.findViewById(R.id.repiar);
            allergy = (ImageView) v.findViewById(R.id.allergy);
            reciurtstudent= (ImageView) v.findViewById(R.id.reciurtstudent);
            sendadministrivia= (ImageView) v.findViewById(R.id.sendadministrivia);
            aproved= (ImageView) v.findViewById(R.id.aproved);

            classNews.setBackgroundResource(R.drawable.classnewsbg);
            bbs.setBackgroundResource(R.drawable.classbbsbg);
            teachContent.setBackgroundResource(R.drawable.teachcontentbg);
            checkRoll.setBackgroundResource(R.drawable.checkrollbg);
            upPhoto.setBackgroundResource(R.drawable.classphotobg);
            repiar.setBackgroundResource(R.drawable.repiarbg);
            allergy.setBackgroundResource(R.drawable.allergybg);
            sendadministrivia.setBackgroundResource(R.drawable.administriviabg);
            aproved.setBackgroundResource(R.drawable.aprovedbg);
            reciurtstudent.setBackgroundResource(R.drawable.reciurtstudentbg);
        } catch (Exception e) {
        }
    }
    @Override
    public void onResume() {
        // On every resume an "arcmenu" broadcast goes to any registered receivers, and the profile
        // image is loaded again, so a new image URL on app shows without rebuilding the view.
        Intent mIntent = new Intent("arcmenu");
        getActivity().sendBroadcast(mIntent);
        imageLoader.displayImage(app.getImageUrl(), profileImage, options);
        super.onResume();



    }




    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the support Fragment's private mChildFragmentManager field is set to
        // null by reflection, so getChildFragmentManager creates a fresh one on the next attach.
        // If the field is missing or cannot be written, nothing happens.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
    }
    public void PageEffect()
    {
        // This must run right after startActivity: the new screen slides in from the right while
        // this one slides out to the left.
        getActivity().overridePendingTransition(
                R.anim.base_slide_right_in,R.anim.base_slide_left_out);
    }
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any known network is CONNECTED, and false when the service or
        // its network list is null or when no network is connected.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
