/*
 * Describes one bean type by its class, type code, JSON key and layouts, and turns server JSON
 * into beans of that type. The parsing methods take a JSON string or object, look up objName
 * (default "res") and then arrayName or itemName (default module), and pass each object to
 * ItemBean.fromJson. The view methods inflate itemResId and return null holders and listeners;
 * VideoBean's anonymous subclass overrides them. The home and feed variants delegate to these base
 * hooks, so one override covers them.
 */
package com.ixdetro.video.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.config.Const;
import com.ixdetro.video.view.common.PageWithTabFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMetaInfo<T extends ItemBean> implements Serializable {
	private static final long serialVersionUID = 6722265827061375983L;
	
	private static final String tag = ItemMetaInfo.class.getSimpleName();

	/**
	 * ItemBean.fromJson copies this into each parsed bean's resType.
	 */
	public int type;
	
	public Class<T> cls;
	
	public String name;
	
	/**
	 * The array or object key read when no explicit name is given; for example "video" makes
	 * getItemListFromJson(s) read s.res.video.
	 */
	public String module;
	
	public int nameResId;
	
	/**
	 * The layout that the default createItemView and createFeedsItemView inflate.
	 */
	public int itemResId;
	
	public int divide;
	
	public int columns;

	public float aspectRatio;
	
	public int padding;
	
	public int margin;

	/**
	 * Only MetaType.VIDEO is mapped, and it always resolves to the video descriptor, although other
	 * beans also use that type. Any other type gives null.
	 */
	public static ItemMetaInfo<? extends ItemBean> from(int type) {
		ItemMetaInfo<? extends ItemBean> metaInfo= null;
		switch (type) {
		case Const.MetaType.VIDEO:
			metaInfo = VideoBean.getMetaInfo();
			break;
		default:
			break;
		}
		return metaInfo;
	}

	/**
	 * margin always starts equal to padding, and divide always starts at 0.
	 */
	public ItemMetaInfo(Class<T> cls,int type, String name, String module, int nameResId,int itemResId, 
			int columns, float aspectRatio, int padding) {
		this.cls = cls;
		this.type = type;
		this.name = name;
		this.module = module;
		this.nameResId = nameResId;
		this.itemResId = itemResId;
		this.columns = columns;
		this.aspectRatio = aspectRatio;
		this.padding = padding;
		this.margin = padding;
		this.divide = 0;
	}

	public View createItemView(LayoutInflater inflater, int position, T bean) {
		// Inflated with no parent, so the root element's layout_ attributes are not applied here.
		return inflater.inflate(itemResId, null);
	}


	public List<PageWithTabFactory> getPageFactories(Context ctx) {return null;}

	public List<String> getPageFactoriesIndexNames(Context ctx) {return null;}

	public PageWithTabFactory createUserTabFactory(){return null;}

	public T getItemFromJson(JSONObject json) throws JSONException {
		return ItemBean.fromJson(cls, json);
	}

	public T getMetaItemFromJson(JSONObject json) throws JSONException {
		// source_type is only logged; both branches below parse the item the same way.
		String resTypeStr = json.optString("source_type");
		LogUtil.i(tag, "res type = "+ resTypeStr);
		T bean = null;
		if(TextUtils.isEmpty(resTypeStr)){
			bean = getItemFromJson(json);
		}else{
			bean = getItemFromJson(json);
		}
		return bean;
	}

	public ArrayList<T> getItemListFromJson(JSONObject json, String arrayName) {
		ArrayList<T> result = new ArrayList<T>();
		try {
			// A missing array gives an empty list, and non-object entries are skipped. Any
			// exception, such as a null json or a JSONException from one item, ends the loop and
			// returns the items parsed so far.
			JSONArray arrayJson = json.optJSONArray(arrayName);
			if(arrayJson != null) {
				int count = arrayJson.length();
				for (int i = 0; i < count; i++) {
					JSONObject itemJson = arrayJson.optJSONObject(i);
					if (itemJson != null) {
						result.add(getItemFromJson(itemJson));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Works like getItemListFromJson, except that each element goes through getMetaItemFromJson.
	 */
	public ArrayList<T> getMetaItemListFromJson(JSONObject json, String arrayName) {
		ArrayList<T> result = new ArrayList<T>();
		try {
			JSONArray arrayJson = json.optJSONArray(arrayName);
			if (arrayJson != null) {
				int count = arrayJson.length();
				for (int i = 0; i < count; i++) {
					JSONObject itemJson = arrayJson.optJSONObject(i);
					if (itemJson != null) {
						result.add(getMetaItemFromJson(itemJson));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public ArrayList<T> getItemListFromJson(String jsonString, String objName, String arrayName) {
		ArrayList<T> result = new ArrayList<T>();
		try {
			JSONObject json = new JSONObject(jsonString);
			// If objName is absent, json becomes null; the overload called next catches the
			// resulting NullPointerException and returns an empty list. Invalid JSON also gives an
			// empty list.
			json = json.optJSONObject(objName);
			result = getItemListFromJson(json, arrayName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public ArrayList<T> getMetaItemListFromJson(String jsonString, String objName, String arrayName) {
		ArrayList<T> result = new ArrayList<T>();
		try {
			JSONObject json = new JSONObject(jsonString);
			json = json.optJSONObject(objName);
			result = getMetaItemListFromJson(json, arrayName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when objName or itemName is absent or the string is not valid JSON.
	 */
	public T getItemFromJson(String jsonString, String objName, String itemName) {
		try {
			JSONObject json = new JSONObject(jsonString);
			json = json.optJSONObject(objName);
			json = json == null ? null : json.optJSONObject(itemName);
			if (json != null) {
				return getItemFromJson(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<T> getItemListFromJson(String jsonString, String objName) {
		// Reads the array named by module under objName.
		return getItemListFromJson(jsonString, objName, module);
	}
	
	public ArrayList<T> getItemListFromJson(String jsonString) {
		// The default envelope has the form {"res": {module: [...]}}.
		return getItemListFromJson(jsonString, "res", module);
	}

	public ArrayList<T> getMetaItemListFromJson(String jsonString) {
		return getMetaItemListFromJson(jsonString,"res", module);
	}
	
	public T getItemFromJson(String jsonString) {
		// Reads the single object at res.module.
		return getItemFromJson(jsonString, "res", module);
	}
	
	/**
	 * The base returns null, so callers get a holder only from subclasses that override this.
	 */
	public ItemViewHolder<T> createItemViewHolder(View view, int position, T bean) {
		return null;
	}
	
	public View createFeedsItemView(LayoutInflater inflater, int position, T bean) {
		return inflater.inflate(itemResId, null);
	}
	
	public void loadItemView(View view,int pos,T bean){}

	public View createMultiColumnFeedsItemView(LayoutInflater inflater, int position, T bean) {
		// The multi-column, album and ring feed variants all fall back to createFeedsItemView.
		return createFeedsItemView(inflater, position, bean);
	}

	public View createAlbumFeedsItemView(LayoutInflater inflater, int position, T bean) {
		return createFeedsItemView(inflater, position, bean);
	}

	public View createRingFeedsItemView(LayoutInflater inflater, int position, T bean) {
		return createFeedsItemView(inflater, position, bean);
	}

	public View createHomeItemView(LayoutInflater inflater, int position, T bean) {
		// The home variants reuse the list hooks, so overriding createItemView,
		// createItemViewHolder or createItemClickListener also changes the home items.
		return createItemView(inflater, position, bean);
	}
	
	public ItemViewHolder<T> createHomeItemViewHolder(View view, int position, T bean) {
		return createItemViewHolder(view, position, bean);
	}
	
	public View.OnClickListener createHomeItemClickListener(ArrayList<T> list) {
		return createItemClickListener(list);
	}
	
	public View.OnClickListener createItemClickListener(ArrayList<T> list) {
		return null;
	}

}
