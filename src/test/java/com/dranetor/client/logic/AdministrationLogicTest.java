/*
 * Checks AdministrationLogic against a Server that is created anew for each test. JUnit Jupiter
 * builds a new instance of the class per test method, so objects, rights and the result cap set in
 * one test start afresh in the next. Most tests build objects with the TestObjects helpers and
 * call one admin method. They then read the store back through load, value, titlesUnder or a
 * direct query, rather than through the returned object. The cases cover the authentication list,
 * system and administrator permissions, creating and uploading objects, deleting, pausing and
 * resuming schedules, renaming, moving, copying, shortcuts and unique naming.
 */
package com.dranetor.client.logic;

import static com.dranetor.client.logic.TestObjects.add;
import static com.dranetor.client.logic.TestObjects.load;
import static com.dranetor.client.logic.TestObjects.titlesUnder;
import static com.dranetor.client.logic.TestObjects.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICategoryContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.plugin.desktop.user.IUser;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.server.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * store is an instance field, so each test method gets its own Server.
 */
class AdministrationLogicTest {
    private final IAdministrationLogic admin = AdministrationLogic.getInstance();
    private final Server store = new Server();

    @Test
    void listsTheInstalledAuthenticationTypes() throws Exception {
        // A LinkedHashMap keeps insertion order, which the assertions rely on. Keys are prog IDs
        // and values are display names, and getAuthList is expected to return them in this order.
        Map<String, String> installed = new LinkedHashMap<>();
        installed.put("secLocal", "Local");
        installed.put("secDirectory", "Directory");
        CrystalEnterprise.setInstalledAuthentications(installed);

        AuthenticationLogic.AuthType[] types = AuthenticationLogic.getInstance().getAuthList();

        assertEquals(2, types.length);
        assertEquals("Local", types[0].getName());
        assertEquals("secLocal", types[0].getProgId());
        assertEquals("Directory", types[1].getName());
        assertEquals("secDirectory", types[1].getProgId());
    }

    @Test
    void systemCapabilitiesFollowTheSystemSettings() {
        IEnterpriseSession session = store.logon(11);
        assertFalse(admin.canCreateUsersBySystem(session), "a missing setting gives false");
        // With no settings at all, the session is not treated as the express version.
        assertFalse(admin.isExpressVersion(session));

        IProperties settings = session.getSystemInfoProperties();
        settings.setProperty(CePropertyID.SI_CAN_CREATE_NEWUSERS, Boolean.TRUE);
        settings.setProperty(CePropertyID.SI_CAN_PRINT_REPORTS, Boolean.TRUE);
        settings.setProperty(CePropertyID.SI_CAN_SCHEDULE_TO_DEST, Boolean.FALSE);
        // Setting SI_CAN_CREATE_USERS to false is what makes isExpressVersion true below, and
        // setting it true again turns it back to false.
        settings.setProperty(CePropertyID.SI_CAN_CREATE_USERS, Boolean.FALSE);
        assertTrue(admin.canCreateUsersBySystem(session));
        assertTrue(admin.canPrintReportssBySystem(session));
        assertFalse(admin.canScheduleToDestinationBySystem(session));
        assertTrue(admin.IsAllowedBySystem(session, CePropertyID.SI_CAN_PRINT_REPORTS));
        assertTrue(admin.isExpressVersion(session));

        settings.setProperty(CePropertyID.SI_CAN_CREATE_USERS, Boolean.TRUE);
        assertFalse(admin.isExpressVersion(session));

        // Each check gives false for a null session instead of throwing.
        assertFalse(admin.IsAllowedBySystem(null, CePropertyID.SI_CAN_PRINT_REPORTS));
        assertFalse(admin.canPrintReportssBySystem(null));
        assertFalse(admin.isExpressVersion(null));
    }

