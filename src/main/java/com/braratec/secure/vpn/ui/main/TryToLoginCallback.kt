/*
 * Holds a login attempt's parameters as a no-argument function. Invoking it passes all thirteen
 * values, in constructor order, to TryToLoginLambda.invokeSuspendLambda2.
 */
package com.braratec.secure.vpn.ui.main

class TryToLoginCallback(
    val phone: String,
    val password: String,
    val query: String,
    val navigateTo: Boolean?,
    val isForSignUp: Boolean,
    val model: MainViewModel,
    val action: String,
    val method: String,
    val code: Boolean?,
    val keyExchange: Boolean,
    val src: Function1<*, *>,
    val responseType: Boolean,
    val sessionToken: Boolean
) : Function0<Any?> {

    /**
     * Returns the callee's result as it comes back, with no change.
     */
    override fun invoke(): Any? {
        return TryToLoginLambda.invokeSuspendLambda2(
            phone, password, query, navigateTo, isForSignUp,
            model, action, method, code, keyExchange,
            src, responseType, sessionToken
        )
    }
}
