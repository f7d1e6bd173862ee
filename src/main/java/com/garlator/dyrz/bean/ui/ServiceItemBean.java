/*
 * Read-only home-screen service entry, fixed by the constructor. Its icon is a resource id that
 * ServiceAdapter passes to setImageResource.
 */
package com.garlator.dyrz.bean.ui;

/**
 * 描述： 首页认证服务项
 */
public class ServiceItemBean {

    private int id;//认证方式ID
    private String name;//名称
    private int icon;//图标资源ID

    public ServiceItemBean(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
