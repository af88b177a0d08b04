/*
 * One example entry: an image field plus its message text.
 */
package ixrovik.mimibao.mvp.model;

public class ExampleImg {

    public String exampleImg;
    public String exampleMsg;

}
