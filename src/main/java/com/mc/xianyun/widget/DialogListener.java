/*
 * Single callback through which a dialog hands its chosen value back; the CustomDialog factories
 * always pass a String.
 */
package com.mc.xianyun.widget;

public interface DialogListener {
    public void showDialog(Object str);
}
