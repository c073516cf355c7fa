/*
 * Shows one order, fetched by the id passed in the launching intent, and offers the actions its
 * status allows. initView binds the views and click listeners. initData reads the logged-in member
 * id and asks OrderDetailNet for the order; lis stores the result and calls initOrderView, which
 * fills the text and sets button labels by status. onClick routes the buttons by the same status
 * string to address picking, cancellation, logistics, payment, receipt confirmation or review.
 * Cancel, receive and address-change requests go through OrderOperateNet, and each success reloads
 * the order. For unpaid orders, a background thread ticks each second so mHandler can redraw the
 * remaining payment window.
 */
package com.pelvalin.store.ui.my;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Express;
import com.pelvalin.store.model.OrderDetail;
import com.pelvalin.store.model.OrderResult;
import com.pelvalin.store.net.OrderDetailNet;
import com.pelvalin.store.net.OrderOperateNet;
import com.pelvalin.store.tools.Tools;
import com.pelvalin.store.ui.my.Adapter.CancelorderDialogAdapter;
import com.pelvalin.store.ui.my.Adapter.MyOrderListItemAdapter;
import com.pelvalin.store.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set only by the detail success callback and replaced on every reload; onClick and mHandler
	 * read it without a null check.
	 */
	OrderDetail orderDetail;
	/**
	 * Recreated for every cancel, receive or address-change request, so it holds only the latest
	 * one.
	 */
	OrderOperateNet orderOperateNet;
	/**
	 * Member id of the logged-in user, read in initData and passed to address picking, order
	 * operations and the review screen.
	 */
	int userid;

	TextView timecountTextView;
	TextView nicknameTextView;
	TextView phoneTextView;
	TextView addressTextView;
	TextView goodamountTextView;
	TextView freightTextView;
	TextView promotion_discountTextView;
	TextView coupon_discountTextView;
	TextView ordertimeTextView;
	TextView paytypeTextView;
	TextView orderidTextView;
	TextView copyTextView;
	TextView btn1, btn2, btn3;
	RelativeLayout statusbuttonLayout;
	ImageView statusImageView;
	ImageView backImageView;

	TextView txt_express_number;
	TextView txt_express_copy;
	ListViewForScrollView listview;

	LinearLayout waitforpayLayout;
	RelativeLayout nomalLayout;// 订单详情正常状态布局

	TextView txt_integral_deduction_amount;// 积分抵扣了

	/**
	 * Replaced by the intent's "orderid" extra in initView; every request and the pay and review
	 * screens use this value.
	 */
	String order_id = "";

	/**
	 * A new dialog is built on each call to initServiceDialog. It is dismissed by its
	 * cancel_action view or after a reason is picked.
	 */
	Dialog serviceDialog;// 取消订单原因对话框

	/**
	 * Set from datas by list position in dialoglistviewlis before the confirm dialog sends it with
	 * CancelOrder.
	 */
	String reason;

	/**
	 * Address id returned by the address picker, sent to the server together with order_id.
	 */
	int addressid;

	/**
	 * onActivityResult acts only on results that carry this request code.
	 */
	private static final int REQUESTCODE = 1;
	
	
	/**
	 * reasonList is a fixed-size list view over this same array, so a position in the dialog's
	 * list indexes datas directly.
	 */
	private String[] datas = { "不喜欢/不想买了", "信息填写错误，重新拍", "商家缺货", "同城见面交易", "其他原因"};
	List reasonList = Arrays.asList(datas);

	@Override
	public void initView() {
		// The layout has to be set before the findViewById calls below can find these ids.
		setContentView(R.layout.activity_order_detail);

		order_id = getIntent().getStringExtra("orderid");

		statusImageView = (ImageView) findViewById(R.id.img_stutus);
		backImageView = (ImageView) findViewById(R.id.img_back);

		nomalLayout = (RelativeLayout) findViewById(R.id.rl_normal);
		statusbuttonLayout = (RelativeLayout) findViewById(R.id.rl_statusbutton);

		waitforpayLayout = (LinearLayout) findViewById(R.id.ll_waitforpay);
		timecountTextView = (TextView) findViewById(R.id.txt_timecount);
		nicknameTextView = (TextView) findViewById(R.id.txt_nickname);
		phoneTextView = (TextView) findViewById(R.id.txt_phone);
		addressTextView = (TextView) findViewById(R.id.txt_address);
		goodamountTextView = (TextView) findViewById(R.id.txt_goodamount);
		freightTextView = (TextView) findViewById(R.id.txt_freight);
		promotion_discountTextView = (TextView) findViewById(R.id.txt_promotion_discount);
		coupon_discountTextView = (TextView) findViewById(R.id.txt_coupon_discount);
		ordertimeTextView = (TextView) findViewById(R.id.txt_ordertime);
		paytypeTextView = (TextView) findViewById(R.id.txt_paytype);
		orderidTextView = (TextView) findViewById(R.id.txt_orderid);

		txt_express_number = (TextView) findViewById(R.id.txt_express_number);
		txt_express_copy = (TextView) findViewById(R.id.txt_express_copy);
		// These views, and the dialog's cancel_action, all send clicks to onClick, which tells
		// them apart by view id.
		txt_express_copy.setOnClickListener(this);

		copyTextView = (TextView) findViewById(R.id.txt_copy);
		txt_integral_deduction_amount = (TextView) findViewById(R.id.txt_integral_deduction_amount);// 积分抵扣

		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		btn3 = (TextView) findViewById(R.id.btn3);

		listview = (ListViewForScrollView) findViewById(R.id.listview);

		backImageView.setOnClickListener(this);
		copyTextView.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);

	}

	@Override
	public void initData() {
		MemberDAO memberDAO = new MemberDAO(OrderDetailActivity.this);
		// initData runs again after every successful order operation, so the member id is re-read
		// on each reload.
		userid = memberDAO.getLoginMember().getMemberid();

		OrderDetailNet ordershowNet = new OrderDetailNet();
		ordershowNet.GetOrderDetail(order_id);
		// lis gets the outcome. On success it stores the order and redraws the screen; on failure
		// it shows the error text.
		ordershowNet.onSetOrderDetailListener(new lis());

	}

	/**
	 * The first branch switches between the unpaid layout and the normal layout. Each later if
	 * then sets the status image and the btn1/btn2 labels for one status string; only the branch
	 * that matches changes them. For example, "wait_receive" shows the normal layout, the button
	 * row, logistics on btn1 and receipt confirmation on btn2. Address, amounts, times and items
	 * are filled in for every status.
	 */
	private void initOrderView() {
		if (orderDetail.getStatus().equals("wait_pay")) {// status:wait_pay待付款，wait_send待发货,wait_receive待收货，wait_comment待评价，close已关闭
			// One countdown a screen: a reload after an operation keeps the running one.
			if (timer == null) {
				timer = new Thread(mRunnable);
				timer.start();
			}
			waitforpayLayout.setVisibility(View.VISIBLE);
			nomalLayout.setVisibility(View.GONE);

			btn2.setText("去付款");
			btn2.setTextColor(getResources().getColor(R.color.white));
			btn2.setBackgroundResource(R.color.gold);

			btn1.setText("修改地址");
			btn1.setTextColor(getResources().getColor(R.color.gold));
			btn1.setBackgroundResource(R.drawable.shape_goldrectangle);

			btn3.setVisibility(View.VISIBLE);
		} else {
			waitforpayLayout.setVisibility(View.GONE);
			nomalLayout.setVisibility(View.VISIBLE);
		}

		// "close", and also "success" below, hide the button row. Any other status shows it again,
		// so a reload after an operation can bring it back.
		if (orderDetail.getStatus().equals("close")) {
			statusImageView.setBackgroundResource(R.mipmap.yiguanbi);
			statusbuttonLayout.setVisibility(View.GONE);
		} else {
			statusbuttonLayout.setVisibility(View.VISIBLE);
		}

		if (orderDetail.getStatus().equals("wait_send")) {
			statusImageView.setBackgroundResource(R.mipmap.daifahuo);
			btn1.setText("取消订单");
			btn1.setTextColor(getResources().getColor(R.color.white));
			btn1.setBackgroundResource(R.color.text_gray);

			btn2.setText("修改地址");
			btn2.setTextColor(getResources().getColor(R.color.gold));
			btn2.setBackgroundResource(R.drawable.shape_goldrectangle);
		}

		if (orderDetail.getStatus().equals("wait_receive")) {
			statusImageView.setBackgroundResource(R.mipmap.daishouhuo);
			btn1.setText("查看物流");
			btn1.setTextColor(getResources().getColor(R.color.gold));
			btn1.setBackgroundResource(R.drawable.shape_goldrectangle);

			btn2.setText("确认收货");
			btn2.setTextColor(getResources().getColor(R.color.white));
			btn2.setBackgroundResource(R.color.gold);
		}

		if (orderDetail.getStatus().equals("wait_comment")) {
			statusImageView.setBackgroundResource(R.mipmap.yiwancheng);
			btn1.setText("查看物流");
			btn1.setTextColor(getResources().getColor(R.color.gold));
			btn1.setBackgroundResource(R.drawable.shape_goldrectangle);

			btn2.setText("评价商品");
			btn2.setTextColor(getResources().getColor(R.color.white));
			btn2.setBackgroundResource(R.color.gold);
		}

		if (orderDetail.getStatus().equals("success")) {
			statusImageView.setBackgroundResource(R.mipmap.yiwancheng);
			statusbuttonLayout.setVisibility(View.GONE);
		}

		nicknameTextView.setText(orderDetail.getName());
		phoneTextView.setText(orderDetail.getPhone());
		addressTextView.setText(orderDetail.getAddress());
		goodamountTextView.setText("¥" + orderDetail.getAmount());

		// Free shipping is matched only by the exact text "0.00". Any other value, such as
		// "10.00", is shown as it is, without the ¥ prefix the goods amount gets.
		if (orderDetail.getFreight().equals("0.00")) {
			freightTextView.setText("免运费");
		} else {
			freightTextView.setText(orderDetail.getFreight());
		}
		// Each deduction is shown with a leading minus, so "5.00" displays as "-5.00".
		txt_integral_deduction_amount.setText("-"
				+ orderDetail.getIntegral_deduction_amount());
		promotion_discountTextView.setText("-"
				+ orderDetail.getPromotion_discount());
		coupon_discountTextView.setText("-" + orderDetail.getCoupon_discount());

		// mHandler parses the same created_at value as a count of seconds when it works out the
		// payment deadline.
		ordertimeTextView.setText("下单时间:"
				+ Tools.jsonToDateAndTime(orderDetail.getCreated_at()
						.toString()));
		paytypeTextView.setText("付款方式:" + orderDetail.getPayment_type());
		orderidTextView.setText("订单号:" + orderDetail.getOrder_id());
		txt_express_number.setText("运单号:" + orderDetail.getExpress_number());

		// A new adapter is built on every load, so a reload replaces the item list instead of
		// adding to it.
		MyOrderListItemAdapter myOrderListItemAdapter = new MyOrderListItemAdapter(
				OrderDetailActivity.this, orderDetail.getItems());
		listview.setAdapter(myOrderListItemAdapter);
	}

	@Override
	public void onClick(View v) {
		// Each button case checks orderDetail's status again, so one button does what
		// initOrderView's label for that status says.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.txt_copy:
			ClipboardManager copy = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Joining with an empty string turns the id into text before it goes to the clipboard.
			copy.setText("" + orderDetail.getOrder_id());
			Toast.makeText(OrderDetailActivity.this, "复制成功", Toast.LENGTH_LONG)
					.show();
			break;

		case R.id.txt_express_copy:
			ClipboardManager copy1 = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			copy1.setText("" + orderDetail.getExpress_number());
			Toast.makeText(OrderDetailActivity.this, "复制成功", Toast.LENGTH_LONG)
					.show();
			break;

		// wait_pay opens the address picker for a result, wait_send opens the reason sheet, and
		// wait_receive and wait_comment open the logistics screen.
		case R.id.btn1:
			if (orderDetail.getStatus().equals("wait_pay")) {
				Intent intent = new Intent(OrderDetailActivity.this,
						MyAddressActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("isfromOrder", true);
				// Because of REQUESTCODE, onActivityResult accepts the picked address and sends
				// the change to the server.
				startActivityForResult(intent, REQUESTCODE);
			}
			if (orderDetail.getStatus().equals("wait_send")) {
				initServiceDialog();
			}
			if (orderDetail.getStatus().equals("wait_receive")) {
				Intent intent2 = new Intent(OrderDetailActivity.this,
						ExpressActivity.class);
				intent2.putExtra("number", orderDetail.getExpress_number());
				intent2.putExtra("address", orderDetail.getAddress());
				intent2.putExtra("express_name", orderDetail.getExpress_number());
				startActivity(intent2);
			}
			if (orderDetail.getStatus().equals("wait_comment")) {
				Intent intent2 = new Intent(OrderDetailActivity.this,
						ExpressActivity.class);
				intent2.putExtra("number", orderDetail.getExpress_number());
				intent2.putExtra("address", orderDetail.getAddress());
				intent2.putExtra("express_name", orderDetail.getExpress_number());
				startActivity(intent2);
			}
			break;

		// wait_pay goes to payment, wait_send to the address picker, wait_receive to receipt
		// confirmation, and wait_comment to the review screen.
		case R.id.btn2:
			if (orderDetail.getStatus().equals("wait_pay")) {
				// finish() only marks the activity to close; the startActivity below still runs
				// during the same click.
				finish();
				Intent intent2 = new Intent(OrderDetailActivity.this,
						WaitForPayActivity.class);
				intent2.putExtra("order_id", order_id);
				intent2.putExtra("payment_name", orderDetail.getPayment_name());
				intent2.putExtra("use_balance", 0);
				intent2.putExtra("create_at", orderDetail.getCreated_at());
				startActivity(intent2);
			}
			if (orderDetail.getStatus().equals("wait_send")) {
				Intent intent = new Intent(OrderDetailActivity.this,
						MyAddressActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("isfromOrder", true);
				startActivityForResult(intent, REQUESTCODE);
			}
			if (orderDetail.getStatus().equals("wait_receive")) {
				ReceiveDialog();// 客户确认收货
			}
			if (orderDetail.getStatus().equals("wait_comment")) {
				Intent intent3 = new Intent(OrderDetailActivity.this,
						AddGoodCommentActivity.class);
				intent3.putExtra("userid", userid);
				intent3.putExtra("orderid", order_id);
				startActivity(intent3);
			}
			break;

		// btn3 acts only for wait_pay, where it opens the same reason sheet that btn1 opens for
		// wait_send.
		case R.id.btn3:
			if (orderDetail.getStatus().equals("wait_pay")) {
				initServiceDialog();
			}

			break;

		// This view is in the dialog layout, not the activity, and initServiceDialog wires it to
		// this listener.
		case R.id.cancel_action:// 对话框取消
			serviceDialog.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Started at most once, by initOrderView for an unpaid order; the null check there stops
	 * reloads from starting a second thread.
	 */
	private Thread timer;// 计时线程

	/**
	 * Ticks once a second on a background thread, until the activity is destroyed, and only posts a
	 * message. The TextView itself is updated in mHandler, on the thread that built the activity.
	 */
	private Runnable mRunnable = new Runnable() { // 计时器
		@Override
		public void run() {
			// isDestroyed is checked only between sleeps, so the loop ends within about a second
			// of destruction. An InterruptedException is printed and the loop keeps going.
			while (!isDestroyed()) {
				try {
					Thread.sleep(1000);
					mHandler.sendMessage(mHandler.obtainMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Created in a field initializer with no Looper argument, so it binds to the thread that
	 * builds the activity. Each message recomputes the time left from scratch instead of counting
	 * down a stored value.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The deadline is created_at plus 30 * 60 = 1800 seconds. For example, created at 1000
			// and now 1600 gives end 2800 and difference 1200, which Tools.jsonToHourAndSecond
			// formats for display.
			Long end = Long.valueOf(orderDetail.getCreated_at()) + 30 * 60;
			long now = System.currentTimeMillis() / 1000;
			String currentTime = String.valueOf(now);
			Log.i("currentTime", "end = " + end + ",currentTime=" + currentTime);

			Long difference = end - now;
			String dif = Tools.jsonToHourAndSecond(difference.toString());
			timecountTextView.setText("订单将为您保留" + dif + "，超时将会自动关闭");
		}

	};

	/**
	 * Builds the reason sheet each time it is needed. The sheet is anchored to the bottom, is as
	 * wide as the screen, and its height comes from measuring the inflated layout.
	 */
	private void initServiceDialog() {
		serviceDialog = new Dialog(OrderDetailActivity.this, R.style.my_dialog);
		LayoutInflater inflater = LayoutInflater.from(OrderDetailActivity.this);
		// 获取自定义布局文件dialog_cancelorder.xml的视图

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_cancelorder, null);

		ListViewForScrollView dialoglistview=(ListViewForScrollView) layout.findViewById(R.id.listview);
		CancelorderDialogAdapter cancelorderDialogAdapter=new CancelorderDialogAdapter(OrderDetailActivity.this, reasonList);

		dialoglistview.setAdapter(cancelorderDialogAdapter);
		listview.setSelector(new ColorDrawable(0));
		dialoglistview.setOnItemClickListener(new dialoglistviewlis());
		
		layout.findViewById(R.id.cancel_action).setOnClickListener(
				OrderDetailActivity.this);

		serviceDialog.setContentView(layout);
		Window dialogWindow = serviceDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		lp.x = 0; // 新位置X坐标
		lp.y = -20; // 新位置Y坐标
		lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives the layout's natural
		// height, which then sets the window height.
		layout.measure(0, 0);
		lp.height = layout.getMeasuredHeight();

		lp.alpha = 9.0f; // 透明度

		dialogWindow.setAttributes(lp);
		serviceDialog.show();
	}
	
	/**
	 * Picking a reason stores it, opens the confirmation dialog, then closes the sheet. The dialog
	 * does not depend on the sheet, so it stays up.
	 */
	class dialoglistviewlis implements AdapterView.OnItemClickListener
	{  
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            reason = datas[position];
            CancelOrderDialog();
            serviceDialog.dismiss();
        }  
          
    } 

	/**
	 * Both failure callbacks log and toast the server's text and leave whatever is already on
	 * screen.
	 */
	class lis implements OrderDetailNet.onGetOrderDetailListener {

		@Override
		public void onSystemFail(int code, String error) {
			Log.i("////////", error);
			Toast.makeText(OrderDetailActivity.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onGetOrderDetailSuccess(OrderDetail orderDetail) {
			// A null order is ignored, so any data already shown stays.
			if (orderDetail != null) {
				OrderDetailActivity.this.orderDetail = orderDetail;

				initOrderView();
			}

		}

		@Override
		public void onGetOrderDetailFail(int code, String error) {
			Log.i("////////", error);
			Toast.makeText(OrderDetailActivity.this, error, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * The confirmation step for cancelling. Only the positive button sends CancelOrder, with the
	 * member id, order id and the reason stored by dialoglistviewlis; the negative button just
	 * closes the dialog.
	 */
	private void CancelOrderDialog() {// 订单取消提示框
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				OrderDetailActivity.this);
		builder.setTitle("注意");
		builder.setMessage("确定取消订单吗");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				orderOperateNet = new OrderOperateNet();
				orderOperateNet.CancelOrder(userid, order_id, reason);
				orderOperateNet.onSetOrderOperateListener(new orderoperatelis());

				dialog.dismiss();

			}
		});

		builder.show();

	}

	/**
	 * Works like CancelOrderDialog, but its positive button sends Recive for the order to confirm
	 * receipt.
	 */
	private void ReceiveDialog() {// 订单确认收货提示框
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				OrderDetailActivity.this);
		builder.setTitle("注意");
		builder.setMessage("确定货物完好再确认收货哦");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				orderOperateNet = new OrderOperateNet();
				orderOperateNet.Recive(userid, order_id);
				orderOperateNet.onSetOrderOperateListener(new orderoperatelis());

				dialog.dismiss();

			}
		});

		builder.show();

	}

	/**
	 * Shared by the cancel, receive and address-change requests. A success toasts the server
	 * message and calls initData, so initOrderView redraws the new status. The pay and express
	 * success callbacks do nothing here.
	 */
	class orderoperatelis implements OrderOperateNet.onGetOrderOperateListener {

		@Override
		public void onDataSuccess(String result) {
			Toast.makeText(OrderDetailActivity.this, result, Toast.LENGTH_SHORT)
					.show();
			initData();

		}

		@Override
		public void onDataFail(int error_code, String error) {
			Toast.makeText(OrderDetailActivity.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSystemFail(int error_code, String error) {
			Toast.makeText(OrderDetailActivity.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onPaySuccess(OrderResult orderResult) {

		}

		@Override
		public void onExpressSuccess(ArrayList<Express> mExList) {

		}

		@Override
		public void onExpressFail(int error_code, String error) {
			Toast.makeText(OrderDetailActivity.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onPayFail(int error_code, String error) {
			Toast.makeText(OrderDetailActivity.this, error, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 5) {
			if (requestCode == REQUESTCODE
					&& data.getIntExtra("address_id", 0) > 0) {
				addressid = data.getIntExtra("address_id", 0);
				nicknameTextView.setText(data.getStringExtra("name"));
				phoneTextView.setText(data.getStringExtra("phone"));
				addressTextView.setText(data.getStringExtra("address"));

				orderOperateNet = new OrderOperateNet();
				orderOperateNet.ChangeAddress(order_id, addressid);
				orderOperateNet.onSetOrderOperateListener(new orderoperatelis());

			}
		}

	}

}
