/*
 * Holds every value collected during signup as mutable fields: seventeen strings and three
 * integers. The private constructor copies the seventeen string arguments and sets sex, minAge and
 * maxAge to 0. The public no-argument constructor delegates to it with an empty string for each
 * string. Equality, hashing and the text form each cover all twenty fields, so two instances match
 * only when every field matches.
 */
package com.solrezo.lgapp.module.signup.activity.signup.model

import com.solrezo.lgapp.network.BaseResponse

class SignupData : BaseResponse {
    var username: String
    var email: String
    var password: String
    /**
     * Integer fields start at 0 here and are set to 0 again in the private constructor, so a new
     * instance holds 0 until a caller assigns a value.
     */
    var sex: Int = 0
    var birthYear: String
    var birthMonth: String
    var birthDay: String
    var profilePhotoPath: String
    var sexOrientation: String
    var lookFor: String
    var minAge: Int = 0
    var maxAge: Int = 0
    var countryId: String
    var countryName: String
    var cityId: String
    var cityName: String
    var language: String
    var facebookId: String
    var facebookEmail: String
    var facebookName: String

    /**
     * Private, so outside code builds instances only through the no-argument constructor and then
     * assigns fields. Parameter order follows property order, except that sex, minAge and maxAge
     * are left out.
     */
    private constructor(
        username: String,
        email: String,
        password: String,
        birthYear: String,
        birthMonth: String,
        birthDay: String,
        profilePhotoPath: String,
        sexOrientation: String,
        lookFor: String,
        countryId: String,
        countryName: String,
        cityId: String,
        cityName: String,
        language: String,
        facebookId: String,
        facebookEmail: String,
        facebookName: String
    ) : super() {
        this.username = username
        this.email = email
        this.password = password
        sex = 0
        this.birthYear = birthYear
        this.birthMonth = birthMonth
        this.birthDay = birthDay
        this.profilePhotoPath = profilePhotoPath
        this.sexOrientation = sexOrientation
        this.lookFor = lookFor
        minAge = 0
        maxAge = 0
        this.countryId = countryId
        this.countryName = countryName
        this.cityId = cityId
        this.cityName = cityName
        this.language = language
        this.facebookId = facebookId
        this.facebookEmail = facebookEmail
        this.facebookName = facebookName
    }

    /**
     * Passes an empty string for each of the seventeen string parameters, giving an instance whose
     * strings are all empty and whose integers are 0.
     */
    constructor() : this("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")

    /**
     * Compares field by field in declaration order and returns false at the first difference. The
     * identity check returns early for the same object, and the type check rejects null and
     * non-SignupData values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SignupData) return false

        if (username != other.username) return false
        if (email != other.email) return false
        if (password != other.password) return false
        if (sex != other.sex) return false
        if (birthYear != other.birthYear) return false
        if (birthMonth != other.birthMonth) return false
        if (birthDay != other.birthDay) return false
        if (profilePhotoPath != other.profilePhotoPath) return false
        if (sexOrientation != other.sexOrientation) return false
        if (lookFor != other.lookFor) return false
        if (minAge != other.minAge) return false
        if (maxAge != other.maxAge) return false
        if (countryId != other.countryId) return false
        if (countryName != other.countryName) return false
        if (cityId != other.cityId) return false
        if (cityName != other.cityName) return false
        if (language != other.language) return false
        if (facebookId != other.facebookId) return false
        if (facebookEmail != other.facebookEmail) return false
        if (facebookName != other.facebookName) return false
        return true
    }

    /**
     * Folds the same twenty fields that equals compares, multiplying the running value by 31
     * before adding each field, so objects that are equal under equals get equal hashes. Integer
     * fields are added directly: with a running value of 3 and sex of 2, the step gives 31 * 3 + 2
     * = 95. The arithmetic wraps silently on Int overflow.
     */
    override fun hashCode(): Int {
        var result = username.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + sex
        result = 31 * result + birthYear.hashCode()
        result = 31 * result + birthMonth.hashCode()
        result = 31 * result + birthDay.hashCode()
        result = 31 * result + profilePhotoPath.hashCode()
        result = 31 * result + sexOrientation.hashCode()
        result = 31 * result + lookFor.hashCode()
        result = 31 * result + minAge
        result = 31 * result + maxAge
        result = 31 * result + countryId.hashCode()
        result = 31 * result + countryName.hashCode()
        result = 31 * result + cityId.hashCode()
        result = 31 * result + cityName.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + facebookId.hashCode()
        result = 31 * result + facebookEmail.hashCode()
        result = 31 * result + facebookName.hashCode()
        return result
    }

    /**
     * Lists every field by name in declaration order, password included.
     */
    override fun toString(): String {
        return "SignupData(username=$username, email=$email, password=$password, sex=$sex, birthYear=$birthYear, birthMonth=$birthMonth, birthDay=$birthDay, profilePhotoPath=$profilePhotoPath, sexOrientation=$sexOrientation, lookFor=$lookFor, minAge=$minAge, maxAge=$maxAge, countryId=$countryId, countryName=$countryName, cityId=$cityId, cityName=$cityName, language=$language, facebookId=$facebookId, facebookEmail=$facebookEmail, facebookName=$facebookName)"
    }
}
