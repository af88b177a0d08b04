/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 uppercase hex characters. On
 * any exception it returns the input unchanged.
 */
package ixrovik.mimibao.utils;

import java.security.MessageDigest;

/**
 * Md5加密
 */

public class Md5 {


    /**
     * MD5加密
     *
     * @param data 待加密的data
     * @return 32位大写MD5，出错时返回原data
     */
    public static String MD5(String data) {
        String md5str = null;
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            md.reset();
            // A null data throws here, and the catch below returns data, so MD5(null) returns
            // null.
            md.update(data.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            //把数组每一字节换成16进制连成md5字符串
            StringBuilder md5 = new StringBuilder();
            int digital;
            for (byte aByte : bytes) {
                digital = aByte;
                // Java bytes are signed, so adding 256 maps -1 to 255 (hex ff) before formatting.
                if (digital < 0) {
                    digital += 256;
                }
                // Pads values below 16 to two digits: 10 gives "a", which is written as "0a".
                if (Integer.toHexString(digital).length() == 1) {
                    md5.append("0").append(Integer.toHexString(digital));
                } else {
                    md5.append(Integer.toHexString(digital));
                }
            }
            md5str = md5.toString().toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
            md5str = data;
        }
        return md5str;
    }

}
