/*
 * User profile bean filled from JSON, with an embedded score.
 */
package com.ixdetro.video.model;

import com.ixdetro.video.config.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean extends ItemBean {

	private static final long serialVersionUID = 1239137124345336746L;

	/**
	 * This id hides ItemBean.id: readJson fills this field from "uid", so code that reads id
	 * through an ItemBean reference sees null.
	 */
	public String id;  //用户id
	public String rediurl;
	public String nickname;
    public long lastTime;  //上次时间
	public String userNum;
	public String avatar;
	public ScoreBean scoreBean;
	
	@Override
	public void readJson(JSONObject object) throws JSONException {
		 id =object.optString("uid");
		 rediurl = object.optString("rediurl");
		 nickname = object.optString("nickname");
		 userNum = object.optString("usernum");
		 avatar = object.optString("avatar");
		 // scoreBean is never left null: a nested "score" object is parsed through ScoreBean's
		 // meta info, and otherwise a blank ScoreBean with credits 0 and a null cretext is used.
		 if(object.optJSONObject("score")!=null){
			scoreBean = ScoreBean.getMetaInfo().getItemFromJson(object.optJSONObject("score")); 
		 }else{
			 scoreBean = new ScoreBean();
		 }
	}
	
	private static ItemMetaInfo<UserBean> sMetaInfo;

	@Override
	public ItemMetaInfo<UserBean> metaInfo() {
		return getMetaInfo();
	}

	public static ItemMetaInfo<UserBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<UserBean>(UserBean.class,Const.MetaType.VIDEO,"user","user",0,0,1,0,0){
				
			};
		}
		return sMetaInfo;
	}
}
