/*
 * Runs Google sign-in through the Credential Manager. On success, the Google account id is passed
 * to tryToLogin as the username, with a password from generateComplexPassword and direct signup
 * enabled. The progress bar is hidden on success, on cancellation and on other
 * GetCredentialException failures. Those failures end the function normally and do not propagate.
 */
package com.braratec.secure.vpn.ui.main

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import unnamed.generateComplexPassword

suspend fun MainViewModel.googleSignUp(
    credentialManager: CredentialManager,
    context: Context,
    request: GetCredentialRequest
) {
    try {
        // Suspends until the user picks a credential or the request fails. Failures arrive as
        // GetCredentialException subclasses.
        val result = credentialManager.getCredential(
            context,
            request
        )
        hideProgressBar()
        val credential = result.credential

        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
        com.braratec.secure.vpn.data.util.Log.i(TAG, "googleIdToken received")

        val phoneNumber = googleIdTokenCredential.phoneNumber
        com.braratec.secure.vpn.data.util.Log.i(TAG, "phoneNumber: $phoneNumber")

        val id = googleIdTokenCredential.id
        com.braratec.secure.vpn.data.util.Log.i(TAG, "id: $id")

        val displayName = googleIdTokenCredential.displayName
        com.braratec.secure.vpn.data.util.Log.i(TAG, "displayName: $displayName")

        val data = googleIdTokenCredential.data
        // Logs only the size of the bundle, not its contents.
        com.braratec.secure.vpn.data.util.Log.i(TAG, "data: ${data.size}")

        // The Google id is passed as the username, with a generated password, marked as a Google
        // request that may create the account directly.
        tryToLogin(
            username = id,
            password = 16.generateComplexPassword(),
            doDirectSignup = true,
            isGoogleRequest = true
        )
    } catch (e: GetCredentialCancellationException) {
        // This handler must stay ahead of the GetCredentialException one, since cancellation is a
        // subclass of it.
        hideProgressBar()
        com.braratec.secure.vpn.data.util.Log.i(
            TAG,
            "Google sign-in cancelled: type=${e.type} msg=${e.errorMessage}"
        )
    } catch (e: GetCredentialException) {
        hideProgressBar()
        e.printStackTrace()
    }
}
