package com.norralin.acrelapplication.entity;

/**
 * One icon of the home grid, built from a MenuItem plus the local drawable shown when the
 * server icon is absent or fails to load.
 */
public class HomeItem {
    private Integer menuId;
    private String fCode;
    private String name;
    private String url;
    private String functionfield;
    private String iconUrl;
    private int pic;

    public HomeItem(Integer menuId, String fCode, String name, String url, String functionfield, String iconUrl, int pic) {
        this.menuId = menuId;
        this.fCode = fCode;
        this.name = name;
        this.url = url;
        this.functionfield = functionfield;
        this.iconUrl = iconUrl;
        this.pic = pic;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public String getfCode() {
        return fCode;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPic() {
        return pic;
    }
}
