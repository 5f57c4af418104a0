package com.renvirel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renvirel.android.R;
import com.renvirel.android.base.view.alertview.AlertView;
import com.renvirel.android.bean.CartBean;
import com.renvirel.android.bean.ItemDataBean;
import com.renvirel.android.bean.SizeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick another size and quantity for one cart line. Confirm hands the choice to the
 * OnEditCartListener; the listener dismisses the dialog and sends the change.
 */
public class CartEditDialog extends AlertView {

    private Spinner sizeSpinner;
    private Spinner quantitySpinner;
    private CartBean cartBean;
    private ItemDataBean itemData;
    private OnEditCartListener onEditCartListener;

    public interface OnEditCartListener {
        /**
         * quantity is "1" to "100"; size is the chosen size's name, or "" when the item has no
         * sizes.
         */
        void onEditCart(ItemDataBean itemData, CartBean cartBean, String quantity, String size);
    }

    public CartEditDialog(Context context, int layout) {
        super(context, layout);
        initViews();
    }

    private void initViews() {
        sizeSpinner = findViewById(R.id.sp_size);
        quantitySpinner = findViewById(R.id.sp_quantity);
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditCartListener != null) {
                    Object size = sizeSpinner.getSelectedItem();
                    onEditCartListener.onEditCart(itemData, cartBean,
                            quantitySpinner.getSelectedItem().toString(), size == null ? "" : size.toString());
                }
            }
        });
    }

    /**
     * Fills the size spinner with the item's size names and the quantity spinner with 1 to 100,
     * preselecting the cart line's size (its sku_2) and quantity.
     */
    private void fillOptions() {
        List<String> sizeNames = new ArrayList<>();
        int sizeIndex = 0;
        // itemData is null when the item info request returned no data; no sizes are offered then.
        if (itemData != null) {
            for (SizeBean sizeBean : itemData.size) {
                if (sizeBean.sku_id.equals(cartBean.sku.sku_2)) {
                    sizeIndex = sizeNames.size();
                }
                sizeNames.add(sizeBean.name);
            }
        }
        sizeSpinner.setAdapter(newAdapter(sizeNames));
        sizeSpinner.setSelection(sizeIndex);

        List<String> quantities = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            quantities.add(i + "");
        }
        quantitySpinner.setAdapter(newAdapter(quantities));
        // The line's quantity, kept within 1..100.
        int quantity = Integer.parseInt(cartBean.sku.num);
        quantitySpinner.setSelection(Math.max(1, Math.min(100, quantity)) - 1);
    }

    private ArrayAdapter<String> newAdapter(List<String> options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public void setOnEditCartListener(OnEditCartListener onEditCartListener) {
        this.onEditCartListener = onEditCartListener;
    }

    /**
     * The setters only store their values; build fills the pickers from them.
     */
    public static class Builder {
        private CartEditDialog dialog;

        public Builder(Context context) {
            dialog = new CartEditDialog(context, R.layout.view_cart_edit_dialog);
        }

        public Builder setCartBean(CartBean cartBean) {
            dialog.cartBean = cartBean;
            return this;
        }

        public Builder setItemData(ItemDataBean itemData) {
            dialog.itemData = itemData;
            return this;
        }

        public CartEditDialog build() {
            dialog.fillOptions();
            return dialog;
        }
    }
}
