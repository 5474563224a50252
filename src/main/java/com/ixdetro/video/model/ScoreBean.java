/*
 * Credit balance bean: readJson takes credits and cretext, leaving 0 and an empty string when
 * those keys are missing. Its meta info is built on the first getMetaInfo call and reused
 * afterwards, with the shared VIDEO type and module "score".
 */
package com.ixdetro.video.model;

import com.ixdetro.video.config.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreBean extends ItemBean {

	private static final long serialVersionUID = 5286347124696928912L;

	public int credits;
	
	public String cretext;

	@Override
	public void readJson(JSONObject object) throws JSONException {
		credits = object.optInt("credits");
		cretext = object.optString("cretext");
	}

	private static ItemMetaInfo<ScoreBean> sMetaInfo;
	
	@Override
	public ItemMetaInfo<ScoreBean> metaInfo() {
		return getMetaInfo();
	}

	public static ItemMetaInfo<ScoreBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<ScoreBean>(ScoreBean.class,Const.MetaType.VIDEO,"score","score",0,0,1,0,0){
			};
		}
		return sMetaInfo;
	}
}
