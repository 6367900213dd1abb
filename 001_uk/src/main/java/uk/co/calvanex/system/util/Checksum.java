/*
 * Exposes the util package Checksum in this package, adding no members.
 */
package uk.co.calvanex.system.util;

public class Checksum extends uk.co.calvanex.util.Checksum {}
