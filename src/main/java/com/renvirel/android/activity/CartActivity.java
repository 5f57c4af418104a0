/*
 * Shows the shopping cart as a list with a header and a totals footer. The user can delete a line,
 * change its quantity or size, or submit the cart as an order. loadMore fetches the cart, fills
 * the adapter and writes the count and price texts. Delete and edit each send one request and call
 * refresh when the status is 200; onResume also calls refresh. Editing runs in a fixed order:
 * onEdit stores selectedCart, loadItemInfo fetches item details into selectedItem, and
 * showEditDialog reads both.
 */
package com.renvirel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.adapter.CartAdapter;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.view.alertview.AlertView;
import com.renvirel.android.base.view.alertview.CustomAlertDialog;
import com.renvirel.android.bean.CartBean;
import com.renvirel.android.bean.ItemDataBean;
import com.renvirel.android.bean.SizeBean;
import com.renvirel.android.http.HttpRequest;
import com.renvirel.android.view.CartEditDialog;

import app.util.LogUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import event.CartUpdatedEvent;

@ContentView(R.layout.activity_cart)
public class CartActivity extends BaseListActivity {

    private View headerView, footerView;
    private AlertView cancelDialog, editDialog;
    /**
     * Set by the adapter's onEdit before editCart runs. loadItemInfo and the edit dialog read it,
     * so it must be assigned first.
     */
    private CartBean selectedCart;
    /**
     * Item details from get_item_info with duplicate sizes removed; the edit dialog reads it.
     */
    private ItemDataBean selectedItem;

    private TextView totalPrice, subTotalPrice, totalItem, headerTitle, headerDesc;
    /**
     * Raw strings from the cart response. cartTotalMoney and shippingFee are parsed as doubles to
     * build the grand total.
     */
    private String cartTotalMoney, cartItemTotal, shippingFee;

    @ViewInject(R.id.listView)
    private ListView cartListView;

