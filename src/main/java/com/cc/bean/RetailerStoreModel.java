package com.cc.bean;

/**
 * A store from the server's store list ("store_id", "store_name").
 */
public class RetailerStoreModel {

	private String store_id;
	private String store_name;

	public RetailerStoreModel(String store_id, String store_name) {
		this.store_id = store_id;
		this.store_name = store_name;
	}

	public String getStore_id() {
		return store_id;
	}
}
