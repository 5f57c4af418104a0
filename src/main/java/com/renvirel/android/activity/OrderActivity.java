/*
 * Shows the user's orders in a paged list and lets the user cancel one after confirming.
 * OrderAdapter draws the rows and reports cancel taps through its listener, and loadMore fetches
 * the next page and appends it to the adapter. A successful cancel calls refresh. adapter and its
 * pageIndex belong to the BaseListActivity base class, which this code shares with it.
 */
package com.renvirel.android.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.renvirel.android.R;
import com.renvirel.android.adapter.OrderAdapter;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.view.alertview.AlertView;
import com.renvirel.android.base.view.alertview.CustomAlertDialog;
import com.renvirel.android.bean.OrderBean;
import com.renvirel.android.bean.OrderListResBean;
import com.renvirel.android.http.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sample_listview)
public class OrderActivity extends BaseListActivity {

    @ViewInject(R.id.listView)
    private ListView orderList;
    private AlertView cancelDialog;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.str_my_order);
        // The adapter is created before it is attached to the list and before the cancel listener
        // is set. A null bean from the listener is ignored.
        adapter = new OrderAdapter(this);
        orderList.setAdapter(adapter);
        ((OrderAdapter)adapter).listener = new OrderAdapter.OrderCancelListener() {
            @Override
            public void onCancel(OrderBean bean) {
                if(bean == null) return;
                confirmCancelOrder(bean);
            }
        };
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears the rows and requests page 1 again.
        refresh();
    }

    @Override
    public void loadMore() {
        super.loadMore();
        HttpRequest hr = HttpRequest.newInstance();
        hr.setUri("/api.php?mod=order&extra=order_list");
        // order_data is parsed into an OrderListResBean that holds the page's list and total.
        hr.addClassMapping("order_data", OrderListResBean.class);
        // pageIndex is incremented before it is sent, and taken back when the request fails, so
        // the same page is asked again. For example, with pageIndex at 0 the first request asks
        // for page 1 and the next for page 2.
        hr.addParam("page", ++adapter.pageIndex + "");
        hr.setShowLogin(true);
        hr.setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse rsp) {
                HashMap listMap = rsp.listMap;
                // A response without order_data appends nothing and keeps pageIndex on the page
                // just asked for.
                if(listMap != null && listMap.containsKey("order_data")){
                    OrderListResBean data = ((OrderListResBean)rsp.listMap.get("order_data"));
                    List<OrderBean> newOrders = data.list;
                    // Each page's response overwrites the stored total.
                    total = data.total;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are appended on the UI thread, since the adapter backs a
                            // visible ListView.
                            adapter.addItems(newOrders);
                        }
                    });
                }
            }

            @Override
            public void onError(String err) {
                adapter.pageIndex--;
            }
        });
        hr.execute();
    }

    private List<OrderBean> orders;
    private String total;
    private void confirmCancelOrder(OrderBean order){
        if(order == null) return;
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);

        // "Sure" closes the dialog first and then sends the cancel request. Only status 200
        // refreshes the list, and other statuses or errors leave it as it is.
        cancelDialog = builder.setMessage("Do you want to cancel the order?")
                .setLeftButton("Sure", new CustomAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                        HttpRequest.newInstance()
                                .setUri("/api.php?mod=order&extra=cancel")
                                .addParam("order_id", order.order_id)
                                .setCallback(new HttpRequest.ResponseCallback() {
                                    @Override
                                    public void onSuccess(ApiResponse rsp) {
                                        if(rsp.status == 200){
                                            refresh();
                                        }
                                    }

                                    @Override
                                    public void onError(String err) {

                                    }
                                }) .execute();
                    }
                }).setRightButton("Cancel", new CustomAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        // "Cancel" only closes the dialog and sends no request.
                        dialog.dismiss();
                    }
                }).build();
        cancelDialog.show();
    }

}
