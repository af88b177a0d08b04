// Stand-in for the Baidu map SDK (not served here): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Forward geocoding is never asked for, so no such result is ever made. */
public class GeoCodeResult extends SearchResult {
}
