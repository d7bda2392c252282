/*
 * Splits text into tokens for pinyin lookup. One shared instance holds a pinyin4j format of
 * uppercase, toneless output with "v" for ü. get walks the input once, buffering runs of like
 * characters and flushing the buffer whenever a space, a Chinese character or a change of run type
 * appears.
 */
package com.jx885.coach.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 把字符串切分为 Token：连续的拉丁字符为一个 LATIN，每个汉字为一个 PINYIN（target 为大写无声调拼音，
 * 多音字取第一个读音），其他连续字符为一个 UNKNOWN。空格只作分隔。
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** 原文 **/
		public String source;
		/** 拼音；非汉字时同原文 **/
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin sInstance;
	private final HanyuPinyinOutputFormat format;

	private HanziToPinyin() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder buf = new StringBuilder();
		int bufType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// A space only ends the current run and is dropped, so "ab cd" gives LATIN "ab" and
			// "cd".
			if (c == ' ') {
				flush(tokens, buf, bufType);
				continue;
			}
			// Characters below 256 are never looked up, so digits and Latin letters always join
			// LATIN runs.
			String pinyin = c < 256 ? null : toPinyin(c);
			if (pinyin != null) {
				// The pending run is flushed first so tokens stay in input order. Example: "Tom李3"
				// gives LATIN "Tom", PINYIN "李"/"LI", LATIN "3".
				flush(tokens, buf, bufType);
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
				continue;
			}
			// Characters of 256 or above that have no pinyin, such as full-width punctuation, form
			// UNKNOWN runs.
			int type = c < 256 ? Token.LATIN : Token.UNKNOWN;
			if (type != bufType) {
				flush(tokens, buf, bufType);
				bufType = type;
			}
			buf.append(c);
		}
		flush(tokens, buf, bufType);
		return tokens;
	}

	private String toPinyin(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// Characters that are not Chinese give null, and for a character with several readings
			// the first one is used.
			return all == null || all.length == 0 ? null : all[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static void flush(ArrayList<Token> tokens, StringBuilder buf, int type) {
		if (buf.length() > 0) {
			tokens.add(new Token(type, buf.toString(), buf.toString()));
			buf.setLength(0);
		}
	}
}