    @Test
    void onlyTheGuestMayCreateAccountsWhenSystemAndAdministratorAllow() throws Exception {
        IEnterpriseSession guest = store.logon(11);
        // The system setting alone is not enough, because the administrator check still fails
        // until the right below is granted.
        guest.getSystemInfoProperties().setProperty(CePropertyID.SI_CAN_CREATE_NEWUSERS, Boolean.TRUE);
        assertFalse(admin.canCreateUsersByAdmin(store));
        assertFalse(admin.canCreateUsers(guest, store));

        // After this grant, both the administrator check and the full check pass for the guest
        // session.
        store.setRight(19, 11, 1, true);
        assertTrue(admin.canCreateUsersByAdmin(store));
        assertTrue(admin.canCreateUsers(guest, store));

        // A second user shows that canCreateUsers refuses sessions other than the guest's.
        IUser other = admin.createUser(store, "Other User", "other", "pw");
        assertFalse(admin.canCreateUsers(store.logon(other.getID()), store), "not the guest");
        // Logging on with an ID that has no user object must give false, not an exception.
        assertFalse(admin.canCreateUsers(store.logon(999), store), "the user can't be read");
        assertFalse(admin.canCreateUsers(null, store));
        assertFalse(admin.canCreateUsersByAdmin(null));

        // Turning the system setting off wins over the granted right.
        guest.getSystemInfoProperties().setProperty(CePropertyID.SI_CAN_CREATE_NEWUSERS, Boolean.FALSE);
        assertFalse(admin.canCreateUsers(guest, store));
    }

    @Test
    void createsAUser() throws Exception {
        // The arguments are full name, login name and password, and the query below finds the user
        // by login name in CI_SYSTEMOBJECTS.
        IUser user = admin.createUser(store, "Ann Smith", "ann", "secret");

        List<IInfoObject> found = store.query("SELECT SI_NAME, SI_USERFULLNAME FROM CI_SYSTEMOBJECTS WHERE SI_NAME = 'ann'");
        assertEquals(1, found.size());
        assertEquals(user.getID(), found.get(0).getID());
        assertEquals("Ann Smith", found.get(0).properties().getProperty("SI_USERFULLNAME").getValue());
    }

    @Test
    void createsFoldersAndCategoriesUnderTheirParent() throws Exception {
        // The short form takes only a title and a parent. The long forms add a description and
        // keywords, and the keywords are stored as SI_KEYWORD.
        IInfoObject top = admin.newFolder(store, "Top", 0);
        IInfoObject folder = admin.newFolder(store, "Sales", "Sales reports", "sales", top.getID());
        IInfoObject category = admin.newCategory(store, "Finance", "Finance items", "money", top.getID());
        IInfoObject personal = admin.newPersonalCategory(store, "Mine", "My items", "own", top.getID());

        assertEquals(List.of("Finance", "Mine", "Sales"), titlesUnder(store, top.getID()));
        IInfoObject stored = load(store, folder.getID());
        assertEquals("Sales reports", stored.getDescription());
        assertEquals("sales", stored.properties().getProperty("SI_KEYWORD").getValue());
        // Each kind is stored with Server.PROGID_PREFIX followed by its kind name.
        assertEquals(Server.PROGID_PREFIX + "Folder", stored.getProgID());
        assertEquals("money", value(store, category.getID(), "SI_KEYWORD"));
        assertEquals(Server.PROGID_PREFIX + "Category", load(store, category.getID()).getProgID());
        assertEquals("My items", load(store, personal.getID()).getDescription());
        assertEquals(Server.PROGID_PREFIX + "PersonalCategory", load(store, personal.getID()).getProgID());
    }

    @Test
    void createsAHyperlinkWithItsCategories() throws Exception {
        // The category arguments are comma-separated ID lists, corporate first and personal
        // second, read back as sets of integers: "1,2" gives {1, 2} and "3" gives {3}.
        IInfoObject link = admin.newHyperlink(store, "Home", "Start page", "https://example.com", "start", 0, true, "1,2", "3");

        IInfoObject stored = load(store, link.getID());
        assertEquals("https://example.com", stored.properties().getProperty("SI_URL").getValue());
        assertEquals(Set.of(1, 2), ((ICategoryContent) stored).getCorporateCategories());
        assertEquals(Set.of(3), ((ICategoryContent) stored).getPersonalCategories());
    }

