package com.fenvarix.salonessence.reviews;

/** A review of the salon; ReviewsList keeps a list of them (its rows are shown from BindData). */
public class ReviewObj {
}
