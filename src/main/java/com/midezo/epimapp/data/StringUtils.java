/*
 * String checks plus two Contact comparators for sorting names. toPinyin reduces a name to one
 * character per input character, turning each Chinese ideograph into the first letter of its first
 * pinyin reading. PinyinComparator ranks names by that reduced initial, while NameComparator
 * compares the raw first characters.
 */
package com.midezo.epimapp.data;

import com.midezo.epimapp.model.Contact;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtils {

	public static String toPinyin(String s) {
		char[] chars = null;
		chars = s.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		String result = "";
		int length = chars.length;
		try {
			for (int i = 0; i < length; i++) {
				if (chars[i] > 128) {// 非ASCII字符
					// Only the range U+4E00 to U+9FA5 is converted; other characters above 128
					// become a question mark, and the rest are copied. Example: 张3 yields z3.
					if (chars[i] >= '\u4e00' && chars[i] <= '\u9fa5') {// 是否是汉字
						result += PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]
								.charAt(0);
					} else
						result += "?";
				} else {
					result += chars[i];
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			// A format error makes the whole result null.
			result = null;
		}
		return result;
	}

	public static boolean isBlank(String s) {
		// A null string throws NullPointerException, and a whitespace-only string counts as blank.
		return "".equals(s.trim());
	}

	public static boolean isDigits(String s) {
		// The star lets an empty string count as digits, while isLetters and isAlphanumeric need
		// at least one character.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}

	public static boolean isLetters(String s) {
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}

	public static boolean isAlphanumeric(String s) {
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}

	public static class NameComparator implements Comparator {
		public int compareByInitial(Contact contact, Contact contact2) {
			int result = 0;
			String name1 = contact.getName();
			String name2 = contact2.getName();
			// Blank names sort first. Otherwise the first characters compare by UTF-16 code unit,
			// so case and script affect the order.
			if (isBlank(name1) && isBlank(name2)) {
				result = 0;
			} else if (isBlank(name1)) {
				result = -1;
			} else if (isBlank(name2)) {
				result = 1;
			} else {
				try {
					name1 = name1.substring(0, 1);
					name2 = name2.substring(0, 1);
				} catch (Exception e) {
					System.out.println("某个str为\" \" 空");
				}
				result = name1.compareTo(name2);
			}
			return result;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			// Both arguments must be Contact, or the cast throws ClassCastException.
			Contact o1 = (Contact) arg0;
			Contact o2 = (Contact) arg1;
			return compareByInitial(o1, o2);
		}
	}

	public static class PinyinComparator implements Comparator {
		/**
		 * 依据拼音首字符排序
		 */
		public int compareByPinyin(Contact contact, Contact contact2) {
			int result = 0;
			String name1 = contact.getName();
			String name2 = contact2.getName();
			if (isBlank(name1) && isBlank(name2)) {
				result = 0;
				return result;
			} else if (isBlank(name1)) {
				result = -1;
				return result;
			} else if (isBlank(name2)) {
				result = 1;
				return result;
			}
			name1 = StringUtils.toPinyin(name1);
			name2 = StringUtils.toPinyin(name2);
			String initial1 = "";
			String initial2 = "";
			try {
				// Lowercasing makes the letter comparison case-insensitive.
				initial1 = name1.substring(0, 1).toLowerCase();
				initial2 = name2.substring(0, 1).toLowerCase();
			} catch (Exception e) {
				System.out.println("某个str为\" \" 空");
			}
			// Resulting order: blank names, then letter initials a to z, then digit initials by
			// value, then other characters such as the question mark from toPinyin. Example: Amy,
			// then a name starting with 李, then 9th, then @home.
			if (isLetters(initial1) && isLetters(initial2)) {
				result = initial1.compareTo(initial2);
				return result;
			} else if (isDigits(initial1) && isLetters(initial2)) {
				return 1;
			} else if (isDigits(initial2) && isLetters(initial1)) {
				return -1;
			} else if (isDigits(initial1) && isDigits(initial2)) {
				return Integer.compare(Integer.parseInt(initial1), Integer.parseInt(initial2));
			}

			// Reached when none of the cases above applies, as when an initial is a symbol. An
			// alphanumeric initial goes first, and two non-alphanumeric initials compare equal.
			if (isAlphanumeric(initial1) && (!isAlphanumeric(initial2))) {
				return -1;
			} else if ((!isAlphanumeric(initial1)) && isAlphanumeric(initial2)) {
				return 1;
			} else
				return 0;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			Contact o1 = (Contact) arg0;
			Contact o2 = (Contact) arg1;

			return compareByPinyin(o1, o2);
		}
	}
}
