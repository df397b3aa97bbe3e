/*
 * Polls the school web service for new mailbox messages, type-3 notices, type-2 cards and a
 * teacher's content count, each with an asynchronous xUtils POST. Each callback parses the JSON
 * array in the response, saves the rows with DbUtils and reports the outcome to the caller's
 * Handler using BackgroundServices message codes. After parsing, the fetch methods call jiaohu
 * with the received ids so the server can mark them delivered. jiaohu sends whatever synnum was
 * last stored in the static mySynnum by getNotices, getCardNotices or getDynamic; getSlms uses its
 * own synnum only for its fetch and leaves the field unchanged.
 */
package com.Calvibex.Teach.utils;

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

//推送相关工具类
public class PushUtil {

	/**
	 * Fetch endpoint for mailbox messages; the two update endpoints below are chosen by jiaohu's
	 * type argument, 1 for mailbox and anything else for notices and cards.
	 */
	private static final String GetSlms = "http://school-app.example/AppService.asmx/GetSlms1013";
	private static final String UpdateSlms1013 = "http://school-app.example/AppService.asmx/UpdateSlms1013";
	private static final String UpdateNotice1010 = "http://school-app.example/AppService.asmx/UpdateNotice1028";

	/**
	 * Shared by notices and cards; the "type" body parameter (3 or 2) selects which kind is
	 * returned.
	 */
	private static final String GetNoticeByRid = "http://school-app.example/AppService.asmx/GetNoticeByRid_Type";

	/**
	 * Shared by every call on any thread; the last writer wins, and jiaohu reads it at the moment
	 * it builds its request, so it may still be null.
	 */
	private static String mySynnum;

