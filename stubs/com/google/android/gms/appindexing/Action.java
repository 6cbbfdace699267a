/*
 * Stand-in for Google's app-indexing class Action (com.google.android.gms.appindexing, not served
 * here): a plain value naming what the user views, with only the members the app calls.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    /** The schema.org type of an action that views a page. */
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String name;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }
}
