package com.braratec.secure.vpn

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Stand-in for the system's credential service with Google's sign-in provider (the framework
 * CredentialManager that androidx.credentials calls on API 35), which Robolectric doesn't run: its
 * binder answers nothing. Like the account chooser, it holds the app's request until the user picks
 * an account, answered with a Google ID token credential for it, or dismisses the chooser, answered
 * with a cancellation; [AppDriver.answerGoogleSignIn] plays the user. Only Google's sign-in, the one
 * kind the app asks for, is offered. Registered for every run in robolectric.properties.
 */
@Implements(CredentialManager::class)
class ShadowCredentialManager {

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        chooser = { email ->
            executor.execute {
                if (email == null) {
                    callback.onError(GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "The account chooser was dismissed."))
                } else {
                    val name = email.substringBefore('@')
                    // An unsigned token naming the account: nothing here checks Google's signature.
                    val idToken = listOf("""{"alg":"none"}""", """{"email":"$email","name":"$name"}""")
                        .joinToString(".", postfix = ".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
                    val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(idToken).setDisplayName(name).build()
                    callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data)))
                }
            }
        }
    }

    companion object {
        /** The open account chooser: answers with the picked account's e-mail, or null for a dismissal. */
        var chooser: ((String?) -> Unit)? = null

        @JvmStatic
        @Resetter
        fun reset() {
            chooser = null
        }
    }
}
