/*
 * Builds the JSON text frames sent to the messaging server by string concatenation: login, ping,
 * text, image, link and product messages, single and batch receipts, and message-content requests.
 * Only text content, product title and description pass through escape; every other value is
 * inserted as is between quotes, and numbers are written as quoted strings. buildMessageFromData
 * chooses a builder from an ImData's type, and the two login builders also update AppState's
 * counter.
 */
package com.torvilor.weimai.util;

import com.alibaba.fastjson.JSON;
import com.torvilor.weimai.dto.v4.ImData;

import java.util.List;

public class MessageJson {

    // Escapes a value for use inside a JSON string literal.
    private static String escape(String value) {
        // A null value stays null, so the caller's concatenation writes the word null between
        // quotes.
        if (value == null) {
            return null;
        }
        // fastjson returns the value as a quoted JSON literal; removing the first and last
        // characters keeps only the escaped body, so an inner quote becomes backslash-quote and a
        // newline becomes backslash-n.
        String quoted = JSON.toJSONString(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    public static String buildLogin(String uid, String token) {
        // Sets the counter to (0, 1) each time a login frame is built; MessageParser.handleLogin
        // sets it to (0, 2) when the receipt carries code 2.
        AppState.syncCounter(0, 1);
        StringBuilder builder = new StringBuilder();
        // Login frame shape is type login with content holding uid, token and plat_type android;
        // uid and token are inserted without escaping.
        builder.append("{\"type\":\"login\"")
                .append(",\"content\":")
                .append("{\"uid\":\"" + uid + "\"")
                .append(",\"token\":\"" + token + "\"")
                .append(",\"plat_type\":\"android\"")
                .append("}")
                .append("}");
        return builder.toString();
    }

    /**
     * Same frame as buildLogin, with uid and token read from UserPrefs.
     */
    public static String buildLoginFromSession() {
        AppState.syncCounter(0, 1);
        StringBuilder builder = new StringBuilder();
        builder.append("{\"type\":\"login\"")
                .append(",\"content\":")
                .append("{\"uid\":\"" + UserPrefs.getUserId() + "\"")
                .append(",\"token\":\"" + UserPrefs.getUserToken() + "\"")
                .append(",\"plat_type\":\"android\"")
                .append("}")
                .append("}");
        return builder.toString();
    }

    /**
     * Width, height and time go out as quoted strings, e.g. "width":"640"; localid becomes the
     * top-level tag, which handleReceipt reads back from a receipt's tag.
     */
    public static String buildImageMessage(String receiver, String url, int width, int height, String localid, long time) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"type\":\"message\"")
                .append(",\"content\":")
                .append("{\"url\":\"" + url + "\"")
                .append(",\"width\":\"" + width + "\"")
                .append(",\"height\":\"" + height + "\"")
                .append(",\"msgtype\":\"image\"")
                .append(",\"time\":\"" + time + "\"")
                .append("}")
                .append(",\"target_id\":\"" + receiver + "\"")
                .append(",\"tag\":\"" + localid + "\"")
                .append("}");
        return builder.toString();
    }

    public static String buildTextMessage(String receiver, String content, String localid, long time) {
        StringBuilder builder = new StringBuilder();
            builder.append("{\"type\":\"message\"")
                    .append(",\"content\":")
                    .append("{\"message\":\"" + escape(content) + "\"")
                    .append(",\"msgtype\":\"text\"")
                    .append(",\"time\":\"" + time + "\"")
                    .append("}")
                    .append(",\"target_id\":\"" + receiver + "\"")
                    .append(",\"tag\":\"" + localid + "\"")
                    .append("}");
                return builder.toString();
    }