	/**
	 * 获取新来信箱
	 * @param comid
	 * @param rid
	 * @param handler
	 * @param db
	 * @param app
	 * @param synnum
	 */
	public static void getSlms(final String comid, final String rid,
			final Handler handler,final DbUtils db,final CalviBexApp app,String synnum) {
		// comid is not sent here; it is only passed on to jiaohu, which leaves it out for type 1.
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("synnum", synnum);
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetSlms, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any exception while parsing or building records is swallowed, and then no
				// message at all reaches the handler.
				try {
					String result = responseInfo.result;
					// A response with no '[' counts as empty and yields PULLNOTHING; otherwise the
					// text from the first '[' to the last ']' is cut out, so anything wrapped
					// around the array is dropped.
					if (result .indexOf("[") != -1) {
						// 解析数据
						String json = result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>() {}.getType();
						ArrayList<ChatKeng> keng = (ArrayList<ChatKeng>)gson.fromJson(json, type);
						// 存入本地数据库
						ArrayList<OutlineRecord> pulledChats = new ArrayList<OutlineRecord>();
						// 获取数据中的ID 用于向服务器确认收到新来信箱
						ArrayList<String> chatidList= new ArrayList<String>();
						// Null entries are skipped; an entry that throws inside the inner try is
						// dropped silently and is neither saved nor acknowledged.
						for (ChatKeng chatK : keng) {
							if (chatK==null) {
								
							}else {
								try {
									OutlineRecord chat = new OutlineRecord();
									// String concatenation of the millisecond clock and the count
									// saved so far, e.g. 1700000000000 with 2 records already
									// saved gives "17000000000002", so records built in the same
									// millisecond still differ.
									chat.set_id(System.currentTimeMillis()+""+pulledChats.size());// 消息主键（同一毫秒内的多条不重复）
									chat.setRId(chatK.getSendid()); // 消息的发送人id
									chat.setRName(chatK.getSendname()); // 消息的发送人姓名

									// Local receive time, not a server time.
									chat.setTime(System.currentTimeMillis()); // 消息的发来时间
									// Type codes: text 0, image 1, record 2; any other type string
									// leaves the OutlineRecord default.
									if (chatK.getType().equals("text")) {
										chat.setType(0);
									}
									
									// For a record, the decoded text is passed to getDuration as a
									// file path and stored with the seconds in front, e.g. 5 and
									// "x.amr" give "5x.amr".
									String contentString = new String(Base64.decode(chatK.getScontent()
											.getBytes(), Base64.DEFAULT));

									// 如果为语音需要获取声音时长
									if (chatK.getType().equals("record")) {
										chat.setType(2);
										int duration = PushUtil.getDuration(contentString);
										chat.setContent(duration + contentString);
									} 

									// 如果为图片
									if (chatK.getType().equals("image")) {
										chat.setType(1);
									}

									if (!chatK.getType().equals("record")) {
										chat.setContent(new String(Base64.decode(chatK.getScontent()
												.getBytes(), Base64.DEFAULT))); // 消息内容
									}
									
									chat.setSendOrRecieve(1); // 消息方向为接收
									
									chat.setFlag(1);
									chat.setUid(rid);// 消息所属者
									// The id is collected only after the record is fully built, so
									// exactly the saved records are acknowledged.
									chatidList.add(chatK.getId());// 装载接收到的新来信箱ID，用于询问确认
									pulledChats.add(chat);
								} catch (Exception e) {
								}
							}

						}
						// A save failure is only logged; the acknowledgment and PULLSUCCESS are
						// still sent.
						try {
							// 存入本地数据库
							db.saveAll(pulledChats);
						} catch (DbException e) {
							e.printStackTrace();
						}
						
						// 询问并确认获取到收件箱
						PushUtil.jiaohu(comid, chatidList, 1);
						// The in-memory records are handed to the handler directly, so receivers
						// need not reread the database.
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("chats", pulledChats);
						Message message = new Message();
						message.setData(bundle);
						message.what = BackgroundServices.PULLSUCCESS;
						handler.sendMessage(message);
					}else {
						handler.sendEmptyMessage(BackgroundServices.PULLNOTHING);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 获取通知
	 * @param comid
	 * @param rid
	 * @param classid
	 * @param handler
	 * @param db
	 * @param app
	 * @param synnum
	 */
	public static void getNotices(final String comid,final String rid, final String classid,
			final Handler handler,final DbUtils db,CalviBexApp app,final String synnum) {
		// Stored for the jiaohu call made after a successful save.
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("type", "3");
		params.addBodyParameter("synnum", synnum);
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result .indexOf("[") != -1) {
					try {
						// 解析数据
						String json = result.substring(result.indexOf("["), result.lastIndexOf("]")+1).replace("\\", "");
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>() {}.getType();
						ArrayList<ChatKeng> keng = (ArrayList<ChatKeng>)gson.fromJson(json, type);
						// 获取数据中的ID 用于向服务器确认收到新来信箱
						ArrayList<String> idList= new ArrayList<String>();
						// Every notice is marked unread and assigned to rid before saving.
						for (ChatKeng chatKeng : keng) {
							chatKeng.setReadFlag(0);
							chatKeng.setUid(rid);
							idList.add(chatKeng.getId());
						}
						// The acknowledgment and PULLNOTICESUCCESS happen only if the save
						// succeeds; a DbException yields PULLNOTICENOTHING and nothing is
						// acknowledged.
						try {
							// 存入本地数据库
							db.saveAll(keng);
							PushUtil.jiaohu(comid, idList, 2);
							Message message = new Message();
							Bundle bundle = new Bundle();
							// Only the ids are sent to the handler, under "sendID", not the notice
							// objects.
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
				}else {
					handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
				}

			}
		});
	}
	/**
	 * 获取卡片
	 * @param comid
	 * @param rid
	 * @param classid
	 * @param handler
	 * @param db
	 * @param app
	 * @param synnum
	 */
	public static void getCardNotices(final String comid,final String rid, final String classid,
			final Handler handler,final DbUtils db,CalviBexApp app,String synnum) {
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("type", "2"); 
		params.addBodyParameter("synnum", synnum); 

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result .indexOf("[") != -1) {
					try {
						// 解析数据
						String json = result.substring(result.indexOf("["), result.lastIndexOf("]")+1).replace("\\", "");
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatCardKeng>>() {}.getType();
						ArrayList<ChatCardKeng> keng = (ArrayList<ChatCardKeng>)gson.fromJson(json, type);
						
						// 获取数据中的ID 用于向服务器确认收到新来信箱
						ArrayList<String> idList= new ArrayList<String>();
						for (ChatCardKeng chatKeng : keng) {
							chatKeng.setReadFlag(0);
							chatKeng.setUid(rid);
							idList.add(chatKeng.getId());
						} 
						// An empty list skips the save, yet the acknowledgment and
						// PULLNOTICESUCCESS are still sent with an empty "sendID" list.
						try {
							// 存入本地数据库 
							 if (idList==null||idList.size()==0) {
								
							}else { 
								db.saveAll(keng);
							}
							
							PushUtil.jiaohu(comid, idList, 2);
							Message message = new Message();
							Bundle bundle = new Bundle();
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
				}else {
					handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
				}

			}
		});
	}

	/**
	 * 向服务器确认收到新来信息
	 * 
	 * @param comid
	 * @param idList
	 *            消息ID列表
	 * @param type
	 *            1为信箱，其他为通知
	 */
	public static void jiaohu(final String comid, ArrayList<String> idList,
			int type) {
		// 服务器确认此条消息已读
		String url = null;
		// Ids are joined with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; an
		// empty list gives "".
		StringBuffer readID=new StringBuffer();// 消息id组成的字符串
		for (int i = 0; i < idList.size(); i++) {
			if (i==idList.size()-1) {
				readID.append(idList.get(i));
			}else {
				readID.append(idList.get(i)+",");
			}
		}
		RequestParams params = new RequestParams();
		// Type 1 sends only id and synnum; every other value also sends comid.
		if (type == 1) {
			url = UpdateSlms1013;
		} else {
			url = UpdateNotice1010;
			params.addBodyParameter("comid", comid);
		}
		params.addBodyParameter("id", readID.toString());
		params.addBodyParameter("synnum", mySynnum);
		HttpUtils utils = new HttpUtils();
		// The response and any failure are ignored, with no retry.
		utils.send(HttpRequest.HttpMethod.POST,url, params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
		});
	}
	public static void getDynamic(String rid ,final Handler handler,String synnum) {
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		// The rid argument is sent under the name "tid".
		params.addBodyParameter("tid", rid);
		params.addBodyParameter("synnum", synnum);
		String url = "http://school-app.example/AppService.asmx/GetTeacherAllContentCount";
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(BackgroundServices.OUTLAIN);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					// Takes the text after the second '>' up to the next '<', e.g. "<?xml
					// version=\"1.0\"?><int>12</int>" gives "12".
					String s1 = result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
					String flag = s1.substring(0, s1.indexOf("<"));
						
					// A stored count of 0 means no baseline yet, so the first reply only records
					// the count; afterwards only an increase is reported, e.g. stored 10 and
					// server 13 set newdynamicnum to 3 and send DYNAMICNUM.
					if (CalviBexApp.dynamicnum!=0) {
						if (CalviBexApp.dynamicnum ==Integer.parseInt(flag)) {
							
						}else{ 
							
							if (Integer.parseInt(flag)-CalviBexApp.dynamicnum>0) {
								CalviBexApp.newdynamicnum =Integer.parseInt(flag)-CalviBexApp.dynamicnum;
								handler.sendEmptyMessage(BackgroundServices.DYNAMICNUM);
							}
						}
					}
					// The baseline is updated to the server count whether it rose or fell; a
					// non-numeric value throws and is swallowed.
					if (!flag.isEmpty()) { 
						CalviBexApp.dynamicnum = Integer.parseInt(flag); 
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 获取音频文件的时长
	 * @param filename 音频文件所在路径
	 * @return the duration of audio(s)
	 */
	public static int getDuration(String filename) {
		MediaPlayer player = new MediaPlayer(); 
				try {
			// Preparation errors are only logged, and getDuration is still read from the player
			// afterwards.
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
		// Released before returning so each call frees its native player.
		player.release();
		// Integer division truncates first, so 2999 ms gives 2 seconds.
		return Math.round(duration / 1000);
	}
}
