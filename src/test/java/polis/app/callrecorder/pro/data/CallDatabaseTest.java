/*
 * Exercises the call store and the contact lookup in Robolectric's Android environment. Records
 * are added, read back in list order and deleted one at a time, and an unknown number resolves to
 * a placeholder name with no photo.
 */
package polis.app.callrecorder.pro.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static polis.app.callrecorder.pro.TestSupport.app;

@RunWith(RobolectricTestRunner.class)
public class CallDatabaseTest {

    @Test
    public void lastRecordIsTheNewestAndDeleteRemovesThatCallAlone() {
        CallDatabase database = new CallDatabase(app());
        assertNull(database.getLastRecord());
        CallRecord first = new CallRecord("", "1", "In", 3000, 0, "/a", 0);
        CallRecord second = new CallRecord("", "2", "Out", 1000, 0, "/b", 0);
        database.addRecord(first);
        database.addRecord(second);
        database.addRecord(new CallRecord("", "3", "In", 2000, 0, "/c", 1));
        // The last record is the one added last, not the one with the largest date: /c was added
        // third, yet its date (2000) is older than that of /a (3000).
        assertEquals("/c", database.getLastRecord().getFilePath());

        database.deleteRecord(second);
        List<CallRecord> left = database.getAllRecords();
        assertEquals(2, left.size());
        // The list comes back newest-added first, /c before /a, and the keep flag and date are
        // read back unchanged.
        assertEquals("/c", left.get(0).getFilePath());
        assertEquals("/a", left.get(1).getFilePath());
        assertEquals(1, left.get(0).getKeepFlag());
        assertEquals(3000, left.get(1).getDate());
        database.close();
    }

    @Test
    public void unknownNumberGivesUnknownAndNoPhoto() {
        ContactResolver resolver = new ContactResolver(app());
        assertEquals("unknown", resolver.getContactName("5550100"));
        assertNull(resolver.getContactPhoto("5550100"));
    }
}
