/*
 * Binds OrderBean rows, each showing the order number, the total, a nested list of its items, an
 * address and status line, and a cancel button. The row views are held in a ViewHolder, but the
 * item list is cleared and rebuilt on every bind from freshly inflated view_item_order_item views.
 * buildAddressHtml and statusText build the HTML for the address line, and isPaid decides whether
 * the cancel button is shown. Taps on cancel go to the public listener field.
 */
package com.renvirel.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.bean.ItemBean;
import com.renvirel.android.bean.OrderBean;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.renvirel.android.base.AppConstants;

import java.util.List;

import org.xutils.x;

public class OrderAdapter extends SimpleListAdapter {
    /**
     * This public field is assigned directly and read at tap time; while it is null, cancel taps
     * are ignored.
     */
    public OrderCancelListener listener;
    public OrderAdapter(Context context) {
        super(context);
    }

    /**
     * Returns true only when the status is exactly "100" or "Paid". A null order, or a null or
     * empty status, gives false.
     */
    private boolean isPaid(OrderBean orderBean) {
        if (orderBean != null && !StringUtils.isEmpty(orderBean.status)) {
            return orderBean.status.equals("100") || orderBean.status.equals("Paid");
        }
        return false;
    }

    /**
     * Each empty contact, phone, address or zip field becomes a single space, and each non-empty
     * one is followed by a space, so the labels stay separated. A null order or null detail gives
     * "".
     */
    private String buildAddressHtml(OrderBean order) {
        if (order == null || order.detail == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\"black\">Shopping address: </font> ");
        sb.append(StringUtils.isEmpty(order.detail.contact) ? " " : (order.detail.contact + " "));
        sb.append(StringUtils.isEmpty(order.detail.phone) ? " " : (order.detail.phone + " "));
        sb.append(StringUtils.isEmpty(order.detail.address) ? " " : (order.detail.address + " "));
        sb.append(" <font color=\"black\">Zip: </font>");
        sb.append(StringUtils.isEmpty(order.detail.zip_code) ? " " : (order.detail.zip_code + " "));
        sb.append(" <font color=\"black\">Status: </font>");
        sb.append(statusText(order.status));
        return sb.toString();
    }

    /**
     * Maps the numeric status code to a label; for example "110" gives "Shipped". An unlisted code
     * gives "", and a null or empty status is returned unchanged.
     */
    private String statusText(String status) {
        if (StringUtils.isEmpty(status)) {
            return status;
        }
        switch (status) {
            case "100":
                return "Not paid";
            case "90":
                return "Cancel";
            case "105":
                return "Paid";
            case "110":
                return "Shipped";
            case "200":
                return "Completed";
        }
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_item_order, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.titleView = convertView.findViewById(R.id.tv_order_title);
            holder.priceView = convertView.findViewById(R.id.tv_order_price);
            holder.contactView = convertView.findViewById(R.id.tv_contact);
            holder.cancelButton = convertView.findViewById(R.id.btn_cancel);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast requires every adapter item to be an OrderBean.
        final OrderBean order = (OrderBean) items.get(position);
        if (!StringUtils.isEmpty(order.order_id)) {
            holder.titleView.setText("Order Number: " + order.order_id);
        } else {
            holder.titleView.setText("");
        }
        if (!StringUtils.isEmpty(order.total_price)) {
            holder.priceView.setText("$" + order.total_price);
        } else {
            holder.priceView.setText("");
        }

        // From here on this local list hides the adapter's own items field.
        List<ItemBean> items = order.item;
        // The container is looked up on every bind because the ViewHolder does not hold it.
        LinearLayout itemsContainer = convertView.findViewById(R.id.ll_items);
        // Clearing first stops a recycled row from adding this order's items after the previous
        // order's items.
        itemsContainer.removeAllViews();
        if (items != null && items.size() > 0) {
            for (ItemBean item : items) {
                // The item view is newly inflated, so fields skipped below keep the layout's
                // default text.
                View view = View.inflate(context, R.layout.view_item_order_item, null);
                itemsContainer.addView(view);
                // item.item_main must be non-null for each item in the list.
                if (!StringUtils.isEmpty(item.item_main.pic)) {
                    ImageView imageView = view.findViewById(R.id.iv_img);
                    x.image().bind(imageView, AppConstants.baseUrl + item.item_main.pic);
                }
                if (!StringUtils.isEmpty(item.item_main.title)) {
                    TextView title = view.findViewById(R.id.tv_title);
                    title.setText(item.item_main.title);
                }
                if (!StringUtils.isEmpty(item.item_main.sku_1_name)) {
                    TextView desc1 = view.findViewById(R.id.tv_desc1);
                    String htmlStr = "<font color=\"black\">COLOR:</font> " +
                            "<font size=\"12px\" color=\"#545454\">" +
                            item.item_main.sku_1_name +
                            "</font>";
                    desc1.setText(Html.fromHtml(htmlStr));
                }
                // The size line is the only item field that is hidden when empty; the other fields
                // are simply left unset.
                TextView desc2 = view.findViewById(R.id.tv_desc2);
                if (!StringUtils.isEmpty(item.item_main.sku_2_name)) {
                    desc2.setVisibility(View.VISIBLE);
                    String htmlStr = "<font color=\"black\">SIZE:</font> " +
                            "<font size=\"12px\" color=\"#545454\">" +
                            item.item_main.sku_2_name +
                            "</font>";
                    desc2.setText(Html.fromHtml(htmlStr));
                } else {
                    desc2.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(item.num)) {
                    TextView desc3 = view.findViewById(R.id.tv_desc3);
                    String htmlStr = "<font color=\"black\">QTY:</font> " +
                            "<font size=\"12px\" color=\"#545454\">" +
                            item.num +
                            "</font>";
                    desc3.setText(Html.fromHtml(htmlStr));
                }
            }
        }
        // The contact line is rebuilt only when detail is present, and emptied otherwise.
        if (order.detail != null) {
            holder.contactView.setText(Html.fromHtml(buildAddressHtml(order)));
        } else {
            holder.contactView.setText("");
        }
        // The button's visibility and listener are set on every bind, because a recycled row may
        // come from an order with a different status.
        if (isPaid(order)) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onCancel(order);
                    }
                }
            });
        } else {
            holder.cancelButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView priceView;
        TextView contactView;
        TextView cancelButton;
    }

    public interface OrderCancelListener{
        void onCancel(OrderBean orderBean);
    }
}
