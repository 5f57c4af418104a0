/*
 * Login screen that posts the typed email and password to the login endpoint. On status 200 with a
 * non-empty auth string, it stores that string under the "auth" key through SPUtils, opens
 * MainActivity and calls exitApp. The static active flag is true from onCreate until onDestroy. A
 * title-bar button opens registration.
 */
package com.renvirel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.http.HttpRequest;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseListActivity {

    public static boolean active = false;

    @Override
    protected void setupListView() {
        super.setupListView();
        setTitleRes(R.string.str_login);
    }

    @ViewInject(R.id.et_email)
    private EditText emailEdit;

    @ViewInject(R.id.et_password)
    private EditText passwordEdit;

    @Event(R.id.btn_login)
    private void onClickLoginBtn(View v) {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        HttpRequest.newInstance().setUri("/api.php?mod=user&extra=login")
                .addParam("email", email)
                .addParam("password", password)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(com.renvirel.android.base.bean.base.ApiResponse baseApiResponse) {
                        if (baseApiResponse.status == 200) {
                            String auth = (String) baseApiResponse.data;
                            // Status 200 with an empty or null auth string changes nothing.
                            if (!StringUtils.isEmpty(auth)) {
                                SPUtils.getInstance().put("auth", auth);
                                openActivity(MainActivity.class);
                                exitApp();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute();
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and cleared in onDestroy; as a static field, it is shared by all instances.
        active = true;
        setRightButton("Register", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegisterActivity.class);
            }
        });
    }

    public void reset() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
