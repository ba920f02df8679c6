/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.ip.tv;

public class FileOpenDialog {}
