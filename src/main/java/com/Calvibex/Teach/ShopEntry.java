/*
 * Wraps the points-shop item list in one object that has a single list field.
 */
package com.Calvibex.Teach;

import java.util.List;

/**
 * 积分商城的商品列表（本地缓存用）
 */
public class ShopEntry {

	private List<Shop> shop;

	public List<Shop> getShop() {
		return shop;
	}

	public void setShop(List<Shop> shop) {
		this.shop = shop;
	}
}
