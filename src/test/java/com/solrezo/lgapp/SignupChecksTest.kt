/*
 * Tests the sign-up logic without its screens. A presenter is wired to the real interactor and to
 * a recording view, and the loaders fetch countries and then the cities of one country.
 * Availability checks go to the backend and answer asynchronously, so the test waits for them.
 * Password and email validation answer at once and return false when a rule fails.
 */
package com.solrezo.lgapp

import backend.Backend
import com.solrezo.lgapp.core.location.Country
import com.solrezo.lgapp.core.location.CountryLoader
import com.solrezo.lgapp.core.location.Province
import com.solrezo.lgapp.core.location.ProvinceLoader
import com.solrezo.lgapp.module.signup.interactor.SignupInteractor
import com.solrezo.lgapp.module.signup.interactor.SignupInteractorImpl
import com.solrezo.lgapp.module.signup.presenter.SignupPresenterImpl
import com.solrezo.lgapp.module.signup.view.SignupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sign-up steps' logic as far as it stands without its screens (they wait for MainActivity). */
@RunWith(RobolectricTestRunner::class)
class SignupChecksTest {
    /**
     * Records each view callback under a fixed key, so a test can tell which callbacks ran and
     * with what value.
     */
    private class Shown : SignupView {
        val shown = HashMap<String, Any>()
        override fun showUsernameAvailability(available: Boolean) { shown["username free"] = available }
        override fun showEmailAvailability(available: Boolean) { shown["email free"] = available }
        override fun showUsernameError(error: String) { shown["username error"] = error }
        override fun showEmailError(error: String) { shown["email error"] = error }
        override fun showPasswordError(error: String) { shown["password error"] = error }
    }

    @Test
    fun credentialsStepChecksTheRulesAndAsksTheServerWhetherNameAndEmailAreFree() {
        Backend.start().store.createAccount("alice", "secret1", "alice@mail.example")
        val view = Shown()
        val presenter = SignupPresenterImpl<SignupView, SignupInteractor>(SignupInteractorImpl())
        // The view is attached before any check so the replies can reach it.
        presenter.attach(view)

        // "alice" already exists in the store while no account uses the second address, so the
        // replies are false and true.
        presenter.checkUsername("alice")
        presenter.checkEmail("bob@mail.example")
        waitFor { view.shown.containsKey("username free") && view.shown.containsKey("email free") }
        assertEquals(false, view.shown["username free"])
        assertEquals(true, view.shown["email free"])

        // "abc" breaks the six-character minimum and differs from "abd", so both messages are
        // joined with a newline in one error.
        assertFalse(presenter.validatePassword("abc", "abd"))
        assertEquals("Mínimo 6 caracteres\nLas contraseñas no coinciden", view.shown["password error"])
        // The confirmation lacks the last letter, so only the mismatch message is shown.
        assertFalse(presenter.validateEmail("bob@mail.example", "bob@mail.exampl"))
        assertEquals("El email no coincide", view.shown["email error"])
    }

    @Test
    fun countriesAndTheCitiesOfTheChosenOneComeFromTheServer() {
        Backend.start()
        // The loader is constructed before its listener is set, and the test still expects the
        // list to arrive afterwards.
        val countries = CountryLoader()
        var received: List<Country>? = null
        countries.countryListener = object : CountryLoader.OnCountryReceivedListener {
            override fun onCountriesReceived(countries: ArrayList<Country>) { received = countries }
        }
        waitFor { received != null }
        // first throws if no country named "España" is in the reply.
        val spain = received!!.first { it.name == "España" }

        val cities = ProvinceLoader(spain)
        var citiesReceived = false
        cities.listener = object : ProvinceLoader.OnProvincesReceivedListener {
            override fun onProvincesReceived(provinces: ArrayList<Province>) { citiesReceived = true }
        }
        waitFor { citiesReceived }
        // Names and ids are parallel lists in the same order, so index 0 pairs "Madrid" with id
        // "1".
        assertEquals(listOf("Madrid", "Barcelona", "Valencia", "Sevilla"), cities.provinceNames)
        assertEquals(listOf("1", "2", "3", "4"), cities.provinceIds)
    }
}
