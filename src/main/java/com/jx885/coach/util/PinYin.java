/*
 * Turns Chinese text into pinyin in several forms. getPinYin, getFullPinYin and getFirstPinYin go
 * through HanziToPinyin tokens, while converterEname and converterfirstStr use pinyin4j's
 * PinyinHelper per character. Tokens that are not pinyin keep their source text, except in
 * getFirstPinYin, which writes '#'. getFullPinYin and getFirstPinYin return the input unchanged
 * when Collator offers no Locale.CHINA or no tokens come back.
 */
package com.jx885.coach.util;

import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 获取汉字的拼音相关的操作类
 * 
 *
 */

public class PinYin {

    /**
     * 获取中文名的拼音
     * @param input 中文
     * @return 小写拼音
     */
    public static String getPinYin(String input) {
        // Unlike the two methods below, no locale check is made. A null or empty token list yields
        // "".
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }
    
    /**
     * 获取中文名的拼音
     * @param input 中文
     * @return 拼音
     */
    public static String getFullPinYin(String input) {
        
        Locale[] locale = Collator.getAvailableLocales();
        List<Locale> locales = Arrays.asList(locale);
        // Without a Chinese collation locale the token step is skipped and the input is returned
        // as given.
        if (locales.contains(Locale.CHINA)) {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
            if (tokens!=null && tokens.size()!=0) {
                StringBuffer strBuf = new StringBuffer();
                for (HanziToPinyin.Token token : tokens) {
                    if (token.type == HanziToPinyin.Token.PINYIN) {
                        strBuf.append(token.target);
                    }else{
                        strBuf.append(token.source);
                    }
                }
                input = strBuf.toString();
            }
        }
        
        return input;
    }
    
    /**
     * 获取中文名的首字拼音
     * @param input  中文
     * @return 拼音头字母
     */
    public static String getFirstPinYin(String input) {
        
        Locale[] locale = Collator.getAvailableLocales();
        List<Locale> locales = Arrays.asList(locale);
        if (locales.contains(Locale.CHINA)) {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
            if (tokens!=null && tokens.size()!=0) {
                StringBuffer strBuf = new StringBuffer();
                for (HanziToPinyin.Token token : tokens) {
                    if (token.type == HanziToPinyin.Token.PINYIN) {
                        // Takes the first character of each pinyin token, so two pinyin tokens
                        // followed by one non-pinyin token give two letters and then '#'.
                        strBuf.append(token.target.charAt(0));
                    }else{
                        strBuf.append("#");
                    }
                }
                input = strBuf.toString();
            }
        }
        
        return input;
    }

    /**
     * 汉字转换为大写汉语拼音，其他字符不变
     * @param chines 汉字
     * @return 拼音
     */
    public static String converterEname(String chines) throws BadHanyuPinyinOutputFormatCombination {
        // Only the case is set, so the other pinyin4j output settings keep their defaults, which
        // include tone numbers after each syllable.
        try {
            StringBuilder pinyinName = new StringBuilder();
            char[] nameChar = chines.toCharArray();
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            for (int i = 0; i < nameChar.length; i++) {
                String[] mPinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                if (mPinyinArray != null) {
                    // A character with several readings uses only the first one; characters with
                    // no reading, such as digits, are copied unchanged.
                    pinyinName.append(mPinyinArray[0]);
                } else {
                    pinyinName.append(nameChar[i]);
                }
            }
            return pinyinName.toString();
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Reached only when the format exception is caught.
        return "#";
    }

    /**
     * 判断一个字符串首字母(包括大小写)
     * @param str 字符串
     * @return 字符串首字母
     */
    public static String converterfirstStr(String str) {
        String result = "";

        if (TextUtils.isEmpty(str)) {
            //如果首字符不存在，那么可以直接返回
            result = "#";
        } else {
            //字符不为空，那么就判断是否是汉字
            char firstChar = str.charAt(0);
            // Uses pinyin4j's default lowercase format, so a Chinese first character gives a
            // lowercase letter, while other first characters come back unchanged with their own
            // case. Null or empty input gives "#".
            String[] mPinyinArray = PinyinHelper.toHanyuPinyinStringArray(firstChar);
            // 汉字取拼音首字母
            if (mPinyinArray != null) {
                result = String.valueOf(mPinyinArray[0].charAt(0));
            }else{
                // 不是汉字则直接返回首字符
                result = String.valueOf(firstChar);
            }
        }

        return result;
    }

}
