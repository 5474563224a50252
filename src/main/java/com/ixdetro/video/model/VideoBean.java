/*
 * Video item bean together with the list and feed views that show it. readJson maps server keys to
 * fields. The lazily built meta info inflates video_item or video_item_feeds, sizes the player,
 * and returns a holder that stops the player and rebinds player, menu and description to each new
 * bean. showVids is shared by every holder.
 */
package com.ixdetro.video.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.config.Const;
import com.ixdetro.video.util.VideoViewUtil;
import com.ixdetro.video.view.video.VideoDescView;
import com.ixdetro.video.view.video.VideoOpMenu;
import com.ixdetro.video.view.video.VideoPlayerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video item. Its meta info is the one ItemMetaInfo.from(Const.MetaType.VIDEO) returns.
 */
public class VideoBean extends ItemBean {
	private static final long serialVersionUID = 2551287081932286734L;

	private static final String tag = VideoBean.class.getSimpleName();

	/**
	 * Every holder appends to this static list, and the same id can be added again whenever a view
	 * is rebound at a different position.
	 */
	public static ArrayList<String> showVids = new ArrayList<String>();

	public String videoURL;

	public String cover;

	public String ptype;
	public int play;
	public String duration;

	public int ncos;
	public int size;
	public long atime;// 添加时间

	public String name;
	public String desc;
	public String author;
	public int replay;
	public int share;
	public int favor;
	public int rank;

	public int comment;
	public String originUrl;
	public String originName;

	public boolean isFav;

	public int visible;
	
	@Override
	public ItemMetaInfo<VideoBean> metaInfo() {
		return getMetaInfo();
	}

	@Override
	public void readJson(JSONObject object) throws JSONException {
		// getString throws when id is missing, which aborts ItemBean.fromJson and, during list
		// parsing, the rest of the array.
		id = object.getString("id");
		cover = object.optString("cover");
		name = object.optString("name");
		videoURL = object.optString("url");
		desc = object.optString("desc");
		// The comment count comes from the "ncos" key.
		comment = object.optInt("ncos");
		favor = object.optInt("favor");
		originUrl = object.optString("purl");
		originName = object.optString("pname");
		share = object.optInt("share");
		play = object.optInt("play");
		isFav = object.optBoolean("isfavor");
		// A missing "during" gives NaN, which casts to 0 and yields "00:00". For example, 125.7 s
		// gives m = 2 and s = 5, so "02:05", and 6000 s gives "100:00".
		double during = object.optDouble("during");
		int m = (int) (during / 60);
		int s = (int) (during % 60);
		duration = String.format("%02d:%02d", m, s);
		atime = object.optLong("atime");
	}

	private static ItemMetaInfo<VideoBean> sMetaInfo;

	public static ItemMetaInfo<VideoBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<VideoBean>(VideoBean.class,Const.MetaType.VIDEO,
					"video", "video", R.string.video, R.layout.video_item, 1, 0,
					0) {
				public View createFeedsItemView(LayoutInflater inflater,
						int position, VideoBean bean) {
					View view = inflater.inflate(R.layout.video_item_feeds,
							null);
					view.setTag("feeds");
					VideoViewUtil.setVideoPlayerViewSize(view);
					VideoPlayerView videoPlayerView = (VideoPlayerView) view
							.findViewById(R.id.video_player_view);
					videoPlayerView.showMore(true);
					VideoDescView videoDescView = (VideoDescView) view
							.findViewById(R.id.video_desc_view);
					videoDescView.hideDesc();
					videoDescView.hideTime();
					VideoOpMenu videoOpMenu = (VideoOpMenu) view
							.findViewById(R.id.video_op_menu);
					videoOpMenu.clearCommentViewBG();
					LogUtil.i(VideoBean.tag, "gettag = " + view.getTag());
					return view;
				}

				public View createItemView(LayoutInflater inflater,
						int position, VideoBean bean) {
					// The base inflation of video_item. The "list" tag, like "feeds" in the feed
					// view, is later copied to the children by the holder.
					View view = super.createItemView(inflater, position, bean);
					VideoViewUtil.setVideoPlayerViewSize(view);
					VideoOpMenu videoOpMenu = (VideoOpMenu) view
							.findViewById(R.id.video_op_menu);
					videoOpMenu.clearCommentViewBG();
					view.setTag("list");
					LogUtil.i(VideoBean.tag, "gettag = " + view.getTag());
					return view;
				}

				public ItemViewHolder<VideoBean> createItemViewHolder(
						View view, int position, VideoBean bean) {
					final VideoPlayerView playerView = (VideoPlayerView) view
							.findViewById(R.id.video_player_view);
					// Each child gets the root's plain tag ("feeds" or "list") when the holder is
					// created, before any updateView call.
					playerView.setTag(view.getTag());
					final VideoDescView descView = (VideoDescView) view
							.findViewById(R.id.video_desc_view);
					descView.setTag(view.getTag());
					final VideoOpMenu videoOpMenu = (VideoOpMenu) view
							.findViewById(R.id.video_op_menu);
					videoOpMenu.setTag(view.getTag());
					return new ItemViewHolder<VideoBean>() {
						@Override
						public void updateView(Context ctx, int position,
											   VideoBean bean) {
							String pos = position + "";
							// The keyed tag remembers the last bound position. For example, a
							// first bind at 3 finds no tag, adds the id and stores "3"; rebinding
							// at 3 adds nothing; reuse at 7 adds the new bean's id.
							String tag = (String) view
									.getTag(R.id.video_player_view);
							if (tag == null || !tag.equalsIgnoreCase(pos)) {
								showVids.add(bean.id);
							}
							view.setTag(R.id.video_player_view, pos);

							// Stopping first ends whatever the reused player was playing before it
							// loads the new bean.
							playerView.stop();
							playerView.updateView(bean);
							videoOpMenu.update(bean);
							descView.update(bean);
						}
					};
				}
			};
		}
		return sMetaInfo;
	}

}
