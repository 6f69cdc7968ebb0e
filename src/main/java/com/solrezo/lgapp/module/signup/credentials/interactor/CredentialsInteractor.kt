/*
 * Interactor type for the credentials package: a Model that declares no members of its own.
 */
package com.solrezo.lgapp.module.signup.credentials.interactor

import com.solrezo.lgapp.common.interactor.Model

interface CredentialsInteractor : Model
