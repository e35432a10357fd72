/*
 * Checks TraversalLogic against a Server: direct queries by filter, by IDs and by parent; paging
 * through Index objects; serialization of an index; folder paths; and favorites folders. Objects
 * are made with TestObjects.add, mostly as hyperlinks under one folder. pageAll walks every page
 * across the chained indexes so that the order and the page of each object can be compared in one
 * list.
 */
package com.dranetor.client.logic;

import static com.dranetor.client.logic.TestObjects.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.server.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class TraversalLogicTest {
    private final ITraversalLogic traversal = TraversalLogic.getInstance();
    private final Server store = new Server();

    /** A folder holding links with the given titles, made in this order. */
    private int folderOf(String... titles) throws SDKException {
        // The folder sits at parent 0, and its links are added in the order given; an unsorted
        // query shows that creation order.
        int folder = add(store, "Folder", 0, "Folder").getID();
        for (String title : titles)
            add(store, "Hyperlink", folder, title);
        return folder;
    }

    private static List<String> titles(List<IInfoObject> objs) {
        List<String> titles = new ArrayList<>();
        for (IInfoObject obj : objs)
            titles.add(obj.getTitle());
        return titles;
    }

    @Test
    void queriesObjectsWithTheAskedProperties() throws Exception {
        int folder = folderOf("B", "A", "C");
        // The arguments are the selected properties, the table, the filter and the sort. Because
        // only SI_NAME is selected, SI_PARENTID is absent from the results.
        IInfoObjects byQuery = traversal.getInfoObjects(store, new Query("SI_NAME", "CI_INFOOBJECTS", "SI_PARENTID = " + folder, "SI_NAME DESC"));
        assertEquals(List.of("C", "B", "A"), titles(byQuery));
        assertNull(byQuery.get(0).properties().getProperty("SI_PARENTID"));

        int a = byQuery.get(2).getID();
        int c = byQuery.get(0).getID();
        IInfoObjects byIDs = traversal.getInfoObjects(store, new int[] {c, a}, "SI_ID, SI_PROGID");
        // The IDs are asked as c, a but come back as a, c, so the result does not follow the
        // array's order.
        assertEquals(List.of(a, c), List.of(byIDs.get(0).getID(), byIDs.get(1).getID()));
        assertEquals(Server.PROGID_PREFIX + "Hyperlink", byIDs.get(0).getProgID());
        // Only SI_ID and SI_PROGID were asked, so the name is not loaded.
        assertNull(byIDs.get(0).properties().getProperty("SI_NAME"));
        assertTrue(traversal.getInfoObjects(store, new int[0], "*").isEmpty());

        assertEquals("A", traversal.getInfoObject(store, a, "*").getTitle());
        // An unknown ID gives null rather than an exception.
        assertNull(traversal.getInfoObject(store, 9999, "*"));
        assertEquals(List.of("A", "B", "C"), titles(traversal.getObjectsByParentId(store, folder, "SI_NAME")));
    }

    /** Every page, from page 1 on across the indexes, as "page:title". */
    private List<String> pageAll(Index index) throws SDKException {
        List<String> pages = new ArrayList<>();
        IntHolder returned = new IntHolder();
        int page = 1;
        while (index != null) {
            IInfoObjects objs = index.getObjectsByPage(store, page, returned);
            if (objs == null) {
                index = index.getNext(store);
                continue;
            }
            for (IInfoObject obj : objs)
                pages.add(returned.get() + ":" + obj.getTitle());
            page++;
        }
        return pages;
    }

    @Test
    void pagesThroughEveryObjectOnceInTheAskedOrder() throws Exception {
        int folder = folderOf("E", "B1", "A", "B2", "G", "D", "C");
        // Here the pages hold 2 objects each. The seven names sorted are A, B1, B2, C, D, E, G, so
        // the pages are 1:A,B1  2:B2,C  3:D,E  4:G.
        Index ascending = traversal.getObjectsIndexByParentId(store, folder, "SI_NAME", 2, 2);
        assertEquals(List.of("1:A", "1:B1", "2:B2", "2:C", "3:D", "3:E", "4:G"), pageAll(ascending));

        // With 3 objects a page in descending order, the pages are 1:G,E,D  2:C,B2,B1  3:A.
        Index descending = traversal.getQueryIndex(store, new Query("SI_NAME", "CI_INFOOBJECTS", "SI_PARENTID = " + folder, "SI_NAME DESC"), 3, 1);
        assertEquals(List.of("1:G", "1:E", "1:D", "2:C", "2:B2", "2:B1", "3:A"), pageAll(descending));

        // With no sizes and an empty sort, every object lands on page 1, in creation order.
        Index whole = traversal.getQueryIndex(store, new Query("SI_NAME", "CI_INFOOBJECTS", "SI_PARENTID = " + folder, ""));
        assertEquals(List.of("1:E", "1:B1", "1:A", "1:B2", "1:G", "1:D", "1:C"), pageAll(whole));
    }

    @Test
    void pagesBackAcrossIndexes() throws Exception {
        int folder = folderOf("A", "B", "C", "D", "E");
        // Five objects at 2 a page make three pages. With the last argument 1, each index holds
        // one page, so there are three indexes.
        Index first = traversal.getObjectsIndexByParentId(store, folder, "SI_NAME", 2, 1);
        Index third = first.getNext(store).getNext(store);
        assertEquals(3, third.getIndexNum());
        assertTrue(third.getHasPrev());
        assertFalse(third.getHasNext());
        assertNull(third.getNext(store));

        Index second = third.getPrev(store);
        // A null holder is accepted when the page number served is not wanted.
        assertEquals(List.of("C", "D"), titles(second.getObjectsByPage(store, 2, null)));
        // Going back returns the very Index instance met on the way forward, not a rebuilt one.
        assertSame(first, second.getPrev(store));
        assertEquals(List.of("A", "B"), titles(first.getObjectsByPage(store, 1, null)));
    }

    @Test
    void rebuildsTheIndexAfterAChangeAndTellsThePageReturned() throws Exception {
        int folder = folderOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J");
        // Ten objects at 2 a page give five pages; this is the next index after the first, which
        // is where page 4 is found.
        Index second = traversal.getObjectsIndexByParentId(store, folder, "SI_NAME", 2, 2).getNext(store);
        IInfoObjects gone = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID = " + folder + " AND SI_NAME < 'H'");
        for (IInfoObject obj : gone)
            gone.delete(obj);
        store.commit(gone);

        IntHolder returned = new IntHolder();
        // Page 4 no longer exists after the change. The index is rebuilt, the last page holding J
        // is served, its number 2 is reported, and the index now counts as number 1.
        IInfoObjects objs = second.getObjectsByPage(store, 4, returned);

        assertEquals(List.of("J"), titles(objs));
        assertEquals(2, returned.get());
        assertEquals(1, second.getIndexNum());
    }

    @Test
    void keepsAnIndexBetweenRequestsAndRefusesForeignClasses() throws Exception {
        int folder = folderOf("A", "B", "C", "D", "E");
        Index index = traversal.getObjectsIndexByParentId(store, folder, "SI_NAME DESC", 2, 2);

        Index restored = Index.parseSerialized(index.getSerialized());
        // Sorted descending at 2 a page, the pages are E,D / C,B / A, so entries 2 and 3 are page
        // 2.
        assertEquals(List.of("2:C", "2:B"), pageAll(restored).subList(2, 4));
        assertEquals(pageAll(index), pageAll(restored));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip in try-with-resources writes its trailer before the bytes are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index"));
            ObjectOutputStream out = new ObjectOutputStream(zip);
            // A serialized java.io.File, a class that is not an index, inside a zip entry. Parsing
            // these bytes must fail with SDKException rather than return the object.
            out.writeObject(new File("index"));
            // ObjectOutputStream buffers its output; without this flush the object would not reach
            // the zip entry before the zip closes.
            out.flush();
        }
        assertThrows(SDKException.class, () -> Index.parseSerialized(bytes.toByteArray()));
    }

    @Test
    void givesTheFolderPathFromTheTop() throws Exception {
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        IInfoObject top = admin.newFolder(store, "Top", 0);
        IInfoObject middle = admin.newFolder(store, "Middle", top.getID());
        IInfoObject bottom = admin.newFolder(store, "Bottom", middle.getID());

        // Element 0 holds the IDs and element 1 the titles, from the top folder down to the given
        // folder itself.
        List[] path = traversal.getFolderPath(store, bottom);

        assertEquals(List.of(top.getID(), middle.getID(), bottom.getID()), path[0]);
        assertEquals(List.of("Top", "Middle", "Bottom"), path[1]);
    }

    @Test
    void recognizesOnlyTheUsersFavoritesFolder() throws Exception {
        IInfoObject favorites = add(store, "FavoritesFolder", 0, "Favorites");
        IInfoObject plain = add(store, "Folder", 0, "Plain");
        // Only SI_ID is loaded; setting SI_OWNERID and committing writes the owner back to both
        // stored folders.
        IInfoObjects owned = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_ID IN (" + favorites.getID() + ", " + plain.getID() + ")");
        for (IInfoObject obj : owned)
            obj.properties().setProperty("SI_OWNERID", 11);
        store.commit(owned);

        // True only when the folder is of the FavoritesFolder kind and its owner is the given
        // user: owner 12 fails, and so does a plain folder owned by 11.
        assertTrue(traversal.isFavoritesFolder(store, 11, favorites.getID()));
        assertFalse(traversal.isFavoritesFolder(store, 12, favorites.getID()));
        assertFalse(traversal.isFavoritesFolder(store, 11, plain.getID()));
    }
}
