/*
 * Enumeration type declared with no constants; its only possible value is null.
 */
package com.britebex.models;

public enum BritebexCVCVerification {
}
