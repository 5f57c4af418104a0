/*
 * Shows one product's detail, looked up by the "sku" intent extra, and lets a permitted user add a
 * chosen size and quantity to the cart. onCreate reads the extra and calls loadMore. The response
 * callback in loadMore fills itemData, a de-duplicated sizeList and category, then calls
 * renderDetail. renderDetail binds images and texts, picks a default SKU, size and quantity, and
 * builds the option arrays that the size and quantity dialogs read. Until then, taps on those
 * buttons and on add-to-cart return early. The activity registers on EventBus in initEvents and
 * unregisters in releaseResources, so a CloseAlertEvent can dismiss the zoom dialog.
 */
package com.renvirel.android.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.renvirel.android.R;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.avtivity.BaseListActivity;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.bean.CategoryBean;
import com.renvirel.android.bean.ItemDataBean;
import com.renvirel.android.bean.SizeBean;
import com.renvirel.android.bean.SkuBean;
import com.renvirel.android.bean.UserBean;
import com.renvirel.android.http.HttpRequest;
import com.renvirel.android.view.ZoomDialog;
import com.zzhoujay.richtext.RichText;

import app.util.HtmlConverter;
import app.util.HtmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import event.CartUpdatedEvent;
import event.CloseAlertEvent;

import session.UserSession;

