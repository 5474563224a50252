/*
 * Walks every nested class of R by reflection and checks each field against the running resource
 * table, both by name and by id. Fields that resolve to no resource are skipped. The final count
 * guards against a loop that checked nothing.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The given R.java stays the compiled R class: every resource that exists keeps its id there. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyDefinedResourceHasTheIdAndNameOfR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds int arrays, which getInt cannot read.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                int byName = res.getIdentifier(field.getName(), type.getSimpleName(), "com.ixdetro.video");
                // getIdentifier returns 0 for an unknown name, so only names the table knows are
                // compared.
                if (byName != 0) {
                    assertEquals(field.getName(), id, byName);
                }
                String name;
                try {
                    name = res.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                // Resource names containing dots appear in R with underscores.
                assertEquals(field.getName(), name.replace('.', '_'));
                checked++;
            }
        }
        assertTrue("resources checked: " + checked, checked > 200);
    }
}
