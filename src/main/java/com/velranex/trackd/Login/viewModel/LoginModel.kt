/*
 * ViewModel that forwards login and settings requests to the repository objects and returns their
 * LiveData unchanged; each call starts a new request with a new LiveData to observe.
 */
package com.velranex.trackd.Login.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.velranex.trackd.Login.model.LoginResponse
import com.velranex.trackd.Login.model.SettingsResponse
import com.velranex.trackd.Login.repository.LoginRepository
import com.velranex.trackd.Login.repository.SettingsRepository

class LoginModel : ViewModel() {
    fun Login(jsonObject:String): LiveData<LoginResponse> {
        return LoginRepository.Login(jsonObject)
    }

    fun CallSettings(apikey:String):LiveData<SettingsResponse> {
        return SettingsRepository.CallSettings(apikey)
    }
}
