/*
 * Robolectric tests for the gallery, item, result, edit-result and view-results screens, run over
 * files written straight into Phone.filesDir() under the names that the camera jobs use. Before
 * each test, two scan items, A and B, and one snap item, S, are written, so the gallery lists
 * three IDs. Each test opens a screen, waits for its grid adapter to fill, calls its handlers, and
 * then checks the intents returned by Phone.started, the files left on disk and the shown texts
 * and icons. Deletes and removals that ask for confirmation are answered with Phone.yes().
 */
package com.example.artium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.VitGridItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Gallery, item screens, edit and view results, on items made as the camera jobs make them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryItemsTest {

    /**
     * The three item IDs, used only as parts of file names such as "Auto_<ID>_UV_.jpg".
     */
    static final String A = "261201-100000", B = "261202-100000", S = "261203-100000";

    @Before public void makeItems() throws Exception {
        // No scene folder is given, since these tests never open the camera.
        Phone.prepare(null);
        Phone.loggedIn();
        // Each scan item gets four full 80 x 60 pictures and one 20 x 15 "Iauto_" icon of its
        // Filtered picture.
        for(String sID : new String[]{ A, B }) {
            for(String sSuffix : new String[]{ "Source", "UV", "HPHT", "Filtered" })
                picture("Auto_" + sID + "_" + sSuffix + "_.jpg", 80, 60);
            picture("Iauto_" + sID + "_Filtered_.jpg", 20, 15);
        }
        picture("Snap_" + S + "_Snap_.jpg", 80, 60);
        picture("Isnap_" + S + "_Snap_.jpg", 20, 15);
    }

    /**
     * The red part of the fill is the name length times 5, so the files differ in colour. For
     * example, "Iauto_261201-100000_Filtered_.jpg" has 33 characters, which gives red 165.
     */
    static void picture(String i_sName, int i_nW, int i_nH) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(i_nW, i_nH, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(i_sName.length() * 5, 90, 160));
        try(FileOutputStream out = new FileOutputStream(new File(Phone.filesDir(), i_sName))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * True only for a regular file directly under Phone.filesDir().
     */
    static boolean exists(String i_sName) { return new File(Phone.filesDir(), i_sName).isFile(); }

    /**
     * Starts MainGallery and waits up to 5000 ms until the grid has an adapter holding exactly
     * i_nItems entries, so callers see the filled grid.
     */
    static MainGallery openGallery(int i_nItems) throws Exception {
        MainGallery gal = Phone.open(MainGallery.class, null).get();
        GridView grid = gal.findViewById(R.id.gridGallery);
        assertTrue(Phone.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == i_nItems, 5000));
        return gal;
    }

    /**
     * Reads the IDs in the adapter's current order; the sort test compares these arrays before and
     * after toggling.
     */
    static String[] ids(GridView i_Grid) {
        String[] as = new String[i_Grid.getAdapter().getCount()];
        for(int ni = 0; ni < as.length; ni++) as[ni] = ((VitGridItem)i_Grid.getAdapter().getItem(ni)).m_sID;
        return as;
    }



    /**
     * The date shown for A must be the last-modified time of its "Iauto_" icon file, formatted
     * dd/MM/yy HH:mm:ss in the default time zone. Toggling the sort order must reverse all three
     * IDs and set the sort_down icon. Tapping the first entry must open MainItem with that ID.
     */
    @Test public void galleryShowsItemsSortsAndOpensTheItemScreen() throws Exception {
        MainGallery gal = openGallery(3);
        GridView grid = gal.findViewById(R.id.gridGallery);
        String[] asBefore = ids(grid);
        String sDate = new java.text.SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new java.util.Date(new File(Phone.filesDir(), "Iauto_" + A + "_Filtered_.jpg").lastModified()));
        assertEquals(sDate, ((VitGridItem)grid.getAdapter().getItem(java.util.Arrays.asList(asBefore).indexOf(A))).m_sDate);

        gal.onClickSortOrder(null);
        // Waits for the first ID to change, then requires the whole order to be reversed, not just
        // the first entry to move.
        assertTrue(Phone.runUntil(() -> ids(grid).length == 3 && !ids(grid)[0].equals(asBefore[0]), 5000));
        assertArrayEquals(new String[]{ asBefore[2], asBefore[1], asBefore[0] }, ids(grid));
        assertEquals(R.drawable.sort_down, Phone.icon(gal.findViewById(R.id.imgBtnOrderAZ)));

        grid.performItemClick(null, 0, 0);
        Intent item = Phone.started(gal);
        assertEquals(MainItem.class.getName(), item.getComponent().getClassName());
        assertEquals(ids(grid)[0], item.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
    }

    /**
     * Sharing with nothing selected gives a toast. In select mode, tapping A selects it, sharing
     * sends all of A's files, and deleting after confirmation removes only A's files.
     */
    @Test public void selectedItemsAreSharedAndDeletedAfterConfirming() throws Exception {
        MainGallery gal = openGallery(3);
        GridView grid = gal.findViewById(R.id.gridGallery);
        gal.onClickShareImages(null);
        assertEquals("No Selected Images", ShadowToast.getTextOfLatestToast());

        gal.onClickSelectOrView(null);
        assertEquals("Select", ((TextView)gal.findViewById(R.id.textViewSelect)).getText().toString());
        int nA = java.util.Arrays.asList(ids(grid)).indexOf(A);
        // The position is looked up by ID, because the gallery's order is not assumed.
        grid.performItemClick(null, nA, 0);

        gal.onClickShareImages(null);
        Intent chooser = Phone.started(gal);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A has four full pictures, so at least four URIs are expected. Every URI must come
        // through the app's file provider and name a file of A.
        assertTrue(uris.size() >= 4);
        for(Uri uri : uris) {
            assertEquals("com.example.artium.provider", uri.getAuthority());
            assertTrue(uri.getPath(), uri.getPath().contains(A));
        }

        gal.onClickDeleteSelectedItems(null);
        // Files are checked only after the confirmation, which is when the delete runs; B's files
        // must stay, and the grid drops to 2.
        Phone.yes();
        assertFalse(exists("Auto_" + A + "_UV_.jpg"));
        assertFalse(exists("Iauto_" + A + "_Filtered_.jpg"));
        assertTrue(exists("Auto_" + B + "_UV_.jpg"));
        assertEquals(2, grid.getAdapter().getCount());
    }

    /**
     * Clean all must delete every image of both snap and scan items, keep OgiParams.txt, and leave
     * the grid empty after confirmation.
     */
    @Test public void cleanAllRemovesImagesAndKeepsSettings() throws Exception {
        MainGallery gal = openGallery(3);
        gal.onClickCleanALL(null);
        Phone.yes();
        assertFalse(exists("Snap_" + S + "_Snap_.jpg"));
        assertFalse(exists("Auto_" + B + "_Source_.jpg"));
        assertTrue(exists("OgiParams.txt"));
        assertEquals(0, ((GridView)gal.findViewById(R.id.gridGallery)).getAdapter().getCount());
    }

    /**
     * Starts MainItem for the given ID and waits until its grid has entries and the large image
     * has a drawable.
     */
    static MainItem openItem(String i_sID) throws Exception {
        MainItem item = Phone.open(MainItem.class, new Intent().putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, i_sID)).get();
        GridView grid = item.findViewById(R.id.gridItem);
        assertTrue(Phone.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
            && ((ImageView)item.findViewById(R.id.imageItem)).getDrawable() != null, 5000));
        return item;
    }

    static String[] files(GridView i_Grid) {
        String[] as = new String[i_Grid.getAdapter().getCount()];
        for(int ni = 0; ni < as.length; ni++) as[ni] = ((VitGridItem)i_Grid.getAdapter().getItem(ni)).m_sFileName;
        return as;
    }

    /**
     * Runs an item of the most recently shown popup menu by its id, asserts that the item was
     * handled, then idles so its effects have run.
     */
    static void menu(int i_nItemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(i_nItemId, 0));
        Phone.idle();
    }

    /**
     * The item screen lists A's four pictures in the order Filtered, HPHT, UV, Source. Tapping
     * position 2 selects UV, and later actions work on that file: share sends it alone, and view
     * gems passes the file name, not the ID, as the image extra.
     */
    @Test public void itemScreenShowsSharesAndOpensTheNextScreens() throws Exception {
        MainItem item = openItem(A);
        GridView grid = item.findViewById(R.id.gridItem);
        assertArrayEquals(new String[]{ "Auto_" + A + "_Filtered_.jpg", "Auto_" + A + "_HPHT_.jpg",
            "Auto_" + A + "_UV_.jpg", "Auto_" + A + "_Source_.jpg" }, files(grid));

        grid.performItemClick(null, 2, 0);
        item.onClickShareFile(null);
        Intent share = Phone.started(item).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri)share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Auto_" + A + "_UV_.jpg"));

        item.showPopupMenuItem(item.findViewById(R.id.imgMenuItem));
        menu(R.id.menuEditItem);
        assertEquals(MainEditResult.class.getName(), Phone.started(item).getComponent().getClassName());
        item.showPopupMenuItem(item.findViewById(R.id.imgMenuItem));
        menu(R.id.menuViewResults);
        assertEquals(MainViewResults.class.getName(), Phone.started(item).getComponent().getClassName());
        item.onClickViewGems(null);
        Intent gems = Phone.started(item);
        assertEquals(MainViewGems.class.getName(), gems.getComponent().getClassName());
        assertEquals("Auto_" + A + "_UV_.jpg", gems.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        item.onClickItemToGrid(null);
        assertEquals(MainResult.class.getName(), Phone.started(item).getComponent().getClassName());

        item.showPopupMenuItem(item.findViewById(R.id.imgMenuItem));
        // Deleting one image asks nothing: only the selected UV file goes, and the HPHT file
        // stays.
        menu(R.id.menuDeleteImage);
        assertFalse(exists("Auto_" + A + "_UV_.jpg"));
        assertTrue(exists("Auto_" + A + "_HPHT_.jpg"));

        item.showPopupMenuItem(item.findViewById(R.id.imgMenuItem));
        // Removing the item asks first; after yes, no file under Phone.filesDir() may contain A,
        // while B's files stay and the gallery lists two IDs.
        menu(R.id.menuRemoveItem);
        Phone.yes();
        assertFalse(exists("Auto_" + A + "_Filtered_.jpg"));
        assertFalse(exists("Auto_" + A + "_Source_.jpg"));
        assertTrue(exists("Auto_" + B + "_Source_.jpg"));
        for(String sName : Phone.filesDir().list()) assertFalse(sName, sName.contains(A));
        assertFalse(java.util.Arrays.asList(ids(openGallery(2).findViewById(R.id.gridGallery))).contains(A));
    }

    /**
     * MainResult for the snap ID must list just its one Snap file. The grid and result buttons
     * open MainGrid and MainViewGems, and removing the item after confirmation deletes the snap.
     */
    @Test public void resultScreenShowsTheItemAndRemovesItAfterConfirming() throws Exception {
        MainResult res = Phone.open(MainResult.class, new Intent().putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, S)).get();
        GridView grid = res.findViewById(R.id.gridItem);
        assertTrue(Phone.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1
            && ((ImageView)res.findViewById(R.id.imageView)).getDrawable() != null, 5000));
        assertArrayEquals(new String[]{ "Snap_" + S + "_Snap_.jpg" }, files(grid));   // the Snap fallback

        res.onClickSetGridDB(null);
        assertEquals(MainGrid.class.getName(), Phone.started(res).getComponent().getClassName());
        res.onClickViewResultDB(null);
        assertEquals(MainViewGems.class.getName(), Phone.started(res).getComponent().getClassName());

        res.showPopupMenuItem(res.findViewById(R.id.imgMenuItem));
        menu(R.id.menuRemoveItem);
        Phone.yes();
        assertFalse(exists("Snap_" + S + "_Snap_.jpg"));
    }

    /**
     * Values typed on the edit screen are saved to "Auto_<ID>_Params_.txt", named from the image's
     * ID, and are loaded again when the screen reopens for the same image. The saved values
     * include a two-line comment and one checked type, with the other box still unchecked.
     */
    @Test public void editedResultsAreSavedAndShownAgain() throws Exception {
        String sImage = "Auto_" + B + "_Filtered_.jpg";
        Intent intent = new Intent().putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, sImage);
        MainEditResult edit = Phone.open(MainEditResult.class, intent).get();
        ((EditText)edit.findViewById(R.id.editNumGems)).setText("12");
        ((EditText)edit.findViewById(R.id.editWeightCt)).setText("1.5");
        ((EditText)edit.findViewById(R.id.editTextComments)).setText("two\nlines");
        ((CheckBox)edit.findViewById(R.id.chkHPHT)).setChecked(true);
        edit.onClickSaveResults(null);
        assertTrue(exists("Auto_" + B + "_Params_.txt"));
        edit.onClickSettings(null);
        assertEquals(MainSettings.class.getName(), Phone.started(edit).getComponent().getClassName());

        MainEditResult again = Phone.open(MainEditResult.class, intent).get();
        assertEquals("12", ((EditText)again.findViewById(R.id.editNumGems)).getText().toString());
        assertEquals("1.5", ((EditText)again.findViewById(R.id.editWeightCt)).getText().toString());
        assertEquals("two\nlines", ((EditText)again.findViewById(R.id.editTextComments)).getText().toString());
        assertTrue(((CheckBox)again.findViewById(R.id.chkHPHT)).isChecked());
        assertFalse(((CheckBox)again.findViewById(R.id.chkCZ)).isChecked());
    }

    @Test public void viewResultsShowsTheSavedResultsAndSharesAScreenshot() throws Exception {
        // The params file is written by hand as key=value lines. DIA=1 and CVD=0 must show up as
        // the result_diamond and result_cvd_off icons.
        java.nio.file.Files.write(new File(Phone.filesDir(), "Auto_" + B + "_Params_.txt").toPath(),
            "Date=02/12/2026\nNumGems=7\nWeightCt=0.75\nDIA=1\nCVD=0\nHPHT=0\nCZ=1\nComments=ok\n".getBytes());
        MainViewResults view = Phone.open(MainViewResults.class,
            new Intent().putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, "Auto_" + B + "_Filtered_.jpg")).get();
        // Runs the looper for 500 ms before the texts are read.
        Phone.runFor(500);
        assertEquals("Stones: 7", ((TextView)view.findViewById(R.id.textGemsNum)).getText().toString());
        assertEquals("Weight: 0.75 ct", ((TextView)view.findViewById(R.id.textWeightCt)).getText().toString());
        assertEquals("02/12/2026", ((TextView)view.findViewById(R.id.textEditDate)).getText().toString());
        assertEquals(R.drawable.result_diamond, Phone.icon(view.findViewById(R.id.imageDIA)));
        assertEquals(R.drawable.result_cvd_off, Phone.icon(view.findViewById(R.id.imageCVD)));

        // Sharing writes a screenshot into Phone.filesDir(); the file name is the URI's last
        // segment, served by the app's provider.
        view.onClickShareResult(null);
        Intent share = Phone.started(view).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.artium.provider", shot.getAuthority());
        assertTrue(exists(shot.getLastPathSegment()));
    }
}
