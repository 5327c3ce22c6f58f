/*
 * Turns a flat list of annotated beans into a tree and shows it in a ListView. The constructor
 * runs buildTree, which reads each bean through toNode, links parents to children, orders the
 * nodes depth-first and sets the first expansion, and then runs filterVisible. Each click then
 * toggles the node, rebuilds mVisibleNodes from mAllNodes and notifies the list. getCount, getItem
 * and getView all index mVisibleNodes, so that list must only be replaced together with a
 * notifyDataSetChanged call. Subclasses draw rows in getConvertView, and this class adds the
 * indent for each level.
 */
package com.example.hikvision.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.hikvision.annotation.TreeNodeId;
import com.example.hikvision.annotation.TreeNodeLabel;
import com.example.hikvision.annotation.TreeNodePid;
import com.example.hikvision.annotation.TreeNodePidName;
import com.example.hikvision.utils.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Expandable tree in a ListView. Each bean becomes a Node from its fields marked @TreeNodeId,
 * @TreeNodePid, @TreeNodeLabel and (optionally) @TreeNodePidName; a bean whose pid matches another
 * bean's id is that bean's child. Nodes above defaultExpandLevel start expanded. A click on a node
 * with children opens or closes it; every click is then reported to the OnTreeNodeClickListener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** Every node, parents before their children. */
    protected List<Node> mAllNodes;
    /** The nodes whose ancestors are all expanded, in the same order. */
    protected List<Node> mVisibleNodes;
    private OnTreeNodeClickListener mListener;

    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = buildTree(datas, defaultExpandLevel);
        mVisibleNodes = filterVisible(mAllNodes);

        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mVisibleNodes, which is the same list that getCount reports, so
                // it picks the node of the clicked row.
                Node node = mVisibleNodes.get(position);
                // The toggle runs before the listener is called, so the listener sees the node's
                // new expand state. The position it gets is the one from the moment of the click.
                expandOrCollapse(node);
                if (mListener != null) {
                    mListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        mListener = listener;
    }

    private void expandOrCollapse(Node node) {
        // Leaves are never toggled, but clicks on them still reach the listener.
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            // The list is rebuilt from mAllNodes rather than edited in place, so it keeps the
            // parent-before-child order.
            mVisibleNodes = filterVisible(mAllNodes);
            notifyDataSetChanged();
        }
    }

    private List<Node> buildTree(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        for (T t : datas) {
            nodes.add(toNode(t));
        }
        // Every node is compared with every other node, so n beans cost n*n checks. Example: ids
        // 1, 2 and 3 with pids -1, 1 and 1 give node 1 the children 2 and 3, in datas order, and
        // both children get 1 as their parent. If a pid matches two ids, the child is added to
        // both lists, and setParent is called last with the later of the two.
        for (Node a : nodes) {
            for (Node b : nodes) {
                // a != b stops a bean whose pid equals its own id from becoming its own child.
                if (a != b && b.getpId() == a.getId()) {
                    a.getChildren().add(b);
                    b.setParent(a);
                }
            }
        }
        // Walks depth-first from each node whose isRoot() is true, so each node comes after its
        // parent and before its next sibling. Only nodes reached from such a root end up in the
        // result.
        List<Node> sorted = new ArrayList<Node>();
        for (Node n : nodes) {
            if (n.isRoot()) {
                addWithChildren(sorted, n);
            }
        }
        // Example: a defaultExpandLevel of 2 expands nodes at levels 0 and 1, and a value of 0
        // leaves every node collapsed.
        for (Node n : sorted) {
            if (n.getLevel() < defaultExpandLevel) {
                n.setExpand(true);
            }
        }
        return sorted;
    }

    private void addWithChildren(List<Node> out, Node node) {
        out.add(node);
        for (Node child : node.getChildren()) {
            addWithChildren(out, child);
        }
    }

    /**
     * Only fields declared on the bean's own class are read, because getDeclaredFields skips
     * inherited fields. A missing annotation leaves the id or pid at -1 and the label or pidName
     * at null. A field carrying several annotations counts only for the first branch that matches,
     * in the order id, pid, label, pidName.
     */
    private Node toNode(T t) throws IllegalAccessException {
        int id = -1;
        int pid = -1;
        String label = null;
        String pidName = null;
        for (Field field : t.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(TreeNodeId.class)) {
                // setAccessible lets the code read private bean fields.
                field.setAccessible(true);
                // getInt needs a field whose type widens to int; otherwise it throws
                // IllegalArgumentException.
                id = field.getInt(t);
            } else if (field.isAnnotationPresent(TreeNodePid.class)) {
                field.setAccessible(true);
                pid = field.getInt(t);
            } else if (field.isAnnotationPresent(TreeNodeLabel.class)) {
                field.setAccessible(true);
                // The cast throws ClassCastException if the label field holds something other than
                // a String.
                label = (String) field.get(t);
            } else if (field.isAnnotationPresent(TreeNodePidName.class)) {
                field.setAccessible(true);
                pidName = (String) field.get(t);
            }
        }
        return new Node(id, pid, label, pidName);
    }

    /**
     * Keeps the order of all, so the visible rows stay depth-first.
     */
    private static List<Node> filterVisible(List<Node> all) {
        List<Node> visible = new ArrayList<Node>();
        for (Node n : all) {
            if (n.isVisible()) {
                visible.add(n);
            }
        }
        return visible;
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the node id, so it changes when nodes above the row open
        // or close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mVisibleNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Each level is indented one step further.
        int step = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        // The padding is set on every bind because a recycled view still carries the previous
        // row's padding. The top, right and bottom values are kept.
        convertView.setPadding(node.getLevel() * step, convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }

    /** Builds or rebinds the row for node. */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
