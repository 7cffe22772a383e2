/*
 * Builds the app-wide networking graph as singletons: one Gson, one Retrofit that converts with
 * it, and three API services that Retrofit creates. Every request passes through an OkHttp client
 * that adds the device id as a header.
 */
package com.quasarix.ai.di

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.api.attribution.AttributionApiService
import com.quasarix.ai.data.remote.api.onboarding.OnboardingApiService
import com.quasarix.ai.data.remote.model.response.dataStore.DataStoreData
import com.quasarix.ai.data.remote.model.response.dataStore.DataStoreDataDeserializer
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import of.PreferencesRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** The backend's base URL: the "backend.url" setting, else the app's default. */
    @Provides
    @Singleton
    fun provideRetrofit(app: Application, gson: Gson, preferencesRepository: PreferencesRepository): Retrofit {
        // The interceptor runs on each request, so deviceId() is read again on every call.
        // header() replaces any x-device-id the request already carried.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("x-device-id", preferencesRepository.deviceId()).build())
            }
            .build()
        // A system property, when set, wins over the string resource. Retrofit's baseUrl throws
        // when the chosen URL cannot be parsed or its path does not end in a slash.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("backend.url") ?: app.getString(R.string.backend_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * Retrofit's converter uses this same Gson, so a DataStoreData anywhere in a response body is
     * read by DataStoreDataDeserializer.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(DataStoreData::class.java, DataStoreDataDeserializer())
        .create()

    /**
     * Each service is a Retrofit proxy sharing the one client, base URL and converter.
     */
    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    @Provides
    @Singleton
    fun provideAttributionApiService(retrofit: Retrofit): AttributionApiService =
        retrofit.create(AttributionApiService::class.java)

    @Provides
    @Singleton
    fun provideOnboardingApiService(retrofit: Retrofit): OnboardingApiService =
        retrofit.create(OnboardingApiService::class.java)
}
