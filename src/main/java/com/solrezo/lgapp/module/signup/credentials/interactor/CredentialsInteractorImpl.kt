/*
 * Concrete CredentialsInteractor; all of its behaviour is inherited from NetworkModel.
 */
package com.solrezo.lgapp.module.signup.credentials.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel

class CredentialsInteractorImpl : CredentialsInteractor, NetworkModel() {

}
