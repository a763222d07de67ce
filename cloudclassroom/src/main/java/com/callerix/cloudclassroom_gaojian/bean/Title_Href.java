/*
 * Pairs a manifest resource identifier with its href, both plain strings stored and returned as
 * set, null until assigned.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A resource of imsmanifest.xml: identifier and href. */
public class Title_Href {
    private String identifier;
    private String href;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
