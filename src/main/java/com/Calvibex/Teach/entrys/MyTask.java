/*
 * Checks in the background whether a URL answers with HTTP 200, then tells a listener which of two
 * image addresses to use for an ImageView. The creator passes itself, cast to
 * OnGetUrlResultListener, along with the view and both addresses, and execute must receive the URL
 * to probe as its first argument. When the response is 200 the listener gets slimageurl; on any
 * other code or an exception it gets imageurl.
 */
package com.Calvibex.Teach.entrys;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.Calvibex.Teach.OnGetUrlResultListener;
import com.Calvibex.Teach.adapter.GridImageAdapter;
import com.Calvibex.Teach.fragments.ChildHappyFragment;
import com.Calvibex.Teach.fragments.ContactsFragment;
import com.Calvibex.Teach.fragments.DynamicFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyTask extends AsyncTask<String, Object, Boolean> {
    /**
     * 图像地址
     */
    private String imageurl;
    /**
     * 小图地址
     */
    private String slimageurl;
    /**
     * 绑定的view
     */
    private ImageView imageView;
    private OnGetUrlResultListener mListener;

    /**
     * All five constructors do the same work and differ only in the declared type of the first
     * argument. Any argument that does not implement OnGetUrlResultListener throws
     * ClassCastException at construction.
     */
    public MyTask(Context context, ImageView imageView, String imageurl, String slimageurl) {
        mListener = ((OnGetUrlResultListener) context);
        this.imageView = imageView;
        this.imageurl = imageurl;
        this.slimageurl = slimageurl;
    }

    public MyTask(ContactsFragment context, ImageView imageView, String imageurl, String slimageurl) {
        mListener = ((OnGetUrlResultListener) context);
        this.imageView = imageView;
        this.imageurl = imageurl;
        this.slimageurl = slimageurl;
    }

    public MyTask(GridImageAdapter context, ImageView imageView, String imageurl, String slimageurl) {
        mListener = ((OnGetUrlResultListener) context);
        this.imageView = imageView;
        this.imageurl = imageurl;
        this.slimageurl = slimageurl;
    }

    public MyTask(DynamicFragment context, ImageView imageView, String imageurl, String slimageurl) {
        mListener = ((OnGetUrlResultListener) context);
        this.imageView = imageView;
        this.imageurl = imageurl;
        this.slimageurl = slimageurl;
    }

    public MyTask(ChildHappyFragment context, ImageView imageView, String imageurl, String slimageurl) {
        mListener = ((OnGetUrlResultListener) context);
        this.imageView = imageView;
        this.imageurl = imageurl;
        this.slimageurl = slimageurl;
    }


    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection conn = null;
        boolean value = false;
        try {
            // params[0] must exist: calling execute with no arguments throws here, outside the
            // catch blocks.
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Only exactly 200 counts as true; a code such as 201 or 404 gives false. The
            // connection is opened only for its status code and no body is read.
            if (conn.getResponseCode() != 200) {
                value = false;
            } else {
                value = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs after doInBackground; true picks slimageurl and false picks imageurl, and the
        // result and the view are passed on with it.
        if (result) {
            mListener.onGetListener(result, imageView, slimageurl);
        } else {
            mListener.onGetListener(result, imageView, imageurl);
        }
    }

}
