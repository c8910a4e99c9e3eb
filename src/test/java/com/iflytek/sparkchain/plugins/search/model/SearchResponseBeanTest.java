/*
 * Checks that a SearchResponseBean written to a Parcel and read back through its CREATOR keeps its
 * title, url and snippet, with Robolectric supplying the Android Parcel.
 */
package com.iflytek.sparkchain.plugins.search.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A search result handed over through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class SearchResponseBeanTest {
    @Test
    public void fieldsComeBackInPlace() {
        SearchResponseBean bean = new SearchResponseBean();
        bean.title = "Title";
        bean.url = "https://example.org";
        bean.snippet = "Snippet";
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start, because writing leaves the position past the written
        // data and the CREATOR reads from the current position.
        parcel.setDataPosition(0);
        SearchResponseBean back = SearchResponseBean.CREATOR.createFromParcel(parcel);
        // Recycling before the asserts is fine, since back already holds the values read out of
        // the parcel.
        parcel.recycle();
        assertEquals("Title", back.title);
        assertEquals("https://example.org", back.url);
        assertEquals("Snippet", back.snippet);
    }
}
