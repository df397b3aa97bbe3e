/*
 * Lets a logged-in user change their password. saveChange checks the three password fields and
 * passes the old and new values to submit, which POSTs them with the stored login id and an
 * app-level synnum value. On a success reply it clears the auto-login flag, opens LoginActivity,
 * finishes itself and broadcasts "unlogin"; any other reply or a network error only shows a toast.
 * The back button and the back key both close the screen with a slide animation. initView must run
 * before any handler, because every handler reads the fields it sets.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 修改密码Activity
 */
public class ChangePwdActivity extends Activity {

    private EditText oriPwd;// 原密码框
    private EditText newPwd;// 新密码框
    private EditText conPwd;// 确认密码框

    /**
     * Application object; submit reads the comid and password from it to build synnum.
     */
    private CalviBexApp app;
    /**
     * Login id read from the "LoginActivity" preferences, or an empty string if none was saved.
     */
    private String loginid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_me_changepw);
        initView();
    }

    private void initView() {
        oriPwd = (EditText) findViewById(R.id.orpwd);
        newPwd = (EditText) findViewById(R.id.npwd);
        conPwd = (EditText) findViewById(R.id.conpwd);
        app = (CalviBexApp) getApplication();
        SharedPreferences preferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        loginid = preferences.getString("username", "");
    }

    // 隐藏键盘
    public void hidesoft(View view) {
        // Asks the input method manager to hide the keyboard using each field's window token in
        // turn.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oriPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(newPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(conPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    //保存修改的信息
    public void saveChange(View v) {
        // The checks run in order and stop at the first failure, so only one toast appears. Blank
        // or whitespace-only input counts as empty.
        if (TextUtils.isEmpty(oriPwd.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "原密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPwd.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(conPwd.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(conPwd.getText(), newPwd.getText())) {
            Toast.makeText(getApplicationContext(), "两次输入的密码不一样请重新输入", Toast.LENGTH_SHORT).show();
        } else {

            // Reached only when all three fields are non-blank and the confirm text equals the new
            // text exactly, untrimmed. The untrimmed text is what gets sent.
            submit(oriPwd.getText().toString(), newPwd.getText().toString());

        }
    }

    private void submit(String oldPassword, String newPassword) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginid", loginid);
        params.addBodyParameter("oldpassword", oldPassword);
        params.addBodyParameter("newpassword", newPassword);
        // synnum is the comid and the app password joined by "|", for example "12|abc".
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/UpdateUserPassword", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // 去掉外层XML标签，取出返回的文本
                String result = responseInfo.result;
                // Strips the XML wrapper in three steps. For "<?xml?><string>修改成功！</string>", sub1
                // drops everything through the first '>' to give "<string>修改成功！</string>". sub2
                // cuts from the last '<' to give "<string>修改成功！". sub3 drops everything through
                // the next '>' and leaves "修改成功！".
                String sub1 = result.substring(result.indexOf(">") + 1);
                String sub2 = sub1.substring(0, sub1.lastIndexOf("<"));
                String sub3 = sub2.substring(sub2.indexOf(">") + 1, sub2.length());
                // Only this exact text counts as success. Anything else, including the same text
                // with spaces around it, takes the failure branch.
                if (sub3.equals("修改成功！")) {
                    Toast.makeText(getApplicationContext(), "密码修改成功，请重新登陆", Toast.LENGTH_SHORT).show();
                    // Clears the auto-login flag before opening the login screen, so the user must
                    // sign in again.
                    writePreaference();
                    Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
                    intent.putExtra("changeisShow", true);
                    startActivity(intent);
                    ChangePwdActivity.this.finish();
                    // Tells any receiver registered for the "unlogin" action that the session has
                    // ended.
                    sendBroadcast(new Intent("unlogin"));//广播退出登录
                } else {
                    Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The fields keep their contents, so the user can retry without retyping.
                Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 返回
     */
    public void back(View v) {
        stopActivity();
    }

    /**
     * 关闭activity并切换动画
     */
    private void stopActivity() {
        finish();
        // Runs right after finish so the closing transition uses the slide animations instead of
        // the default.
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }


    /**
     * 跳转到登录页并关闭activity
     */
    private void stopActivity(int requsetcode) {

        // Same navigation and broadcast as a successful change, but without the toast and without
        // clearing the auto-login flag.
        Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
        intent.putExtra("changeisShow", true);
        startActivity(intent);
        finish();

        sendBroadcast(new Intent("unlogin"));//广播退出登录

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, but true is returned for every key, so each key event is
        // treated as consumed.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                stopActivity();
                break;
        }
        return true;
    }

    //清除自动登录标记
    private void writePreaference() {
        // Writes to the same "LoginActivity" preferences file that initView reads from. commit
        // writes synchronously.
        SharedPreferences preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("autoLoginSuccess", false);//现在登录状态 false
        edit.commit();
    }
}
