/*
 * Holds one app entry: id, size, title, icon, pid and package name, all set once in the
 * constructor and only read through getters afterwards. AppsAdapter reads the title, size and icon
 * to draw rows, and the size when an entry is removed.
 */
package com.ralrobex.cleaner.model;

import android.graphics.drawable.Drawable;

public class App {

    private int id;
    /**
     * AppsAdapter displays this value with an " MB" suffix.
     */
    private long size;
    private String title;
    private Drawable icon;
    private int pid;
    private String namePackage;

    public App(int id,long size, String title, Drawable icon, int pid, String namePackage) {
        this.id=id;
        this.size=size;
        this.title=title;
        this.icon=icon;
        this.pid=pid;
        this.namePackage=namePackage;
    }

    public String getNamePackage() {
        return namePackage;
    }

    public int getPid() {
        return pid;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
