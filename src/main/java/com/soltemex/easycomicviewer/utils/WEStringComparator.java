package com.soltemex.easycomicviewer.utils;

import java.util.Comparator;

/**
 * Orders names as Windows Explorer lists them: a run of digits compares by its value, and other
 * characters compare one by one ignoring case, so "page 2.jpg" comes before "page 10.jpg".
 * A digit run meets another character as if it were the character '0'. Names equal that way
 * ("01" and "1", "A" and "a") fall back to String.compareTo, so only equal strings compare as 0
 * and the order is total.
 */
public class WEStringComparator implements Comparator<String>
{
	@Override
	public int compare(String a, String b)
	{
		int lenA = a.length();
		int lenB = b.length();
		int i = 0;
		int j = 0;

		while (i < lenA && j < lenB)
		{
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			boolean digitA = isDigit(ca);
			boolean digitB = isDigit(cb);
			char keyA = digitA ? '0' : Character.toLowerCase(ca);
			char keyB = digitB ? '0' : Character.toLowerCase(cb);
			if (keyA != keyB)
			{
				return keyA < keyB ? -1 : 1;
			}
			if (!digitA)
			{
				i++;
				j++;
				continue;
			}

			// Both runs start here: compare their values without parsing, so runs of any length
			// work. Leading zeros are skipped, then the longer run is the larger value, and runs
			// of the same length compare digit by digit.
			int endA = i;
			while (endA < lenA && isDigit(a.charAt(endA)))
			{
				endA++;
			}
			int endB = j;
			while (endB < lenB && isDigit(b.charAt(endB)))
			{
				endB++;
			}
			while (i < endA && a.charAt(i) == '0')
			{
				i++;
			}
			while (j < endB && b.charAt(j) == '0')
			{
				j++;
			}
			if (endA - i != endB - j)
			{
				return endA - i < endB - j ? -1 : 1;
			}
			for (; i < endA; i++, j++)
			{
				if (a.charAt(i) != b.charAt(j))
				{
					return a.charAt(i) < b.charAt(j) ? -1 : 1;
				}
			}
		}

		// A name that is a prefix of the other comes first.
		if (i < lenA)
		{
			return 1;
		}
		if (j < lenB)
		{
			return -1;
		}
		return a.compareTo(b);
	}

	private static boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}
}