@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseListActivity {

    @ViewInject(R.id.tv_p_title)
    private TextView titleView;
    @ViewInject(R.id.tv_p_desc)
    private TextView priceDescView;
    @ViewInject(R.id.tv_desc2)
    private TextView desc2View;
    @ViewInject(R.id.tv_desc3)
    private TextView desc3View;
    @ViewInject(R.id.iv_big_img)
    private ImageView bigImageView;
    @ViewInject(R.id.iv_ll)
    private LinearLayout thumbnailContainer;
    @ViewInject(R.id.btn_size)
    private TextView sizeButton;
    @ViewInject(R.id.btn_qty)
    private TextView qtyButton;
    @ViewInject(R.id.tv_detail)
    private TextView detailView;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.iv_chima)
    private ImageView chimaView;
    @ViewInject(R.id.btn_add_to_cart)
    private TextView addToCartButton;

    private Drawable placeholder;

    /**
     * Size entries from the response, de-duplicated in loadMore. The first entry gives the default
     * size, and the list order is the order of sizeOptions.
     */
    private List<SizeBean> sizeList;

    /**
     * Size dialog labels, index-aligned with sizeList. They stay null when the response has no
     * sizes, so the size button never opens an empty dialog.
     */
    private String[] sizeOptions;
    /**
     * Quantity labels "1" to "100", built at the end of renderDetail.
     */
    private String[] qtyOptions;

    private AlertDialog sizeDialog;
    private AlertDialog qtyDialog;

    /**
     * Zoom dialog currently open, or null once the CloseAlertEvent handler has dismissed it.
     */
    private ZoomDialog alertView;
    /**
     * Full-size product picture, set on the UI thread after the background download succeeds.
     * While null, tapping the big image does nothing.
     */
    private Bitmap mainBitmap;

    private boolean canAddToCart;
    /**
     * The "sku" extra from the launching intent, sent as the lookup key by loadMore.
     */
    private String skuParam;
    /**
     * SKU whose sku_1 and sku_2 go into the cart request. It defaults to the first SKU and is
     * replaced by selectSkuBySize.
     */
    private SkuBean selectedSku;
    private String selectedSize;
    /**
     * Quantity string sent as "num". renderDetail sets it to "1" when no choice has been made yet.
     */
    private String selectedQty;
    private ItemDataBean itemData;
    private CategoryBean category;

    /**
     * Sends selectedSku's two sku fields and selectedQty, so taps before renderDetail has picked a
     * SKU are ignored. A CartUpdatedEvent is posted only on status 200; errors do nothing.
     */
    @Event(R.id.btn_add_to_cart)
    private void onClickAddToCart(View view){
        if(itemData == null || selectedSku == null){
            return;
        }
        HttpRequest.newInstance().
                setUri("/api.php?mod=cart&extra=add_cart").
                addParam("item_id",itemData.main.item_id).
                addParam("sku_1",selectedSku.sku_1).
                addParam("sku_2",selectedSku.sku_2).
                addParam("num",selectedQty).
                setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        if(apiResponse.status == 200){
                            EventBus.getDefault().post(new CartUpdatedEvent());
                        }
                    }
                    @Override
                    public void onError(String message) {
                    }
                }).execute();
    }

    @Event(R.id.btn_qty)
    private void onSelectQty(View view){
        // qtyOptions is filled only at the end of renderDetail, so taps before the detail response
        // arrives are ignored.
        if(qtyOptions == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQtyDialog();
            }
        });
    }

    @Event(R.id.btn_size)
    private void onSelectSize(View view){
        // sizeOptions is only built when the response had at least one size.
        if(sizeOptions == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSizeDialog();
            }
        });
    }

    /**
     * Finds the first SizeBean whose name equals the label, then scans every SKU for one whose
     * sku_2 equals that size's sku_id. itemData must already be set by loadMore. If no SKU
     * matches, selectedSku keeps its previous value. Example: sizes S (sku_id "11") and M (sku_id
     * "12") with size "M" select the SKU whose sku_2 is "12".
     */
    private void selectSkuBySize(String size){
        if(StringUtils.isEmpty(size) || sizeList == null || itemData.sku == null){
            return;
        }
        SizeBean find = null;
        for(SizeBean sizeBean : sizeList){
            if(sizeBean.name.equals(size)){
                find = sizeBean;
                break;
            }
        }
        // There is no break here, so when several SKUs share the same sku_2, the last one in list
        // order wins.
        for(SkuBean sku : itemData.sku){
            if(find.sku_id.equals(sku.sku_2)){
                selectedSku = sku;
            }
        }
    }

    /**
     * A new ZoomDialog is built on each tap, closable by touching outside. It is kept in alertView
     * so the CloseAlertEvent handler can dismiss it.
     */
    private void showBigImage(){
        if(mainBitmap == null){
            return;
        }
        alertView = new ZoomDialog.Builder(this).setOutsideCancelable(true).setBitmap(mainBitmap).build();
        alertView.show();
    }

    /**
     * A new list dialog is built on each call, and the tapped index maps straight into qtyOptions.
     * Example: which = 4 gives "5", stored in selectedQty and shown as "QTY (5)".
     */
    private void showQtyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(qtyOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String option = qtyOptions[which];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedQty = option;
                        qtyButton.setText("QTY ("+option+")");
                    }
                });
            }
        });
        qtyDialog = builder.create();
        qtyDialog.show();
    }

    /**
     * Picking a size updates selectedSku at once through selectSkuBySize, then relabels the
     * button. selectedSize itself is not changed here.
     */
    private void showSizeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(sizeOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String option = sizeOptions[which];
                selectSkuBySize(option);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sizeButton.setText("SIZE ("+option+")");
                    }
                });
            }
        });
        sizeDialog = builder.create();
        sizeDialog.show();
    }

    /**
     * Fills the views from itemData and prepares the dialog option arrays. The option arrays at
     * the end are built even when itemData is null.
     */
    private void renderDetail(){
        if(itemData != null){
            bigImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBigImage();
                }
            });
            if(!StringUtils.isEmpty(itemData.main.pic)){
                // the full-size picture is only used for the zoom view
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // downloadBitmap returns null on a non-200 status or an I/O error, and
                            // any exception is swallowed. A failed download simply leaves
                            // mainBitmap null. The result is assigned on the UI thread, where
                            // showBigImage reads it.
                            Bitmap bitmap = downloadBitmap(AppConstants.baseUrl + itemData.main.pic);
                            if(bitmap != null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainBitmap = bitmap;
                                    }
                                });
                            }
                        }catch (Exception e){
                        }
                    }
                }).start();
                // The small image is bound only when main.pic is also non-empty, because this
                // check sits inside the pic branch.
                if(!StringUtils.isEmpty(itemData.main.min_img)) {
                    x.image().bind(bigImageView, AppConstants.baseUrl + itemData.main.min_img);
                }
            }

            // cid_1 picks a size-chart drawable. Only "4", "5", "6", "35" and "36" have one; any
            // other value leaves chimaView as the layout defines it.
            if(!StringUtils.isEmpty(itemData.main.cid_1)) {
                if (itemData.main.cid_1.equals("4")) {
                    chimaView.setImageResource(R.drawable.chimabiao_4);
                }
                if (itemData.main.cid_1.equals("5")) {
                    chimaView.setImageResource(R.drawable.chimabiao_5);
                }
                if (itemData.main.cid_1.equals("6")) {
                    chimaView.setImageResource(R.drawable.chimabiao_6);
                }
                if (itemData.main.cid_1.equals("35")) {
                    chimaView.setImageResource(R.drawable.chimabiao_35);
                }
                if (itemData.main.cid_1.equals("36")) {
                    chimaView.setImageResource(R.drawable.chimabiao_36);
                }
            }

            // All view updates below are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!StringUtils.isEmpty(itemData.main.title)){
                        setTitle(itemData.main.title);
                        titleView.setText(itemData.main.title);
                    }

                    // Each description is parsed as HTML by HtmlUtils, and its view is hidden when
                    // the text is empty.
                    if(!StringUtils.isEmpty(itemData.main.price_desc_1)){
                        priceDescView.setVisibility(View.VISIBLE);
                        priceDescView.setText(HtmlUtils.parse(itemData.main.price_desc_1));
                    }else{
                        priceDescView.setVisibility(View.GONE);
                    }

                    if(!StringUtils.isEmpty(itemData.main.price_desc_2)){
                        desc2View.setVisibility(View.VISIBLE);
                        desc2View.setText(HtmlUtils.parse(itemData.main.price_desc_2));
                    }else{
                        desc2View.setVisibility(View.GONE);
                    }

                    if(!StringUtils.isEmpty(itemData.main.des)){
                        desc3View.setVisibility(View.VISIBLE);
                        desc3View.setText(HtmlUtils.parse(itemData.main.des));
                    }else{
                        desc3View.setVisibility(View.GONE);
                    }

                    if(!StringUtils.isEmpty(itemData.main.pic)){
                    }
                    // The first SKU becomes the default selection.
                    if(itemData.sku != null && itemData.sku.size() > 0){
                        List<String> sizeValues = new ArrayList<>();
                        selectedSku = itemData.sku.get(0);

                        // One thumbnail view is appended per SKU, each bound to main.min_img.
                        // Example: three SKUs give three thumbnails.
                        for(int i=0;i<itemData.sku.size();i++){
                            SkuBean skuBean = itemData.sku.get(i);
                            View container = View.inflate(ProductDetailActivity.this, R.layout.view_image_item, null);
                            ImageView imageView = container.findViewById(R.id.iv_img_item);
                            if(!StringUtils.isEmpty(itemData.main.min_img)) {
                                x.image().bind(imageView, AppConstants.baseUrl + itemData.main.min_img);
                            }
                            thumbnailContainer.addView(container);
                        }
                    }

                    // detailView is only made visible here. The converted content, centred in a
                    // div with an image style header, is loaded into webView.
                    if(!StringUtils.isEmpty(itemData.detail.content)){
                        detailView.setVisibility(View.VISIBLE);
                        String data = "<head><style>img{width:%0.fpx!important;height:auto;}</style></head>" + "<div style=\"text-align:center\">" + HtmlConverter.convert(itemData.detail.content) + "</div>";
                        webView.loadData(data,"text/html",null);
                    }

                    // The size button is hidden when there are no sizes. Otherwise the first size
                    // becomes selectedSize and is shown on the button.
                    if(sizeList == null || sizeList.size() == 0){
                        sizeButton.setVisibility(View.GONE);
                    }else if(sizeList.size() >= 1){
                        sizeButton.setVisibility(View.VISIBLE);
                        selectedSize = sizeList.get(0).name;
                        sizeButton.setText("SIZE ("+selectedSize+")");
                    }
                    // The first SKU stays selected when it has the first size; otherwise that
                    // size's SKU is.
                    if(selectedSku != null && selectedSize != null && !sizeList.get(0).sku_id.equals(selectedSku.sku_2)){
                        selectSkuBySize(selectedSize);
                    }

                    // The default applies only while no quantity is chosen, so running
                    // renderDetail again keeps the user's pick.
                    if(selectedQty == null){
                        selectedQty = "1";
                        qtyButton.setText("QTY ("+selectedQty+")");
                    }
                }
            });
        }

        // Copies size names in list order into sizeOptions, one slot per size (an empty slot would
        // crash the size dialog).
        if(sizeList != null && sizeList.size() > 0){
            sizeOptions = new String[sizeList.size()];
            for(int i=0;i<sizeList.size();i++){
                SizeBean sizeBean = sizeList.get(i);
                sizeOptions[i] = sizeBean.name;
            }
        }
        // quantities offered: 1 to 100
        qtyOptions = new String[100];
        for(int i=0;i<qtyOptions.length;i++){
            qtyOptions[i] = (i + 1) + "";
        }
    }

    /**
     * Unregisters from EventBus, pairing with the register call in initEvents. onDestroy calls
     * this after RichText.clear.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be read before loadMore runs below, since the request sends skuParam.
        skuParam = getIntent().getStringExtra("sku");

        // The add-to-cart button shows only for a logged-in user whose audited is "1" and whose
        // group_id is not "4". canAddToCart is set only in that case.
        UserBean user = UserSession.user;
        if(user != null && user.audited.equals("1")) {
            if(!user.group_id.equals("4")){
                addToCartButton.setVisibility(View.VISIBLE);
                canAddToCart = true;
            }else{
                addToCartButton.setVisibility(View.GONE);
            }
        }else{
            addToCartButton.setVisibility(View.GONE);
        }
        // RichText's cache directory is set up here and cleared again in onDestroy.
        RichText.initCacheDir(this);
        loadMore();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        showAuditDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RichText.clear(this);
        releaseResources();
    }

    /**
     * Dismisses and forgets the zoom dialog. A repeated event finds alertView null and does
     * nothing.
     */
    @Subscribe
    public void onHandleCloseAlertViewEvent(CloseAlertEvent closeAlertEvent){
        if(alertView != null){
            alertView.dismiss();
            alertView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests the item detail, mapping the response keys item_data, size (as a list) and
     * current_cat to their bean classes.
     */
    @Override
    public void loadMore() {
        super.loadMore();
        HttpRequest.newInstance().
                setUri("/api.php?mod=item&extra=item_detail").
                addParam("sku",skuParam).
                addClassMapping("item_data",ItemDataBean.class).
                addListClassMapping("size",SizeBean.class).
                addClassMapping("current_cat",CategoryBean.class).
                setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse apiResponse) {
                        // All three fields are assigned before renderDetail runs. onError does
                        // nothing, so on failure the screen stays unfilled and the option buttons
                        // stay inert.
                        itemData              = (ItemDataBean) apiResponse.listMap.get("item_data");
                        sizeList              = (List<SizeBean>)apiResponse.listMap.get("size");
                        if(sizeList != null && sizeList.size() > 0){
                            // drop duplicate sizes, keeping the first occurrence
                            List<SizeBean> tmpList = new ArrayList<>();
                            for(SizeBean sizeBean : sizeList){
                                // contains relies on SizeBean's equals to decide which entries
                                // count as duplicates.
                                if(!tmpList.contains(sizeBean)){
                                    tmpList.add(sizeBean);
                                }
                            }
                            sizeList = tmpList;
                        }
                        category              = (CategoryBean) apiResponse.listMap.get("current_cat");
                        renderDetail();
                    }
                    @Override
                    public void onError(String message) {
                    }
                }).execute();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // Registration here lets the CloseAlertEvent subscriber receive events until
        // releaseResources unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Blocking GET with a 5000 ms connect timeout, so it must run off the main thread, where
     * Android forbids network access. It returns null for a non-200 status, a null stream, an
     * undecodable image or a caught IOException; the IOException is printed, not rethrown. The
     * connection is disconnected in finally whenever it was opened.
     */
    public Bitmap downloadBitmap(String url) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            int statusCode = urlConnection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }
}
