package com.ixdetro.video.model;

import com.ixdetro.video.config.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class DuibaBean extends ItemBean {

	private static final long serialVersionUID = 5286347124696928912L;

	public String rediurl;//兑吧url

	@Override
	public void readJson(JSONObject object) throws JSONException {
		// The URL is read from the "login" key. A missing key gives an empty string, never null.
		rediurl = object.optString("login");
	}

	private static ItemMetaInfo<DuibaBean> sMetaInfo;
	
	@Override
	public ItemMetaInfo<DuibaBean> metaInfo() {
		return getMetaInfo();
	}

	public static ItemMetaInfo<DuibaBean> getMetaInfo() {
		if (sMetaInfo == null) {
			// Built once on first use. Type VIDEO is shared with the other beans, so
			// ItemMetaInfo.from(VIDEO) never returns this one.
			sMetaInfo = new ItemMetaInfo<DuibaBean>(DuibaBean.class,Const.MetaType.VIDEO,"duiba","duiba",0,0,1,0,0){
			};
		}
		return sMetaInfo;
	}
}
