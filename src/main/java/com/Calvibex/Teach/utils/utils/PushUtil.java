/*
 * Pulls pending chat messages, notices, card notices and a dynamic-content count from a web
 * service, using asynchronous POSTs whose callbacks parse the reply, store rows through the passed
 * DbUtils and report outcomes to the caller's Handler as BackgroundServices codes. After storing,
 * the chat and notice pulls call jiaohu with the received ids so the server is told which items
 * arrived. The static mySynnum holds the synnum from the latest getNotices, getCardNotices or
 * getDynamic call, and jiaohu sends that value, so the order of these calls decides which synnum
 * an acknowledgement carries.
 */
package com.Calvibex.Teach.utils.utils;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.entrys.ChatCardKeng;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.services.BackgroundServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushUtil {
	/**
	 * Written by every pull except getSlms and read only by jiaohu; being static, it is shared by
	 * all callers.
	 */
	private static String mySynnum;
	private static final String GetSlms = "http://service.example/LBBService.asmx/GetSlms1013";
	private static final String UpdateSlms1013 = "http://service.example/LBBService.asmx/UpdateSlms1013";
	private static final String UpdateNotice1010 = "http://service.example/LBBService.asmx/UpdateNotice1028";
	private static final String GetNoticeByRid = "http://service.example/LBBService.asmx/GetNoticeByRid_Type";

	/** 获取暂时信息 */
	public static void getSlms(final String comid, final String rid,
			final Handler handler, final DbUtils db, final CalviBexApp app,
			String synnum) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("synnum", synnum);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetSlms, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Any transport failure is reported as OUTLAIN, with no retry.
						handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {

							String result = arg0.result;

							// The body wraps a JSON array in other text; taking from the first "["
							// through the last "]" keeps only the array, and a body with no "[" is
							// reported as PULLNOTHING.
							if (result.indexOf("[") != -1) {

								String json = result.substring(result
										.indexOf("["),
										result.lastIndexOf("]") + 1);

								Gson gson = new Gson();

								Type type = new TypeToken<List<ChatKeng>>() {
								}.getType();

								ArrayList<ChatKeng> keng = gson.fromJson(json,
										type);

								ArrayList<OutlineRecord> pulledChats = new ArrayList<OutlineRecord>();

								ArrayList<String> chatidList = new ArrayList<String>();

								// Each message is converted on its own; one that throws, for
								// example on a null type or bad Base64, is skipped, and its id is
								// not acknowledged because the id is only added after conversion
								// succeeds.
								for (ChatKeng chatK : keng) {

									if (chatK != null)
										try {
											OutlineRecord chat = new OutlineRecord();
											// The local id joins the current time in milliseconds
											// with the count already converted, so a time of 1000
											// with 3 earlier messages gives "10003".
											chat.set_id(System
													.currentTimeMillis() + "" + pulledChats.size());
											chat.setRId(chatK.getSendid());
											chat.setRName(chatK.getSendname());
											chat.setTime(System
													.currentTimeMillis());
											if (chatK.getType().equals("text"))
												chat.setType(0);
											String contentString = new String(
													Base64.decode(chatK
															.getScontent()
															.getBytes(), 0));
											// Voice records get type 2 and content prefixed by
											// their length in seconds, read by using the decoded
											// text as a media source; a 5-second clip at path p is
											// stored as "5p".
											if (chatK.getType().equals("record")) {
												chat.setType(2);
												int duration = getDuration(contentString);
												chat.setContent(duration + ""
														+ contentString);
											}
											if (chatK.getType().equals("image"))
												chat.setType(1);
											// Text (0) and image (1) keep the decoded content as
											// is; an unrecognised type gets no setType call here.
											if (!chatK.getType().equals("record"))
											chat.setContent(new String(
													Base64.decode(chatK
															.getScontent()
															.getBytes(), 0)));

											// Every pulled row gets sendOrRecieve 1 and flag 1 and
											// is tied to rid through uid.
											chat.setSendOrRecieve(1);
											chat.setFlag(1);
											chat.setUid(rid);
											chatidList.add(chatK.getId());

											pulledChats.add(chat);
										} catch (Exception e) {

										}
								}

								// A failed save is only logged; the ids are still acknowledged and
								// PULLSUCCESS is still sent.
								try {
									db.saveAll(pulledChats);
								} catch (DbException e) {

									e.printStackTrace();
								}

								// Type 1 routes the acknowledgement to the message update
								// endpoint, without comid.
								jiaohu(comid, chatidList, 1);

								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("chats",
										pulledChats);
								Message message = new Message();
								message.setData(bundle);
								message.what = BackgroundServices.PULLSUCCESS;
								// Receivers read the converted rows from the "chats" parcelable
								// list.
								handler.sendMessage(message);
							} else
								handler.sendEmptyMessage(BackgroundServices.PULLNOTHING);
						} catch (Exception e) {

						}
					}
				});
	}

	/** 获取公告信息 */
	public static void getNotices(final String comid, final String rid,
			final String classid, final Handler handler, final DbUtils db,
			CalviBexApp app, String synnum) {
		// Stored before the request so that the later jiaohu call sends this synnum.
		mySynnum = synnum;

		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		// Type "3" selects plain notices; getCardNotices asks the same endpoint for type "2".
		params.addBodyParameter("type", "3");
		params.addBodyParameter("synnum", synnum);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;

						if (result.indexOf("[") != -1) {
							try {
								// Every backslash in the array text is removed before parsing, so
								// escaped characters such as \" reach Gson unescaped.
								String json = result.substring(
										result.indexOf("["),
										result.lastIndexOf("]") + 1).replace(
										"\\", "");
								Gson gson = new Gson();
								Type type = new TypeToken<List<ChatKeng>>() {
								}.getType();
								ArrayList<ChatKeng> keng = gson.fromJson(json,
										type);

								ArrayList<String> idList = new ArrayList<String>();

								// Each notice is stored with readFlag 0 and uid rid, and its id is
								// collected for the acknowledgement.
								for (ChatKeng chatKeng : keng) {

									chatKeng.setReadFlag(0);
									chatKeng.setUid(rid);
									idList.add(chatKeng.getId());

								}
								// The acknowledgement and success message come after the save, so
								// a DbException skips both and reports PULLNOTICENOTHING; a parse
								// error is swallowed and sends no message at all.
								try {
									db.saveAll(keng);
									jiaohu(comid, idList, 2);

									Message message = new Message();
									Bundle bundle = new Bundle();
									// Receivers get only the ids, not the rows, under "sendID".
									bundle.putStringArrayList("sendID", idList);
									message.setData(bundle);
									message.what = BackgroundServices.PULLNOTICESUCCESS;
									handler.sendMessage(message);

								} catch (DbException e) {
									handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
									e.printStackTrace();
								}
							} catch (Exception e) {

							}

						} else {
							handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
						}
					}
				});
	}

	/**
	 * Same flow as getNotices, but for type "2" notices parsed as ChatCardKeng.
	 */
	public static void getCardNotices(final String comid, final String rid,
			final String classid, final Handler handler, final DbUtils db,
			CalviBexApp app, String synnum) {
		mySynnum = synnum;

		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", synnum);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;

						if (result.indexOf("[") != -1) {
							try {
								String json = result.substring(
										result.indexOf("["),
										result.lastIndexOf("]") + 1).replace(
										"\\", "");
								Gson gson = new Gson();
								Type type = new TypeToken<List<ChatCardKeng>>() {
								}.getType();
								ArrayList<ChatCardKeng> keng = gson.fromJson(json,
										type);

								ArrayList<String> idList = new ArrayList<String>();

								for (ChatCardKeng chatKeng : keng) {

									chatKeng.setReadFlag(0);
									chatKeng.setUid(rid);
									idList.add(chatKeng.getId());

								}
								try {

									// Only a non-empty batch is saved, but jiaohu and
									// PULLNOTICESUCCESS still run for an empty array, with an
									// empty id string.
									if(idList!=null&&idList.size()!=0){
										db.saveAll(keng);}

									jiaohu(comid, idList, 2);

									Message message = new Message();
									Bundle bundle = new Bundle();
									/* 保存收到信息的id用于接口调用 */
									bundle.putStringArrayList("sendID", idList);
									message.setData(bundle);
									message.what = BackgroundServices.PULLNOTICESUCCESS;
									handler.sendMessage(message);

								} catch (DbException e) {
									handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
									e.printStackTrace();
								}
							} catch (Exception e) {

							}

						} else {
							handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
						}
					}
				});
	}

	/**
	 * Polls a content count for rid, sent as tid; nothing is written to the database.
	 */
	public static void getDynamic(String rid, final Handler handler,
			String synnum) {
		mySynnum = synnum;

		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", rid);
		params.addBodyParameter("synnum", synnum);

		HttpUtils utils = new HttpUtils();
		String getDynamicUrl = "http://service.example/LBBService.asmx/GetTeacherAllContentCount";
		utils.send(HttpRequest.HttpMethod.POST, getDynamicUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {
							String result = arg0.result;

							// The count is the text after the second ">" up to the next "<", so
							// "<?xml?><int>7</int>" yields "7".
							String s1 = result.substring(result.indexOf(">",
									result.indexOf(">") + 1) + 1);

							String flag = s1.substring(0, s1.indexOf("<"));

							// A stored count of 0 means no baseline yet, so the first reply only
							// records it; later a rise from 5 to 8 sets newdynamicnum to 3 and
							// sends DYNAMICNUM, while a drop or no change sends nothing.
							if (CalviBexApp.dynamicnum != 0) {
								if (CalviBexApp.dynamicnum != Integer
										.parseInt(flag)
										&& Integer.parseInt(flag)
												- CalviBexApp.dynamicnum > 0) {

									CalviBexApp.newdynamicnum = Integer
											.parseInt(flag)
											- CalviBexApp.dynamicnum;
									handler.sendEmptyMessage(BackgroundServices.DYNAMICNUM);

								}
							}

							// An empty or non-numeric count either throws into the silent catch or
							// is skipped here, leaving dynamicnum unchanged.
							if (!flag.isEmpty())
								CalviBexApp.dynamicnum = Integer
										.parseInt(flag);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 接口调用
	 * 
	 * @param comid
	 * @param idList
	 * @param type
	 */
	public static void jiaohu(String comid, ArrayList<String> idList, int type) {
		// Ids are joined with commas and no trailing comma, so [a, b, c] becomes "a,b,c" and an
		// empty list sends an empty string.
		StringBuffer readID = new StringBuffer();
		for (int i = 0; i < idList.size(); i++) {
			if (i == idList.size() - 1)
				readID.append(idList.get(i));
			else
				readID.append(idList.get(i) + ",");

		}
		String url = "";
		RequestParams params = new RequestParams();

		// Type 1 acknowledges chat messages; any other type acknowledges notices and also sends
		// comid.
		if (type == 1) {
			url = UpdateSlms1013;
		} else {
			url = UpdateNotice1010;
			params.addBodyParameter("comid", comid);
		}

		params.addBodyParameter("id", readID.toString());
		// synnum comes from the static field, not from a parameter.
		params.addBodyParameter("synnum", mySynnum);

		HttpUtils utils = new HttpUtils();
		// The reply is ignored, so a failed acknowledgement is neither retried nor reported.
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

			}
		});
	}

	/**
	 * Returns a media source's length in whole seconds by preparing a MediaPlayer on it
	 * synchronously and then releasing it.
	 */
	public static int getDuration(String filename) {
		MediaPlayer player = new MediaPlayer();
		// Setup errors are only logged, and the duration is still read from the player.
		try {
			player.setDataSource(filename);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int duration = player.getDuration();
		player.release();
		// Integer division truncates before rounding, so 2900 ms gives 2.
		return Math.round(duration / 1000);
	}

}