    @Test
    void uploadsDocumentsAndReportsWithTheirSize(@TempDir Path dir) throws Exception {
        // Five bytes of text, so the stored SI_SIZE must be 5 as a Long, for both the document and
        // the report.
        Path file = Files.writeString(dir.resolve("notes.txt"), "12345");
        IInfoObject doc = admin.uploadDoc(store, Server.PROGID_PREFIX + "Txt", "Notes", "d", file.toString(), "k", 0, false, "", "");
        IInfoObject report = admin.uploadReport(store, "Report", "d", file.toString(), "k", 0, false, "", "");

        assertEquals(5L, value(store, doc.getID(), "SI_SIZE"));
        assertEquals(5L, value(store, report.getID(), "SI_SIZE"));

        String missing = dir.resolve("missing.txt").toString();
        // A missing file throws SDKException, and the title check after it shows that neither
        // failed upload left an object behind.
        assertThrows(SDKException.class,
                () -> admin.uploadDoc(store, Server.PROGID_PREFIX + "Txt", "Lost", "d", missing, "k", 0, false, "", ""));
        assertThrows(SDKException.class, () -> admin.uploadReport(store, "Lost", "d", missing, "k", 0, false, "", ""));
        assertEquals(List.of("Notes", "Report"), titlesUnder(store, 0));
    }

    @Test
    void deletesObjectsWithWhatLiesUnderThem() throws Exception {
        IInfoObject folder = add(store, "Folder", 0, "Old");
        IInfoObject inside = add(store, "Hyperlink", folder.getID(), "Inside");
        IInfoObject link = add(store, "Hyperlink", 0, "Link");
        IInfoObject single = add(store, "Hyperlink", 0, "Single");
        IInfoObject kept = add(store, "Hyperlink", 0, "Kept");

        // Inside sits under Old, so deleting Old must remove it too, while Kept shows that
        // deletion stops at the given IDs.
        admin.deleteInfoObjects(store, new int[] {folder.getID(), link.getID()});
        admin.deleteInfoObject(store, single.getID());

        assertNull(load(store, folder.getID()));
        assertNull(load(store, inside.getID()));
        assertNull(load(store, link.getID()));
        assertNull(load(store, single.getID()));
        assertEquals("Kept", load(store, kept.getID()).getTitle());
    }

    @Test
    void pausesAndResumesSchedules() throws Exception {
        // Pausing sets SI_SCHEDULE_FLAGS to 1 and resuming sets it to 0. The last steps resume
        // both and pause only B, so the flags end at 0 and 1.
        int a = add(store, "Report", 0, "A").getID();
        int b = add(store, "Report", 0, "B").getID();

        admin.pauseScheduledObjects(store, new int[] {a, b});
        assertEquals(List.of(1, 1), List.of(flags(a), flags(b)));
        admin.resumePausedObject(store, a);
        assertEquals(List.of(0, 1), List.of(flags(a), flags(b)));
        admin.resumePausedObjects(store, new int[] {a, b});
        admin.pauseScheduledObject(store, b);
        assertEquals(List.of(0, 1), List.of(flags(a), flags(b)));
    }

    /**
     * SI_SCHEDULE_FLAGS lives inside the SI_SCHEDULEINFO property bag, so the bag is read first.
     */
    private Object flags(int id) throws SDKException {
        return ((IProperties) value(store, id, "SI_SCHEDULEINFO")).getProperty("SI_SCHEDULE_FLAGS").getValue();
    }

    @Test
    void renamesPlainAndLocalizedObjects() throws Exception {
        IInfoObject plain = add(store, "Hyperlink", 0, "Old");
        IInfoObject report = add(store, "Report", 0, "Sales", "en_US", false, "en_US", "Sales", "fr_FR", "Ventes");

        admin.renameInfoObject(store, plain.getID(), "New", Locale.US);
        // Renaming in French changes only the French localized title, so the base title stays
        // Sales. The later rename in the US locale does change the base title.
        admin.renameInfoObject(store, report.getID(), "Chiffres", Locale.FRANCE);

        assertEquals("New", load(store, plain.getID()).getTitle());
        IInfoObject stored = load(store, report.getID());
        assertEquals("Sales", stored.getTitle());
        assertEquals("Chiffres", LanguageUtils.getLocalizedTitle(stored, Locale.FRANCE));
        assertEquals("Sales", LanguageUtils.getLocalizedTitle(stored, Locale.US));

        admin.renameInfoObject(store, report.getID(), "Revenue", Locale.US);
        assertEquals("Revenue", load(store, report.getID()).getTitle(), "the title shows the renamed entry");

        // An ID with no object behind it raises InvalidObjectID.
        assertThrows(SDKException.InvalidObjectID.class, () -> admin.renameInfoObject(store, 9999, "X", Locale.US));
    }

