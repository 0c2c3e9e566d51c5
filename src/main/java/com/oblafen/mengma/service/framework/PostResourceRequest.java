/*
 * Turns a PostRequest into a multipart body: each map entry becomes a text part, then the subclass
 * appends its own stream parts.
 */
package com.oblafen.mengma.service.framework;

import java.util.Iterator;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public abstract class PostResourceRequest {
	
	protected PostResourceRequest(){}
	
	/**
	 * Parts follow the HashMap's iteration order, which is unspecified, and sign is sent as an
	 * ordinary part; stream parts always come after the text parts.
	 */
	public MultipartTypedOutput attach(PostRequest postRequest) {
		MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();  
        Iterator<String> keysIterator = postRequest.keySet().iterator();  
        while (keysIterator.hasNext()) {  
            String key = keysIterator.next();  
            String value = postRequest.get(key); 
            multipartTypedOutput.addPart(key, new TypedString(value));  
        } 
        
        addStreamToMultiValueMap(multipartTypedOutput);
        
        return multipartTypedOutput;
	} 
	
	public abstract void addStreamToMultiValueMap(MultipartTypedOutput multipartTypedOutput);

}
