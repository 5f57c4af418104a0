/*
 * Hosts two tabs, account settings and change password, in R.id.frameContainer. Tapping a button
 * swaps the fragment and gives the gray background to the other button. Both fragments are created
 * on first use and reused afterwards. fragmentManager must be set before either show method runs,
 * and onCreate sets it before opening account settings.
 */
package com.renvirel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.annotation.NonNull;

import com.renvirel.android.R;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.fragment.AccountSettingsFragment;
import com.renvirel.android.fragment.ChangePasswordFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_detail)
public class UserDetailActivity extends BaseListActivity {

    @ViewInject(R.id.btn_account_settings)
    private TextView accountSettingsButton;
    @ViewInject(R.id.btn_change_password)
    private TextView changePasswordButton;

    private FragmentManager fragmentManager;
    private AccountSettingsFragment accountSettingsFragment;
    private ChangePasswordFragment changePasswordFragment;

    @Event(R.id.btn_account_settings)
    private void onClickAccountSetting(View view){
        showAccountSettings();
    }

    @Event(R.id.btn_change_password)
    private void onClickChangePassword(View view){
        showChangePassword();
    }

    /**
     * The selected tab button gets no background and the other gets bg_gray_sel_left. The first
     * call adds the fragment; later calls replace the container's content with the kept instance.
     */
    public void showAccountSettings(){
        changePasswordButton.setBackground(getResources().getDrawable(R.drawable.bg_gray_sel_left));
        accountSettingsButton.setBackground(null);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(accountSettingsFragment == null){
            accountSettingsFragment = new AccountSettingsFragment();
            transaction.add(R.id.frameContainer,accountSettingsFragment,AccountSettingsFragment.ACCOUNT_SETTINGS_TAG);
        }else{
            transaction.replace(R.id.frameContainer,accountSettingsFragment,AccountSettingsFragment.ACCOUNT_SETTINGS_TAG);
        }
        transaction.commit();
    }

    /**
     * Always uses replace, which removes whatever fragment the container currently holds.
     */
    public void showChangePassword(){
        accountSettingsButton.setBackground(getResources().getDrawable(R.drawable.bg_gray_sel_left));
        changePasswordButton.setBackground(null);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(changePasswordFragment == null){
            changePasswordFragment = new ChangePasswordFragment();
        }
        transaction.replace(R.id.frameContainer,changePasswordFragment,ChangePasswordFragment.TAG);
        transaction.commit();
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.str_account_setting);
        // Must be assigned before showAccountSettings, which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();
        showAccountSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
