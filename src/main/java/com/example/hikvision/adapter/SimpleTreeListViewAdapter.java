/*
 * Supplies the row view that TreeListViewAdapter.getView asks for; that caller then sets the row's
 * left padding for its level, so this class only binds the arrow icon and the label. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.example.hikvision.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.utils.Node;

import java.util.List;

/**
 * Tree rows with an open/closed arrow (none on leaves) and the node's label.
 */
public class SimpleTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException {
        // The parent constructor builds the node list and attaches the item click listener to
        // tree. It throws IllegalAccessException if a bean field cannot be read.
        super(tree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.simple_tree_list_view_adapter_item, parent, false);
            holder = new ViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.simple_tree_item_icon);
            holder.mText = (TextView) convertView.findViewById(R.id.simple_tree_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may come from a row of the other kind, so the icon's visibility is set
        // again on every bind.
        if (node.isLeaf()) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            holder.mIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.mIcon.setVisibility(View.VISIBLE);
            // The arrow points up while the node is expanded and down while it is collapsed.
            holder.mIcon.setImageResource(node.isExpand() ? android.R.drawable.arrow_up_float
                    : android.R.drawable.arrow_down_float);
        }
        holder.mText.setText(node.getName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView mIcon;
        TextView mText;
    }
}
