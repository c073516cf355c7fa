/*
 * Shows the message categories for the logged-in member and opens one of three message screens
 * when a row is tapped. initView inflates the layout and wires the back button and the row tap
 * handler. initData then looks up the member, asks MessageNet for the category list and, on
 * success, binds it to the ListView through MessageTypeAdapter. Failures show only a short toast
 * with the message passed to the callback. initData writes to listView, so initView must have run
 * before it.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.Message;
import com.pelvalin.store.net.MessageNet;
import com.pelvalin.store.ui.my.Adapter.MessageTypeAdapter;

import java.util.ArrayList;

/**
 * The activity is itself the click listener for the back button, and onClick tells views apart by
 * id.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;
    ImageView backImageView;

    ArrayList<Message> list = new ArrayList<>();//消息类型列表

    @Override
    public void initView() {
        setContentView(R.layout.activity_message);

        backImageView = (ImageView) findViewById(R.id.img_back);
        backImageView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target screen depends only on the row position, not on the row's data: 0
                // opens express, 1 rebate and 2 upgrade messages, and any other row does nothing.
                if (position == 0) {
                    Intent intent = new Intent(MessageActivity.this, MessageExpressActivity.class);
                    startActivity(intent);
                }
                if (position == 1) {
                    Intent intent = new Intent(MessageActivity.this, MessageRebateActivity.class);
                    startActivity(intent);
                }
                if (position == 2) {
                    Intent intent = new Intent(MessageActivity.this, MessageUpgradeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Needs a logged-in member, since getMemberid is called on the DAO result with no check.
        Member member = new MemberDAO(this).getLoginMember();
        int userid = member.getMemberid();
        MessageNet net = new MessageNet();
        // The request is sent first and the listener attached right after. Only the category
        // callbacks and onSystemFail act here; the list callbacks are empty.
        net.MessageType(userid);
        net.onSetMessageListener(new MessageNet.onMessageListener() {
            @Override
            public void onSystemFail(int errorCode, String msg) {
                Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetMessageTypeSuccess(ArrayList<Message> messageTypes) {
                // An empty reply leaves the ListView with no adapter, so the screen stays blank
                // and no message is shown.
                if (messageTypes.size() > 0) {
                    list = messageTypes;
                    MessageTypeAdapter messageTypeAdapter = new MessageTypeAdapter(MessageActivity.this, messageTypes);
                    listView.setAdapter(messageTypeAdapter);
                }
            }

            @Override
            public void onGetMessageTypeFail(int errorCode, String msg) {
                Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetRebateListSuccess(ArrayList<Message> messages, boolean hasmore) {

            }

            @Override
            public void onGetRebateListFail(int errorCode, String msg) {

            }

            @Override
            public void onGetUpgradeListSuccess(ArrayList<Message> messages, boolean hasmore) {

            }

            @Override
            public void onGetUpgradeListFail(int errorCode, String msg) {

            }

            @Override
            public void onGetExpressListSuccess(ArrayList<Message> messages, boolean hasmore) {

            }

            @Override
            public void onGetExpressListFail(int errorCode, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so any other id falls through and
        // nothing happens.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
