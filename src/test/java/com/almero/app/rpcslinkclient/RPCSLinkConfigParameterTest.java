/*
 * Round-trips an RPCSLinkConfigParameter through a Parcel. Every instance field is set by
 * reflection: each String field to its own name, and each other field to a three-entry array with
 * a null in the middle. writeToParcel followed by CREATOR must then give back equal values, so a
 * field that is left out or read in the wrong order fails. Static fields such as CREATOR are
 * skipped both times.
 */
package com.almero.app.rpcslinkclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RPCSLinkConfigParameterTest {
    @Test
    public void everyFieldReadsBackFromTheParcel() throws Exception {
        Field[] fields = RPCSLinkConfigParameter.class.getDeclaredFields();
        AccessibleObject.setAccessible(fields, true);
        RPCSLinkConfigParameter sent = new RPCSLinkConfigParameter();
        for (Field f : fields) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            // Each field gets a distinct value, its own name, so two fields swapped in the parcel
            // order show up as a mismatch.
            f.set(sent, f.getType() == String.class ? f.getName() : new String[] {"50000", null, "50002"});
        }
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The read must start at position 0; after writing, the position sits at the end of the
        // data.
        parcel.setDataPosition(0);
        RPCSLinkConfigParameter read = RPCSLinkConfigParameter.CREATOR.createFromParcel(parcel);

        for (Field f : fields) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            if (f.getType() == String.class) assertEquals(f.getName(), f.get(read));
            else assertArrayEquals((Object[]) f.get(sent), (Object[]) f.get(read));
        }
    }
}
