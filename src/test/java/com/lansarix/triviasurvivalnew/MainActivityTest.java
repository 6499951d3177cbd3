/*
 * Checks that creating MainActivity leaves a word database file under the app's databases
 * directory. It also checks that DatabaseUtil's executeQuery returns rows as a JSON array, shaped
 * by a JSON list of column names and types.
 */
package com.lansarix.triviasurvivalnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansarix.triviasurvivalnew.db.DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startCopiesAndOpensTheWordDatabase() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(new File(activity.getFilesDir().getParent(), "databases/word_db.db").isFile());
        DatabaseUtil db = DatabaseUtil.getInstance();
        db.executeSql("CREATE TABLE word (id INTEGER, text TEXT)");
        db.executeSql("INSERT INTO word VALUES (1, 'apple'), (2, 'pear')");
        // Type "int" makes the id a JSON number; "text" keeps the value a string.
        String columns = "[{\"name\":\"id\",\"type\":\"int\"},{\"name\":\"text\",\"type\":\"text\"}]";
        assertEquals("[{\"id\":1,\"text\":\"apple\"},{\"id\":2,\"text\":\"pear\"}]",
                db.executeQuery("SELECT * FROM word ORDER BY id", columns));
        // A column list that is not JSON makes executeQuery return an empty string.
        assertEquals("", db.executeQuery("SELECT * FROM word", "not json"));
    }
}
