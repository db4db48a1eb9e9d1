/*
 * Parses each JSON frame from the messaging server, dispatches on its type, and returns the frame
 * to send back, or null when none is needed; only recMessage and a messageList with content
 * produce replies. Single messages, content refreshes and receipts are posted on HermesEventBus
 * and stored through ImService, while messageList batches and login unread summaries are only
 * posted. handleLogin also rewrites the shared static pingInterval and serverTimeOffset.
 * parseImData turns one content object into an ImData and is shared by the single-message, list
 * and content handlers.
 */
package com.torvilor.weimai.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvilor.weimai.dto.v4.ContactMsg;
import com.torvilor.weimai.dto.v4.ImData;
import com.torvilor.weimai.dto.v4.ListContactData;
import com.torvilor.weimai.dto.v4.ListImData;
import com.torvilor.weimai.service.ImService;

import java.util.ArrayList;
import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class MessageParser {
	/**
	 * Milliseconds; 20 s until a login receipt sets it from ping_interval.
	 */
	public static int pingInterval = 20000;
	/**
	 * Server clock minus local clock in ms; adding it to System.currentTimeMillis() estimates
	 * server time.
	 */
	public static long serverTimeOffset = 0;


	public static String parse(ImService imService, String json) {
		String reply = null;
		JSONObject object = JSON.parseObject(json);
		// A frame without type leaves type null and the first equals throws; pong and unknown
		// types return null.
		String type = object.getString("type");
        DebugLog.log("11111 parser -- json:" + json +"  type:"+ type );

		if (type.equals("pong")) {

        } else if (type.equals("loginReceipt")) {
			//登录回执
			reply = handleLogin(imService, object);

		} else if (type.equals("messageReceipt")) {
			//单条消息回执
			reply = handleReceipt(imService, object);

		} else if (type.equals("recMessage")) {
			//单条消息
			reply = handleRecMessage(imService, object);
		} else if (type.equals("messageList")) {
			//消息列表
			reply = handleMessageList(imService, object);
		} else if (type.equals("messageContent")) {
			//消息刷新
			reply = handleMessageContent(imService, object);
		}
		return reply;

	}

	private static ImData parseImData(JSONObject content) {
		Long time = content.getLong("time");
		String msgtype = null;
		ImData data = new ImData();
		data.setSendtime( time );
		// Without msgtype only time and msg_id are set; link messages get no url here.
		if(content.containsKey("msgtype")){
			msgtype = content.getString("msgtype");
			data.setType(msgtype);
			if(msgtype.equals("text")){
                data.setMsg(content.getString("message"));
            }
            else if(msgtype.equals("image")){
                String url = content.getString("url");
                // getInteger returns an Integer, so a missing width or height throws
                // NullPointerException when unboxed.
                int width = content.getInteger("width");
                int height = content.getInteger("height");
                data.setLinkUrl(url);
                data.setWidth(width);
                data.setHeight(height);

            }
            else if(msgtype.equals("product")){
                String url = content.getString("url");
                Float price = content.getFloat("price");
                String desc = content.getString("des");
                String title = content.getString("title");
                String pic = content.getString("pic");
                String pid = content.getString("pid");
                String ptype = content.getString("ptype");
                data.setLinkUrl(url);
                data.setPrice(price);
                data.setDesc(desc);
                data.setTitle(title);
                data.setPic(pic);
                data.setPid(pid);
                data.setPtype(ptype);
            }
		}
		if( content.containsKey("msg_id")){
			data.setMsgid(content.getString("msg_id"));
		}
		return data;
	}

	public static String handleLogin(ImService imService, JSONObject object) {
		int interval = object.getIntValue("ping_interval");
		// Seconds to milliseconds: 30 gives 30000; getIntValue gives 0 when the key is missing.
		pingInterval = interval * 1000;
		// getLong returns a Long, so a missing server_time throws NullPointerException on
		// unboxing.
		long serverTime = object.getLong("server_time");
		// server_time is in seconds: 1000 s against a local 999500 ms gives an offset of 500 ms.
		serverTimeOffset = serverTime * 1000 - System.currentTimeMillis();
		int loginCode = object.getIntValue("code");

		// MessageJson's login builders set the counter to (0, 1); code 2 moves it to (0, 2).
		if (loginCode == 2) {
			AppState.syncCounter(0, 2);
		}

		if (object.containsKey("content")) {
			try {
				JSONObject content = object.getJSONObject("content");
				// All unread summaries go out in one ListContactData; any parse error drops the
				// whole list without a trace.
				if (content.containsKey("unread_list")) {
					ListContactData listdata = new ListContactData();
					List<ContactMsg> contactlist = new ArrayList<ContactMsg>();
					JSONArray contacts = content.getJSONArray("unread_list");
					for (int i = 0, size = contacts.size(); i < size; i++) {
						JSONObject contact = contacts.getJSONObject(i);
						String id = contact.getString("uid");
						int unreadNum = contact.getInteger("num");
						String lastMsg = contact.getString("latest_msg");
						Long time = contact.getLong("time");
						ContactMsg contactMsg = new ContactMsg();
						contactMsg.setId(id);
						contactMsg.setLastMsg(lastMsg);
						contactMsg.setTime(time);
						contactMsg.setUnreadNum(unreadNum);
						contactlist.add(contactMsg);
					}
					listdata.setList(contactlist);
					HermesEventBus.getDefault().post(listdata);
				}
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	public static String handleReceipt(ImService imService, JSONObject object) {
		JSONObject content = object.getJSONObject("content");
		String msgid = content.getString("msg_id");
		// getIntValue gives 0 when status is missing.
		Integer status = content.getIntValue("status");
		ImData data = new ImData();
		data.setMsgid(msgid);
		data.setStatus(status);
		if(content.containsKey("target_id")) {
			String targetId = content.getString("target_id");
			data.setRecvid( targetId );
		}
		if(object.containsKey("tag")){
			String localid = object.getString("tag");
			data.setLocalid(localid);
		}
			// Posted before being stored, so subscribers see the receipt even if the insert
			// throws.
			HermesEventBus.getDefault().post(data);
			imService.insertToImJustReciept(data);
		return null;
	}


	public static String handleRecMessage(ImService imService, JSONObject object) {
		String targetId = object.getString("target_id");
		JSONObject content = object.getJSONObject("content");
		ImData data = parseImData(content);
		if(object.containsKey("sender_id")){
			data.setSendid( object.getString("sender_id"));
		}
		data.setRecvid(targetId);
		if(object.containsKey("tag")){
			data.setLocalid(object.getString("tag") );
		}
		HermesEventBus.getDefault().post(data);
		imService.insertTodb(data);


		// The reply echoes msg_id, the send time and the tag; see MessageJson.buildReceipt for how
		// recvid and sendid map to target_id and sender_id.
		return MessageJson.buildReceipt(data.getRecvid(), data.getSendid(), data.getMsgid(), String.valueOf(data.getSendtime()), data.getLocalid() );
	}

	public static String handleMessageList(ImService service, JSONObject object) {
		try {
			JSONArray contents = object.getJSONArray("content");
			String tag = object.getString("tag");
			String serverTime = object.getString("server_time");
			// A missing content array returns null, so no read receipt is sent.
			if (contents != null) {
				int size = contents.size();
				ArrayList<ImData> list = new ArrayList<>();
				for (int i = 0; i < size; i++) {
					JSONObject content = contents.getJSONObject(i);
					ImData data = parseImData(content);
					// String.valueOf on a missing Integer gives the text "null", not an exception.
					String senderId = String.valueOf(content.getInteger("sender_id"));
					if (content.containsKey("tag")) {
						data.setLocalid(content.getString("tag") );
					}
					data.setSendid(senderId);
					// Each message keeps its own tag as localid and gets the batch tag as
					// serverLocalid.
					data.setServerLocalid(tag);
					list.add(data);
				}
				ListImData listdata = new ListImData();
				listdata.setList(list);
				HermesEventBus.getDefault().post(listdata);
				return MessageJson.buildReadReceiptList(tag, serverTime);
				}
		} catch (Exception e) {
		}
		return null;
	}

	public static String handleMessageContent(ImService service, JSONObject object) {
		// No try/catch here: a missing content array throws on size().
		JSONArray contents = object.getJSONArray("content");
		String targetId = object.getString("target_id");
		String tag = object.getString("tag");
		int size = contents.size();
		String msgId;
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			JSONObject content = contents.getJSONObject(i);
			ImData data = parseImData(content);
			String senderId = String.valueOf( content.getInteger("sender_id") );
			String localid = content.getString("tag");
			data.setSendid( senderId );
			data.setRecvid( targetId );
			data.setLocalid(localid);
			data.setServerLocalid(tag);
			// Each message is posted and stored one at a time, with the frame's target_id as
			// recvid for all; no reply is sent.
			HermesEventBus.getDefault().post(data);
			service.insertTodb(data);
			msgId = data.getMsgid();
			list.add(msgId);
		}

		return null;
	}


}
