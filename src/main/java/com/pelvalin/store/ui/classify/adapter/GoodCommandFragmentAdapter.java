/*
 * Renders product comments from a list of Command objects into item_command rows. A tap on the
 * like count sends AddOrCancelZan for the logged-in member and that comment. A ZanListener bound
 * to the same Command writes back the server's count and redraws. When a comment has images, its
 * grid opens ImagePagerActivity on the tapped picture with all of that comment's URLs.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Command;
import com.pelvalin.store.net.CommandNet;
import com.pelvalin.store.widget.CircleImageView;
import com.pelvalin.store.widget.ImagePagerActivity;
import com.pelvalin.store.widget.NoScrollGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Product comment rows: an avatar, a nickname, the text, a like count and an optional image grid that opens a
 * full-screen pager.
 */
public class GoodCommandFragmentAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<Command> list;

    /**
     * The list must be non-null, because getCount calls size on it directly.
     */
    public GoodCommandFragmentAdapter(Context c, ArrayList<Command> list) {
        this.list = list;
        context = c;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Command at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Declared final so the like and grid listeners created below can capture this row's
        // comment.
        final Command command = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_command, null);

            holder = new ViewHolder();
            holder.avaterImageView = (CircleImageView) convertView
                    .findViewById(R.id.img_avatar);
            holder.nicknameTextView = (TextView) convertView
                    .findViewById(R.id.txt_nickname);
            holder.createupTextView = (TextView) convertView
                    .findViewById(R.id.txt_time);
            holder.contentTextView = (TextView) convertView
                    .findViewById(R.id.txt_contant);
            holder.gridView = (NoScrollGridView) convertView
                    .findViewById(R.id.gridview);
            holder.zanTextView = (TextView) convertView
                    .findViewById(R.id.txt_zan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.contentTextView.setText(command.getContent());
        // The like count is the server's: a tap toggles this member's like and shows the count
        // that comment/zan answers.
        holder.zanTextView.setText("赞 " + command.getZan_num());
        // The listener is reassigned on every bind, so a recycled row always acts on the comment
        // it currently shows.
        holder.zanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap uses its own CommandNet, and the listener is attached before the
                // request is sent.
                CommandNet net = new CommandNet();
                net.onSetCommandListener(new ZanListener(command));
                // The member id comes from the stored login member on every tap, not from a cached
                // value.
                net.AddOrCancelZan(new MemberDAO(context).getLoginMember().getMemberid(), command.getComment_id());
            }
        });
        // A comment without a member gets the placeholder image and the anonymous label instead of
        // an avatar and nickname.
        if (command.getMember() != null) {
            Picasso.with(context).load(command.getMember().getAvatar()).into(holder.avaterImageView);
            holder.nicknameTextView.setText(command.getMember().getNickname());
        } else {
            Picasso.with(context).load(R.mipmap.icon_imagebackground).into(holder.avaterImageView);
            holder.nicknameTextView.setText("匿名用户");
        }
        // The grid is shown only for a non-empty image list and hidden otherwise, so a recycled
        // row never keeps another comment's pictures.
        if (command.getImages() != null && command.getImages().size() > 0) {
            holder.gridView.setVisibility(View.VISIBLE);
            ImageAdapter gridadapter = new ImageAdapter(context, command.getImages());
            holder.gridView.setAdapter(gridadapter);
            // URLs are collected in the same order as the grid's items, so a grid position is also
            // the index of the picture in this list.
            final ArrayList<String> imagelist = new ArrayList<>();
            for (int i = 0; i < command.getImages().size(); i++) {
                imagelist.add(command.getImages().get(i).getImage());
            }
            holder.gridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intent = new Intent(context,
                                    ImagePagerActivity.class);
                            intent.putExtra("image_urls", imagelist);
                            intent.putExtra("image_index", position);
                            context.startActivity(intent);
                        }
                    });

        } else {
            holder.gridView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Bound to one Command, so a like reply updates that exact object even if its row has since
     * been recycled.
     */
    class ZanListener implements CommandNet.onGetCommandListener {
        Command command;

        ZanListener(Command command) {
            this.command = command;
        }

        @Override
        public void onSystemFail(int messageType, String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetCommandListSuccess(ArrayList<Command> commandlist, boolean hasmoredata) {
        }

        @Override
        public void onGetCommandListFail(int messageType, String message) {
        }

        @Override
        public void onZanSuccess(int zannum, int zanstatus) {
            // The server's count replaces the local one. The redraw then shows it on whichever row
            // currently holds this comment.
            command.setZan_num(zannum);
            notifyDataSetChanged();
        }

        @Override
        public void onZanFail(int messageType, String message) {
            // Shows the failure message, and the displayed count stays unchanged.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    class ViewHolder {
        CircleImageView avaterImageView;
        TextView nicknameTextView, createupTextView, contentTextView, zanTextView;
        NoScrollGridView gridView;
    }
}
