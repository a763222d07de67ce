/*
 * Spells a non-negative int in Chinese numerals, four digits at a time, with 万 joining the groups.
 */
package com.callerix.cloudclassroom_gaojian.tools;

/**
 * 阿拉伯数字转中文数字，如 12 得 十二，105 得 一百零五
 */
public class chineseNumberInt {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNITS = { "", "十", "百", "千" };

	public static String foematInteger(int num) {
		if (num == 0) {
			return DIGITS[0];
		}
		if (num >= 10000) {
			int rest = num % 10000;
			// E.g. 10005: the upper part 1 gives 一, and the rest 5 is under 1000, so a 零 is
			// inserted, giving 一万零五.
			return foematInteger(num / 10000) + "万" + (rest == 0 ? "" : (rest < 1000 ? DIGITS[0] : "") + foematInteger(rest));
		}
		String s = String.valueOf(num);
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			int unit = s.length() - 1 - i;
			// Zeros only set a flag, so a run of zeros becomes one 零 before the next nonzero
			// digit, and trailing zeros vanish: 1005 gives 一千零五, 100 gives 一百.
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero) {
				sb.append(DIGITS[0]);
				zero = false;
			}
			// 十位开头时读作“十”而不是“一十”
			if (!(d == 1 && unit == 1 && sb.length() == 0)) {
				sb.append(DIGITS[d]);
			}
			sb.append(UNITS[unit]);
		}
		return sb.toString();
	}
}
