/*
 * Feeds a list widget from Items of mixed classes. Each class gets a view-type index in order of
 * first appearance, stored in types with a count of its items; getItemViewType looks that index
 * up, and getView inflates through the item once and rebinds recycled views through ItemView. The
 * list-changing methods update items and types together, so both should be changed through them.
 */
package org.telnorex.ihoops.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class ItemAdapter<E> extends BaseAdapter {

    /**
     * Count reported by getViewTypeCount; a larger value lets new classes be added later without
     * reaching the limit.
     */
    private static final int DEFAULT_MAX_VIEW_TYPE_COUNT = 10000;
    private List<Item> items;
    private HashMap<Class<? extends Item>, TypeInfo> types;
    private int maxViewType;
    private Context context;
    private boolean isNotifyOnChange;
    private SortedMap<String, Integer> sortMap = new TreeMap<String, Integer>();
    private View alphabetTransparentView;

    public ItemAdapter(Context context) {
        this(context, new ArrayList<Item>(0));
    }

    public ItemAdapter(Context context, List<Item> items) {
        this(context, items, DEFAULT_MAX_VIEW_TYPE_COUNT);
    }

    /**
     * Arrays.asList gives a fixed-size list, so add, insert, remove, clear and setObjects on an
     * adapter built from an array throw UnsupportedOperationException.
     */
    public ItemAdapter(Context context, Item[] items) {
        this(context, Arrays.asList(items), DEFAULT_MAX_VIEW_TYPE_COUNT);
    }

    public ItemAdapter(Context context, Item[] items, int maxViewTypeCount) {
        this(context, Arrays.asList(items), maxViewTypeCount);
    }

    public ItemAdapter(Context context, List<Item> items, int maxViewTypeCount) {
        this.context = context;
        this.items = items;
        this.types = new HashMap<Class<? extends Item>, TypeInfo>();
        // Raised to the maximum so the loop below never throws, then set to the largest of 1, the
        // classes found and maxViewTypeCount; three classes with a limit of 2 give 3, and a fourth
        // class added later throws.
        maxViewType = Integer.MAX_VALUE;
        for (Item item : items) {
            addItem(item);
        }
        maxViewType = Math.max(1, Math.max(types.size(), maxViewTypeCount));
    }

    public void addItem(Item item) {
        Class<? extends Item> klass = item.getClass();
        TypeInfo info = types.get(klass);
        if (info == null) {
            int type = types.size();
            if (type >= maxViewType) {
                throw new RuntimeException("This ItemAdapter may handle only " + maxViewType + " different view types.");
            }
            TypeInfo newInfo = new TypeInfo();
            newInfo.count = 1;
            newInfo.type = type;
            types.put(klass, newInfo);
        } else {
            info.count++;
        }
    }

    public void removeItem(Item item) {
        Class<? extends Item> klass = item.getClass();
        TypeInfo info = types.get(klass);
        // The class keeps its type when its count reaches 0: the next new class takes index
        // types.size(), which would otherwise be a type still in use or still in the ListView's
        // recycled views.
        if (info != null) {
            info.count--;
        }
    }

    public Context getContext() {
        return context;
    }

    public int getActualViewTypeCount() {
        return types.size();
    }

    public void add(Item item) {
        items.add(item);
        addItem(item);
        if (isNotifyOnChange) notifyDataSetChanged();
    }

    public void insert(Item item, int index) {
        items.add(index, item);
        addItem(item);
        if (isNotifyOnChange) notifyDataSetChanged();
    }

    public void remove(Item item) {
        if (items.remove(item)) {
            removeItem(item);
            if (isNotifyOnChange) notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        // Clearing types restarts indices at 0, so classes added afterwards are numbered by their
        // new order of first appearance.
        types.clear();
        if (isNotifyOnChange) notifyDataSetChanged();
    }

    public void sort(Comparator<? super Item> comparator) {
        Collections.sort(items, comparator);
        if (isNotifyOnChange) notifyDataSetChanged();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.isNotifyOnChange = notifyOnChange;
    }

    public int getCount() {
        return this.items.size();
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public synchronized List<Item> getItems() {
        return items;
    }

    /**
     * types is kept, so each class keeps its index while its count grows; setObjects, setItems and
     * addAllItems notify even when notify-on-change is off.
     */
    public void setObjects(List<Item> list) {
        items.clear();
        items.addAll(list);

        for (Item item : items) {
            addItem(item);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<Item> list) {
        this.items = list;

        for (Item item : items) {
            addItem(item);
        }
        notifyDataSetChanged();
    }

    public void addAllItems(List<Item> items) {
        this.items.addAll(items);

        for (Item item : items) {
            addItem(item);
        }
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public int getItemViewType(int position) {
        int type = 0;
        // A position past the end reports type 0 instead of looking up a missing item.
        if (position < getItems().size()) {
            TypeInfo typeInfo = types.get(getItem(position).getClass());
            type = typeInfo.type;
        }
        return type;
    }

    public int getViewTypeCount() {
        return maxViewType;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getItems().size()) {
            Item item = getItem(position);
            ItemView cell;
            // A recycled view is reused as is, relying on the widget passing only views of the
            // same type, that is the same item class; a new view must implement ItemView and gets
            // initView once.
            if (convertView == null) {
                cell = (ItemView) item.getView(context, parent);
                cell.initView();
            } else {
                cell = (ItemView) convertView;
            }
            // Positions given to the cell count from 1, so row 0 is shown as 1; init binds the
            // item on every call.
            cell.setPosition(position + 1);
            cell.init(item);
            convertView = (View) cell;
        }
        return convertView;
    }


    private static class TypeInfo {
        int count;
        int type;
    }

}
