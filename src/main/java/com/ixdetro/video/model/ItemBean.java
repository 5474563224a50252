/*
 * Base for JSON-backed beans: fromJson builds an instance by reflection, stamps resType from the
 * subclass's meta info, then lets the subclass fill its own fields.
 */
package com.ixdetro.video.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItemBean implements Serializable {

	private static final long serialVersionUID = -6057522285276344688L;

	public int resType;
	
	public String id;
	
	/**
	 * Needs a public no-argument constructor; reflection failures are printed and give null, while
	 * a JSONException from readJson reaches the caller.
	 */
	public static <T extends ItemBean> T fromJson(Class<T> cls, JSONObject object) throws JSONException {
		T result = null;
		try {
			result = cls.newInstance();
			ItemMetaInfo<T> metaInfo = result.metaInfo();
			if (metaInfo != null) {
				result.resType = metaInfo.type;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (result != null) {
			result.readJson(object);
		}
		return result;
	}
	
	public abstract void readJson(JSONObject object) throws JSONException;
	
	/**
	 * Subclasses override this; with the default null, resType stays 0.
	 */
	public <T extends ItemBean> ItemMetaInfo<T> metaInfo() {
		return null;
	}
	
}
