/*
 * Collects the registration fields and validates them one at a time, stopping with a toast at the
 * first failure. Valid fields are posted to the register endpoint. On status 200 with a non-empty
 * auth string in the response data, it stores that string under "auth" in SPUtils, opens
 * MainActivity and calls exitApp. Any other outcome, including onError, leaves the screen as it
 * is.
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
import com.renvirel.android.bean.UserBean;
import com.renvirel.android.http.HttpRequest;
import com.renvirel.android.base.bean.base.ApiResponse;

import app.util.LogUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseListActivity {

    @ViewInject(R.id.et_first_name)
    private EditText firstNameEdit;
    @ViewInject(R.id.et_last_name)
    private EditText lastNameEdit;
    @ViewInject(R.id.et_email)
    private EditText emailEdit;
    @ViewInject(R.id.et_password)
    private EditText passwordEdit;
    @ViewInject(R.id.et_confirm_password)
    private EditText confirmPasswordEdit;
    @ViewInject(R.id.et_company)
    private EditText companyEdit;
    @ViewInject(R.id.et_tel)
    private EditText telEdit;
    @ViewInject(R.id.et_address)
    private EditText addressEdit;
    @ViewInject(R.id.et_zipcode)
    private EditText zipCodeEdit;

    /**
     * Checks run in this order: names, email, both passwords, password match, company, address,
     * tel, zip code. Only the first failing check shows a message. Example: with both password and
     * company empty, only "Password cannot be empty" appears.
     */
    @Event(R.id.btn_login)
    private void onClickRegister(View view){
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String company = companyEdit.getText().toString();
        String tel = telEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String zipCode = zipCodeEdit.getText().toString();

        if(showToastIfEmpty(firstName,"First name cannot be empty")){
            return;
        }
        if(showToastIfEmpty(lastName,"Last name cannot be empty")){
            return;
        }

        if(showToastIfEmpty(email,"Email cannot be empty")){
            return;
        }
        if(showToastIfEmpty(password,"Password cannot be empty")){
            return;
        }
        if(showToastIfEmpty(confirmPassword,"Confirm Password cannot be empty")){
            return;
        }
        // Passwords are compared only after both are non-empty. The comparison is exact, so a
        // trailing space makes them differ.
        if(!password.equals(confirmPassword)){
            showToast("Two times the password is not consistent");
            return;
        }
        if(showToastIfEmpty(company,"Company cannot be empty")){
            return;
        }
        if(showToastIfEmpty(address,"Address cannot be empty")){
            return;
        }
        if(showToastIfEmpty(tel,"Tel cannot be empty")){
            return;
        }
        if(showToastIfEmpty(zipCode,"Zip code cannot be empty")){
            return;
        }
        HttpRequest.newInstance().
                setUri("/api.php?mod=user&extra=reg").
                setResponseClass(UserBean.class).
                addParam("first_name",firstName).
                addParam("last_name",lastName).
                addParam("email",email).
                addParam("password",password).
                addParam("company",company).
                addParam("tel",tel).
                addParam("address",address).
                addParam("zip_code",zipCode).
                addClassMapping("auth",String.class).
                setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        if(apiResponse.status == 200){
                            String auth = (String) apiResponse.data;
                            if(!StringUtils.isEmpty(auth)){
                                // SpashActivity reads this "auth" value on the next start to
                                // decide whether to fetch user info.
                                SPUtils.getInstance().put("auth",auth);
                                LogUtils.log(auth);
                                openActivity(MainActivity.class);
                                exitApp();
                            }
                        }

                    }
                    @Override
                    public void onError(String message) {
                    }
                }).execute();
    }

    /**
     * Sets the screen title to the register string resource after the base setup.
     */
    @Override
    protected void setupListView() {
        super.setupListView();
        setTitleRes(R.string.str_register);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
