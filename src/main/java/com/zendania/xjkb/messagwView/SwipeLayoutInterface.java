/*
 * Contract for a layout that can be opened, closed and queried for its SwipeLayout status.
 */
package com.zendania.xjkb.messagwView;

public interface SwipeLayoutInterface  {
    public void close();

    public void open();

    public  SwipeLayout.Status getCurrentStatus();
}