    @Test
    void movesObjectsWithUniqueNamesAndTheLocalizedVersionsBeside() throws Exception {
        int source = add(store, "Folder", 0, "Source").getID();
        int other = add(store, "Folder", 0, "Other").getID();
        int dest = add(store, "Folder", 0, "Dest").getID();
        // Dest already holds a Sales, so the moved Sales must become Sales(1).
        add(store, "Hyperlink", dest, "Sales");
        int link = add(store, "Hyperlink", source, "Sales").getID();
        int master = add(store, "Report", source, "Report", "en_US", false, "en_US", "Report", "fr_FR", "Rapport").getID();
        int beside = add(store, "Report", source, "Rapport", "fr_FR", true).getID();
        int elsewhere = add(store, "Report", other, "Bericht", "de_DE", true).getID();
        // Both localized versions are tied to the master. Only Rapport, which sits in the master's
        // own folder, travels with the move, while Bericht stays in Other.
        store.addRelation(LanguageUtils.MULTILANG_RELATION, master, beside);
        store.addRelation(LanguageUtils.MULTILANG_RELATION, master, elsewhere);

        admin.moveInfoObjects(store, new int[] {link, master}, dest, true, Locale.US);

        assertEquals(List.of("Rapport", "Report", "Sales", "Sales(1)"), titlesUnder(store, dest));
        assertEquals(dest, value(store, beside, "SI_PARENT_FOLDER"));
        assertEquals(List.of("Bericht"), titlesUnder(store, other));
        assertEquals(List.of(), titlesUnder(store, source));
    }

    @Test
    void copiesFoldersWithAllTheirContentAndCopyNames() throws Exception {
        int top = add(store, "Folder", 0, "Top").getID();
        int folder = add(store, "Folder", top, "Sales").getID();
        add(store, "Hyperlink", folder, "A");
        int sub = add(store, "Folder", folder, "Sub").getID();
        add(store, "Hyperlink", sub, "B");

        // The folder is copied into its own parent twice. The first copy is named Copy of Sales
        // and the second Copy (2) of Sales, and the checks below expect each copy to carry the
        // links and nested folders with it.
        admin.copyInfoObjects(store, new int[] {folder}, top, true, Locale.US);
        admin.copyInfoObjects(store, new int[] {folder}, top, true, Locale.US);

        assertEquals(List.of("Copy (2) of Sales", "Copy of Sales", "Sales"), titlesUnder(store, top));
        int copy = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_NAME = 'Copy of Sales'").get(0).getID();
        assertEquals(List.of("A", "Sub"), titlesUnder(store, copy));
        int subCopy = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_NAME = 'Sub' AND SI_PARENTID = " + copy).get(0).getID();
        assertEquals(List.of("B"), titlesUnder(store, subCopy));
        assertEquals(List.of("B"), titlesUnder(store, sub), "the source stays");
    }

    @Test
    void copiesFolderContentPastTheResultCap() throws Exception {
        int folder = add(store, "Folder", 0, "Big").getID();
        for (int i = 0; i < 5; i++)
            add(store, "Hyperlink", folder, "Link " + i);
        int dest = add(store, "Folder", 0, "Dest").getID();
        // While results are capped at two, the copy must still end up with all five links. The cap
        // is raised again before checking, so the checking queries see every child.
        store.setResultCap(2);

        admin.copyInfoObjects(store, new int[] {folder}, dest, false, Locale.US);

        store.setResultCap(1000);
        int copy = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID = " + dest).get(0).getID();
        assertEquals(List.of("Link 0", "Link 1", "Link 2", "Link 3", "Link 4"), titlesUnder(store, copy));
    }

