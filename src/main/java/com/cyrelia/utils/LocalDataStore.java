/*
 * Keeps one string of saved login data in a single file, syin/syin under the app's files
 * directory. save builds or takes that string, runs it through Encryptor.encode and then toBinary,
 * and overwrites the file. read reverses this with fromBinary and Encryptor.decode. hasSavedData
 * and getUserMap both go through read, so toBinary and fromBinary must stay exact inverses.
 */
package com.cyrelia.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地数据存储
 *
 */
public class LocalDataStore {

    private String storageDir = "";//数据存储目录
    private String fileName = "";//数据存储文件名
    private File storageDirFile;//存储目录文件
    private File dataFile;//存储文件

    public LocalDataStore(Context context) {
        storageDir = context.getFilesDir()
                .getAbsolutePath() + "/syin/";
        fileName = "syin";
        storageDirFile = new File(storageDir);
        dataFile = new File(storageDir + fileName);
    }

    /**
     * 判断是否有保存过数据
     *
     * @return true为存在，false为不存在
     */
    public boolean hasSavedData() {
        // read returns "" rather than null when the file cannot be read, so null here only comes
        // from Encryptor.decode returning null. In that case the file is deleted so later checks
        // report no data.
        String savedData = null;
        if (dataFile.exists()) {
            savedData = read();
        }

        if (!dataFile.exists() || savedData == null) {
            if (dataFile.exists() && savedData == null) {
                dataFile.delete();
            }
            return false;
        }

        return true;
    }

    /**
     * @param account  用户名
     * @param password 密码
     * @param token    token
     * @param saveStr  已拼接的数据字符串，为空串时使用前三个参数拼接
     */
    public void save(String account, String password, String token,
                     String saveStr) {
        // Only the exact empty string triggers joining, and the three fields are joined with "#",
        // the separator getUserMap later splits on.
        if ("".equals(saveStr)) {
            saveStr = account + "#" + password + "#" + token;
        }

        String data = Encryptor.encode(saveStr.getBytes());
        data = toBinary(data);

        if (!storageDirFile.exists())
            storageDirFile.mkdirs();

        String file = storageDir + fileName;

        FileOutputStream outputStream = null;
        try {
            // Opening without append truncates the file, so each save replaces the previous record
            // rather than adding to it.
            outputStream = new FileOutputStream(file);
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取本地数据
     */
    public String read() {
        String entryStr = "";

        try (FileInputStream inputStream = new FileInputStream(dataFile)) {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            entryStr = Encryptor.decode(fromBinary(sb.toString()));

            reader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entryStr;
    }

    /**
     * 获取存储用户名、密码。用于登录时下拉列表显示
     */
    public Map<String, String> getUserMap() {
        Map<String, String> userMap = new HashMap<String, String>();
        try {
            String savedData = read();
            // Values are keyed by position, e.g. "alice#pw#tok" yields user0=alice, user1=pw,
            // user2=tok; a failed read gives "" and so a single empty user0.
            String[] splitStrArr = savedData.split("#");
            for (int i = 0; i < splitStrArr.length; i++) {
                userMap.put("user" + i, splitStrArr[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userMap;
    }

    /**
     * 将字符串转为二进制，每个字符之间用一个空格分开 以String形式返回
     */
    public String toBinary(String str) {
        // 将字符串转成char数组
        if (!"".equals(str)) {
            char[] chars = str.toCharArray();
            StringBuffer sb = new StringBuffer();
            // 将字符串转成二进制，每个二进制值用一个空格隔开 返回String

            for (char ch : chars) {
                // toBinaryString drops leading zeros, so widths vary and the space is the only
                // delimiter: "Ab" becomes "1000001 1100010 ".
                sb.append(Integer.toBinaryString(ch) + " ");
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 将二进制转换为字符串 以String形式返回
     */
    public String fromBinary(String binStr) {
        String[] bins = binStr.split(" ");
        StringBuilder result = new StringBuilder();
        for (String bin : bins) {

            char[] chars = bin.toCharArray();

            int sum = 0;
            for (int i = 0; i < chars.length; i++) {
                // Each digit is added at its place value, e.g. "1000001" gives 64 + 1 = 65, which
                // is 'A'. split drops the trailing empty token that toBinary leaves, but an empty
                // input still yields one token and so one NUL character.
                sum += (chars[i] - 48) << (chars.length - 1 - i);

            }
            result.append((char) sum);
        }
        return result.toString();
    }
}
