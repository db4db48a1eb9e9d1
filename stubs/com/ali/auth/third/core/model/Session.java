/* Stand-in for the Alibaba account SDK's Session (returned by Baichuan's AlibcLogin; not served by any registry). */
package com.ali.auth.third.core.model;

public class Session {
    public String userid;
}
