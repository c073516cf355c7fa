/*
 * Shows one product's detail page. onCreateView reads goods_id, initUI binds the views and
 * listeners, and initData looks up the logged-in member, requests the product and puts the
 * image-detail tab in foundFrameLayout. When the request succeeds, lis stores the GoodDetail and
 * initNormalData fills the page; it enables the add-to-cart button only for goodtype 0. onClick
 * serves the page and the two bottom dialogs, so choices in the spec dialog reach the order screen
 * or a cart request through the shared fields tempsku_id, sku_id, qty and smallstock. The
 * favourite and cart listener classes update the icon, the badge and the dialog from server
 * replies.
 */
package com.pelvalin.store.ui.classify;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.Content;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.GoodCollect;
import com.pelvalin.store.model.GoodDetail;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.ShopCart;
import com.pelvalin.store.model.Sku;
import com.pelvalin.store.net.GoodCollectNet;
import com.pelvalin.store.net.GoodDetailNet;
import com.pelvalin.store.net.ShopCartNet;
import com.pelvalin.store.ui.classify.adapter.GoodServiceListViewAdapter;
import com.pelvalin.store.ui.classify.adapter.SkuListAdapter;
import com.pelvalin.store.widget.CircleLoading;
import com.pelvalin.store.widget.GlideImageLoader;
import com.pelvalin.store.widget.SegmentControl;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoodDetailFragment extends Fragment implements View.OnClickListener {

    View view;

    Banner banner;
    ImageView coverImageView;
    TextView titleTextView;
    TextView subTextView;
    TextView priceTextView;
    TextView backmoneyTextView;
    TextView savemoneyTextView;
    TextView marketpriceTextview;
    TextView stockTextView;
    ImageView collectImageView;
    LinearLayout collectLayout;
    RelativeLayout skuLayout;
    RelativeLayout serviceLayout;
    TextView serviceTextView;

    SegmentControl segmentControl;

    TextView addshopcartTextView;
    TextView buyTextView;
    LinearLayout customerserviceLayout;
    RelativeLayout shopcartLayout;
    TextView shopcartnumTextView;

    Dialog serviceDialog;
    Dialog skuDialog;
    int goodsid;
    int userid;

    int stock; // 商品库存
    /**
     * Set to stock each time the spec dialog opens, then replaced by the stock of any spec chosen
     * in it; the buy paths require it above 0 and the add button keeps qty at or below it.
     */
    int smallstock;// 规格库存
    /**
     * Starts at 1 and is kept across dialog openings, so the dialog shows the last count; the
     * subtract button never takes it below 1.
     */
    int qty = 1;
    TextView numberTextView;
    ImageView imageView;
    TextView name;
    TextView price;
    TextView marketprice;
    TextView stocktv;


    int sku_id;// 真正的规格id
    int tempsku_id;// 用于暂时获取规格id


    ArrayList<GoodDetail> bannerlist;
    CircleLoading loading;
    int height;
    /**
     * Mirrors the server's is_collect flag and decides whether a tap on the favourite layout
     * deletes or adds.
     */
    boolean iscollect;

    /**
     * Tells the dialog's ok button which path to take: true after the buy button, false after
     * choose-spec or add-to-cart, which both lead to the cart path.
     */
    boolean isbuynow = false;
    GoodDetailNet goodDetailNet;
    GoodCollectNet goodCollectNet;
    GoodDetail goodDetail;

    /**
     * Each tab switch reuses one of these two instances with fresh arguments instead of creating a
     * new fragment.
     */
    ImageDetailFragment frag1 = new ImageDetailFragment();
    GoodServiceFragment frag2 = new GoodServiceFragment();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_gooddetail, container,
                false);

        Bundle bundle = getArguments();
        // getInt yields 0 when the key is absent, and that 0 then goes into every request and
        // extra as the goods id.
        goodsid = bundle.getInt("goods_id");
        // initUI must run first: the network result and the segment listener write into views that
        // only initUI looks up.
        initUI();
        initData();
        return view;
    }

    private void initUI() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The banner gets the display width as its height, so the carousel is square; on a
        // 1080-pixel-wide screen it is 1080 by 1080.
        height = wm.getDefaultDisplay().getWidth();


        // Shared by the favourite toggle; collectlis dismisses it on success or failure.
        loading = CircleLoading.getInstance(getActivity());
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);

        banner = (Banner) view.findViewById(R.id.banner);
        coverImageView = (ImageView) view.findViewById(R.id.img_cover);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        linearParams.height = height;
        banner.setLayoutParams(linearParams);
        // The cover image reuses the banner's params, so whichever of the two is visible has the
        // same square size.
        coverImageView.setLayoutParams(linearParams);

        titleTextView = (TextView) view.findViewById(R.id.txt_title);
        subTextView = (TextView) view.findViewById(R.id.txt_subtitle);
        priceTextView = (TextView) view.findViewById(R.id.txt_price);
        backmoneyTextView = (TextView) view.findViewById(R.id.txt_backmoney);
        savemoneyTextView = (TextView) view.findViewById(R.id.txt_savemoney);
        marketpriceTextview = (TextView) view.findViewById(R.id.txt_marketprice);
        marketpriceTextview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        stockTextView = (TextView) view.findViewById(R.id.txt_stock);
        collectImageView = (ImageView) view.findViewById(R.id.img_collect);
        collectLayout = (LinearLayout) view.findViewById(R.id.ll_collect);
        skuLayout = (RelativeLayout) view.findViewById(R.id.rl_choosesku);
        serviceLayout = (RelativeLayout) view.findViewById(R.id.rl_service);
        serviceTextView = (TextView) view.findViewById(R.id.txt_service);
        addshopcartTextView = (TextView) view.findViewById(R.id.txt_addshopcart);
        buyTextView = (TextView) view.findViewById(R.id.txt_buy);
        customerserviceLayout = (LinearLayout) view.findViewById(R.id.ll_customerservice);
        shopcartLayout = (RelativeLayout) view.findViewById(R.id.ll_shopcart);
        shopcartnumTextView = (TextView) view.findViewById(R.id.txt_shopcartnum);

        segmentControl = (SegmentControl) view.findViewById(R.id.segment);

        //事件
        collectLayout.setOnClickListener(this);
        // The add-to-cart button is not registered here; initNormalData registers it only for
        // goodtype 0, so it can only fire once goodDetail is loaded.
        serviceLayout.setOnClickListener(this);
        skuLayout.setOnClickListener(this);
        buyTextView.setOnClickListener(this);
        shopcartLayout.setOnClickListener(this);
        customerserviceLayout.setOnClickListener(this);


        //切换选项
        segmentControl.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int index) {
                // Index 0 shows the image detail; any other index shows the service tab. Both get
                // the userid that initData set.
                if (index == 0) {


                    Bundle bundle = new Bundle();
                    bundle.putInt("goods_id", goodsid);
                    bundle.putInt("user_id", userid);
                    frag1.setArguments(bundle);

                    // Goes through the activity's fragment manager, so the tab content lives in
                    // the activity's foundFrameLayout, not in a child manager of this fragment.
                    FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.replace(R.id.foundFrameLayout, frag1);

                    mFragmentTransaction.commit();
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putInt("goods_id", goodsid);
                    bundle.putInt("user_id", userid);
                    frag2.setArguments(bundle);

                    FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.replace(R.id.foundFrameLayout, frag2);

                    mFragmentTransaction.commit();
                }
            }
        });

    }

    private void initData() {
        MemberDAO dao = new MemberDAO(getActivity());
        Member member = dao.getLoginMember();
        // The member id becomes userid for the detail request, the tabs, favourites, the cart and
        // the order screen.
        userid = member.getMemberid();

        goodDetailNet = new GoodDetailNet();
        // The reply arrives through lis; until then goodDetail stays null and the null checks in
        // onClick make the spec and buy taps do nothing.
        goodDetailNet.GetGoodDetail(goodsid, userid);
        goodDetailNet.onSetGoodDetailListener(new lis());


        // 默认美图宝贝
        Bundle bundle = new Bundle();
        bundle.putInt("goods_id", goodsid);
        bundle.putInt("user_id", userid);
        frag1.setArguments(bundle);

        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.foundFrameLayout, frag1);


        mFragmentTransaction.commit();
    }

    class lis implements GoodDetailNet.onGetGoodDetailListener {

        @Override
        public void onSystemFail(int code, String msg) {

        }

        @Override
        public void onGetDetailListFail(int resultcode, String msg) {

        }

        @Override
        public void onGetDetailSuccess(GoodDetail detail) {
            // A null result or a failure callback leaves goodDetail null, and the buy and
            // choose-spec taps then do nothing.
            if (detail != null) {
                goodDetail = detail;
                initNormalData(detail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views inside the service and spec dialogs register this same listener, so their ids
        // (cancel, add, sub, ok) are handled here beside the page's.
        switch (v.getId()) {
            case R.id.rl_choosesku:// 选择规格
                isbuynow = false;
                // The choose-spec row is only visible when the good has specs, and the dialog
                // needs goodDetail to fill its header.
                if (goodDetail != null && goodDetail.getSku().getList().size() > 0) {
                    initSkuDialog();
                }
                break;
            case R.id.ll_collect:// 收藏
                // The request depends on the current state; iscollect changes only when the server
                // reports success, so a failed toggle leaves the icon and state unchanged.
                if (iscollect) {
                    loading.show();
                    goodCollectNet = new GoodCollectNet();
                    goodCollectNet.DeleteGoodCollect(userid, goodsid);
                    goodCollectNet.onSetGoodCollectListener(new collectlis());
                } else {
                    loading.show();
                    goodCollectNet = new GoodCollectNet();
                    goodCollectNet.AddCollect(userid, goodsid);
                    goodCollectNet.onSetGoodCollectListener(new collectlis());
                }
                break;
            case R.id.rl_service://服务
                initServiceDialog();
                break;
            case R.id.txt_buy://立即购买
                isbuynow = true;
                if (goodDetail == null) break;
                // With specs and none confirmed yet (sku_id 0), the dialog opens first; its ok
                // button then finishes the purchase because isbuynow is true.
                if (goodDetail.getSku().getList().size() > 0) {
                    if (sku_id == 0) {
                        initSkuDialog();
                    } else {
                        // Checks the stock of the spec chosen last in the dialog.
                        if (smallstock > 0) {
                            Intent goodintent = new Intent(getActivity(), OrderActivity.class);
                            goodintent.putExtra("goodid", goodsid);
                            goodintent.putExtra("userid", userid);
                            goodintent.putExtra("qty", qty);
                            goodintent.putExtra("type", "goods");
                            if (sku_id == 0) {
                                goodintent.putExtra("skuid", "");
                            } else {
                                goodintent.putExtra("skuid", "" + sku_id);
                            }
                            goodintent.putExtra("ids", "");
                            startActivity(goodintent);
                        } else {
                            Toast.makeText(getActivity(), "该商品无库存暂时无法购买", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    // A good without specs still opens the dialog so the quantity can be set; ok
                    // then goes to the order screen with an empty skuid.
                    initSkuDialog();
                }
                break;
            case R.id.ll_customerservice:// 客服
                //获取用户信息
                Member member = new Member();
                MemberDAO memberDAO = new MemberDAO(getActivity());
                member = memberDAO.getLoginMember();

                Information info = new Information();

                info.setAppkey(Content.SOBOT_APPKEY);

                info.setUid(member.getMemberid() + "");//此处唯一标示请勿使用中文
                info.setUname(member.getNickname());//用户昵称
                info.setRobotCode("1");//机器人编号
                info.setFace(member.getAvatar());

                info.setVisitTitle("客服");

                //启动客服
                SobotApi.startSobotChat(getActivity(), info);
                break;
            case R.id.ll_shopcart:// 购物车
                Intent intent = new Intent(getActivity(), ShopCartActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_addshopcart:// 加入购物车
                isbuynow = false;
                // goodDetail is non-null here because this button only gets its listener in
                // initNormalData. With a confirmed spec or no specs, the cart request goes out at
                // once with the current qty.
                if (goodDetail.getSku().getList().size() > 0) {
                    if (sku_id == 0) {
                        initSkuDialog();
                    } else {
                        ShopCartNet shopCartNet = new ShopCartNet();
                        String skuid = "";
                        if (sku_id == 0) {
                            skuid = "";
                        } else {
                            skuid = "" + sku_id;
                        }
                        shopCartNet.AddShopCart(userid, skuid, qty, goodsid);
                        shopCartNet.onSetShopCart(new shopcartlis());
                    }
                } else {
                    ShopCartNet shopCartNet = new ShopCartNet();
                    String skuid = "";
                    if (sku_id == 0) {
                        skuid = "";
                    } else {
                        skuid = "" + sku_id;
                    }
                    shopCartNet.AddShopCart(userid, skuid, qty, goodsid);
                    shopCartNet.onSetShopCart(new shopcartlis());
                }
                break;
            // The cancel button belongs to the service dialog.
            case R.id.btn_cancel:
                if (serviceDialog != null) {
                    serviceDialog.dismiss();
                }
                break;

            case R.id.img_add:
                // Raises qty only while it is below the spec's stock. Example: smallstock 3 and
                // qty 3 shows the toast and sets qty to 3; smallstock 0 sets qty to 1.
                if (qty < smallstock) {
                    qty = qty + 1;
                    numberTextView.setText(qty + "");
                } else {
                    Toast.makeText(getActivity(), "超过最大库存", Toast.LENGTH_SHORT).show();
                    qty = Math.max(smallstock, 1);
                }
                break;
            case R.id.img_sub:
                // Lowers qty to no less than 1.
                if (qty > 1) {
                    qty = qty - 1;
                    numberTextView.setText(qty + "");
                }
                break;
            case R.id.ok:// 关闭dialog
                if (skuDialog != null) {
                    // tempsku_id is reset to 0 whenever the dialog opens, so pressing ok without
                    // choosing clears an earlier choice and sku_id becomes 0 again.
                    sku_id = tempsku_id;
                    // The buy path needs a chosen spec when the good has specs. It then checks the
                    // stock the dialog last set, opens OrderActivity when it is above 0, and
                    // closes the dialog either way.
                    if (isbuynow) {
                        if (goodDetail.getSku().getList().size() > 0 && sku_id == 0) {
                            Toast.makeText(getActivity(), "您还未选择商品属性", Toast.LENGTH_SHORT).show();
                        } else {
                            if (smallstock > 0) {
                                Intent goodintent = new Intent(getActivity(), OrderActivity.class);
                                goodintent.putExtra("goodid", goodsid);
                                goodintent.putExtra("userid", userid);
                                goodintent.putExtra("qty", qty);
                                goodintent.putExtra("type", "goods");
                                if (sku_id == 0) {
                                    goodintent.putExtra("skuid", "");
                                } else {
                                    goodintent.putExtra("skuid", "" + sku_id);
                                }
                                goodintent.putExtra("ids", "");
                                startActivity(goodintent);
                            } else {
                                Toast.makeText(getActivity(), "该商品无库存暂时无法购买", Toast.LENGTH_SHORT).show();
                            }
                            skuDialog.dismiss();
                        }
                    } else {
                        // As the add-to-cart button, a type that forbids the cart adds nothing (the
                        // chosen spec stays for buying), and a good with specs needs one chosen.
                        if (goodDetail.getGoodtype() != 0) {
                            Toast.makeText(getActivity(), "不可加入购物车", Toast.LENGTH_SHORT).show();
                            skuDialog.dismiss();
                            break;
                        }
                        if (goodDetail.getSku().getList().size() > 0 && sku_id == 0) {
                            Toast.makeText(getActivity(), "您还未选择商品属性", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The dialog stays open until shopcartlis reports success; on failure only
                        // a toast is shown.
                        ShopCartNet shopCartNet = new ShopCartNet();
                        String skuid = "";
                        if (sku_id == 0) {
                            skuid = "";
                        } else {
                            skuid = "" + sku_id;
                        }
                        shopCartNet.AddShopCart(userid, skuid, qty, goodsid);
                        shopCartNet.onSetShopCart(new shopcartlis());
                    }
                }

                break;
        }
    }

    /**
     * Fills the page from the loaded detail. It reads the spec list through the goodDetail field,
     * so lis must assign that field before calling.
     */
    private void initNormalData(GoodDetail detail) {
        titleTextView.setText(detail.getName());
        subTextView.setText(detail.getSubtitle());
        priceTextView.setText("¥ " + detail.getPrice());
        marketpriceTextview.setText("¥ " + detail.getMarket_price());
        backmoneyTextView.setText("推广赚" + detail.getMax_rebate() + "元");

        // Only goodtype 0 may go to the cart; other types get a grey label and no click listener.
        if (detail.getGoodtype() == 0) {
            addshopcartTextView.setOnClickListener(this);
        } else {
            addshopcartTextView.setText("不可加入购物车");
            addshopcartTextView.setTextColor(getActivity().getResources().getColor(R.color.text_gray));
        }

        // Both prices must be numeric strings or parseDouble throws. The difference is rounded to
        // two places with a dot as separator, then shown as a Double: market "100.50" and price
        // "80.25" show 20.25, and a difference of exactly 20 shows "20.0".
        Double marketprice = Double.parseDouble(detail.getMarket_price());
        Double price = Double.parseDouble(detail.getPrice());
        Double reducemoney = marketprice - price;
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));
        Double  douBiaoGeShi = Double.parseDouble(df.format(reducemoney));
        savemoneyTextView.setText("自买省" + douBiaoGeShi + "元");

        // Kept for the spec dialog, which starts smallstock from it and shows it when no spec is
        // chosen.
        stock = detail.getStock();
        stockTextView.setText("已售" + detail.getSale_num() + "件|剩" + detail.getStock() + "件");
        //规格
        if (goodDetail.getSku().getList().size() > 0) {
            skuLayout.setVisibility(View.VISIBLE);
        } else {
            skuLayout.setVisibility(View.GONE);
        }

        // 购物车小票
        if (detail.getCart_total() > 0) {
            shopcartnumTextView.setVisibility(View.VISIBLE);
            shopcartnumTextView.setText(detail.getCart_total() + "");
        } else {
            shopcartnumTextView.setVisibility(View.GONE);
        }

        // 图片轮播 or 封面图
        if (detail.getImagelist().size() > 0) {
            banner.setVisibility(View.VISIBLE);
            coverImageView.setVisibility(View.GONE);
            bannerlist = detail.getImagelist();
            List<String> imageurl = new ArrayList();
            for (int i = 0; i < bannerlist.size(); i++) {
                imageurl.add(bannerlist.get(i).getImage());
            }
            banner.setImages(imageurl).setImageLoader(new GlideImageLoader()).start();
        } else {
            banner.setVisibility(View.GONE);
            coverImageView.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(detail.getCover_image()).placeholder(R.mipmap.icon_imagebackground).error(R.mipmap.icon_imagebackground).into(coverImageView);
        }

        // 收藏
        if (detail.getIs_collect() == 0) {
            iscollect = false;
            Picasso.with(getActivity()).load(R.mipmap.goodsd_collect_n).into(collectImageView);
        } else {
            iscollect = true;
            Picasso.with(getActivity()).load(R.mipmap.goodsd_collect_y).into(collectImageView);
        }


        // 服务信息
        if (detail.getServiceslist().size() > 0) {
            String service = "服务  ";
            for (int i = 0; i < detail.getServiceslist().size(); i++) {
                if (i == detail.getServiceslist().size() - 1) {
                    service = service + detail.getServiceslist().get(i).getName();
                } else {
                    service = service + detail.getServiceslist().get(i).getName() + "|";
                }
            }
            serviceTextView.setText(service);
        }


    }


    /**
     * Builds a new bottom dialog on each tap, listing goodDetail's services; before the detail
     * loads the list stays empty.
     */
    private void initServiceDialog() {
        serviceDialog = new Dialog(getActivity(), R.style.my_dialog);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_servicesdialog, null);
        ListView listView = (ListView) layout.findViewById(R.id.servicelistview);
        View cancel = layout.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);

        if (goodDetail != null) {
            listView.setAdapter(new GoodServiceListViewAdapter(getActivity(), goodDetail.getServiceslist()));
        }
        serviceDialog.setContentView(layout);

        Window dialogWindow = serviceDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //dialog显示在底部
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with 0 specs means unbounded, so the dialog's height is the layout's natural
        // height; the width is the full screen width.
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();

        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        serviceDialog.show();

    }

    /**
     * Builds a new spec dialog on each call. Its views are stored in fields so initSkuTitle and
     * onClick can update them later. Callers must have goodDetail loaded.
     */
    private void initSkuDialog() {
        // Clears any pending choice, so only a spec picked in this opening can become sku_id on
        // ok.
        tempsku_id = 0;
        skuDialog = new Dialog(getActivity(), R.style.my_dialog);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_skudialog, null);
        imageView = (ImageView) layout.findViewById(R.id.img_picture);
        name = (TextView) layout.findViewById(R.id.txt_name);
        price = (TextView) layout.findViewById(R.id.txt_price);
        marketprice = (TextView) layout.findViewById(R.id.txt_marketprice);
        marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        stocktv = (TextView) layout.findViewById(R.id.txt_stock);
        numberTextView = (TextView) layout.findViewById(R.id.txt_num);
        // The count from earlier openings carries over instead of resetting to 1.
        numberTextView.setText(qty + "");
        View ok = layout.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        View sub = layout.findViewById(R.id.img_sub);
        sub.setOnClickListener(this);
        View add = layout.findViewById(R.id.img_add);
        add.setOnClickListener(this);
        // Until a spec is picked, the add button and the buy checks use the good's total stock.
        smallstock = stock;

        if (goodDetail.getSku().getList().size() > 0) {
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            // The header starts from the first spec's image, title and prices, but shows the
            // good's total stock.
            initSkuTitle(0, true);
            SkuListAdapter adapter = new SkuListAdapter(getActivity(), goodDetail.getSku().getSkuspacelist());
            adapter.setOnClickListener(new SkuListAdapter.onItemListener() {
                @Override
                public void onchooseClick(String specid) {
                    for (int i = 0; i < goodDetail.getSku().getList().size(); i++) {
                        if (goodDetail.getSku().getList().get(i).getSpec_list().equals(specid)) {
                            tempsku_id = Integer.parseInt(goodDetail.getSku().getList().get(i).getSku_id());
                            initSkuTitle(i, false);
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
        } else {
            // Without specs, the header shows the good's own cover, name, prices and stock.
            // Picasso skips the memory cache when reading and writing this image.
            Picasso.with(getActivity()).load(goodDetail.getCover_image()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            name.setText(goodDetail.getName());
            price.setText("¥ " + goodDetail.getPrice());
            marketprice.setText("¥ " + goodDetail.getMarket_price());
            stocktv.setText("库存" + stock + "件");
        }
        // The spec dialog uses the same bottom placement, animation and measured height as the
        // service dialog.
        skuDialog.setContentView(layout);
        Window dialogWindow = skuDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //dialog显示在底部
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        skuDialog.show();
    }


    /**
     * Shows the spec at position in the dialog's header; position must be a valid index into the
     * spec list. With init true the stock line shows the good's total and smallstock is left
     * unchanged.
     */
    private void initSkuTitle(int position, boolean init) {
        Sku defaultsku = new Sku();
        defaultsku = goodDetail.getSku().getList().get(position);
        Picasso.with(getActivity()).load(defaultsku.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        name.setText(defaultsku.getTitle());
        price.setText("¥ " + defaultsku.getPrice());
        marketprice.setText("¥ " + defaultsku.getMarket_price());
        if (init) {
            stocktv.setText("库存" + stock + "件");
        } else {

            // Choosing a spec caps qty at that spec's stock: qty 5 with a spec stock of 3 becomes
            // 3. A spec with no stock leaves qty as it is. The stock string must parse as an int.
            smallstock = Integer.parseInt(defaultsku.getStock());
            if (qty > smallstock && smallstock > 0) {
                qty = smallstock;
                numberTextView.setText(smallstock + "");
            }
            stocktv.setText("库存" + defaultsku.getStock() + "件");
        }
    }

    /**
     * On add or delete failure, and on system failure, the loading dialog closes and the server
     * message is shown as a toast.
     * Success sets iscollect and swaps the icon.
     */
    class collectlis implements GoodCollectNet.onGoodCollectListener {
        @Override
        public void onSystemFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodCollectListFail(int resultcode, String msg) {

        }

        @Override
        public void onAddGoodCollectFail(int resultcode, String msg) {
            loading.dismiss();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeleteGoodCollectFail(int resultcode, String msg) {
            loading.dismiss();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onGetGoodCollectListSuccess(ArrayList<GoodCollect> collectList, Boolean isloading) {

        }

        @Override
        public void onAddGoodCollectSuccess(String jsonStr) {
            loading.dismiss();
            iscollect = true;
            Picasso.with(getActivity()).load(R.mipmap.goodsd_collect_y).into(collectImageView);
        }

        @Override
        public void onDeleteGoodCollectSuccess(String jsonStr) {
            loading.dismiss();
            iscollect = false;
            Picasso.with(getActivity()).load(R.mipmap.goodsd_collect_n).into(collectImageView);
        }
    }

    /**
     * Handles replies to cart adds made from the page button and from the dialog's ok; failures
     * only show the server message.
     */
    class shopcartlis implements ShopCartNet.onGetShopCartListener {
        @Override
        public void onSystemFail(int code, String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetShopCartListSuccess(ArrayList<ShopCart> list) {
        }

        @Override
        public void onGetShopCartListFail(int resultcode, String msg) {

        }

        @Override
        public void onAddToShopCartSuccess(int total) {
            shopcartnumTextView.setVisibility(View.VISIBLE);
            shopcartnumTextView.setText("" + total);
            if (skuDialog != null) {
                skuDialog.dismiss();
            }
        }

        @Override
        public void onAddToShopCartFail(int resultcode, String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEditShopCartSuccess(ShopCart shopCart, Long newtime) {

        }

        @Override
        public void onEditShopCartFail(int resultcode, String msg) {

        }

        @Override
        public void onDeleteShopCartSuccess(String jsonStr) {

        }

        @Override
        public void onDeleteShopCartFail(int resultcode, String msg) {

        }
    }

}
