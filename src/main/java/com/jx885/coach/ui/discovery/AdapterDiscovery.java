/*
 * Binds a list of BeanCircle posts to rows of the listview_discovery layout, filling in author,
 * city, relative time, text, head photo, an optional category tag, a photo grid and delete, praise
 * and comment buttons. Callers fill the list through setData, addData, remove and clear, and each
 * of these redraws the list. Button taps are not acted on here: they go to the ICallBack given to
 * setOnCallBack, with a CLICK_TYPE constant and the row position. Each row's AdapterDiscoveryPhoto
 * gets the callback that is current when the row is bound, so setOnCallBack should be called
 * before rows are drawn, or photo taps on rows already shown keep the old callback.
 */
package com.jx885.coach.ui.discovery;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilAudio;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.DrawableCenterButton;
import com.jx885.coach.view.FullGridView;
import com.jx885.coach.view.ViewTag;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdapterDiscovery extends BaseAdapter
{
    /**
     * Backing list for every row; the positions passed to the callback and to remove index into
     * it.
     */
    private ArrayList<BeanCircle> circleData = new ArrayList<>();

    private Context ctx;

    private LayoutInflater inflater;

    private ICallBack mICallBack;

    /**
     * Codes passed as the first argument of ICallBack.onCallBack; CLICK_TYPE_VIEWPHOTO is sent
     * from AdapterDiscoveryPhoto, not from this class.
     */
    public static final int CLICK_TYPE_DELTE = 1;
    public static final int CLICK_TYPE_PRAISE = 2;
    public static final int CLICK_TYPE_COMMENT = 3;
    public static final int CLICK_TYPE_VIEWPHOTO = 4;

    float density;

    /**
     * When true, the category tag is hidden on every row whatever the post's type.
     */
    private boolean isComplain = false;

    /**
     * Read once in the constructor, so a later change of user is not seen until a new adapter is
     * built; compared with each post's coach id to show the delete button.
     */
    private int myUserId;

    /**
     * Shared by all getView calls and reassigned at the start of each, so it is only valid for the
     * row being bound.
     */
    private ViewHolder holder = null;

    public AdapterDiscovery(Context ctx, boolean isComplain)
    {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        density = ctx.getResources().getDisplayMetrics().density;
        this.isComplain = isComplain;
        myUserId = UserKeeper.getUserId(ctx);
    }

    public void setOnCallBack(ICallBack callback)
    {
        mICallBack = callback;
    }

    public void clear()
    {
        circleData = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * The entries of data are copied into the backing list and the caller's list is not kept; a
     * null argument makes ArrayList.addAll throw NullPointerException.
     */
    public void setData(ArrayList<BeanCircle> data)
    {
        circleData.clear();
        addData(data);
    }

    public void addData(ArrayList<BeanCircle> data)
    {
        circleData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A position at or past the end is ignored, but the list is still redrawn.
     */
    public void remove(int position)
    {
        if (position < circleData.size())
        {
            circleData.remove(position);
        }
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return circleData == null ? 0 : circleData.size();
    }

    public BeanCircle getItem(int position)
    {
        return circleData.get(position);
    }

    /**
     * Uses the post's own numeric id, so ids stay with posts when rows move.
     */
    public long getItemId(int position)
    {
        return circleData.get(position).getIDtoInt();
    }

    /**
     * Recycled rows keep the previous post's visibility, text and colours, so every branch below
     * sets each view's state again instead of only changing it when it differs.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_discovery, parent, false);
            holder.head = (ImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.photoview = (FullGridView) convertView.findViewById(R.id.photoview);
            holder.mTag = (ViewTag) convertView.findViewById(R.id.viewtag);
            holder.mTagTv = (TextView) convertView.findViewById(R.id.viewtag_tv);
            holder.btnDel = (ImageButton) convertView.findViewById(R.id.btn_delete);
            holder.btnComment = (DrawableCenterButton) convertView.findViewById(R.id.btn_comment);
            holder.btnPraise = (DrawableCenterButton) convertView.findViewById(R.id.btn_praise);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Held as final so the click listeners below act on this row's post and position, not on
        // whichever post the recycled view shows later.
        final BeanCircle bean = circleData.get(position);
        holder.name.setText(Common.doNullStr(bean.getName()));
        holder.city.setText(Common.doNullStr(bean.getCity()));
        holder.time.setText(UtilTime.convert_before(bean.getCreatetime()));
        holder.content.setText(Common.doNullStr(bean.getContent()));
        ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(bean.getHeadpic()), holder.head,
                SoftApplication.imageOptions);

        if (isComplain)
        {
            holder.mTag.setVisibility(View.GONE);
            holder.mTagTv.setVisibility(View.GONE);
        } else
        {
            // Made visible again first because a recycled row may have been hidden by the complain
            // mode or by an unknown type.
            holder.mTag.setVisibility(View.VISIBLE);
            holder.mTagTv.setVisibility(View.VISIBLE);

            // Types 1 to 4 each pick a fixed label and a background colour; any other value, for
            // example 0, hides the tag.
            int type = bean.getTypeToInt();
            if (type == 1)
            {
                holder.mTagTv.setText("求职\n招聘");
                holder.mTag.setBgColor(ctx.getResources().getColor(R.color.default_color_green));

            } else if (type == 2)
            {
                holder.mTagTv.setText("场地\n合作");
                holder.mTag.setBgColor(ctx.getResources().getColor(R.color.default_color_blue));
            } else if (type == 3)
            {
                holder.mTagTv.setText("车辆\n交易");
                holder.mTag.setBgColor(ctx.getResources().getColor(R.color.default_color_indigo));
            } else if (type == 4)
            {
                holder.mTagTv.setText("吐槽");
                holder.mTag.setBgColor(ctx.getResources().getColor(R.color.actionbar_bg));
            } else
            {
                holder.mTag.setVisibility(View.GONE);
                holder.mTagTv.setVisibility(View.GONE);
            }
        }

        // picPath holds comma-separated paths, each prefixed with SoftPub.ossHttp() to build a
        // URL; for example "a.jpg,b.jpg" gives two URLs.
        if (!TextUtils.isEmpty(bean.getPicPath()))
        {
            holder.photoview.setVisibility(View.VISIBLE);
            ArrayList<String> data = new ArrayList<>();
            String[] buf = bean.getPicPath().split("\\,");

            for (String path : buf)
            {
                data.add(SoftPub.ossHttp() + path);
            }
            // One photo gets one column, exactly four get a 2-by-2 grid and every other count gets
            // three columns, so the two URLs above would use three columns.
            if (data.size() == 1)
            {
                holder.photoview.setNumColumns(1);
            } else if (data.size() == 4)
            {
                holder.photoview.setNumColumns(2);
            } else
            {
                holder.photoview.setNumColumns(3);
            }
            // A new photo adapter is built on each bind; its cell sizes follow the same photo
            // count.
            AdapterDiscoveryPhoto mAdapter = new AdapterDiscoveryPhoto(ctx, data);
            mAdapter.setOnCallBack(mICallBack);
            holder.photoview.setAdapter(mAdapter);

        } else
        {
            holder.photoview.setVisibility(View.GONE);
        }

        // The delete button shows only on the user's own posts; INVISIBLE rather than GONE keeps
        // its space, so the row layout stays the same for other authors.
        if (bean.getCoachidToInt() == myUserId)
        {
            holder.btnDel.setVisibility(View.VISIBLE);
        } else
        {
            holder.btnDel.setVisibility(View.INVISIBLE);
        }
        holder.btnDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mICallBack != null)
                {
                    mICallBack.onCallBack(CLICK_TYPE_DELTE, position);
                }
            }
        });

        // When canPraise is true the button is grey with the plain icon; when false it is orange
        // with the selected icon and taps are ignored.
        if (bean.canPraise())
        {
            holder.btnPraise.setTextColor(0xFF737F7F);
            holder.btnPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_discovery_praise, 0, 0, 0);
        } else
        {
            holder.btnPraise.setTextColor(ctx.getResources().getColor(R.color.default_color_orange));
            holder.btnPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_discovery_praise_sel, 0, 0, 0);
        }
        // Shows the praise count when it is above zero, otherwise a fixed label.
        holder.btnPraise.setText(bean.getDzcountToInt() > 0 ? bean.getDzcount() : "赞");
        holder.btnPraise.setTag(position);
        holder.btnPraise.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // canPraise is checked again at tap time, so a change to the bean after binding
                // but before a redraw still blocks a second praise.
                if (bean.canPraise())
                {
                    if (mICallBack != null)
                    {
                        mICallBack.onCallBack(CLICK_TYPE_PRAISE, position);
                    }
                }
            }
        });

        // With a reply count of 3 the label is "3" followed by a fixed suffix; with 0 only a fixed
        // label is shown.
        holder.btnComment.setText(bean.getHfcountToInt() > 0 ? bean.getHfcount() + "条留言" : "留言");
        holder.btnComment.setTag(position);
        holder.btnComment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mICallBack != null)
                {
                    mICallBack.onCallBack(CLICK_TYPE_COMMENT, position);
                }
            }
        });
        return convertView;
    }

    private final class ViewHolder
    {
        private ImageView head;
        private TextView name;
        private TextView content;
        private TextView time;
        private TextView city;
        private FullGridView photoview;
        private DrawableCenterButton btnComment;
        private DrawableCenterButton btnPraise;
        private ImageButton btnDel;
        private ViewTag mTag;
        private TextView mTagTv;
    }

    /**
     * Plays the like sound, shows v and runs R.anim.praise on it, then hides it after 1000 ms; new
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, such as the UI thread.
     */
    public void startPariseAnim(final View v)
    {
        UtilAudio.like(ctx);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.praise));
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                v.setVisibility(View.GONE);
            }
        }, 1000);
    }

}
