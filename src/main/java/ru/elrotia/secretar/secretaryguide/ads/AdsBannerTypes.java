/*
 * Screens that can show a banner; each value maps to its own ad unit.
 */
package ru.elrotia.secretar.secretaryguide.ads;

public enum AdsBannerTypes {
    CATALOG,
    CONTACT_LOOK,
    GROUP_LOOK,
    EVENTS,
    FAVOURITES,
    CALLLOG,
    DUPLICATES
}
