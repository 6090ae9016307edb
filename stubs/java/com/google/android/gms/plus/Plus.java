/*
 * Stand-in for Google Play services' Google+ API (com.google.android.gms.plus.Plus): the signed-in person and their
 * account, read from the GoogleApiClient stand-in's connection (no account is built in).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person();
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.connectedAccount();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }
    }
}
