/*
 * Shows a menu of publish options that each open another screen. Three of the four text entries
 * open AttributeActivity2 with an integer "type" extra, and the notices entry opens
 * SendNoticeActivity for a result. When that returns, onActivityResult turns the result code into
 * a short toast. The back icon closes the screen with a slide transition.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.R;

public class PublishInfoActivity extends Activity implements View.OnClickListener {

    private TextView food, classnews, teachplan, notices;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initView();
    }

    private void initView() {
        food = (TextView) findViewById(R.id.food);
        classnews = (TextView) findViewById(R.id.classnews);
        teachplan = (TextView) findViewById(R.id.teachplan);
        notices = (TextView) findViewById(R.id.notices);
        back = (ImageView) findViewById(R.id.infoback);
        food.setOnClickListener(this);
        classnews.setOnClickListener(this);
        teachplan.setOnClickListener(this);
        back.setOnClickListener(this);
        notices.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is built before the switch and reused by the three AttributeActivity2 cases,
        // which differ only in the "type" extra; the back and notices cases ignore it.
        Intent intent = new Intent(this, AttributeActivity2.class);

        switch (v.getId()) {
            case R.id.infoback:
                finish();
                // The slide animation is applied right after finish so that it replaces the
                // default close transition.
                overridePendingTransition(R.anim.base_slide_left_in,
                        R.anim.base_slide_right_out);
                break;
            // Type codes: teachplan sends 3, food sends 4 and classnews sends 2.
            case R.id.teachplan:
                intent.putExtra("type", 3);
                startActivity(intent);
                break;

            case R.id.food:
                intent.putExtra("type", 4);
                startActivity(intent);
                break;

            case R.id.classnews:
                intent.putExtra("type", 2);
                startActivity(intent);
                break;

            case R.id.notices:
                // Request code 1 is passed, but onActivityResult reads only the result code, so
                // the returned code decides the message.
                Intent intentn = new Intent(this, SendNoticeActivity.class);
                startActivityForResult(intentn, 1);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 shows the success toast and 1 shows the failure toast; any other code,
        // including a cancelled return, shows nothing.
        if (resultCode == 2) {
            Toast.makeText(PublishInfoActivity.this, "发送成功", Toast.LENGTH_SHORT)
                    .show();
        } else if (resultCode == 1) {
            Toast.makeText(PublishInfoActivity.this, "发送失败", Toast.LENGTH_SHORT)
                    .show();
        }

    }
}
