/*
 * Decides the start-up path from the saved "auth" value. With none, it waits 1500 ms, clears
 * UserSession and opens MainActivity. Otherwise it fetches user info and either stores the
 * returned user in UserSession or clears it. Every branch ends with
 * openActivity(MainActivity.class) followed by exitApp.
 */
package com.renvirel.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.bean.UserBean;
import com.renvirel.android.http.HttpRequest;

import session.UserSession;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_spash)
public class SpashActivity extends BaseListActivity {
    /**
     * UserSession.user is set only for status 200 with non-null data. Any other status, null data
     * or a network error clears the session, so MainActivity starts logged out.
     */
    private void loadUserInfo(){
        HttpRequest.newInstance().
                setUri("/api.php?mod=user&extra=get_user_info").
                setResponseClass(UserBean.class).
                setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        if(apiResponse.status == 200){
                            UserBean user = (UserBean) apiResponse.data;
                            if(user != null){
                                UserSession.user = user;
                                openActivity(MainActivity.class);
                                exitApp();
                            }else{
                                UserSession.clear();
                                openActivity(MainActivity.class);
                                exitApp();
                            }
                        }else{
                            UserSession.clear();
                            openActivity(MainActivity.class);
                            exitApp();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UserSession.clear();
                        openActivity(MainActivity.class);
                        exitApp();
                    }
                }).execute();
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "auth" is the value RegisterActivity stores after a successful registration.
        String auth = SPUtils.getInstance().getString("auth");
        if(StringUtils.isEmpty(auth)){
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserSession.clear();
                    openActivity(MainActivity.class);
                    exitApp();
                }
            },1500);
        }else {
            loadUserInfo();
        }
    }
}
