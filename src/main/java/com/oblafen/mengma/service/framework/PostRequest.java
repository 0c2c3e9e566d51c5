/*
 * Holds the form fields of a signed service call as a string map, with the common fields filled in
 * by the constructors and the call-specific ones supplied by subclasses.
 */
package com.oblafen.mengma.service.framework;

import com.oblafen.mengma.common.MyPref_;

import java.util.HashMap;

public abstract class PostRequest extends HashMap<String, String> {

	private String mServiceName;
	/**
	 * Fills the common fields, lets the subclass add its own through addToMap, then puts sign last
	 * so SignUtils.SignMap covers every other entry. addToMap runs inside this constructor, before
	 * subclass field initialisers. Without MyPref_, the map stays empty.
	 */
	public PostRequest(String serviceName) {
		MyPref_ myPref = ServiceUtils.getMyPref();
		if ( myPref != null ) {
			mServiceName = serviceName;
			put("connect_id",  myPref.connectId().get());
			put("service", mServiceName);
			put("timestamp", ServiceUtils.getTimestamp());  
			put("source", "app");  
			put("version", myPref.versionName().get()); 
			put("platform", "ANDROID"); 
			addToMap();
			put("sign", SignUtils.SignMap(this));
		}
	}
	
	/**
	 * Same steps, but the connect_id comes from the caller instead of from preferences.
	 */
	public PostRequest(String serviceName, String connectid) {
		MyPref_ myPref = ServiceUtils.getMyPref();
		if ( myPref != null ) {
			mServiceName = serviceName;
			put("connect_id", connectid);
			put("service", mServiceName);
			put("timestamp", ServiceUtils.getTimestamp());  
			put("source", "app");  
			put("version", myPref.versionName().get()); 
			put("platform", "ANDROID"); 
			addToMap();
			put("sign", SignUtils.SignMap(this));
		}
	}
	
	public abstract void addToMap();
}
