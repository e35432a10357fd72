/*
 * Checks LanguageUtils against a Server filled through TestObjects.add, which commits each object
 * so that later ID lookups and queries see it. The tests cover several things: titles and
 * descriptions read from a bag of locale-to-name entries with its fallbacks, writes that also
 * reach localized child objects linked by MULTILANG_RELATION, finding those children, and naming
 * languages from a bundle.
 */
package com.dranetor.client.logic;

import static com.dranetor.client.logic.TestObjects.add;
import static com.dranetor.client.logic.TestObjects.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.server.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LanguageUtilsTest {
    /**
     * JUnit Jupiter makes a new instance for each test method by default, so each test starts from
     * an empty store.
     */
    private final Server store = new Server();

    @Test
    void readsTheTitleForTheLocaleItsBaseLanguageThenTheOriginalLocale() throws Exception {
        // The trailing arguments pair up as locale, name: en_US "Sales", fr_FR "Ventes" and a bare
        // language "de" "Umsatz"; the original locale is en_US and the object is not a localized
        // child.
        IInfoObject report = add(store, "Report", 0, "Sales report", "en_US", false,
                "en_US", "Sales", "fr_FR", "Ventes", "de", "Umsatz");
        IInfoObject plain = add(store, "Report", 0, "Plain");

        assertEquals("Ventes", LanguageUtils.getLocalizedTitle(report, Locale.FRANCE));
        // GERMANY is de_DE, which has no entry of its own, so the lookup falls back to the entry
        // for its language alone, "de".
        assertEquals("Umsatz", LanguageUtils.getLocalizedTitle(report, Locale.GERMANY), "the base language");
        // CANADA_FRENCH is fr_CA; neither fr_CA nor "fr" is in the bag, yet fr_FR is chosen
        // because it shares the language.
        assertEquals("Ventes", LanguageUtils.getLocalizedTitle(report, Locale.CANADA_FRENCH), "an entry of the same base");
        // No Italian entry exists, so the name under the original locale en_US wins, "Sales", and
        // not the object's own title "Sales report".
        assertEquals("Sales", LanguageUtils.getLocalizedTitle(report, Locale.ITALY), "the original locale");
        // An object with no names bag gives its own title whatever the locale.
        assertEquals("Plain", LanguageUtils.getLocalizedTitle(plain, Locale.ITALY));
        assertEquals("Ventes", LanguageUtils.getLocalizedTitle(report.getID(), Locale.FRANCE, store));
        // An ID that matches no object gives an empty string, not null or an exception.
        assertEquals("", LanguageUtils.getLocalizedTitle(9999, Locale.FRANCE, store));

        // The description is written under en_US; an Italian reader then falls back to it, while a
        // French reader gets "" rather than the English text.
        assertTrue(LanguageUtils.setLocalizedDescription(report, "About sales", store, Locale.US));
        assertEquals("About sales", LanguageUtils.getLocalizedDescription(report, Locale.ITALY));
        assertEquals("", LanguageUtils.getLocalizedDescription(report, Locale.FRANCE));
        assertEquals("", LanguageUtils.getLocalizedDescription(plain, Locale.FRANCE));

        // The assertions below expect report first in this collection and plain second.
        IInfoObjects both = store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID IN (" + plain.getID() + ", " + report.getID() + ")");
        // The object that carries localization is returned as the same instance held in the
        // collection; a collection with no localized object gives null.
        assertSame(both.get(0), LanguageUtils.getParentLocalizedObject(both));
        assertNull(LanguageUtils.getParentLocalizedObject(store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID = " + plain.getID())));
        // Titles are rewritten in place on the collection's objects; an object without names keeps
        // its own title.
        LanguageUtils.translateTitles(both, Locale.FRANCE);
        assertEquals(List.of("Ventes", "Plain"), List.of(both.get(0).getTitle(), both.get(1).getTitle()));

        assertEquals("en_US", LanguageUtils.getLanguageCode(report));
        assertNull(LanguageUtils.getLanguageCode(plain));
        // Case is ignored and a hyphen is accepted in place of an underscore, but the match is not
        // symmetric: "en" matches "EN_US" while the reverse fails, and a null code never matches.
        assertTrue(LanguageUtils.isMatch("en", "EN_US"));
        assertFalse(LanguageUtils.isMatch("EN_US", "en"));
        assertTrue(LanguageUtils.isMatch("en-us", "EN_GB"));
        assertFalse(LanguageUtils.isMatch(null, "en"));
    }

    @Test
    void setsTheLocalesEntryAndBuildsAFirstDescriptionBag() throws Exception {
        IInfoObject report = add(store, "Report", 0, "Sales", "en_US", false, "en_US", "Sales", "fr_FR", "Ventes");
        IInfoObject plain = add(store, "Report", 0, "Plain");
        // A localized child: its own locale is fr_FR and SI_LOC_CHILD is true. The relation added
        // next is what ties it to report.
        int french = add(store, "Report", 0, "Ventes", "fr_FR", true).getID();
        store.addRelation(LanguageUtils.MULTILANG_RELATION, report.getID(), french);

        // A French title goes into the names bag and into the linked French child. The object's
        // own title is left alone because its original locale is en_US.
        assertTrue(LanguageUtils.setLocalizedTitle(report, "Chiffres", store, Locale.FRANCE));
        assertEquals("Chiffres", LanguageUtils.getLocalizedTitle(report, Locale.FRANCE));
        assertEquals("Sales", report.getTitle(), "the title shows another language");
        assertEquals("Chiffres", load(store, french).getTitle(), "the French version follows");
        // Writing under the original locale en_US changes the object's own title as well.
        assertTrue(LanguageUtils.setLocalizedTitle(report, "Revenue", store, Locale.US));
        assertEquals("Revenue", report.getTitle());

        // The first description creates a description bag holding an empty entry for the original
        // locale en_US next to fr_FR, and the French child's description follows.
        assertTrue(LanguageUtils.setLocalizedDescription(report, "Sur les ventes", store, Locale.FRANCE));
        IProperties descriptions = LanguageUtils.getLocalizedDescriptions(report);
        assertEquals("", descriptions.getProperty("en_US").getValue());
        assertEquals("Sur les ventes", descriptions.getProperty("fr_FR").getValue());
        assertEquals("Sur les ventes", load(store, french).getDescription());

        // An object without localization has its plain title set; writing the same title again
        // reports false because nothing changed.
        assertTrue(LanguageUtils.setLocalizedTitle(plain, "Other", store, Locale.US));
        assertFalse(LanguageUtils.setLocalizedTitle(plain, "Other", store, Locale.US), "unchanged");
        assertTrue(LanguageUtils.setLocalizedDescription(plain, "Text", store, Locale.US));
        assertEquals("Text", plain.getDescription());
        // A null object gives false rather than an exception.
        assertFalse(LanguageUtils.setLocalizedTitle(null, "X", store, Locale.US));
    }

    @Test
    void findsTheLocalizedVersionsThroughTheRelation() throws Exception {
        int master = add(store, "Report", 0, "Sales", "en_US", false, "en_US", "Sales", "fr_FR", "Ventes").getID();
        int french = add(store, "Report", 0, "Ventes", "fr_FR", true).getID();
        int german = add(store, "Report", 0, "Umsatz", "de_DE", true).getID();
        // A French localized child with no relation to master, so it must not be found.
        add(store, "Report", 0, "Unrelated", "fr_FR", true);
        store.addRelation(LanguageUtils.MULTILANG_RELATION, master, french);
        store.addRelation(LanguageUtils.MULTILANG_RELATION, master, german);
        // A link under another relation name, which the lookups must ignore.
        store.addRelation("Other-Relation", master, german + 1);

        List<String> codes = new ArrayList<>();
        // The master comes first, then each child in the order its relation was added, each paired
        // with its own locale.
        for (IInfoObject obj : LanguageUtils.getLanguageCodes(master, store))
            codes.add(obj.getID() + ":" + LanguageUtils.getLanguageCode(obj));
        assertEquals(List.of(master + ":en_US", french + ":fr_FR", german + ":de_DE"), codes);
        // Without a store the list of codes is null.
        assertNull(LanguageUtils.getLanguageCodes(master, null));

        assertEquals(french, LanguageUtils.getLocalizedObjectID(master, store, Locale.FRANCE));
        assertEquals(german, LanguageUtils.getLocalizedObjectID(master, store, Locale.GERMANY));
        // No child matches Italian, so the master's own ID comes back.
        assertEquals(master, LanguageUtils.getLocalizedObjectID(master, store, Locale.ITALY));

        assertEquals(master + ", " + french + ", " + german, LanguageUtils.getLocalizedObjectsIDStringList(master, store));
        // The IDs are joined with ", ", master first; without a store the result is "".
        assertEquals("", LanguageUtils.getLocalizedObjectsIDStringList(master, null));
    }

    @Test
    void namesLanguagesFromTheBundle() {
        assertEquals("French", LanguageUtils.getLanguageDescription("fr_FR", Locale.US));
        // A hyphen is accepted, and English of any region is named "English".
        assertEquals("English", LanguageUtils.getLanguageDescription("EN-GB", Locale.US));
        assertEquals("Chinese (Simplified)", LanguageUtils.getLanguageDescription("zh-CN", Locale.US));
        assertEquals("Chinese (Traditional)", LanguageUtils.getLanguageDescription("zh_TW", Locale.US));
        // Chinese is split by region: zh-CN is Simplified, zh_TW is Traditional, and other regions
        // such as zh_HK get plain "Chinese".
        assertEquals("Chinese", LanguageUtils.getLanguageDescription("zh_HK", Locale.US));
        // The French display locale still yields the English name here.
        assertEquals("Dutch", LanguageUtils.getLanguageDescription("nl", Locale.FRANCE));
        // A code with no name in the bundle comes back unchanged, as does a one-letter code.
        assertEquals("sv_SE", LanguageUtils.getLanguageDescription("sv_SE", Locale.US));
        assertEquals("e", LanguageUtils.getLanguageDescription("e", Locale.US));
    }
}
