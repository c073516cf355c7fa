/*
 * Lets the user change their nickname. initView reads the current nickname and user id from the
 * launching intent and wires the back, clear and save controls. initData shows the old nickname as
 * the field's hint. Saving sends the new name to the server through MemberInfoNet, and the inner
 * listener handles the reply: it writes the name to the local member table only after the server
 * accepts it, then closes the screen. initData uses the views and loading widget created in
 * initView, so initView must run first.
 */
package com.pelvalin.store.ui.my;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.MemberInfoNet;
import com.pelvalin.store.widget.CircleLoading;

/**
 * activity_edit_nick_name
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;
    ImageView deleteImageView;
    EditText nicknameEditText;
    TextView saveTextView;

    MemberInfoNet net;
    int userid;
    String oldnickname;
    String newnickname = "";

    Member member;
    MemberDAO memberdao;
    CircleLoading loading;

    @Override
    public void initView() {
        setContentView(R.layout.activity_edit_nick_name);
        Intent intent = this.getIntent();
        oldnickname = intent.getStringExtra("nickname");
        // Defaults to 0 when the launcher passes no user id, and that value is then used both in
        // the request and in the local update.
        userid = intent.getIntExtra("userid",0);
        loading = CircleLoading.getInstance(this);
        backImageView = findViewById(R.id.img_back);
        deleteImageView = findViewById(R.id.img_deleteall);
        nicknameEditText = findViewById(R.id.edt_nickname);
        saveTextView = findViewById(R.id.txt_save);
        backImageView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The hint, not the text, holds the old name, so the field starts empty and clearing it
        // shows the old name again in grey.
        nicknameEditText.setHint(oldnickname);
        loading.setSpinnerType(2);
        loading.setMessage("提交中....");
        memberdao = new MemberDAO(this);
        member = new Member();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_save:
                newnickname = nicknameEditText.getText().toString();
                if(newnickname!=null&&!newnickname.equals("")){
                    // Length counts Java chars, so "a" is rejected with a toast and "ab" is sent.
                    if(newnickname.length()>=2){
                        loading.show();
                        net = new MemberInfoNet();
                        // Only the nickname is filled; the other three fields go as empty strings.
                        net.EditMemberInfo(userid,newnickname,"","","");
                        net.setonGetMemberListener(new lis());
                    }else{
                        Toast.makeText(this,"昵称的字符数不得小于2个字符",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"您还未输入新昵称",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_deleteall:
                nicknameEditText.setText("");
                break;
        }
    }

    /**
     * Only the edit-info and system callbacks act. Each failure replaces the spinner with the
     * server's message and keeps the screen open for another try.
     */
    class lis implements MemberInfoNet.onGetMemberListener {

        @Override
        public void onGetMemberSuccess(Member memberInfo) {

        }

        @Override
        public void onGetMemberFail(int code, String error) {

        }

        @Override
        public void onEditMemberInfoSuccess(Member memberInfo) {
            loading.dismiss();
            ContentValues values = new ContentValues();
            // Stores the text that was sent, not a field of the returned Member, in the local row
            // whose userid column matches.
            values.put("nickname", newnickname);
            memberdao.UpdateMember(values, "userid=?", new String[]{"" + userid});
            Toast.makeText(EditNickNameActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onEditMemberInfoFail(int code, String msg) {
            loading.dismissWithFailure(msg);
        }

        @Override
        public void onEditMemberAvatarSuccess(String user_avatar) {

        }

        @Override
        public void onEditMemberAvatarFail(int code, String msg) {

        }

        @Override
        public void onSystemFail(int code, String msg) {
            loading.dismissWithFailure(msg);
        }
    }
}
