package com.solrezo.lgapp.core

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide module of the app, using the default configuration
 */
@GlideModule class LGAppGlideModule: AppGlideModule()
