package com.prilafen.doubleclicktranslator;

import java.util.Comparator;

/**
 * Orders positions of an array by the strings at those positions, so that a sorted index array
 * can read parallel arrays in the same order.
 */
public class ArrayIndexComparator implements Comparator<Integer> {

	private final String[] array;

	public ArrayIndexComparator(String[] array) {
		this.array = array;
	}

	public Integer[] createIndexArray() {
		Integer[] indexes = new Integer[array.length];
		for (int i = 0; i < array.length; i++) {
			indexes[i] = i;
		}
		return indexes;
	}

	@Override
	public int compare(Integer index1, Integer index2) {
		return array[index1].compareTo(array[index2]);
	}
}
