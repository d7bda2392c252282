/*
 * Binds BeanCircle posts to a timeline of listview_discovery_mine rows, each showing the post
 * text, a date column and the first photo with a photo count. The date column is shown only on the
 * first row of each day, found by comparing the first 10 characters of createtime with the row
 * before. createtime must have at least 10 characters, with characters 5 to 7 read as the month
 * and 8 to 10 as the day. The list is filled through setData, addData, remove and clear, and this
 * adapter handles no clicks.
 */
package com.jx885.coach.ui.discovery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UtilTime;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdapterDiscoveryMine extends BaseAdapter
{
    /**
     * Order matters: day grouping compares each post only with the one before it, so posts of the
     * same day must be next to each other.
     */
    private ArrayList<BeanCircle> circleData = new ArrayList<>();

    private LayoutInflater inflater;

    float density;

    private ViewHolder holder = null;

    public AdapterDiscoveryMine(Context context)
    {
        inflater = LayoutInflater.from(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void clear()
    {
        circleData = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries of data into the backing list; the caller's list is not kept.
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

    public long getItemId(int position)
    {
        return circleData.get(position).getIDtoInt();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_discovery_mine, parent, false);
            holder.line = convertView.findViewById(R.id.line);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.month = (TextView) convertView.findViewById(R.id.month);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageCount = (TextView) convertView.findViewById(R.id.imageCount);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final BeanCircle bean = circleData.get(position);

        // The first row has no row before it, so its date column is always shown.
        if (position == 0)
        {
            holder.line.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            holder.month.setVisibility(View.VISIBLE);
        } else
        {
            String time = circleData.get(position - 1).getCreatetime();
            // Same day as the row above: the divider is removed, and date and month become
            // INVISIBLE rather than GONE so they keep their width and the content stays lined up
            // with the rows above.
            if (TextUtils.equals(time.substring(0, 10), bean.getCreatetime().substring(0, 10)))
            {
                holder.line.setVisibility(View.GONE);
                holder.date.setVisibility(View.INVISIBLE);
                holder.month.setVisibility(View.INVISIBLE);
            } else
            {
                holder.line.setVisibility(View.VISIBLE);
                holder.date.setVisibility(View.VISIBLE);
                holder.month.setVisibility(View.VISIBLE);
            }
        }

        // Today's posts show a fixed label and an empty month; other days show characters 8 to 10
        // as the day and pass characters 5 to 7 to UtilTime.getMonth.
        if (UtilTime.isDoday(bean.getCreatetime()))
        {
            holder.date.setText("今天");
            holder.month.setText("");
        } else
        {
            holder.date.setText(bean.getCreatetime().subSequence(8, 10));
            holder.month.setText(UtilTime.getMonth((String) bean.getCreatetime().subSequence(5, 7)));
        }

        holder.content.setText(Common.doNullStr(bean.getContent()));
        if (!TextUtils.isEmpty(bean.getPicPath()))
        {
            holder.image.setVisibility(View.VISIBLE);
            // Only the first path is loaded as the thumbnail; "a,b,c" gives three entries, so the
            // count label shows 3.
            String[] buf = bean.getPicPath().split("\\,");
            ImageLoader.getInstance()
                    .displayImage(SoftPub.ossHttp() + buf[0], holder.image, SoftApplication.imageOptions);
            if (buf.length > 1)
            {
                holder.imageCount.setVisibility(View.VISIBLE);
                holder.imageCount.setText("共" + buf.length + "张");
            } else
            {
                holder.imageCount.setVisibility(View.GONE);
            }
        } else
        {
            // Both views are hidden here because a recycled row may still show a previous post's
            // photo.
            holder.image.setVisibility(View.GONE);
            holder.imageCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    private final class ViewHolder
    {
        private View line;
        private TextView content;
        private TextView date;
        private TextView month;
        private ImageView image;
        private TextView imageCount;
    }

}
