/*
 * Inflates a layout and reads a view and a string through ResourceIds numbers, checking that each
 * reaches a real resource built for the app.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Code that looks resources up through ResourceIds reaches the resources aapt built. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinningTest {

    @Test
    public void resourceIdsNumbersFindTheBuiltResources() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A null parent inflates the layout on its own, which is enough to look up its views.
        View root = LayoutInflater.from(context).inflate(ResourceIds.layout.activity_funds, null);
        assertNotNull(root.findViewById(ResourceIds.id.cardAddFund));
        // Comparing with the R lookup of the same string shows that the ResourceIds number names
        // that very entry, not merely some existing one.
        assertEquals(context.getString(R.string.add_bids), context.getString(ResourceIds.string.add_bids));
    }
}
