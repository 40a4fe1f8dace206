/*
 * Shows the about screen. One TextView gets the app version name, prefixed with "V " and given a
 * Chinese suffix when MyHttpClient.B equals "1". Another TextView gets a fixed Chinese description
 * passed through Html.fromHtml.
 */
package com.ralravia.lingzi.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ralravia.http.MyHttpClient;
import com.ralravia.lingzi.Config;
import com.ralravia.lingzi.R;

public class AboutActivity extends BaseActivity {

    TextView version;
    TextView description;

    String title, img, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        version = (TextView) findViewById(R.id.version);
        description = (TextView) findViewById(R.id.description);

        String v = Config.getVersionName(this);
        // The string literal comes first, so a null MyHttpClient.B simply leaves the suffix off.
        // For example, version name 2.1 with B equal to "1" displays as "V 2.1内测版".
        if ("1".equals(MyHttpClient.B)) {
            v = v + "内测版";
        }
        version.setText("V " + v);

        String des = "《青禾教育云》是一款以智能手机、平板等设备为载体，" +
                "为幼儿园、小学、初中教师及家长提供的一款学习教育教学知识的网上学习APP。" +
                "通过该系统学校可将本校教育培训资源呈现给广大教师及家长用户，" +
                "促进教师及家长水平的提升。\u00a0";
        description.setText(Html.fromHtml(des));
    }
}
