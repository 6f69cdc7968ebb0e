package com.solrezo.lgapp

import backend.Account
import backend.Backend

/** Starts a fresh backend with [username] (password "secret1") and signs the app in as that account. */
fun signedIn(username: String): Pair<Backend, Account> {
    val backend = Backend.start()
    val account = backend.store.createAccount(username, "secret1", "$username@mail.example")
    // Signing in has to follow account creation, because the backend must already know the
    // account.
    signInAs(username, "secret1")
    return backend to account
}
