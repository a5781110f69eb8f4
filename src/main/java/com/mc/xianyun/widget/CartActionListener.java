/*
 * Callbacks a cart row uses to raise, lower or remove the item at its list position.
 */
package com.mc.xianyun.widget;

public interface CartActionListener {
    public void increase(int pos);

    public void decrease(int pos);

    public void delete(int pos);

}