    /**
     * Builds a new dialog on each call and keeps it in cancelDialog so the button handlers can
     * dismiss it. "Sure" deletes and then closes; "Cancel" only closes.
     */
    private void confirmDelete(final CartBean cart) {
        if (cart == null)
            return;
        cancelDialog = new CustomAlertDialog.Builder(this)
                .setTitle("Warn")
                .setMessage("Are you sure you want to delete it?")
                .setLeftButton("Sure", new CustomAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        deleteItem(cart);
                        cancelDialog.dismiss();
                    }
                })
                .setRightButton("Cancel", new CustomAlertDialog.ClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        cancelDialog.dismiss();
                    }
                })
                .build();
        cancelDialog.show();
    }

    /**
     * The line is identified by item_id and both sku fields, so bean.sku must not be null. On
     * status 200 the list refreshes and a CartUpdatedEvent is posted. Other statuses and errors
     * leave the screen unchanged.
     */
    private void deleteItem(CartBean bean) {
        if (bean == null)
            return;
        HttpRequest.newInstance().setUri("/api.php?mod=cart&extra=del_item")
                .addParam("item_id", bean.item_id)
                .addParam("sku_1", bean.sku.sku_1)
                .addParam("sku_2", bean.sku.sku_2)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(com.renvirel.android.base.bean.base.ApiResponse baseApiResponse) {
                        if (baseApiResponse.status == 200) {
                            refresh();
                            EventBus.getDefault().post(new CartUpdatedEvent());
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute();
    }

    /**
     * cartBean is used only for the null check; loadItemInfo reads selectedCart, which the caller
     * sets.
     */
    private void editCart(CartBean cartBean) {
        if (cartBean == null)
            return;
        loadItemInfo();
    }

    /**
     * Requests the line's item data keyed by selectedCart, with ItemDataBean as the response
     * class; success opens the edit dialog.
     */
    private void loadItemInfo(){
        HttpRequest.newInstance().setUri("/api.php?mod=cart&extra=get_item_info")
                .setResponseClass(ItemDataBean.class)
                .addParam("item_id", selectedCart.item_id)
                .addParam("sku_1", selectedCart.sku.sku_1)
                .addParam("sku_2", selectedCart.sku.sku_2)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(com.renvirel.android.base.bean.base.ApiResponse baseApiResponse) {
                        LogUtils.log("ss");
                        ItemDataBean itemDataBean = (ItemDataBean) baseApiResponse.data;
                        List<SizeBean> sizes = new ArrayList<>();
                        // When data is present, itemDataBean.size must be non-null. Duplicates are
                        // dropped through List.contains, so SizeBean.equals decides what counts as
                        // the same, and first-seen order is kept. For example, [S, M, S] becomes
                        // [S, M].
                        if (itemDataBean != null && itemDataBean.size.size() > 0) {
                            for (SizeBean sizeBean : itemDataBean.size) {
                                if (!sizes.contains(sizeBean)){
                                    sizes.add(sizeBean);
                                }
                            }
                            itemDataBean.size=sizes;
                        }
                        // selectedItem may be null when the response carries no data; the dialog
                        // is shown either way.
                        selectedItem = itemDataBean;
                        showEditDialog();
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute();
    }

    /**
     * The cast needs the builder to produce a CartEditDialog. The listener closes the dialog and
     * re-adds the line with the new quantity and size.
     */
    private void showEditDialog(){
        editDialog = new CartEditDialog.Builder(this).setCartBean(selectedCart).setItemData(selectedItem).build();
        ((CartEditDialog)editDialog).setOnEditCartListener(new CartEditDialog.OnEditCartListener() {
            @Override
            public void onEditCart(ItemDataBean itemData, CartBean cartBean, String quantity, String size) {
                editDialog.dismiss();
                LogUtils.log(quantity + "-" + size);
                SizeBean newSize = null;
                // Picks the last SizeBean whose name matches. An empty size leaves newSize null, and
                // the line then keeps its own size.
                if (!StringUtils.isEmpty(size)) {
                    for (SizeBean sizeBean : itemData.size) {
                        if (sizeBean.name.equals(size)) {
                            newSize = sizeBean;
                        }
                    }
                }
                // Sends add_cart with the chosen quantity. old_cart_item is built as
                // item_id_sku1_sku2 from the old values; for example, item 12 with skus 3 and 7
                // gives "12_3_7". sku_2 becomes the matched size's sku_id. On status 200 the list
                // refreshes.
                HttpRequest.newInstance().setUri("/api.php?mod=cart&extra=add_cart")
                        .addParam("item_id", selectedCart.item_id)
                        .addParam("sku_1", selectedCart.sku.sku_1)
                        .addParam("sku_2", newSize == null ? selectedCart.sku.sku_2 : newSize.sku_id)
                        .addParam("num", quantity)
                        .addParam("old_cart_item", selectedCart.item_id+"_"+selectedCart.sku.sku_1+"_"+selectedCart.sku.sku_2)
                        .setCallback(new HttpRequest.ResponseCallback() {
                            @Override
                            public void onSuccess(com.renvirel.android.base.bean.base.ApiResponse baseApiResponse) {
                                if (baseApiResponse.status == 200) {
                                    refresh();
                                }
                            }

                            @Override
                            public void onError(String error) {

                            }
                        })
                        .execute();

            }
        });
        editDialog.show();
    }

    /**
     * Sends insert_order with no parameters. On status 200 it shows a toast, posts
     * CartUpdatedEvent, and 1000 ms later opens OrderActivity and finishes this screen.
     */
    private void submitOrder() {
        HttpRequest.newInstance().setUri("/api.php?mod=order&extra=insert_order").setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(com.renvirel.android.base.bean.base.ApiResponse baseApiResponse) {
                if (baseApiResponse.status == 200) {
                    showToast("Thank you for placing a sales order with us! One of our wholesale specialists will contact you within 24 business hours. Thanks again!");
                    EventBus.getDefault().post(new CartUpdatedEvent());
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openActivity(OrderActivity.class);
                            finish();
                        }
                    }, 1000 * 1);
                }
            }

            @Override
            public void onError(String error) {

            }
        }).execute();
    }


    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string.str_cart);

        // onEdit stores selectedCart before calling editCart, because the later requests and the
        // dialog read that field.
        adapter = new CartAdapter(this);
        ((CartAdapter) adapter).setListener(new CartAdapter.CartListener() {
            @Override
            public void onRemove(CartBean bean) {
                if (bean != null)
                    confirmDelete(bean);
            }

            @Override
            public void onEdit(CartBean bean) {
                if (bean != null) {
                    selectedCart = bean;
                    editCart(bean);
                }
            }
        });
        headerView = View.inflate(this, R.layout.view_header_product_list, null);
        headerTitle = headerView.findViewById(R.id.tv_p_list_title);
        headerDesc = headerView.findViewById(R.id.tv_p_desc_title);
        headerTitle.setText(getString(R.string.str_cart));

        footerView = View.inflate(this, R.layout.view_footer_cart, null);
        subTotalPrice = footerView.findViewById(R.id.tv_sub_total_price);
        totalItem = footerView.findViewById(R.id.tv_total_item);
        totalPrice = footerView.findViewById(R.id.tv_total_price);
        footerView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        // The footer stays hidden until the first successful load makes it visible.
        footerView.setVisibility(View.GONE);
        cartListView.setAdapter(adapter);
        cartListView.addHeaderView(headerView);
        cartListView.addFooterView(footerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cart each time this screen comes to the foreground.
        refresh();
    }

    /**
     * Maps item_data to a list of CartBean and each total field to a String. The results arrive in
     * listMap under the same keys.
     */
    @Override
    public void loadMore() {
        super.loadMore();
        HttpRequest.newInstance()
                .addListClassMapping("item_data", CartBean.class)
                .setUri("/api.php?mod=cart&extra=index")
                .addClassMapping("total", String.class)
                .addClassMapping("cart_total", String.class)
                .addClassMapping("cart_item_total", String.class)
                .addClassMapping("cart_total_money", String.class)
                .addClassMapping("yunfei", String.class)
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(com.renvirel.android.base.bean.base.ApiResponse baseApiResponse) {
                        // The fields are assigned in the callback, and the views are then updated
                        // inside runOnUiThread.
                        List<CartBean> cartBeans = (List<CartBean>) baseApiResponse.listMap.get("item_data");
                        cartTotalMoney = (String) baseApiResponse.listMap.get("cart_total_money");
                        cartItemTotal = (String) baseApiResponse.listMap.get("cart_item_total");
                        shippingFee = (String) baseApiResponse.listMap.get("yunfei");
                        final String cartTotal = (String) baseApiResponse.listMap.get("cart_total");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!StringUtils.isEmpty(cartTotal)){
                                    // A cart total of "0" clears the three price texts, and the
                                    // header then reads "0 Item". The lines below write them again
                                    // only when their source strings are non-empty.
                                    if (cartTotal.equals("0")){
                                        subTotalPrice.setText("");
                                        totalPrice.setText("");
                                        totalItem.setText("");
                                    }
                                    headerDesc.setText(cartTotal+" Item");
                                }
                                footerView.setVisibility(View.VISIBLE);
                                if (!StringUtils.isEmpty(cartItemTotal))
                                    totalItem.setText(cartItemTotal);
                                if (!StringUtils.isEmpty(cartTotalMoney)){
                                    subTotalPrice.setText("$"+cartTotalMoney);
                                    // shippingFee must parse as a number whenever cartTotalMoney
                                    // is non-empty. For example, "120.5" + "10" prints "$130.50".
                                    double double_total = Double.parseDouble(cartTotalMoney) + Double.parseDouble(shippingFee);
                                    NumberFormat format = new DecimalFormat("0.00");
                                    totalPrice.setText("$" + format.format(double_total));
                                }
                                adapter.addItems(cartBeans);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {

                    }
                })
                .execute();
    }
}
