/*
 * Declares an empty class, with no fields or methods of its own.
 */
package com.fenvarix.salonessence.reviews;

public class ReviewObj {
}
