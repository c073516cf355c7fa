package com.pelvalin.store.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

    /**
     * SHA1 摘要，小写十六进制
     */
    public static String sha1(String data) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8"));
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 秒级时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String jsonToDateAndTime(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * 秒级时间戳转 yyyy年MM月dd日
     */
    public static String jsonToDateinChinese(String seconds) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * 秒数转 x小时x分x秒，不足一小时为 x分x秒
     */
    public static String jsonToHourAndSecond(String seconds) {
        long s = Long.parseLong(seconds);
        long hour = s / 3600;
        long minute = s % 3600 / 60;
        long second = s % 60;
        if (hour > 0) {
            return hour + "小时" + minute + "分" + second + "秒";
        }
        return minute + "分" + second + "秒";
    }
}
