/*
 * Concrete FinishInteractor; all of its behaviour is inherited from NetworkModel.
 */
package com.solrezo.lgapp.module.signup.finish.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel

class FinishInteractorImpl : FinishInteractor, NetworkModel() {

}
