/*
 * Wraps one store's ID as a read-only string, exposed through getStore_id.
 */
package com.cc.bean;

/**
 * A store from the server's store list: its "store_id" (PromotionsFragment lists the names).
 */
public class RetailerStoreModel {

	private String store_id;

	public RetailerStoreModel(String store_id, String store_name) {
		this.store_id = store_id;
	}

	public String getStore_id() {
		return store_id;
	}
}
