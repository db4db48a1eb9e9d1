/* Stand-in for the WeChat SDK's WXImageObject (not served by any registry): a shared picture file. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
