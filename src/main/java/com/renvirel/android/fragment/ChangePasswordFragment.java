/*
 * Changes the user's password from two input fields. On submit, both values are trimmed and
 * checked to be non-empty and equal; each failure shows its own toast and stops there. Only then
 * is the password posted. On a 200 reply, a returned auth string replaces the one stored through
 * SPUtils, and both fields are cleared on the UI thread.
 */
package com.renvirel.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.fragment.BaseFragment;
import com.renvirel.android.http.HttpRequest;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_change_password)
public class ChangePasswordFragment extends BaseFragment {

    public final static String TAG = "change_password";

    @ViewInject(R.id.et_password)
    private EditText etPassword;

    @ViewInject(R.id.et_confirm_password)
    private EditText etConfirmPassword;


    @Event(R.id.tv_submit)
    private void onSubmit(View view) {

        // Trimming makes a value of only spaces count as empty and drops leading and trailing
        // spaces from the new password.
        String password = etPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();

        if (StringUtils.isEmpty(password)) {
            showToast(getString(R.string.str_password_null));
            return;
        }

        if (StringUtils.isEmpty(confirmPassword)) {
            showToast(getString(R.string.str_confirm_password_null));
            return;
        }

        // Compared after trimming, so "abc " and "abc" match.
        if (!password.equals(confirmPassword)) {
            showToast(getString(R.string.str_passwor_not_match));
            return;
        }

        // Only the password is sent. confirmPassword is checked on the device and never posted.
        HttpRequest.newInstance()
                .setUri("/api.php?mod=user&extra=edit_password")
                .addParam("password", password)
                .addClassMapping("auth", String.class)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // Non-200 replies and errors show nothing and leave the typed values in
                        // place.
                        if (response.status == 200) {
                            // Read from listMap because of the String mapping for auth above. A
                            // missing or empty value leaves the stored auth unchanged.
                            String auth = (String) response.listMap.get("auth");
                            if (!StringUtils.isEmpty(auth)) {
                                SPUtils.getInstance().put("auth", auth);
                            }

                            // Goes through runOnUi because the views are changed from the response
                            // callback.
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    etPassword.setText("");
                                    etConfirmPassword.setText("");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                })
                .execute();


    }

    @Override
    public void onViewCreated(View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
