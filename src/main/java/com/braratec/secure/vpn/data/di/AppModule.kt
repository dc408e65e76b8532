/*
 * Provides app-wide singletons for the data store and the two VPN service connections. Each comes
 * from its class's own getInstance method. @Singleton keeps one provided instance per application
 * component. @ApplicationContext means the application context, not an activity's, is handed to
 * each getInstance call.
 */
package com.braratec.secure.vpn.data.di

import android.content.Context

import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideDatastore(@ApplicationContext context: Context): AppDataStore {
        return AppDataStore.getInstance(context)
    }

    @Provides
    @Singleton
    fun provideOpenVpnServiceConnection(@ApplicationContext context: Context): OpenVpnServiceConnection {
        return OpenVpnServiceConnection.getInstance(context)
    }

    @Provides
    @Singleton
    fun provideOtherVpnServiceConnection(@ApplicationContext context: Context): OtherVpnServiceConnection {
        return OtherVpnServiceConnection.getInstance(context)
    }
}
