/*
 * Shows and edits the signed-in user's profile. onVisible calls onRefresh, which requests the
 * profile from the server. A 200 reply with data is stored in UserSession.user and copied into the
 * form on the UI thread, while a 200 reply without data clears the session. Submit reads the name,
 * company, phone, address and zip fields and posts them to the edit endpoint; email and the two
 * password fields are not sent. Views are bound by xUtils injection, so they exist only after the
 * layout has been inflated.
 */
package com.renvirel.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.bean.UserBean;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.fragment.BaseFragment;
import com.renvirel.android.http.HttpRequest;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import session.UserSession;

/**
 * ContentView has xUtils inflate this layout and fill the ViewInject fields below.
 */
@ContentView(R.layout.fragment_account_settings)
public class AccountSettingsFragment extends BaseFragment {
    /**
     * Public tag constant for this fragment; nothing in this class reads it.
     */
    public static final String ACCOUNT_SETTINGS_TAG = "account_settings";

    @ViewInject(R.id.et_first_name)
    private EditText etFirstName;

    @ViewInject(R.id.et_last_name)
    private EditText etLastName;

    @ViewInject(R.id.et_email)
    private EditText etEmail;

    /**
     * Bound like the others, but neither password field is read or sent by this fragment.
     */
    @ViewInject(R.id.et_password)
    private EditText etPassword;

    @ViewInject(R.id.et_confirm_password)
    private EditText etConfirmPassword;

    @ViewInject(R.id.et_company)
    private EditText etCompany;

    @ViewInject(R.id.et_tel)
    private EditText etTel;


    @ViewInject(R.id.et_address)
    private EditText etAddress;

    @ViewInject(R.id.et_zipcode)
    private EditText etZipcode;

    /**
     * Copies UserSession.user into the form through runOnUi, because this is called from the
     * network callback. Empty fields are skipped, so whatever the view already shows stays.
     */
    private void fillUserInfo() {

        // Read once when this is called, so the runnable fills the form from the user stored just
        // before, even if the session changes later.
        final UserBean user = UserSession.user;

        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A non-empty email is shown and the field disabled, so it cannot be edited here.
                // Submit does not send it anyway.
                if (!StringUtils.isEmpty(user.email_address)) {
                    etEmail.setText(user.email_address);
                    etEmail.setEnabled(false);
                }

                if (!StringUtils.isEmpty(user.first_name)) {
                    etFirstName.setText(user.first_name);
                }

                if (!StringUtils.isEmpty(user.last_name)) {
                    etLastName.setText(user.last_name);
                }

                if (!StringUtils.isEmpty(user.company)) {
                    etCompany.setText(user.company);
                }

                if (!StringUtils.isEmpty(user.tel)) {
                    etTel.setText(user.tel);
                }

                if (!StringUtils.isEmpty(user.address)) {
                    etAddress.setText(user.address);
                }

                if (!StringUtils.isEmpty(user.zip_code)) {
                    etZipcode.setText(user.zip_code);
                }
            }
        });

    }

    /**
     * Fetches the profile with no progress indicator. onError does nothing, so a failed request
     * leaves the session and the form as they were.
     */
    private void loadUserInfo() {

        HttpRequest.newInstance()
                .setShowProgress(false)
                .setUri("/api.php?mod=user&extra=get_user_info")
                .setResponseClass(UserBean.class)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // Any status other than 200 is ignored, keeping the previous session and
                        // form values.
                        if (response.status == 200) {
                            UserBean data = (UserBean) response.data;
                            if (data != null) {
                                UserSession.user = data;
                                fillUserInfo();
                            } else {
                                // A 200 reply without data is treated as no user: the session is
                                // cleared and the form is left untouched.
                                UserSession.clear();
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                })
                .execute();
    }


    /**
     * Bound to the submit view by the xUtils Event annotation. No validation is done, so empty
     * fields are sent as empty strings.
     */
    @Event(R.id.tv_submit)
    private void onClickSubmit(View view) {
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        String company = etCompany.getText().toString();
        String tel = etTel.getText().toString();
        String address = etAddress.getText().toString();
        String zipcode = etZipcode.getText().toString();

        // Sends the six profile fields. The reply's auth entry is mapped to String for parsing.
        HttpRequest.newInstance()
                .setUri("/api.php?mod=user&extra=edit_user_info")
                .setResponseClass(UserBean.class)
                .addParam("first_name", firstName)
                .addParam("last_name", lastName)
                .addParam("company", company)
                .addParam("tel", tel)
                .addParam("address", address)
                .addParam("zip_code", zipcode)
                .addClassMapping("auth", String.class)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {

                    }

                    @Override
                    public void onError(String msg) {

                    }
                }).execute();
    }


    /**
     * Goes through onRefresh, so becoming visible and refreshing load the same way.
     */
    @Override
    protected void onVisible() {
        super.onVisible();

        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Each refresh fetches from the server again instead of reusing UserSession.user.
        loadUserInfo();
    }

    @Override
    public void onViewCreated(View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
