/*
 * Callback with one method that receives an integer id and type for the listener to act on.
 */
package com.mc.xianyun.widget;

public interface ActionListener{
    public void showAction(int id, int type);
}
