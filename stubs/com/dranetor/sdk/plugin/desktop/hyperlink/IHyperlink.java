// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.plugin.desktop.hyperlink;

import com.dranetor.sdk.occa.infostore.IInfoObject;

/** A hyperlink; its URL is kept in SI_URL. */
public interface IHyperlink extends IInfoObject {
    void setHyperlink(String url);
}
