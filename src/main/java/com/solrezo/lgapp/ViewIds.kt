package com.solrezo.lgapp

/**
 * Resource ids and attribute sets that some screens name here rather than through R.
 */
object ViewIds {
    /**
     * Each value is the R id it names, so it can stand wherever that R id would.
     */
    object MainMenuIds {
        val etBirthDate = R.id.etBirthDate
        val spCountry = R.id.spCountry
        val spCity = R.id.spCity
        val spSexualOrientation = R.id.spSexualOrientation
        val spLookFor = R.id.spLookFor
        val ivProfilePhoto = R.id.ivProfilePhoto
        val btnNext = R.id.btnNext
        val ivFriend = R.id.ivFriend
        val ivLike = R.id.ivLike
        val tvFriendsCount = R.id.tvFriendsCount
        val tvLikesCount = R.id.tvLikesCount
    }

    object Styleable {
        /**
         * The same array object as R.styleable.AnimButton, for reading the button's styled
         * attributes.
         */
        val AnimButton: IntArray = R.styleable.AnimButton
    }
}
