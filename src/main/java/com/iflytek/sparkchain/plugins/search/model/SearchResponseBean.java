/*
 * Holds one web search hit as title, URL and snippet strings and sends it across Android Parcels.
 * writeToParcel writes the three fields, and the Parcel constructor used by CREATOR reads them
 * back in that same order.
 */
package com.iflytek.sparkchain.plugins.search.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联网搜索结果
 */
public class SearchResponseBean implements Parcelable {
    public String title;
    public String url;

    public String snippet;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(snippet);
    }

    public SearchResponseBean() {}

    /**
     * The reads must follow the write order in writeToParcel exactly, or fields are silently
     * swapped.
     */
    public SearchResponseBean(Parcel in) {
        title = in.readString();
        url = in.readString();
        snippet = in.readString();
    }

    public static final Creator<SearchResponseBean> CREATOR = new Creator<SearchResponseBean>() {
        @Override
        public SearchResponseBean createFromParcel(Parcel in) {
            return new SearchResponseBean(in);
        }

        @Override
        public SearchResponseBean[] newArray(int size) {
            return new SearchResponseBean[size];
        }
    };
}
