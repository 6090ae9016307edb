/*
 * Reuses the Settings screen unchanged under another class name.
 */
package com.fenvarix.salonessence;

public class Messages extends Settings {
}
