/*
 * Logs on to a new Server, prints the installed authentication types, and builds a Sales folder at
 * the top level (parent 0) holding a subfolder and four hyperlinks. It then copies that folder
 * beside itself and pages through the copy's children. Paging moves from one Index to the next,
 * and the IntHolder passed to getObjectsByPage supplies the page number that is printed.
 */
package com.dranetor.client.example;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.AuthenticationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.server.Server;

import java.util.Locale;

/**
 * Does the caller's part, as the web desktop would: it makes the stand-in server and a session, then calls a few jobs
 * of the library and prints what they give back.
 */
public class DesktopExample {
    public static void main(String[] args) throws Exception {
        Server store = new Server();
        IEnterpriseSession session = store.logon(11);
        System.out.println("User of the session: " + session.getUserInfo().getUserID());

        for (AuthenticationLogic.AuthType type : AuthenticationLogic.getInstance().getAuthList())
            System.out.println("Authentication type: " + type.getName() + " (" + type.getProgId() + ")");

        IAdministrationLogic admin = AdministrationLogic.getInstance();
        IInfoObject folder = admin.newFolder(store, "Sales", "Sales reports", "sales", 0);
        System.out.println("New folder: " + folder.getID() + " " + folder.getTitle());
        admin.newFolder(store, "Archive", folder.getID());
        for (String region : new String[] {"North", "South", "East", "West"})
            admin.newHyperlink(store, region, "Sales of the " + region, "https://example.com/" + region, "", folder.getID(), false, "", "");

        admin.copyInfoObjects(store, new int[] {folder.getID()}, 0, true, Locale.US);
        // A copy placed beside its source is titled "Copy of Sales", as the copy tests expect. The
        // store is new on each run, so this query finds that one object.
        IInfoObject copy = (IInfoObject) store.query("SELECT SI_ID, SI_NAME FROM CI_INFOOBJECTS WHERE SI_NAME = 'Copy of Sales'").get(0);
        System.out.println("Copy: " + copy.getID() + " " + copy.getTitle());

        // Five children (Archive and four links) go into pages of two, with two pages per index.
        // By name, index 1 holds pages 1 and 2 (Archive, East, North, South), and West is left for
        // a later index.
        Index index = TraversalLogic.getInstance().getObjectsIndexByParentId(store, copy.getID(), "SI_NAME", 2, 2);
        IntHolder pageNum = new IntHolder();
        int page = 1;
        while (index != null) {
            IInfoObjects objs = index.getObjectsByPage(store, page, pageNum);
            // On null, the same page number is tried against the next index. The page number only
            // advances after a page is printed, and the loop ends once getNext yields null.
            if (objs == null) {
                index = index.getNext(store);
                continue;
            }
            StringBuilder titles = new StringBuilder();
            for (Object obj : objs)
                titles.append(' ').append(((IInfoObject) obj).getTitle());
            System.out.println("Page " + pageNum.get() + " of index " + index.getIndexNum() + ":" + titles);
            page++;
        }
    }
}
