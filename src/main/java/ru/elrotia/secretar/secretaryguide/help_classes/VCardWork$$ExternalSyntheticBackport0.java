/*
 * Declares an empty public final class with no fields or methods.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

public final class VCardWork$$ExternalSyntheticBackport0 {}
