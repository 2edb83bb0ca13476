/*
 * Wraps a list of items of type T with a nextPage number that stays -1 unless assigned.
 */
package com.calderio.cqts.beans;

import java.util.List;

public class ResultData<T> {
	public List<T> list;
	public int nextPage=-1;
}
