/*
 * Declares three constants, VCF, QR and TEXT, with no fields or methods.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

public enum PickerFieldsActions {
    VCF,
    QR,
    TEXT
}
