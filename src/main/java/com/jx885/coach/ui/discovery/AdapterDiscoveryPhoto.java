/*
 * Supplies the cells of one post's photo grid, a list of full image URLs that AdapterDiscovery
 * builds for each row. Each cell's size comes from the screen width and the photo count fixed when
 * the adapter is built, and the image is loaded through ImageLoader. A tap on a photo goes to the
 * callback with CLICK_TYPE_VIEWPHOTO, the whole URL list and the tapped index.
 */
package com.jx885.coach.ui.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jx885.coach.R;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdapterDiscoveryPhoto extends BaseAdapter
{
    ArrayList<String> photos;

    private LayoutInflater inflater;

    float density;

    private ViewHolder holder = null;

    private ICallBack mICallBack;

    /**
     * Screen width less 108 dp; on a 1080 px screen at density 2 this gives 1080 - 216 = 864 px.
     */
    float photoViewWidth;
    /**
     * Size of data when the adapter is built; photos refers to the caller's list itself, so cell
     * sizing does not follow later changes to that list.
     */
    int photoCount;

    public AdapterDiscoveryPhoto(Context ctx, ArrayList<String> data)
    {
        inflater = LayoutInflater.from(ctx);
        density = ctx.getResources().getDisplayMetrics().density;

        photoViewWidth = ctx.getResources().getDisplayMetrics().widthPixels - density * (54 + 54);
        photos = data;
        photoCount = photos.size();
    }

    public void setOnCallBack(ICallBack callback)
    {
        mICallBack = callback;
    }

    public int getCount()
    {
        return photos == null ? 0 : photos.size();
    }

    /**
     * Items and ids are not given out through these methods; getView reads photos directly.
     */
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_discovery_photo, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // With width 864 and density 2: one photo is 864 - 32 = 832 px wide, keeps the layout's
        // height and is drawn from the top left; four photos are squares of (864 - 8) / 2 = 428
        // px; any other count gives squares of (864 - 32) / 2 = 416 px.
        if (photoCount == 1)
        {
            holder.photo.getLayoutParams().width = (int) (photoViewWidth - 8 * 2 * density);
            holder.photo.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (photoCount == 4)
        {
            holder.photo.getLayoutParams().width = holder.photo.getLayoutParams().height = (int) ((photoViewWidth - 4 * density) / 2);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else
        {
            holder.photo.getLayoutParams().width = holder.photo.getLayoutParams().height = (int) ((photoViewWidth - 8 * 2 * density) / 2);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        ImageLoader.getInstance().displayImage(photos.get(position), holder.photo, SoftApplication.imageOptions);

        holder.photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mICallBack != null)
                {
                    // The callback gets the full URL list along with the position, so it can open
                    // every photo starting at the tapped one.
                    mICallBack.onCallBack(AdapterDiscovery.CLICK_TYPE_VIEWPHOTO, photos, position);
                }
            }
        });
        return convertView;
    }

    private final class ViewHolder
    {
        private ImageView photo;
    }

}
