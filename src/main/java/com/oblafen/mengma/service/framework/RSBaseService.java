/*
 * Runs RoboSpice requests through a Retrofit adapter with four worker threads, request logging
 * turned off, and the endpoint and JSON converter given by the overrides below.
 */
package com.oblafen.mengma.service.framework;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

public class RSBaseService extends RetrofitGsonSpiceService {

    private final static String BASE_URL = "https://api.backend.example";
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
        return new RestAdapter.Builder()
                .setEndpoint(getServerUrl())
                .setConverter(getConverter())
                .setLogLevel(RestAdapter.LogLevel.NONE);
	}
	
	@Override
    public int getThreadCount() {
        return 4;
    }

    @Override
    protected String getServerUrl() {
        // When the system property mengma.server is set, its value replaces the built-in endpoint.
        return System.getProperty("mengma.server", BASE_URL);
    }

    @Override
    protected Converter createConverter() {
        return new RSJsonConventer();
    }
}
