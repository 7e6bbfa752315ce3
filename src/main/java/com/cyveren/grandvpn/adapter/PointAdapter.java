/*
 * Binds a list of PointBean entries to list rows. Each row shows an icon chosen by the point's
 * name, the name itself, and a marker that is visible only when the point is flagged as default.
 * setPoints swaps in a new list and triggers a redraw. getIconResource is static, so other code
 * can reuse the same name-to-icon mapping.
 */
package com.cyveren.grandvpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.bean.PointBean;

import java.util.List;

public class PointAdapter extends BaseAdapter {
    private Context context;
    private List<PointBean> points ;

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a reused view already carries its ViewHolder in its tag, so the three
        // findViewById lookups run once per inflated row.
        if(convertView != null){
            viewHolder = (ViewHolder)convertView.getTag();
        }else{
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point ,null);
            viewHolder.iconView = convertView.findViewById(R.id.default_point_icon);
            viewHolder.nameView = convertView.findViewById(R.id.default_point_name);
            viewHolder.selectView = convertView.findViewById(R.id.default_point_select);

            convertView.setTag(viewHolder);
        }
        //设备图片
        viewHolder.iconView.setImageResource(getIconResource(points.get(position).getName()));
        //设置名称
        viewHolder.nameView.setText(points.get(position).getName());
        //设备选中图片
        if(points.get(position).isDefault()){
            // Visibility is set in both branches because a recycled row may still show the marker
            // from the point it displayed before.
            viewHolder.selectView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public PointAdapter(List<PointBean> points, Context context) {
        this.context = context;
        this.points = points;
    }

    /**
     * Only the reference is replaced, and getCount and getView read it directly, so
     * notifyDataSetChanged must follow for the list to refresh.
     */
    public void setPoints(List<PointBean> points_) {
        points = points_;
        this.notifyDataSetChanged();
    }

    /**
     * The point's icon, picked by its name; the main screen shows the same one.
     */
    public static int getIconResource(String name) {
        // Matching is exact and case-sensitive, and name must be non-null: "Korea" gives
        // bicon_korea, while "korea" or any unlisted name falls through to bbicon.
        if(name.equals("Japan")){
            return R.drawable.bicon_japan;
        }else if(name.equals("Korea")){
            return R.drawable.bicon_korea;
        }else if(name.equals("USA")){
            return R.drawable.bicon;
        }else{
            return R.drawable.bbicon;
        }
    }

    class ViewHolder{
        TextView nameView;
        ImageView iconView;
        ImageView selectView;
    }
}
