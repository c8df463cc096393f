/*
 * Orders split candidates by descending weight for findBestSplit's sort; equal weights compare as
 * 0, so the stable sort keeps their insertion order.
 */
package com.allenia.dict.sdk.tool;

import java.util.Comparator;

class WeightComparator implements Comparator {

	final LocalDictManager manager;

	WeightComparator(LocalDictManager manager) {
		this.manager = manager;
	}

	// weight高的在前面
	public int compare(AlleniaSplitResult left, AlleniaSplitResult right) {
		if (left.weight > right.weight) {
			return -1;
		} else if (left.weight < right.weight) {
			return 1;
		}

		return 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compare((AlleniaSplitResult) o1, (AlleniaSplitResult) o2);
	}
}
