/*
 * A place given as address text, with latitude and longitude kept as strings.
 */
package ixrovik.mimibao.mvp.model;

public class Navigation {

    public String address;
    public String lat;
    public String lng;

}
