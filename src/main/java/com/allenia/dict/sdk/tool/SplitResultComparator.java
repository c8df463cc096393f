/*
 * Orders AlleniaSplitResult objects by descending weight, so sorting with it puts the heaviest
 * first; equal weights compare as 0.
 */
package com.allenia.dict.sdk.tool;

import java.util.Comparator;

class SplitResultComparator implements Comparator
{
	public int compareWeight(AlleniaSplitResult left, AlleniaSplitResult right)
	{
		if (left.weight > right.weight)
			return -1;
		else if (left.weight < right.weight)
			return 1;
		else
			return 0;
	}

	@Override
	public int compare(Object left, Object right)
	{
		return compareWeight((AlleniaSplitResult) left, (AlleniaSplitResult) right);
	}
}
