// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.infostore;

import java.util.Set;

/** An object that categories can hold: live Sets of category IDs, saved at commit. */
public interface ICategoryContent {
    Set getCorporateCategories();

    Set getPersonalCategories();
}
