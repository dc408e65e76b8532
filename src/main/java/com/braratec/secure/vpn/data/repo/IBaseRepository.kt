/*
 * Empty marker type that the repository interfaces extend as a shared supertype.
 */
package com.braratec.secure.vpn.data.repo

interface IBaseRepository {
}
