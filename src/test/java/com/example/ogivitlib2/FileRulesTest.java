/*
 * Checks OgiFileUtils2's naming of serial image files, whose names split on underscores into four
 * fields such as Auto, 200101-123456, Source and .jpg. It also covers listing these files from the
 * data directory, sorting them by id either way and collecting them by one id. Separately,
 * OgiItemData saves an item's results file and loads it back into a fresh object.
 */
package com.example.ogivitlib2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Image names, their order, and an item's results file. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    /**
     * JUnit gives each test an empty folder and deletes it afterwards, so results files written
     * here do not reach other tests.
     */
    @Rule public TemporaryFolder m_Dir = new TemporaryFolder();

    @Test public void namesSplitIntoFourFieldsAndSortByIdBothWays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OgiFileUtils2 fu = new OgiFileUtils2(Robolectric.buildActivity(Activity.class).get());
        fu.getOrCreateDataDir();
        File dir = new File(fu.getDataDir());
        // Of the six files, three start with "I" and carry a valid id, one "I" name has no id, one
        // lacks the "I" prefix and one is the params text file; the assertions show which of them
        // each listing returns.
        for(String s : new String[]{ "Iauto_200102-000000_Filtered_.jpg", "Isnap_200101-120000_Snap_.jpg",
                                     "Iauto_200103-000000_Filtered_.jpg", "Iauto_noid.jpg", "Auto_200102-000000_UV_.jpg",
                                     "OgiParams.txt" })
            assertTrue(new File(dir, s).createNewFile());

        assertEquals("Auto_200101-123456_Source_.jpg", fu.getSerialFileName("Auto", "200101-123456", fu.getSerialSuffix(OgiFileUtils2.ITEM_SOURCE)));
        // 5 falls outside the known item indexes, which gives "Undef".
        assertEquals("Undef", fu.getSerialSuffix(5));
        assertEquals("200101-123456", fu.getSerialIdFromName("Auto_200101-123456_UV_.jpg"));
        // "Auto_200101.jpg" has too few fields, so the id is the empty string and the split
        // returns null.
        assertEquals("", fu.getSerialIdFromName("Auto_200101.jpg"));
        assertNull(fu.splitSerialImageName("Auto_200101.jpg"));
        assertEquals("Auto_200101-123456_Params_.txt", fu.getFileParamsName("Auto_200101-123456_HPHT_.jpg"));

        // sortFilesListByID sorts the list that readListIconImages returned, in place, so icons
        // reflects each sort without being read again: false orders ids 200101, 200102, 200103,
        // and true puts 200103 first.
        ArrayList<String> icons = fu.readListIconImages(true);
        fu.sortFilesListByID(false);
        assertEquals(Arrays.asList("Isnap_200101-120000_Snap_.jpg", "Iauto_200102-000000_Filtered_.jpg",
                                   "Iauto_200103-000000_Filtered_.jpg"), icons);
        fu.sortFilesListByID(true);
        assertEquals("Iauto_200103-000000_Filtered_.jpg", icons.get(0));
        // The false listing holds two names against three for true; readListSerialFilesByID then
        // collects every name carrying id 200102-000000, whatever its prefix.
        assertEquals(2, fu.readListIconImages(false).size());
        assertArrayEquals(new String[]{ "Auto_200102-000000_UV_.jpg", "Iauto_200102-000000_Filtered_.jpg" },
            fu.readListSerialFilesByID("200102-000000").stream().sorted().toArray());
    }

    /**
     * The comment holds a line break and an "=", yet loads back whole; m_nDIA, never set, reads 0;
     * a file that does not exist makes loadItemParams return false.
     */
    @Test public void resultsFileKeepsAMultiLineComment() throws Exception {
        OgiItemData saved = new OgiItemData();
        saved.setFilePath(m_Dir.getRoot().getPath(), "Auto_ID_Params_.txt");
        saved.m_sDate = "02/12/2026";
        saved.m_nGems = 7;
        saved.m_rCarat = 1.25f;
        saved.m_nHPHT = 1;
        saved.m_sComments = "first line\nsecond = line";
        saved.saveItemParams();

        OgiItemData loaded = new OgiItemData();
        loaded.setFilePath(m_Dir.getRoot().getPath(), "Auto_ID_Params_.txt");
        assertTrue(loaded.loadItemParams());
        assertEquals("02/12/2026", loaded.m_sDate);
        assertEquals(7, loaded.m_nGems);
        assertEquals(1.25f, loaded.m_rCarat, 0f);
        assertEquals(0, loaded.m_nDIA);
        assertEquals(1, loaded.m_nHPHT);
        assertEquals("first line\nsecond = line", loaded.m_sComments);

        loaded.setFilePath(m_Dir.getRoot().getPath(), "none.txt");
        assertEquals(false, loaded.loadItemParams());
    }
}