    /**
     * handleRecMessage passes the incoming recvid as sendId, which becomes target_id, and the
     * incoming sendid as recvId, which becomes sender_id; status 4 is fixed.
     */
    public static String buildReceipt(String sendId ,String recvId,String msgid, String time,String localId) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"type\":\"recMessageReceipt\"")
                .append(",\"content\":")
                .append("{\"msg_id\":\"" + msgid + "\"")
                .append(",\"status\":\"4\"")
                .append(",\"time\":\"" + time + "\"")
                .append("}")
                .append(",\"target_id\":\"" + sendId + "\"")
                .append(",\"sender_id\":\"" + recvId + "\"")
                .append(",\"tag\":\"" + localId + "\"")
                .append("}");
        return builder.toString();
    }



    /**
     * price is appended by float-to-string conversion, e.g. 9.9f gives "9.9" and 10f gives "10.0".
     */
    public static String buildProductMessage(String receiver, String url,String title,String pid, String ptype,  String pic, String desc, String localid, long time,float price) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"type\":\"message\"")
                .append(",\"content\":")
                .append("{\"url\":\"" + url + "\"")
                .append(",\"pid\":\"" + pid + "\"")
                .append(",\"ptype\":\"" + ptype + "\"")
                .append(",\"title\":\"" + escape(title) + "\"")
                .append(",\"pic\":\"" + pic + "\"")
                .append(",\"des\":\"" + escape(desc) + "\"")
                .append(",\"msgtype\":\"product\"")
                .append(",\"price\":\"" + price + "\"")
                .append(",\"time\":\"" + time + "\"")
                .append("}")
                .append(",\"target_id\":\"" + receiver + "\"")
                .append(",\"tag\":\"" + localid + "\"")
                .append("}");
        return builder.toString();
    }


    public static String buildPing() {
        return "{\"type\":\"ping\"}";
    }

    /**
     * Acknowledges a whole batch with status 4; handleMessageList passes the batch's tag and
     * server_time.
     */
    public static String buildReadReceiptList(String tag, String time) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"type\":\"recMessageListReceipt\"")
                .append(",\"tag\":\"" + tag + "\"")
                .append(",\"content\":{")
                .append("\"status\":\"4\"")
                .append(",\"time\":\"" + time + "\"")
                .append("}}");
        return builder.toString();
    }

    /**
     * Message ids a and b give content [{"msg_id":"a"},{"msg_id":"b"}]; an empty list gives [].
     */
    public static String buildMessageContent(List<ImData> datalist, String tag) {
        StringBuilder listbuilder = new StringBuilder();
        for (int i = 0; i < datalist.size(); i++) {
            if (i != 0) {
                listbuilder.append(",");
            }
            // Ids are not escaped; each one is wrapped in its own object.
            String ctontent = "{\"msg_id\":\"" + datalist.get(i).getMsgid() + "\"}";
            listbuilder.append(ctontent);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{\"type\":\"messageContent\"")
                .append(",\"content\":[" + listbuilder.toString() + "]")
                .append(",\"tag\":\"" + tag + "\"")
                .append("}");
        return builder.toString();
    }

    /**
     * Link messages carry only url and time inside content.
     */
    public static String buildLinkMessage(String receiver, String url,String localid,long time ){
        StringBuilder builder = new StringBuilder();
        builder.append("{\"type\":\"message\"")
                .append(",\"content\":")
                .append("{\"url\":\"" + url + "\"")
                .append(",\"msgtype\":\"link\"")
                .append(",\"time\":\"" + time + "\"")
                .append("}")
                .append(",\"target_id\":\"" + receiver + "\"")
                .append(",\"tag\":\"" + localid + "\"")
                .append("}");
        return builder.toString();
    }

    /**
     * Dispatches on getType; a null type throws NullPointerException.
     */
    public static String buildMessageFromData(ImData imData) {
        if (imData.getType().equals("text")) {
            return buildTextMessage(imData.getRecvid(), imData.getMsg(), imData.getLocalid(),imData.getSendtime());

        } else if (imData.getType().equals("image")) {
            return buildImageMessage(imData.getRecvid(), imData.getLinkUrl(), imData.getWidth(), imData.getHeight(), imData.getLocalid(),imData.getSendtime());

        }else if(imData.getType().equals("link")){
            return buildLinkMessage(imData.getRecvid(),imData.getLinkUrl(),imData.getLocalid(),imData.getSendtime());
        }else if(imData.getType().equals("product")){
            return buildProductMessage(
                    imData.getRecvid(), imData.getLinkUrl(),imData.getTitle(),imData.getPid(), imData.getPtype(),imData.getPic(),imData.getDesc(),imData.getLocalid(),imData.getSendtime(),imData.getPrice()
            );
        }
        // Returned for any type other than the four above; it is not valid JSON.
        return "";
    }

}
