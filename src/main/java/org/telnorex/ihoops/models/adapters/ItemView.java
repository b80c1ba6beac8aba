/*
 * Row view contract: initView once after inflation, then setPosition and init per bind.
 */
package org.telnorex.ihoops.models.adapters;

public interface ItemView {

    public void init(Item item);

    public void initView();

    public void setPosition(int position);
}
