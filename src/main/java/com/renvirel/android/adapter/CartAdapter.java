/*
 * Binds cart entries into view_item_cart rows, reusing each inflated row through a ViewHolder
 * stored as the view's tag. Every bind rewires the edit and remove buttons to the row's current
 * CartBean and rewrites each text field and the image. Empty values are written as blank text or a
 * null drawable, so a recycled row does not keep the previous item's data.
 */
package com.renvirel.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.bean.CartBean;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.renvirel.android.base.AppConstants;

import org.xutils.x;

/**
 * Cart rows. An item that is not a CartBean gets a row as laid out, with no data. Edit and
 * remove taps go to the listener.
 */
public class CartAdapter extends SimpleListAdapter {

    /**
     * Read when a button is tapped, not when the row is bound, so a listener set after binding
     * still receives taps; while it is null, taps do nothing.
     */
    private CartListener listener;

    public CartAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_item_cart, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.imageView = convertView.findViewById(R.id.iv_img);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.desc1View = convertView.findViewById(R.id.tv_desc1);
            holder.desc2View = convertView.findViewById(R.id.tv_desc2);
            holder.desc3View = convertView.findViewById(R.id.tv_desc3);
            holder.removeButton = convertView.findViewById(R.id.btn_remove);
            holder.editButton = convertView.findViewById(R.id.btn_edit);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This early return comes before all binding, including the click listeners, so the row's
        // contents and buttons are left as they were.
        if (!(items.get(position) instanceof CartBean)) {
            return convertView;
        }
        // Declared final so the two click listeners below can capture the current item.
        final CartBean cart = (CartBean) items.get(position);

        // The listeners are replaced on every bind so a recycled row reports the item it now
        // shows.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(cart);
                }
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemove(cart);
                }
            }
        });

        // The pic path is relative and is prefixed with AppConstants.baseUrl.
        if (!StringUtils.isEmpty(cart.pic)) {
            x.image().bind(holder.imageView, AppConstants.baseUrl + cart.pic);
        } else {
            // Clearing the drawable stops a recycled row from showing the previous item's picture.
            holder.imageView.setImageDrawable(null);
        }

        if (!StringUtils.isEmpty(cart.title)) {
            // cart.sku must be non-null here. For a title "Tee" and xiaoji "12.50", the row reads
            // "Tee $12.50", with the price in orange.
            String htmlStr = cart.title + " <font color=\"#E16D1A\">$" + cart.sku.xiaoji + "</font>";
            holder.titleView.setText(Html.fromHtml(htmlStr));
        } else {
            holder.titleView.setText("");
        }
        if (!StringUtils.isEmpty(cart.sku_1_name)) {
            String htmlStr = "COLOR:  <font color=\"#959595\">" + cart.sku_1_name + "</font>";
            holder.desc1View.setText(Html.fromHtml(htmlStr));
        } else {
            holder.desc1View.setText("");
        }
        if (!StringUtils.isEmpty(cart.sku_2_name)) {
            String htmlStr = "SIZE:  <font color=\"#959595\">" + cart.sku_2_name + "</font>";
            holder.desc2View.setText(Html.fromHtml(htmlStr));
        } else {
            holder.desc2View.setText("");
        }
        // The quantity comes from cart.sku, like the price, and not from a field on the cart
        // itself.
        if (!StringUtils.isEmpty(cart.sku.num)) {
            String htmlStr = "QTY:  <font color=\"#959595\">" + cart.sku.num + "</font>";
            holder.desc3View.setText(Html.fromHtml(htmlStr));
        } else {
            holder.desc3View.setText("");
        }
        return convertView;
    }

    public CartListener getListener() {
        return listener;
    }

    public void setListener(CartListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView desc1View;
        TextView desc2View;
        TextView desc3View;
        TextView removeButton;
        TextView editButton;
    }

    public interface CartListener {
        void onEdit(CartBean cart);

        void onRemove(CartBean cart);
    }
}
