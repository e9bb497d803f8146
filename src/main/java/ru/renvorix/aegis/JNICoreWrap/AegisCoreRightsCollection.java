/*
 * Declares an empty public class with no fields or methods.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class AegisCoreRightsCollection {}
