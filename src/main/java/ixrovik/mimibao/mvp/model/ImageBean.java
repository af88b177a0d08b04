/*
 * Carries a single token string.
 */
package ixrovik.mimibao.mvp.model;

public class ImageBean {


    public String token;

}
