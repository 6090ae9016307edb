/*
 * Stand-in for Google Play services' Google+ person (com.google.android.gms.plus.model.people.Person): the person of
 * the signed-in Google account.
 */
package com.google.android.gms.plus.model.people;

public class Person {
}