    @Test
    void copiesALocalizedObjectOnceInTheLocalesLanguage() throws Exception {
        int folder = add(store, "Folder", 0, "Reports").getID();
        int master = add(store, "Report", folder, "Sales", "en_US", false, "en_US", "Sales", "fr_FR", "Ventes").getID();
        IInfoObject french = add(store, "Report", folder, "Ventes", "fr_FR", true);
        store.addRelation(LanguageUtils.MULTILANG_RELATION, master, french.getID());
        int dest = add(store, "Folder", 0, "Dest").getID();

        // Both the master and its French version are selected under the French locale, yet only
        // one copy is expected, titled Ventes and carrying no localization properties.
        admin.copyInfoObjects(store, new int[] {master, french.getID()}, dest, false, Locale.FRANCE);

        List<IInfoObject> copies = store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID = " + dest);
        assertEquals(1, copies.size());
        assertEquals("Ventes", copies.get(0).getTitle());
        assertNull(copies.get(0).properties().getProperty(LanguageUtils.SI_LOC_LOCALE), "copied from the French version");
        assertNull(copies.get(0).properties().getProperty(LanguageUtils.SI_LOC_NAMES));
    }

    @Test
    void createsShortcutsToTheTarget() throws Exception {
        int target = add(store, "Hyperlink", 0, "Home").getID();
        int dest = add(store, "Folder", 0, "Links").getID();

        // A second shortcut to the same target gets (1) appended, as other name clashes do.
        admin.createShortcuts(store, new int[] {target}, dest, true, Locale.US);
        admin.createShortcuts(store, new int[] {target}, dest, true, Locale.US);
        assertEquals(List.of("Shortcut to Home", "Shortcut to Home(1)"), titlesUnder(store, dest));

        int shortcut = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID = " + dest).get(0).getID();
        assertEquals(target, value(store, shortcut, "SI_ALIAS_TARGETID"));
        // A shortcut made from a shortcut must point at the original target, which the second
        // shortcut's SI_ALIAS_TARGETID confirms.
        admin.createShortcuts(store, new int[] {shortcut}, 0, false, Locale.US);
        int second = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_NAME = 'Shortcut to Shortcut to Home'").get(0).getID();
        assertEquals(target, value(store, second, "SI_ALIAS_TARGETID"), "a shortcut's target, not the shortcut");
    }

    @Test
    void createsUniqueNamesInBothForms() throws Exception {
        int folder = add(store, "Folder", 0, "Folder").getID();
        // Names already taken in the folder include Sales and Sales(1), plus titles containing a
        // quote, a bracket and braces that must be matched as written.
        for (String title : new String[] {"Sales", "Sales(1)", "Copy of Sales", "[draft] plan", "O'Brien", "{draft}"})
            add(store, "Hyperlink", folder, title);
        // New exists only at the top level, not in the folder, so it stays New below.
        add(store, "Hyperlink", 0, "New");

        // Within one call, both Sales entries need numbers. Since (1) is taken, they get (2) and
        // (3).
        assertArrayEquals(new String[] {"Sales(2)", "Sales(3)", "New"},
                admin.createUniqueNames(store, new String[] {"Sales", "Sales", "New"}, folder, null));
        // With the pattern, {0} becomes a space on the first try, which gives the taken Copy of
        // Sales. It then becomes " (2) ", which gives Copy (2) of Sales. Costs is not taken, so it
        // is returned unchanged.
        assertArrayEquals(new String[] {"Copy (2) of Sales", "Costs"},
                admin.createUniqueNames(store, new String[] {"Sales", "Costs"}, folder, "Copy{0}of {1}"));
        // The [ and ' in existing titles must be matched literally, so both clashes are found and
        // each name gets (1).
        assertArrayEquals(new String[] {"[draft] plan(1)", "O'Brien(1)"},
                admin.createUniqueNames(store, new String[] {"[draft] plan", "O'Brien"}, folder, null));
        // O'Brien and {draft} are both taken, so the pattern applies. The braces in {draft} stay
        // as text and are not read as placeholders.
        assertArrayEquals(new String[] {"Copy of O'Brien", "Copy of {draft}"},
                admin.createUniqueNames(store, new String[] {"O'Brien", "{draft}"}, folder, "Copy{0}of {1}"), "titles stay as written");
    }
}
