/*
 * Keeps server config and per-connection address history in a SnappyDB store behind one shared
 * instance. Config is stored as two records, a ConfigResponse and an AddressConfigResponse, each
 * keyed by its simple class name, and loadAllConfig joins them back into one AllConfigResponse.
 * Every read and write locks on DbService.class. When the store raises SnappydbException, the load
 * methods return a fresh object or an empty list.
 */
package com.oblafen.mengma.service.framework;

import com.oblafen.mengma.MyApplication;
import com.oblafen.mengma.host.models.AddressInfo;
import com.oblafen.mengma.service.models.AddressConfigResponse;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.models.ConfigResponse;
import com.oblafen.mengma.service.models.cfgData;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbService {
	private static DbService mInstance = null;
	private DB mSnappy = null;
	
	private DbService() {
		try {
			mSnappy = DBFactory.open(MyApplication.getInstance());
		} catch (SnappydbException e) {
			e.printStackTrace();
		} 
	}

    /**
     * Builds a new instance when none exists or when the last open failed and left mSnappy null,
     * so a later call retries the open.
     */
    public static synchronized DbService getInstance() {
        if (mInstance == null || mInstance.mSnappy == null) {
            mInstance = new DbService();
            return mInstance;
        } else {
            return mInstance;
        }
    }

	/**
	 * Splits one response in two: cloneOthers fills the ConfigResponse record and cloneRegins the
	 * AddressConfigResponse one. A null input stores nothing.
	 */
	public void saveConfigList(AllConfigResponse respAll) {
		if (respAll != null) {
			ConfigResponse resp = new ConfigResponse();
			AddressConfigResponse respAd = new AddressConfigResponse();
			resp.data = new cfgData();
			resp.data.cloneOthers( respAll.data );
			respAd.data = new cfgData();
			respAd.data.cloneRegins( respAll.data );
			
			synchronized(DbService.class) {
				try {
					mSnappy.put(resp.getClass().getSimpleName(), resp);
					mSnappy.put(respAd.getClass().getSimpleName(), respAd);
				} catch (SnappydbException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public ConfigResponse loadConfig() {
		ConfigResponse resp = new ConfigResponse();
		
		synchronized(DbService.class) {
			try {
				resp = mSnappy.getObject(resp.getClass().getSimpleName(), ConfigResponse.class);
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
			return resp;
		}
	}
	
	public AddressConfigResponse loadAddressConfig() {
		AddressConfigResponse resp = new AddressConfigResponse();
		
		synchronized(DbService.class) {
			try {
				resp = mSnappy.getObject(resp.getClass().getSimpleName(), AddressConfigResponse.class);
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
			return resp;
		}
	}
	

	/**
	 * On an exception the fresh instances are kept, so data may be null; regions are set on
	 * resp.data itself, and only when both parts have data.
	 */
	public AllConfigResponse loadAllConfig() {
		ConfigResponse resp = new ConfigResponse();
		AddressConfigResponse respAd  = new AddressConfigResponse();
		AllConfigResponse respAll  = new AllConfigResponse();
		
		synchronized(DbService.class) {
			try {
				resp = mSnappy.getObject(resp.getClass().getSimpleName(), ConfigResponse.class);
				respAd = mSnappy.getObject(respAd.getClass().getSimpleName(), AddressConfigResponse.class);
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
		}
		
		respAll.data = resp.data;
		if ( resp.data != null && respAd.data != null )
			respAll.data.regions = respAd.data.regions;
		
		return respAll;
	}
	
	/**
	 * Stored as an array under AddressInfo followed by connectId, so each connection has its own
	 * history and a new save replaces the old one.
	 */
	public void saveAddressHistory(List<AddressInfo> listAddress, String connectId) {
		if ( listAddress != null ) {
			AddressInfo[] arr = new AddressInfo[listAddress.size()];
			arr = listAddress.toArray(arr);
			synchronized(DbService.class) {
				try {
					mSnappy.put(AddressInfo.class.getSimpleName() + connectId, arr);
				} catch (SnappydbException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Returns a modifiable copy, which is empty when nothing is stored or the read fails.
	 */
	public List<AddressInfo> loadAddressHistory(String connectId) {
		List<AddressInfo> list = new ArrayList<>();
		synchronized(DbService.class) {
			try {
				AddressInfo[] resp = mSnappy.getObjectArray(AddressInfo.class.getSimpleName() + connectId, AddressInfo.class); 
				if ( resp != null ) {
					list = new ArrayList<>(Arrays.asList(resp));
				}
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
			
			return list;
		}
		
	}
	
	/**
	 * Closes the store when the instance is collected; until then the singleton field keeps it
	 * reachable.
	 */
	@Override
	protected void finalize() throws Throwable {
		synchronized(DbService.class) {
			if ( mSnappy != null )
				mSnappy.close();
		}
		
		super.finalize();
	}
}
