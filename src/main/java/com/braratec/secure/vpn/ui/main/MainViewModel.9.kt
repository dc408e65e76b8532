package com.braratec.secure.vpn.ui.main

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.FallbackProxyCdnEndpoints
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.util.DeviceIdUtils
import com.braratec.secure.vpn.ui.util.timer.TimerState
import com.braratec.secure.vpn.ui.util.timer.initTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel() : BaseViewModel(){
    lateinit var pingPath: String
    lateinit var randomID: String
    internal lateinit var dataStore: AppDataStore
    private var otpResendSecond: Int? = null
    private lateinit var theVpnStatus: ITheVpnStatus
    lateinit var otpTimer: StateFlow<TimerState>
        private set
    private var jobOtpTimer: Job? = null
    internal lateinit var _baseurlFixingStatus : MutableStateFlow<Int>


    fun doLogout(){
        with(viewModelScope) {
            launch {
                // The token is cleared before navigating, in the same coroutine, so the splash
                // screen never sees the old token.
                dataStore.clearAccessToken();
                get_navigateTo().emit("splash_screen_page");
            }
        }
    }

    suspend fun setDeviceID(context:Context) {
        DeviceIdUtils.getOrCreateDeviceId(context,dataStore);
    }

    fun checkIfBaseURLChangeRequired(_randomID: String){

        checkConnectivityAndRun(){
            updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXING_ON_PROCESS);
            // randomID and pingPath are set before the check is launched, so checkBaseUrlChange
            // already sees them.
            randomID = _randomID;
            // The nocache timestamp makes each ping URL unique, e.g. time 1000 and id "abc" give
            // "ping.php?nocache=1000&device_id=abc".
            pingPath ="ping.php?nocache="+System.currentTimeMillis()+"&device_id="+_randomID;
            viewModelScope.launch {
                checkBaseUrlChange(_randomID);
            }
        }
    }

    internal suspend fun makeRequestWithTimeout(currentBaseUrl: String ): String{
        // The blocking request runs on the IO dispatcher, off the caller's thread.
        return withContext(Dispatchers.IO) {
            requestWithTimeout(currentBaseUrl);
        };
    }

    internal fun searchForNewBaseUrl() {
        viewModelScope.launch {
            val endPoints = FallbackProxyCdnEndpoints.list();
            try {
                lookForValidEndPoint(endPoints);
                // Status 2 is emitted only when the endpoint search returns without throwing. Any
                // exception is logged and swallowed, leaving the status as it was.
                _baseurlFixingStatus.emit(2);
                updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXING_ON_PROCESS);
                Log.d(TAG, "SplashViewModel: -> We are On NextPhase")
            }catch (e: Exception) {
                Log.d(TAG, "SplashViewModel: Error occurred: ${e.message}");
            }
        }
    }

    private suspend fun lookForValidEndPoint(endpoints:List<String>) {
        // A fresh list per search, so no results carry over between calls.
        val updatedEndpoints = mutableListOf<String>();
        // coroutineScope returns only after every child started by checkEndpoints finishes, and a
        // failing child fails this call.
        coroutineScope {
            checkEndpoints(endpoints,updatedEndpoints);
        }
    }

    internal fun cancelAllRequests( requests: List<Request>) {
        for (request in requests) {
            request.tryCancel(true)
        }
    }



    /**
     * A call while the timer runs only stops it, so a restart takes a second call. The countdown
     * falls back to 10 seconds when otpResendSecond is null.
     */
    private fun startOtpTimer(){
        jobOtpTimer?.run {
            if (!this.isCompleted) {
                // A running timer is cancelled and forgotten
                jobOtpTimer?.cancel()
                jobOtpTimer = null
            }else{
                jobOtpTimer = viewModelScope.launch {
                    initTimer(otpResendSecond ?: 10){ eachTickSeconds ->
                        TimerState(eachTickSeconds, otpResendSecond?: 10)
                    }.onCompletion (otpTimerCompletion).collect(otpTimerCollector)
                }
            }
        } ?: run {
            jobOtpTimer = viewModelScope.launch {
                initTimer(otpResendSecond ?: 10){ eachTickSeconds ->
                    TimerState(eachTickSeconds, otpResendSecond?: 10)
                }.onCompletion (otpTimerCompletion).collect(otpTimerCollector)
            }
        }
    }

    fun showProgressBar(cancelable : Boolean = false){
        get_showProgressBar().value = true;
        setProgressBarCancelable(cancelable);
    }

    fun hideProgressBar(){
        get_showProgressBar().value = false;
        setProgressBarCancelable(false);
    }



    fun collectApplicationSettings(context:Context) {
        // Read the stored settings once and pass them to theVpnStatus
        viewModelScope.launch {
            theVpnStatus.updateApplicationSettings(dataStore.getAppSettings())
        }
    }


    fun makeAllNotificationRead(){
        viewModelScope.launch {
            dataStore.makeAllNotificationRead()
        }
    }

    fun updateFavouriteServerIDList(id:Int) {
        viewModelScope.launch {
             dataStore.updateFavouriteServerIdList(id);
             // The list is read back after the update, so the tab refresh shows the stored state.
             setFavouriteServerIDList(dataStore.getFavouriteServerIdList());
             updateServerListTab();
        }
    }

}
