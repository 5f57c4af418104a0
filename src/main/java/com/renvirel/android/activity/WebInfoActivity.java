/*
 * Shows one server-provided content page, chosen by the "type" intent extra, and for the contact
 * page also offers an e-mail subscription form. onCreate reads the type, sets the window title and
 * header text for the three known types, and then calls loadMore. loadMore asks the page endpoint
 * for that type's content and renders the returned HTML into the content view through
 * HtmlConverter and RichText. The subscribe button checks the entered address before posting it.
 * onDestroy releases the RichText state kept for this activity.
 */
package com.renvirel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.http.HttpRequest;
import com.zzhoujay.richtext.RichText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import app.util.HtmlConverter;
import app.util.HtmlUtils;

@ContentView(R.layout.activity_web_info)
public class WebInfoActivity extends BaseListActivity {
    /**
     * These values double as the page_id sent to the server, because loadMore posts pageType as a
     * string; for example TYPE_CONTACT sends page_id "7".
     */
    public static final int TYPE_ABOUT = 1;
    public static final int TYPE_JOBS = 2;
    public static final int TYPE_CONTACT = 7;

    /**
     * Set once in onCreate from the "type" extra. It is 0 when the extra is absent, and then no
     * title is set but the content request still goes out with page_id "0".
     */
    private int pageType;
    @ViewInject(R.id.tv_web_info)
    private TextView contentView;
    @ViewInject(R.id.tv_w_title)
    private TextView titleView;
    @ViewInject(R.id.et_email)
    private EditText emailInput;
    @ViewInject(R.id.ll_subs)
    private ViewGroup subsContainer;

    /**
     * Called only for TYPE_CONTACT, so the subscription form stays in its layout visibility on the
     * other pages.
     */
    private void showSubsContainer() {
        subsContainer.setVisibility(View.VISIBLE);
    }

    @Event(R.id.iv_facebook)
    private void onClickFacebook(View v) {
        // ACTION_VIEW with an https URI lets the system pick a browser or an app that handles that
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/sample-store/?ref=settings"));
        startActivity(intent);
    }

    @Event(R.id.iv_instagram)
    private void onClickInstagram(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.instagram.com/sample_store/?hl=en"));
        startActivity(intent);
    }

    @Event(R.id.btn_subs)
    private void onClickSubsBtn(View v) {
        // Trimming makes an input of only spaces count as empty.
        String email = emailInput.getText().toString().trim();
        // The empty check runs before the format check, so each case shows its own toast and stops
        // before any request is built.
        if (StringUtils.isEmpty(email)) {
            showToast(R.string.str_email_null);
            return;
        }
        if (!HtmlUtils.isValidEmail(email)) {
            showToast(R.string.str_email_error);
            return;
        }

        HttpRequest request = HttpRequest.newInstance();
        request.setUri("/api.php?mod=page&extra=subscribe");
        request.addParam("email", email);
        request.setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
            }

            @Override
            public void onError(String message) {
            }
        });

        request.execute();
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntExtra returns the default 0 when the caller put no "type" extra.
        pageType = getIntent().getIntExtra("type", 0);
        switch(pageType){
            case TYPE_ABOUT:
                setTitle("ABOUT");
                titleView.setText("ABOUT");
                break;
            case TYPE_CONTACT:
                setTitle("CONTACT US");
                titleView.setText("CONTACT US");
                showSubsContainer();
                break;
            case TYPE_JOBS:
                setTitle("JOBS");
                titleView.setText("JOBS");
                break;
        }
        // This runs after the switch, so the content is fetched for every type, including unknown
        // ones.
        loadMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and clears the RichText state registered under this
        // activity.
        RichText.clear(this);
    }

    @Override
    public void loadMore() {
        super.loadMore();
        HttpRequest request = HttpRequest.newInstance();
        request.setUri("/api.php?mod=page&extra=index");
        // The int is turned into text by concatenation, so TYPE_ABOUT is sent as "1".
        request.addParam("page_id", pageType + "");
        // Maps the content_data key to String, and the cast in onSuccess relies on that mapping.
        request.addClassMapping("content_data", String.class);
        request.setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                // Only status 200 updates the view; any other status leaves the previous content
                // in place.
                if(data.status == 200){
                    String content = (String) data.listMap.get("content_data");

                    // Null or empty content leaves the view unchanged rather than clearing it.
                    if (!StringUtils.isEmpty(content)) {
                        // The server HTML goes through HtmlConverter first, and only the converted
                        // text is handed to RichText.
                        content = HtmlConverter.convert(content);
                        RichText.from(content).into(contentView);
                    }
                }
            }
            @Override
            public void onError(String message) {
            }
        }).execute();
    }
}
