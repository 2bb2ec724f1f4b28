package ru.elrotia.secretar.secretaryguide.struct_classes;

/**
 * Hash algorithms for Helper.getHashFrom. getVal() is the name MessageDigest.getInstance expects.
 */
public enum HashAlgorithms {
    MD5("MD5"),
    SHA1("SHA-1"),
    SHA256("SHA-256"),
    SHA384("SHA-384"),
    SHA512("SHA-512");

    private final String _val;

    HashAlgorithms(String val) {
        this._val = val;
    }

    //Имя алгоритма для MessageDigest
    public String getVal() {
        return this._val;
    }
}
