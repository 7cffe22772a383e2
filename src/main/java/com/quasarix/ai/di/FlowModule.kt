/*
 * Hilt gives each activity a Google sign-in client.
 */
package com.quasarix.ai.di

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

/**
 * Installed in ActivityComponent, where the Activity that GoogleSignIn.getClient needs can be
 * injected, so each activity gets its own client built from DEFAULT_SIGN_IN plus the email
 * request.
 */
@Module
@InstallIn(ActivityComponent::class)
object FlowModule {

    /** Google sign-in asking for the account's email, which the avatar flows fill in. */
    @Provides
    fun provideGoogleSignInClient(activity: Activity): GoogleSignInClient =
        GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
}
