// Stand-in for google-api-client-android's GoogleAccountCredential (Google sign-in), which can't
// be had here. The account is chosen through android's own account chooser (the chosen name comes
// back under AccountManager.KEY_ACCOUNT_NAME); any name set is taken as the selected account.
// As an HttpRequestInitializer for the real Gmail/Drive/Classroom builders it adds an
// Authorization header with a local placeholder token; no real token is fetched.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private static final String ACCOUNT_TYPE = "com.google";

    private String accountName;
    private Account selectedAccount;

    private GoogleAccountCredential() {
    }

    /** The scopes are not checked: the placeholder token serves every call. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    /** No token is fetched, so there is nothing to retry. */
    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        selectedAccount = accountName == null ? null : new Account(accountName, ACCOUNT_TYPE);
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(selectedAccount, null,
                new String[] {ACCOUNT_TYPE}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer local-placeholder-token");
    }
}
