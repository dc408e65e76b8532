/*
 * Binds each repository interface to its concrete class, so consumers can inject the interface.
 * Hilt must be able to build every concrete class itself, because @Binds supplies no construction
 * code. @Singleton shares one instance of each across the app.
 */
package com.braratec.secure.vpn.data.di

import com.braratec.secure.vpn.data.repo.app_status.AppStatus
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.INetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.network_monitoring.NetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.repo.notification.NotificationRepository
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.repo.vpn.TheVpnStatus

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface RepositoryModule {
    /**
     * KloxVpnApp's injected INetworkMonitoringRepository resolves to NetworkMonitoringRepository
     * through this binding.
     */
    @Binds
    @Singleton
    fun provideNetworkMonitoringRepository(repository: NetworkMonitoringRepository): INetworkMonitoringRepository

    @Binds
    @Singleton
    fun provideApplicationCurrentRepository(repository: AppStatus): IAppStatus

    @Binds
    @Singleton
    fun provideVpnStatusRepository(repository: TheVpnStatus): ITheVpnStatus

    /**
     * This binding supplies the notification repository that KloxVpnApp initializes at startup.
     */
    @Binds
    @Singleton
    fun provideNotificationRepository(repository: NotificationRepository): INotificationRepository
}
