/*
 * Image holder that combines an int type and an int resource with a path, ids and URL strings.
 */
package ixrovik.mimibao.mvp.model;

public class Image {
    public int type;
    public int res;
    public String path;
    public String id;
    public String imgId;
    public String imgUrl;

    /**
     * Prints only type, res, path and id; imgId and imgUrl are left out.
     */
    @Override
    public String toString() {
        return "Image{" +
                "type=" + type +
                ", res=" + res +
                ", path='" + path + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
