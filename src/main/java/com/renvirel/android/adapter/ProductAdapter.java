/*
 * Binds ProductBean rows, each showing the title, category name, two price lines, a description
 * and an image, reusing rows through a ViewHolder stored as the view tag. The two price lines and
 * the description are passed through HtmlUtils.parse and are hidden when empty. The title and
 * category are cleared when empty, and a missing picture clears the drawable. The constructor also
 * reads the session user once to set the wholesale flag.
 */
package com.renvirel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.bean.CategoryBean;
import com.renvirel.android.bean.ProductBean;
import com.renvirel.android.bean.UserBean;
import com.renvirel.android.base.adapter.SimpleListAdapter;
import com.renvirel.android.base.AppConstants;

import org.xutils.x;

import app.util.HtmlUtils;
import session.UserSession;

public class ProductAdapter extends SimpleListAdapter{
    /**
     * Fixed at construction, so a later change to UserSession.user does not affect an adapter that
     * already exists.
     */
    private boolean wholesale;

    public ProductAdapter(Context context) {
        super(context);
        UserBean user = UserSession.user;
        // True only for a logged-in user whose audited and group_id values are both exactly "1".
        if (user != null && user.audited.equals("1") && user.group_id.equals("1")) {
            wholesale = true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.view_item_product,null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.imageView = convertView.findViewById(R.id.iv_img);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.categoryView = convertView.findViewById(R.id.tv_desc1);
            holder.price1View = convertView.findViewById(R.id.tv_desc2);
            holder.price2View = convertView.findViewById(R.id.tv_desc3);
            holder.descView = convertView.findViewById(R.id.tv_desc4);
        }else {
            // A recycled row already has its holder in the tag, so no child lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Only non-empty fields are written to the row; empty ones clear what a recycled row showed.
        ProductBean product = (ProductBean) items.get(position);
        if (!StringUtils.isEmpty(product.title)){
            holder.titleView.setText(product.title);
        } else {
            holder.titleView.setText("");
        }

        // A null category and an empty category name both lead to blank text.
        CategoryBean categoryBean = product.cid_2_cat;
        if (categoryBean != null && !StringUtils.isEmpty(categoryBean.name)){
            holder.categoryView.setText(product.cid_2_cat.name);
        } else {
            holder.categoryView.setText("");
        }

        // Both branches set the visibility, because a recycled row may have hidden this line for
        // an earlier product.
        if (!StringUtils.isEmpty(product.price_desc_1)) {
            holder.price1View.setVisibility(View.VISIBLE);
            holder.price1View.setText(HtmlUtils.parse(product.price_desc_1));
        } else {
            holder.price1View.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(product.price_desc_2)) {
            holder.price2View.setVisibility(View.VISIBLE);
            holder.price2View.setText(HtmlUtils.parse(product.price_desc_2));
        } else {
            holder.price2View.setVisibility(View.GONE);
        }

        // The description follows the same rule as the price lines: it is parsed as HTML when
        // present and removed from the layout when empty.
        if (!StringUtils.isEmpty(product.des)) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(HtmlUtils.parse(product.des));
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        // The pic path is relative and is prefixed with AppConstants.baseUrl.
        if (!StringUtils.isEmpty(product.pic)) {
            x.image().bind(holder.imageView, AppConstants.baseUrl + product.pic);
        } else {
            // A null drawable stops a recycled row from keeping the previous product's picture.
            holder.imageView.setImageDrawable(null);
        }

        return convertView;
    }

    class ViewHolder{
        ImageView imageView;
        TextView titleView;
        TextView categoryView;
        TextView price1View;
        TextView price2View;
        TextView descView;
    }

}
