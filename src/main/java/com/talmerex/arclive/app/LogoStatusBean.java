/*
 * Plain mutable holder for a logo setting: a type code, an image path, and size and position
 * values. Every field starts at zero or null until a setter runs.
 */
package com.talmerex.arclive.app;

/**
 * logo 设置状态, type: -1 无, 1 ic_zb, 2 ic_live, 4 自定义图片
 */
public class LogoStatusBean {

    /**
     * Starts at 0, which is not one of the documented type codes, until setType is called.
     */
    private int type;
    private String path;
    private int width;
    private int height;
    private int top;
    private int left;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }
}
