/*
 * Reads a keyword from a text box and, on the search button or the keyboard's search action, posts
 * CloseSearchEvent and then SearchEvent carrying the trimmed keyword. The cancel button posts only
 * CloseSearchEvent; what happens next is left to the event's listeners.
 */
package com.renvirel.android.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.fragment.BaseFragment;
import event.CloseSearchEvent;
import event.SearchEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_search)
public class SearchFragment extends BaseFragment {

    @ViewInject(R.id.et_search)
    private EditText searchEdit;

    /**
     * A keyword that is empty after trimming posts nothing, so the panel stays open. Close is
     * posted before the search itself.
     */
    private void submitSearch(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        EventBus.getDefault().post(new CloseSearchEvent());
        EventBus.getDefault().post(new SearchEvent(keyword));
    }

    @Event(R.id.btn_cancel)
    private void onCancelClick(View view) {
        EventBus.getDefault().post(new CloseSearchEvent());
    }

    @Event(R.id.btn_search)
    private void onClickSearch(View view) {
        submitSearch(searchEdit.getText().toString().trim());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed with true; other editor actions
                // return false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }
}
