/*
 * Base for adapter rows: each subclass inflates its own view, and ItemAdapter gives each concrete
 * subclass a separate view type.
 */
package org.telnorex.ihoops.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class Item {

    private Class<?> itemViewClass;

    public abstract View getView(Context context, ViewGroup parent);

    public void setItemViewClass(Class<?> itemViewClass) {
        this.itemViewClass = itemViewClass;
    }

    public Class<?> getIteViewClass() {
        return ItemView.class;
    }

}
