/*
 * Checks that the app's DataBinderMapperImpl maps no layouts of its own. Every binder look-up
 * returns null, whether given one view, several or none, and every layout tag, null included,
 * gives 0. Only binding id 0 has a name, "_all", and the mapper's single dependency is the base
 * adapters mapper.
 */
package com.welrelix.speechRecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.databinding.DataBinderMapper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data-binding look-ups. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    @Test
    public void looksUpNothingButAllAndItsDependency() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(RuntimeEnvironment.getApplication());
        assertNull(mapper.getDataBinder(null, view, 0x7f0b0001));
        assertNull(mapper.getDataBinder(null, new View[] {view}, 0x7f0b0001));
        assertNull(mapper.getDataBinder(null, new View[0], 0x7f0b0001));
        assertEquals(0, mapper.getLayoutId("layout/activity_main_0"));
        // A null tag gives 0 rather than throwing.
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals("_all", mapper.convertBrIdToString(0));
        assertNull(mapper.convertBrIdToString(1));
        // Exactly one dependency is expected, so a second mapper added to the app would fail this
        // assertion.
        List<DataBinderMapper> dependencies = mapper.collectDependencies();
        assertEquals(1, dependencies.size());
        assertTrue(dependencies.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
