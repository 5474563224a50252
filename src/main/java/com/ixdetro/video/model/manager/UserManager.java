/*
 * Holds the logged-in user's bean in one instance and exposes it through static synchronized
 * accessors that lock the UserManager class. A user counts as logged in exactly when a bean is
 * stored. While no bean is stored, the string getters return an empty string and the score getter
 * returns 0, so callers need no null check on the bean.
 */
package com.ixdetro.video.model.manager;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.model.ScoreBean;
import com.ixdetro.video.model.UserBean;

public class UserManager {

  /**
   * Null until setBean stores a bean; storing null makes isUserLogin false again.
   */
  private UserBean mUserBean;
  public static class UserManagerHolder {
    public static final UserManager sInstance = new UserManager();
  }

  private static UserManager getInstance() {
    return UserManagerHolder.sInstance;
  }

  public static synchronized void setBean(UserBean user) {
    getInstance().setUserBean(user);
  }

  /**
   * Ignored, with a log line, when no user bean is stored yet, so a score that arrives before
   * login is not kept.
   */
  public static synchronized void setUserScoreBean(ScoreBean score) {
    getInstance().setScoreBean(score);
  }

  public static synchronized UserBean getBean() {
    return getInstance().getUserBean();
  }

  public static synchronized String getUserId() {
    return getInstance().getUid();
  }

  public static synchronized int getUserScore() {
    return getInstance().getCredits();
  }

  public static synchronized String getNickName() {
    return getInstance().getName();
  };

  public static synchronized String getUserNumber() {
    return getInstance().getNumber();
  }

  public static synchronized boolean isUserLogin() {
    return getInstance().isLogin();
  } 

  public static synchronized String getAvatarUrl() {
    return getInstance().getAvatar();
  }

  public static synchronized String getRediUrl(){
    // Returns an empty string when there is no bean; otherwise the stored bean's rediurl as it is,
    // which may be null.
    return getInstance().getUserBean() == null ? "" : getInstance().getUserBean().rediurl;
  }
  
  public void setUserBean(UserBean mUserBean) {
    this.mUserBean = mUserBean;
  }

  private static final String tag = UserManager.class.getSimpleName();
  
  public void setScoreBean(ScoreBean score){
    if (mUserBean == null) {
      LogUtil.i(tag, "setScoreBean bean is null");
      return;
    }
    mUserBean.scoreBean = score;
  }
  
  public UserBean getUserBean() {
    return mUserBean;
  }

  public boolean isLogin() {
    return mUserBean != null;
  }

  public String getUid() {
    return mUserBean == null ? "" : mUserBean.id;
  }

  public String getAvatar() {
    return mUserBean == null ? "" : mUserBean.avatar;
  }

  public int getCredits() {
    // Returns 0 both when there is no bean and when the bean has no score bean.
    return (mUserBean == null || mUserBean.scoreBean == null) ? 0 : mUserBean.scoreBean.credits;
  }

  public String getName() {
    return mUserBean == null ? "" : mUserBean.nickname;
  }

  public String getNumber() {
    return mUserBean == null ? "" : mUserBean.userNum;
  }
}
