/*
 * A photo URL with its integer width w and height h.
 */
package ixrovik.mimibao.mvp.model;

public class PhotoInfo {

    public String url;
    public int w, h;

}
